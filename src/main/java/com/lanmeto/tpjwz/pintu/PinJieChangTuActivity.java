/*
 * Builds one tall image by stacking picked photos and typed text blocks top to bottom on a white
 * canvas, then saves it. Every added photo or text becomes a Shuxing entry in shuxings, while
 * pintuBitmap holds everything merged so far; the newest text block stays unmerged (isWz true) so
 * the style dialogs and size bar can keep redrawing it under pintuBitmap through getTpjwzBitmap,
 * and it is merged only when a later photo or text is added. Undo drops the last entry and replays
 * the rest, and saving replays the whole list again at a larger width before handing the result to
 * SavePicAndShow. Photo decoding, undo replay and saving run on worker threads and post their view
 * updates back with runOnUiThread.
 */
package com.lanmeto.tpjwz.pintu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.imagecrop.ShowPictrueActivity;
import com.lanmeto.tpjwz.publics.ColorSelectDialog;
import com.lanmeto.tpjwz.publics.ImageTextButton;
import com.lanmeto.tpjwz.publics.ListDialog;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.MySeekBar;
import com.lanmeto.tpjwz.publics.PhotoActivity;
import com.lanmeto.tpjwz.publics.ProgressDialog;
import com.lanmeto.tpjwz.publics.SavePicAndShow;
import com.lanmeto.tpjwz.publics.TextInputDialog;
import com.lanmeto.tpjwz.publics.TypefaceSelectDialog;
import com.lanmeto.tpjwz.publics.Utils;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PinJieChangTuActivity extends GGaoActivity {

    /**
     * Typeface of the text block being edited; copied into each new text entry and reloaded from
     * entries during undo.
     */
    private Typeface type = Typeface.DEFAULT;
    private Context context;
    /**
     * Result of the save replay; built on the worker thread and handed to SavePicAndShow on the UI
     * thread.
     */
    private Bitmap baocun_bitmap = null;
    private Bitmap baocunbitmap = null;
    /**
     * Merged image of every photo and finished text block so far, without the text block still
     * being edited; null until something is merged, and recycled before save and undo rebuild it.
     */
    private Bitmap pintuBitmap = null;
    private ImageView im;
    private ScrollView scrollView;
    /**
     * Bar of text options, shown while a text block is being edited and hidden after a photo is
     * merged or the list is saved.
     */
    private LinearLayout shuXing;
    private Layout.Alignment textAlign;
    /**
     * Ordered history of added pieces; the style callbacks edit the last entry, undo removes from
     * the end, and save replays it from the start.
     */
    private ArrayList<Shuxing> shuxings;

    /**
     * Target width in pixels for scaling photos and wrapping text: 800 while previewing, changed
     * by savePicture to the widest chosen photo capped at 1800, and reset to 800 afterwards.
     */
    int pictureWidth = 800;//图片默认宽度
    /**
     * Text of the block being edited; null until text is first added.
     */
    private String wz = null;

    /**
     * Size handed to getTpjwzBitmap in 1080-wide reference units and scaled by pictureWidth/1080
     * when drawn; kept equal to textsize by the size bar.
     */
    private int textSize = 80;
    /**
     * Gap between stacked pieces in the same 1080-wide reference units, scaled like the text size;
     * static and public, and only read in this class.
     */
    public static int jiange0;

    /**
     * Seek bar value, starting at 80; copied into textSize whenever the bar moves.
     */
    private int textsize = 80;
    /**
     * Text color channels run 0 to 255 and start at black; the background channels below start at
     * white.
     */
    private int wzred = 0;//文字颜色
    private int wzgreen = 0;
    private int wzblue = 0;
    private int bjred = 255;//背景颜色
    private int bjgreen = 255;
    private int bjblue = 255;

    private boolean miaoBian;//描边，描边开关
    private boolean yinYing;//阴影，投影开关
    private boolean jiaCu;//加粗,粗体开关

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so this block comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //屏幕不转向
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置成全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Flags inherited from GGaoActivity, set before super.onCreate runs.
        isChangeBannerAd = true;//设置广告自动更换
        isChangeChaPingAd = true;

        setContentView(R.layout.activity_changtu);
        super.onCreate(savedInstanceState);

        shuxings = new ArrayList<>();
        context = this;
        // New text starts with ALIGN_NORMAL until the alignment dialog changes it.
        textAlign = Layout.Alignment.ALIGN_NORMAL;//设置默认文字对齐方式

        shuXing = (LinearLayout) findViewById(R.id.tpjwz2_shuxing);
        // Text options stay hidden until a text block is added.
        shuXing.setVisibility(View.GONE);
        scrollView = (ScrollView) findViewById(R.id.tpjwz2_scrollview);
        im = (ImageView) findViewById(R.id.tpjwz2_image);

        ImageTextButton ghtp = (ImageTextButton) findViewById(R.id.tpjwz2_ghtp);
        ImageTextButton ggwz = (ImageTextButton) findViewById(R.id.tpjwz2_ggwz);
        ImageTextButton ggzt = (ImageTextButton) findViewById(R.id.tpjwz2_ggzt);
        ImageTextButton huitui = (ImageTextButton) findViewById(R.id.tpjwz2_huitui);
        ImageTextButton bc = (ImageTextButton) findViewById(R.id.tpjwz2_bc);
        ImageTextButton tjwz_button = (ImageTextButton) findViewById(R.id.tpjwz2_tjwz);
        ImageTextButton wzys = (ImageTextButton) findViewById(R.id.tpjwz2_wzys);
        ImageTextButton bjys = (ImageTextButton) findViewById(R.id.tpjwz2_bjys);
        ImageTextButton align_button = (ImageTextButton) findViewById(R.id.tpjwz2_align);

        ghtp.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                selectPicture();
            }
        });

        //给修改文字按钮添加监听
        ggwz.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                ggwz_dialog();
            }
        });

        //给字体按钮添加监听
        ggzt.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                ggztdialog();
            }
        });

        //给回退按钮添加监听
        huitui.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                // Undo needs at least one recorded piece; huitui checks the size again itself.
                if (shuxings.size() >= 1)
                    huitui();
            }
        });

        //给保存按钮创建监听
        bc.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                savePicture();
            }
        });

        //添加文字按钮添加监听
        tjwz_button.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                addwz_dialog();
            }
        });

        //给文字颜色按钮添加监听
        wzys.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                ysdialog(0);
            }
        });
        //给背景颜色按钮添加监听
        bjys.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                ysdialog(1);
            }
        });
        //给文字对齐方式按钮添加监听
        align_button.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                aligndialog();
            }
        });
        //创建文字大小拖动条
        final MySeekBar seekBar = (MySeekBar) findViewById(R.id.tpjwz2_seekBar_dx);
        final TextView text_dx = (TextView) findViewById(R.id.tpjwz2_text_dx);
        //设置起始值
        seekBar.setMaxProgress(600);
        seekBar.setMinProgress(10);
        seekBar.setMyProgress(textsize);
        text_dx.setText(textsize + "");

        // Each move changes the size of the text being edited and of the last history entry, then
        // redraws the preview by stacking that text under pintuBitmap; pintuBitmap itself is left
        // unchanged so the text can be resized again.
        seekBar.setMySeekBarListener(new MySeekBar.OnMySeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_dx.setText(progress + "");
                textsize = progress;
                textSize = textsize;
                // Needs at least one history entry; the last one is treated as the text being
                // edited.
                shuxings.get(shuxings.size() - 1).textSize = textSize;
                //添加文字
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                //              完成之后将ScrollView滚动到底部
                scrollView.post(runnable);
            }
        });
    }

    //滚动条滚动到底部
    private Runnable runnable = new Runnable() {
        // Posted through scrollView.post so the scroll runs on a later message, after the
        // ImageView has taken the new, taller bitmap, keeping the newest piece in view.
        @Override
        public void run() {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };

    //生成图片开始
    private void savePicture() {
        // Save needs a merged piece in pintuBitmap; otherwise a prompt offers to pick pictures.
        // The preview bitmap is taken off the view and recycled first, because the full list is
        // rebuilt from scratch at a new width.
        if (pintuBitmap != null) {
            im.setImageBitmap(null);
            pintuBitmap.recycle();
            pintuBitmap = null;
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.show();
            // The replay runs on a worker thread while a progress dialog covers the screen.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // First pass reads only each photo's size: with inJustDecodeBounds set,
                        // decodeFile fills outWidth without allocating pixels.
                        List<Integer> list = new ArrayList<>();
                        Iterator<Shuxing> iterator = shuxings.iterator();
                        while (iterator.hasNext()) {
                            Shuxing shuxing = iterator.next();
                            if (shuxing.path != null) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(shuxing.path, options);
                                Log.e("savePicture", "Width: " + options.outWidth);
                                list.add(options.outWidth);
                            }
                        }
                        //没有图片时沿用当前宽度
                        int maxWidth = list.isEmpty() ? pictureWidth : Collections.max(list);
                        Log.e("TAG", "maxWidth: " + maxWidth);
                        // The output width follows the widest photo but stays at most 1800; for
                        // photos 1200 and 3000 wide, maxWidth is 3000 and pictureWidth becomes
                        // 1800, and with only text entries the current width is kept.
                        if (maxWidth < 1800) {
                            pictureWidth = maxWidth;
                        } else {
                            pictureWidth = 1800;
                        }
                        //循环取出保存的数据
                        baocun_bitmap = null;
                        // Second pass rebuilds the image in history order: text entries are
                        // appended as text blocks, and photo entries are decoded in full, rotated
                        // by their orientation data, scaled to pictureWidth and appended. Each
                        // getTpjwzBitmap call returns a new, taller bitmap built on the previous
                        // one.
                        for (Shuxing shuxing : shuxings) {
                            if (shuxing.path == null) {
                                baocun_bitmap = getTpjwzBitmap(baocun_bitmap, null, shuxing.wenzi, shuxing.type, shuxing.miaoBian, shuxing.yinYing,
                                        shuxing.jiaCu, shuxing.textSize, shuxing.textAlign, shuxing.wzred, shuxing.wzgreen, shuxing.wzblue, shuxing.bjred, shuxing.bjgreen, shuxing.bjblue);
                            } else {
                                File file = new File(shuxing.path);
                                Uri uri = Utils.getUri(context, file);
                                InputStream in = new FileInputStream(file);
                                Bitmap bp = BitmapFactory.decodeStream(in);
                                in.close();
                                //以下几步set处理旋转后的图片，否则为用手机打开是旋转用电脑打开是未旋转的图片
                                bp = Utils.rotateImageIfRequired(context, bp, uri);
                                // Scaling to the width fixed above lines every photo up with the
                                // text width; a 3000×2000 photo becomes 1800×1200.
                                bp = resetSize(bp, pictureWidth);
                                baocun_bitmap = getTpjwzBitmap(baocun_bitmap, bp, shuxing.wenzi, shuxing.type, shuxing.miaoBian, shuxing.yinYing,
                                        shuxing.jiaCu, shuxing.textSize, shuxing.textAlign, shuxing.wzred, shuxing.wzgreen, shuxing.wzblue, shuxing.bjred, shuxing.bjgreen, shuxing.bjblue);
                            }
                        }
                        //每次保存都得清空数据
                        shuxings.clear();
                        // History, width and text-edit state go back to their starting values so
                        // the next composition starts empty.
                        pictureWidth = 800;
                        isWz = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                shuXing.setVisibility(View.GONE);
                                // SavePicAndShow receives the finished bitmap as JPEG from the UI
                                // thread.
                                new SavePicAndShow(context, baocun_bitmap, SavePicAndShow.JPEG).startSave();
                            }
                        });
                    } catch (final FileNotFoundException e) {
                        // A missing file stops the replay and only closes the progress dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }.start();
        } else {
            // With nothing merged yet, the confirm button goes straight to picking pictures.
            final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
            messageShowDialog.setTitle("提示");
            messageShowDialog.setMessage("你需要先添加图片");
            messageShowDialog.setButton1Name("取消");
            messageShowDialog.setButton2Name("确定");
            messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                @Override
                public void onButton1Click() {
                    messageShowDialog.dismiss();
                }

                @Override
                public void onButton2Click() {
                    selectPicture();
                    messageShowDialog.dismiss();
                }
            });
            messageShowDialog.show();
        }
    }

    //回退
    private void huitui() {
        // Removes the newest entry and rebuilds the preview from the remaining ones. It acts only
        // when pintuBitmap holds something; removing the only entry leaves an empty preview and
        // returns.
        if (shuxings.size() <= 0) {
            return;
        } else {
            if (pintuBitmap != null) {
                im.setImageBitmap(null);
                pintuBitmap.recycle();
                pintuBitmap = null;
                isWz = false;
                // isWz is cleared before the replay so the removed text block is not merged again.
                shuxings.remove(shuxings.size() - 1);
                if (shuxings.size() <= 0) {
                    return;
                }
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("正在回退。。。");
                progressDialog.show();
                //获取上次的图片和文字
                new Thread() {
                    @Override
                    public void run() {
                        // Replays entries in order: photos go through setTupian, which first
                        // merges any pending text, and each text entry becomes the pending block
                        // after the previous pending one is merged into pintuBitmap. If the last
                        // remaining entry is text, it ends up unmerged and editable again.
                        Iterator<Shuxing> iterator = shuxings.iterator();
                        while (iterator.hasNext()) {
                            Shuxing shuxing = iterator.next();
                            //有路径则为图片，否则为文字
                            if (shuxing.path != null) {
                                setTupian(shuxing.path);
                            } else {
                                if (isWz) {
                                    //添加文字
                                    pintuBitmap = getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue);
                                }
                                // The entry's text and style are copied back into the fields that
                                // the option dialogs and size bar edit.
                                wz = shuxing.wenzi;
                                type = shuxing.type;
                                miaoBian = shuxing.miaoBian;
                                yinYing = shuxing.yinYing;
                                jiaCu = shuxing.jiaCu;
                                textSize = shuxing.textSize;
                                textAlign = shuxing.textAlign;
                                wzred = shuxing.wzred;
                                wzgreen = shuxing.wzgreen;
                                wzblue = shuxing.wzblue;
                                bjred = shuxing.bjred;
                                bjgreen = shuxing.bjgreen;
                                bjblue = shuxing.bjblue;
                                isWz = true;
                                // Each text entry posts a preview of pintuBitmap plus this text,
                                // so the screen follows the replay.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                                        //显示选项按钮
                                        shuXing.setVisibility(View.VISIBLE);
                                        //将ScrollView滚动到底部
                                        scrollView.post(runnable);
                                    }
                                });
                            }
                            try {
                                // A 100 ms pause follows every entry, so a list of 10 entries adds
                                // about one second.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }.start();
            } else {
                // Reached when pintuBitmap is null; offers picking pictures instead.
                final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
                messageShowDialog.setTitle("提示");
                messageShowDialog.setMessage("你需要先添加图片");
                messageShowDialog.setButton1Name("取消");
                messageShowDialog.setButton2Name("确定");
                messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                    @Override
                    public void onButton1Click() {
                        messageShowDialog.dismiss();
                    }

                    @Override
                    public void onButton2Click() {
                        selectPicture();
                        messageShowDialog.dismiss();
                    }
                });
                messageShowDialog.show();
            }
        }
    }

    //创建对齐方式选择框
    private void aligndialog() {
        // Positions 0, 1 and 2 map to ALIGN_NORMAL, ALIGN_CENTER and ALIGN_OPPOSITE, which draw
        // left, centered and right for left-to-right text.
        final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
        listDialog.setTitle("请选择对齐方式");
        listDialog.setButtonCancelName("取消");
        //设置Item数据
        List<String> list = new ArrayList<>();
        list.add("左对齐");
        list.add("居中");
        list.add("右对齐");
        listDialog.setDatas(list);
        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
            @Override
            public void onListDialogSelect(int position) {
                if (position == 0) {
                    textAlign = Layout.Alignment.ALIGN_NORMAL;
                } else if (position == 1) {
                    textAlign = Layout.Alignment.ALIGN_CENTER;
                } else if (position == 2) {
                    textAlign = Layout.Alignment.ALIGN_OPPOSITE;
                }
                // The choice goes both to the field used for the preview and to the last history
                // entry, so save and undo replay it.
                shuxings.get(shuxings.size() - 1).textAlign = textAlign;
                //添加文字
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                //将ScrollView滚动到底部
                scrollView.post(runnable);
                listDialog.dismiss();
            }

            @Override
            public void onButtonCancel() {
                listDialog.dismiss();
            }
        });
        listDialog.show();
    }

    //创建颜色选择框
    private void ysdialog(final int id) {
        // id 0 edits the text color and any other value edits the background behind the text
        // block; the dialog opens preset to the current color of that target.
        final ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(this);
        // With real-time selection off, realTimeSelectColor is left empty and only the confirm
        // button applies a color.
        mColorSelectDialog.setRealTimeSelect(false);

        mColorSelectDialog.setOnColorSelectDialogListener(new ColorSelectDialog.OnColorSelectDialogListener() {
            @Override
            public void realTimeSelectColor(int red, int green, int blue) {

            }

            @Override
            public void onButton1Click(int red, int green, int blue) {
                mColorSelectDialog.dismiss();
            }

            @Override
            public void onButton2Click(int red, int green, int blue) {
                // Either way the new channels go to the fields and to the last history entry
                // before the preview is redrawn.
                if (id != 0) {
                    bjred = red;
                    bjgreen = green;
                    bjblue = blue;
                    shuxings.get(shuxings.size() - 1).bjred = bjred;
                    shuxings.get(shuxings.size() - 1).bjblue = bjblue;
                    shuxings.get(shuxings.size() - 1).bjgreen = bjgreen;
                } else {
                    wzred = red;
                    wzgreen = green;
                    wzblue = blue;
                    shuxings.get(shuxings.size() - 1).wzred = wzred;
                    shuxings.get(shuxings.size() - 1).wzblue = wzblue;
                    shuxings.get(shuxings.size() - 1).wzgreen = wzgreen;
                }
                //添加文字
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                //              完成之后将ScrollView滚动到底部
                scrollView.post(runnable);
                mColorSelectDialog.dismiss();
            }
        });
        if (id != 0) {
            mColorSelectDialog.setColor(bjred, bjgreen, bjblue);
            mColorSelectDialog.setTitle("背景颜色");
        } else {
            mColorSelectDialog.setColor(wzred, wzgreen, wzblue);
            mColorSelectDialog.setTitle("文字颜色");
        }
        mColorSelectDialog.setButton1Name("取消");
        mColorSelectDialog.setButton2Name("确定");
        mColorSelectDialog.show();
    }

    //显示字体设置框
    private void ggztdialog() {
        // Picking a typeface closes the dialog, while the outline, shadow and bold toggles flip
        // their flag, store it in the last entry and redraw at once, leaving the dialog open so
        // several can be combined.
        final TypefaceSelectDialog typefaceSelectDialog = new TypefaceSelectDialog(context);
        typefaceSelectDialog.setTitle("选择字体");
        typefaceSelectDialog.setButtonCancelName("取消");
        typefaceSelectDialog.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener() {
            @Override
            public void onTypefaceSelect(Typeface typeface) {
                type = typeface;
                shuxings.get(shuxings.size() - 1).type = type;
                //添加文字
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                scrollView.post(runnable);
                typefaceSelectDialog.dismiss();
            }

            @Override
            public void onMiaobian() {
                miaoBian = !miaoBian;
                shuxings.get(shuxings.size() - 1).miaoBian = miaoBian;
                //添加文字
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                //              完成之后将ScrollView滚动到底部
                scrollView.post(runnable);
            }

            @Override
            public void onYinying() {
                yinYing = !yinYing;
                shuxings.get(shuxings.size() - 1).yinYing = yinYing;
                //添加文字
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                //              完成之后将ScrollView滚动到底部
                scrollView.post(runnable);
            }

            @Override
            public void onJiacu() {
                jiaCu = !jiaCu;
                shuxings.get(shuxings.size() - 1).jiaCu = jiaCu;
                //添加文字
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                //              完成之后将ScrollView滚动到底部
                scrollView.post(runnable);
            }

            @Override
            public void onButtonCancel() {
                typefaceSelectDialog.dismiss();
            }
        });
        typefaceSelectDialog.show();
    }

    //创建文字添加框
    private void addwz_dialog() {
        // Adds a new text block below everything shown; an empty string is refused with a toast.
        final TextInputDialog textInputDialog = new TextInputDialog(context);
        textInputDialog.setTitle("请输入文字");
        textInputDialog.setButton2Name("确定");
        textInputDialog.setButton1Name("取消");
        textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
            @Override
            public void onButton1Click(String text) {
                textInputDialog.dismiss();
            }

            @Override
            public void onButton2Click(String text) {
                if (!text.equals("")) {
                    // pictureWidth goes back to the preview width of 800 so the new block wraps at
                    // the preview width.
                    pictureWidth = 800;
                    // A text block still being edited is merged into pintuBitmap first, so the new
                    // text is drawn below it instead of replacing it.
                    if (isWz) {
                        //添加文字
                        pintuBitmap = getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue);
                    }
                    wz = text;
                    //添加文字
                    im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                    isWz = true;
                    //显示选项按钮
                    shuXing.setVisibility(View.VISIBLE);
                    //              完成之后将ScrollView滚动到底部
                    Shuxing shuxing = new Shuxing();
                    // The entry snapshots every current style field, so a new block inherits the
                    // size, typeface, toggles, alignment and colors of the previous one; path
                    // stays null to mark it as text.
                    shuxing.wenzi = wz;
                    shuxing.type = type;
                    shuxing.miaoBian = miaoBian;
                    shuxing.yinYing = yinYing;
                    shuxing.jiaCu = jiaCu;
                    shuxing.textSize = textSize;
                    shuxing.textAlign = textAlign;
                    shuxing.wzred = wzred;
                    shuxing.wzgreen = wzgreen;
                    shuxing.wzblue = wzblue;
                    shuxing.bjred = bjred;
                    shuxing.bjgreen = bjgreen;
                    shuxing.bjblue = bjblue;
                    shuxing.path = null;
                    shuxings.add(shuxing);
                    scrollView.post(runnable);
                    textInputDialog.dismiss();
                } else {
                    Toast.makeText(context, "您没有输入！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        textInputDialog.show();
    }

    //创建修改文字的输入框
    private void ggwz_dialog() {
        // Changes only the wording of the text block being edited; the dialog is prefilled with
        // wz, and empty input is refused.
        final TextInputDialog textInputDialog = new TextInputDialog(context);
        textInputDialog.setTitle("请输入文字");
        textInputDialog.setButton2Name("确定");
        textInputDialog.setButton1Name("取消");
        textInputDialog.setTextForEdit(wz);
        textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
            @Override
            public void onButton1Click(String text) {
                textInputDialog.dismiss();
            }

            @Override
            public void onButton2Click(String text) {
                if (!text.equals("")) {
                    wz = text;
                    // The last history entry gets the new wording so undo and save use it.
                    shuxings.get(shuxings.size() - 1).wenzi = wz;
                    //添加文字
                    im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                    //              完成之后将ScrollView滚动到底部
                    scrollView.post(runnable);
                    textInputDialog.dismiss();
                } else {
                    Toast.makeText(context, "您没有输入！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        textInputDialog.show();
    }

    /**
     * True while wz is shown in the preview but not yet merged into pintuBitmap; each path that
     * adds a piece checks it to merge that text first, then sets or clears it.
     */
    private boolean isWz = false;

    //为图片添加文字
    private Bitmap getTpjwzBitmap(Bitmap tianchong_bitmap, Bitmap tp_bitmap, String text, Typeface type, boolean mb, boolean yy, boolean jc, int textSize, Layout.Alignment textAlign, int wzred, int wzgreen, int wzblue, int bjred, int bjgreen, int bjblue) {
        //填充位图高度
        int hight = 0;
        // Returns a new bitmap with tianchong_bitmap, when given, drawn at the top and one new
        // piece appended below it on a white canvas. With tp_bitmap null the piece is a text block
        // laid out from text and the style arguments; otherwise it is tp_bitmap itself. The inputs
        // are not recycled, so callers can keep redrawing the same base with new styles.
        if (tianchong_bitmap != null) {
            hight = tianchong_bitmap.getHeight();
        }
        Paint paint = new Paint();
        Bitmap bp = null;
        // Sizes are given for a 1080-pixel-wide reference and scaled to pictureWidth; at width
        // 800, scale is about 0.741, the text margin jiange is (int)14.8 = 14, and the text wraps
        // at 800 − 28 = 772 pixels.
        float scale = pictureWidth / 1080f;
        int jiange = (int) (20 * scale);//文字边距
        int jg = (int) (jiange0 * scale);//图片间距
        if (tp_bitmap == null) {//添加文字
            paint.setColor(Color.rgb(wzred, wzgreen, wzblue));
            TextPaint tv = new TextPaint(paint);
            tv.setAntiAlias(true);
            tv.setStyle(Paint.Style.FILL);
            //文字大小
            int wzdx = (int) (textSize * scale);
            tv.setTextSize(wzdx);

            //字体类型
            tv.setTypeface(type);

            //设置阴影
            if (yy) {
                // The shadow radius scales too, about 11.85 pixels at width 800, offset one pixel
                // down.
                tv.setShadowLayer(16 * scale, 0, 1, Color.BLACK);
            }

            //设置加粗
            if (jc) {
                tv.setFakeBoldText(true);
            }
            // First piece with no base: the text is drawn on its own background-colored bitmap,
            // then placed on a white canvas pictureWidth + 2×jg wide, with a jiange + jg margin
            // above, beside and below it.
            if (tianchong_bitmap == null) {
                StaticLayout staticLayout = Utils.getStaticLayout(text, tv, pictureWidth - 2 * jiange, textAlign);
                //创建用来绘制的bitmap
                Bitmap bmp = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                //画背景
                canvas.drawColor(Color.rgb(bjred, bjgreen, bjblue));
                staticLayout.draw(canvas);
                // The outline is a second pass of the layout in STROKE style over the filled text,
                // with width equal to the scaled size / 30, so 59 px text gets about 1.97 px. The
                // shadow is cleared first so the outline casts none.
                if (mb) {
                    if (yy) {
                        tv.setShadowLayer(0, 0, 0, Color.BLACK);
                    }
                    tv.setStyle(Paint.Style.STROKE);
                    //设置描边宽度
                    tv.setStrokeWidth(wzdx / 30f);
                    // Outline color is picked for contrast: on a white background, black text gets
                    // a fixed light color and other text black; on a black background, white text
                    // gets that color and other text white; on any other background, white text
                    // gets black and the rest white. A red (255,0,0) background with black text
                    // gives a white outline.
                    if (bjred == 255 && bjgreen == 255 && bjblue == 255) {
                        if (wzred == 0 && wzgreen == 0 && wzblue == 0) {
                            tv.setColor(Color.parseColor("#82C9F7"));
                        } else {
                            tv.setColor(Color.rgb(0, 0, 0));
                        }
                    } else if (bjred == 0 && bjgreen == 0 && bjblue == 0) {
                        if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                            tv.setColor(Color.parseColor("#82C9F7"));
                        } else {
                            tv.setColor(Color.WHITE);
                        }
                    } else {
                        if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                            tv.setColor(Color.rgb(0, 0, 0));
                        } else {
                            tv.setColor(Color.WHITE);
                        }
                    }
                    Utils.getStaticLayout(text, tv, pictureWidth - 2 * jiange, textAlign).draw(canvas);
                }
                //创建背景bitmap
                bp = Bitmap.createBitmap(pictureWidth + 2 * jg, bmp.getHeight() + 2 * jiange + 2 * jg, Bitmap.Config.ARGB_8888);
                //创建背景canvas
                Canvas cas = new Canvas(bp);
                //画背景
                cas.drawARGB(255, 255, 255, 255);
                //将创建的bmp加入bp
                cas.drawBitmap(bmp, jiange + jg, jiange + jg, new Paint());
            } else {
                // Appending text to a base: the height is the base height plus the text height, 2
                // × jiange of margin and jg below; the base is drawn at the top and the text at x
                // = jiange + jg, y = base height + jiange.
                StaticLayout staticLayout = Utils.getStaticLayout(text, tv, pictureWidth - 2 * jiange, textAlign);
                bp = Bitmap.createBitmap(pictureWidth + 2 * jg, hight + staticLayout.getHeight() + 2 * jiange + jg, Bitmap.Config.ARGB_8888);
                Canvas cas = new Canvas(bp);
                //创建用来绘制的bitmap
                Bitmap bmp = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                //画背景
                canvas.drawColor(Color.rgb(bjred, bjgreen, bjblue));
                staticLayout.draw(canvas);
                if (mb) {
                    if (yy) {
                        tv.setShadowLayer(0, 0, 0, Color.BLACK);
                    }
                    tv.setStyle(Paint.Style.STROKE);
                    //设置描边宽度
                    tv.setStrokeWidth(wzdx / 30f);
                    if (bjred == 255 && bjgreen == 255 && bjblue == 255) {
                        if (wzred == 0 && wzgreen == 0 && wzblue == 0) {
                            tv.setColor(Color.parseColor("#82C9F7"));
                        } else {
                            tv.setColor(Color.rgb(0, 0, 0));
                        }
                    } else if (bjred == 0 && bjgreen == 0 && bjblue == 0) {
                        if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                            tv.setColor(Color.parseColor("#82C9F7"));
                        } else {
                            tv.setColor(Color.WHITE);
                        }
                    } else {
                        if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                            tv.setColor(Color.rgb(0, 0, 0));
                        } else {
                            tv.setColor(Color.WHITE);
                        }
                    }
                    Utils.getStaticLayout(text, tv, pictureWidth - 2 * jiange, textAlign).draw(canvas);
                }
                // The whole canvas is painted white before drawing, so margins and gaps stay white
                // whatever the text background color, which fills only the text's own bitmap.
                cas.drawARGB(255, 255, 255, 255);
                cas.drawBitmap(tianchong_bitmap, 0, 0, paint);
                cas.drawBitmap(bmp, jiange + jg, hight + jiange, paint);
            }
        } else {
            if (tianchong_bitmap == null) {
                // First piece is a photo: the canvas is the photo plus a jg border on every side.
                bp = Bitmap.createBitmap(tp_bitmap.getWidth() + 2 * jg, tp_bitmap.getHeight() + 2 * jg, Bitmap.Config.ARGB_8888);
                //创建背景canvas
                Canvas cas = new Canvas(bp);
                //画背景
                cas.drawARGB(255, 255, 255, 255);
                //将创建的bmp加入bp
                cas.drawBitmap(tp_bitmap, jg, jg, new Paint());
            } else {
                // Appending a photo: the width is pictureWidth + 2×jg, so the photo should already
                // be scaled to pictureWidth; it starts right at the base's bottom edge, whose
                // trailing jg gap separates them, and adds its own jg below.
                bp = Bitmap.createBitmap(pictureWidth + 2 * jg, hight + tp_bitmap.getHeight() + jg, Bitmap.Config.ARGB_8888);
                Canvas cas = new Canvas(bp);
                cas.drawARGB(255, 255, 255, 255);
                cas.drawBitmap(tianchong_bitmap, 0, 0, paint);
                cas.drawBitmap(tp_bitmap, jg, hight, paint);
            }
        }
        return bp;
    }

    //对图片进行缩放
    private Bitmap resetSize(Bitmap bm, int width) {
        // Scales uniformly so the width becomes the given width, keeping the aspect ratio; a
        // 1600×1200 photo at width 800 uses factor 0.5 and becomes 800×600. The source is recycled
        // unless createBitmap handed back the same object, so callers must use only the returned
        // bitmap.
        int mWidth = bm.getWidth();
        int mHeight = bm.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) width / mWidth);
        matrix.postScale(scaleWidht, scaleWidht);
        Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, mWidth, mHeight, matrix, true);
        if (bm != null && !bm.equals(resizeBitmap)) {
            if (!bm.isRecycled()) {
                bm.recycle();
            }
        }
        return resizeBitmap;
    }

    //选择图片
    private void selectPicture() {
        // Configures the shared PhotoActivity through its static fields, up to 20 pictures of
        // image type, and opens it with request code 1, handled in onActivityResult.
        PhotoActivity.COUNT = 20;
        PhotoActivity.PictureType = PhotoActivity.IMAGE;
        Intent intent = new Intent();
        intent.setClass(context, PhotoActivity.class);
        startActivityForResult(intent, 1);
    }

    private Uri tpUri;
    private String tpPath = null;

    /**
     * When every permission is granted a toast confirms it for any request code; otherwise request
     * code 2025 shows the storage prompt and 2026 the camera prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasAllPermissionsGranted(grantResults)) {
            Toast.makeText(context, "获取权限成功", Toast.LENGTH_SHORT).show();
        } else {
            if (requestCode == 2025) {
                Permissiondialog("读写存储空间");
            }
            if (requestCode == 2026) {
                Permissiondialog("相机拍照");
            }
        }

    }

    /**
     * An empty result array counts as granted, since the loop returns false only on a
     * PERMISSION_DENIED entry.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The dialog is made non-cancelable; its second button opens this app's system settings page
     * through a package: URI so the user can grant the permission.
     */
    private void Permissiondialog(String permissions) {
        final MessageShowDialog messageShowDialog = new MessageShowDialog(this);
        messageShowDialog.setCancelable(false);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("应用缺少" + permissions + "权限！必须对本应用开启" + permissions + "权限才能正常使用本应用");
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
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
                messageShowDialog.dismiss();
            }
        });
        messageShowDialog.show();
    }

    //选择开始
    private void setTupian(final String tp) {
        // Decodes a photo file, corrects its rotation, scales it to 800 wide and appends it below
        // the current image, merging any pending text block first. It runs on worker threads
        // during multi-pick and undo, so view updates are posted with runOnUiThread. A missing
        // file or read error shows a toast and leaves pintuBitmap as it was.
        try {
            tpPath = tp;
            File file = new File(tp);
            Uri uri = Utils.getUri(context, file);
            InputStream in = new FileInputStream(file);
            Bitmap bp = BitmapFactory.decodeStream(in);
            in.close();
            pictureWidth = 800;
            //以下几步set处理旋转后的图片，否则为用手机打开是旋转用电脑打开是未旋转的图片
            bp = Utils.rotateImageIfRequired(context, bp, uri);
            bp = resetSize(bp, pictureWidth);
            if (isWz) {
                //进行图片和文字的拼合
                pintuBitmap = getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue);
            }
            //进行图片和图片的拼合
            pintuBitmap = getTpjwzBitmap(pintuBitmap, bp, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue);
            // After a photo nothing is pending, so the text options are hidden.
            isWz = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    im.setImageBitmap(pintuBitmap);
                    //隐藏选项按钮
                    shuXing.setVisibility(View.GONE);
                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //将ScrollView滚动到底部
                    scrollView.post(runnable);
                }
            });
            // Pauses the calling thread 100 ms after each photo.
            Thread.sleep(100);
        } catch (FileNotFoundException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "图片不存在!", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (IOException e1) {
            e1.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "运行出错!", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //选择开始
    private void setTupian(final Uri tp) {
        // Same steps as the path version, but reads the image through the content resolver from a
        // Uri and records tpUri instead of tpPath.
        try {
            tpUri = tp;
            Bitmap bp = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(tp));
            pictureWidth = 800;
            //以下几步set处理旋转后的图片，否则为用手机打开是旋转用电脑打开是未旋转的图片
            bp = Utils.rotateImageIfRequired(context, bp, tp);
            bp = resetSize(bp, pictureWidth);
            if (isWz) {
                //进行图片和文字的拼合
                pintuBitmap = getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue);
            }
            //进行图片和图片的拼合
            pintuBitmap = getTpjwzBitmap(pintuBitmap, bp, wz, type, miaoBian, yinYing, jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue);
            isWz = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    im.setImageBitmap(pintuBitmap);
                    //隐藏选项按钮
                    shuXing.setVisibility(View.GONE);
                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //将ScrollView滚动到底部
                    scrollView.post(runnable);
                }
            });
            Thread.sleep(100);
        } catch (FileNotFoundException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "图片不存在!", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (IOException e1) {
            e1.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "运行出错!", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 1 returns from the picker with its choices in the static PhotoActivity.resultPhotos;
     * request 11 returns one picture path from ShowPictrueActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            //获取图片
            try {
                final ArrayList<Photo> resultPhotos = PhotoActivity.resultPhotos;
                if (resultPhotos == null) {
                    Toast.makeText(this, "无图片!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(resultPhotos.size()>0){
                    // Pictures are decoded and merged on a worker thread because several full
                    // images may be loaded in a row.
                    // While the worker merges, the dialog keeps text, style and undo from changing
                    // the same bitmap and history.
                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.show();
                    new Thread(){
                        @Override
                        public void run() {
                            // Iterates the shared static list directly on this worker thread.
                            Iterator<Photo> iterator = resultPhotos.iterator();
                            while (iterator.hasNext()){
                                Photo next = iterator.next();
                                final String filePath = next.filePath;
                                // A photo without a path ends the whole loop after a toast and
                                // closing the progress dialog; photos already merged stay in
                                // place.
                                if(filePath==null){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PinJieChangTuActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
                                            progressDialog.dismiss();
                                        }
                                    });
                                    return;
                                }
                                File file = new File(filePath);
                                // Only existing regular files larger than 1024 bytes are used;
                                // others get a toast and are skipped.
                                if (file.exists() && file.isFile() && file.length() > 1024) {
                                    // A single picture goes to ShowPictrueActivity first and comes
                                    // back under request 11; with several, each is merged here and
                                    // recorded as a photo entry.
                                    if(resultPhotos.size()<=1){
                                        Intent intent = new Intent();
                                        intent.setClass(PinJieChangTuActivity.this, ShowPictrueActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("path", file.getAbsolutePath());
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 11);
                                    }else{
                                        // The photo is appended before its entry is added, so
                                        // preview and history grow in the same order.
                                        setTupian(filePath);
                                        Shuxing shuxing = new Shuxing();
                                        shuxing.wenzi = null;
                                        shuxing.path = filePath;
                                        shuxings.add(shuxing);
                                    }
                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PinJieChangTuActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }.start();
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory here requests a collection and shows a toast.
                System.gc();
                Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 11) {
            if (data != null) {
                try {
                    // The returned path must be non-null and non-empty, then passes the same file
                    // check as request 1 before being merged and recorded.
                    String tp = data.getStringExtra("path");
                    if (tp == null || tp.equals("")) {
                        return;
                    }
                    File file = new File(tp);
                    if (file.exists() && file.isFile() && file.length() > 1024) {
                        // Here setTupian runs on the UI thread, where its runOnUiThread calls run
                        // at once.
                        setTupian(tp);
                        Shuxing shuxing = new Shuxing();
                        shuxing.wenzi = null;
                        shuxing.path = tp;
                        shuxings.add(shuxing);
                    } else {
                        Toast.makeText(this, "图片不存在！", Toast.LENGTH_SHORT).show();
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(this, "出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //返回键监听
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key down (any action but ACTION_UP) asks before leaving, and only the confirm
        // button finishes. Returning false without calling super keeps every key event, back
        // included, from the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() != KeyEvent.ACTION_UP) {
            final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
            messageShowDialog.setTitle("提示");
            messageShowDialog.setMessage("你确定要放弃制作吗?");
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
                    finish();
                }
            });
            messageShowDialog.show();
        }
        return false;
    }

    /**
     * One history step. A non-null path marks a photo, recorded with only its path; otherwise the
     * fields hold the text and a full snapshot of its style. The option dialogs update the last
     * entry in place.
     */
    class Shuxing {
        private Layout.Alignment textAlign;
        public String path = null;
        public String wenzi = null;
        public Typeface type = Typeface.DEFAULT;
        public int textSize;
        public boolean miaoBian, yinYing, jiaCu;
        public int wzred, wzgreen, wzblue, bjred, bjgreen, bjblue;

        /**
         * Alignment defaults to ALIGN_NORMAL, matching the activity's starting alignment.
         */
        public Shuxing() {
            this.textAlign = Layout.Alignment.ALIGN_NORMAL;
        }
    }

    /**
     * Recycles the bitmaps this activity holds before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (pintuBitmap != null) {
            pintuBitmap.recycle();
            pintuBitmap = null;
        }
        if (baocunbitmap != null) {
            baocunbitmap.recycle();
            baocunbitmap = null;
        }
        System.gc();
        super.onDestroy();
    }


}
