/*
 * Shows a single image and offers crop and 90-degree rotation, in one of two modes chosen by
 * whether the launch intent carries extras. With no extras it opens the picture selector (request
 * 11) and loads the picked file, and its button saves the edited bitmap through SavePicAndShow
 * only after a crop or rotate tap. With extras it loads the "path" extra, and its button either
 * returns that path or, after a rotation, saves through SavePicAndFinish. Cropping hands a file
 * path to ImageCropActivity (request 1002). When the bitmap has been rotated it is saved first, so
 * the cropper gets the rotated file. The fields bitmap, path, angle and pictureType are shared by
 * the click handlers and onActivityResult.
 */
package com.lanmeto.tpjwz.publics.imagecrop;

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
import com.lanmeto.tpjwz.pictureselector.PictureSelector;
import com.lanmeto.tpjwz.pictureselector.config.PictureMimeType;
import com.lanmeto.tpjwz.pictureselector.entity.LocalMedia;
import com.lanmeto.tpjwz.pictureselector.tools.SdkVersionUtils;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.MyTitleBar;
import com.lanmeto.tpjwz.publics.ProgressDialog;
import com.lanmeto.tpjwz.publics.SavePicAndFinish;
import com.lanmeto.tpjwz.publics.SavePicAndShow;
import com.lanmeto.tpjwz.publics.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class ShowPictrueActivity extends GGaoActivity {

    private ImageView imageView;
    private String path;
    /**
     * The launch intent, kept so that onActivityResult can tell which of the two modes the screen
     * is in.
     */
    private Intent intent;
    /**
     * The bitmap on screen. Each load and each rotation replaces it, and every save writes this
     * object.
     */
    private Bitmap bitmap;
    /**
     * Only the exact value "image/png" switches saving to PNG. Any other type, including the
     * default, saves as JPEG.
     */
    private String pictureType = "image/jpeg";
    /**
     * 0 means the bitmap on screen still matches the file at path. A rotation sets it to 90, and
     * it goes back to 0 when a crop result arrives. Any value above 0 makes the select and crop
     * buttons save the bitmap first.
     */
    private int angle = 0;
    /**
     * Set to true when one side is more than five times the other. No shown code sets it back to
     * false, so once set it blocks crop and rotate from then on.
     */
    private boolean isChangtu = false; //判断是否是长图

    /**
     * Becomes true when a crop or rotate tap gets past the check on the first flag, and the save
     * button in selector mode needs it to be true.
     */
    private boolean isChaozuo=false; //判断是否进行过操作

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_pictrue);
        //更换顶部和插屏广告
        isChangeBannerAd = true;
        isChangeChaPingAd = true;
        super.onCreate(savedInstanceState);
        MyTitleBar mytitlebar = findViewById(R.id.mytitlebar);
        mytitlebar.setTitle("裁剪和翻转");
        mytitlebar.setBttonName("");
        imageView = findViewById(R.id.imageView);


        intent = getIntent();

        // A missing intent or a missing extras bundle selects picker mode. Anything else is
        // treated as a caller that wants a path back.
        if (intent == null || intent.getExtras() == null) {
            //打开相册
            PictureSelector.startMyPictureSelector(ShowPictrueActivity.this, PictureMimeType.ofImage(), true, false, 11);

            ((Button) findViewById(R.id.select)).setText("保存");
            ((Button) findViewById(R.id.select)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isFastClick(1000))
                        return;
                    // Saving without a prior crop or rotate tap only shows a prompt and writes
                    // nothing.
                    if(!isChaozuo) {
                        wuChaozuoTishi();
                        return;
                    }
                    // PNG saving keeps the source format; every other type saves as JPEG.
                    int savetype = SavePicAndShow.JPEG;
                    if(pictureType.equals("image/png")){
                        savetype = SavePicAndShow.PNG;
                    }
                    SavePicAndShow savePicAndShow = new SavePicAndShow(ShowPictrueActivity.this,bitmap,savetype);
                    savePicAndShow.startSave();
                }
            });
        } else {
            // Extras mode: the file must pass the same null, existence and size checks as in the
            // cropper, and failures return a null path.
            path = intent.getExtras().getString("path");
            if (path == null || path.equals("")) {
                Toast.makeText(this, "图片不存在！path=null", Toast.LENGTH_SHORT).show();
                result(null);
                return;
            }
            File f = new File(path);
            // A missing path, a folder or a file under 1024 bytes is rejected.
            if (!f.exists() || !f.isFile() || (f.length() < 1024)) {
                Toast.makeText(this, "图片不存在！!f.exists", Toast.LENGTH_SHORT).show();
                result(null);
                return;
            }

            try {
                // The type is read from the file path before decoding and later picks PNG or JPEG
                // output.
                pictureType = Utils.getPictrueType(path);
                Uri uri = Utils.getUri(this, f);
                FileInputStream in = new FileInputStream(f);
                // decodeStream returns null for data it cannot decode, and that case is rejected
                // like a missing file.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap == null) {
                    Toast.makeText(this, "图片不存在！", Toast.LENGTH_SHORT).show();
                    result(null);
                    return;
                }
                // The aspect check runs both ways, so orientation does not matter. A 1000x6000
                // image gives 6.0 > 5 and is flagged, while 1000x5000 gives exactly 5.0 and is not
                // flagged.
                if ((((float) bitmap.getHeight()) / bitmap.getWidth()) > 5 || ((float) bitmap.getWidth() / bitmap.getHeight()) > 5) {
                    isChangtu = true;
                }
                // The bitmap is replaced by the result of Utils.rotateImageIfRequired, which is
                // given the file's Uri along with the decoded bitmap.
                bitmap = Utils.rotateImageIfRequired(this, bitmap, uri);
                imageView.setImageBitmap(bitmap);

            } catch (FileNotFoundException e) {
                // An I/O failure while reading hands the unchanged path back to the caller.
                result(path);
            } catch (IOException e) {
                result(path);
            }
            ((Button) findViewById(R.id.select)).setText("选择");
            ((Button) findViewById(R.id.select)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isFastClick(1000))
                        return;
                    // After a rotation the file on disk no longer matches the screen, so the
                    // bitmap is written through SavePicAndFinish instead of returning the path.
                    // The ImageView is cleared before the save starts.
                    if (angle > 0) {
                        imageView.setImageBitmap(null);
                        int savetype = SavePicAndFinish.JPEG;
                        if(pictureType.equals("image/png")){
                            savetype = SavePicAndFinish.PNG;
                        }
                        SavePicAndFinish savePicAndFinish = new SavePicAndFinish(ShowPictrueActivity.this,bitmap,savetype);
                        savePicAndFinish.startSave();
                    } else {
                        // With no rotation, the original path is returned without writing the file
                        // again.
                        result(path);
                    }

                }
            });

        }
        ((Button) findViewById(R.id.crop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastClick(1000))
                    return;
                // A flagged image only gets the prompt, and isChaozuo is left unchanged.
                if(isChangtu){
                    changtuTishi();
                }else {
                    isChaozuo = true;
                    // A rotated bitmap is saved first, with isNoFinish set, and the saved file's
                    // path from the finish listener goes to the cropper. This way the crop works
                    // on the rotated pixels, not on the original file.
                    if (angle > 0) {
                        imageView.setImageBitmap(null);
                        int savetype = SavePicAndFinish.JPEG;
                        if(pictureType.equals("image/png")){
                            savetype = SavePicAndFinish.PNG;
                        }
                        SavePicAndFinish savePicAndFinish = new SavePicAndFinish(ShowPictrueActivity.this,bitmap,savetype);
                        savePicAndFinish.isNoFinish=true;
                        savePicAndFinish.startSave();
                        savePicAndFinish.setOnFinishListener(new SavePicAndFinish.OnFinishListener() {
                            @Override
                            public void onViewFinishInit(String path1) {
                                Intent intent = new Intent();
                                intent.setClass(ShowPictrueActivity.this, ImageCropActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("path", path1);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1002);
                            }
                        });
                    } else {
                        // Without a rotation, the cropper gets the current path directly.
                        Intent intent = new Intent();
                        intent.setClass(ShowPictrueActivity.this, ImageCropActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("path", path);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1002);
                    }

                }
            }
        });
        ((Button) findViewById(R.id.fanzhuan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastClick(1000))
                    return;
                if (isChangtu) {
                    changtuTishi();
                } else {
                    isChaozuo = true;
                    final ProgressDialog progressDialog = new ProgressDialog(ShowPictrueActivity.this);
                    progressDialog.setTitle("正在进行中......");
                    progressDialog.show();
                    // The rotation runs on a background thread behind a progress dialog. The new
                    // bitmap is shown and the dialog closed through runOnUiThread, because views
                    // may only be touched on the UI thread.
                    Thread thread = new Thread() {
                        public void run() {
                            // each click rotates the current bitmap by another 90 degrees
                            angle = 90;
                            bitmap = Utils.rotateImage(bitmap, angle);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    };
                    thread.start();

                }
            }
        });

    }

    /**
     * Reopens the picture selector with request code 11, so its result comes back into the
     * request-11 branch of onActivityResult.
     */
    private void tupian_dialog() {
        Publicdata.selectPictrue(this, PictureMimeType.ofImage(), true, false, 11, false);
    }

    /**
     * Both buttons only dismiss the dialog. Crop and rotate simply do nothing for a flagged image.
     */
    private void changtuTishi() {
        final MessageShowDialog messageShowDialog = new MessageShowDialog(ShowPictrueActivity.this);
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
    /**
     * Shown by the save button in picker mode when isChaozuo is still false. Both buttons only
     * dismiss it.
     */
    private void wuChaozuoTishi() {
        final MessageShowDialog messageShowDialog = new MessageShowDialog(ShowPictrueActivity.this);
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
     * Same contract as in the cropper: RESULT_OK always, with a null "path" extra meaning that no
     * file is returned.
     */
    private void result(String path1) {
        Intent data = getIntent();
        data.putExtra("path", path1);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1002 carries the cropper's result. A missing intent or a null path leaves the
        // current image and state as they were.
        if (requestCode == 1002) {
            if (data == null) {
                return;
            }
            path = data.getStringExtra("path");
            if (path == null) {
                return;
            }
            // angle is reset because the cropped file already contains any rotation: a rotated
            // bitmap was saved before it was sent to the cropper.
            angle = 0;
            // Picker mode reloads the cropped file into the view. Extras mode passes the cropped
            // path straight back to its own caller.
            if (intent == null || intent.getExtras() == null) {
                File f2 = new File(path);
                // Any failure here rejects the file, including a file of 1024 bytes or less.
                if (!f2.exists() || !f2.isFile() || !(f2.length() > 1024)) {
                    Toast.makeText(this, "图片不存在!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Uri uri = Utils.getUri(this, f2);
                        FileInputStream in = new FileInputStream(f2);
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // The aspect check runs again on the cropped image, so a crop that is more
                        // than five times longer on one side sets the flag.
                        if ((((float) bitmap.getHeight()) / bitmap.getWidth()) > 5 || ((float) bitmap.getWidth() / bitmap.getHeight()) > 5) {
                            isChangtu = true;
                        }
                        bitmap = Utils.rotateImageIfRequired(this, bitmap, uri);
                        imageView.setImageBitmap(bitmap);

                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, "出错！", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Toast.makeText(this, "出错！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                result(path);
            }
        } else {
            // Request 11 is the picture selector. In every branch the selector is reopened only
            // while no bitmap is loaded, so cancelling the first pick asks again, while cancelling
            // a later pick keeps the current image.
            if (requestCode == 11) {
                try {
                    if (data != null) {
                        // 图片选择结果回调
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        if (selectList == null) {
                            if (bitmap == null) {
                                tupian_dialog();
                            }
                            return;
                        }
                        if (selectList.size() > 0) {
                            // Each item that passes the checks overwrites path, pictureType and
                            // bitmap, so with several items the last one that loads is the one
                            // shown.
                            for (LocalMedia media : selectList) {
                                String path1;

                                // The file is chosen in this order: a cut that was not compressed
                                // uses the cut path, and any compressed item uses the compress
                                // path. Otherwise the original is used, taken from
                                // getAndroidQToPath on Android Q and later and from getPath below
                                // that.
                                if (media.isCut() && !media.isCompressed()) {
                                    // 裁剪过
                                    path1 = media.getCutPath();
                                } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                                    path1 = media.getCompressPath();
                                } else {
                                    // 原图
                                    if (SdkVersionUtils.checkedAndroid_Q()) {
                                        path1 = media.getAndroidQToPath();
                                    } else {
                                        path1 = media.getPath();
                                    }
                                }
                                // A null path stops the whole handler at once, so any later items
                                // in the list are skipped.
                                if(path1 == null){
                                    if (bitmap == null) {
                                        tupian_dialog();
                                    }
                                    return;
                                }
                                path = path1;
                                File f1 = new File(path1);
                                // Unlike the first load, a file of exactly 1024 bytes is rejected
                                // here because the test is strictly greater than 1024.
                                if (!f1.exists() || !f1.isFile() || !(f1.length() > 1024)) {
                                    Toast.makeText(this, "图片不存在!", Toast.LENGTH_SHORT).show();
                                    if (bitmap == null) {
                                        tupian_dialog();
                                    }
                                } else {
                                    pictureType = Utils.getPictrueType(path);
                                    try {
                                        Uri uri = Utils.getUri(this, f1);
                                        bitmap = BitmapFactory.decodeStream(new FileInputStream(f1));
                                        if ((((float) bitmap.getHeight()) / bitmap.getWidth()) > 5 || ((float) bitmap.getWidth() / bitmap.getHeight()) > 5) {
                                            isChangtu = true;
                                        }
                                        bitmap = Utils.rotateImageIfRequired(this, bitmap, uri);
                                        imageView.setImageBitmap(bitmap);

                                    } catch (FileNotFoundException e) {
                                        Toast.makeText(this, "出错！", Toast.LENGTH_SHORT).show();
                                        if (bitmap == null) {
                                            tupian_dialog();
                                        }
                                    } catch (IOException e) {
                                        Toast.makeText(this, "出错！", Toast.LENGTH_SHORT).show();
                                        if (bitmap == null) {
                                            tupian_dialog();
                                        }
                                    }
                                }
                            }
                        } else {
                            if (bitmap == null) {
                                tupian_dialog();
                            }
                        }
                    } else {
                        if (bitmap == null) {
                            tupian_dialog();
                        }
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
                    if (bitmap == null) {
                        tupian_dialog();
                    }
                }

            }
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back returns a null path in both modes on any action other than ACTION_UP, so edits that
        // were not saved through a button are not handed back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            result(null);
        }
        return false;
    }
    /**
     * Only delegates to the superclass, and the bitmap is not released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
