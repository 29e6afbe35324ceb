/*
 * Editing screen for mixed text and images. The style toolbar's callbacks feed the editor's
 * setters, first focusing the editor and raising the keyboard when no text is selected. Image
 * insertion runs in order: `selectPicture` opens `PhotoActivity`, `onActivityResult` reads its
 * static `resultPhotos` and sends the path to `ShowPictrueActivity` with request code 11, and that
 * screen's returned path goes to `setImg`. Other buttons clear the text, reopen the help dialog,
 * or save the editor's rendered bitmap as JPEG. A SharedPreferences flag shows the help dialog on
 * each launch until the user opts out.
 */
package com.lanmeto.tpjwz.pictrueTextMixed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.imagecrop.ShowPictrueActivity;
import com.lanmeto.tpjwz.publics.ImageTextButton;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.PhotoActivity;
import com.lanmeto.tpjwz.publics.SavePicAndShow;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

/**
 * 描述:图文混合的编辑页面
 */
public class PictrueTextMixedActivity extends GGaoActivity {
    private Context context;
    private String filePath;
    private String xiangjiname;

    Bitmap baocunbitmap = null;
    //图文混合编辑窗口
    PictrueTextMixedView pictrueTextMixedView;
    //文字样式工具栏
    FontStyleView fontStyleView;

    Dialog progressDialog;

    public int SUCCESS = 10;
    public int FAIL1 = 11;
    public int FAIL2 = 12;
    public int FAIL3 = 13;
    public int FAIL4 = 14;

    //提示在本地的保存
    private SharedPreferences fsTishi = null;
    /**
     * Kept in a field because the opt-out handler in `caozuoTishi` writes through an editor
     * obtained from `fsTishi`.
     */
    private SharedPreferences.Editor editorfsTishi = null;//提示在本地的保存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before `setContentView`. The ad flags are set before
        // `super.onCreate`, so they are already in place when the base class's `onCreate` runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pictrue_text_mixed);
        isChangeBannerAd = true;
        isChangeChaPingAd = true;
        super.onCreate(savedInstanceState);
        context = this;


        pictrueTextMixedView = (PictrueTextMixedView) findViewById(R.id.pictrueTextMixedView);
        fontStyleView = (FontStyleView) findViewById(R.id.pictrueTextMixed_fontStyleView);

        //随便初始化一下背景颜色
        pictrueTextMixedView.setBackgroundColor(Color.argb(255, 240, 240, 240));

        // When the cursor moves, the editor reports the style at that point and the toolbar
        // buttons are switched to match.
        pictrueTextMixedView.setOnSelectChangeListener(new PictrueTextMixedView.OnSelectChangeListener() {
            @Override
            public void onFontStyleChang(FontStyle fontStyle) {
                //当鼠标点击文字起始位置的变化时，改变fontStyleView的各控制键的状态
                fontStyleView.setButtonCheckedStyle(fontStyle);
            }

            //这方法暂时没用
            @Override
            public void onSelect(int start, int end) {

            }
        });

        //给选择文字属性的Button添加点击事件
        fontStyleView.setOnFontStyleViewListener(new FontStyleView.OnFontStyleViewListener() {
            @Override
            public void onTextSizeButtonClick() {
                // With no selection the editor gets focus and the keyboard is raised, so the user
                // can type straight away. With a selection the keyboard is not raised.
                if (!isSelected()) {
                    showSoftInputFromWindow();
                }
            }

            @Override
            public void onTextcolorButtonClick() {
                if (!isSelected()) {
                    showSoftInputFromWindow();
                }
            }

            @Override
            public void onTextBackGroundcolorClick() {
                if (!isSelected()) {
                    showSoftInputFromWindow();
                }
            }

            @Override
            public void setTextSize(int size) {
                //文本大小
                if (!isSelected()) {
                    showSoftInputFromWindow();
                }
                // The setter runs in both cases. The keyboard step only decides whether the
                // keyboard is raised first.
                pictrueTextMixedView.setFontSize(size);
            }

            @Override
            public void setTextcolor(int color) {
                //字体颜色
                if (!isSelected()) {
                    showSoftInputFromWindow();
                }
                pictrueTextMixedView.setFontColor(color);
            }

            @Override
            public void setTextBackGroundcolor(int color) {
                //字体背景颜色
                if (!isSelected()) {
                    showSoftInputFromWindow();
                }
                pictrueTextMixedView.setFontBackgroundColor(color);
            }

            @Override
            public void setBackGroundcolor(int color) {
                //整个图文编辑窗口的背景颜色
                pictrueTextMixedView.setBackgroundColor(color);
            }

            @Override
            public void insertImg() {
                //插入图片
                selectPicture();
            }

            @Override
            public void setTypeface(Typeface typeface) {
                //修改字体
                pictrueTextMixedView.setTypeface(typeface);
            }

            @Override
            public void setBold(boolean isBold) {
                if (!isSelected()) {
                    showSoftInputFromWindow();
                }
                pictrueTextMixedView.setBold(isBold);
            }

            @Override
            public void setItalic(boolean isItalic) {
                if (!isSelected()) {
                    showSoftInputFromWindow();
                }
                pictrueTextMixedView.setItalic(isItalic);
            }

            @Override
            public void setUnderline(boolean isUnderline) {
                if (!isSelected()) {
                    showSoftInputFromWindow();
                }
                pictrueTextMixedView.setUnderline(isUnderline);
            }

            @Override
            public void setStrikethrough(boolean isStrikethrough) {
                if (!isSelected()) {
                    showSoftInputFromWindow();
                }
                pictrueTextMixedView.setStreak(isStrikethrough);
            }

        });


        //给清空按钮添加点击事件
        ((ImageTextButton) findViewById(R.id.pictrueTextMixed_clear)).setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {

                // Replaces the whole content, so inserted images and all style spans go too.
                pictrueTextMixedView.setText("");
            }
        });

        //给提示按钮添加点击事件
        ((ImageTextButton) findViewById(R.id.pictrueTextMixed_help)).setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {

                caozuoTishi();
            }
        });

        //给保存当前编辑界面的按钮添加点击事件
        ((ImageTextButton) findViewById(R.id.pictrueTextMixed_bc)).setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {

                // `getBitmap` renders the current editor content, and that bitmap is handed to
                // `SavePicAndShow` to be saved in JPEG format.
                new SavePicAndShow(PictrueTextMixedActivity.this, pictrueTextMixedView.getBitmap(), SavePicAndShow.JPEG).startSave();
            }
        });


        fsTishi = getSharedPreferences("tishi_PictrueTextMixedActivity", Context.MODE_PRIVATE);
        if (fsTishi != null) {
            editorfsTishi = fsTishi.edit();
            if (editorfsTishi != null) {
                // The default -1 means the user has never pressed "不再提示", so the help dialog opens
                // on every `onCreate` until that button writes 1 under "bz".
                int bz = fsTishi.getInt("bz", -1);
                if (bz == -1) {
                    caozuoTishi();

                }
            }
        }

    }

    /**
     * `PHOTO` is the request code for the picker. The cropping screen is started with the literal
     * 11, not `CROP_PHOTO`.
     */
    public static final int PHOTO = 1;
    public static final int CAMERA = 2;
    public final static int CROP_PHOTO = 3;


    //选择照片，进入相册
    private void selectPicture() {
        // `PhotoActivity` is configured through static fields, which must be set before the intent
        // is started: one picture, images only.
        PhotoActivity.COUNT = 1;
        PhotoActivity.PictureType = PhotoActivity.IMAGE;
        Intent intent2 = new Intent();
        intent2.setClass(context, PhotoActivity.class);
        startActivityForResult(intent2, PHOTO);
    }

    //提示怎么操作窗口
    private void caozuoTishi() {
        MessageShowDialog messageShowDialog = new MessageShowDialog(this);
        // Not cancellable, so the dialog closes only through one of its two buttons.
        messageShowDialog.setCancelable(false);
        messageShowDialog.setTitle("使用提示");
        messageShowDialog.setMessage("文字图片高级版功能可以局部改变文字的属性，因此本功能对文字的颜色、大小和加粗等等属性的修改是有别于本APP的其它功能的，例如修改文字大小后，当前已经写入的文字不会有变化，只有你后来新写入的文字会有变化。若你要改变已经写入的文字属性，你可以长按已经写入的文字来选择你想要的几个文字来局部改变大小、加粗和颜色等属性");
        messageShowDialog.setButton1Name("不再提示");
        messageShowDialog.setButton2Name("确定");
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                //不再提示
                if (fsTishi != null) {
                    editorfsTishi = fsTishi.edit();
                    // `commit` writes synchronously, so the opt-out holds even if the app stops
                    // right after.
                    editorfsTishi.putInt("bz", 1);
                    editorfsTishi.commit();
                }
                messageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                messageShowDialog.dismiss();
            }
        });
        messageShowDialog.show();
    }

    //判断是否有选中文本
    private boolean isSelected() {
        int start = pictrueTextMixedView.getSelectionStart();
        int end = pictrueTextMixedView.getSelectionEnd();
        // `abs` handles a selection made backwards. For example, start 8 and end 3 give 5, which
        // still counts as selected, while a bare cursor gives 0.
        int selected = Math.abs(end - start);
        return selected > 0;
    }

    //弹出软键盘
    private void showSoftInputFromWindow() {
        // The view is made focusable and focused first, because `showSoftInput` acts only on a
        // view that has focus.
        pictrueTextMixedView.setFocusable(true);
        pictrueTextMixedView.setFocusableInTouchMode(true);
        pictrueTextMixedView.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(pictrueTextMixedView, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A `grantResults` array with no denied entry, including an empty one, counts as fully
        // granted.
        if (this.hasAllPermissionsGranted(grantResults)) {
            Toast.makeText(context, "获取权限成功", Toast.LENGTH_SHORT).show();
        } else {
            // The denial dialog names storage read/write for code 2025 and the camera for 2026.
            // Other codes get no dialog.
            if (requestCode == 2025) {
                Permissiondialog("读写存储空间");
            }
            if (requestCode == 2026) {
                Permissiondialog("相机拍照");
            }
        }
    }

    //判断是否权限授予
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    //获取权限失败的提示对话框
    private void Permissiondialog(String permissionName) {
        MessageShowDialog messageShowDialog = new MessageShowDialog(this);
        messageShowDialog.setCancelable(false);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage(
                "应用缺少" + permissionName + "权限！必须对本应用开启" + permissionName + "权限才能正常使用本应用"
        );
        messageShowDialog.setButton1Name("取消");
        messageShowDialog.setButton2Name("打开权限");
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                messageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {

                Toast.makeText(context, "请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                // Opens this app's system details page through a "package:" URI, where the user
                // can switch the permission on.
                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(localIntent);
                messageShowDialog.dismiss();
            }
        });
        messageShowDialog.show();
    }

    /**
     * 选择图片返回
     *
     * @param requestCode 请求代码
     * @param resultCode  返回代码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //图文混合的选择图片返回
        if (requestCode == PHOTO) {
            try {
                ArrayList<Photo> resultPhotos = PhotoActivity.resultPhotos;
                if (resultPhotos == null) {
                    return;
                }
                if (resultPhotos.size() > 0) {

                    //只能选择一张
                    for (Photo photo : resultPhotos) {
                        String imagePath = photo.filePath;
                        if (imagePath == null) {
                            Toast.makeText(PictrueTextMixedActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        File file = new File(imagePath);
                        // The path is accepted only if it exists, is a regular file and is larger
                        // than 1024 bytes. Otherwise a toast is shown and the loop moves on.
                        if (file.exists() && file.isFile() && file.length() > 1024) {//存在，并且是文件，并且占用空间超过1KB
                            Intent intent2 = new Intent();
                            intent2.setClass(PictrueTextMixedActivity.this, ShowPictrueActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("path", file.getAbsolutePath());
                            intent2.putExtras(bundle);
                            // The cropping screen is started for each accepted photo, and its
                            // answer comes back through the `requestCode == 11` branch below.
                            startActivityForResult(intent2, 11);
                        } else {
                            Toast.makeText(PictrueTextMixedActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            } catch (OutOfMemoryError error) {
                // The out-of-memory error is caught, a garbage collection is requested and a toast
                // is shown, so a large picture does not crash the screen.
                System.gc();
                Toast.makeText(PictrueTextMixedActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();

            }
        }

        //返回剪切界面
        if (requestCode == 11) {

            // A null `data` or an empty "path" extra ends this branch silently, with no toast.
            if (data != null) {
                try {
                    String cuttedPicturepath = data.getStringExtra("path");
                    if (cuttedPicturepath == null || cuttedPicturepath.equals("")) {
                        return;
                    }
                    File file = new File(cuttedPicturepath);
                    if (file.exists() && file.isFile() && file.length() > 1024) {//存在，并且是文件，并且占用空间超过1KB

                        try {
                            // The file is converted to a content URI through the shared helper,
                            // then handed to the editor to decode and insert at the cursor.
                            pictrueTextMixedView.setImg(com.lanmeto.tpjwz.publics.Utils.getUri(PictrueTextMixedActivity.this, file));
                        } catch (OutOfMemoryError error) {
                            System.gc();
                            Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "图片不存在！", Toast.LENGTH_SHORT).show();
                    }
                } catch (OutOfMemoryError error) {
                    System.gc();
                    Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        }
    }


}
