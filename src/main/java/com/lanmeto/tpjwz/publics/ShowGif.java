/*
 * show() puts up a wait dialog and starts a worker that opens the source and decodes it with
 * GifImage. The worker builds a looping AnimationDrawable from the frames, then posts a result
 * code to this Handler. handleMessage, on the Handler's thread, attaches and starts the animation
 * or shows an error toast, and dismisses the dialog in every case. gifList is written by the
 * worker before SUCCESS is posted and read only after that message arrives.
 */
package com.lanmeto.tpjwz.publics;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Decodes a GIF file (its path, or a Uri such as a shared content:// one) on a worker thread and
 * plays it in the given ImageView as a looping frame animation.
 */
public class ShowGif extends Handler {
    private Context context;
    private String gifPath;
    private ImageView imageView_gif;

    private ProgressDialog progressDialog;
    /**
     * SUCCESS means frames were decoded, FAIL1 means the data is not a valid GIF, and FAIL2 means
     * the source could not be opened or decoding failed otherwise.
     */
    private int SUCCESS = 10;
    private int FAIL1 = 11;
    private int FAIL2 = 12;
    private AnimationDrawable gifList = null;

    public ShowGif(Context context, String gifPath, ImageView imageView_gif) {
        this.context = context;
        this.gifPath = gifPath;
        this.imageView_gif = imageView_gif;
    }

    public void show() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("请等待...");
        progressDialog.show();
        Thread thread = new Thread() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    Uri uri = Uri.parse(gifPath);
                    inputStream = uri.getScheme() == null ? new FileInputStream(gifPath) : context.getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    sendEmptyMessage(FAIL2);
                }
                if (inputStream != null) {
                    GifImage gifImage = new GifImage();
                    int i = gifImage.read(inputStream);
                    // STATUS_OK means decoded frames; a format error means not an animated image
                    // (FAIL1); any other value is treated as missing (FAIL2).
                    if (i == GifImageDecoder.STATUS_OK) {
                        GifImage.GifFrame[] frames = gifImage.getFrames();
                        gifList = new AnimationDrawable();
                        for (int ii = 0; ii < frames.length; ii++) {
                            // Each frame becomes a BitmapDrawable shown for that frame's delay,
                            // which AnimationDrawable takes in milliseconds.
                            gifList.addFrame(new BitmapDrawable(context.getResources(), frames[ii].image), frames[ii].delay);
                        }
                        // Not one-shot, so the animation restarts from the first frame after the
                        // last one.
                        gifList.setOneShot(false);
                        sendEmptyMessage(SUCCESS);
                    } else if (i == GifImageDecoder.STATUS_FORMAT_ERROR) {
                        sendEmptyMessage(FAIL1);
                    } else {
                        sendEmptyMessage(FAIL2);
                    }
                } else {
                    sendEmptyMessage(FAIL2);
                }
            }
        };
        thread.start();
    }


    @Override
    public void handleMessage(@NonNull Message msg) {
        if (msg.what == SUCCESS) {
            // Runs on the Handler's thread, so the ImageView is touched only there and never from
            // the worker.
            imageView_gif.setImageDrawable(gifList);
            gifList.start();
            progressDialog.dismiss();
        } else if (msg.what == FAIL1) {
            Toast.makeText(context, "该图片不是动图", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        } else if (msg.what == FAIL2) {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }
}
