/*
 * Builds an image that puts a column of user text beside a chosen picture, previews it, and saves
 * a full-resolution copy. A picture arrives from a share or view intent, a stored path, or the
 * picker flow (PhotoActivity, then ShowPictrueActivity). setTupian loads it, scales it to an
 * 800-pixel-wide preview and sets pictureHeight. Each dialog or seek bar changes shared fields
 * (text, colors, typeface, style toggles, alignment, side, width, size), then re-renders through
 * getTpjwzBitmap and scrolls toward the text. Render sizes are proportional to pictureHeight, so
 * saving reloads the original picture, swaps in its height and renders again.
 */
package com.lanmeto.tpjwz.zyjwz;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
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
import com.lanmeto.tpjwz.publics.MySeekBar.OnMySeekBarListener;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * isChangeBannerAd and isChangeChaPingAd, set in onCreate, are fields inherited from GGaoActivity.
 */
public class ZyjwzActivity extends GGaoActivity {

	private ImageView im;
	private HorizontalScrollView scrollView;
	private Context context;
	private boolean isSave;
	/**
	 * Only the exact value "image/png" makes a save use PNG; anything else saves as JPEG. It is
	 * updated when a picture comes back from ShowPictrueActivity.
	 */
	private String pictureType="image/jpeg";
	
	/**
	 * Style toggles flipped by the typeface dialog and read on every render; all start false.
	 */
	private boolean yinYing;
	private boolean miaoBian;
	private boolean jiaCu;
	/**
	 * Alignment of lines inside the text column; onCreate sets it to ALIGN_NORMAL before any
	 * render.
	 */
	private Layout.Alignment textAlign;
	private Typeface type = Typeface.DEFAULT;
	/**
	 * The 800-pixel-wide preview source that every re-render draws from; it is recycled in
	 * onDestroy.
	 */
	private Bitmap resetBitmap = null;
	/**
	 * Height that all render sizes are scaled from. It holds the preview height, except during a
	 * save, when it temporarily holds the full picture's height.
	 */
	int pictureHeight = 0;
	/**
	 * Text column width relative to a picture height of 1920, so 1080 gives a column 1080/1920 of
	 * the picture's height wide.
	 */
	int textWidth = 1080;
	/**
	 * Text to draw; null means none has been entered yet, which makes dialogs offer exit and
	 * failures reopen the picture chooser.
	 */
	private String wz=null;
	/**
	 * Passed to every render; the seek bar writes the same value into textsize and textSize.
	 */
	private int textSize=80;
	/**
	 * True puts the text column left of the picture; it also decides which way the scroll runnable
	 * scrolls.
	 */
	private boolean isleft = false;
	private int textsize = 80;
	/**
	 * Text color starts black and background white; with that pair, outlining picks the fixed hex
	 * color.
	 */
	private int wzred = 0;
	private int wzgreen = 0;
	private int wzblue = 0;
	private int bjred = 255;
	private int bjgreen = 255;
	private int bjblue = 255;

	private Bitmap baocunbitmap = null;
	/**
	 * Rebuilt on each render and finally replaced by the full-height, background-filled text
	 * column.
	 */
	private Bitmap title_bitmap = null;

	/**
	 * Origin of a picture loaded by URI; saving reloads from it only when tpPath is null.
	 */
	private Uri tpUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features and fullscreen flags are requested before any content view is set, as
		// Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isChangeBannerAd=true;  //设置是否切换横幅广告
		isChangeChaPingAd=true; //设置是否切换插屏广告
		super.setContentView(R.layout.activity_zyjwz);
		super.onCreate(savedInstanceState);
		context = this;
		textAlign = Layout.Alignment.ALIGN_NORMAL;
		scrollView = (HorizontalScrollView) findViewById(R.id.tpjwz2_scrollview);
		im = (ImageView) findViewById(R.id.tpjwz2_image);
		Button btn_ghtp = (Button) findViewById(R.id.tpjwz2_ghtp);
		btn_ghtp.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				selectPicture();
			}
		});
		
		Button btn_ghwz = (Button) findViewById(R.id.tpjwz2_ghwz);
		btn_ghwz.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				wz_dialog();
			}
		});
		
		Button btn_ggzt = (Button) findViewById(R.id.tpjwz2_ggzt);
		btn_ggzt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ggztdialog();
			}
		});
		
		Button btn_bc = (Button) findViewById(R.id.tpjwz2_bc);
		btn_bc.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				// Saving works from the original file rather than the resized preview, so the
				// output keeps the picture's full resolution.
				try {
					Bitmap newBitmap = null;
					// setTupian(String) sets tpPath, so a path-loaded picture is always preferred
					// over tpUri.
					if(tpPath==null)
					{
						InputStream in = context.getContentResolver().openInputStream(tpUri);
						newBitmap = BitmapFactory.decodeStream(in);
						in.close();
						newBitmap = Utils.rotateImageIfRequired(context, newBitmap, tpUri);
					}else
					{
						File file = new File(tpPath);
						Uri uri = Utils.getUri(context, file);
						InputStream in = new FileInputStream(file);
						newBitmap = BitmapFactory.decodeStream(in);
						in.close();
						newBitmap = Utils.rotateImageIfRequired(context, newBitmap, uri);
					}
					
					int format = pictureType.equals("image/png") ? SavePicAndShow.PNG
							: SavePicAndShow.JPEG;
					
						isSave = true;
						// pictureHeight and textWidth are changed only for this render and
						// restored afterwards, so later previews keep the preview scale.
						int h = pictureHeight;
						textWidth += 4;
						// With the full height in place, yozoom grows by the same ratio. For
						// example, a 3000-pixel-tall original gives yozoom 1.5625, and textWidth
						// 1084 gives a column of (int)(1084/1920*3000) = 1693 pixels.
						pictureHeight = newBitmap.getHeight();
						SavePicAndShow sps = new SavePicAndShow(context,getTpjwzBitmap(newBitmap, wz,
								textSize, textAlign), format);
						sps.startSave();
						isSave = false;
						pictureHeight = h;
						textWidth -= 4;

						
						// Only the reloaded original is recycled here; the composed bitmap goes to
						// SavePicAndShow.
						if (newBitmap != null && !newBitmap.isRecycled()) {
							newBitmap.recycle();
							newBitmap = null;
						}
					
				} catch (FileNotFoundException e) {
					Toast.makeText(context, "运行出错!", Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					Toast.makeText(context, "运行出错!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Button btn_wzys = (Button) findViewById(R.id.tpjwz2_wzys);
		btn_wzys.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ysdialog(0);
			}
		});
		
		Button btn_bjys = (Button) findViewById(R.id.tpjwz2_bjys);
		btn_bjys.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ysdialog(1);
			}
		});
		
		Button btn_aligin = (Button) findViewById(R.id.tpjwz2_align);
		btn_aligin.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				aligndialog();
			}
		});
		
		Button btn_wzwz = (Button) findViewById(R.id.tpjwz2_wzwz);
		btn_wzwz.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				wzwzdialog();
			}
		});
		
		
		// Size range is 15–600 in 1920-reference units; getTpjwzBitmap multiplies it by yozoom to
		// get pixels.
		MySeekBar mySeekBar_dx = (MySeekBar) findViewById(R.id.tpjwz2_seekBar_dx);
		final TextView text_dx= (TextView)findViewById(R.id.tpjwz2_text_dx);
		mySeekBar_dx.setMaxProgress(600);
		mySeekBar_dx.setMinProgress(15);
		mySeekBar_dx.setMyProgress(textsize);
		text_dx.setText(""+textsize);
		
		mySeekBar_dx.setMySeekBarListener(new OnMySeekBarListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				text_dx.setText("" + progress);
				textsize = progress;
				textSize = progress;
				im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz,
						textSize,textAlign));
				scrollView.post(runnable); 
			}
		});
		
		// Width range is 100–2160 reference units. Each change re-renders at once from
		// resetBitmap.
		MySeekBar mySeekBar_width = (MySeekBar) findViewById(R.id.tpjwz2_seekBar_width);
		mySeekBar_width.setMaxProgress(2160);
		mySeekBar_width.setMinProgress(100);
		mySeekBar_width.setMyProgress(textWidth);
	
		
		mySeekBar_width.setMySeekBarListener(new OnMySeekBarListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				textWidth = progress;
				im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz,
						textSize,textAlign));
				scrollView.post(runnable); 
			}
		});
		

				// A shared picture comes as EXTRA_STREAM; any other intent is checked for a data
				// URI. Either one sets the global Publicdata.isjiagong flag.
				Uri imageUri=null;
				Intent intent = getIntent();
				if (intent != null) {
					//检测到有图像数据传递过来
					if (Intent.ACTION_SEND.equals(intent.getAction())) {
						imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
					} else {
						Uri uri = intent.getData();
						imageUri = uri;
					}

					if (imageUri!=null) {
						Publicdata.isjiagong=true;
					}
				}

				// With the flag set and no URI, the path stored in Publicdata.jiagongPath is
				// loaded. With neither, the picker opens.
				if (Publicdata.isjiagong) {
					if(imageUri==null)
					{
						// This local shadows the tpPath field; the field is set inside
						// setTupian(String).
						String tpPath = Publicdata.jiagongPath;
						File file = new File(tpPath);
						// Files of 1024 bytes or less are treated as missing and close the
						// activity.
						if (file != null && file.exists() && file.isFile()&& file.length() > 1024) {
							try {
								setTupian(tpPath);
							} catch (OutOfMemoryError e) {
								System.gc();
								Toast.makeText(context, "内存不足,运行异常!",
										Toast.LENGTH_SHORT).show();
								finish();
								return;
							}
						} else {
							Toast.makeText(context, "图片不存在!", Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					}else {
						try {
							setTupian(imageUri);
						} catch (OutOfMemoryError e) {
							System.gc();
							Toast.makeText(context, "内存不足,运行异常!",
							Toast.LENGTH_SHORT).show();
							finish();
							return;
						}

					}
				}else {
					selectPicture();
				}

	}

	/**
	 * Composes the text column and the picture side by side. Example: an 800x1200 preview gives
	 * yozoom 0.625, border PAT 12, text size 80→50 px, and column ytw (int)(1080/1920*1200) = 675,
	 * wrapped at 675-24 = 651 px.
	 */
	private Bitmap getTpjwzBitmap(Bitmap bitmap,String wz,int textSize,Layout.Alignment textAlign)
	{

		Bitmap srcBitmap = bitmap;
		int tpw = srcBitmap.getWidth();

		Paint bitmapPaint = new Paint();
		float yozoom = (float) pictureHeight / 1920f;
		int PAT = (int) (20f *yozoom);  // 四周边框
		bitmapPaint.setColor(Color.rgb(wzred,wzgreen,wzblue));   //文字颜色


		TextPaint paint = new TextPaint(bitmapPaint);
		paint.setAntiAlias(true);  //抗锯齿
		paint.setStyle(Paint.Style.FILL);  //实心
		paint.setTextSize((int)((float)textSize * yozoom)); //文字大小(像素)
		paint.setTypeface(type); //设置字体

		if(yinYing){
			// Shadow blur scales with the picture, but its 1-pixel vertical offset does not.
			paint.setShadowLayer(16f *yozoom, 0, 1, Color.BLACK); //设置阴影效果
		}
		if(jiaCu){
			paint.setFakeBoldText(true);
		}

		int ytw = (int)(((float)textWidth/1920f) * pictureHeight);
		// Lines wrap at the column width minus the border on both sides.
		StaticLayout layout = Utils.getStaticLayout(wz, paint, ytw - PAT*2, textAlign);


		// The output is as tall as pictureHeight and as wide as the picture plus the layout width
		// plus both borders.
		Bitmap b2 = Bitmap.createBitmap(layout.getWidth() + tpw + PAT*2,
				pictureHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas2 = new Canvas(b2);

		title_bitmap = Bitmap.createBitmap(layout.getWidth(),
				layout.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(title_bitmap);

		layout.draw(canvas);

		// Outlining draws a second, stroke-only layout over the filled text. The shadow is removed
		// first so the stroke does not cast another one.
		if (miaoBian) {
			if(yinYing){
				paint.setShadowLayer(0, 0, 0, Color.BLACK); //设置阴影效果
			}
			paint.setStyle(Paint.Style.STROKE);
			// Stroke width is one thirtieth of the scaled text size, e.g. 50 px text gives about
			// 1.67 px.
			paint.setStrokeWidth((int)((float)textSize * yozoom) / 30f);
			// The outline color depends on the background: on white, black text gets the hex color
			// and other text black. On black, white text gets the hex color and other text white.
			// On any other background, white text gets black and other text white.
			if(bjred==255&&bjgreen==255&&bjblue==255)
			{
				if (wzred == 0  &&wzgreen == 0 &&wzblue ==0) {
					paint.setColor(Color.parseColor("#82C9F7")); // 水蓝色
				} else {
					paint.setColor(Color.rgb(0,0,0));
				}
			}else if(bjred==0&&bjgreen==0&&bjblue==0)
			{
				if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
					paint.setColor(Color.parseColor("#82C9F7")); // 水蓝色
				} else {
					paint.setColor(Color.WHITE);
				}
			}else
			{
				if (wzred == 255 && wzgreen == 255  && wzblue ==255) {
					paint.setColor(Color.rgb(0,0,0));
				} else {
					paint.setColor(Color.WHITE);
				}
			}

			ytw = (int)(((float)textWidth/1920f) * pictureHeight);
			// The layout is rebuilt because the paint now has stroke style and a new color.
			layout = Utils.getStaticLayout(wz, paint, ytw - PAT*2, textAlign);

			layout.draw(canvas);
		}
		// The text block is placed in a box as tall as the picture minus both borders, then drawn
		// at (PAT, PAT) on a background-filled column.
		title_bitmap=cuizhiJuzhong(pictureHeight -PAT*2,title_bitmap);
		// Same value as ytw, so the column is exactly textWidth/1920 of the picture height wide.
		int tpw2 = (int)(((float)textWidth/1920f) * pictureHeight);
		Bitmap bitmap2 = Bitmap.createBitmap(tpw2, pictureHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas3 = new Canvas(bitmap2);
		canvas3.drawColor(Color.rgb(bjred,bjgreen,bjblue));
		canvas3.drawBitmap(title_bitmap, PAT, PAT, new Paint());		
		title_bitmap = bitmap2;
		
		// The side flag picks which piece starts at x=0. The other starts where the first one
		// ends.
		if (isleft) {
			canvas2.drawBitmap(title_bitmap, 0, 0, bitmapPaint);
			canvas2.drawBitmap(srcBitmap, title_bitmap.getWidth(), 0,
					bitmapPaint);
		} else {
			canvas2.drawBitmap(srcBitmap, 0, 0, bitmapPaint);
			canvas2.drawBitmap(title_bitmap, tpw, 0, bitmapPaint);
		}
		return b2;
	}
	
/**
 * Returns a bitmap of the given height holding tb. When tb is shorter than pictureHeight it is
 * offset to center it vertically. For example, tw 1176 and height 300 draw it at y = 588-150 =
 * 438. Otherwise it is drawn at the top and whatever extends past tw is cut off.
 */
private Bitmap cuizhiJuzhong(int tw,Bitmap tb)
	{
		Bitmap bitmap = Bitmap.createBitmap(tb.getWidth(), tw, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if(tb.getHeight()<pictureHeight)
		{
			canvas.drawBitmap(tb, 0,tw/2-tb.getHeight()/2, new Paint());
		}else
		{
			canvas.drawBitmap(tb, 0,0, new Paint());
		}
		
		return bitmap;
	}	
	
private Bitmap resetSize(Bitmap bitmap) {
		
		// 获得图片的宽，高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 计算缩放比例
		float scale = (float)800/width;
		// One factor for both axes keeps the aspect ratio. A 4000x3000 source becomes 800x600, and
		// sources narrower than 800 are enlarged.
		float sx = scale;
		float sy = scale;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		// 得到新的图片
		Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		// The input is recycled only when createBitmap returned a different object, so the
		// returned bitmap is never recycled here.
		if(bitmap!=null&&!bitmap.equals(bm)&&!bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap=null;
		}
		return bm;
	}	
	
	/**
	 * Passes resetBitmap != null so the chooser knows whether a picture is already loaded.
	 */
	private void tupian_dialog() {
		Publicdata.selectPictrueDialog(ZyjwzActivity.this,
				PhotoActivity.IMAGE, 1, 1, resetBitmap != null);
	}

	private void selectPicture() {
		// PhotoActivity is configured through static fields before launch; its picks are read back
		// from PhotoActivity.resultPhotos under request code 1.
		PhotoActivity.COUNT=1;
		PhotoActivity.PictureType=PhotoActivity.IMAGE;
		Intent intent = new Intent();
		intent.setClass(ZyjwzActivity.this, PhotoActivity.class);
		startActivityForResult(intent, 1);
	}
	
	private void wz_dialog()
	{
		final TextInputDialog textInputDialog=new TextInputDialog(context);
		textInputDialog.setTitle("请输入文字");
		textInputDialog.setButton2Name("确定");
		// Before any text exists the dialog cannot be cancelled, and its first button leaves the
		// activity. After that it edits the current text.
		if(wz==null)
		{
			textInputDialog.setButton1Name("退出");
			textInputDialog.setCancelable(false);
		}else
		{
			textInputDialog.setButton1Name("取消");
			textInputDialog.setCancelable(true);
			textInputDialog.setTextForEdit(wz);
		}
		textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
			
			public void onButton2Click(String text) {
				// Empty input keeps the dialog open with a toast. Accepted text with no picture
				// yet opens the picture chooser instead of rendering.
				if(!text.equals(""))
				{
					wz=text;
					if(resetBitmap==null)
					{
						tupian_dialog();
					}else
					{
						im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
					}
					
					scrollView.post(runnable); 
					textInputDialog.dismiss();
				}else
				{
					Toast.makeText(context, "您没有输入！", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			public void onButton1Click(String text) {
				// Leaving here while no text was ever entered closes the whole activity.
				if(wz==null)
				{
					finish();
				}
				textInputDialog.dismiss();
			}
		});;
		textInputDialog.show();
	};
	
	/**
	 * id 0 edits the text color; any other id edits the background color.
	 */
	private void ysdialog(final int id)
	{
		final ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(this);
		// Real-time selection is off, so the colors change only through the confirm button, and
		// the real-time callback is left empty.
		mColorSelectDialog.setRealTimeSelect(false);
		mColorSelectDialog.setOnColorSelectDialogListener(new ColorSelectDialog.OnColorSelectDialogListener() {
			
			public void realTimeSelectColor(int red, int green, int blue) {
			}
			
			public void onButton2Click(int red, int green, int blue) {
				if(id!=0)
				{
					bjred=red;
					bjgreen=green;
					bjblue=blue;
				}else
				{
					wzred=red;
					wzgreen=green;
					wzblue=blue;
				}
				im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
				scrollView.post(runnable); 
				mColorSelectDialog.dismiss();
			}
			
			public void onButton1Click(int red, int green, int blue) {
				mColorSelectDialog.dismiss();
			}
		});
		if(id!=0)
		{
			mColorSelectDialog.setColor(bjred, bjgreen, bjblue);
			mColorSelectDialog.setTitle("背景颜色");
		}else
		{
			mColorSelectDialog.setColor(wzred, wzgreen, wzblue);
			mColorSelectDialog.setTitle("文字颜色");
		}
		
		mColorSelectDialog.setButton1Name("取消");
		mColorSelectDialog.setButton2Name("确定");
		mColorSelectDialog.show();
	}
	
	private void aligndialog()
	{
		final ListDialog listDialog=new ListDialog(ZyjwzActivity.this,ListDialog.LinearLayoutType,0);
		listDialog.setTitle("请选择对齐方式");
		listDialog.setButtonCancelName("取消");
		List<String> datas=new ArrayList<String>();
		datas.add("左对齐");
		datas.add("居中");
		datas.add("右对齐");
		listDialog.setDatas(datas);
		listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
			
			// Positions 0, 1 and 2 map to normal, center and opposite alignment; any other
			// position keeps the alignment but still re-renders.
			public void onListDialogSelect(int position) {
				if(position==0)
				{
					textAlign = Layout.Alignment.ALIGN_NORMAL;
				}else if(position==1)
				{
					textAlign = Layout.Alignment.ALIGN_CENTER;
				}else if(position==2)
				{
					textAlign = Layout.Alignment.ALIGN_OPPOSITE;
				}
				
				im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
				scrollView.post(runnable); 
				listDialog.dismiss();
			}
			
			public void onButtonCancel() {
				listDialog.dismiss();
			}
		});;
		listDialog.show();
	}
	
	private void ggztdialog()
	{
		final TypefaceSelectDialog mTypefaceSelectDialog=new TypefaceSelectDialog(context);
		mTypefaceSelectDialog.setTitle("选择字体");
		mTypefaceSelectDialog.setButtonCancelName("取消");
		mTypefaceSelectDialog.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener() {
			
			public void onTypefaceSelect(Typeface typeface) {
				type=typeface;
				im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
				scrollView.post(runnable); 
				mTypefaceSelectDialog.dismiss();
			}

			// The three style toggles re-render without dismissing, so several can be flipped in
			// one visit. Only choosing a typeface closes the dialog.
			@Override
			public void onMiaobian() {
				miaoBian=!miaoBian;
				im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
				scrollView.post(runnable); 
			}

			@Override
			public void onYinying() {
				yinYing=!yinYing;
				im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
				scrollView.post(runnable); 
			}

			@Override
			public void onJiacu() {
				jiaCu=!jiaCu;
				im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
				scrollView.post(runnable); 
			}
			
			public void onButtonCancel() {
				mTypefaceSelectDialog.dismiss();
			}
		});;
		mTypefaceSelectDialog.show();
	}
	
	private void wzwzdialog()
	{
		final ListDialog listDialog=new ListDialog(ZyjwzActivity.this,ListDialog.LinearLayoutType,0);

		listDialog.setTitle("请选择文字位置");
		listDialog.setButtonCancelName("取消");
		List<String> datas=new ArrayList<String>();
		datas.add("左边");
		datas.add("右边");
		listDialog.setDatas(datas);
		listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
			
			// Position 0 puts the text column left, position 1 right.
			public void onListDialogSelect(int position) {
				if(position==0)
				{
					isleft=true;
					im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
				}else if(position==1)
				{
					isleft=false;
					im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize,textAlign));
				}
				scrollView.post(runnable); 
				listDialog.dismiss();
			}
			
			public void onButtonCancel() {
				listDialog.dismiss();
			}
		});;
		listDialog.show();
	}

	/**
	 * Scrolls to the edge where the text column sits. It is posted so it runs after the new bitmap
	 * has been laid out.
	 */
	private Runnable runnable = new Runnable() {

		public void run() {
			if (!isleft) {
				scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
			} else {
				scrollView.fullScroll(ScrollView.FOCUS_LEFT);
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (hasAllPermissionsGranted(grantResults)) {
			Toast.makeText(context, "获取权限成功", Toast.LENGTH_SHORT).show();
		} else {
			// Only request codes 2025 and 2026 show a settings prompt, each with its own
			// permission label.
			if (requestCode == 2025) {
				Permissiondialog("读写存储空间");
			}
			if (requestCode == 2026) {
				Permissiondialog("相机拍照");
			}
		}
	}

	/**
	 * 检查权限是否获取完全
	 * @param grantResults
	 * @return
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		// An empty result array counts as fully granted, so the success toast is shown.
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	private void Permissiondialog(String text)
	{
		final MessageShowDialog messageShowDialog=new MessageShowDialog(this);
		// The prompt cannot be dismissed by back or outside taps; its second button opens this
		// app's system settings page.
		messageShowDialog.setCancelable(false);
		messageShowDialog.setTitle("提示");
		messageShowDialog.setMessage("应用缺少"+text+"权限！必须对本应用开启"+text+"权限才能正常使用本应用");
		messageShowDialog.setButton1Name("取消");
		messageShowDialog.setButton2Name("打开权限");
		messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {

			@Override
			public void onButton1Click() {
				messageShowDialog.dismiss();
			}

			@Override
			public void onButton2Click() {

				Toast.makeText(context,"请点击\"权限\"，打开所需要的权限。",Toast.LENGTH_LONG).show();
				Intent intent =new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:"+ getPackageName()));
				startActivity(intent);
				messageShowDialog.dismiss();
			}
		});;
		messageShowDialog.show();
	}

	private String tpPath=null;
	/**
	 * Stores the URI so a later save can reload the original from it.
	 */
	private void setTupian(Uri imageUri) {
		try {
			tpUri = imageUri;
			InputStream in = context.getContentResolver().openInputStream(imageUri);
			Bitmap newBitmap = BitmapFactory.decodeStream(in);
			in.close();
			newBitmap = Utils.rotateImageIfRequired(context, newBitmap, imageUri);
			resetBitmap = resetSize(newBitmap);
			// Preview height becomes the scale reference for every later render.
			pictureHeight = resetBitmap.getHeight();
			if (wz != null) {
				im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize, textAlign));
			} else {
				im.setImageBitmap(resetBitmap);
				// Without text, the raw preview is shown and the text prompt opens, which may then
				// lead to a render.
				wz_dialog();
			}
			scrollView.post(runnable);

		} catch (FileNotFoundException e) {
			Toast.makeText(context, "图片不存在!", Toast.LENGTH_SHORT).show();
			if (wz == null) {
				tupian_dialog();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "运行出错!", Toast.LENGTH_SHORT).show();
			if (wz == null) {
				tupian_dialog();
			}
		}
	}
	private void setTupian(String path) {
		try {
			// Setting tpPath makes saves reload from this file instead of tpUri.
			tpPath = path;
			File file = new File(path);
			Uri uri = Utils.getUri(context, file);
			InputStream in = new FileInputStream(file);
			Bitmap newBitmap = BitmapFactory.decodeStream(in);
			in.close();
			newBitmap = Utils.rotateImageIfRequired(context, newBitmap, uri);
			resetBitmap = resetSize(newBitmap);
			pictureHeight = resetBitmap.getHeight();
			if (wz != null) {
				im.setImageBitmap(getTpjwzBitmap(resetBitmap, wz, textSize, textAlign));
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
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "运行出错!", Toast.LENGTH_SHORT).show();
			if (wz == null) {
				tupian_dialog();
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 1:
				try {
					// Picks are read from a static list on PhotoActivity, not from the result
					// intent; a null list reopens the chooser when no text exists.
					ArrayList<Photo> resultPhotos=PhotoActivity.resultPhotos;
					if(resultPhotos==null)
					{
						if (wz == null) {
							tupian_dialog();
						}
						return;
					}
					if (resultPhotos.size() > 0) {
						for (Photo p : resultPhotos) {
							String fileName =p.filePath;
							if(fileName==null)
							{
								Toast.makeText(this, "图片不存在!", Toast.LENGTH_SHORT).show();
								if(wz==null)
								{
									tupian_dialog();

								}
								return;
							}
							File file = new File(fileName);
							// Each valid pick is sent to ShowPictrueActivity with its absolute
							// path. That activity's result arrives as request code 11.
							if (file != null && file.exists() && file.isFile()&& file.length() > 1024) {
								Intent intent = new Intent();
								intent.setClass(ZyjwzActivity.this,ShowPictrueActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("path", file.getAbsolutePath());
								intent.putExtras(bundle);		
								startActivityForResult(intent, 11);
							} else {
								Toast.makeText(this, "图片不存在!", Toast.LENGTH_SHORT).show();
								if(wz==null)
								{
									tupian_dialog();
								}
							}
						}

					}else
					{
						if(wz==null)
						{
							tupian_dialog();
						}
					}
				} catch (OutOfMemoryError e) {
					System.gc();
					Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
					if(wz==null)
					{
						tupian_dialog();
					}
				}
			break;
		
		case 11:
			try{
				if(data!=null)
				{
					String pictrue_path=data.getStringExtra("path");
					// A missing or empty "path" extra means nothing was chosen, and the chooser
					// reopens when no text exists.
					if(pictrue_path==null||pictrue_path.equals(""))
					{
						if(wz==null)
						{
							tupian_dialog();
						}
						return;
					}
					File file = new File(pictrue_path);
					if (file != null && file.exists() && file.isFile()&& file.length() > 1024) {
						setTupian(pictrue_path);
						// The type is read after loading; it is only used by the next save to
						// choose PNG or JPEG.
						pictureType=Utils.getPictrueType(pictrue_path);
					}else
					{
						if(wz==null)
						{
							tupian_dialog();
						}
					}
					
				}else
				{
					if(wz==null)
					{
						tupian_dialog();
					}
				}
			}catch(OutOfMemoryError e)
			{
				System.gc();
				Toast.makeText(ZyjwzActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
				if(wz==null)
				{
					tupian_dialog();
				}
			}catch(Exception e)
			{
				if(wz==null)
				{
					tupian_dialog();
				}
			}
			
			break;
			
		}
	}
	
	
	/**
	 * 监听退出键
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
        // Only non-UP back events show the confirm dialog; finishing happens only through its
        // confirm button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction() != KeyEvent.ACTION_UP) {
        	final MessageShowDialog messageShowDialog=new MessageShowDialog(context);
			messageShowDialog.setTitle("提示");
			messageShowDialog.setMessage("你确定要放弃制作吗?");
			messageShowDialog.setButton1Name("取消");
			messageShowDialog.setButton2Name("确定");
			messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
				
				@Override
				public void onButton2Click() {
					messageShowDialog.dismiss();
					finish();
				}
				
				@Override
				public void onButton1Click() {
					messageShowDialog.dismiss();
				}
			});;
			messageShowDialog.show();
        	// Returns false for every key without calling super, so the default back handling
        	// never runs.
        	return false;
        }
        return false;
	}
	
	 /**
	  * Recycles the held bitmaps before the superclass is destroyed.
	  */
	 protected void onDestroy() {
		if (resetBitmap != null) {
				resetBitmap.recycle();
				resetBitmap = null;
		}
		if (baocunbitmap != null) {
				baocunbitmap.recycle();
				baocunbitmap = null;
			}
		System.gc(); 
		super.onDestroy();
		
	}
    
}
