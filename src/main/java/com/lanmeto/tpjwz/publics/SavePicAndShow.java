/*
 * Saves a Bitmap as a timestamp-named PNG or JPEG on a worker thread and reports the outcome
 * through this Handler. The Handler uses the no-argument constructor, so it must be created on a
 * thread with a Looper, normally the UI thread. startSave checks the storage permission, then
 * starts the thread running savePic and shows a progress dialog. savePic sets path and posts a
 * result code. handleMessage dismisses the dialog, shows a toast and, on success, opens
 * ImageShowActivity with the saved path. handleMessage clears context at the end, so each instance
 * serves one save.
 */
package com.lanmeto.tpjwz.publics;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanmeto.tpjwz.imageview.ImageShowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SavePicAndShow extends Handler {
    private Context context = null;
    private Bitmap bitmap = null;
    private String path;
    /**
     * savePic tests only for PNG, so any other value, JPEG included, gives a .jpg file written as
     * JPEG.
     */
    public static final int PNG = 111;
    public static final int JPEG = 222;
    private int format = PNG;


    private Dialog progressDialog;
    /**
     * Result codes posted by savePic: FAIL1 for FileNotFoundException, FAIL2 for any other
     * IOException, FAIL3 for OutOfMemoryError.
     */
    private final int SUCCESS = 10;
    private final int FAIL1 = 11;
    private final int FAIL2 = 12;
    private final int FAIL3 = 13;
    private final int FAIL4 = 14;

    public SavePicAndShow(Context context, Bitmap bitmap, int format) {
        this.context = context;
        this.bitmap = bitmap;
        this.format = format;

    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        // Runs on the Handler's thread and dismisses the progress dialog first, whatever the
        // outcome.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (msg.what == SUCCESS) {
            Toast.makeText(context, "保存成功!", Toast.LENGTH_SHORT).show();
            // Asks the media scanner to index the file at path; on Android 10 and later path names
            // the app-specific copy, not the MediaStore entry.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            Intent intent = new Intent();
            intent.setClass(context, ImageShowActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            intent.putExtras(bundle);
            ((Activity) context).startActivityForResult(intent, 1000);
        } else if (msg.what == FAIL1) {
            Toast.makeText(context, "运行异常!", Toast.LENGTH_SHORT).show();
        } else if (msg.what == FAIL2) {
            Toast.makeText(context, "运行异常!", Toast.LENGTH_SHORT).show();
        } else if (msg.what == FAIL3) {
            Toast.makeText(context, "内存不足,运行异常!", Toast.LENGTH_SHORT).show();
        } else if (msg.what == FAIL4) {
            Toast.makeText(context, "保存失败!", Toast.LENGTH_SHORT).show();
        }
        if (context != null) {
            context = null;
        }
    }

    /**
     * Nothing is saved without the permission (checked only on Android 6 and later) or with a null
     * bitmap; a denied permission shows the hint dialog, and a null bitmap does nothing.
     */
    public void startSave() {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0及以上
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                flag = false;
                tishi();
            }
        }
        if (flag && bitmap != null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    savePic(bitmap);
                }
            };
            thread.start();
            // The dialog is assigned after the thread starts. When startSave runs on the Handler's
            // thread, the result message can't be handled before this method returns, so
            // handleMessage finds progressDialog set.
            progressDialog = new ProgressDialog(context);
            progressDialog.show();
        }
    }

    /**
     * Only tells the user the permission is needed; both buttons just dismiss, and nothing
     * requests the permission or retries the save.
     */
    private void tishi() {
        MessageShowDialog messageShowDialog = new MessageShowDialog(context);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("必须对本应用开启读写储存空间权限才能保存图片！");
        messageShowDialog.setButton1Name("取消");
        messageShowDialog.setButton2Name("确定");
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                messageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                messageShowDialog.dismiss();
            }
        });
        messageShowDialog.show();
    }


    /**
     * On Android 10 and later it writes through MediaStore and then copies the bytes into
     * app-specific storage. Below that it writes straight to a folder on shared external storage.
     */
    private boolean savePic(Bitmap bmp) {
        try {
            String filename;
            // The current time in milliseconds names the file; for example 1234 gives 1234.png or
            // 1234.jpg.
            String name = "" + System.currentTimeMillis();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.DESCRIPTION, name);
                if (format == PNG) {
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                } else {
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                }

                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/图片加文字");
                Uri uri = context.getContentResolver().
                        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // No row (storage unavailable, for one) is reported as a failure to write.
                if (uri == null) throw new FileNotFoundException("no media row for " + name);

                // Quality 100 is passed for both formats; PNG ignores it because it is lossless.
                try (FileOutputStream fos = (FileOutputStream) context.getContentResolver().openOutputStream(uri)) {
                    if (format == PNG) {
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    fos.flush();
                }


                // The saved MediaStore entry is read back through its Uri and copied here, so path
                // and ImageShowActivity get a plain file path rather than a content Uri.
                File file = context.getExternalFilesDir("mypictures");
                //判断是否存在当前目录，不存在就去创建
                if (!file.exists()) {
                    file.mkdir();
                }
                // 以时间戳作为文件名，复制一份到应用私有目录
                if (format == PNG) {
                    path = file.getAbsolutePath() + File.separator + name + ".png";
                } else {
                    path = file.getAbsolutePath() + File.separator + name + ".jpg";
                }
                try (InputStream is = context.getContentResolver().openInputStream(uri);
                     OutputStream os = new FileOutputStream(path)) {
                    // Copies in 1 KB chunks until read returns -1; writing only len bytes keeps a
                    // short last chunk, such as 300 bytes, from being padded.
                    byte[] data = new byte[1024];
                    int len = 0;
                    while (-1 != (len = is.read(data))) {
                        os.write(data, 0, len);
                    }
                    os.flush();
                }


                sendEmptyMessage(SUCCESS);
                return true;
            }
            // Below Android 10 the target is <external storage>/图片加文字/图片/, and mkdirs creates both
            // levels if they are missing.
            filename = Environment.getExternalStorageDirectory().getPath() + "/" + "图片加文字" + "/" + "图片" + "/";
            File file = new File(filename);
            if (!file.exists()) {
                file.mkdirs();// 创建文件夹

            }
            if (format == PNG) {
                filename = filename + name + ".png";
            } else {
                filename = filename + name + ".jpg";
            }

            path = filename;
            try (FileOutputStream fos = new FileOutputStream(filename)) {
                if (format == PNG) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                fos.flush();
            }
            sendEmptyMessage(SUCCESS);
            return true;
        } catch (FileNotFoundException e) {
            sendEmptyMessage(FAIL1);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            sendEmptyMessage(FAIL2);
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e) {
            System.gc();
            sendEmptyMessage(FAIL3);
            return false;
        }

    }


}
