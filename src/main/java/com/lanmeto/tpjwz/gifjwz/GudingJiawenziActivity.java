/*
 * Lets the user place text, bubbles, arrows, pictures and freehand shapes over an animated GIF and
 * saves the result as a new GIF. The GIF is decoded into frames with their delays and played in an
 * ImageView. A GudingJiawenziView of the same size sits on top as the editing overlay. On save,
 * the overlay bitmap is scaled to the GIF's pixel size and drawn over every frame on a worker
 * thread, and the frames go to GifMaker through saveHandler. A background polling thread and the
 * visibleLayout mode decide which toolbar buttons show and what the shared edit-bar buttons do.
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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.gjjwz.ArrowManager;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.imagecrop.ShowPictrueActivity;
import com.lanmeto.tpjwz.imageview.ImageShowActivity;
import com.lanmeto.tpjwz.model.TextBubble;
import com.lanmeto.tpjwz.publics.ColorSelectDialog;
import com.lanmeto.tpjwz.publics.GifImageDecoder;
import com.lanmeto.tpjwz.publics.ImagelistDialog;
import com.lanmeto.tpjwz.publics.ListDialog;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.PhotoActivity;
import com.lanmeto.tpjwz.publics.ProgressDialog;
import com.lanmeto.tpjwz.publics.SeekBarDialog;
import com.lanmeto.tpjwz.publics.ShowGif;
import com.lanmeto.tpjwz.publics.TextBubbleSelectDialog;
import com.lanmeto.tpjwz.publics.TextInputDialog;
import com.lanmeto.tpjwz.publics.TypefaceSelectDialog;
import com.lanmeto.tpjwz.publics.Utils;
import com.lanmeto.tpjwz.publics.gifMakerWithThread.GifMaker;
import com.lanmeto.tpjwz.wztp.WztpActivity;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Also implements Runnable so that the activity itself can be the polling thread started in
 * onCreate, which keeps the attribute buttons in step with the overlay's current shape type.
 */
public class GudingJiawenziActivity extends GGaoActivity implements Runnable{
	/**
	 * Editing overlay; its size is forced to match jiawenzi_imageview in initViewSize so that
	 * overlay pixels line up with the displayed GIF.
	 */
	private GudingJiawenziView gudingJiawenziView;
	private ImageView jiawenzi_imageview;
	/**
	 * Fill on/off state toggled by fillButton and pushed to the overlay with setTianchong; starts
	 * off, matching a "填充:关" label.
	 */
	private boolean istianchong = false;
	private int bjred = 0;
	private int bjgreen = 0;
	private int bjblue = 0;
	private Bitmap baocunbitmap = null;
	
	/**
	 * Loop flag for run(); cleared in onDestroy so the polling thread leaves its loop within one
	 * 200 ms sleep.
	 */
	private boolean isrun =true;
	private Uri uri = null;
	/**
	 * 动图属性
	 * 
	 * **/
	private class GifShuxing{
		/**
		 * One decoded GIF frame as returned by GifImageDecoder.getFrame, used as the background in
		 * getSaveBitmap.
		 */
		Bitmap imageBitmap;
		/**
		 * Placeholder delay that showPictureOfGif always overwrites with the decoder's getDelay
		 * value for the frame.
		 */
		int delayTime = 200;
	}
	/**
	 * Pixel size of the source GIF, taken from BitmapFactory's decode of the file in initViewSize;
	 * used to size the saved frames and to scale the overlay in baocun.
	 */
	private int gifWidth;
	private int gifHeight;
	
	/**
	 * Frames and delays in decoder order, filled once in showPictureOfGif and read again for every
	 * save.
	 */
	private ArrayList<GifShuxing> gifShuxings;
	/**
	 * Composited output frames and their delays, rebuilt on the worker thread for each save and
	 * released to null after GifMaker reports success or error.
	 */
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<Integer> delayTimes;
	
	/**
	 * Overlay bitmap already scaled to gifWidth x gifHeight by baocun; getSaveBitmap draws it over
	 * every frame.
	 */
	private Bitmap saveBitmap;
	/**判断来源**/
	public static int bz;// 2：分享进来的。
	/**动图地址**/
	public static String gifFromPath;
	
	/**
	 * Progress text written by the worker thread in getBitmapsAndDelayTimes and by GifMaker's
	 * progress callback, then shown as the dialog title on the main thread.
	 */
	public static String log = "保存中...";
	
	/**
	 * The three values of visibleLayout, which picks the meaning of huihua_clear, huihua_bc and
	 * the back key: adding elements, editing the element just placed, or drawing shapes.
	 */
	private final int AddTextLayout = 0;
	private final int EditTextLayout = 1;
	private final int DrawTextLayout =2;
	
	/**
	 * Starts at 0, so the activity opens in AddTextLayout mode.
	 */
	private int visibleLayout;
	/**
	 * Duration in milliseconds for each toolbar show/hide animation.
	 */
	private int time = 200;
	private Button fontButton;// 字体
	private Button editTextButton;// 编辑文字
	private Button strokeWidthButton;// 线条粗细
	private Button fillButton;// 是否填充
	private Button opacityButton;// 不透明度
	private Button colorButton;// 颜色
	private LinearLayout huihua_editlayout;
	private LinearLayout huihua_attributelayout;
	private LinearLayout huihua_textlayout;

	private Button huihua_clear;
	private Button huihua_cx;
	private Button huihua_hf;
	private Button huihua_bc;
	private MyRelativeLayout videoParent;	
	/**
	 * Size of the display area, reported by MyRelativeLayout's onViewSize callback; initViewSize
	 * fits the GIF inside it.
	 */
	private int parentWidth;
	private int parentHeight;
	private Context context;
	/**
	 * Progress dialog for the whole save; its title is updated through saveHandler message 2 and
	 * by onMakeProgress, and it is dismissed on success, error or memory failure.
	 */
	private ProgressDialog jindudialog;
    /**
     * Window flags, no title and fullscreen, are requested before setContentView. isChangeBannerAd
     * and isChangeChaPingAd are set before super.onCreate runs. The GIF itself is not loaded here;
     * loading waits for the overlay's OnFinishInitListener so that the view sizes exist first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //竖屏显示
     	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//支持全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 绑定XML文件
        setContentView(R.layout.activity_guding_jiawenzi);
        isChangeBannerAd = true;
        isChangeChaPingAd = true;
        super.onCreate(savedInstanceState);
       
        gudingJiawenziView = (GudingJiawenziView)findViewById(R.id.huihuaView);
        jiawenzi_imageview = (ImageView)findViewById(R.id.gifjwz_imageview);
		// Created before any load path can run, because showPictureOfGif appends frames to it.
		gifShuxings = new ArrayList<>();
        //获取显示区域的尺寸
		videoParent = (MyRelativeLayout) findViewById(R.id.videoParent);
		// Records the display area size that initViewSize later uses to fit the GIF.
		videoParent.setOnMyRelativeLayoutListener(new MyRelativeLayout.OnMyRelativeLayoutListener() {
			@Override
			public void onViewSize(int width, int height) {
				parentWidth = width;
				parentHeight = height;
			}
		});
        context = this;
		initTextlayout();
		initAttributelayout();
		initEditlayout();
		
		// The polling thread starts here, after initAttributelayout has assigned the buttons that
		// viewStateHandler toggles.
		isrun = true;
		new Thread(this).start();
		
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			// A share (ACTION_SEND) carries the GIF in EXTRA_STREAM; any other launch reads the
			// data Uri, which is null for a plain start.
			if(Intent.ACTION_SEND.equals(action)) {
				gifFromUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			}else {
				gifFromUri = intent.getData();
			}
			// A Uri turns the source into mode 2. With no Uri, bz keeps whatever value the static
			// field already holds.
			if (gifFromUri != null) {
				// 读取的内容的URI
				bz = 2;
			}
		}
		
		gudingJiawenziView.setOnFinishInitListener(new GudingJiawenziView.OnFinishInitListener() {
			@Override
			public void onViewFinishInit() {
				// Touch on the overlay is switched off at start; this file only enables or
				// disables drawing through setIsDrawNow.
				gudingJiawenziView.setTouchCanable(false);
				// Mode 0 starts the picker (request 12) and also shows gifselectdialog, so the
				// prompt is there if the user comes back without a GIF. Mode 2 clears any stale
				// static path so that showPictureOfGif falls through to gifFromUri.
				if(bz == 0){
					PhotoActivity.COUNT = 1;
					PhotoActivity.PictureType = PhotoActivity.GIF;
					Intent intent = new Intent();
					intent.setClass(context, PhotoActivity.class);
					startActivityForResult(intent, 12);
					gifselectdialog();
				}else if (bz == 1){
					showPictureOfGif();
				}else if (bz == 2){
					gifFromPath = null;
					showPictureOfGif();
				}
			}
		});
	}

	private MessageShowDialog gifselectlDialog = null;
	private Uri gifFromUri = null;
	/**
	 * Non-cancelable prompt shown when no GIF is loaded yet. It is also reopened after a format
	 * error. Cancel finishes the activity; the second button opens the GIF picker again with
	 * request 12.
	 */
	private void gifselectdialog(){
		gifselectlDialog = new MessageShowDialog(context);
		gifselectlDialog.setCancelable(false);
		gifselectlDialog.setTitle("提示");
		gifselectlDialog.setMessage("请先选择GIF动态图片");
		gifselectlDialog.setButton1Name("取消");
		gifselectlDialog.setButton2Name("去相册选择");
		gifselectlDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
			@Override
			public void onButton1Click() {
				finish();
				gifselectlDialog.dismiss();
			}
			
			@Override
			public void onButton2Click() {
				PhotoActivity.COUNT = 1;
				PhotoActivity.PictureType = PhotoActivity.GIF;
				Intent intent = new Intent();
				intent.setClass(context, PhotoActivity.class);
				startActivityForResult(intent, 12);
			}
		});
		gifselectlDialog.show();
	}



	/**加载动图**/
	private void showPictureOfGif(){
		// A file path wins over a Uri when both are set. initViewSize runs before the frames are
		// decoded so that the views are sized first. Each frame and its delay are appended to
		// gifShuxings. The on-screen animation is then started from the same source through
		// ShowGif. Any failure while opening or decoding finishes the activity with a "missing
		// image" toast.
		GifImageDecoder gifImageDecoder = new GifImageDecoder();
		try {
			InputStream isc = null;
			if (gifFromPath != null) {
				isc = new FileInputStream(gifFromPath);
			}else if (gifFromUri != null) {
				isc = context.getContentResolver().openInputStream(gifFromUri);
			}
			initViewSize();
			if (isc != null) {
				int state = gifImageDecoder.read(isc);
				// A format error is treated as "not an animated image". The user is sent back to
				// the GIF picker dialog instead of the activity closing.
				if (state == GifImageDecoder.STATUS_FORMAT_ERROR) {
					Toast.makeText(GudingJiawenziActivity.this, "该图片不是动图", Toast.LENGTH_SHORT).show();
					if(gifselectlDialog != null){
						gifselectlDialog.dismiss();
					}
					gifselectdialog();
					return;
				}
				int count = gifImageDecoder.getFrameCount();
				for (int i = 0; i < count; i++) {
					Bitmap item = gifImageDecoder.getFrame(i);
					GifShuxing gifShuxing = new GifShuxing();
					gifShuxing.delayTime = gifImageDecoder.getDelay(i);
					gifShuxing.imageBitmap = item;
					gifShuxings.add(gifShuxing);
				}
				if (gifFromPath != null) {
					ShowGif show = new ShowGif(GudingJiawenziActivity.this, gifFromPath, jiawenzi_imageview);
					show.show();
				}else if (gifFromUri != null) {
					// For a shared Uri, the display reads the GIF through the content resolver, as
					// the frames were.
					ShowGif show = new ShowGif(GudingJiawenziActivity.this, gifFromUri.toString(), jiawenzi_imageview);
					show.show();
				}
			} else {
				// Neither a path nor a Uri opened a stream, so there is nothing to edit.
				finish();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			finish();
			Toast.makeText(GudingJiawenziActivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
			e.printStackTrace();
			finish();
			Toast.makeText(GudingJiawenziActivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fits the GIF inside the display area while keeping its aspect ratio, then gives the overlay
	 * the same size. For example, a 400x300 GIF (ratio 1.333) in a 1080x1500 area (ratio 0.72)
	 * fails the >= test, so the view becomes 1080 wide and 1080/1.333 = 810 high. In a 1080x600
	 * area (ratio 1.8) it becomes 600*1.333 = 800 wide and 600 high.
	 */
	private void initViewSize(){
		Bitmap bitmap = null;
		try {
			// A GIF that came in through a shared Uri is read through the content resolver.
			InputStream isc = gifFromPath != null ? new FileInputStream(gifFromPath)
					: context.getContentResolver().openInputStream(gifFromUri);
			// BitmapFactory decodes only a single image from the stream, which is enough to read
			// the GIF's width and height.
			bitmap = BitmapFactory.decodeStream(isc);
			isc.close();
			gifWidth = bitmap.getWidth();
			gifHeight = bitmap.getHeight();
		} catch (IOException e) {
			// On an I/O error the views keep their layout sizes and gifWidth/gifHeight keep their
			// previous values.
			return;
		}
		float japectRatio = (float)gifWidth*1.0f/gifHeight;
		float parectRatio = (float)parentWidth*1.0f/parentHeight;
		ViewGroup.LayoutParams vlp = jiawenzi_imageview.getLayoutParams();
		
		// A wider area than the GIF means height is the limiting side; otherwise width is.
		if(parectRatio >= japectRatio){
			vlp.width = (int) (parentHeight*japectRatio);
			vlp.height = parentHeight;
		}else{
			vlp.width = parentWidth;
			vlp.height = (int)(parentWidth/japectRatio);
		}
		jiawenzi_imageview.setLayoutParams(vlp);
		// The overlay copies the image view's final size, so a touch point on the overlay maps to
		// the same spot on the GIF after the uniform scale in baocun.
		vlp = gudingJiawenziView.getLayoutParams();
		vlp.width = jiawenzi_imageview.getLayoutParams().width;
		vlp.height = jiawenzi_imageview.getLayoutParams().height;
		gudingJiawenziView.setLayoutParams(vlp);
	}

	/**保存**/
	private void baocun(){
		// Starts a save. The overlay's bitmap is at screen size, so it is scaled by
		// gifWidth/viewWidth and gifHeight/viewHeight. For an 800x600 overlay on a 400x300 GIF
		// both factors are 0.5, which gives a 400x300 saveBitmap. The frames are then built off
		// the main thread only if storage write permission is held.
		Bitmap wzbitmap = gudingJiawenziView.getBitmap();
		Matrix matrix=new Matrix();
		matrix.postScale(1.0f*gifWidth/wzbitmap.getWidth(), 1.0f*gifHeight/wzbitmap.getHeight()); //长和宽放大缩小的比例

		saveBitmap = Bitmap.createBitmap(wzbitmap, 0, 0, wzbitmap.getWidth(), wzbitmap.getHeight(), matrix, true);

		boolean isGoodToSave = true;
		// Below API 23 the permission is granted at install, so the runtime check is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			int readStorage = ContextCompat.checkSelfPermission(context , Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(readStorage != PackageManager.PERMISSION_GRANTED){
				Toast.makeText(context, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
				isGoodToSave = false;
			}
		}
		if(isGoodToSave){
			jindudialog = new ProgressDialog(context);
			jindudialog.setTitle("保存中...");
			jindudialog.show();
			getBitmapsAndDelayTimes();
		}
	}

	/**
	 * Created without a Looper argument during field initialisation, so it handles messages on the
	 * main thread. 0 means all frames are built and encoding starts; 1 means building failed and
	 * the activity closes; 2 refreshes the progress title from the static log.
	 */
	Handler saveHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				makeGifWithThread();

			}
			else if(msg.what == 1){
				System.gc();
				jindudialog.dismiss();
				Toast.makeText(context, "运行内存不足，保存失败", Toast.LENGTH_LONG).show();
				GudingJiawenziActivity.this.finish();
			}
			else if(msg.what == 2){
				jindudialog.setTitle(log);
			}
		}
	};

	/**
	 * Runs on a new thread so that compositing every frame does not block the UI. Old lists are
	 * cleared and replaced, then each frame is composited in order with its delay. Message 0 is
	 * sent only if the loop finishes without OutOfMemoryError or any other exception; otherwise
	 * message 1 is sent.
	 */
	private void getBitmapsAndDelayTimes(){
		new Thread(){
			@Override
			public void run() {
				try{
					if(bitmaps != null){
						bitmaps.clear();
						bitmaps = null;
					}
					if(delayTimes != null){
						delayTimes.clear();
						delayTimes = null;
					}
					bitmaps = new ArrayList<>();
					delayTimes = new ArrayList<>();
					// Reads gifShuxings from this thread while the main thread only read it after
					// loading, so the frame list must not change during a save.
					int count = gifShuxings.size();
					for(int i = 0; i < count; i++){
						bitmaps.add(getSaveBitmap(i));
						delayTimes.add(gifShuxings.get(i).delayTime);
						// The index is 0-based, so a 10-frame GIF shows 0/10 through 9/10 here;
						// GifMaker's own progress text replaces it later.
						log="进度 "+i+"/"+count;
						saveHandler.sendEmptyMessage(2);
					}
				}catch (OutOfMemoryError e) {
					saveHandler.sendEmptyMessage(1);
					return;
				} catch (Exception e) {
					saveHandler.sendEmptyMessage(1);
					return;
				}
				saveHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Hands the composited frames and delays to GifMaker with a fixed pool of 17 threads. The
	 * listener runs the rest of the save: on success it scans and opens the saved file, on error
	 * it closes the activity. Both paths release the frame lists.
	 */
	private void makeGifWithThread(){
		GifMaker gifMaker = new GifMaker(this,Executors.newFixedThreadPool(17));
		gifMaker.makeGifInThread(bitmaps, delayTimes, new GifMaker.OnGifMakerListener() {
			@Override
			public void onMakeGifSucceed(String path) {
				File file = new File(path);
				// The success callback still checks that the file exists, and if it does not, it
				// reports a failure without closing the activity.
				if(file.exists()){
					jindudialog.setCancelable(true);
					jindudialog.dismiss();
					Toast.makeText(context, "保存成功!", Toast.LENGTH_LONG).show();
					// Asks the media scanner to index the new file so that it shows up in gallery
					// apps.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
					Intent intent=new Intent();
					intent.setClass(GudingJiawenziActivity.this, ImageShowActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("path", path);
					intent.putExtras(bundle);
					// Opens the saved GIF in ImageShowActivity, passing its path under the "path"
					// key.
					startActivityForResult(intent,1010);
				}
				else{
					jindudialog.dismiss();
					Toast.makeText(context, "保存失败!", Toast.LENGTH_LONG).show();
				}
				// The frame lists are dropped after each save, so every save starts again from
				// gifShuxings and saveBitmap.
				if(bitmaps != null){
					bitmaps.clear();
					bitmaps = null;
				}
				if(delayTimes != null){
					delayTimes.clear();
					delayTimes = null;
				}
			}

			@Override
			public void onMakeProgress(String pro) {
				log="进度 "+pro;
				jindudialog.setTitle(log);
			}

			@Override
			public void onMakeError() {
				System.gc();
				jindudialog.dismiss();
				Toast.makeText(context, "出错了，保存失败", Toast.LENGTH_LONG).show();
				if(bitmaps != null){
					bitmaps.clear();
					bitmaps = null;
				}
				if(delayTimes != null){
					delayTimes.clear();
					delayTimes = null;
				}
				GudingJiawenziActivity.this.finish();
			}
		});
	}

	/**
	 * Builds one output frame at the GIF's pixel size in ARGB_8888 (4 bytes per pixel): the
	 * decoded frame first, then the scaled overlay on top at the origin. A 400x300 GIF needs
	 * 480,000 bytes per frame, so 50 frames hold about 24 MB in bitmaps at once, which is why the
	 * worker thread catches OutOfMemoryError.
	 */
	private Bitmap getSaveBitmap(int index){
		Paint paint =new Paint();
		Bitmap b1 = gifShuxings.get(index).imageBitmap;
		Bitmap bb = Bitmap.createBitmap(gifWidth, gifHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bb);
		canvas.drawBitmap(b1, 0, 0, paint);
		canvas.drawBitmap(saveBitmap, 0, 0, paint);
		return bb;
	}

	/**
	 * Receives the overlay's current shape type from run() every 200 ms and shows only the
	 * attribute buttons that apply. Text and bubble text get colour, opacity, font and edit.
	 * Pictures get opacity only. Arrows get colour and opacity. Freehand curves get all drawing
	 * options, or only stroke width while the eraser is on. Straight lines get colour, stroke and
	 * opacity. Any other type, such as circles and rectangles, gets colour, stroke, fill and
	 * opacity.
	 */
	Handler viewStateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == gudingJiawenziView.WENZI){
				colorButton.setVisibility(View.VISIBLE);
				strokeWidthButton.setVisibility(View.GONE);
				fillButton.setVisibility(View.GONE);
				opacityButton.setVisibility(View.VISIBLE);
				fontButton.setVisibility(View.VISIBLE);
				editTextButton.setVisibility(View.VISIBLE);
			}
			else if(msg.what == gudingJiawenziView.QIPAOWENZI){
				colorButton.setVisibility(View.VISIBLE);
				strokeWidthButton.setVisibility(View.GONE);
				fillButton.setVisibility(View.GONE);
				opacityButton.setVisibility(View.VISIBLE);
				fontButton.setVisibility(View.VISIBLE);
				editTextButton.setVisibility(View.VISIBLE);
			}
			else if(msg.what == gudingJiawenziView.TUPIAN){
				colorButton.setVisibility(View.GONE);
				strokeWidthButton.setVisibility(View.GONE);
				fillButton.setVisibility(View.GONE);
				opacityButton.setVisibility(View.VISIBLE);
				fontButton.setVisibility(View.GONE);
				editTextButton.setVisibility(View.GONE);
			}
			else if(msg.what == gudingJiawenziView.JIANTOU){
				colorButton.setVisibility(View.VISIBLE);
				strokeWidthButton.setVisibility(View.GONE);
				fillButton.setVisibility(View.GONE);
				opacityButton.setVisibility(View.VISIBLE);
				fontButton.setVisibility(View.GONE);
				editTextButton.setVisibility(View.GONE);
			}
			else if(msg.what == gudingJiawenziView.QUXIAN){
				// Eraser mode shares the curve type, so isXiangpica is checked to hide colour,
				// fill and opacity while erasing.
				if(gudingJiawenziView.isXiangpica()){
					colorButton.setVisibility(View.GONE);
					strokeWidthButton.setVisibility(View.VISIBLE);
					fillButton.setVisibility(View.GONE);
					opacityButton.setVisibility(View.GONE);
					fontButton.setVisibility(View.GONE);
					editTextButton.setVisibility(View.GONE);
				}else{
					colorButton.setVisibility(View.VISIBLE);
					strokeWidthButton.setVisibility(View.VISIBLE);
					fillButton.setVisibility(View.VISIBLE);
					opacityButton.setVisibility(View.VISIBLE);
					fontButton.setVisibility(View.GONE);
					editTextButton.setVisibility(View.GONE);
				}
			}
			else if(msg.what == gudingJiawenziView.ZHIXIAN){
				colorButton.setVisibility(View.VISIBLE);
				strokeWidthButton.setVisibility(View.VISIBLE);
				fillButton.setVisibility(View.GONE);
				opacityButton.setVisibility(View.VISIBLE);
				fontButton.setVisibility(View.GONE);
				editTextButton.setVisibility(View.GONE);
			}
			else{
				colorButton.setVisibility(View.VISIBLE);
				strokeWidthButton.setVisibility(View.VISIBLE);
				fillButton.setVisibility(View.VISIBLE);
				opacityButton.setVisibility(View.VISIBLE);
				fontButton.setVisibility(View.GONE);
				editTextButton.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Body of the polling thread started in onCreate. It posts getTuXing's value to
	 * viewStateHandler so that the button changes happen on the main thread. An interrupted sleep
	 * is ignored and the loop keeps running until isrun is false.
	 */
	@Override
	public void run() {
		while (isrun) {
			viewStateHandler.sendEmptyMessage(gudingJiawenziView.getTuXing());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Wires the top edit bar, whose first and last buttons depend on visibleLayout. In add mode
	 * they clear everything and save. In draw mode they change the shape and go back to add mode.
	 * In edit mode they discard the new element with an undo and commit it with
	 * setDrawBitmapComplete.
	 */
	private void initEditlayout(){
		huihua_editlayout = (LinearLayout) findViewById(R.id.huihua_editlayout);
		huihua_editlayout.setVisibility(View.VISIBLE);
		huihua_clear = (Button)findViewById(R.id.huihua_clear);
		huihua_clear .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(visibleLayout == AddTextLayout){
					qingchudialog();
				}else if(visibleLayout == DrawTextLayout){
					tuxingdialog();
				}else if(visibleLayout == EditTextLayout){
					// The layout switch comes before setCexiao, so the overlay leaves drawing mode
					// (setIsDrawNow(false)) before the pending element is undone.
					visibleAddTextLayout();
					gudingJiawenziView.setCexiao();
				}
			}
		});


		huihua_cx = (Button)findViewById(R.id.huihua_cx);
		huihua_cx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gudingJiawenziView.setCexiao();
			}
		});

		huihua_hf = (Button)findViewById(R.id.huihua_hf);
		huihua_hf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gudingJiawenziView.setHuifu();
			}
		});

		huihua_bc = (Button)findViewById(R.id.huihua_bc);
		huihua_bc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(visibleLayout == AddTextLayout){
					baocun();
				}else if(visibleLayout == DrawTextLayout){
					visibleAddTextLayout();
				}else if(visibleLayout == EditTextLayout){
					visibleAddTextLayout();
					gudingJiawenziView.setDrawBitmapComplete();
				}
			}

		});
	}

	/**
	 * Wires the add-mode toolbar. Text, arrow and picture start a selection flow that ends in
	 * visibleEditTextLayout; draw switches straight to DrawTextLayout.
	 */
	private void initTextlayout(){
		huihua_textlayout = (LinearLayout) findViewById(R.id.huihua_textlayout);
		huihua_textlayout.setVisibility(View.VISIBLE);
		Button addtext = (Button)findViewById(R.id.huihua_addtext);
		addtext .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addTextDialog();
			}
		});

		Button arrow = (Button)findViewById(R.id.huihua_arrow);
		arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectArrowDialog();
			}
		});

		Button addpictrue = (Button)findViewById(R.id.huihua_addpictrue);
		addpictrue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPicture();
			}
		});

		Button draw = (Button)findViewById(R.id.huihua_draw);
		draw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				visibleDrawLayout();
			}
		});
	}

	/**
	 * Wires the attribute toolbar, hidden until an edit or draw mode slides it in. Font and
	 * edit-text start hidden; from then on the polling handler decides each button's visibility.
	 */
	private void initAttributelayout(){
		huihua_attributelayout = (LinearLayout) findViewById(R.id.huihua_attributelayout);
		huihua_attributelayout.setVisibility(View.GONE);
		colorButton = (Button)findViewById(R.id.huihua_ys);
		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ysdialog();
			}
		});

		strokeWidthButton = (Button)findViewById(R.id.huihua_cuxi);
		strokeWidthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cuxidialog();
			}
		});

		fillButton = (Button)findViewById(R.id.huihua_tc);
		fillButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the fill flag and its label together, then pushes the new value to the
				// overlay.
				if(istianchong){
					istianchong = false;
					fillButton.setText("填充:关");
				}else{
					istianchong = true;
					fillButton.setText("填充:开");
				}
				gudingJiawenziView.setTianchong(istianchong);
			}
		});

		opacityButton = (Button)findViewById(R.id.huihua_tmd);
		opacityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tmddialog();
			}
		});

		fontButton = (Button)findViewById(R.id.huihua_zt);
		fontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xuanzezitidialog();
			}
		});
		fontButton.setVisibility(View.GONE);

		editTextButton = (Button)findViewById(R.id.huihua_gh);
		editTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ghWenzidialog();
			}
		});
		editTextButton.setVisibility(View.GONE);

	}

	/**切换到添加文字界面**/
	private void visibleAddTextLayout(){
		// Returns to add mode. Drawing is turned off at once. The attribute bar slides out, and
		// only when that animation ends does the text bar slide in. At the same time the edit bar
		// hides, takes its add-mode labels (clear, save, undo/redo visible) and a white
		// background, and slides back in. The labels change inside onAnimationEnd so that they
		// never switch while the bar is visible.
		gudingJiawenziView.setIsDrawNow(false);
		visibleLayout = AddTextLayout;
		setAnimationBottomOut(huihua_attributelayout).setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				huihua_attributelayout.setVisibility(View.GONE);
				setAnimationBottomIn(huihua_textlayout).setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						huihua_textlayout.setVisibility(View.VISIBLE);
					}
				});
			}
		});

		setAnimationTopOut(huihua_editlayout).setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				huihua_clear.setText("清空");
				huihua_clear.setTextColor(Color.argb(255,100,100,80));
				huihua_cx.setVisibility(View.VISIBLE);
				huihua_hf.setVisibility(View.VISIBLE);
				huihua_bc.setText("保存");
				huihua_bc.setTextColor(Color.argb(255,255,68,68));
				huihua_editlayout.setBackgroundColor(Color.rgb(255, 255, 255));
				setAnimationTopIn(huihua_editlayout).setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						huihua_editlayout.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	/**切换到编辑文字界面**/
	private void visibleEditTextLayout(){
		// Enters edit mode for a newly placed element. Drawing is turned on, the text bar hands
		// over to the grey attribute bar, and the edit bar comes back as discard/confirm with undo
		// and redo hidden, since its ends now act on the single pending element.
		gudingJiawenziView.setIsDrawNow(true);
		visibleLayout = EditTextLayout;
		huihua_attributelayout.setBackgroundColor(Color.rgb(210, 210, 210));
		setAnimationBottomOut(huihua_textlayout).setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				huihua_textlayout.setVisibility(View.GONE);
				setAnimationBottomIn(huihua_attributelayout).setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						huihua_attributelayout.setVisibility(View.VISIBLE);
					}
				});
			}
		});

		setAnimationTopOut(huihua_editlayout).setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				huihua_clear.setText("放弃");
				huihua_clear.setTextColor(Color.RED);
				huihua_cx.setVisibility(View.INVISIBLE);
				huihua_hf.setVisibility(View.INVISIBLE);
				huihua_bc.setText("确定");
				huihua_bc.setTextColor(Color.RED);
				huihua_editlayout.setBackgroundColor(Color.rgb(210, 210, 210));
				setAnimationTopIn(huihua_editlayout).setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						huihua_editlayout.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	/**
	 * Enters drawing mode. It mirrors visibleEditTextLayout, but the edit bar ends read "change
	 * shape" and "finish drawing". Undo and redo visibility is not changed here, so they stay as
	 * the previous mode left them.
	 */
	private void visibleDrawLayout(){
		gudingJiawenziView.setIsDrawNow(true);
		visibleLayout = DrawTextLayout;
		huihua_attributelayout.setBackgroundColor(Color.rgb(210, 210, 210));
		setAnimationBottomOut(huihua_textlayout).setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				huihua_textlayout.setVisibility(View.GONE);
				setAnimationBottomIn(huihua_attributelayout).setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						huihua_attributelayout.setVisibility(View.VISIBLE);
					}
				});
			}
		});

		setAnimationTopOut(huihua_editlayout).setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				huihua_clear.setText("更换图形");
				huihua_clear.setTextColor(Color.RED);
				huihua_bc.setText("完成绘画");
				huihua_bc.setTextColor(Color.RED);
				huihua_editlayout.setBackgroundColor(Color.rgb(210, 210, 210));
				setAnimationTopIn(huihua_editlayout).setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						huihua_editlayout.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	/**设置显示动画**/
	private AnimationSet setAnimationTopIn(View v) {
		// Reveals a view by growing its height from 0 to full with a fade-in, pivoted at the
		// view's top edge (pivotY 0 relative to self), so it appears to unfold downward. The set
		// is returned so callers can chain the next step on its end.
		AnimationSet set = new AnimationSet(true);
		set.setDuration(time);
		AlphaAnimation alpha = new AlphaAnimation(0,1);
		alpha.setDuration(time);
		set.addAnimation(alpha);
		ScaleAnimation scale = new ScaleAnimation(1,1,0,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
		scale.setDuration(time);
		set.addAnimation(scale);
		v.startAnimation(set);
		return set;
	}
	/**设置隐藏动画**/
	private AnimationSet setAnimationTopOut(View v) {
		// Hides a view by shrinking its height to 0 toward its top edge while fading out. The
		// view's visibility is not changed, so callers set it in onAnimationEnd.
		AnimationSet set = new AnimationSet(true);
		set.setDuration(time);
		AlphaAnimation alpha = new AlphaAnimation(1,0);
		alpha.setDuration(time);
		set.addAnimation(alpha);
		ScaleAnimation scale = new ScaleAnimation(1,1,1,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
		scale.setDuration(time);
		set.addAnimation(scale);
		v.startAnimation(set);
		return set;
	}

	/**
	 * Same as setAnimationTopIn, but pivoted at the bottom edge (pivotY 1), so the view grows
	 * upward from the bottom; used for the lower toolbars.
	 */
	private AnimationSet setAnimationBottomIn(View v) {
		AnimationSet set = new AnimationSet(true);
		set.setDuration(time);
		AlphaAnimation alpha = new AlphaAnimation(0,1);
		alpha.setDuration(time);
		set.addAnimation(alpha);
		ScaleAnimation scale = new ScaleAnimation(1,1,0,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
		scale.setDuration(time);
		set.addAnimation(scale);
		v.startAnimation(set);
		return set;
	}
	/**设置隐藏动画**/
	private AnimationSet setAnimationBottomOut(View v) {
		// Shrinks the view toward its bottom edge while fading out; the pair of
		// setAnimationBottomIn.
		AnimationSet set = new AnimationSet(true);
		set.setDuration(time);
		AlphaAnimation alpha = new AlphaAnimation(1,0);
		alpha.setDuration(time);
		set.addAnimation(alpha);
		ScaleAnimation scale = new ScaleAnimation(1,1,1,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
		scale.setDuration(time);
		set.addAnimation(scale);
		v.startAnimation(set);
		return set;
	}

	/**
	 * 清空模式时的提示框
	 */
	private void qingchudialog(){
		// Confirmation before setQingchu wipes the overlay; cancel only closes the dialog.
		final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
		messageShowDialog.setTitle("提示");
		messageShowDialog.setMessage("你确定要清除全部内容吗？");
		messageShowDialog.setButton1Name("取消");
		messageShowDialog.setButton2Name("确定");
		messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
			@Override
			public void onButton1Click() {
				messageShowDialog.dismiss();
			}
			@Override
			public void onButton2Click() {
				gudingJiawenziView.setQingchu();
				messageShowDialog.dismiss();
			}
		});
		messageShowDialog.show();
	}

	/**
	 * 选择文字对话框
	 */
	public void addTextDialog() {
		// Maps the five list positions to text flows. 0 and 2 ask for a single-line or vertical
		// string. 1 opens WztpActivity (request 1004), which returns a rendered image path. 3
		// picks a bubble and then asks for text. 4 offers watermarks. The list closes after any
		// choice.
		final ListDialog listDialog = new ListDialog(GudingJiawenziActivity.this, ListDialog.LinearLayoutType, 0);
		listDialog.setTitle("请选择文字类型");
		listDialog.setButtonCancelName("取消");
		List<String> list = new ArrayList<>();
		list.add("单行文字");
		list.add("多行文字");
		list.add("竖向文字");
		list.add("气泡文字");
		list.add("文字水印");
		listDialog.setDatas(list);
		listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
			@Override
			public void onListDialogSelect(int position) {
				if(position == 0){
					wenzidialog(gudingJiawenziView.HXWENZI);
				}else if(position == 1){
					WztpActivity.isEdit = true;
					Intent intent = new Intent();
					intent.setClass(context, WztpActivity.class);
					startActivityForResult(intent, 1004);
				}else if(position == 2){
					wenzidialog(gudingJiawenziView.SXWENZI);
				}else if(position == 3){
					selectTextBubble();
				}else if(position == 4){
					selectWatermark();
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
	
	/**
	 * 颜色选择对话框
	 */
	public void ysdialog(){
		// Opens preset to the overlay's current colour. Each change is applied to the overlay at
		// once, and both buttons only dismiss, so the colour in effect when the dialog closes is
		// the last one chosen.
		final ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(GudingJiawenziActivity.this);
		mColorSelectDialog.setRealTimeSelect(true);
		mColorSelectDialog.setOnColorSelectDialogListener(new ColorSelectDialog.OnColorSelectDialogListener() {
			@Override
			public void realTimeSelectColor(int red, int green, int blue) {
				gudingJiawenziView.setColor(red, green, blue);
			}
			@Override
			public void onButton1Click(int red, int green, int blue) {
				mColorSelectDialog.dismiss();
			}
			@Override
			public void onButton2Click(int red, int green, int blue) {
				mColorSelectDialog.dismiss();
			}
		});
		mColorSelectDialog.setColor(gudingJiawenziView.getWzred(), gudingJiawenziView.getWzgreen(), gudingJiawenziView.getWzblue());
		mColorSelectDialog.setTitle("画笔颜色");
		mColorSelectDialog.setButton1Name("取消");
		mColorSelectDialog.setButton2Name("确定");
		mColorSelectDialog.show();
	}

	/**
	 * Starts the single-image picker (request 2); the chosen picture goes through
	 * ShowPictrueActivity (request 21) before it is placed.
	 */
	private void selectPicture(){
		PhotoActivity.COUNT = 1;
		PhotoActivity.PictureType = PhotoActivity.IMAGE;
		Intent intent = new Intent();
		intent.setClass(context, PhotoActivity.class);
		startActivityForResult(intent, 2);
	}

	/**
	 * 选择图形对话框
	 */
	public void tuxingdialog() {
		// Positions 0–5 select a shape type on the overlay; position 6 switches the overlay to the
		// eraser through setXiangpica instead of a shape constant.
		final ListDialog listDialog = new ListDialog(context,ListDialog.GridLayoutType,2);
		listDialog.setTitle("选择图形");
		listDialog.setButtonCancelName("取消");
		List<String> list = new ArrayList<>();
		list.add("曲线");
		list.add("直线");
		list.add("圆");
		list.add("椭圆");
		list.add("直角矩形");
		list.add("圆角矩形");
		list.add("橡皮擦");
		listDialog.setDatas(list);
		listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
			@Override
			public void onListDialogSelect(int position) {
				switch (position) {
					case 0:
						gudingJiawenziView.setTuXing(gudingJiawenziView.QUXIAN);
						break;
					case 1:
						gudingJiawenziView.setTuXing(gudingJiawenziView.ZHIXIAN);
						break;
					case 2:
						gudingJiawenziView.setTuXing(gudingJiawenziView.YUAN);
						break;
					case 3:
						gudingJiawenziView.setTuXing(gudingJiawenziView.TUOYUAN);
						break;
					case 4:
						gudingJiawenziView.setTuXing(gudingJiawenziView.ZHIJIAOJUXING);
						break;
					case 5:
						gudingJiawenziView.setTuXing(gudingJiawenziView.YUANJIAOJUXING);
						break;
					case 6:
						gudingJiawenziView.setXiangpica();
						break;
					default:
						break;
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

	/**
	 * 线条粗细对话框
	 */
	public void cuxidialog() {
		// Stroke width from 1 to 100, applied to the overlay live as the bar moves; both buttons
		// only dismiss.
		final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
		seekBarDialog.setRealTimeChanged(true);
		seekBarDialog.setTitle("线条粗细");
		seekBarDialog.setButton1Name("取消");
		seekBarDialog.setButton2Name("确定");
		seekBarDialog.setMaxprogress(100);
		seekBarDialog.setMinprogress(1);
		seekBarDialog.setProgress(gudingJiawenziView.getCuxi());
		seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {
			@Override
			public void onRealTimeProgressChanged(int progress) {
				gudingJiawenziView.setCuxi(progress);
			}
			@Override
			public void onButton1Click(int progress) {
				seekBarDialog.dismiss();
			}

			@Override
			public void onButton2Click(int progress) {
				seekBarDialog.dismiss();
			}
		});
		seekBarDialog.show();
	}

	/**
	 * 透明度对话框
	 */
	public void tmddialog() {
		// Opacity slider from 0 to 200, starting from the overlay's current getTmd value and
		// applied live.
		final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
		seekBarDialog.setRealTimeChanged(true);
		seekBarDialog.setTitle("透明度");
		seekBarDialog.setButton1Name("取消");
		seekBarDialog.setButton2Name("确定");
		seekBarDialog.setMaxprogress(200);
		seekBarDialog.setMinprogress(0);
		seekBarDialog.setProgress(gudingJiawenziView.getTmd());
		seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {
			@Override
			public void onRealTimeProgressChanged(int progress) {
				gudingJiawenziView.setTmd(progress);
			}
			@Override
			public void onButton1Click(int progress) {
				seekBarDialog.dismiss();
			}

			@Override
			public void onButton2Click(int progress) {
				seekBarDialog.dismiss();
			}
		});
		seekBarDialog.show();
	}

	/**
	 * 
	 * 文字输入对话框
	 */
	public void wenzidialog(final int wzlx) {
		// Asks for the string to place with the given text type (HXWENZI or SXWENZI). An empty
		// string keeps the dialog open with a toast. Otherwise the text is placed and the screen
		// switches to edit mode for it.
		final TextInputDialog textInputDialog = new TextInputDialog(context);
		textInputDialog.setTitle("请输入文字");
		textInputDialog.setButton1Name("取消");
		textInputDialog.setButton2Name("确定");
		textInputDialog.setTextForEdit("");
		textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
			@Override
			public void onButton1Click(String text) {
				textInputDialog.dismiss();
			}
			@Override
			public void onButton2Click(String text) {
				if(!text.equals("")){
					gudingJiawenziView.setWz(text, wzlx);
					visibleEditTextLayout();
					textInputDialog.dismiss();
				}else{
					Toast.makeText(context, "您没有输入！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		textInputDialog.show();
	}

	private void selectArrowDialog(){
		// Shows the arrow images in a picker. The overlay's arrows are numbered from 1, so grid
		// position 0 becomes arrow 1.
		final ImagelistDialog imagelistDialog = new ImagelistDialog(context, 2, ImagelistDialog.GridLayoutType);
		imagelistDialog.setTitle("选择箭头");
		imagelistDialog.setBitmaps(new ArrowManager().getAllArrowBitmap(800, 0, 0, 0));
		imagelistDialog.setOnImagelistDialogListener(new ImagelistDialog.OnImagelistDialogListener() {
			@Override
			public void selectBitmap(Bitmap bitmap, int position) {
				gudingJiawenziView.setArrow(position + 1);
				visibleEditTextLayout();
				imagelistDialog.dismiss();
			}

			@Override
			public void onButtonCancel() {
				imagelistDialog.dismiss();
			}
		});
		imagelistDialog.show();
	}
	/**
	 * 选择气泡对话框
	 */
	private void selectTextBubble(){
		// Two-step flow: the bubble choice closes its dialog, then a text dialog asks for the
		// words. Only non-empty text places the bubble and enters edit mode.
		final TextBubbleSelectDialog dialog = new TextBubbleSelectDialog(context);
		dialog.setTitle("气泡文字");
		dialog.setOnSelectTextBubbleListener(new TextBubbleSelectDialog.OnSelectTextBubbleListener() {
			@Override
			public void selectTextBubble(final TextBubble textBubble) {
				dialog.dismiss();
				/*选择气泡后调用文字输入对话框*/
                final TextInputDialog inputDialog = new TextInputDialog(context);
				inputDialog.setTitle("请输入文字");
				inputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
					@Override
					public void onButton1Click(String text) {
						inputDialog.dismiss();
					}

					@Override
					public void onButton2Click(String text) {
						if(!text.equals("")){
							gudingJiawenziView.setTextBubblesTupian(text,textBubble);
							visibleEditTextLayout();
							inputDialog.dismiss();
						}else{
							Toast.makeText(context, "请输入文字", Toast.LENGTH_SHORT).show();
						}
					}
				});
				inputDialog.show();
			}

			@Override
			public void onButtonCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
    
    /**
	 * 选择文字水印对话框
	 */
	private void selectWatermark(){
		// The only listed entry places today's date, formatted yyyy/MM/dd, as single-line text and
		// enters edit mode.
		final ListDialog listDialog = new ListDialog(context, ListDialog.GridLayoutType, 2);
		listDialog.setTitle("选择水印");
		listDialog.setButtonCancelName("取消");
		final List<String> datas = new ArrayList<>();
		datas.add("日期水印");
		listDialog.setDatas(datas);
		listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
			@Override
			public void onListDialogSelect(int position) {
				if (datas.get(position).equals("日期水印")) {
					gudingJiawenziView.setWz(Utils.getTimeWithFormat("yyyy/MM/dd"),gudingJiawenziView.HXWENZI);
					visibleEditTextLayout();
					listDialog.dismiss();
				}
				else if(datas.get(position).equals("位置水印")){
					listDialog.dismiss();
				}
			}
			@Override
			public void onButtonCancel() {
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

	/**
	 * 
	 * 更换文字对话框
	 */
	public void ghWenzidialog() {
		// Prefilled with the current element's text; a non-empty reply replaces it through
		// genghuanWz and the mode stays as it is.
		final TextInputDialog textInputDialog = new TextInputDialog(context);
		textInputDialog.setTitle("请更改文字");
		textInputDialog.setButton1Name("取消");
		textInputDialog.setButton2Name("确定");
		textInputDialog.setTextForEdit(gudingJiawenziView.getWz());
		textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
			@Override
			public void onButton1Click(String text) {
				textInputDialog.dismiss();
			}
			@Override
			public void onButton2Click(String text) {
				if(!text.equals("")){
					gudingJiawenziView.genghuanWz(text);
					textInputDialog.dismiss();
				}else{
					Toast.makeText(context, "您没有输入！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		textInputDialog.show();
	}

	/**
	 * 调节文字大小对话框
	 */
	public void wzdxdialog() {
		// Text size slider from 10 to 400, starting from getWzSize and applied live as it moves.
		final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
		seekBarDialog.setRealTimeChanged(true);
		seekBarDialog.setTitle("文字大小");
		seekBarDialog.setButton1Name("取消");
		seekBarDialog.setButton2Name("确定");
		seekBarDialog.setMaxprogress(400);
		seekBarDialog.setMinprogress(10);
		seekBarDialog.setProgress(gudingJiawenziView.getWzSize());
		seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {
			@Override
			public void onRealTimeProgressChanged(int progress) {
				gudingJiawenziView.setWzSize(progress);
			}
			@Override
			public void onButton1Click(int progress) {
				seekBarDialog.dismiss();
			}

			@Override
			public void onButton2Click(int progress) {
				seekBarDialog.dismiss();
			}
		});
		seekBarDialog.show();
	}

	/**
	 * 选择字体对话框
	 */
	public void xuanzezitidialog() {
		// Choosing a typeface applies it and closes the dialog. The outline, shadow and bold
		// actions apply at once and leave the dialog open, so several can be combined.
		final TypefaceSelectDialog typefaceSelectDialog = new TypefaceSelectDialog(context);
		typefaceSelectDialog.setTitle("选择字体");
		typefaceSelectDialog.setButtonCancelName("取消");
		typefaceSelectDialog.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener() {
			@Override
			public void onTypefaceSelect(Typeface typeface) {
				gudingJiawenziView.setWzType(typeface);
				typefaceSelectDialog.dismiss();
			}
			@Override
			public void onMiaobian() {
				gudingJiawenziView.setWzMiaobian();
			}
			@Override
			public void onYinying() {
				gudingJiawenziView.setWzYinYing();
			}
			@Override
			public void onJiacu() {
				gudingJiawenziView.setWzJiacu();
			}
			@Override
			public void onButtonCancel() {
				typefaceSelectDialog.dismiss();
			}
		});
		typefaceSelectDialog.show();
	}

	/**
	 * Request code 2025 is storage, 2026 is camera and 1024 is location. A denial of the first two
	 * opens a dialog leading to settings; a location denial only shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] per,
			int[] results) {
		super.onRequestPermissionsResult(requestCode, per, results);
		if (hasAllPermissionsGranted(results)) {
            // 成功回调
			Toast.makeText(context, "获取权限成功", Toast.LENGTH_SHORT).show();
        } else {
            // 失败回调
        	if(requestCode == 2025){
        		Permissiondialog("读写存储空间");
        	}
        	if(requestCode == 2026){
        		Permissiondialog("相机拍照");
        	}
        	if(requestCode == 1024){
        		Toast.makeText(GudingJiawenziActivity.this, "获取定位失败", Toast.LENGTH_SHORT).show();
        	}
        }
	}

	/**
	 * True only when no entry is PERMISSION_DENIED, so an empty results array counts as granted.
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
	 * Non-cancelable notice naming the missing permission. Its second button opens this app's
	 * details page in system settings through a "package:" Uri.
	 */
	private void Permissiondialog(final String sqmc){
		final MessageShowDialog messageShowDialog = new MessageShowDialog(this);
		messageShowDialog.setCancelable(false);
		messageShowDialog.setTitle("提示");
		messageShowDialog.setMessage("应用缺少"+sqmc+"权限！必须对本应用开启"+sqmc+"权限才能正常使用本应用");
		messageShowDialog.setButton1Name("取消");
		messageShowDialog.setButton2Name("打开权限");
		messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
			@Override
			public void onButton1Click() {
				messageShowDialog.dismiss();
			}
			@Override
			public void onButton2Click() {
				Toast.makeText(GudingJiawenziActivity.this, "请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
		    	Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		    	intent.setData(Uri.parse("package:" + getPackageName()));
		    	startActivity(intent);
		    	messageShowDialog.dismiss();
			}
		});
		messageShowDialog.show();
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on every event except ACTION_UP. In draw mode it returns to add mode. In
		// edit mode it also undoes the pending element. In add mode it asks before finishing. The
		// method returns false without calling super, so no key event goes on to the default
		// dispatch.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)&& (event.getAction() != KeyEvent.ACTION_UP)) {
			if(visibleLayout == DrawTextLayout){
				visibleAddTextLayout();
			}else if(visibleLayout == EditTextLayout){
				visibleAddTextLayout();
				gudingJiawenziView.setCexiao();
			}else{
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
						GudingJiawenziActivity.this.finish();
					}
				});
				messageShowDialog.show();
			}
		}
		return false;
	}
	
	/**
	 * Results from the pickers and editors are read from the static PhotoActivity.resultPhotos
	 * rather than from the Intent for requests 12 and 2. For every request handled here, a file of
	 * 1024 bytes or less is treated as missing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GIF picker result. No result list finishes the activity. A valid file closes the prompt,
		// stores the path and loads the GIF. An empty selection or a missing file also finishes,
		// since there is nothing to edit.
		if (requestCode == 12) { // 选择动图返回
			try {
				if (PhotoActivity.resultPhotos == null) {
					finish();
					return;
				}
				if (PhotoActivity.resultPhotos.size() > 0) {
					for(Photo photo:PhotoActivity.resultPhotos){
						String path = photo.filePath;
						if(path == null){
							Toast.makeText(GudingJiawenziActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						File f=new File(path);
						if(f.exists()&&f.isFile()&&f.length() > 1024){
							try {
								// gifselectlDialog was created in the bz == 0 start path, which is
								// what launches request 12 here.
								gifselectlDialog.dismiss();
								gifFromPath = path;
								showPictureOfGif();
							} catch (OutOfMemoryError e) {
								System.gc();
								Toast.makeText(GudingJiawenziActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
								finish();
								return;
							}
						}else{
							finish();
							Toast.makeText(GudingJiawenziActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					finish();
					Toast.makeText(context, "您没有选择图片!", Toast.LENGTH_SHORT).show();
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				finish();
				Toast.makeText(GudingJiawenziActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
			}
		}
		
		// A picked picture is not placed directly; its absolute path is sent to
		// ShowPictrueActivity, and the result comes back as request 21.
		if(requestCode == 2){
			try {
				if (PhotoActivity.resultPhotos == null) {
					return;
				}
				if (PhotoActivity.resultPhotos.size() > 0) {
					for(Photo photo:PhotoActivity.resultPhotos){
						String path = photo.filePath;
						if(path == null){
							Toast.makeText(GudingJiawenziActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
							return;
						}
						File f=new File(path);
						if(f.exists()&&f.isFile()&&f.length() > 1024){
							Intent intent=new Intent();
							intent.setClass(GudingJiawenziActivity.this, ShowPictrueActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("path", f.getAbsolutePath());
							intent.putExtras(bundle);
							startActivityForResult(intent,21);
						}else{
							Toast.makeText(GudingJiawenziActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				Toast.makeText(GudingJiawenziActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
			}
		}
		// The processed picture path comes back in the "path" extra; a valid file is added to the
		// overlay as a picture element and the screen enters edit mode.
		if(requestCode == 21){
			try{
				if(data != null){
					String path = data.getStringExtra("path");
					if(path == null || path.equals("")){
						Toast.makeText(GudingJiawenziActivity.this, "您没有选择图片！", Toast.LENGTH_SHORT).show();
						return;
					}
					File file = new File(path);
					if (file.exists()&&file.isFile()&&file.length() > 1024)
					{
						gudingJiawenziView.setTupian(path);
						visibleEditTextLayout();
					}
					else {
						Toast.makeText(GudingJiawenziActivity.this, "图片不存在！", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(GudingJiawenziActivity.this, "您没有选择图片！", Toast.LENGTH_SHORT).show();
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				Toast.makeText(GudingJiawenziActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
				return;
			} catch (Exception e) {
				Toast.makeText(GudingJiawenziActivity.this, "出错！", Toast.LENGTH_SHORT).show();
			}
		}


		// Multi-line text rendered by WztpActivity arrives as an image file. After it is added as
		// a picture, the temporary file is deleted, which relies on setTupian having read it by
		// the time it returns.
		if(requestCode == 1004){
			try{
				if(data != null){
					String path = data.getStringExtra("path");
					if(path == null || path.equals("")){
						Toast.makeText(GudingJiawenziActivity.this, "没有完成编辑文字！", Toast.LENGTH_SHORT).show();
						return;
					}
					File file = new File(path);
					if (file.exists()&&file.isFile()&&file.length() > 1024)
					{
						gudingJiawenziView.setTupian(path);
						visibleEditTextLayout();
						file.delete();
					}
					else {
						Toast.makeText(GudingJiawenziActivity.this, "没有完成编辑文字！", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(GudingJiawenziActivity.this, "没有完成编辑文字！", Toast.LENGTH_SHORT).show();
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				Toast.makeText(GudingJiawenziActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(GudingJiawenziActivity.this, "没有完成编辑文字！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Stops the polling loop before the window goes away, so the loop makes no more calls into the
	 * overlay after destruction.
	 */
	@Override
	protected void onDestroy() {
		isrun = false;
		if(baocunbitmap != null){
			baocunbitmap.recycle();
			baocunbitmap = null;
		}
		System.gc();
		super.onDestroy();
	}
}
