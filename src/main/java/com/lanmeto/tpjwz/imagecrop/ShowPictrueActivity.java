/*
 * Shows one picture for cropping and 90-degree rotation, in a mode chosen by whether the launching
 * intent carries extras. With a "path" extra, it checks and decodes that file, and its select
 * button returns a path to the caller, saving a rotated bitmap first. Without extras, it opens
 * PhotoActivity under request 11, and the same button becomes a save that runs only after a crop
 * or rotation was started. Crop hands a file to ImageCropActivity under request 1002, and
 * onActivityResult takes the new path back. The fields bitmap, path, angle, isChangtu and
 * isChaozuo carry the state between these steps.
 */
package com.lanmeto.tpjwz.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.MyTitleBar;
import com.lanmeto.tpjwz.publics.PhotoActivity;
import com.lanmeto.tpjwz.publics.ProgressDialog;
import com.lanmeto.tpjwz.publics.SavePicAndFinish;
import com.lanmeto.tpjwz.publics.SavePicAndShow;
import com.lanmeto.tpjwz.publics.Utils;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowPictrueActivity
        extends GGaoActivity {

    private ImageView imageView;
    private Intent intent;
    /**
     * Stays 0 until a rotation sets it to 90. Any value above 0 means the shown bitmap differs
     * from the file at path, so select and crop save it first. A returned crop resets it to 0.
     */
    private int angle = 0;
    /**
     * File currently shown. It is replaced by picker results and by the path that
     * ImageCropActivity returns.
     */
    private String path;
    /**
     * Decoded and orientation-corrected image. The rotate thread replaces it with each rotated
     * copy.
     */
    private Bitmap bitmap;
    /**
     * MIME type from Utils.getPictrueType. Only "image/png" changes the save format; every other
     * value saves as JPEG.
     */
    private String pictureType = "image/jpeg";
    /**
     * True when one side is more than 5 times the other. Crop and rotate then show changtuTishi
     * instead of running.
     */
    private boolean isChangtu=false;

    private boolean isChaozuo=false;//是否进行了裁剪或翻转操作，没有操作时点保存则提示不需要保存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_pictrue);
        isChangeBannerAd=true;
        isChangeChaPingAd=true;
        super.onCreate(savedInstanceState);
        MyTitleBar myTitleBar = (MyTitleBar) findViewById(R.id.mytitlebar);
        myTitleBar.setTitle("裁剪和翻转");
        myTitleBar.setBttonName("");
        imageView = (ImageView) this.findViewById(R.id.imageView);
        intent = this.getIntent();
        // Extras present means caller mode, which returns a path; none means standalone mode,
        // which picks and saves.
        if (intent != null && intent.getExtras() != null) {

            // 如果传递过来的图片路径为空或者图片不存在则给获取图片错误
            path = intent.getExtras().getString("path");

            if (path == null || path.equals("")) {
                Toast.makeText(ShowPictrueActivity.this, "图片不存在！path=null", Toast.LENGTH_SHORT).show();
                result(null);// 获取错误结束
                return;
            }
            // The file must exist, be a regular file and be at least 1024 bytes long.
            File f = new File(path);
            // A missing path, a folder or a file under 1024 bytes is refused.
            if (!f.exists() || !f.isFile() || f.length() < 1024) {
                Toast.makeText(ShowPictrueActivity.this, "图片不存在！!f.exists", Toast.LENGTH_SHORT)
                        .show();
                result(null);// 获取错误结束
                return;
            }

            try {
                pictureType = Utils.getPictrueType(path);
                Uri uri = Utils.getUri(ShowPictrueActivity.this, f);
                // decodeStream returns null for data it cannot decode; that file is refused as a
                // missing one is.
                FileInputStream in = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap == null) {
                    Toast.makeText(ShowPictrueActivity.this, "图片不存在！", Toast.LENGTH_SHORT).show();
                    result(null);// 获取错误结束
                    return;
                }

                // The float cast keeps the fraction: 6000/1000 gives 6.0, so the image is long,
                // and 5999/1000 gives 5.999, which is not above 5. Integer division would make
                // that 5. A 1000x5000 image gives exactly 5.0, so it is not long.
                if((float)bitmap.getHeight()/bitmap.getWidth()>5 || (float)bitmap.getWidth()/bitmap.getHeight()>5){
                    isChangtu=true;
                }

                // 处理照片旋转问题
                bitmap = Utils.rotateImageIfRequired(ShowPictrueActivity.this, bitmap, uri);
                imageView.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                result(path);
            } catch (IOException e) {
                result(path);
            }


            // 首先在有图片的状态下
            ((Button) this.findViewById(R.id.select)).setText("选择");
            ((Button) this.findViewById(R.id.select)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utils.isFastClick(1000)) {
                        // With angle above 0, the rotated bitmap is saved through
                        // SavePicAndFinish. Otherwise the untouched original path goes straight
                        // back to the caller.
                        if (angle > 0) {
                            imageView.setImageBitmap(null);
                            // PNG sources save as PNG and everything else as JPEG.
                            int i=pictureType.equals("image/png")?SavePicAndFinish.PNG:SavePicAndFinish.JPEG;
                            new SavePicAndFinish(ShowPictrueActivity.this,bitmap,i).startSave();

                        } else {
                            result(path);
                        }
                    }

                }
            });
        } else {
            // The static picker settings are written before PhotoActivity starts. Its choice comes
            // back under request 11 through PhotoActivity.resultPhotos.
            PhotoActivity.COUNT = 1;
            PhotoActivity.PictureType = PhotoActivity.IMAGE;
            Intent intent = new Intent();
            intent.setClass(this, PhotoActivity.class);
            startActivityForResult(intent, 11);

            //保存按钮
            ((Button) this.findViewById(R.id.select)).setText("保存");
            ((Button) this.findViewById(R.id.select)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utils.isFastClick(1000)) {
                        // isChaozuo is set only by the crop and rotate buttons, so a picked but
                        // untouched picture gets the wuChaozuoTishi prompt instead of a save.
                        if(isChaozuo){
                            int i=pictureType.equals("image/png")?SavePicAndShow.PNG:SavePicAndShow.JPEG;
                            new SavePicAndShow(ShowPictrueActivity.this,bitmap,i).startSave();
                        }else{
                            wuChaozuoTishi();
                        }
                    }

                }
            });
        }



        ((Button) this.findViewById(R.id.crop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isFastClick(1000)){
                    // Long images are refused before isChaozuo is set, so they never count as
                    // edited.
                    if(isChangtu){
                        changtuTishi();
                    }else{
                        isChaozuo=true;
                        // The bitmap was rotated, so it is first saved with isNoFinish to keep
                        // this screen open. The listener then opens the cropper on the saved
                        // file's path instead of the unrotated original.
                        if (angle > 0) {
                            imageView.setImageBitmap(null);
                            int i=pictureType.equals("image/png")?SavePicAndFinish.PNG:SavePicAndFinish.JPEG;
                            SavePicAndFinish savePicAndFinish = new SavePicAndFinish(ShowPictrueActivity.this,bitmap,i);
                            savePicAndFinish.isNoFinish=true;//保存后不关闭activity
                            savePicAndFinish.startSave();
                            savePicAndFinish.setOnFinishListener(new SavePicAndFinish.OnFinishListener() {
                                @Override
                                public void onViewFinishInit(String path) {
                                    Intent intent = new Intent();
                                    intent.setClass(ShowPictrueActivity.this, ImageCropActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("path", path);
                                    intent.putExtras(b);
                                    startActivityForResult(intent, 1002);
                                }
                            });

                        } else {

                            // The bitmap is unrotated, so the file at path already matches the
                            // view and goes to the cropper directly.
                            Intent intent = new Intent();
                            intent.setClass(ShowPictrueActivity.this, ImageCropActivity.class);
                            Bundle b = new Bundle();
                            b.putString("path", path);
                            intent.putExtras(b);
                            startActivityForResult(intent, 1002);

                        }
                    }
                }

            }
        });




        ((Button) this.findViewById(R.id.fanzhuan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!Utils.isFastClick(1000)) {

                    if(isChangtu){
                        changtuTishi();
                    }else{
                        isChaozuo=true;
                        final ProgressDialog progressDialog = new ProgressDialog(ShowPictrueActivity.this);
                        progressDialog.setTitle("正在进行中......");
                        progressDialog.show();

                        // Rotation runs on a worker thread behind a progress dialog, and
                        // runOnUiThread updates the view and closes the dialog. Each tap passes 90
                        // to Utils.rotateImage on the current bitmap, so angle acts as a rotated
                        // flag, not as a running total.
                        new Thread() {
                            @Override
                            public void run() {
                                angle = 90;
                                bitmap = Utils.rotateImage(bitmap, angle);

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        imageView.setImageBitmap(bitmap);
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }.start();

                    }

                }
            }
        });

    }


    /**
     * Reopens picking through Publicdata.selectPictrueDialog with request code 11, so its result
     * goes to the same branch of onActivityResult.
     */
    private void tupian_dialog() {
        Publicdata.selectPictrueDialog(this, PhotoActivity.IMAGE, 1, 11,false);
    }

    //长图提示
    private void changtuTishi() {

        // Both buttons only dismiss the dialog.
        final MessageShowDialog messageShowDialog = new MessageShowDialog(this);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("不支持对长图裁剪和翻转");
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

    //未操作提示
    private void wuChaozuoTishi() {

        // Shown by the standalone save button when neither crop nor rotate was used. Both buttons
        // only dismiss it.
        final MessageShowDialog messageShowDialog = new MessageShowDialog(this);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("你还没有对图片进行裁剪或翻转，不需要保存");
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
     * Same contract as ImageCropActivity.result: RESULT_OK every time, with the path, or null, as
     * the only signal.
     */
    private void result(String path) {
        Intent intent = getIntent();
        intent.putExtra("path", path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A missing data intent or a null path leaves the current picture and state untouched.
        if (requestCode == 1002) { // 处理图片结束

            if (data != null) {
                path = data.getStringExtra("path");
                if (path == null) {
                    return;
                } else {

                    // The cropped file is now the source, so the rotated flag is cleared.
                    angle=0;
                    // In caller mode, the cropped path goes straight back to the caller. In
                    // standalone mode, it is decoded into the view.
                    if (intent != null && intent.getExtras() != null) {
                        result(path);
                    } else {
                        File f = new File(path);
                        // This check refuses files of 1024 bytes or less, so a file of exactly
                        // 1024 bytes passes onCreate's check but not this one.
                        if (!f.exists() || !f.isFile() || f.length() <= 1024) {
                            Toast.makeText(ShowPictrueActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
                        } else {
                            try {

                                Uri uri = Utils.getUri(this,f);

                                bitmap = BitmapFactory.decodeStream(new FileInputStream(f));

                                if((float)bitmap.getHeight()/bitmap.getWidth()>5 || (float)bitmap.getWidth()/bitmap.getHeight()>5){
                                    isChangtu=true;
                                }

                                // 处理照片旋转问题
                                bitmap = Utils.rotateImageIfRequired(ShowPictrueActivity.this, bitmap, uri);
                                imageView.setImageBitmap(bitmap);
                            } catch (FileNotFoundException e) {
                                Toast.makeText(ShowPictrueActivity.this, "出错！", Toast.LENGTH_SHORT)
                                        .show();
                            } catch (IOException e) {
                                Toast.makeText(ShowPictrueActivity.this, "出错！", Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }
                    }
                }

            }

        } else if (requestCode == 11) {
            try {
                ArrayList<Photo> resultPhotosArray = PhotoActivity.resultPhotos;
                if (resultPhotosArray == null) {
                    if (bitmap == null) {
                        tupian_dialog();
                    }

                    return;
                }

                if (resultPhotosArray.size() > 0) {

                    // Each valid entry replaces path, pictureType and bitmap, so the last valid
                    // entry is the one shown. An entry with a null filePath ends the loop at once.
                    for (Photo resultPhoto : resultPhotosArray) {

                        final String str = resultPhoto.filePath;
                        if (str == null) {
                            if (bitmap == null) {
                                tupian_dialog();
                            }
                            return;
                        } else {
                            path = str;
                            File f = new File(str);
                            if (!f.exists() || !f.isFile() || f.length() <= 1024) {
                                Toast.makeText(ShowPictrueActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
                                if (bitmap == null) {
                                    tupian_dialog();
                                }
                            } else {
                                pictureType = Utils.getPictrueType(path);
                                try {

                                    Uri uri = Utils.getUri(this, f);

                                    bitmap = BitmapFactory.decodeStream(new FileInputStream(f));

                                    if((float)bitmap.getHeight()/bitmap.getWidth()>5 || (float)bitmap.getWidth()/bitmap.getHeight()>5){
                                        isChangtu=true;
                                    }

                                    // 处理照片旋转问题
                                    bitmap = Utils.rotateImageIfRequired(ShowPictrueActivity.this, bitmap, uri);

                                    imageView.setImageBitmap(bitmap);
                                } catch (FileNotFoundException e) {
                                    Toast.makeText(ShowPictrueActivity.this, "出错！", Toast.LENGTH_SHORT)
                                            .show();
                                    if (bitmap == null) {
                                        tupian_dialog();
                                    }
                                } catch (IOException e) {
                                    Toast.makeText(ShowPictrueActivity.this, "出错！", Toast.LENGTH_SHORT)
                                            .show();
                                    if (bitmap == null) {
                                        tupian_dialog();
                                    }
                                }

                            }
                        }
                    }

                } else {
                    if (bitmap == null) {
                        tupian_dialog();
                    }
                }



            }catch (OutOfMemoryError e){
                System.gc();
                Toast.makeText(ShowPictrueActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
                if (bitmap == null) {
                    tupian_dialog();
                }

            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back returns a null path in both modes, whatever was edited, and acts on the press.
        // super is not called, so only result closes the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            result(null);// 获取错误结束
        }
        return false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
