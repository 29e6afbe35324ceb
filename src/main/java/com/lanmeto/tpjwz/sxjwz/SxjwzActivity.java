/*
 * Lets the user pick a picture, type a caption, and build one image with the caption on a colored
 * band above or below the picture, then save it. A picture comes from an incoming intent, from
 * Publicdata.jiagongPath, or from the picker and crop screens through onActivityResult. setTupian
 * decodes it, scales it to 800 px wide into resetBitmap, and asks for text if there is none yet.
 * Each style dialog changes shared fields, redraws the preview with getTpjwzBitmap and posts
 * runnable to scroll to the band. Saving decodes the source again at full size and composes it
 * with the same settings.
 */
package com.lanmeto.tpjwz.sxjwz;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.imagecrop.ShowPictrueActivity;
import com.lanmeto.tpjwz.publics.ColorSelectDialog;
import com.lanmeto.tpjwz.publics.ListDialog;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.MySeekBar;
import com.lanmeto.tpjwz.publics.PhotoActivity;
import com.lanmeto.tpjwz.publics.SavePicAndShow;
import com.lanmeto.tpjwz.publics.TextInputDialog;
import com.lanmeto.tpjwz.publics.TypefaceSelectDialog;
import com.lanmeto.tpjwz.publics.Utils;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SxjwzActivity extends GGaoActivity {
    private Context context;
    private ScrollView scrollView;
    private ImageView im;
    /**
     * True only while the save handler builds and writes the output image.
     */
    private boolean isSave;
    private Typeface type = Typeface.DEFAULT;
    /**
     * Preview source, already scaled to 800 px wide by resetSize. It stays null until a picture
     * loads, which is how wz_dialog and tupian_dialog tell whether one exists.
     */
    private Bitmap resetBitmap = null;//处理后的图片
    /**
     * Caption text. It stays null until wz_dialog confirms a non-empty entry, and most failure
     * paths reopen the picker only while it is still null.
     */
    private String wz = null;
    /**
     * Caption size measured against a 1080-px-wide image; getTpjwzBitmap scales it by the real
     * width.
     */
    private int textSize=80;
    /**
     * True places the band above the picture; runnable also reads it to pick the scroll direction.
     */
    private boolean istop = false;
    /**
     * Kept equal to textSize by the seek bar listener; it is only read to seed the seek bar and
     * its label.
     */
    private int textsize=80;
    /**
     * Caption color channels, 0 to 255, black by default; the stroke color rules in getTpjwzBitmap
     * compare them exactly.
     */
    private int wzred = 0;
    private int wzgreen = 0;
    private int wzblue = 0;
    /**
     * Band background channels, white by default.
     */
    private int bjred = 255;
    private int bjgreen = 255;
    private int bjblue = 255;
    /**
     * These three flags start false and are flipped by the TypefaceSelectDialog callbacks.
     */
    private boolean miaoBian;//描边
    private boolean yinYing;//阴影
    private boolean jiaCu;//加粗
    private Bitmap baocunbitmap = null;
    private Layout.Alignment textAlign;//文字对齐方式
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
        // 去掉Activity上面的状态栏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isChangeBannerAd=true;
        isChangeChaPingAd=true;
        setContentView(R.layout.activity_sxjwz);
        super.onCreate(savedInstanceState);
        context=SxjwzActivity.this;
        textAlign = Layout.Alignment.ALIGN_NORMAL;
        scrollView = (ScrollView) findViewById(R.id.tpjwz2_scrollview);
        im = (ImageView) findViewById(R.id.tpjwz2_image);
        Button ghtp = (Button) findViewById(R.id.tpjwz2_ghtp);
        ghtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPicture();
            }
        });
        Button ghwz = (Button) findViewById(R.id.tpjwz2_ghwz);
        ghwz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wz_dialog();
            }
        });
        Button ghzt = (Button) findViewById(R.id.tpjwz2_ggzt);
        ghzt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ggztdialog();
            }
        });
        Button bc = (Button) findViewById(R.id.tpjwz2_bc);
        bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decodes the picture again from its source instead of reusing resetBitmap, so the
                // saved image keeps full resolution. The file path is used whenever tpPath is set;
                // otherwise tpUri is read through the content resolver.
                Bitmap bitmap=null;//原始图片
                try {
                    if(tpPath==null){
                        bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(tpUri));
                        // Applies the same rotation as the preview, so the saved image has the
                        // same orientation.
                        bitmap = Utils.rotateImageIfRequired(context, bitmap, tpUri);
                    }
                    else{
                        File file = new File(tpPath);
                        Uri uri = Utils.getUri(context, file);
                        bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
                        bitmap = Utils.rotateImageIfRequired(context, bitmap, uri);
                    }
                    // PNG output, or JPEG for everything else, based on the type detected when
                    // the picture was picked.
                    int type=SavePicAndShow.JPEG;
                    // pictureType starts as image/jpeg and changes only when a crop result is
                    // loaded in onActivityResult.
                    if(pictureType.equals("image/png")){
                        type=SavePicAndShow.PNG;
                    }
                    isSave=true;
                    SavePicAndShow savePicAndShow=new SavePicAndShow(
                            context,
                            getTpjwzBitmap(bitmap,wz,textSize,textAlign),type
                            );
                    savePicAndShow.startSave();
                    isSave=false;
                    // Only the decoded source is recycled here; the composed bitmap was handed to
                    // SavePicAndShow.
                    if(bitmap!=null&&!bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                } catch (FileNotFoundException e) {
                    Toast.makeText(context,"运行出错!",Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(context,"运行出错!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button wzys = (Button) findViewById(R.id.tpjwz2_wzys);//设置文字颜色
        wzys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ysdialog(0);
            }
        });
        Button bjys = (Button) findViewById(R.id.tpjwz2_bjys);//设置背景颜色
        bjys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ysdialog(1);
            }
        });
        Button align = (Button) findViewById(R.id.tpjwz2_align);//设置对齐方式
        align.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aligndialog();
            }
        });
        Button wzwz = (Button) findViewById(R.id.tpjwz2_wzwz);//设置文字位置
        wzwz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wzwzdialog();
            }
        });
        // Progress runs from 15 to 400 and starts at textsize, 80.
        final MySeekBar seekBar_dx = (MySeekBar) findViewById(R.id.tpjwz2_seekBar_dx);//设置文字大小
        final TextView text_dx = (TextView) findViewById(R.id.tpjwz2_text_dx);//文字大小的显示
        seekBar_dx.setMaxProgress(400);
        seekBar_dx.setMinProgress(15);
        seekBar_dx.setMyProgress(textsize);
        text_dx.setText(textsize+"");
        seekBar_dx.setMySeekBarListener(new MySeekBar.OnMySeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step rebuilds the whole preview from resetBitmap. The scroll is posted so
                // it runs after the ImageView has taken the new bitmap.
                text_dx.setText(progress + "");
                textsize = progress;
                textSize=progress;
                im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz,textSize,textAlign));
                scrollView.post(runnable);
            }
        });
        // An ACTION_SEND intent carries the picture in EXTRA_STREAM; any other intent is read
        // through getData, so a plain launch leaves tpuri null.
        Intent intent = getIntent();//获取外界图片的链接
        Uri tpuri=null;//图片的uri
        if (intent != null) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                tpuri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else {
                tpuri = intent.getData();
            }
            // Publicdata.isjiagong is shared state. When it is already set but no uri arrived, the
            // picture is read from Publicdata.jiagongPath instead.
            if (tpuri != null) {//接到外来的图片信息
                Publicdata.isjiagong = true;//设置为外来接受图片模式
            }
        }
        if (Publicdata.isjiagong) {//如果是外来接受图片不弹图片选择框
            if (tpuri != null) {
                try {
                    setTupian(tpuri);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    Toast.makeText(context,"内存不足,运行异常!",Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } else {
                // This local shadows the tpPath field; setTupian stores the path into the field.
                String tpPath = Publicdata.jiagongPath;
                File file = new File(tpPath);
                // Files of 1024 bytes or less count as missing, the same test onActivityResult
                // uses.
                if (file.exists() && file.isFile() && file.length() > 1024) {
                    try {
                        setTupian(tpPath);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        Toast.makeText(context,"内存不足,运行异常!",Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                } else {
                    Toast.makeText(context,"图片不存在!",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } else {
            selectPicture();//图片选择
        }
    }

    /**
     * 获取拼接过的图片
     *
     * @param bitmap   图片
     * @param wz       文字
     * @param textSize 文字大小
     * @param textAlign 文字对齐方式
     * @return 拼接好的图片
     */
    private Bitmap getTpjwzBitmap(Bitmap bitmap, String wz, int textSize, Layout.Alignment textAlign) {
        // All sizes are relative to a 1080-px-wide reference. For the 800-px preview, bl is about
        // 0.741, so padding becomes 14 px and size 80 becomes 59. The picture itself is drawn at
        // its own size, never scaled.
        int height = bitmap.getHeight();//图片高度
        int width = bitmap.getWidth();//图片宽度
        Paint paint=new Paint();
        float bl = (float) width / 1080;//不同密度倍率
        int paddy = (int) (20f * bl);//文字部分的内边距
        // The plain paint passes the caption color to the TextPaint copy and later draws the
        // bitmaps onto the result canvas.
        paint.setColor(Color.rgb(wzred, wzgreen, wzblue));
        TextPaint paint1 = new TextPaint(paint);
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.FILL);
        // The parameter is overwritten with the scaled size, and the stroke width below is based
        // on it.
        textSize = (int) (textSize * bl);
        paint1.setTextSize(textSize);
        paint1.setTypeface(type);
        if (yinYing) {//是否开启阴影
            /**
             * float radius,阴影范围大小
             * float dx,x轴位置
             * float dy,y轴位置
             * int shadowColor阴影颜色
             */
            paint1.setShadowLayer(16f * bl, 0, 1f, Color.BLACK);
        }
        if (jiaCu) {//是否加粗
            paint1.setFakeBoldText(true);
        }
        // The caption wraps to the image width minus padding on both sides. The height of this
        // layout sets how tall the band is.
        StaticLayout layout = Utils.getStaticLayout(wz,paint1, width - 2 * paddy,textAlign);
        int textBitmapHeight = layout.getHeight();//文字部分的高度
        // Result height is the picture plus text plus top and bottom padding. For example, an
        // 800×600 preview with a 150-px-tall caption and 14-px padding gives 800×778.
        Bitmap resultBitmap = Bitmap.createBitmap(width, height + textBitmapHeight + 2 * paddy, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        // Transparent layer the size of the text layout. The title_bitmap field is replaced on
        // every call.
        title_bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);//用于存放文字图片
        Canvas tempCanvas = new Canvas(title_bitmap);
        layout.draw(tempCanvas);
        // The outline is a second pass of the same text in STROKE style drawn over the fill. The
        // shadow is cleared first so the outline gets none. Its width is textSize/30, so 59 gives
        // about 1.97 px.
        if (miaoBian) {
            if (yinYing) {
                paint1.setShadowLayer(0, 0, 0, Color.BLACK);
            }
            paint1.setStyle(Paint.Style.STROKE);//描边
            paint1.setStrokeWidth(textSize / 30f);//设置描边范围
            // Outline color depends on exact RGB matches. On a white band, black text gets #82C9F7
            // and other text black. On a black band, white text gets #82C9F7 and other text white.
            // On any other band, white text gets black and other text white.
            if (bjred == 255 && bjgreen == 255 && bjblue == 255) {//背景为白色
                if (wzred == 0 && wzgreen == 0 && wzblue == 0) {//文字为黑色
                    paint1.setColor(Color.parseColor("#82C9F7"));//描边效果设置为蓝色
                } else {
                    paint1.setColor(Color.rgb(0, 0, 0));//其他为黑色
                }
            } else if (bjred == 0 && bjgreen == 0 && bjblue == 0) {//背景为黑色
                if (wzred == 255 && wzgreen == 255 && wzblue == 255) {//文字为白色
                    paint1.setColor(Color.parseColor("#82C9F7"));//描边效果设置为蓝色
                } else {
                    paint1.setColor(Color.WHITE);//其他为白色
                }
            } else {
                if (wzred == 255 && wzgreen == 255 && wzblue == 255) {//文字为白色
                    paint1.setColor(Color.rgb(0, 0, 0));//描边效果设置为黑色
                } else {
                    paint1.setColor(Color.WHITE);//其他为白色
                }
            }
            // Rebuilt with the same text, width and alignment so the outline glyphs line up with
            // the fill pass.
            StaticLayout layoutmb = Utils.getStaticLayout(wz, paint1, width - 2 * paddy,textAlign);
            layoutmb.draw(tempCanvas);
        }
        //底色
        Bitmap tempbitmap = Bitmap.createBitmap(width, title_bitmap.getHeight() + 2 * paddy, Bitmap.Config.ARGB_8888);
        Canvas tempc = new Canvas(tempbitmap);
        tempc.drawColor(Color.rgb(bjred, bjgreen, bjblue));
        tempc.drawBitmap(title_bitmap, paddy, paddy, new Paint());
        title_bitmap = tempbitmap;
        // On top, the band sits at y=0 and the picture is moved down by the band height. Otherwise
        // the band starts at the picture height. Both cases exactly fill the result height.
        if (istop) {
            canvas.drawBitmap(tempbitmap, 0, 0, paint);
            canvas.drawBitmap(bitmap, 0, title_bitmap.getHeight(), paint);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.drawBitmap(title_bitmap, 0, bitmap.getHeight(), paint);
        }
        return resultBitmap;
    }
    /**
     * Set only by setTupian(Uri); the save handler reads it when tpPath is null.
     */
    private Uri tpUri;
    /**
     * Read by the save handler to choose PNG or JPEG output.
     */
    private String pictureType="image/jpeg";
    /**
     * 拼接时等比规整图片宽度为800px。
     *
     * @param bitmap 需要处理的Bitmap, 不能为null。
     * @return 缩放后的图片
     */
    private Bitmap resetSize(Bitmap bitmap) {
        // One factor, 800/width, is used on both axes, so aspect ratio is kept. A 4000×3000 image
        // gives 0.2, so 800×600; a 400-px-wide one is enlarged by 2.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 设置想要的大小
        int newWidth = 800;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // createBitmap can return the source itself when nothing changes, and recycling it would
        // then destroy the result, so that case is skipped.
        if (bitmap != null && !bitmap.equals(newBitmap) && !bitmap.isRecycled()) {//释放资源
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * 弹出图片选择框
     */
    private void tupian_dialog() {
        // The last argument says whether resetBitmap already holds a picture.
        Publicdata.selectPictrueDialog(SxjwzActivity.this, PhotoActivity.IMAGE,1,1,resetBitmap!=null);
    }

    /**
     * 调用文件选择框
     */
    private void selectPicture() {
        // The picker is set up through PhotoActivity static fields for a single image. Its
        // selection comes back in PhotoActivity.resultPhotos under request code 1.
        PhotoActivity.COUNT = 1;
        PhotoActivity.PictureType = PhotoActivity.IMAGE;
        Intent intent = new Intent();
        intent.setClass(context, PhotoActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * 输入功能
     */
    private void wz_dialog() {
        // With no caption yet, the dialog can't be cancelled and its first button finishes the
        // activity, so the user has to enter text to go on. An existing caption is prefilled and
        // the dialog can be cancelled.
        final TextInputDialog textInputDialog = new TextInputDialog(context);
        textInputDialog.setTitle("请输入文字");
        textInputDialog.setButton2Name("确定");
        if(wz==null){
            textInputDialog.setButton1Name("退出");
            textInputDialog.setCancelable(false);
        }
        else{
            textInputDialog.setButton1Name("取消");
            textInputDialog.setCancelable(true);
            textInputDialog.setTextForEdit(wz);
        }
        textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
            @Override
            public void onButton1Click(String editTextContent) {
                if(wz==null){
                    finish();
                }
                textInputDialog.dismiss();
            }

            @Override
            public void onButton2Click(String editTextContent) {
                // Empty input keeps the dialog open with a toast. A confirmed caption is drawn at
                // once if a picture exists; otherwise the picture chooser opens next.
                if (!editTextContent.equals("")) {
                    wz = editTextContent;
                    if (resetBitmap == null) {
                        tupian_dialog();
                    } else {
                        im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
                    }
                    scrollView.post(runnable);
                    textInputDialog.dismiss();
                } else {
                    Toast.makeText(context,"您没有输入！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        textInputDialog.show();
    }

    /**
     * 设置颜色
     */
    private void ysdialog(final int id) {
        // id 0 edits the caption color and any other value edits the background. Real-time
        // selection is off, so the fields change only on confirm, and the preview is then redrawn.
        final ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(SxjwzActivity.this);
        mColorSelectDialog.setRealTimeSelect(false);
        mColorSelectDialog.setOnColorSelectDialogListener(new ColorSelectDialog.OnColorSelectDialogListener() {
            @Override
            public void onButton1Click(int red, int green, int blue) {
                mColorSelectDialog.dismiss();
            }

            @Override
            public void onButton2Click(int red, int green, int blue) {
                if (id == 0) {
                    wzred = red;
                    wzgreen = green;
                    wzblue = blue;
                } else {
                    bjred = red;
                    bjgreen = green;
                    bjblue = blue;
                }
                im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
                scrollView.post(runnable);
                mColorSelectDialog.dismiss();
            }

            @Override
            public void realTimeSelectColor(int red, int green, int blue) {
            }
        });
        if (id == 0) {
            mColorSelectDialog.setColor(wzred, wzgreen, wzblue);
            mColorSelectDialog.setTitle("文字颜色");
        } else {
            mColorSelectDialog.setColor(bjred, bjgreen, bjblue);
            mColorSelectDialog.setTitle("背景颜色");
        }
        mColorSelectDialog.setButton1Name("取消");
        mColorSelectDialog.setButton2Name("确定");
        mColorSelectDialog.show();
    }
    /**
     * 设置对齐方式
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
                // Positions 0, 1 and 2 map to ALIGN_NORMAL, ALIGN_CENTER and ALIGN_OPPOSITE, which
                // for left-to-right text are left, center and right. Any other position keeps the
                // old alignment but still redraws.
                if(position==0){
                    textAlign = Layout.Alignment.ALIGN_NORMAL;//文字对齐方式
                }
                else if(position==1){
                    textAlign = Layout.Alignment.ALIGN_CENTER;//文字对齐方式
                }
                else if(position==2){
                    textAlign = Layout.Alignment.ALIGN_OPPOSITE;//文字对齐方式
                }
                im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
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
     * 改变字体
     */
    private void ggztdialog() {
        final TypefaceSelectDialog typefaceSelectDialog = new TypefaceSelectDialog(context);
        typefaceSelectDialog.setTitle("选择字体");
        typefaceSelectDialog.setButtonCancelName("取消");
        typefaceSelectDialog.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener() {
            @Override
            public void onTypefaceSelect(Typeface tp) {
                // Choosing a typeface closes the dialog. The three toggles below redraw but leave
                // it open, so several can be combined.
                type = tp;
                im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz,textSize,textAlign));
                scrollView.post(runnable);
                typefaceSelectDialog.dismiss();
            }

            @Override
            public void onMiaobian() {
                miaoBian = !miaoBian;
                im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
                scrollView.post(runnable);
            }

            @Override
            public void onYinying() {
                yinYing = !yinYing;
                im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
                scrollView.post(runnable);
            }

            @Override
            public void onJiacu() {
                jiaCu = !jiaCu;
                im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
                scrollView.post(runnable);
            }


            @Override
            public void onButtonCancel() {
                typefaceSelectDialog.dismiss();
            }
        });
        typefaceSelectDialog.show();
    }

    /**
     * 文字位置调整
     */
    private void wzwzdialog() {
        final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
        listDialog.setTitle("请选择文字位置");
        listDialog.setButtonCancelName("取消");
        List<String> datas = new ArrayList<>();
        datas.add("上边");
        datas.add("下边");
        listDialog.setDatas(datas);
        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
            @Override
            public void onListDialogSelect(int position) {
                // Position 0 puts the band on top and 1 puts it at the bottom. The scroll that
                // follows brings the band into view.
                if (position == 0) {
                    istop = true;
                    im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
                } else if (position == 1) {
                    istop = false;
                    im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
                }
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
     * Scrolls to the end where the band is. It is posted rather than run so the ScrollView has
     * measured the new image first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!istop) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            } else {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array also counts as granted here.
        if(hasAllPermissionsGranted(grantResults)){
            Toast.makeText(context,"获取权限成功",Toast.LENGTH_SHORT).show();
        }
        else{
            // Only request codes 2025 (storage) and 2026 (camera) show a dialog on denial; other
            // codes show nothing.
            if(requestCode==2025){
                Permissiondialog("读写存储空间");
            }
            if(requestCode==2026){
                Permissiondialog("相机拍照");
            }
        }
    }

    /**
     * Returns false at the first PERMISSION_DENIED entry, otherwise true, including for an empty
     * array.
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
     * 权限提示框
     *
     * @param quanxian 权限名称
     */
    private void Permissiondialog(String quanxian) {
        // The dialog can't be dismissed by touching outside; its second button opens this app's
        // details page in system settings through a package: URI.
        final MessageShowDialog messageShowDialog = new MessageShowDialog(this);
        messageShowDialog.setCancelable(false);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("应用缺少"+quanxian+"权限！必须对本应用开启"+quanxian+"权限才能正常使用本应用");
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
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);//跳转到app权限页面
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                messageShowDialog.dismiss();
            }
        });
        messageShowDialog.show();
    }

    /**
     * Written by getTpjwzBitmap; after each call it holds the finished band bitmap.
     */
    private Bitmap title_bitmap = null;
    /**
     * Set by setTupian(String). Whenever it is non-null, the save handler decodes from this path
     * rather than from tpUri.
     */
    private String tpPath = null;
    private void setTupian(String tp_Path) {
        try {
            // The path is stored before decoding, so it stays set even if reading fails below.
            tpPath = tp_Path;
            File file = new File(tp_Path);
            Uri uri = Utils.getUri(context, file);
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
            bitmap = Utils.rotateImageIfRequired(context, bitmap, uri);
            resetBitmap = resetSize(bitmap);
            // With a caption, the composed preview is shown; without one, the plain picture is
            // shown and the text dialog opens.
            if (wz != null) {
                im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
            } else {
                im.setImageBitmap(resetBitmap);
                wz_dialog();
            }
            scrollView.post(runnable);
        } catch (FileNotFoundException e) {
            // On read failure the picker reopens only when there is no caption; with a caption the
            // old preview stays.
            Toast.makeText(context, "图片不存在!", Toast.LENGTH_SHORT).show();
            if (wz == null) {
                tupian_dialog();
            }
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "运行出错!", Toast.LENGTH_SHORT).show();
            if (wz == null) {
                tupian_dialog();
            }
        }
    }

    private void setTupian(Uri tptpPath) {
        try {
            // Same flow as the path version, but it reads through the content resolver and records
            // tpUri.
            tpUri=tptpPath;
            Bitmap bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(tptpPath));
            bitmap = Utils.rotateImageIfRequired(context, bitmap, tptpPath);
            resetBitmap = resetSize(bitmap);
            if (wz != null) {
                im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
            } else {
                im.setImageBitmap(resetBitmap);
                wz_dialog();
            }
            scrollView.post(runnable);
        } catch (FileNotFoundException e) {
            Toast.makeText(context, "图片不存在!", Toast.LENGTH_SHORT).show();
            if (wz == null) {
                tupian_dialog();
            }
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "运行出错!", Toast.LENGTH_SHORT).show();
            if (wz == null) {
                tupian_dialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picking is two steps: request 1 returns the picker selection, and each valid photo is
        // sent to ShowPictrueActivity under request 11. That result's "path" extra is what gets
        // loaded. resultCode is never checked; a cancel shows up as a null list or missing data.
        if (requestCode == 1) {
            try {
                // The selection is read from a static list rather than from the returned intent.
                ArrayList<Photo> photoArrayList = PhotoActivity.resultPhotos;
                if (photoArrayList == null) {
                    if (wz == null) {
                        tupian_dialog();
                    }
                    return;
                }
                if (photoArrayList.size() > 0) {
                    for (Photo photo : photoArrayList) {
                        String tpPath = photo.filePath;
                        // A null path stops the loop; a missing or tiny file is skipped with
                        // continue and the next photo is tried.
                        if (tpPath == null) {
                            Toast.makeText(SxjwzActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
                            if (wz == null) {
                                tupian_dialog();
                            }
                            return;
                        }
                        File file = new File(tpPath);
                        if (!file.exists() || !file.isFile() || file.length() <= 1024) {
                            Toast.makeText(SxjwzActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
                            if (wz == null) {
                                tupian_dialog();
                            }
                            continue;
                        }
                        Intent intent = new Intent();
                        intent.setClass(SxjwzActivity.this, ShowPictrueActivity.class);
                        Bundle bundle =new Bundle();
                        bundle.putString("path",file.getAbsolutePath());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 11);
                    }
                } else {
                    if (wz == null) {
                        tupian_dialog();
                    }
                }
            } catch (OutOfMemoryError e) {
                System.gc();//回收图片占用资源
                Toast.makeText(SxjwzActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
                if (wz == null) {
                    tupian_dialog();
                }
            }
        }
        if (requestCode == 11) {
            try {
                if (data != null) {
                    String result = data.getStringExtra("path");
                    if(result==null||result.equals("")){
                        if (wz == null) {
                            tupian_dialog();
                        }
                        return;
                    }
                    File file = new File(result);
                    if(file.exists()&&file.isFile()&&file.length()>1024){
                        setTupian(result);
                        // The type comes from the cropped file and later decides PNG or JPEG when
                        // saving.
                        pictureType = Utils.getPictrueType(result);
                    }
                    else{
                        if (wz == null) {
                            tupian_dialog();
                        }
                        return;
                    }
                } else {
                    if (wz == null) {
                        tupian_dialog();
                    }
                }
            } catch (OutOfMemoryError e) {
                System.gc();//回收图片占用资源
                Toast.makeText(SxjwzActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
                if (wz == null) {
                    tupian_dialog();
                }
            } catch (Exception e) {
                if (wz == null) {
                    tupian_dialog();
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any back-key action other than ACTION_UP shows the confirmation; only the confirm button
        // finishes the activity. The method returns false without calling super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction() != KeyEvent.ACTION_UP)) {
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
    @Override
    protected void onDestroy() {
        // Frees the bitmaps held in fields before the activity goes away.
        if(resetBitmap!=null){
            resetBitmap.recycle();
            resetBitmap=null;
        }
        if(baocunbitmap!=null){
            baocunbitmap.recycle();
            baocunbitmap=null;
        }
        System.gc();
        super.onDestroy();
    }
}
