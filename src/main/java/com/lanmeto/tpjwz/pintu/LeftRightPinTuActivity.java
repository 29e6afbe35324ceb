/*
 * Builds one wide picture by placing chosen photos and typed text blocks side by side at a shared
 * row height, shown in a horizontal scroll view and saved as a JPEG. Every piece added is recorded
 * in shuxings, an ordered history that drives both undo and saving. pintuBitmap holds the merged
 * strip of finished pieces; the newest text block is kept only in the style fields and redrawn
 * over pintuBitmap each time it is edited (isWz marks this state). Adding the next piece first
 * merges that pending text into pintuBitmap. Undo and save both rebuild the strip by replaying the
 * history on a worker thread through getTpjwzBitmap.
 */
package com.lanmeto.tpjwz.pintu;

import android.annotation.SuppressLint;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.List;

public class LeftRightPinTuActivity extends GGaoActivity {

    /**
     * Activity context, captured in onCreate and used by dialogs and worker-thread UI posts.
     */
    private Context context;
    /**
     * Style fields for the text block being edited; the dialogs change them, getTpjwzBitmap reads
     * them, and they are copied into each new text record.
     */
    private Typeface type = Typeface.DEFAULT;
    private boolean miaoBian, yinYing, jiaCu;                    //描边，阴影，加粗
    private Layout.Alignment textAlign;                //对齐方式
    private HorizontalScrollView scrollView;
    /**
     * Preview of the current strip; it is cleared before pintuBitmap is recycled so it never draws
     * a recycled bitmap.
     */
    private ImageView im;                            //拼接后的图片
    /**
     * Style toolbar; visible only while a text block is pending, shown by addwz_dialog and huitui,
     * hidden by setTupian and savePicture.
     */
    private LinearLayout shuXing;                    //属性
    /**
     * History in insertion order: records with a path are images, records with a null path are
     * text blocks with their style snapshot.
     */
    private ArrayList<Shuxing> shuxings;            //属性对象集合
    private Bitmap baocun_bitmap = null;
    /**
     * Merged strip of all finished pieces; null until the first image is merged, so a text-only
     * history leaves it null.
     */
    private Bitmap pintuBitmap = null;

    /**
     * Shared row height in pixels that images are scaled to; 1422 by default, 800 when text comes
     * first, and recomputed by savePicture before being reset to 1422.
     */
    int pictureHeight = 1422;

    private String wz = null;
    /**
     * textSize is what rendering and records read; textsize only seeds the seek bar, and both are
     * set together on every change.
     */
    private int textSize = 80;
    private int textsize = 80;
    private int wzred = 0, wzgreen = 0, wzblue = 0;
    private int bjred = 255, bjgreen = 255, bjblue = 255;
    private Bitmap baocunbitmap = null;
    private Uri tpUri;
    private String tpPath = null;

    /**
     * True while the current text block is drawn only as a preview and not yet merged into
     * pintuBitmap.
     */
    private boolean isWz = false;

    /**
     * Outer margin in 1920-pixel units; getTpjwzBitmap scales it by pictureHeight/1920 and adds it
     * around the strip.
     */
    public static int jiange0;    //间隔

    /**
     * Wires the toolbar buttons to their dialogs and sets up the text-size seek bar; window
     * features are requested before setContentView because Android rejects them afterwards.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        isChangeBannerAd = true;
        isChangeChaPingAd = true;
        setContentView(R.layout.activity_lrpintu);
        super.onCreate(savedInstanceState);
        shuxings = new ArrayList<>();
        context = this;
        textAlign = Layout.Alignment.ALIGN_NORMAL;
        shuXing = findViewById(R.id.tpjwz2_shuxing);
        // Hidden at start because no text block exists yet.
        shuXing.setVisibility(View.GONE);
        scrollView = findViewById(R.id.tpjwz2_scrollview);
        im = findViewById(R.id.tpjwz2_image);
        // 选择图片
        ImageTextButton ggImageTextButton = findViewById(R.id.tpjwz2_ghtp);
        ggImageTextButton.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                selectPicture();
            }
        });

        ImageTextButton gwwz = findViewById(R.id.tpjwz2_ggwz);
        gwwz.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                ggwz_dialog();
            }
        });
        ImageTextButton ggzt = findViewById(R.id.tpjwz2_ggzt);
        ggzt.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                ggztdialog();
            }
        });
        ImageTextButton huitui = findViewById(R.id.tpjwz2_huitui);
        huitui.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                // Undo needs at least one recorded piece; huitui repeats the same check.
                if (shuxings.size() >= 1) {
                    huitui();
                }
            }
        });
        ImageTextButton bcImageTextButton = findViewById(R.id.tpjwz2_bc);
        bcImageTextButton.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                savePicture();
            }
        });
        ImageTextButton tjwzImageTextButton = findViewById(R.id.tpjwz2_tjwz);
        tjwzImageTextButton.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                addwz_dialog();
            }
        });
        ImageTextButton wzysImageTextButton = findViewById(R.id.tpjwz2_wzys);
        wzysImageTextButton.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                ysdialog(0);
            }
        });
        ImageTextButton bjysImageTextButton = findViewById(R.id.tpjwz2_bjys);
        bjysImageTextButton.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                ysdialog(1);
            }
        });
        ImageTextButton align = findViewById(R.id.tpjwz2_align);
        align.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                aligndialog();
            }
        });
        MySeekBar mySeekBar = findViewById(R.id.tpjwz2_seekBar_dx);
        final TextView text_dx = findViewById(R.id.tpjwz2_text_dx);
        // Text size range is 10 to 600 in 1920-height units, starting at 80; getTpjwzBitmap scales
        // it to the real row height.
        mySeekBar.setMaxProgress(600);
        mySeekBar.setMinProgress(10);
        mySeekBar.setMyProgress(textsize);
        text_dx.setText(textsize + "");
        mySeekBar.setMySeekBarListener(new MySeekBar.OnMySeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_dx.setText(progress + "");
                textsize = progress;
                textSize = progress;
                // Writes the new size into the last record so undo and save reproduce it; this
                // expects shuxings to hold at least one record.
                shuxings.get(shuxings.size() - 1).textSize = textSize;
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu
                        , textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                // Posted so the scroll to the right end runs after the image view has taken its
                // new width.
                scrollView.post(runnable);
            }
        });
    }

    /**
     * Rebuilds the whole strip at full quality from shuxings on a worker thread, then hands it to
     * SavePicAndShow; without a merged image it asks the user to pick pictures instead.
     */
    private void savePicture() {
        if (pintuBitmap != null) {
            // The preview strip is released first because the save rebuilds everything from the
            // history and would otherwise hold two full strips in memory.
            im.setImageBitmap(null);
            pintuBitmap.recycle();
            pintuBitmap = null;
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.show();
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Despite its name, this list collects each image's decoded height
                        // (outHeight) so the saved row can use the tallest source.
                        List<Integer> widths = new ArrayList<>();

                        for (Shuxing shuxing : shuxings) {
                            if (shuxing.path != null) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // Bounds-only decode reads the size without allocating pixels.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(shuxing.path, options);
                                int width = options.outHeight;
                                Log.e("savePicture","Width: " + width);
                                widths.add(width);
                            }
                        }

                        //没有图片时沿用当前高度
                        int maxWidth = widths.isEmpty() ? pictureHeight : Collections.max(widths);
                        Log.e("TAG","maxWidth: " + maxWidth);
                        // Caps the row height at 1920; e.g. source heights 3000 and 1200 give
                        // 1920, while heights 1000 and 800 give 1000.
                        if(maxWidth < 1920){
                            pictureHeight = maxWidth;
                        }else{
                            pictureHeight = 1920;
                        }

                        // Starts from an empty strip so the first piece gets the standalone layout
                        // branch of getTpjwzBitmap.
                        baocun_bitmap = null;
                        for (Shuxing shuxing : shuxings) {
                            // Text records are drawn with their own stored style, not the current
                            // fields, so every block keeps the look it had when it was edited.
                            if (shuxing.path == null) {
                                baocun_bitmap = getTpjwzBitmap(baocun_bitmap, null, shuxing.wenzi, shuxing.type, shuxing.miaoBian, shuxing.yinYing, shuxing.jiaCu
                                        , shuxing.textSize, shuxing.textAlign, shuxing.wzred, shuxing.wzgreen, shuxing.wzblue
                                        , shuxing.bjred, shuxing.bjgreen, shuxing.bjblue);
                            } else {
                                Uri uri = Utils.getUri(context, new File(shuxing.path));
                                InputStream in = new FileInputStream(new File(shuxing.path));
                                Bitmap bitmaps = BitmapFactory.decodeStream(in);
                                // Each image is rotated as Utils decides from the URI and scaled
                                // to the new shared height before being appended.
                                Bitmap bitmap = resetSize(Utils.rotateImageIfRequired(context, bitmaps, uri), pictureHeight);
                                baocun_bitmap = getTpjwzBitmap(baocun_bitmap, bitmap, shuxing.wenzi, shuxing.type, shuxing.miaoBian, shuxing.yinYing, shuxing.jiaCu
                                        , shuxing.textSize, shuxing.textAlign, shuxing.wzred, shuxing.wzgreen, shuxing.wzblue
                                        , shuxing.bjred, shuxing.bjgreen, shuxing.bjblue);
                            }
                        }
                        // Clears the history and restores the default height so the next strip
                        // starts fresh; the style fields keep their last values.
                        shuxings.clear();
                        pictureHeight = 1422;
                        isWz = false;
                        // 更新UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread because the dialog, toolbar and
                                // SavePicAndShow touch views.
                                progressDialog.dismiss();
                                shuXing.setVisibility(View.GONE);
                                new SavePicAndShow(context, baocun_bitmap, SavePicAndShow.JPEG).startSave();
                            }
                        });
                    } catch (FileNotFoundException e) {
                        // On a missing file or read failure only the progress dialog is closed;
                        // nothing is saved and the history has already been kept intact.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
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
            // Same prompt as in huitui: offers to open the picture picker.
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
                    // 选择图片
                    selectPicture();
                    messageShowDialog.dismiss();
                }
            });
            messageShowDialog.show();
        }
    }

    //回退
    private void huitui() {
        // Rolls back the last piece by dropping its record and replaying the rest of the history
        // into a fresh pintuBitmap on a worker thread. When only text has been added, pintuBitmap
        // is still null, so the add-picture prompt is shown instead.
        if (shuxings.size() <= 0) return;
        if (pintuBitmap != null) {
            im.setImageBitmap(null);
            pintuBitmap.recycle();
            pintuBitmap = null;
            // The replay starts with no pending text, matching the empty pintuBitmap.
            isWz = false;
            shuxings.remove(shuxings.size() - 1);
            // Removing the only record leaves an empty preview with nothing to replay.
            if (shuxings.size() <= 0) {
                return;
            }
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("正在回退。。。");
            progressDialog.show();
            new Thread() {
                @Override
                public void run() {
                    // Replays pieces in order at the current pictureHeight, so the rebuilt strip
                    // matches what the user saw before the last addition.
                    for (Shuxing shuxing : shuxings) {
                        if (shuxing.path != null) {
                            // setTupian merges any pending text before appending the image and
                            // clears isWz, just as when the image was first added.
                            setTupian(shuxing.path);
                        } else {
                            // A text record found while a previous text block is pending first
                            // merges that earlier block, leaving only the last text editable.
                            if (isWz) {
                                pintuBitmap = getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing
                                        , jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue);
                            }
                            // Loads this record's style into the live fields so the style dialogs
                            // continue editing it after undo.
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
                            // Preview refresh is posted per text record; the preview reads the
                            // live fields when it runs on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing
                                            , jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                                    shuXing.setVisibility(View.VISIBLE);
                                    scrollView.post(runnable);
                                }
                            });
                        }
                        // The 100 ms pause between pieces spaces out the posted UI updates during
                        // the replay.
                        try {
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
                    // 选择图片
                    selectPicture();
                    messageShowDialog.dismiss();
                }
            });
            messageShowDialog.show();
        }

    }

    /**
     * Returns a new bitmap with one piece appended to the right of bitmap, or laid out alone when
     * bitmap is null; nbitmap is the image piece, and when it is null the text message with the
     * given style becomes the piece. Sizes are scaled by a = pictureHeight/1920. The inputs are
     * not recycled here.
     */
    @SuppressLint({"NewApi", "DrawAllocation"})
    private Bitmap getTpjwzBitmap(Bitmap bitmap, Bitmap nbitmap, String message, Typeface type
            , boolean miaoBian, boolean yinYing, boolean jiaCu, int textSize, Layout.Alignment textAlign
            , int wzred, int wzgreen, int wzblue, int bjred, int bjgreen, int bjblue) {
        Bitmap showbitmap, picturebitmap, canvas_bitmap;
        int bitmapwidth = 0;
        if (bitmap != null) {
            bitmapwidth = bitmap.getWidth();
        }
        // width_new and hight_new start as the existing strip's width and the row height, then
        // each branch sets the final canvas size.
        int width_new = bitmapwidth, hight_new = pictureHeight;
        Paint paint = new Paint();
        // Scale factor for all 1920-based sizes; e.g. pictureHeight 800 gives a ≈ 0.4167, inner
        // gap jiange = (int) 8.33 = 8.
        float a = pictureHeight / 1920.0f;
        int jiange = (int) (20 * a);
        int jiange1 = (int) (jiange0 * a);    //按比例缩放后的外间隔
        if (nbitmap == null) {
            paint.setColor(Color.rgb(wzred, wzgreen, wzblue));
            // TextPaint copies paint, so the text colour set above carries over.
            TextPaint textPaint = new TextPaint(paint);
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            // Text size is scaled to the row; e.g. 80 at height 800 becomes (int) 33.33 = 33.
            textSize = (int) (textSize * a);
            textPaint.setTextSize(textSize);

            textPaint.setTypeface(type);            //setTypeface()传入的字体
            // 添加文本
            if (yinYing) {
                // Shadow radius scales with the row: 16 × 0.4167 ≈ 6.7 px at height 800.
                textPaint.setShadowLayer(16 * a, 0, 1, Color.BLACK);   //阴影
            }
            if (jiaCu == true) {
                textPaint.setFakeBoldText(true);        //加粗
            }
            //获取文字织成布后分派到的像素数值（自动换行）
            StaticLayout myStaticLayout;
            if (bitmap == null) {
                // Wrap width is 0.5625 of the row height minus two gaps; at height 800 that is
                // (int) 450 − 16 = 434 px.
                myStaticLayout = Utils.getStaticLayout(message, textPaint, (int) (hight_new * 0.5625f) - jiange * 2, textAlign);
                // The text is drawn into its own bitmap the size of the wrapped layout, filled
                // with the chosen background colour.
                canvas_bitmap = Bitmap.createBitmap(myStaticLayout.getWidth(), myStaticLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(canvas_bitmap); // 建立画板
                canvas.drawColor(Color.rgb(bjred, bjgreen, bjblue));
                myStaticLayout.draw(canvas);
                // Outline is a second pass over the filled text with a STROKE paint in a colour
                // chosen to contrast with the background and text colours.
                if (miaoBian) {
                    if (yinYing) {
                        // The stroke pass has its shadow removed so the shadow is not drawn a
                        // second time.
                        textPaint.setShadowLayer(0, 0, 0, Color.BLACK);        //描边不给阴影
                    }
                    textPaint.setStyle(Paint.Style.STROKE);
                    // Stroke width grows with the scaled size; 33 px text gets a 1.1 px outline.
                    textPaint.setStrokeWidth(textSize / 30.0f);
                    // White background: black text gets the fixed parsed colour, any other text a
                    // black outline; black background: white text gets the parsed colour, other
                    // text white; any other background: white text gets black, the rest white.
                    if (bjred == 255 && bjgreen == 255 && bjblue == 255) {
                        if (wzred == 0 && wzgreen == 0 && wzblue == 0) {
                            textPaint.setColor(Color.parseColor("#82C9F7"));
                        } else {
                            textPaint.setColor(Color.rgb(0, 0, 0));
                        }
                    } else if (bjred == 0 && bjgreen == 0 && bjblue == 0) {
                        if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                            textPaint.setColor(Color.parseColor("#82C9F7"));
                        } else {
                            textPaint.setColor(Color.rgb(255, 255, 255));
                        }
                    } else {

                        if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                            textPaint.setColor(Color.rgb(0, 0, 0));
                        } else {
                            textPaint.setColor(Color.rgb(255, 255, 255));
                        }
                    }
                    // The layout is rebuilt with the stroke paint so the outline follows the same
                    // line breaks as the fill.
                    myStaticLayout = Utils.getStaticLayout(message, textPaint, (int) (hight_new * 0.5625f) - jiange * 2, textAlign);
                    myStaticLayout.draw(canvas);
                }

                // Centres the text block vertically in the row height minus top and bottom gaps.
                showbitmap = cuizhiJuzhong(hight_new - jiange * 2, canvas_bitmap);

                // Standalone text: the canvas is the block plus one inner gap and one outer margin
                // on each side, on white, with the block inset by jiange + jiange1.
                picturebitmap = Bitmap.createBitmap(showbitmap.getWidth() + jiange * 2 + jiange1 * 2, hight_new + jiange1 * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(picturebitmap); // 建立画板
                canvas1.drawARGB(0xFF, 0xFF, 0xFF, 0xFF); // 清空画面
                canvas1.drawBitmap(showbitmap, jiange + jiange1, jiange + jiange1, new Paint());
            } else {
                // Text appended to an existing strip uses the same wrap width as the standalone
                // case, so blocks match in both cases.
                myStaticLayout = Utils.getStaticLayout(message, textPaint, (int) (pictureHeight * 0.5625f) - jiange * 2, textAlign);
                // New width adds the text layout width, two inner gaps and one outer margin; the
                // strip already carries the left margin.
                width_new = width_new + myStaticLayout.getWidth() + jiange * 2 + jiange1;
                // Height is rebuilt from pictureHeight, not from the existing strip, so the
                // existing strip must already have been built at this height.
                hight_new = pictureHeight + jiange1 * 2;//加外间隔
                picturebitmap = Bitmap.createBitmap(width_new, hight_new, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(picturebitmap); // 建立画板
                // Text is rendered in a separate bitmap first so it can be centred and placed as
                // one block.
                canvas_bitmap = Bitmap.createBitmap(myStaticLayout.getWidth(), myStaticLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(canvas_bitmap); // 建立画板
                canvas1.drawColor(Color.rgb(bjred, bjgreen, bjblue));
                myStaticLayout.draw(canvas1);
                // Same outline pass and colour choice as the standalone text branch.
                if (miaoBian) {
                    if (yinYing) {
                        textPaint.setShadowLayer(0, 0, 0, Color.BLACK);        //描边不给阴影
                    }
                    textPaint.setStyle(Paint.Style.STROKE);
                    textPaint.setStrokeWidth(textSize / 30.0f);
                    if (bjred == 255 && bjgreen == 255 && bjblue == 255) {
                        if (wzred == 0 && wzgreen == 0 && wzblue == 0) {
                            textPaint.setColor(Color.parseColor("#82C9F7"));
                        } else {
                            textPaint.setColor(Color.rgb(0, 0, 0));
                        }
                    } else if (bjred == 0 && bjgreen == 0 && bjblue == 0) {
                        if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                            textPaint.setColor(Color.parseColor("#82C9F7"));
                        } else {
                            textPaint.setColor(Color.rgb(255, 255, 255));
                        }
                    } else {

                        if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                            textPaint.setColor(Color.rgb(0, 0, 0));
                        } else {
                            textPaint.setColor(Color.rgb(255, 255, 255));
                        }
                    }
                    myStaticLayout = Utils.getStaticLayout(message, textPaint, (int) (pictureHeight * 0.5625f) - jiange * 2, textAlign);
                    myStaticLayout.draw(canvas1);
                }

                // Centred to the row minus the two inner gaps, like the standalone case.
                showbitmap = cuizhiJuzhong(pictureHeight - jiange * 2, canvas_bitmap);
                // White fill shows through as the gaps and margins around every piece.
                canvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF); // 清空画面
                // The existing strip is copied at the origin, keeping its own margins.
                canvas.drawBitmap(bitmap, 0, 0, paint);
                // The text block sits one inner gap to the right of the old strip and inset
                // vertically by gap plus outer margin.
                canvas.drawBitmap(showbitmap, bitmapwidth + jiange, jiange + jiange1, paint);
            }

        } else {
            // Image pieces are expected to be scaled to pictureHeight already, so no inner gap is
            // added around them.
            if (bitmap == null) {
                // First image alone: an outer margin jiange1 is added on every side.
                width_new = nbitmap.getWidth() + jiange1 * 2;
                hight_new = nbitmap.getHeight() + jiange1 * 2;
                picturebitmap = Bitmap.createBitmap(width_new, hight_new, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(picturebitmap); // 建立画板
                canvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF); // 清空画面
                // Image inset by the outer margin on both axes.
                canvas.drawBitmap(nbitmap, jiange1, jiange1, new Paint());
            } else {
                // Appended image: the width grows by its own width plus one right margin, and it
                // is drawn right after the old strip at vertical offset jiange1.
                width_new = bitmapwidth + nbitmap.getWidth() + jiange1;
                hight_new = pictureHeight + jiange1 * 2;
                picturebitmap = Bitmap.createBitmap(width_new, hight_new, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(picturebitmap); // 建立画板
                canvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF); // 清空画面
                canvas.drawBitmap(bitmap, 0, 0, paint);
                canvas.drawBitmap(nbitmap, bitmapwidth, jiange1, paint);
            }
        }
        // The caller owns the returned bitmap.
        return picturebitmap;
    }

    //垂直居中
    private Bitmap cuizhiJuzhong(int juzhongHeight, Bitmap bitmap) {
        // Output keeps the block's width with height juzhongHeight, filled white.
        Bitmap dst = Bitmap.createBitmap(bitmap.getWidth(), juzhongHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(dst); // 建立画板
        canvas1.drawARGB(0xFF, 0xFF, 0xFF, 0xFF); // 清空画面
        // Blocks shorter than the row are centred with integer maths; e.g. row 784 and block 200
        // give y = 392 − 100 = 292. A block between juzhongHeight and pictureHeight gets a
        // negative offset and is trimmed at top and bottom; taller blocks are drawn from the top
        // and cut at the bottom.
        if (bitmap.getHeight() < pictureHeight) {
            canvas1.drawBitmap(bitmap, 0, juzhongHeight / 2 - bitmap.getHeight() / 2, new Paint());
        } else {
            canvas1.drawBitmap(bitmap, 0, 0, new Paint());
        }
        return dst;
    }

    // 等比例压缩图片
    private Bitmap resetSize(Bitmap bitmap, int max_height) {
        // Scales uniformly so the height becomes max_height; the width follows the same factor,
        // e.g. 3000×4000 to 1422 gives about 1066×1422.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleHeight = 0;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Factor above 1 enlarges small images to the row height as well.
        scaleHeight = ((float) max_height) / height;
        matrix.postScale(scaleHeight, scaleHeight);
        // 得到新的图片
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // createBitmap may return the source itself when no change is needed, so the source is
        // recycled only when a different bitmap came back.
        if (bitmap != null && !bitmap.equals(newbmp) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newbmp;
    }

    //选择图片
    private void selectPicture() {
        // Sets the picker's static options before launching it: up to 20 images of image type; the
        // picked list comes back through the static PhotoActivity.resultPhotos.
        PhotoActivity.COUNT = 20;
        PhotoActivity.PictureType = PhotoActivity.IMAGE;
        Intent intent2 = new Intent();
        intent2.setClass(context, PhotoActivity.class);
        // Request code 1 is handled in onActivityResult.
        startActivityForResult(intent2, 1);
    }

    /**
     * Replaces the text of the current block; the dialog is prefilled with it and stays open on
     * empty input.
     */
    private void ggwz_dialog() {
        final TextInputDialog ewiminputdialog = new TextInputDialog(context);
        ewiminputdialog.setTitle("请输入文字");
        ewiminputdialog.setButton2Name("确定");
        ewiminputdialog.setButton1Name("取消");
        ewiminputdialog.setTextForEdit(wz);
        ewiminputdialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
            @Override
            public void onButton1Click(String message) {
                ewiminputdialog.dismiss();
            }

            @Override
            public void onButton2Click(String message) {
                if (!message.equals("")) {
                    wz = message;
                    // Updates the last record so undo and save use the new text.
                    shuxings.get(shuxings.size() - 1).wenzi = wz;
                    im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu
                            , textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                    scrollView.post(runnable);
                    ewiminputdialog.dismiss();
                } else {
                    Toast.makeText(context, "您没有输入！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ewiminputdialog.show();
    }

    /**
     * Starts a new text block after the strip, copying the current style fields into a new history
     * record.
     */
    private void addwz_dialog() {
        final TextInputDialog ewiminputdialog = new TextInputDialog(context);
        ewiminputdialog.setTitle("请输入文字");
        ewiminputdialog.setButton2Name("确定");
        ewiminputdialog.setButton1Name("取消");
        ewiminputdialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
            @Override
            public void onButton1Click(String message) {
                ewiminputdialog.dismiss();
            }

            @Override
            public void onButton2Click(String message) {
                if (!message.equals("")) {
                    // Text that comes first sets the row height to 800, and images appended after
                    // it are scaled to that height; text after pictures keeps their height.
                    // savePicture recomputes one shared height for everything.
                    if (pintuBitmap == null) pictureHeight = 800;
                    // A previous text block that is still pending is merged into pintuBitmap
                    // first, so the new block goes to its right and only one block stays editable.
                    if (isWz) {
                        pintuBitmap = getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing
                                , jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue);
                    }
                    // Only the preview shows the new text; it stays out of pintuBitmap until the
                    // next piece is added.
                    wz = message;
                    im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing
                            , jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                    isWz = true;
                    // Shows the style toolbar because a text block is now pending.
                    shuXing.setVisibility(View.VISIBLE);
                    // Snapshot of the style at creation; later edits through the dialogs update
                    // this record as the last entry.
                    Shuxing shuxing = new Shuxing();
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
                    ewiminputdialog.dismiss();
                } else {
                    Toast.makeText(context, "您没有输入！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ewiminputdialog.show();
    }

    /**
     * Colour picker for text (id 0) or background (any other id); only the confirm button applies
     * the colour, cancel discards it.
     */
    private void ysdialog(final int id) {
        final ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(this);
        // Real-time selection is off, so realTimeSelectColor has nothing to do.
        mColorSelectDialog.setRealTimeSelect(false);
        mColorSelectDialog.setOnColorSelectDialogListener(new ColorSelectDialog.OnColorSelectDialogListener() {
            @Override
            public void onButton1Click(int red, int green, int blue) {
                mColorSelectDialog.dismiss();
            }

            @Override
            public void onButton2Click(int red, int green, int blue) {
                // The chosen colour goes into both the live fields and the last record, then the
                // preview is redrawn.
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
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing
                        , jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                scrollView.post(runnable);
                mColorSelectDialog.dismiss();
            }

            @Override
            public void realTimeSelectColor(int red, int green, int blue) {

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

    /**
     * Lets the user pick the line alignment of the current text block and redraws the preview.
     */
    private void aligndialog() {
        final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
        listDialog.setTitle("请选择对齐方式");
        listDialog.setButtonCancelName("取消");
        List<String> datas = new ArrayList<>();
        datas.add("左对齐");
        datas.add("居中");
        datas.add("右对齐");
        listDialog.setDatas(datas);
        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
            @Override
            public void onListDialogSelect(int position) {
                // List positions 0, 1, 2 map to normal, centre and opposite alignment; any other
                // position keeps the previous alignment.
                if (position == 0) {
                    textAlign = Layout.Alignment.ALIGN_NORMAL;
                } else if (position == 1) {
                    textAlign = Layout.Alignment.ALIGN_CENTER;
                } else if (position == 2) {
                    textAlign = Layout.Alignment.ALIGN_OPPOSITE;
                }
                // Stored in the last record so undo and save keep the alignment.
                shuxings.get(shuxings.size() - 1).textAlign = textAlign;
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu
                        , textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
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

    /**
     * Typeface choice and toggles for the three text effects; picking a typeface closes the
     * dialog, while each toggle flips its flag, updates the last record and redraws, leaving the
     * dialog open.
     */
    private void ggztdialog() {
        final TypefaceSelectDialog typefaceSelectDialog = new TypefaceSelectDialog(context);
        typefaceSelectDialog.setTitle("选择字体");
        typefaceSelectDialog.setButtonCancelName("取消");
        typefaceSelectDialog.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener() {
            @Override
            public void onTypefaceSelect(Typeface typeface) {
                type = typeface;
                shuxings.get(shuxings.size() - 1).type = type;
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing
                        , jiaCu, textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                scrollView.post(runnable);
                typefaceSelectDialog.dismiss();
            }

            // Toggles are flips, so a second tap restores the earlier state.
            @Override
            public void onMiaobian() {
                miaoBian = !miaoBian;
                shuxings.get(shuxings.size() - 1).miaoBian = miaoBian;
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu
                        , textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                scrollView.post(runnable);
            }

            @Override
            public void onYinying() {
                yinYing = !yinYing;
                shuxings.get(shuxings.size() - 1).yinYing = yinYing;
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu
                        , textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                scrollView.post(runnable);
            }

            @Override
            public void onJiacu() {
                jiaCu = !jiaCu;
                shuxings.get(shuxings.size() - 1).jiaCu = jiaCu;
                im.setImageBitmap(getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu
                        , textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue));
                scrollView.post(runnable);
            }

            @Override
            public void onButtonCancel() {
                typefaceSelectDialog.dismiss();
            }
        });
        typefaceSelectDialog.show();
    }


    //	在android 6.0后请求权限的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Shows a toast if every requested permission was granted; otherwise the request code
        // selects which permission name goes into the explanation dialog.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (hasAllPermissionsGranted(grantResults)) {
            Toast.makeText(context, "获取权限成功", Toast.LENGTH_SHORT).show();
        } else {
            // Code 2025 uses the storage wording and 2026 the camera wording; other codes show
            // nothing on denial.
            if (requestCode == 2025)
                Permissiondialog("读写存储空间");
            if (requestCode == 2026)
                Permissiondialog("相机拍照");
        }
    }

    /**
     * An empty result array counts as all granted because the loop finds no denial.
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
     * Explains the missing permission and can open the app's system settings page, where the user
     * grants it by hand.
     */
    private void Permissiondialog(String message) {
        //		权限拒绝 弹出对话框
        final MessageShowDialog messageShowDialog = new MessageShowDialog(this);
        // Not cancelable, so the user must pick one of the two buttons.
        messageShowDialog.setCancelable(false);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("应用缺少" + message + "权限！必须对本应用开启" + message + "权限才能正常使用本应用");
        messageShowDialog.setButton1Name("取消");
        messageShowDialog.setButton2Name("打开权限");
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                messageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                // 打开应用详情设置页
                Toast.makeText(context, "请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                // Opens the details page for this app's package, built from the package: URI
                // scheme.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
                messageShowDialog.dismiss();
            }
        });
        messageShowDialog.show();
    }


    //设置图片
    private void setTupian(String path) {
        // Decodes the image at path, rotates and scales it to pictureHeight, and appends it to
        // pintuBitmap, merging any pending text first. It does not add a history record; callers
        // do that afterwards. It is called on worker threads and also on the main thread from the
        // request-11 result.
        try {
            // tpPath remembers the last image handled.
            tpPath = path;
            Uri uri = Utils.getUri(context, new File(path));
            InputStream in = new FileInputStream(new File(path));
            Bitmap bitmaps = BitmapFactory.decodeStream(in);
            // Scaled to the current row height so it lines up with the pieces already merged.
            final Bitmap bitmap = resetSize(Utils.rotateImageIfRequired(context, bitmaps, uri), pictureHeight);
            // Pending text must be merged before the image so it stays to the image's left.
            if (isWz) {
                pintuBitmap = getTpjwzBitmap(pintuBitmap, null, wz, type, miaoBian, yinYing, jiaCu
                        , textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue);
            }
            pintuBitmap = getTpjwzBitmap(pintuBitmap, bitmap, wz, type, miaoBian, yinYing, jiaCu
                    , textSize, textAlign, wzred, wzgreen, wzblue, bjred, bjgreen, bjblue);
            // After an image, no text is pending, so the style toolbar is hidden.
            isWz = false;
            // View updates are posted to the UI thread because this may run on a worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    im.setImageBitmap(pintuBitmap);
                    shuXing.setVisibility(View.GONE);
                }
            });
            //滚动到最右边
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollView.post(runnable);
                }
            });
            // The 100 ms pause spaces out consecutive images when several are merged in a loop.
            Thread.sleep(100);
        } catch (FileNotFoundException e) {
            // A missing file leaves pintuBitmap and the history unchanged and only shows a toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "图片不存在!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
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
     * Scrolls the strip fully to the right so the newest piece is visible; posted after each
     * change.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            scrollView.fullScroll(View.FOCUS_RIGHT);
        }
    };

    // 在onActivityResult中处理选中的图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 brings back picker results: several images are merged directly on a worker
        // thread, while a single image is first sent to ShowPictrueActivity. Request 11 brings
        // back the path from ShowPictrueActivity and merges it on the main thread.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            try {
                final ArrayList<Photo> resultPhotos = PhotoActivity.resultPhotos;
                // The result list is read from PhotoActivity's static field, not from the Intent.
                if (resultPhotos == null) {
                    Toast.makeText(this, "无图片!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (resultPhotos.size() > 0) {
                    // While the worker merges, the dialog keeps text, style and undo from changing
                    // the same bitmap and history.
                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    // The dialog is dismissed only after the whole loop, or by the early return on
                    // a null path.
                    progressDialog.show();
                    new Thread() {
                        @Override
                        public void run() {
                            // Images are merged in the order the picker returned them.
                            for (Photo p : resultPhotos) {
                                String path = p.filePath;
                                // A null path stops the whole loop, leaving images merged before
                                // it in place.
                                if (path == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(LeftRightPinTuActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
                                            progressDialog.dismiss();
                                        }
                                    });
                                    return;
                                }
                                File file = new File(path);
                                // Files of 1024 bytes or less are treated as missing and skipped
                                // with a toast.
                                if (file != null && file.exists() && file.isFile() && file.length() > 1024) {
                                    // With one picked image the path goes to ShowPictrueActivity
                                    // with request code 11, and merging happens when that result
                                    // returns.
                                    if (resultPhotos.size() <= 1) {
                                        Intent intent = new Intent();
                                        intent.setClass(LeftRightPinTuActivity.this, ShowPictrueActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("path", file.getAbsolutePath());
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 11);
                                    } else {
                                        // The record is added after setTupian succeeds or fails; a
                                        // failed decode still leaves a record pointing at the
                                        // path.
                                        setTupian(path);
                                        Shuxing shuxing = new Shuxing();
                                        shuxing.wenzi = null;
                                        shuxing.path = path;
                                        shuxings.add(shuxing);
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(LeftRightPinTuActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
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
                // Out-of-memory while starting the merge asks for garbage collection and reports
                // low memory.
                System.gc();
                Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
            }
        }
        // Request 11 needs the returned Intent; with no data nothing happens.
        if (requestCode == 11 && data != null) {
            try {
                String picturePath = data.getStringExtra("path");
                // An empty or missing path means nothing was chosen, so nothing changes.
                if (picturePath == null || picturePath.equals("")) {
                    return;
                }
                File file = new File(picturePath);
                // Same size and existence check as the multi-image path before merging.
                if (file != null && file.exists() && file.isFile() && file.length() > 1024) {
                    setTupian(picturePath);
                    Shuxing shuxing = new Shuxing();
                    shuxing.wenzi = null;
                    shuxing.path = picturePath;
                    shuxings.add(shuxing);
                } else {
                    Toast.makeText(LeftRightPinTuActivity.this, "图片不存在！", Toast.LENGTH_SHORT).show();
                }
            } catch (OutOfMemoryError e) {
                // Here setTupian runs on the main thread, so out-of-memory and other errors are
                // caught and shown as toasts.
                System.gc();
                Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "出错！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One history entry: with a non-null path it is an image and only the path is used; with a
     * null path it is a text block and the remaining fields hold its style.
     */
    class Shuxing {
        /**
         * Null for text records; savePicture and huitui branch on this field.
         */
        public String path = null;
        public String wenzi = null;
        public Typeface type = Typeface.DEFAULT;
        public boolean miaoBian, yinYing, jiaCu;
        public int wzred, wzgreen, wzblue;
        public int bjred, bjgreen, bjblue;
        public int textSize;
        private Layout.Alignment textAlign = Layout.Alignment.ALIGN_NORMAL;
    }

    /**
     * Intercepts the back key so leaving always goes through a confirmation dialog.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Returning false for both down and up events keeps back from reaching the default
        // handler, so only the dialog's confirm button calls finish.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            // The dialog is shown on every non-UP event, so holding back repeats it.
            if (event.getAction() != KeyEvent.ACTION_UP) {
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
        // All other keys keep their normal handling.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Releases the large bitmaps held in fields before the activity goes away, then asks for
     * garbage collection.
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
        // Only a hint; the VM decides when to collect.
        System.gc();
        super.onDestroy();
    }
}
