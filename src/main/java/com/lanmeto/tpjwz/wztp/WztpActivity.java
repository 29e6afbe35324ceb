/*
 * A text-to-picture editor where the user types into a MyEditText and styles it live through
 * dialogs: text colour, background colour, text size and typeface. Each dialog callback writes
 * straight to the edit text as the value changes, so closing a dialog keeps whatever was last
 * applied. The save button asks the edit text for its bitmap and saves it as PNG. The static
 * isEdit flag is read once in onCreate to choose between finishing after the save and showing the
 * saved picture, and onDestroy resets it to false. The flag must therefore be set before the
 * activity is created.
 */
package com.lanmeto.tpjwz.wztp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.publics.ColorSelectDialog;
import com.lanmeto.tpjwz.publics.SavePicAndFinish;
import com.lanmeto.tpjwz.publics.SavePicAndShow;
import com.lanmeto.tpjwz.publics.SeekBarDialog;
import com.lanmeto.tpjwz.publics.TypefaceSelectDialog;

public class WztpActivity extends GGaoActivity{
	/**
	 * Shared by every instance. It is read only in onCreate, so changing it later has no effect on
	 * a running screen.
	 */
	public static boolean isEdit=false;
    private Context context;
    private MyEditText et;
    private Button wztp_clearBt;
    private Typeface type;
    /**
     * Current text size. It starts at 40 and is kept in step with the size slider, so reopening
     * the dialog starts from the size now shown.
     */
    private int textsize=40;
	private Bitmap baocunbitmap=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置竖屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wztp);
		// These flags are set before super.onCreate so they are already in place while the
		// superclass's onCreate runs.
		this.isChangeBannerAd=true;
		this.isChangeChaPingAd=true;
		super.onCreate(savedInstanceState);
		context=this;
		et =(MyEditText) findViewById(R.id.wztp_et);//实例化EditText，
        // The background starts as an opaque light grey (alpha 255).
        et.setBackgroundColor(Color.argb(255, 240, 240, 240));
		et.setTextColor(Color.BLACK);
	 	et.setTextSize(this.textsize);	 	
	 	
	 	Button wzysbutton=(Button) findViewById(R.id.wztp_wzys);
        wzysbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ysdialog(false);
			}
        	
        });
        
        Button xjysbutton=(Button) findViewById(R.id.wztp_bjys);
        xjysbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ysdialog(true);
			}
        	
        });   
        Button wztp_wzdxbutton=(Button) findViewById(R.id.wztp_wzdx);
        wztp_wzdxbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				wzdxdialog();
			}
        	
        });
        Button wztp_ggztbutton=(Button) findViewById(R.id.wztp_ggzt);
        wztp_ggztbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ggztdialog();
			}
        	
        });
        Button wztp_backbutton=(Button) findViewById(R.id.wztp_bc);
		// In edit mode the background drawable's alpha is set to 0, and the button is shown in red
		// with a different label.
		if (isEdit) {
			et.getBackground().setAlpha(0);
			wztp_backbutton.setTextColor(Color.RED);	
			wztp_backbutton.setText("完成");
			wztp_backbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both branches save as PNG; only finishing versus showing differs.
					new SavePicAndFinish(context,et.getBitmap(),SavePicAndFinish.PNG).startSave();
				}

			});
		}else {
			wztp_backbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new SavePicAndShow(context,et.getBitmap(),SavePicAndShow.PNG).startSave();
				}

			});
		}
        wztp_clearBt=(Button) findViewById(R.id.wztp_clear);
        wztp_clearBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clears only the text; colours, size and typeface stay as they are.
				et.setText("");
			}
        	
        });
  	
	}
  
    /**
     * isBJ selects background mode (true) or text-colour mode (false). Colours are applied live
     * while picking. Every button only dismisses the dialog, except button 1 in background mode,
     * so the last live colour stays.
     */
    public void ysdialog(final boolean isBJ) {
		final ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(WztpActivity.this);
		mColorSelectDialog.setRealTimeSelect(true);
		mColorSelectDialog.setOnColorSelectDialogListener(new ColorSelectDialog.OnColorSelectDialogListener() {
			@Override
			public void onButton1Click(int colorA, int colorB, int colorc) {//第一个按钮点击事件
				if(isBJ){
					// Makes the current background drawable fully transparent. A later live
					// background pick replaces the drawable with an opaque colour, because
					// Color.rgb always yields alpha 255.
					et.getBackground().setAlpha(0);
					mColorSelectDialog.dismiss();
				}else {
					mColorSelectDialog.dismiss();
				}
			}

			@Override
			public void onButton2Click(int colorA, int colorB, int colorc) {//第二个按钮点击事件
				mColorSelectDialog.dismiss();
			}

			@Override
			public void realTimeSelectColor(int colorA, int colorB, int colorc) {//实时显示选取颜色
				if(isBJ){
					et.setBackgroundColor(Color.rgb(colorA, colorB, colorc));
				}else {
					et.setTextColor(Color.rgb(colorA, colorB, colorc));//实时改变字体颜色
				}
			}

		});
		
		// In background mode the first button becomes the transparent-background action; in text
		// mode it is a plain cancel.
		if(isBJ){
			mColorSelectDialog.setTitle("背景颜色");
			mColorSelectDialog.setButton1Name("透明背景");
		}else {
			mColorSelectDialog.setTitle("文字颜色");
			mColorSelectDialog.setButton1Name("取消");
		}
		mColorSelectDialog.setButton2Name("确定");
		
		mColorSelectDialog.show();//显示对话框		
	}
    
    /**
     * The slider runs from 5 to 240 and starts at textsize. Every live change updates textsize and
     * the view immediately, and both buttons merely dismiss, so the last slider position is kept.
     */
    public void wzdxdialog() {
    	final SeekBarDialog seekBarDialog=new SeekBarDialog(context);
    	seekBarDialog.setRealTimeChanged(true);
    	seekBarDialog.setTitle("文字大小");
    	seekBarDialog.setButton1Name("取消");
    	seekBarDialog.setButton2Name("确定");
    	seekBarDialog.setMaxprogress(240);
    	seekBarDialog.setMinprogress(5);
    	seekBarDialog.setProgress(this.textsize);
    	seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener(){

			@Override
			public void onButton1Click(int maxprogress) {
				seekBarDialog.dismiss();
			}

			@Override
			public void onButton2Click(int maxprogress) {
				seekBarDialog.dismiss();
			}

			@Override
			public void onRealTimeProgressChanged(int progress) {
				textsize=progress;
				et.setTextSize(textsize);
			}
    		
    	});
		seekBarDialog.show();
    }
    
    /**
     * The stroke and bold options are hidden, and the shadow, stroke and bold callbacks do
     * nothing. Picking a typeface stores it in type, applies it and closes the dialog.
     */
    public void ggztdialog() {
    	final TypefaceSelectDialog typefaceSelectDialog=new TypefaceSelectDialog(context);
    	typefaceSelectDialog.setHideMiaobianAndJiacu(true);
    	typefaceSelectDialog.setTitle("选择字体");
    	typefaceSelectDialog.setButtonCancelName("取消");
    	typefaceSelectDialog.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener(){

    		@Override
    		public void onButtonCancel() {
    			typefaceSelectDialog.dismiss();
    		}

			@Override
			public void onYinying() {
				
			}

			@Override
			public void onMiaobian() {
				
			}

			@Override
			public void onJiacu() {
				
			}

			@Override
			public void onTypefaceSelect(Typeface typeface) {
				type=typeface;
				et.setTypeface(type);
				typefaceSelectDialog.dismiss();
			}
    		
    	});
		typefaceSelectDialog.show();
    }
    

	
	@Override
	protected void onDestroy() {
		// Cleared here so the next launch of this screen defaults to the save-and-show mode unless
		// the flag is set again.
		isEdit=false;
		
		// Recycled only when non-null, and then nulled so nothing touches the recycled bitmap.
		if (this.baocunbitmap != null) {
			this.baocunbitmap.recycle();
			this.baocunbitmap = null;
		}		
		System.gc();
		super.onDestroy();
	}	
}
