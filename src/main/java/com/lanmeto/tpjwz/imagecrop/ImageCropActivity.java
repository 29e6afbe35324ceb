/*
 * Shows a picture file in an ImageCropView so the user can set a crop width and height and then
 * start the crop. The caller passes the file path as the "path" extra. The screen checks the file,
 * loads it into the view, and fills the width and height buttons from the view's pictureWH
 * callback. Each number typed into a dialog goes to the view's setWidth or setHeight, and a false
 * answer shows a toast. The screen's own exits all go through result, which returns RESULT_OK with
 * a "path" extra: null on a bad path, the original path on back or on a failed load.
 */
package com.lanmeto.tpjwz.imagecrop;

import android.app.Activity;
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
import com.lanmeto.tpjwz.publics.TextInputDialog;
import com.lanmeto.tpjwz.publics.Utils;

import java.io.File;

public class ImageCropActivity
        extends AppCompatActivity {
    /**
     * Button that shows the current crop height and opens the height dialog when tapped.
     */
    private Button gaoTextView;
    private ImageCropView imageCropView;
    private Button imageCropView_complete;

    private Button kuanTextView;// 显示宽度

    /**
     * Path of the source file; result hands it back unchanged when the user leaves with back.
     */
    private String path = null;
    public static Bitmap resultBitmap = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_crop);
        super.onCreate(savedInstanceState);

        // Expects a Bundle holding a "path" string. An intent without extras makes getExtras()
        // return null, and this line then throws.
        path = getIntent().getExtras().getString("path");

        if (path == null || path.equals("")) {
            Toast.makeText(ImageCropActivity.this, "图片不存在！path=null", Toast.LENGTH_SHORT).show();
            result(null);// 获取错误结束
            return;
        }
        File f = new File(path);
        // A missing path, a folder or a file under 1024 bytes ends the screen.
        if (!f.exists() || !f.isFile() || f.length() < 1024) {
            Toast.makeText(ImageCropActivity.this, "图片不存在！!f.exists", Toast.LENGTH_SHORT).show();
            result(null);// 获取错误结束
            return;
        }

        imageCropView = (ImageCropView) this.findViewById(R.id.imageCropView);
        kuanTextView = (Button) this.findViewById(R.id.kuan);
        gaoTextView = (Button) this.findViewById(R.id.gao);
        kuanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextInputDialog textInputDialog = new TextInputDialog(ImageCropActivity.this);
                // The dialog starts from the number on the button, for example "800" as last
                // written by pictureWH.
                textInputDialog.setTextForEdit(kuanTextView.getText().toString());
                textInputDialog.setNumberInput();
                textInputDialog.setTitle("请输入裁剪宽度");
                textInputDialog.setButton2Name("确定");
                textInputDialog.setButton1Name("取消");
                textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
                    @Override
                    public void onButton1Click(String message) {
                        textInputDialog.dismiss();
                    }

                    @Override
                    public void onButton2Click(String message) {
                        try {
                            // parseInt rejects empty text, non-digits and values outside int range
                            // such as "3000000000". All of them reach the catch and show the same
                            // toast as a value that setWidth refuses.
                            int i = Integer.parseInt(message);
                            if (!imageCropView.setWidth(i)) {
                                Toast.makeText(ImageCropActivity.this, "输入数值过大或者过小", Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            Toast.makeText(ImageCropActivity.this, "输入数值过大或者过小", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog closes after an accepted value and after a rejected one
                        // alike.
                        textInputDialog.dismiss();
                    }
                });
                textInputDialog.show();
            }
        });

        gaoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextInputDialog textInputDialog = new TextInputDialog(ImageCropActivity.this);
                textInputDialog.setTextForEdit(gaoTextView.getText().toString());
                textInputDialog.setNumberInput();
                textInputDialog.setTitle("请输入裁剪高度");
                textInputDialog.setButton2Name("确定");
                textInputDialog.setButton1Name("取消");
                textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
                    @Override
                    public void onButton1Click(String message) {
                        textInputDialog.dismiss();
                    }

                    @Override
                    public void onButton2Click(String message) {
                        try {
                            // Same parsing and rejection rules as the width dialog, applied
                            // through setHeight.
                            int i = Integer.parseInt(message);
                            if (!imageCropView.setHeight(i)) {
                                Toast.makeText(ImageCropActivity.this, "输入数值过大或者过小", Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            Toast.makeText(ImageCropActivity.this, "输入数值过大或者过小", Toast.LENGTH_SHORT).show();
                        }
                        textInputDialog.dismiss();
                    }
                });
                textInputDialog.show();
            }
        });


        // The view reports its crop size here. The buttons store it as plain decimal text, so the
        // dialogs open with the current size.
        imageCropView.setOnImageCropViewListener(new ImageCropView.OnImageCropViewListener() {
            @Override
            public void pictureWH(int w, int h) {
                kuanTextView.setText(w + "");
                gaoTextView.setText(h + "");
            }
        });// 监听事件

        // A false return ends the screen at once with the original path, so the caller gets the
        // file back unchanged.
        boolean resuit = imageCropView.setImage(path);
        Log.e("onViewFinishInit", "resuit = " + resuit);
        if (resuit) {
            // getPixel gives the picture's resolution, with x as the width and y as the height.
            Point pixel = imageCropView.getPixel();
            ((TextView) findViewById(R.id.daxiao)).setText("图片分辨率：宽" + pixel.x + "  高" + pixel.y);
        } else {
            result(path);
        }
        Log.e("ImageCropActivity", "after imageCropView.setImage(path)");

        imageCropView_complete = (Button) this.findViewById(R.id.imageCropView_complete);
        imageCropView_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop starts only when Utils.isFastClick(1000) reports false for this tap.
                if (!Utils.isFastClick(1000)) {
                    imageCropView.startCrop();
                }
            }
        });
    }


    /**
     * Reuses the launching intent and overwrites its "path" extra. The result code is RESULT_OK
     * even on errors, so callers tell failure apart only by a null path.
     */
    private void result(String path) {
        Intent intent = getIntent();
        intent.putExtra("path", path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back acts on any action other than ACTION_UP, so it fires on the press. super is never
        // called, so the usual key handling does not run, and the screen closes only through
        // result.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            result(path);
        }
        return false;

    }

}
