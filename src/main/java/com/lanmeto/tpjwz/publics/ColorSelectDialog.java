/*
 * Bottom-anchored, full-width dialog for picking an RGB colour, either from twelve fixed swatches
 * or from three sliders, reporting each choice through an OnColorSelectDialogListener. The red,
 * green and blue fields hold the slider colour. Each slider writes its channel and reports the
 * whole colour via realTimeSelectColor, and the two bottom buttons send that same colour to
 * onButton1Click or onButton2Click. The constructor builds every view and handler, and the setters
 * later update both their field and the matching view. A listener has to be set before any swatch,
 * slider or button is used, and before setColor, because every handler calls it directly.
 */
package com.lanmeto.tpjwz.publics;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmeto.tpjwz.R;

/**
 * 颜色弹窗
 */
public class ColorSelectDialog extends Dialog {
	//已选
	private int red = 0;
	private int green = 0;
	private int blue = 0;
	// 标题
	private String title = "提示";
	//按钮1文字
	private String button1Name="取消";
	//按钮2文字
	private String button2Name="确定";
	// 是否实时选色
	private boolean isRealTimeSelect = true;
	private OnColorSelectDialogListener mOnColorSelectDialogListener = null;

	public ColorSelectDialog(Context context) {
		super(context, R.style.mydialog_style);
		// The no-title feature is requested before setContentView, because Android requires window
		// features to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.color_dialog);

		//dialog的宽和屏幕相同

		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.bottom_dialog_animation);//设置窗口弹出动画
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		p.gravity = Gravity.BOTTOM;//窗口停留位置

		// Width is set to the full screen width in pixels and gravity to BOTTOM, so the dialog
		// spans the screen along its bottom edge.
		DisplayMetrics dm1= context.getResources().getDisplayMetrics();
		p.width = dm1.widthPixels; // 宽度可设置为完全覆盖
		dialogWindow.setAttributes(p);

		TextView color_title = (TextView) findViewById(R.id.color_title);
		// Shows the default title. The constructor runs before any setter, so setTitle must update
		// this view as well as the field.
		color_title.setText(title);
		
		Button color_1 = (Button) findViewById(R.id.color_1);
		Button color_2 = (Button) findViewById(R.id.color_2);
		Button color_3 = (Button) findViewById(R.id.color_3);
		Button color_4 = (Button) findViewById(R.id.color_4);
		Button color_5 = (Button) findViewById(R.id.color_5);
		Button color_6 = (Button) findViewById(R.id.color_6);
		Button color_7 = (Button) findViewById(R.id.color_7);
		Button color_8 = (Button) findViewById(R.id.color_8);
		Button color_9 = (Button) findViewById(R.id.color_9);
		Button color_10 = (Button) findViewById(R.id.color_10);
		Button color_11 = (Button) findViewById(R.id.color_11);
		Button color_12 = (Button) findViewById(R.id.color_12);
		color_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In real-time mode a swatch reports only through realTimeSelectColor. Otherwise
				// it calls onButton1Click and then onButton2Click with the same colour, so both
				// handlers run. In either case the dialog then closes, and the red, green and blue
				// fields and the sliders stay unchanged. Example: this swatch sends (255, 255,
				// 255).
				if (isRealTimeSelect) {
					mOnColorSelectDialogListener.realTimeSelectColor(255, 255, 255);
				} else {
					mOnColorSelectDialogListener.onButton1Click(255, 255, 255);
					mOnColorSelectDialogListener.onButton2Click(255, 255, 255);
				}
				ColorSelectDialog.this.dismiss();
			}
		});
		// Same steps as the first swatch; only the RGB triple passed on differs.
		color_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRealTimeSelect) {
					mOnColorSelectDialogListener.realTimeSelectColor(240, 240, 240);
				} else {
					mOnColorSelectDialogListener.onButton1Click(240, 240, 240);
					mOnColorSelectDialogListener.onButton2Click(240, 240, 240);
				}
				ColorSelectDialog.this.dismiss();
			}
		});
		color_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRealTimeSelect) {
					mOnColorSelectDialogListener.realTimeSelectColor(0, 0, 0);
				} else {
					mOnColorSelectDialogListener.onButton1Click(0, 0, 0);
					mOnColorSelectDialogListener.onButton2Click(0, 0, 0);
				}
				ColorSelectDialog.this.dismiss();
			}
		});
		color_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRealTimeSelect) {
					mOnColorSelectDialogListener.realTimeSelectColor(255,191,67);
				} else {
					mOnColorSelectDialogListener.onButton1Click(255,191,67);
					mOnColorSelectDialogListener.onButton2Click(255,191,67);
				}
				ColorSelectDialog.this.dismiss();
			}
		});
		color_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRealTimeSelect) {
					mOnColorSelectDialogListener.realTimeSelectColor(255,170,170);
				} else {
					mOnColorSelectDialogListener.onButton1Click(255,170,170);
					mOnColorSelectDialogListener.onButton2Click(255,170,170);
				}
				ColorSelectDialog.this.dismiss();
			}
		});

		color_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRealTimeSelect) {
					mOnColorSelectDialogListener.realTimeSelectColor(116,221,227);
				} else {
					mOnColorSelectDialogListener.onButton1Click(116,221,227);
					mOnColorSelectDialogListener.onButton2Click(116,221,227);
				}
				ColorSelectDialog.this.dismiss();
			}
		});
		color_7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRealTimeSelect) {
					mOnColorSelectDialogListener.realTimeSelectColor(87,143,254);
				} else {
					mOnColorSelectDialogListener.onButton1Click(87,143,254);
					mOnColorSelectDialogListener.onButton2Click(87,143,254);
				}
				ColorSelectDialog.this.dismiss();
			}
		});
		color_8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRealTimeSelect) {
					mOnColorSelectDialogListener.realTimeSelectColor(255,126,162);
				} else {
					mOnColorSelectDialogListener.onButton1Click(255,126,162);
					mOnColorSelectDialogListener.onButton2Click(255,126,162);
				}
				ColorSelectDialog.this.dismiss();
			}
		});
		color_9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRealTimeSelect) {
					mOnColorSelectDialogListener.realTimeSelectColor(21,195,202);
				} else {
					mOnColorSelectDialogListener.onButton1Click(21,195,202);
					mOnColorSelectDialogListener.onButton2Click(21,195,202);
				}
				ColorSelectDialog.this.dismiss();
			}
		});
		color_10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRealTimeSelect) {
					mOnColorSelectDialogListener.realTimeSelectColor(118,217,72);
				} else {
					mOnColorSelectDialogListener.onButton1Click(118,217,72);
					mOnColorSelectDialogListener.onButton2Click(118,217,72);
				}
				ColorSelectDialog.this.dismiss();
			}
		});
		color_11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRealTimeSelect) {
					mOnColorSelectDialogListener.realTimeSelectColor(140,159,253);
				} else {
					mOnColorSelectDialogListener.onButton1Click(140,159,253);
					mOnColorSelectDialogListener.onButton2Click(140,159,253);
				}
				ColorSelectDialog.this.dismiss();
			}
		});
		color_12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRealTimeSelect) {
					mOnColorSelectDialogListener.realTimeSelectColor(255,103,108);
				} else {
					mOnColorSelectDialogListener.onButton1Click(255,103,108);
					mOnColorSelectDialogListener.onButton2Click(255,103,108);
				}
				ColorSelectDialog.this.dismiss();
			}
		});


		SeekBar seekBar_red = (SeekBar) findViewById(R.id.color_seekBar_red);
		// Thumbs and progress bars are tinted with SRC_ATOP, which keeps each drawable's shape and
		// replaces its colour.
		seekBar_red.getThumb().setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
		seekBar_red.getProgressDrawable().setColorFilter(Color.parseColor("#010000"), PorterDuff.Mode.SRC_ATOP);
		SeekBar seekBar_green = (SeekBar) findViewById(R.id.color_seekBar_green);
		seekBar_green.getThumb().setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
		seekBar_green.getProgressDrawable().setColorFilter(Color.parseColor("#010000"), PorterDuff.Mode.SRC_ATOP);
		SeekBar seekBar_blue = (SeekBar) findViewById(R.id.color_seekBar_blue);
		seekBar_blue.getThumb().setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
		seekBar_blue.getProgressDrawable().setColorFilter(Color.parseColor("#010000"), PorterDuff.Mode.SRC_ATOP);
		
		final TextView color_text_red = (TextView) findViewById(R.id.color_text_red);
		final TextView color_text_green = (TextView) findViewById(R.id.color_text_green);
		final TextView color_text_blue = (TextView) findViewById(R.id.color_text_blue);
		final Button color_bt_zdy = (Button) findViewById(R.id.color_bt_zdy);

		//初始化进度
		seekBar_red.setProgress(red);
		seekBar_green.setProgress(green);
		seekBar_blue.setProgress(blue);
		//初始化文字
		color_text_red.setText(""+red);
		color_text_green.setText(""+green);
		color_text_blue.setText(""+blue);
		//初始化自定义色板
		color_bt_zdy.setBackgroundColor(Color.rgb(red, green, blue));

		// The slider listeners are attached only after the initial setProgress calls above, so
		// setting up from the fields calls no listener.
		seekBar_red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Each slider move updates its label, stores the progress in its channel field,
				// repaints the preview from all three fields and reports the full colour through
				// realTimeSelectColor, whatever isRealTimeSelect holds. Progress goes into
				// Color.rgb unchanged, so the slider maximum set in the layout fixes the channel
				// range. Example: moving red to 128 with green 0 and blue 64 reports (128, 0, 64).
				color_text_red.setText(""+progress);
				red=progress;
				color_bt_zdy.setBackgroundColor(Color.rgb(red, green, blue));
				mOnColorSelectDialogListener.realTimeSelectColor(red, green, blue);

			}
		});

		seekBar_green.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Same steps as the red slider, for the green channel.
				color_text_green.setText(""+progress);
				green=progress;
				color_bt_zdy.setBackgroundColor(Color.rgb(red, green, blue));
				mOnColorSelectDialogListener.realTimeSelectColor(red, green, blue);

			}
		});

		seekBar_blue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Same steps as the red slider, for the blue channel.
				color_text_blue.setText(""+progress);
				blue=progress;
				color_bt_zdy.setBackgroundColor(Color.rgb(red, green, blue));
				mOnColorSelectDialogListener.realTimeSelectColor(red, green, blue);

			}
		});
		//确定、取消
		Button color_bt1 = (Button) findViewById(R.id.color_bt1);
		// Labels start from the default names here; setButton1Name and setButton2Name change them
		// afterwards.
		color_bt1.setText(button1Name);
		Button color_bt2 = (Button) findViewById(R.id.color_bt2);
		color_bt2.setText(button2Name);
		color_bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bottom buttons pass the current slider colour and, unlike the swatches, do
				// not dismiss the dialog themselves.
				mOnColorSelectDialogListener.onButton1Click(red, green, blue);
			}
		});
		color_bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnColorSelectDialogListener.onButton2Click(red, green, blue);
			}
		});
	}
	public void setOnColorSelectDialogListener(OnColorSelectDialogListener mOnColorSelectDialogListener) {
		// Holds one listener only; a second call replaces the first.
		this.mOnColorSelectDialogListener = mOnColorSelectDialogListener;
	}

	public void setColor(int red, int green, int blue) {
		// 已选颜色
		this.red = red;
		this.green = green;
		this.blue = blue;
		SeekBar seekBar_red = (SeekBar) findViewById(R.id.color_seekBar_red);
		SeekBar seekBar_green = (SeekBar) findViewById(R.id.color_seekBar_green);
		SeekBar seekBar_blue = (SeekBar) findViewById(R.id.color_seekBar_blue);
		
		//初始化进度
		seekBar_red.setProgress(this.red);
		seekBar_green.setProgress(this.green);
		seekBar_blue.setProgress(this.blue);
		//初始化文字
		TextView color_text_red = (TextView) findViewById(R.id.color_text_red);
		TextView color_text_green = (TextView) findViewById(R.id.color_text_green);
		TextView color_text_blue = (TextView) findViewById(R.id.color_text_blue);
		final Button color_bt_zdy = (Button) findViewById(R.id.color_bt_zdy);
						
		color_text_red.setText(""+this.red);
		color_text_green.setText(""+this.green);
		color_text_blue.setText(""+this.blue);

		//初始化自定义色板
		color_bt_zdy.setBackgroundColor(Color.rgb(this.red, this.green, this.blue));
	}
	public void setTitle(String title) {
		//标题
		this.title=title;
		TextView color_title = (TextView) findViewById(R.id.color_title);
		color_title.setText(title);
	}
	public void setButton1Name(String button1Name) {
		// Both button setters update the field and the on-screen label at once.
		this.button1Name=button1Name;
		Button color_bt1 = (Button) findViewById(R.id.color_bt1);
		color_bt1.setText(this.button1Name);
	}
	public void setButton2Name(String button2Name) {
		this.button2Name=button2Name;
		Button color_bt2 = (Button) findViewById(R.id.color_bt2);
		color_bt2.setText(this.button2Name);
	}
	public void setRealTimeSelect(boolean isRealTimeSelect) {
		// Read at each swatch click, so it can be changed while the dialog is showing; slider
		// moves report in real time either way.
		this.isRealTimeSelect=isRealTimeSelect;
	}




	/**
	 * Channels arrive separately, as the swatch literal or the raw slider progress.
	 */
	public interface OnColorSelectDialogListener{
		void onButton1Click(int red, int green, int blue);
		void onButton2Click(int red, int green, int blue);
		void realTimeSelectColor(int red, int green, int blue);
	}



}
