/*
 * Loads every frame of an animated GIF, lets the user put a text caption on chosen frames, and
 * encodes the result as a new GIF. onCreate picks the source, and showPictureOfGif decodes it into
 * two index-aligned lists: JiawenziShuxings holds each frame's bitmap, delay, caption and caption
 * style, and griditems holds the thumbnail strip. The edit dialogs write to activity-wide defaults
 * and to the selected frame's record, then redraw the preview through getTjXsBitmap. Saving
 * renders every frame on a worker thread, and the handler then starts GifMaker on the main thread.
 */
package com.lanmeto.tpjwz.gifjwz;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.imageview.ImageShowActivity;
import com.lanmeto.tpjwz.publics.ColorSelectDialog;
import com.lanmeto.tpjwz.publics.GifImageDecoder;
import com.lanmeto.tpjwz.publics.ImageTextButton;
import com.lanmeto.tpjwz.publics.ListDialog;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.PhotoActivity;
import com.lanmeto.tpjwz.publics.ProgressDialog;
import com.lanmeto.tpjwz.publics.SeekBarDialog;
import com.lanmeto.tpjwz.publics.TextInputDialog;
import com.lanmeto.tpjwz.publics.TypefaceSelectDialog;
import com.lanmeto.tpjwz.publics.Utils;
import com.lanmeto.tpjwz.publics.gifMakerWithThread.GifMaker;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen for captioning GIF frames; it inherits isChangeBannerAd and isChangeChaPingAd from
 * GGaoActivity and sets both before super.onCreate runs.
 */
public class JiawenziActivity extends GGaoActivity {
    /**
     * Static, so a value set before launch, or left by an earlier instance, carries into onCreate.
     * onCreate forces it to 2 whenever the launching intent holds a uri, and this class never sets
     * it back.
     */
    public static int bz = 0;//0:会显示选择图片提示框，1：会直接进来，2：会显示图片
    /**
     * 生成gif的进度log
     */
    public static String log = "保存中...";
    /**
     * Static path of a GIF file to load; showPictureOfGif tries it before gifFromUri, so it must
     * be null for an incoming uri to be used.
     */
    public static String gifFromPath = null;//接收外部的图片是gif类型的
    /**
     * Index of the selected frame in both JiawenziShuxings and griditems; every edit dialog reads
     * and writes the record at this index. It starts at 0, matching the frame highlighted after
     * loading.
     */
    private int currentIndex = 0;
    private Context context = null;
    private GridView gd = null;
    private MyGridAdapter gridadapter = null;
    /**
     * Thumbnail entries, one per frame and in the same order as JiawenziShuxings, so one position
     * addresses both lists.
     */
    private ArrayList<GridItem> griditems = null;
    /**
     * One record per decoded frame holding its bitmap, delay and caption settings; preview and
     * save rendering both read from here.
     */
    private ArrayList<JiawenziShuxing> JiawenziShuxings = null;
    /**
     * Rendered output frames, built on the worker thread and consumed by makeGifWithThread; both
     * result callbacks clear it and set it to null.
     */
    private ArrayList<Bitmap> bitmaps = null;
    /**
     * GIF frame delays, filled in step with bitmaps so index i of each list describes the same
     * frame.
     */
    private ArrayList<Integer> delayTimes = null;
    private Uri gifFromUri = null;
    /**
     * One-shot flag: set when a frame's caption goes from empty to non-empty, it makes the next
     * getTjXsBitmap call copy the current defaults into that frame before drawing. Every
     * getTjXsBitmap call clears it.
     */
    private boolean isWzNull = false;
    /**
     * Last confirmed caption text; it pre-fills the input dialog for a frame that has no caption
     * yet.
     */
    private String wz = "";
    /**
     * Turns true after the first confirmed text input, even an empty one, and stays true; the save
     * button checks it.
     */
    private boolean isaddtext = false;
    /**
     * Caption size in units scaled to a 1080-pixel-wide image: at 120, a 540-pixel-wide frame gets
     * 120 * 540 / 1080 = 60-pixel text.
     */
    private int textSize = 120;
    /**
     * Activity-wide toggles that no frame record stores: every render reads them, so flipping one
     * changes all captioned frames in the preview and in the saved GIF.
     */
    private boolean yinYing = false, jiaCu = false, miaoBian = false;
    /**
     * These typeface, colour, background and position defaults are copied into a frame when it
     * first gets a caption, and each setter dialog updates them along with the selected frame.
     */
    private Typeface type = Typeface.DEFAULT;
    private int wzred = 118, wzgreen = 217, wzblue = 72;
    private int bjred = 255, bjgreen = 255, bjblue = 255;//选择背景颜色对话框选择前的颜色
    private boolean istop = false;//文字位置
    /**
     * Activity-wide: while true no translucent band is drawn behind any caption, whatever
     * background colour a frame stores. Confirming a background colour sets it false; the
     * no-background button sets it true.
     */
    private boolean isWuBj = true;//是否无背景
    private ImageTextButton jiawenzi_bjys, jiawenzi_tuichu, jiawenzi_ghwz, jiawenzi_ggzt, jiawenzi_wzdx, jiawenzi_wzys, jiawenzi_wzwz, jiawenzi_bc;
    private TextView jiawenzi_zhen;
    /**
     * Prompt shown while the picker is open; kept in a field so a later pick result or a format
     * error can dismiss it.
     */
    private MessageShowDialog gifselectlDialog = null;
    /**
     * 0 applies style changes only to the selected frame currentIndex; 1 writes them to every
     * frame. Each dialog only ever sets this to 0.
     */
    private int wzInputWay = 0;//0:编辑为指定帧  1：编辑为所有帧
    private ImageView jiawenzi_imageview;
    /**
     * Progress dialog created by baocun and then updated or dismissed by the handler and the
     * GifMaker callbacks.
     */
    private ProgressDialog jindudialog = null;
    /**
     * Created on the main thread during construction, so messages sent by the worker thread are
     * handled on the UI thread. Codes: 0 means all frames rendered, 1 means rendering failed, 2
     * means log holds new progress text.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Encoding starts only after the worker has filled bitmaps and delayTimes.
                makeGifWithThread();
            } else if (msg.what == 1) {
                // Rendering ran out of memory or threw; after a toast the activity closes.
                System.gc();
                jindudialog.dismiss();
                Toast.makeText(context, "运行内存不足，保存失败", Toast.LENGTH_LONG).show();
                // Closing here drops all edits; the frame bitmaps are released later in onDestroy.
                finish();
            } else if (msg.what == 2) {
                // Arrives once per rendered frame while the worker loop runs.
                jindudialog.setTitle(log);
            }
        }
    };

    /**
     * The window and orientation requests come before init, which calls setContentView;
     * requestWindowFeature must be called before any content is set. super.onCreate runs last,
     * after the layout and the inherited flags are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        // 接收外部传进来的图片
        Intent intent = getIntent();
        if (intent != null) {
            // A share intent carries the image uri in EXTRA_STREAM; any other action is read from
            // the intent data.
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                gifFromUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else {
                gifFromUri = intent.getData();// 接收外部的uri
            }

            // Any received uri overrides the preset mode, so the frames come straight from that
            // uri.
            if (gifFromUri != null) {
                bz = 2;
            }
        }
        // Mode 0: lay out the screen, launch the picker with request code 2, and show the modal
        // prompt on this screen; onActivityResult later loads the picked file and dismisses the
        // prompt.
        if (bz == 0) {
            init();
            // Static picker settings: one picture, GIF type only. The prompt sets the same two
            // again before it relaunches the picker.
            PhotoActivity.COUNT = 1;
            PhotoActivity.PictureType = PhotoActivity.GIF;
            Intent x = new Intent();
            x.setClass(context, PhotoActivity.class);
            startActivityForResult(x, 2);
            gifselectdialog();
        } else if (bz == 1) {
            init();
            showPictureOfGif();
        } else if (bz == 2) {
            // Mode 2 clears any leftover static path so showPictureOfGif falls through to
            // gifFromUri.
            gifFromPath = null;
            init();
            showPictureOfGif();
        }

        isChangeBannerAd = true;
        isChangeChaPingAd = true;

        super.onCreate(savedInstanceState);
    }

    // 选取gif图片
    private void gifselectdialog() {
        // Not cancelable, so it closes only through its buttons or a successful load. The picker
        // button relaunches PhotoActivity without dismissing the prompt, which stays until
        // onActivityResult or a format error closes it.
        gifselectlDialog = new MessageShowDialog(context);
        gifselectlDialog.setCancelable(false);
        gifselectlDialog.setTitle("提示");
        gifselectlDialog.setMessage("请先选择GIF动态图片");
        gifselectlDialog.setButton1Name("取消");
        gifselectlDialog.setButton2Name("去相册选择");

        gifselectlDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                // Cancel ends the activity, since nothing can be edited without frames.
                finish();
                gifselectlDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                // Same request code as in onCreate, so the result takes the same path through
                // onActivityResult.
                PhotoActivity.COUNT = 1;
                PhotoActivity.PictureType = PhotoActivity.GIF;
                Intent x = new Intent();
                x.setClass(context, PhotoActivity.class);
                startActivityForResult(x, 2);
            }

        });
        gifselectlDialog.show();
    }

    private void gifwenziselectdialog() {
        // The caption button always opens the input in per-frame mode.
        wzInputWay = 0;
        wz_dialog();
    }

    private void init() {
        // Inflates the layout, binds every button, and replaces both frame lists with new empty
        // ones, so it must run before showPictureOfGif fills them; calling it again drops frames
        // already loaded.
        setContentView(R.layout.activity_jiawenzi);
        jiawenzi_imageview = (ImageView) findViewById(R.id.jiawenzi_imageview);

        jiawenzi_tuichu = (ImageTextButton) findViewById(R.id.jiawenzi_tuichu);
        jiawenzi_tuichu.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {

            @Override
            public void onImageTextButtonClick() {
                // Leaves without the confirmation that the Back key shows.
                finish();
            }
        });
        jiawenzi_ghwz = (ImageTextButton) findViewById(R.id.jiawenzi_ghwz);
        jiawenzi_ghwz.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {

            @Override
            public void onImageTextButtonClick() {
                gifwenziselectdialog();
            }
        });
        jiawenzi_ggzt = (ImageTextButton) findViewById(R.id.jiawenzi_ggzt);
        jiawenzi_ggzt.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {

            @Override
            public void onImageTextButtonClick() {
                // Each style button needs a caption on the selected frame and otherwise offers to
                // add one. This lookup needs at least one loaded frame.
                if (Utils.isEmpty(JiawenziShuxings.get(currentIndex).wz)) {
                    noWzdialog();
                } else {
                    ggztdialog();
                }
            }
        });
        jiawenzi_wzdx = (ImageTextButton) findViewById(R.id.jiawenzi_wzdx);
        jiawenzi_wzdx.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {

            @Override
            public void onImageTextButtonClick() {
                if (Utils.isEmpty(JiawenziShuxings.get(currentIndex).wz)) {
                    noWzdialog();
                } else {
                    wzdxdialog();
                }
            }
        });
        jiawenzi_wzys = (ImageTextButton) findViewById(R.id.jiawenzi_wzys);
        jiawenzi_wzys.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {

            @Override
            public void onImageTextButtonClick() {
                if (Utils.isEmpty(JiawenziShuxings.get(currentIndex).wz)) {
                    noWzdialog();
                } else {
                    // Argument 0 makes the colour dialog edit the text colour.
                    ysdialog(0);
                }
            }
        });
        jiawenzi_wzwz = (ImageTextButton) findViewById(R.id.jiawenzi_wzwz);
        jiawenzi_wzwz.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {

            @Override
            public void onImageTextButtonClick() {
                if (Utils.isEmpty(JiawenziShuxings.get(currentIndex).wz)) {
                    noWzdialog();
                } else {
                    wzwzdialog();
                }
            }
        });
        jiawenzi_bjys = (ImageTextButton) findViewById(R.id.jiawenzi_bjys);
        jiawenzi_bjys.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {

            @Override
            public void onImageTextButtonClick() {
                if (Utils.isEmpty(JiawenziShuxings.get(currentIndex).wz)) {
                    noWzdialog();
                } else {
                    // Argument 1 makes the colour dialog edit the background band.
                    ysdialog(1);
                }
            }
        });
        jiawenzi_bc = (ImageTextButton) findViewById(R.id.jiawenzi_bc);
        jiawenzi_bc.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {

            @Override
            public void onImageTextButtonClick() {
                try {
                    // Saving is allowed once any caption input has been confirmed; otherwise a
                    // notice appears whose two buttons both just close it.
                    if (isaddtext) {
                        baocun();
                    } else {
                        final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
                        messageShowDialog.setTitle("提示");
                        messageShowDialog.setMessage("你必须至少选择其中一帧添加文字！");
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
                } catch (OutOfMemoryError err) {
                    System.gc();
                    Toast.makeText(JiawenziActivity.this, "内存不足,运行异常!", Toast.LENGTH_LONG).show();
                }

            }
        });
        jiawenzi_zhen = (TextView) findViewById(R.id.jiawenzi_zhen);
        // 初始化gridview
        JiawenziShuxings = new ArrayList<JiawenziShuxing>();
        gd = (GridView) findViewById(R.id.jiawenzi_gridview);
        griditems = new ArrayList<GridItem>();
        gridadapter = new MyGridAdapter(griditems);
        gd.setAdapter(gridadapter);
        gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            // 列表视图点击事件
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a frame changes only the preview, the highlight and the labels;
                // getCkBitmap reads the frame's stored style and never copies defaults into it.
                currentIndex = position;
                jiawenzi_imageview.setImageBitmap(getCkBitmap(currentIndex));
                // Every label goes back to grey before the chosen one turns green, so exactly one
                // frame is highlighted.
                for (int i = 0; i < griditems.size(); i++) {
                    griditems.get(i).color = Color.parseColor("#AA999999");
                    gridadapter.notifyDataSetChanged();
                }
                griditems.get(currentIndex).color = Color.parseColor("#AA31C27C");
                gridadapter.notifyDataSetChanged();
                // The caption button label shows whether this frame already has text.
                if (Utils.isEmpty(JiawenziShuxings.get(currentIndex).wz)) {
                    jiawenzi_ghwz.setText("添加字幕");
                } else {
                    jiawenzi_ghwz.setText("更换字幕");
                }
                // Labels are 1-based: position 0 shows as frame 1.
                jiawenzi_zhen.setText("第" + (position + 1) + "帧");
            }
        });
    }

    private void showPictureOfGif() {

        // Decodes the whole GIF into memory and appends one record and one thumbnail per frame. It
        // does not clear the lists; init supplies fresh ones. A file path is tried before the uri,
        // and with neither, or on any exception, the activity finishes.
        GifImageDecoder decoder = new GifImageDecoder();
        try {
            InputStream gifInputStream = null;
            if (gifFromPath != null) {
                gifInputStream = new FileInputStream(gifFromPath);
            } else if (gifFromUri != null) {
                gifInputStream = context.getContentResolver().openInputStream(gifFromUri);
            }

            if (gifInputStream != null) {
                // A format error is treated as "not an animated image". The user is sent back to
                // the picker prompt without adding any frames.
                if (decoder.read(gifInputStream) == GifImageDecoder.STATUS_FORMAT_ERROR) {
                    Toast.makeText(this, "该图片不是动图", Toast.LENGTH_SHORT).show();
                    if (gifselectlDialog != null) {
                        gifselectlDialog.dismiss();
                    }
                    gifselectdialog();
                    return;
                }
                // Each frame keeps its decoded delay, which becomes its delay in the saved GIF.
                int imageCount = decoder.getFrameCount();

                for (int i = 0; i < imageCount; i++) {
                    GridItem griditem = new GridItem();
                    // The full decoded frame becomes the record's source bitmap, read by preview
                    // and save rendering.
                    Bitmap addBitmap = decoder.getFrame(i);
                    JiawenziShuxing jiawenziShuxing = new JiawenziShuxing();
                    jiawenziShuxing.delayTime = decoder.getDelay(i);
                    jiawenziShuxing.imageBitmap = addBitmap;
                    // A new record takes the current default size; its other style fields start
                    // from the record's own field defaults.
                    jiawenziShuxing.textSize = textSize;
                    JiawenziShuxings.add(jiawenziShuxing);

                    int bitmapswidth = addBitmap.getWidth();
                    int bitmapsheight = addBitmap.getHeight();
                    // Thumbnails are 100 pixels wide and keep the aspect ratio: a 480x270 frame
                    // gives scale 100/480 and height (int) 56.25 = 56, so extractThumbnail is
                    // asked for 100x56.
                    float imageScale = 100.0f / bitmapswidth;
                    int x = 100;
                    int y = (int) (imageScale * bitmapsheight);
                    griditem.bitmap = ThumbnailUtils.extractThumbnail(addBitmap, x, y);
                    int j = i + 1;
                    griditem.name = "第" + j + "帧";
                    griditem.color = Color.parseColor("#AA999999");
                    griditems.add(griditem);
                    // Notifying per frame lets the grid fill as frames are added.
                    gridadapter.notifyDataSetChanged();
                }
                // The first frame is selected by default, which matches currentIndex starting at 0.
                if (JiawenziShuxings.size() > 0) {
                    jiawenzi_imageview.setImageBitmap(JiawenziShuxings.get(0).imageBitmap);
                    griditems.get(0).color = Color.parseColor("#AA31C27C");
                    gridadapter.notifyDataSetChanged();
                }
            } else {
                // No source at all means nothing to edit, so the screen closes.
                finish();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
            Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
        }
    }

    // 为第n帧画上文字，文字刚添加时先把当前的全局设置存到该帧
    private Bitmap getTjXsBitmap(int n) {

        // Called after each edit to refresh the preview. Both branches draw the same way and
        // differ only in where the style comes from: the defaults or the record of frame n. Both
        // clear isWzNull, so the snapshot happens once per caption added. The result is a new
        // ARGB_8888 bitmap of the frame's size; the source bitmap is only read.
        String wz = JiawenziShuxings.get(n).wz;
        Bitmap mBitmap = JiawenziShuxings.get(n).imageBitmap;

        if (isWzNull) {
            // These locals shadow the fields of the same names, and the drawing code below reads
            // the locals.
            int textSize = this.textSize;
            Typeface type = this.type;
            int wzred = this.wzred;
            int wzgreen = this.wzgreen;
            int wzblue = this.wzblue;
            int bjred = this.bjred;
            int bjgreen = this.bjgreen;
            int bjblue = this.bjblue;
            boolean istop = this.istop;

            // Snapshot into frame n; after this, later default changes reach the frame only
            // through the setter dialogs.
            JiawenziShuxings.get(n).textSize = textSize;
            JiawenziShuxings.get(n).type = type;
            JiawenziShuxings.get(n).wzred = wzred;
            JiawenziShuxings.get(n).wzgreen = wzgreen;
            JiawenziShuxings.get(n).wzblue = wzblue;
            JiawenziShuxings.get(n).bjred = bjred;
            JiawenziShuxings.get(n).bjgreen = bjgreen;
            JiawenziShuxings.get(n).bjblue = bjblue;
            JiawenziShuxings.get(n).istop = istop;
            int bitmapsheight = mBitmap.getHeight();
            int bitmapswidth = mBitmap.getWidth();
            Paint xPaint = new Paint();
            xPaint.setColor(Color.rgb(wzred, wzgreen, wzblue));
            TextPaint textPaint = new TextPaint(xPaint);
            // Scale factor against a 1080-pixel reference width: for a 540-pixel frame sb is 0.5,
            // so size 120 draws at 60 pixels, the shadow radius is 8 and the outline is 60 / 30 =
            // 2 pixels wide.
            float sb = bitmapswidth / 1080.0f;
            textPaint.setAntiAlias(true);// 抗锯齿
            int realTextSize = (int) (textSize * sb);
            textPaint.setTextSize(realTextSize);
            textPaint.setTypeface(type);
            textPaint.setStyle(Paint.Style.FILL);
            if (yinYing) {
                textPaint.setShadowLayer(16.0f * sb, 0.0f, 1.0f, Color.BLACK);
            }
            if (jiaCu) {
                textPaint.setFakeBoldText(true);
            }
            // The layout wraps the caption to the full frame width; its height sets both the band
            // height and the vertical offset.
            StaticLayout textLayout = Utils.getStaticLayout(wz, textPaint, bitmapswidth, Layout.Alignment.ALIGN_NORMAL);

            Bitmap dstbmp = Bitmap.createBitmap(bitmapswidth, bitmapsheight, Bitmap.Config.ARGB_8888);
            Paint bitmapPaint = new Paint();
            Canvas xCanvas = new Canvas(dstbmp);
            // Drawing order: the source frame first, then the optional band, then the caption on
            // top.
            xCanvas.drawBitmap(mBitmap, 0, 0, bitmapPaint);
            // Band colour at alpha 100 of 255, so the frame shows through it.
            bitmapPaint.setARGB(100, bjred, bjgreen, bjblue);
            // Top placement draws from y 0. Bottom placement shifts the canvas so the last line
            // sits on the frame's lower edge: height 300 and a 70-pixel layout start the text at y
            // 230. A layout taller than the frame gives a negative offset, and its first lines
            // fall above the frame.
            if (istop) {
                if (!isWuBj) {
                    xCanvas.drawRect(0, 0, bitmapswidth, textLayout.getHeight(), bitmapPaint);
                }
                xCanvas.translate(0, 0);
            } else {
                if (!isWuBj) {
                    xCanvas.drawRect(0, bitmapsheight - textLayout.getHeight(), bitmapswidth, bitmapsheight, bitmapPaint);
                }
                xCanvas.translate(0, bitmapsheight - textLayout.getHeight());
            }
            textLayout.draw(xCanvas);
            // Outline pass over the filled text: the shadow is cleared so only the fill casts one,
            // and the outline is black for pure white text and white for any other colour.
            if (miaoBian) {
                if (yinYing) {
                    textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.BLACK);
                }
                textPaint.setStyle(Paint.Style.STROKE);// 描边种类
                textPaint.setStrokeWidth(realTextSize / 30.0f);// 描边宽度
                if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                    textPaint.setColor(Color.rgb(0, 0, 0));
                } else {
                    textPaint.setColor(Color.WHITE);
                }
                // A new layout is built with the stroke paint before the outline is drawn.
                textLayout = Utils.getStaticLayout(wz, textPaint, bitmapswidth, Layout.Alignment.ALIGN_NORMAL);
                textLayout.draw(xCanvas);
            }
            isWzNull = false;
            return dstbmp;
        } else {
            // Usual case: the style comes from frame n's record, so current defaults do not alter
            // frames styled earlier.
            int textSize = JiawenziShuxings.get(n).textSize;
            Typeface type = JiawenziShuxings.get(n).type;
            int wzred = JiawenziShuxings.get(n).wzred;
            int wzgreen = JiawenziShuxings.get(n).wzgreen;
            int wzblue = JiawenziShuxings.get(n).wzblue;
            int bjred = JiawenziShuxings.get(n).bjred;
            int bjgreen = JiawenziShuxings.get(n).bjgreen;
            int bjblue = JiawenziShuxings.get(n).bjblue;
            boolean istop = JiawenziShuxings.get(n).istop;

            int bitmapsheight = mBitmap.getHeight();
            int bitmapswidth = mBitmap.getWidth();
            Paint xPaint = new Paint();
            xPaint.setColor(Color.rgb(wzred, wzgreen, wzblue));
            TextPaint textPaint = new TextPaint(xPaint);
            float sb = bitmapswidth / 1080.0f;
            textPaint.setAntiAlias(true);// 抗锯齿
            int realTextSize = (int) (textSize * sb);
            textPaint.setTextSize(realTextSize);
            textPaint.setTypeface(type);
            textPaint.setStyle(Paint.Style.FILL);
            if (yinYing) {
                textPaint.setShadowLayer(16.0f * sb, 0.0f, 1.0f, Color.BLACK);
            }
            if (jiaCu) {
                textPaint.setFakeBoldText(true);
            }
            StaticLayout textLayout = Utils.getStaticLayout(wz, textPaint, bitmapswidth, Layout.Alignment.ALIGN_NORMAL);

            Bitmap dstbmp = Bitmap.createBitmap(bitmapswidth, bitmapsheight, Bitmap.Config.ARGB_8888);
            Paint bitmapPaint = new Paint();
            Canvas xCanvas = new Canvas(dstbmp);
            xCanvas.drawBitmap(mBitmap, 0, 0, bitmapPaint);
            bitmapPaint.setARGB(100, bjred, bjgreen, bjblue);
            if (istop) {
                if (!isWuBj) {
                    xCanvas.drawRect(0, 0, bitmapswidth, textLayout.getHeight(), bitmapPaint);
                }
                xCanvas.translate(0, 0);
            } else {
                if (!isWuBj) {
                    xCanvas.drawRect(0, bitmapsheight - textLayout.getHeight(), bitmapswidth, bitmapsheight, bitmapPaint);
                }
                xCanvas.translate(0, bitmapsheight - textLayout.getHeight());
            }
            textLayout.draw(xCanvas);

            if (miaoBian) {
                if (yinYing) {
                    textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.BLACK);
                }
                textPaint.setStyle(Paint.Style.STROKE);// 描边种类
                textPaint.setStrokeWidth(realTextSize / 30.0f);// 描边宽度
                if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                    textPaint.setColor(Color.rgb(0, 0, 0));
                } else {
                    textPaint.setColor(Color.WHITE);
                }
                textLayout = Utils.getStaticLayout(wz, textPaint, bitmapswidth, Layout.Alignment.ALIGN_NORMAL);
                textLayout.draw(xCanvas);
            }
            isWzNull = false;
            return dstbmp;

        }
    }

    // 查看第n帧：没有文字时直接返回原图
    private Bitmap getCkBitmap(int n) {
        // Used when switching frames and after a caption is cleared. It draws like getTjXsBitmap
        // but never reads or clears isWzNull and never writes to the record.
        String wz = JiawenziShuxings.get(n).wz;
        Bitmap mBitmap = JiawenziShuxings.get(n).imageBitmap;
        if (Utils.isEmpty(wz)) {
            // The frame's own bitmap, not a copy, is returned here, so the image view can hold a
            // bitmap owned by JiawenziShuxings; onDestroy clears the view before recycling those.
            return mBitmap;
        }
        int textSize = JiawenziShuxings.get(n).textSize;
        Typeface type = JiawenziShuxings.get(n).type;
        int wzred = JiawenziShuxings.get(n).wzred;
        int wzgreen = JiawenziShuxings.get(n).wzgreen;
        int wzblue = JiawenziShuxings.get(n).wzblue;
        int bjred = JiawenziShuxings.get(n).bjred;
        int bjgreen = JiawenziShuxings.get(n).bjgreen;
        int bjblue = JiawenziShuxings.get(n).bjblue;
        boolean istop = JiawenziShuxings.get(n).istop;

        int bitmapsheight = mBitmap.getHeight();
        int bitmapswidth = mBitmap.getWidth();
        Paint xPaint = new Paint();
        xPaint.setColor(Color.rgb(wzred, wzgreen, wzblue));
        TextPaint textPaint = new TextPaint(xPaint);
        float sb = bitmapswidth / 1080.0f;
        textPaint.setAntiAlias(true);// 抗锯齿
        int realTextSize = (int) (textSize * sb);
        textPaint.setTextSize(realTextSize);
        textPaint.setTypeface(type);
        textPaint.setStyle(Paint.Style.FILL);
        if (yinYing) {
            textPaint.setShadowLayer(16.0f * sb, 0.0f, 1.0f, Color.BLACK);
        }
        if (jiaCu) {
            textPaint.setFakeBoldText(true);
        }
        StaticLayout textLayout = Utils.getStaticLayout(wz, textPaint, bitmapswidth, Layout.Alignment.ALIGN_NORMAL);

        Bitmap dstbmp = Bitmap.createBitmap(bitmapswidth, bitmapsheight, Bitmap.Config.ARGB_8888);
        Paint bitmapPaint = new Paint();
        Canvas xCanvas = new Canvas(dstbmp);
        xCanvas.drawBitmap(mBitmap, 0, 0, bitmapPaint);
        bitmapPaint.setARGB(100, bjred, bjgreen, bjblue);
        if (istop) {
            if (!isWuBj) {
                xCanvas.drawRect(0, 0, bitmapswidth, textLayout.getHeight(), bitmapPaint);
            }
            xCanvas.translate(0, 0);
        } else {
            if (!isWuBj) {
                xCanvas.drawRect(0, bitmapsheight - textLayout.getHeight(), bitmapswidth, bitmapsheight, bitmapPaint);
            }
            xCanvas.translate(0, bitmapsheight - textLayout.getHeight());
        }
        textLayout.draw(xCanvas);

        if (miaoBian) {
            if (yinYing) {
                textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.BLACK);
            }
            textPaint.setStyle(Paint.Style.STROKE);// 描边种类
            textPaint.setStrokeWidth(realTextSize / 30.0f);// 描边宽度
            if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                textPaint.setColor(Color.rgb(0, 0, 0));
            } else {
                textPaint.setColor(Color.WHITE);
            }
            textLayout = Utils.getStaticLayout(wz, textPaint, bitmapswidth, Layout.Alignment.ALIGN_NORMAL);
            textLayout.draw(xCanvas);
        }
        return dstbmp;

    }

    // 保存用：总是返回新的位图，没有文字时复制原图
    private Bitmap getSaveBitmap(int n) {
        // Runs on the save worker thread, once per frame in order; each returned bitmap is newly
        // created, so the output list never holds a bitmap from JiawenziShuxings.
        String wz = JiawenziShuxings.get(n).wz;
        Bitmap mBitmap = JiawenziShuxings.get(n).imageBitmap;
        if (Utils.isEmpty(wz)) {
            int bitmapsheight = mBitmap.getHeight();
            int bitmapswidth = mBitmap.getWidth();
            Paint xPaint = new Paint();
            // The copy is ARGB_8888 whatever the source config.
            Bitmap dstbmp = Bitmap.createBitmap(bitmapswidth, bitmapsheight, Bitmap.Config.ARGB_8888);
            Canvas xCanvas = new Canvas(dstbmp);
            xCanvas.drawBitmap(mBitmap, 0, 0, xPaint);
            return dstbmp;
        }
        int textSize = JiawenziShuxings.get(n).textSize;
        Typeface type = JiawenziShuxings.get(n).type;
        int wzred = JiawenziShuxings.get(n).wzred;
        int wzgreen = JiawenziShuxings.get(n).wzgreen;
        int wzblue = JiawenziShuxings.get(n).wzblue;
        int bjred = JiawenziShuxings.get(n).bjred;
        int bjgreen = JiawenziShuxings.get(n).bjgreen;
        int bjblue = JiawenziShuxings.get(n).bjblue;
        boolean istop = JiawenziShuxings.get(n).istop;

        int bitmapsheight = mBitmap.getHeight();
        int bitmapswidth = mBitmap.getWidth();
        Paint xPaint = new Paint();
        xPaint.setColor(Color.rgb(wzred, wzgreen, wzblue));
        TextPaint textPaint = new TextPaint(xPaint);
        float sb = bitmapswidth / 1080.0f;
        textPaint.setAntiAlias(true);// 抗锯齿
        int realTextSize = (int) (textSize * sb);
        textPaint.setTextSize(realTextSize);
        textPaint.setTypeface(type);
        textPaint.setStyle(Paint.Style.FILL);
        // Shadow, bold and outline come from the activity-wide flags as they stand at save time,
        // not from anything stored per frame.
        if (yinYing) {
            textPaint.setShadowLayer(16.0f * sb, 0.0f, 1.0f, Color.BLACK);
        }
        if (jiaCu) {
            textPaint.setFakeBoldText(true);
        }
        StaticLayout textLayout = Utils.getStaticLayout(wz, textPaint, bitmapswidth, Layout.Alignment.ALIGN_NORMAL);

        Bitmap dstbmp = Bitmap.createBitmap(bitmapswidth, bitmapsheight, Bitmap.Config.ARGB_8888);
        Paint bitmapPaint = new Paint();
        Canvas xCanvas = new Canvas(dstbmp);
        xCanvas.drawBitmap(mBitmap, 0, 0, bitmapPaint);
        bitmapPaint.setARGB(100, bjred, bjgreen, bjblue);
        if (istop) {
            if (!isWuBj) {
                xCanvas.drawRect(0, 0, bitmapswidth, textLayout.getHeight(), bitmapPaint);
            }
            xCanvas.translate(0, 0);
        } else {
            if (!isWuBj) {
                xCanvas.drawRect(0, bitmapsheight - textLayout.getHeight(), bitmapswidth, bitmapsheight, bitmapPaint);
            }
            xCanvas.translate(0, bitmapsheight - textLayout.getHeight());
        }
        textLayout.draw(xCanvas);

        if (miaoBian) {
            if (yinYing) {
                textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.BLACK);
            }
            textPaint.setStyle(Paint.Style.STROKE);// 描边种类
            textPaint.setStrokeWidth(realTextSize / 30.0f);// 描边宽度
            if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                textPaint.setColor(Color.rgb(0, 0, 0));
            } else {
                textPaint.setColor(Color.WHITE);
            }
            textLayout = Utils.getStaticLayout(wz, textPaint, bitmapswidth, Layout.Alignment.ALIGN_NORMAL);
            textLayout.draw(xCanvas);
        }
        return dstbmp;

    }


    private void wz_dialog() {
        // Caption input for the selected frame, pre-filled with the frame's caption or, when it
        // has none, with the last confirmed text. Confirming stores the text and redraws the
        // preview; cancelling changes nothing.
        final TextInputDialog textInputDialog = new TextInputDialog(context);
        textInputDialog.setTitle("请输入文字");
        if (Utils.isEmpty(JiawenziShuxings.get(currentIndex).wz)) {
            textInputDialog.setTextForEdit(wz);
        } else {
            textInputDialog.setTextForEdit(JiawenziShuxings.get(currentIndex).wz);
        }
        textInputDialog.setButton1Name("取消");
        textInputDialog.setButton2Name("确定");
        textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
            @Override
            public void onButton1Click(String text) {
                textInputDialog.dismiss();
            }

            @Override
            public void onButton2Click(String text) {
                if (text != null) {
                    if (wzInputWay == 0) {
                        // Only an empty-to-non-empty change arms isWzNull, so the defaults are
                        // copied into the frame the first time it gets a caption, and replacing
                        // existing text keeps the frame's stored style. Example: an uncaptioned
                        // frame gets a word, the flag is set, and getTjXsBitmap below copies the
                        // defaults.
                        if (Utils.isEmpty(JiawenziShuxings.get(currentIndex).wz) && !Utils.isEmpty(text)) {
                            isWzNull = true;
                        }
                        wz = text;
                        JiawenziShuxings.get(currentIndex).wz = wz;
                    } else if (wzInputWay == 1) {
                        wz = text;
                        for (int i = 0; i < JiawenziShuxings.size(); i++) {
                            JiawenziShuxings.get(i).wz = wz;
                        }
                    }
                    // Empty text removes the caption: getCkBitmap then returns the plain frame,
                    // and the style buttons ask for a caption again.
                    if (Utils.isEmpty(text)) {
                        jiawenzi_ghwz.setText("添加字幕");
                        jiawenzi_imageview.setImageBitmap(getCkBitmap(currentIndex));
                    } else {
                        jiawenzi_ghwz.setText("更换字幕");
                        jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                    }
                    isaddtext = true;
                }
                textInputDialog.dismiss();
            }
        });
        textInputDialog.show();
    }

    private void noWzdialog() {
        // Shown when a style button is pressed on an uncaptioned frame; its add button opens the
        // input in per-frame mode and then closes this prompt.
        final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("你必须先为该图片添加文字！");
        messageShowDialog.setButton1Name("取消");
        messageShowDialog.setButton2Name("添加");
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {

            @Override
            public void onButton1Click() {

                messageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                wzInputWay = 0;
                wz_dialog();
                messageShowDialog.dismiss();
            }
        });
        messageShowDialog.show();

    }

    // id为0时选择文字颜色，否则选择背景颜色
    private void ysdialog(final int id) {
        final ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(this);
        // Colour changes apply only on confirm: real-time selection is off and realTimeSelectColor
        // does nothing.
        mColorSelectDialog.setRealTimeSelect(false);
        mColorSelectDialog.setOnColorSelectDialogListener(new ColorSelectDialog.OnColorSelectDialogListener() {

            @Override
            public void realTimeSelectColor(int redValue, int greenValue,
                                            int bulueValue) {

            }

            @Override
            public void onButton2Click(int redValue, int greenValue, int bulueValue) {
                // Text colour: the defaults and the selected frame's record both take the chosen
                // colour, then the preview is redrawn from the record.
                if (id == 0) {
                    wzred = redValue;
                    wzgreen = greenValue;
                    wzblue = bulueValue;
                    if (wzInputWay == 0) {
                        JiawenziShuxings.get(currentIndex).wzred = wzred;
                        JiawenziShuxings.get(currentIndex).wzgreen = wzgreen;
                        JiawenziShuxings.get(currentIndex).wzblue = wzblue;
                        jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                    } else if (wzInputWay == 1) {
                        for (int i = 0; i < JiawenziShuxings.size(); i++) {
                            JiawenziShuxings.get(i).wzred = wzred;
                            JiawenziShuxings.get(i).wzgreen = wzgreen;
                            JiawenziShuxings.get(i).wzblue = wzblue;
                        }
                        jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                    }
                } else {
                    // Confirming a background colour turns the band on for the whole activity,
                    // since isWuBj is shared by all frames.
                    isWuBj = false;
                    bjred = redValue;
                    bjgreen = greenValue;
                    bjblue = bulueValue;

                    if (wzInputWay == 0) {
                        JiawenziShuxings.get(currentIndex).bjred = bjred;
                        JiawenziShuxings.get(currentIndex).bjgreen = bjgreen;
                        JiawenziShuxings.get(currentIndex).bjblue = bjblue;
                        jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));

                    } else if (wzInputWay == 1) {
                        for (int i = 0; i < JiawenziShuxings.size(); i++) {
                            JiawenziShuxings.get(i).bjred = bjred;
                            JiawenziShuxings.get(i).bjgreen = bjgreen;
                            JiawenziShuxings.get(i).bjblue = bjblue;
                        }
                        jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                    }
                }
                mColorSelectDialog.dismiss();
            }

            @Override
            public void onButton1Click(int redValue, int greenValue, int bulueValue) {
                // In the background dialog this button is the no-background choice: it hides the
                // band on every frame and leaves stored colours as they are. In the text colour
                // dialog it only closes.
                if (id != 0) {
                    isWuBj = true;
                    if (wzInputWay == 0) {
                        jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                    } else if (wzInputWay == 1) {
                        for (int i = 0; i < JiawenziShuxings.size(); i++) {
                            JiawenziShuxings.get(i).bjred = bjred;
                            JiawenziShuxings.get(i).bjgreen = bjgreen;
                            JiawenziShuxings.get(i).bjblue = bjblue;
                        }
                        jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                    }
                }
                mColorSelectDialog.dismiss();
            }
        });
        mColorSelectDialog.setTitle("选择颜色");
        mColorSelectDialog.setButton2Name("确定");
        // The dialog opens on the frame's stored colour when the frame has a caption, otherwise on
        // the defaults; the buttons reach it only with a caption present.
        if (id == 0) {
            mColorSelectDialog.setButton1Name("取消");
            if (Utils.isEmpty(JiawenziShuxings.get(currentIndex).wz)) {
                mColorSelectDialog.setColor(wzred, wzgreen, wzblue);
            } else {
                mColorSelectDialog.setColor(JiawenziShuxings.get(currentIndex).wzred, JiawenziShuxings.get(currentIndex).wzgreen, JiawenziShuxings.get(currentIndex).wzblue);
            }
        } else {
            mColorSelectDialog.setButton1Name("无背景");
            if (Utils.isEmpty(JiawenziShuxings.get(currentIndex).wz)) {
                mColorSelectDialog.setColor(bjred, bjgreen, bjblue);
            } else {
                mColorSelectDialog.setColor(JiawenziShuxings.get(currentIndex).bjred, JiawenziShuxings.get(currentIndex).bjgreen, JiawenziShuxings.get(currentIndex).bjblue);
            }
        }
        mColorSelectDialog.show();

    }

    private void wzdxdialog() {
        // Size picker limited to 10..200 in 1080-reference units and applied only on confirm: 150
        // on a 720-pixel-wide frame draws 150 * 720 / 1080 = 100-pixel text.
        final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
        seekBarDialog.setRealTimeChanged(false);
        seekBarDialog.setTitle("文字大小");
        seekBarDialog.setButton1Name("取消");
        seekBarDialog.setButton2Name("确定");
        seekBarDialog.setMaxprogress(200);
        seekBarDialog.setMinprogress(10);
        if (Utils.isEmpty(JiawenziShuxings.get(currentIndex).wz)) {
            seekBarDialog.setProgress(textSize);
        } else {
            seekBarDialog.setProgress(JiawenziShuxings.get(currentIndex).textSize);
        }
        seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {

            @Override
            public void onRealTimeProgressChanged(int progress) {

            }

            @Override
            public void onButton2Click(int progress) {
                // The default size changes too, so frames captioned later start at this size.
                textSize = progress;
                if (wzInputWay == 0) {
                    JiawenziShuxings.get(currentIndex).textSize = textSize;
                    jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                } else if (wzInputWay == 1) {
                    for (int i = 0; i < JiawenziShuxings.size(); i++) {
                        JiawenziShuxings.get(i).textSize = textSize;
                    }
                    jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                }
                seekBarDialog.dismiss();
            }

            @Override
            public void onButton1Click(int progress) {
                seekBarDialog.dismiss();
            }
        });
        seekBarDialog.show();
    }

    private void ggztdialog() {
        // Shadow, outline and bold buttons flip activity-wide flags and redraw without closing the
        // dialog, so several can be toggled in one visit; choosing a typeface stores it and
        // closes.
        final TypefaceSelectDialog typefaceSelectDialog = new TypefaceSelectDialog(context);
        typefaceSelectDialog.setTitle("选择字体");
        typefaceSelectDialog.setButtonCancelName("取消");
        typefaceSelectDialog.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener() {

            @Override
            public void onYinying() {
                // Toggling twice restores the previous look; no frame record holds this value.
                yinYing = !yinYing;
                jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
            }

            @Override
            public void onTypefaceSelect(Typeface typeface) {
                type = typeface;
                if (wzInputWay == 0) {
                    JiawenziShuxings.get(currentIndex).type = type;
                    jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                } else if (wzInputWay == 1) {
                    for (int i = 0; i < JiawenziShuxings.size(); i++) {
                        JiawenziShuxings.get(i).type = type;
                    }
                    jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                }
                typefaceSelectDialog.dismiss();
            }

            @Override
            public void onMiaobian() {
                miaoBian = !miaoBian;
                jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
            }

            @Override
            public void onJiacu() {
                jiaCu = !jiaCu;
                jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
            }

            @Override
            public void onButtonCancel() {
                typefaceSelectDialog.dismiss();
            }
        });
        typefaceSelectDialog.show();
    }

    private void wzwzdialog() {
        // Position 0 puts the caption at the top and 1 at the bottom; the choice goes to the
        // defaults and the selected frame before the preview is redrawn.
        final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
        listDialog.setTitle("请选择");
        listDialog.setButtonCancelName("取消");
        List<String> listContent = new ArrayList<String>();
        listContent.add("上边");
        listContent.add("下边");
        listDialog.setDatas(listContent);
        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {

            @Override
            public void onListDialogSelect(int position) {
                if (position == 0) {
                    istop = true;
                } else if (position == 1) {
                    istop = false;
                }
                if (wzInputWay == 0) {
                    JiawenziShuxings.get(currentIndex).istop = istop;
                    jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                } else if (wzInputWay == 1) {
                    for (int i = 0; i < JiawenziShuxings.size(); i++) {
                        JiawenziShuxings.get(i).istop = istop;
                    }
                    jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                }
                listDialog.dismiss();
            }

            @Override
            public void onButtonCancel() {
                listDialog.dismiss();
            }
        });
        listDialog.show();
    }

    private void baocun() {
        // On Android 6.0 and later, saving needs WRITE_EXTERNAL_STORAGE already granted; without
        // it only a toast appears and nothing is saved. With it, a progress dialog opens and
        // rendering starts on a worker thread.
        int per;
        per = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0权限申请
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)//读写储存空间权限
            {
                Toast.makeText(context, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
            } else {
                per = 1;
            }
        } else {
            per = 1;
        }
        if (per != 0) {
            // A new progress dialog per save; the handler and the GifMaker callbacks reach it
            // through the field.
            jindudialog = new ProgressDialog(context);
            jindudialog.setTitle("保存中...");
            jindudialog.show();
            getBitmapsAndDelayTimes();
        }
    }

    // 在子线程中生成每一帧要保存的位图和延时，完成后通知handler
    private void getBitmapsAndDelayTimes() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Output lists from an earlier save are dropped and rebuilt, so a repeated
                    // save starts from empty lists.
                    if (bitmaps != null) {
                        bitmaps.clear();
                        bitmaps = null;
                    }
                    if (delayTimes != null) {
                        delayTimes.clear();
                        delayTimes = null;
                    }
                    bitmaps = new ArrayList<Bitmap>();
                    delayTimes = new ArrayList<Integer>();
                    int length = JiawenziShuxings.size();
                    for (int i = 0; i < length; i++) {
                        bitmaps.add(getSaveBitmap(i));
                        delayTimes.add(JiawenziShuxings.get(i).delayTime);
                        // The progress text uses the 0-based index of the frame just rendered:
                        // with 10 frames the first message reads 0/10 and the last 9/10.
                        log = "进度 " + i + "/" + length;
                        handler.sendEmptyMessage(2);
                    }
                } catch (OutOfMemoryError e) {
                    handler.sendEmptyMessage(1);
                    return;
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                // Sent only after every frame was rendered, so makeGifWithThread receives complete
                // lists of equal length.
                handler.sendEmptyMessage(0);
            }
        }.start();

    }

    private void makeGifWithThread() {
        // Runs on the main thread from handler code 0 and passes the rendered frames and delays to
        // GifMaker with a fixed pool of 17 threads; results come back through the listener.
        ExecutorService threadPool = Executors.newFixedThreadPool(17);
        GifMaker gifMaker = new GifMaker(this, threadPool);
        gifMaker.makeGifInThread(bitmaps, delayTimes, new GifMaker.OnGifMakerListener() {
            @Override//当制造成功时回调
            public void onMakeGifSucceed(String path) {
                // Success counts only if the file exists; then the media scanner is asked to scan
                // the file and the viewer opens with request code 1010 and the path.
                if (new File(path).exists()) {
                    jindudialog.setCancelable(true);
                    jindudialog.dismiss();
                    Toast.makeText(context, "保存成功!", Toast.LENGTH_LONG).show();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));

                    Intent x = new Intent();
                    x.setClass(JiawenziActivity.this, ImageShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    x.putExtras(bundle);
                    JiawenziActivity.this.startActivityForResult(x, 1010);
                } else {
                    jindudialog.dismiss();
                    Toast.makeText(context, "保存失败!", Toast.LENGTH_LONG).show();
                }
                // Both outcomes release the output lists so the rendered bitmaps can be collected.
                if (bitmaps != null) {
                    bitmaps.clear();
                    bitmaps = null;
                }
                if (delayTimes != null) {
                    delayTimes.clear();
                    delayTimes = null;
                }
            }

            @Override
            public void onMakeProgress(String progress) {//当进度显示
                // GifMaker's own progress text replaces the frame count that the worker showed.
                log = "进度 " + progress;
                jindudialog.setTitle(log);
            }

            @Override
            //出错时回调
            public void onMakeError() {
                // Failure closes the editor after freeing the output lists.
                System.gc();
                jindudialog.dismiss();
                Toast.makeText(context, "出错了，保存失败", Toast.LENGTH_LONG).show();

                if (bitmaps != null) {
                    bitmaps.clear();
                    bitmaps = null;
                }
                if (delayTimes != null) {
                    delayTimes.clear();
                    delayTimes = null;
                }
                finish();
            }
        });
    }

    // 返回键监听
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each key-down of Back, including auto-repeats, opens a new confirm dialog, and
        // confirming finishes the activity. Every key event returns false without passing through
        // super.dispatchKeyEvent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP)// 如果返回键按下
        {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Requests 1 and 4 read a path from the intent and request 2 reads the picker's static
        // result list; none of them check resultCode. Files of 1024 bytes or less are rejected as
        // missing.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && intent != null)
        {
            // Request 1: the path comes from the extras bundle, and a valid file replaces the
            // static path and is decoded, appending its frames.
            Bundle b = intent.getExtras();
            String mpath = b.getString("path");
            // An empty or absent path means nothing was chosen, so the current state is kept.
            if (mpath == null || mpath.equals("")) {
                return;
            }
            File file = new File(mpath);
            if (!file.exists() || !file.isFile() || file.length() <= 1024) {
                // 不存在这个文件就返回吧
                Toast.makeText(this, "图片不存在!", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                gifselectlDialog.dismiss();
                gifFromPath = mpath;
                showPictureOfGif();
            } catch (OutOfMemoryError err) {
                System.gc();
                Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (requestCode == 2)// 启动获取gif图
        {
            try {
                // The picker hands back its selection through a static list, not through the
                // intent.
                ArrayList<Photo> resultPhotos = PhotoActivity.resultPhotos;
                if (resultPhotos == null) {
                    return;
                }
                if (resultPhotos.size() > 0) {
                    // Each valid path is decoded in turn, and every decode appends to the frame
                    // lists; the picker was asked for a single picture.
                    for (Photo photo : resultPhotos) {
                        String mpath = photo.filePath;
                        if (mpath == null) {
                            Toast.makeText(this, "图片不存在!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        File file = new File(mpath);
                        if (!file.exists() || !file.isFile() || file.length() <= 1024) {
                            // 不存在这个文件就跳过
                            Toast.makeText(this, "图片不存在!", Toast.LENGTH_SHORT).show();
                            // An undersized or missing file is skipped, while a null path ends the
                            // loop.
                            continue;
                        }
                        try {
                            gifselectlDialog.dismiss();
                            gifFromPath = mpath;
                            showPictureOfGif();

                        } catch (OutOfMemoryError err) {
                            System.gc();
                            Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

            } catch (OutOfMemoryError err) {
                System.gc();
                Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
            }
        }
        // Request 4 replaces frame currentIndex with the edited bitmap and then deletes the
        // temporary file it was loaded from.
        if (requestCode == 4) {
            try {
                if (intent != null) {
                    String mpath = intent.getStringExtra("path");
                    if (mpath == null) {
                        Toast.makeText(this, "没有完成编辑！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    File file = new File(mpath);
                    if (!file.exists() || !file.isFile() || file.length() <= 1024) {
                        // 不存在这个文件就返回吧
                        Toast.makeText(this, "没有完成编辑！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    InputStream inputStream;
                    // The edited file is decoded into a new bitmap that replaces the frame's
                    // source; the frame's delay and caption settings are kept and the preview is
                    // redrawn with them.
                    inputStream = new FileInputStream(mpath);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    JiawenziShuxings.get(currentIndex).imageBitmap = bitmap;
                    jiawenzi_imageview.setImageBitmap(getTjXsBitmap(currentIndex));
                    file.delete();
                } else {
                    Toast.makeText(this, "没有完成编辑！", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (OutOfMemoryError err) {
                System.gc();
                Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(this, "没有完成编辑！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are removed so a queued progress or result message does not
        // reach a closed dialog.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Thumbnails belong only to griditems and are recycled here.
        if (griditems != null) {
            for (int i = 0; i < griditems.size(); i++) {
                if (griditems.get(i).bitmap != null) {
                    griditems.get(i).bitmap.recycle();
                    griditems.get(i).bitmap = null;
                }
            }
            griditems.clear();
        }
        if (gd != null) {
            gd = null;
        }
        if (gridadapter != null) {
            gridadapter = null;
        }
        // The preview is detached before frame bitmaps are recycled, since getCkBitmap can put a
        // frame's own bitmap into it.
        if (jiawenzi_imageview != null) {
            jiawenzi_imageview.setImageBitmap(null);
        }
        if (JiawenziShuxings != null) {
            for (int i = 0; i < JiawenziShuxings.size(); i++) {
                if (JiawenziShuxings.get(i).imageBitmap != null) {
                    JiawenziShuxings.get(i).imageBitmap.recycle();
                    JiawenziShuxings.get(i).imageBitmap = null;
                }
            }
            JiawenziShuxings.clear();
        }
        System.gc();

    }

    /**
     * One thumbnail cell: the scaled bitmap, the frame label, and the label background, grey
     * normally and green for the selected frame.
     */
    class GridItem {
        private Bitmap bitmap;
        private String name;
        private int color;
    }

    /**
     * Per-frame edit record. Field defaults equal the activity's default fields; an empty wz means
     * no caption, and delayTime 200 is replaced by the decoded delay.
     */
    private class JiawenziShuxing {
        Bitmap imageBitmap;
        String wz = "";
        int textSize = 120;
        Typeface type = Typeface.DEFAULT;
        int wzred = 118, wzgreen = 217, wzblue = 72, bjred = 255, bjgreen = 255, bjblue = 255;
        boolean istop = false;
        int delayTime = 200;
    }

    /**
     * View holder stored as the cell's tag so a recycled cell skips findViewById.
     */
    class GridHolder {
        public ImageView tubiao;
        public TextView nametv;
    }

    /**
     * Adapter over the activity's own griditems list, so changes made in place appear after
     * notifyDataSetChanged.
     */
    private class MyGridAdapter extends BaseAdapter {

        public List<GridItem> griditems;
        LayoutInflater inflater;

        public MyGridAdapter(List<GridItem> griditems) {

            this.griditems = griditems;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return griditems == null ? 0 : griditems.size();
        }

        @Override
        public Object getItem(int position) {
            return griditems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GridItem item = griditems.get(position);

            // Both branches bind all three fields, because a recycled cell still shows the
            // previous item's image, label and colour.
            if (convertView == null) {
                // Inflated with no parent, so layout params on the item layout's root are not
                // applied.
                convertView = inflater.inflate(R.layout.jiawenzi_grid_item, null);
                GridHolder gridHolder = new GridHolder();
                gridHolder.tubiao = (ImageView) convertView.findViewById(R.id.jiawenzi_grid_item_image);
                gridHolder.nametv = (TextView) convertView.findViewById(R.id.jiawenzi_grid_item_name);
                gridHolder.tubiao.setImageBitmap(item.bitmap);
                gridHolder.nametv.setText(item.name);
                gridHolder.nametv.setBackgroundColor(item.color);
                convertView.setTag(gridHolder);
            } else {
                GridHolder gridHolder = (GridHolder) convertView.getTag();
                gridHolder.tubiao.setImageBitmap(item.bitmap);
                gridHolder.nametv.setText(item.name);
                gridHolder.nametv.setBackgroundColor(item.color);
            }

            return convertView;
        }
    }

}
