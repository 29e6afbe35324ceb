/*
 * Loads the image file named by the "path" extra into an ImageCropView and lets the user set the
 * crop size and then start the crop. The width and height buttons each open a numeric
 * TextInputDialog whose value goes to the view's setWidth or setHeight, and the view reports sizes
 * back through pictureWH, which rewrites the button labels. Every exit goes through resultPath,
 * which returns RESULT_OK with a "path" extra: null for a bad input path, the unchanged path when
 * loading fails or Back is pressed. The complete button calls startCrop, and taps that come too
 * close together are ignored.
 */
package com.lanmeto.tpjwz.publics.imagecrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.imagecrop.ImageCropView;
import com.lanmeto.tpjwz.publics.TextInputDialog;
import com.lanmeto.tpjwz.publics.Utils;

import java.io.File;

/**
 * The cropped output is not returned from this class; here the caller only ever gets the original
 * path or null back.
 */
public class ImageCropActivity extends AppCompatActivity{

    public static Bitmap resultBitmap;
    private Button imageCropView_complete;
    private ImageCropView imageCropView;

    private Button kuanTextView;
    private Button gaoTextView;


    /**
     * The source file path from the launching intent, kept so that Back and a failed load can hand
     * the same path back to the caller.
     */
    private String path = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_crop);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        path = bundle.getString("path");
        // A null or empty path ends the activity at once with a null result path, before any view
        // is looked up.
        if (path == null || path.equals("")) {
            Toast.makeText(this, "图片不存在！path=null", Toast.LENGTH_SHORT).show();
            resultPath(null);
            return;
        }
        File f = new File(path);
        // A missing path, a folder or a file under 1024 bytes is rejected here.
        if (!f.exists() || !f.isFile() || (f.length()<1024)) {
            Toast.makeText(this, "图片不存在！!f.exists", Toast.LENGTH_SHORT).show();
            resultPath(null);
            return;
        }



        // The views are looked up only once the file has passed both checks, so the early exits
        // above never touch them.
        imageCropView = findViewById(R.id.imageCropView);

        kuanTextView = findViewById(R.id.kuan);
        gaoTextView = findViewById(R.id.gao);


        // The width button pre-fills its dialog with the label it currently shows, which is the
        // last width reported through pictureWH.
        kuanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TextInputDialog textInputDialog = new TextInputDialog(ImageCropActivity.this);
                textInputDialog.setTextForEdit(kuanTextView.getText().toString());
                textInputDialog.setNumberInput();
                textInputDialog.setTitle("请输入裁剪宽度");
                textInputDialog.setButton2Name("确定");
                textInputDialog.setButton1Name("取消");
                textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
                    @Override
                    public void onButton1Click(String text) {
                        textInputDialog.dismiss();
                    }

                    @Override
                    public void onButton2Click(String text) {
                        // Empty text or a number beyond int range gets the same toast as an
                        // out-of-range value; the dialog closes either way.
                        try {
                            int value = Integer.parseInt(text);
                            // A false return from setWidth means the view refused the value, and
                            // that case shows the same toast as unparsable text.
                            if(!imageCropView.setWidth(value)){
                                Toast.makeText(ImageCropActivity.this,"输入数值过大或者过小",Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            Toast.makeText(ImageCropActivity.this,"输入数值过大或者过小",Toast.LENGTH_SHORT).show();
                        }
                        textInputDialog.dismiss();
                    }
                });
                textInputDialog.show();
            }
        });

        // Mirrors the width dialog, but sends the parsed number to setHeight.
        gaoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TextInputDialog textInputDialog = new TextInputDialog(ImageCropActivity.this);
                textInputDialog.setTextForEdit(gaoTextView.getText().toString());
                textInputDialog.setNumberInput();
                textInputDialog.setTitle("请输入裁剪高度");
                textInputDialog.setButton2Name("确定");
                textInputDialog.setButton1Name("取消");
                textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
                    @Override
                    public void onButton1Click(String text) {
                        textInputDialog.dismiss();
                    }

                    @Override
                    public void onButton2Click(String text) {
                        // Integer.parseInt throws NumberFormatException on empty text, on a minus
                        // sign alone and on values past 2147483647, so every one of these falls
                        // through to the toast.
                        try {
                            int value = Integer.parseInt(text);
                            if(!imageCropView.setHeight(value)){
                                Toast.makeText(ImageCropActivity.this,"输入数值过大或者过小",Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            Toast.makeText(ImageCropActivity.this,"输入数值过大或者过小",Toast.LENGTH_SHORT).show();
                        }
                        textInputDialog.dismiss();
                    }
                });
                textInputDialog.show();
            }
        });

        // Keeps the two buttons showing the crop size the view currently holds, so the next dialog
        // opens with those numbers.
        imageCropView.setOnImageCropViewListener(new ImageCropView.OnImageCropViewListener() {
            @Override
            public void pictureWH(int width, int height) {
                kuanTextView.setText(""+width);
                gaoTextView.setText(""+height);
            }
        });

        // setImage reports whether the file could be shown. On true, getPixel supplies the
        // resolution label, with x as the width and y as the height.
        boolean resuit = imageCropView.setImage(path);
        Log.e("onViewFinishInit","resuit = "+resuit);



        if(resuit){
            Point point = imageCropView.getPixel();
            TextView daxiaoTextView = findViewById(R.id.daxiao);
            daxiaoTextView.setText("图片分辨率：宽" + point.x + "  高" + point.y);

        }else{
            // On failure the caller gets the unchanged path back, so it keeps working with the
            // uncropped file.
            resultPath(path);
        }
        Log.e("ImageCropActivity","after imageCropView.setImage(path)");
        imageCropView_complete = findViewById(R.id.imageCropView_complete);
        imageCropView_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When Utils.isFastClick(1000) returns true the tap is dropped, so startCrop is
                // not called a second time for a quick double tap.
                if (Utils.isFastClick(1000))
                    return;
                imageCropView.startCrop();
            }
        });
    }

    /**
     * Reuses the launching intent as the result data. The code is always RESULT_OK, so a caller
     * tells failure apart only by a null "path" extra.
     */
    private void resultPath(String path1) {
        Intent data = getIntent();
        data.putExtra("path", path1);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts to any Back action other than ACTION_UP, so the activity finishes on key-down
        // with the original path.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP){
            resultPath(path);
        }
        return false ;
    }
}
