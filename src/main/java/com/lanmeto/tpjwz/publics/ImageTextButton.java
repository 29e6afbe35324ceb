/*
 * A custom View that draws one image above one line of centred text inside the largest square that
 * fits its bounds, and turns taps into click or checked-toggle callbacks. onMeasure works out the
 * square and every drawing position (text size, image width and offset, text baseline) from the
 * measured size, then calls reset to rebuild the image matrix, so onDraw only reads those fields.
 * setImageResource also calls reset, but until the first measure the matrix uses the field
 * defaults (50 px wide at 0,0). onTouchEvent keeps a pressed flag for the highlight and fires a
 * listener only when the finger lifts inside the square.
 */
package com.lanmeto.tpjwz.publics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanmeto.tpjwz.R;

import java.io.IOException;
import java.io.InputStream;

public class ImageTextButton extends View

	{

		/**
		 * Image drawn in the upper part of the square; null draws nothing, and init loads the
		 * default resource when the XML gave no usable image.
		 */
		private Bitmap tpBitmap = null;
		
		private Paint mPaint;
		private int viewWidth;
		private int viewHeight;
		/**
		 * Side of the centred square, the smaller of the view's width and height; hit testing and
		 * both background fills use the square bounds below, not the whole view.
		 */
		private int squareWidth;
		private int squareLeft;
		private int squareTop;
		private int squareRight;
		private int squareButtom;
		/**
		 * Maps the image to tpWidth pixels wide at (tpx, tpy); rebuilt only by reset.
		 */
		private Matrix matrix = new Matrix();
		//图片绘制宽度
		private int tpWidth = 50;
		/**
		 * Pixel size used for any dimension whose measure mode is AT_MOST.
		 */
		private int defaultViewWH = 150;
			
		/**
		 * Text anchor: x is the centre because the paint is set to centre alignment, y is the
		 * baseline.
		 */
		private int wzx = 0;
		private int wzy = 0;
			
		/**
		 * Top-left corner of the scaled image in view coordinates.
		 */
		private int tpx = 0;
		private int tpy = 0;
		private String wenzi = "图文按钮";
		
		private int textColor = Color.argb(255, 100, 100, 80);
		private int pressedColor = Color.argb(255, 240, 240, 240);
		private int checkedColor = Color.argb(255, 240, 240, 240);
		//文字尺寸
		private int wzsize = 30;
		//图文按钮按下状态
		private boolean isdown = false;
		//选中模式时的选中
		private boolean isChecked = false;
		//图文按钮类型，普通按钮还是选择按钮（点击切换checked状态）
		private int buttonType = NORMAL;
		//上方留出来的空白
		private int outsideWidth;
		//图文按钮类型
		public static final int NORMAL = 0;
		public static final int CHECK = 1;
		
		
		/**
		 * Position of the last ACTION_DOWN, used on ACTION_MOVE to measure how far the finger has
		 * travelled.
		 */
		float downx = 0;
		float downy = 0;
		private Context context;
		private OnImageTextButtonClickListener mImageTextButtonClickListener = null;
		
		private OnImageTextButtonCheckedListener mImageTextButtonCheckedListener = null;

		public ImageTextButton(Context context)
			{
				super(context);
				this.context = context;
				init();
			}

		public ImageTextButton(Context context, AttributeSet attrs)
			{
				super(context, attrs);
				this.context = context;
				TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.imagetextbutton);
				// Attributes are read by index: 1 is the label, 0 the image, 2 the text colour; a
				// missing label keeps the default text.
				String wenzi = typedArray.getString(1);
				if (wenzi != null)
					this.wenzi = wenzi;
				Drawable drawable = typedArray.getDrawable(0);
				// Only a BitmapDrawable can supply a bitmap; any other drawable type leaves
				// tpBitmap null, so init falls back to the default image.
				if (drawable instanceof BitmapDrawable)
					tpBitmap = ((BitmapDrawable) drawable).getBitmap();
				textColor = typedArray.getColor(2, textColor);
				typedArray.recycle();//注意回收
				// init runs after the attributes are read because it checks whether tpBitmap was
				// already set.
				init();
			}


		/**
		 * This constructor reads no attributes, so the default label, colour and image are used.
		 */
		public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr)
			{
				super(context, attrs, defStyleAttr);
				this.context = context;
				init();
			}


		public void setOnImageTextButtonClickListener(OnImageTextButtonClickListener mImageTextButtonClickListener)
			{
				this.mImageTextButtonClickListener = mImageTextButtonClickListener;
			}


		public void setOnImageTextButtonCheckedListener(OnImageTextButtonCheckedListener mImageTextButtonCheckedListener)
			{
				this.mImageTextButtonCheckedListener = mImageTextButtonCheckedListener;
			}
			
		/**
		 * Must run after context is stored, since setImageResource opens the resource through it.
		 */
		private void init()
			{
				mPaint = new Paint();
				if (tpBitmap == null)
					{
						setImageResource(R.drawable.info);
					}
			}


		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
			{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
				int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
				int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
				int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

				// AT_MOST (for example wrap_content) becomes 150 px regardless of the parent's
				// limit; other modes keep the spec size.
				if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST)
					{
						widthSpecSize = defaultViewWH;
						heightSpecSize = defaultViewWH;
					}
				else if (widthSpecMode == MeasureSpec.AT_MOST)
					{
						widthSpecSize = defaultViewWH;
					}
				else if (heightSpecMode == MeasureSpec.AT_MOST)
					{
						heightSpecSize = defaultViewWH;
					}

				setMeasuredDimension(widthSpecSize, heightSpecSize);
				//确保正方形输出      
				if (widthSpecSize > heightSpecSize)
					{
						viewWidth = widthSpecSize;
						viewHeight = heightSpecSize;
						squareWidth = viewHeight;
					}
				else
					{
						viewWidth = widthSpecSize;
						viewHeight = heightSpecSize;
						squareWidth = viewWidth;
					}
				squareLeft = viewWidth / 2 - squareWidth / 2;
				squareTop = viewHeight / 2 - squareWidth / 2;
				squareRight = viewWidth / 2 + squareWidth / 2;
				squareButtom = viewHeight / 2 + squareWidth / 2;

				// With square 200: text size 50, margin 25, tpx = 50+25+25 = 100, tpy = 0+12 = 12,
				// image width 200-50-50 = 100, so the image is horizontally centred in the square.
				wzsize = squareWidth / 4;
				outsideWidth = squareWidth / 8;
				tpx = squareLeft + outsideWidth + wzsize / 2;
				tpy = squareTop + outsideWidth / 2;
				tpWidth = squareWidth - outsideWidth * 2 - wzsize;

				mPaint.setTextSize(wzsize);


				Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();

				// Band as tall as the text size at the bottom of the square, lifted by half the
				// margin; with square 200 it spans y 138 to 188.
				Rect rwz = new Rect(squareLeft, squareButtom - outsideWidth / 2 - wzsize, squareRight, squareButtom - outsideWidth / 2);

				// Centres the font's full glyph box on the band: top is negative, so bottom minus
				// top is the whole line height, and subtracting bottom turns the centre into a
				// baseline.
				wzy = (int) (rwz.centerY() + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
				wzx = rwz.centerX();

				// Must follow the position calculations above, since the matrix is built from
				// tpWidth, tpx and tpy.
				reset();
				invalidate();
			}
			

		/**
		 * Always returns true so the view keeps receiving the rest of the gesture after
		 * ACTION_DOWN.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
			{


				switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							{
								downx = event.getX();
								downy = event.getY();
								isdown = true;
								invalidate();
								break;
							}
						case MotionEvent.ACTION_UP:
							{
								if (isdown)
									{
										isdown = false;
										invalidate();
									}

								// Firing depends only on where the finger lifts; a lift outside
								// the square clears the highlight but calls no listener.
								if (event.getX() >= squareLeft && event.getX() <= squareRight && event.getY() >= squareTop
								        && event.getY() <= squareButtom)
									{
										// CHECK toggles the state and reports the new value;
										// NORMAL reports a click; any other type value does
										// nothing.
										if (buttonType == CHECK)
											{
												//取反
												isChecked = !isChecked;
												invalidate();
												if (mImageTextButtonCheckedListener != null)
													{
														mImageTextButtonCheckedListener.onImageTextButtonChecked(isChecked);
													}
											}
										else if (buttonType == NORMAL)
											{
												if (this.mImageTextButtonClickListener != null)
													{
														mImageTextButtonClickListener.onImageTextButtonClick();
													}
											}
									}

								break;
							}
						case MotionEvent.ACTION_MOVE:
							{

								//防止中途手指移出后left右划
								if (Math.abs(downx - event.getX()) > squareWidth / 2.0F
								        || Math.abs(downy - event.getY()) > squareWidth / 2.0F)
									{

										if (isdown)
											{
												isdown = false;
												invalidate();
											}
										//解决滑动冲突
										getParent().requestDisallowInterceptTouchEvent(false);
									}
								else
									{

										// While the finger stays near the down point, the parent
										// is told not to intercept, so a scrolling container does
										// not take over the gesture.
										getParent().requestDisallowInterceptTouchEvent(true);
									}
									
								break;
							}
					}
				return true;
			}


		@Override
		public void onDraw(Canvas canvas)
			{
				super.onDraw(canvas);

				mPaint.setAntiAlias(true);

				// Pressed fill is drawn first and the checked fill over it; both colours are the
				// same by default.
				if (isdown)
					{
						mPaint.setColor(pressedColor);
						canvas.drawRect(new Rect(squareLeft, squareTop, squareRight, squareButtom), mPaint);
					}
				// The checked fill is only shown in CHECK mode, so setChecked has no visible
				// effect on a NORMAL button.
				if (buttonType == CHECK && isChecked)
					{
						mPaint.setColor(checkedColor);
						canvas.drawRect(new Rect(squareLeft, squareTop, squareRight, squareButtom), mPaint);
					}
				//画图片
				if (tpBitmap != null)
					{
						canvas.drawBitmap(tpBitmap, matrix, mPaint);
					}

				//画文字
				mPaint.setTextAlign(Paint.Align.CENTER);
				mPaint.setTextSize(wzsize);
				mPaint.setColor(textColor);
				canvas.drawText(wenzi, wzx, wzy, mPaint);

			}


		
		
		//重置位图
		private void reset()
			{
				// Scales uniformly by width, so height follows the image's aspect ratio: a 400 px
				// wide bitmap with tpWidth 100 gives scale 0.25. Scaling about the origin and then
				// translating keeps the offset unscaled; width 0 returns early to avoid dividing
				// by zero.
				if (tpBitmap != null)
					{
						int bw = tpBitmap.getWidth();
						if (bw <= 0)
							return;
						float sx = (float) tpWidth / (float) bw;
						matrix.reset();
						matrix.setScale(sx, sx, 0f, 0f);
						matrix.postTranslate(this.tpx, this.tpy);
					}
			}

		public void setImageResource(int resid)
			{
				// decodeStream returns null for data it cannot decode, which leaves tpBitmap null
				// and nothing drawn; an IOException from opening or closing is only printed.
				try (InputStream in = this.context.getResources().openRawResource(resid)) {
					tpBitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
				reset();
				invalidate();

			}


		public void setText(String text)
			{
				this.wenzi = text;
				invalidate();
			}


		public void setTextColor(int textColor)
			{
				this.textColor = textColor;
				invalidate();
			}

		public void setPressedColor(int pressedColor)
			{
				this.pressedColor = pressedColor;
				invalidate();
			}


		public void setCheckedColor(int checkedColor)
			{
				this.checkedColor = checkedColor;
				invalidate();
			}


		public void setButtonType(int type)
			{
				this.buttonType = type;
				invalidate();
			}


		/**
		 * Changes the state without calling the checked listener; only a tap reports changes.
		 */
		public void setChecked(boolean checked)
			{
				this.isChecked = checked;
				invalidate();
			}

		public interface OnImageTextButtonClickListener
			{
				void onImageTextButtonClick();
			}

		public interface OnImageTextButtonCheckedListener
			{
				void onImageTextButtonChecked(boolean checked);
			}
	}
