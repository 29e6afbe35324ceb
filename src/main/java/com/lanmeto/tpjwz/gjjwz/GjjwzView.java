/*
 * Implements an Android drawing View that stacks elements in parallel arrays indexed from 1:
 * QUXIAN paths, ZHIXIAN lines, YUAN circles, TUOYUAN ovals, two rectangle kinds, and WENZI,
 * TUPIAN, QIPAOWENZI and JIANTOU bitmaps. currentIndex is the top visible element and maxn the
 * redo ceiling; undo and redo move currentIndex and replay elements 1..currentIndex into a
 * transparent layer bitmap. Shapes are committed to the layer on touch release, while the top
 * bitmap element stays live and editable by touch until a tool change or a new element commits it.
 * draw stacks background, layer and live element, then dark margins. Setters need init, run by the
 * first onSizeChanged.
 */
package com.lanmeto.tpjwz.gjjwz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.model.TextBubble;
import com.lanmeto.tpjwz.publics.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class GjjwzView extends View{

	/**
	 * beijingBitmap is a view-sized bitmap holding the background color or the centered background
	 * picture. huabanBitmap is the transparent layer that committed elements are drawn into
	 * through huabanCanvas, kept separate so eraser strokes can clear it down to the background.
	 * xzBitmap is the handle icon drawn on the frame's bottom-right corner, created the first time
	 * a bitmap element is added.
	 */
	private Bitmap beijingBitmap=null,
			huabanBitmap=null,
			xzBitmap=null;
	private Canvas huabanCanvas;
	/**
	 * mPaint is shared by compositing, shape drawing and the margin fill, so each use sets its own
	 * alpha, color or style first. mEraserPaint combines alpha 0 with DST_IN, which multiplies the
	 * destination by zero alpha and so clears the layer wherever its stroke lands. gjPaint draws
	 * the selection frame and handle.
	 */
	private Paint mPaint, mEraserPaint, gjPaint;
	/**
	 * When false, touches are ignored unless isDrawNow is set, and undo or redo commit bitmap
	 * elements to the layer instead of leaving them live.
	 */
	private boolean isTouchCanable=true;
	/**
	 * Size of the background area, which is centered in the view. It equals the view size until a
	 * background picture or setbjWidthandHeight changes it, and it bounds dragging, sizes text,
	 * places new elements, sets the margins and gives the export crop.
	 */
	private int bjwidth,bjheight;
	/**
	 * Set to half the view width in init and passed to resetSize whenever a bubble bitmap is
	 * built.
	 */
	private int textBubbleWidth;
	private int viewWidth,viewHeight;
	/**
	 * Each element's state is spread across these parallel arrays at the same index. The add paths
	 * raise currentIndex before writing, so slot 0 stays empty and currentIndex 0 means nothing is
	 * drawn. kuorong grows every array together, so a new per-element array must be added there
	 * too.
	 */
	private Bitmap[] bitmaps=new Bitmap[1000];
	/**
	 * For bitmap elements X and Y are the unscaled top-left before scaling about the center,
	 * jiaodu the rotation in degrees, and bitmapw and bitmaph the unscaled bitmap size; for shapes
	 * X and Y are the first point or top-left corner.
	 */
	private int[] X=new int[1000],
				  Y=new int[1000],
				  jiaodu=new int[1000],
				  bitmapw=new int[1000],
				  bitmaph=new int[1000];
	/**
	 * Uniform scale per bitmap element; a touch press resets values of 0 or less to 1.
	 */
	private float[] scales=new float[1000];
	/**
	 * Kind of each element, holding one of the tool values declared below; draw and draw2 dispatch
	 * on it.
	 */
	private int[] tuxing=new int[1000];
	/**
	 * True while the background holds a picture; it changes the outline color rules in the text
	 * renderers and makes getTupianBitmap export at the picture's own resolution.
	 */
	private boolean bjtupian;
	/**
	 * Path per QUXIAN element, built from quadratic segments during the gesture.
	 */
	private Path[] quxian=new Path[1000];
	/**
	 * Marks QUXIAN paths that draw2 renders with the eraser paint.
	 */
	private boolean[] isxiangpica=new boolean[1000];
	/**
	 * Second point: the line end for ZHIXIAN and the bottom-right corner for ovals and rectangles.
	 */
	private int[] endx=new int[1000],
				  endy=new int[1000];
	/**
	 * Circle radius for YUAN and corner radius for YUANJIAOJUXING.
	 */
	private int[] banjing=new int[1000];
	/**
	 * Color channels captured per element when it is created, so later setColor calls only change
	 * new elements or the matching top element.
	 */
	private int[] reds=new int[1000],
				  greens=new int[1000],
				  blues=new int[1000];
	/**
	 * Text of WENZI and QIPAOWENZI elements, read again whenever their bitmap is re-rendered.
	 */
	private String[] wenzis=new String[1000];
	/**
	 * Size setting recorded per element and returned by getWzSize.
	 */
	private int[] wenziSize=new int[1000];
	private Typeface[] wztypes=new Typeface[1000];
	/**
	 * Per-element text options: miaobians adds a second stroked pass in another color, yinyings
	 * adds a shadow layer, and jiacus turns on fake bold.
	 */
	private boolean[] miaobians=new boolean[1000],
					  yinyings=new boolean[1000],
					  jiacus=new boolean[1000];
	/**
	 * HXWENZI or SXWENZI per text element, choosing between getHxWzBitmap and getSxWzBitmap and
	 * between the width and height limits on scaling.
	 */
	private int[] wenziLx=new int[1000];
	/**
	 * cuxis holds stroke widths in pixels; tmds holds a transparency value subtracted from 255 to
	 * give alpha, so 0 is opaque and 255 is invisible.
	 */
	private int[] cuxis=new int[1000],
				  tmds=new int[1000];
	/**
	 * Scaled background picture, drawn once into beijingBitmap and then recycled.
	 */
	private Bitmap bjBitmap;
	private Context context;
	/**
	 * Current settings copied into each new element. cuxi starts in units of a 1080-pixel-wide
	 * view and init converts it to pixels; bzangle, bzx and bzy hold the top element's angle and
	 * origin at the press so each move is computed from that baseline; currentIndex starts at 0,
	 * meaning no elements.
	 */
	private int cuxi=6,
				tmd=0,
				wzSize=100,
				angle=0,
				bzangle,
				bzx,
				bzy,
				red=254,
				green=67,
				blue=101,
				bjred=255,
				bjgreen=255,
				bjblue=255,
				currentIndex=0,
				maxn=0;
	/**
	 * Fill flag per shape: FILL style when true, STROKE otherwise.
	 */
	private boolean[] istianchongs=new boolean[1000];
	/**
	 * TextBubble per QIPAOWENZI element, kept so its bitmap can be rebuilt when text, color or
	 * options change.
	 */
	private TextBubble[] textBubbles=new TextBubble[1000];
	/**
	 * Index passed to ArrowManager for each JIANTOU element, reused when setColor rebuilds the
	 * bitmap.
	 */
	private int[] arrowIndexs=new int[1000];
	/**
	 * Set by a press and cleared on release; move events without a preceding press do nothing.
	 */
	private boolean isdown=false;
	/**
	 * Content Uri of a background picture picked from the gallery, read again at export.
	 */
	private Uri tpUri;
	/**
	 * Values shared by the active tool TuXing and the per-element kind tuxing[]. HXWENZI and
	 * SXWENZI are not tools: they are stored in wenziLx to choose the text renderer.
	 */
	public int WENZI=1,
			   TUPIAN=2,
			   QUXIAN=3,
			   ZHIXIAN=4,
			   YUAN=5,
			   TUOYUAN=6,
			   ZHIJIAOJUXING=7,
			   YUANJIAOJUXING=8,
			   QIPAOWENZI=9,
			   JIANTOU=10,
			   HXWENZI=21,//横向文字  21
			   SXWENZI=22;//竖向文字  22
	/**
	 * Active tool, which decides what a press does; adding a bitmap element switches it to that
	 * element's kind.
	 */
	private int TuXing=QUXIAN;
	/**
	 * yinYing, miaoBian and jiaCu are toggles copied into new text elements; istianchong is copied
	 * into new paths, circles, ovals and rectangles; isSave hides the frame and handle while
	 * getTupianBitmap renders; isxpc turns QUXIAN presses into eraser strokes.
	 */
	private boolean yinYing,miaoBian,jiaCu,istianchong,isSave,isxpc;
	private Typeface wzType;
	/**
	 * x and y are the latest touch point. downx and downy start at the press and, for QUXIAN,
	 * advance to the last point added to the path. scaleX and scaleY are the screen position of
	 * the scaled bitmap's top-left, shared by the touch code, draw2 and computeRect.
	 */
	private int x,y,downx,downy,scaleX,scaleY;//down事件坐标

	/**
	 * Transform for the live top element only; it is rebuilt on moves, adds, text re-renders, undo
	 * and redo, while draw2 builds its own matrix for committed elements.
	 */
	private Matrix matrix=new Matrix();
	/**
	 * Paths that commit the top element or start an eraser stroke set it true; adding a bitmap
	 * element, pressing with a bitmap tool or starting another shape sets it false.
	 */
	private boolean isDraw=true;//画布是否重绘
	/**
	 * Set after the first onSizeChanged; from then on init is not run again and onMeasure reports
	 * the stored size.
	 */
	private boolean isFirstFinishInit = false;// 第一次初始化完成
	/**
	 * When true, touches are handled even while isTouchCanable is false.
	 */
	private Boolean isDrawNow=false;

//	拖动或拉伸或旋转

	private Point mLTPoint[] = new Point[1000];// 左上角
	private Point mRTPoint[] = new Point[1000];// 右上角
	private Point mRBPoint[] = new Point[1000];// 右下角
	private Point mLBPoint[] = new Point[1000];// 左下角


	/**
	 * Reused for the selection frame outline; it is reset before each frame.
	 */
	private Path mPath = new Path();
	
	/* 手势状态 */
	public static final int STATUS_INIT = 0;// 初始状态
	public static final int STATUS_DRAG = 1;// 拖动状态
	public static final int STATUS_ROTATE_ZOOM = 2;// 旋转、缩放状态
	/**
	 * Chosen on each press by JudgeStatus and read during moves; STATUS_INIT is only the starting
	 * value.
	 */
	private int mStatus = STATUS_INIT;// 当前动作
	/* 轨迹 */
	private PointF mPreMovePointF = new PointF();// 手指按下时的触摸位置
	private PointF mCurMovePointF = new PointF();// 手指当前触摸位置
	/**
	 * Center of the unscaled box at its press position, the point both the scale and the rotation
	 * angle are measured from.
	 */
	private PointF mCenterPoint = new PointF();// 当前图片中心点

	/**
	 * Runs once, from the first onSizeChanged, and creates everything draw and the setters rely
	 * on: the background filled with the background color, the transparent layer and its canvas,
	 * and the three paints.
	 */
	private void init(int width,int height) {
		isTouchCanable = true;
		viewWidth=width;
		viewHeight=height;
		beijingBitmap=Bitmap.createBitmap(width, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(beijingBitmap);
		canvas.drawARGB(255,bjred,bjgreen,bjblue);

		// A new ARGB_8888 bitmap starts fully transparent, so the background shows wherever
		// nothing has been drawn.
		huabanBitmap=Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		huabanCanvas=new Canvas(huabanBitmap);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		mEraserPaint = new Paint();
		mEraserPaint.setAntiAlias(true);
		mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
		// Alpha 0 combined with DST_IN below is what makes this paint clear pixels instead of
		// painting them.
		mEraserPaint.setAlpha(0);
		mEraserPaint.setStyle(Paint.Style.STROKE);
		mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		gjPaint =new Paint();
		gjPaint.setAntiAlias(true);
		gjPaint.setStrokeCap(Paint.Cap.ROUND);

		// Until a background picture arrives, the background area is the whole view.
		bjwidth=viewWidth;
		bjheight=viewHeight;
		textBubbleWidth = viewWidth/2;
		currentIndex=0;
		// Converts the starting width from 1080-wide units to pixels: 6 on a 720-pixel view gives
		// (int)(6/1080f*720) = 4. It multiplies the current value, so it must run only once, which
		// the isFirstFinishInit guard in onSizeChanged provides.
		cuxi=(int) (cuxi/1080f*viewWidth);
	}

	/**
	 * No bitmaps or paints exist after construction; they wait for the first size from
	 * onSizeChanged, and setters called before that would find null fields.
	 */
	public GjjwzView(Context context) {
		super(context);
		this.context = context;

	}

	public GjjwzView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public GjjwzView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	/**
	 * Before the first init, a dimension with AT_MOST mode, as from wrap_content, falls back to
	 * 750 pixels while exact sizes pass through; a width of exactly 1080 with an AT_MOST height
	 * gives 1080 by 750. After init the stored viewWidth and viewHeight are reported, so later
	 * layout passes cannot change the size the bitmaps were made for.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.e("onMeasure", "Height = " + MeasureSpec.getSize(heightMeasureSpec));
		if (!isFirstFinishInit) {
			int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
			int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
			int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			int width;
			int height;
			if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
				width = 750;
				height = 750;
			}
			else if (widthSpecMode == MeasureSpec.AT_MOST) {
				width = 750;
				height = heightSpecSize;
			}
			else if (heightSpecMode == MeasureSpec.AT_MOST) {
				width = widthSpecSize;
				height = 750;
			}
			else {
				width = widthSpecSize;
				height = heightSpecSize;
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthSpecMode), MeasureSpec.makeMeasureSpec(height,
					heightSpecMode));
		} else {
			super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.getMode(widthMeasureSpec)),
					MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.getMode(heightMeasureSpec)));
		}
	}
	
	/**
	 * Called once, right after init, when the bitmaps and paints exist and setters such as
	 * setTupianbj or setWz can be used.
	 */
	public interface OnFinishInitListener {
		public void onViewFinishInit();
	}
	
	private OnFinishInitListener mOnFinishInitListener = null;

	public void setOnFinishInitListener(OnFinishInitListener mOnFinishInitListener) {
		this.mOnFinishInitListener = mOnFinishInitListener;
	}

	/**
	 * Only the first size change initializes; later changes keep the original bitmaps, and the
	 * listener must be registered before the first layout to be called.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.e("onSizeChanged", "h = " + h);
		if (!isFirstFinishInit) {
			init(w,h);
			
			if (mOnFinishInitListener != null) {
				mOnFinishInitListener.onViewFinishInit();
			}
		}
		isFirstFinishInit = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture is still consumed when touch is disabled, so the view keeps receiving the
		// rest of its events.
		if(isTouchCanable||isDrawNow)
		onMyTouchEvent(event);
		// Returning true claims the whole gesture, so MOVE and UP events arrive after DOWN.
		return true;
	}

	private void onMyTouchEvent(MotionEvent event) {
		x=(int) event.getX();
		y=(int) event.getY();
		// getAction is compared without masking, so pointer-down and pointer-up events of extra
		// fingers carry a pointer index in the value and match no case.
		int action=event.getAction();
		switch (action) {
		// For movable elements (text, picture, bubble, arrow) a press edits the top element
		// currentIndex in place: it saves its angle and origin as the baseline for this gesture and
		// decides drag versus rotate-zoom. For shape tools a press appends a new element at
		// currentIndex+1.
		case MotionEvent.ACTION_DOWN:
			if(TuXing==WENZI){
				isdown=true;
				downx=x;
				downy=y;
				bzangle=jiaodu[currentIndex];
				bzx=X[currentIndex];
				bzy=Y[currentIndex];
				// A value of 0 or less, as in an unused slot, is set to 1 so the element keeps its
				// size in the scale math of the following moves.
				if(scales[currentIndex]<=0){
					scales[currentIndex]=1;
				}

				mPreMovePointF.set(downx, downy);
				// JudgeStatus compares the press with mRBPoint for this slot, which holds the
				// corner from the last computeRect call for the element.
				mStatus = JudgeStatus(downx, downy);
				// Keeps the element out of the layer so draw renders it live through matrix.
				isDraw=false;
			}
			if(TuXing==QIPAOWENZI){
				isdown=true;
				downx=x;
				downy=y;
				bzangle=jiaodu[currentIndex];
				bzx=X[currentIndex];
				bzy=Y[currentIndex];
				if(scales[currentIndex]<=0){
					scales[currentIndex]=1;
				}

				mPreMovePointF.set(downx, downy);
				mStatus = JudgeStatus(downx, downy);
				isDraw=false;
			}
			// The TUPIAN and JIANTOU press branches match the WENZI one; only the move branches
			// differ, in which size limit applies.
			if(TuXing==TUPIAN){
				isdown=true;
				downx=x;
				downy=y;
				bzangle=jiaodu[currentIndex];
				bzx=X[currentIndex];
				bzy=Y[currentIndex];
				if(scales[currentIndex]<=0){
					scales[currentIndex]=1;
				}

				mPreMovePointF.set(downx, downy);
				mStatus = JudgeStatus(downx, downy);

				isDraw=false;
			}
			if(TuXing==JIANTOU){
				isdown=true;
				downx=x;
				downy=y;
				bzangle=jiaodu[currentIndex];
				bzx=X[currentIndex];
				bzy=Y[currentIndex];
				if(scales[currentIndex]<=0){
					scales[currentIndex]=1;
				}

				mPreMovePointF.set(downx, downy);
				mStatus = JudgeStatus(downx, downy);
				isDraw=false;
			}
			// Every new shape sets maxn to currentIndex, which discards any redo history above it.
			if(TuXing==QUXIAN){
				isdown=true;
				// kuorong runs before the increment so that slot currentIndex+1 exists when it is
				// written.
				kuorong();
				currentIndex++;
				maxn=currentIndex;
				reds[currentIndex]=red;
				greens[currentIndex]=green;
				blues[currentIndex]=blue;
				cuxis[currentIndex]=cuxi;
				tmds[currentIndex]=tmd;
				istianchongs[currentIndex]=istianchong;
				quxian[currentIndex]=new Path();
				downx=x;
				downy=y;
				// The path starts one pixel right of the press point; the first quadTo in a move
				// then curves back through the press point as its control.
				quxian[currentIndex].moveTo(downx+1, downy);
				tuxing[currentIndex]=TuXing;
				// Eraser strokes are drawn straight into the layer on every move, so isDraw is
				// true and draw does not also render them live; ordinary paths stay live until
				// release.
				if(isxpc){
					isDraw=true;
					isxiangpica[currentIndex]=true;
				}else{
					isDraw=false;
					isxiangpica[currentIndex]=false;
				}
			}
			if(TuXing==ZHIXIAN){
				isdown=true;
				kuorong();
				currentIndex++;
				maxn=currentIndex;
				reds[currentIndex]=red;
				greens[currentIndex]=green;
				blues[currentIndex]=blue;
				cuxis[currentIndex]=cuxi;
				tmds[currentIndex]=tmd;
				X[currentIndex]=x;
				Y[currentIndex]=y;
				// The end starts one pixel right of the start, so a tap without movement still
				// leaves a one-pixel line.
				endx[currentIndex]=X[currentIndex]+1;
				endy[currentIndex]=Y[currentIndex];
				tuxing[currentIndex]=TuXing;
				isDraw=false;
			}
			if(TuXing==YUAN){
				isdown=true;
				kuorong();
				currentIndex++;
				maxn=currentIndex;
				reds[currentIndex]=red;
				greens[currentIndex]=green;
				blues[currentIndex]=blue;
				cuxis[currentIndex]=cuxi;
				tmds[currentIndex]=tmd;
				istianchongs[currentIndex]=istianchong;
				downx=x;
				downy=y;
				X[currentIndex]=x;
				Y[currentIndex]=y;
				// A starting radius of 2 pixels leaves a small dot if the finger does not move.
				banjing[currentIndex]=2;
				tuxing[currentIndex]=TuXing;
				isDraw=false;
			}
			if(TuXing==TUOYUAN){
				isdown=true;
				kuorong();
				currentIndex++;
				maxn=currentIndex;
				reds[currentIndex]=red;
				greens[currentIndex]=green;
				blues[currentIndex]=blue;
				cuxis[currentIndex]=cuxi;
				tmds[currentIndex]=tmd;
				istianchongs[currentIndex]=istianchong;
				downx=x;
				downy=y;
				X[currentIndex]=x;
				Y[currentIndex]=y;
				// Both corners start at the press point, so the oval has zero size until the first
				// move.
				endx[currentIndex]=X[currentIndex];
				endy[currentIndex]=Y[currentIndex];
				tuxing[currentIndex]=TuXing;
				isDraw=false;
			}
			if(TuXing==ZHIJIAOJUXING){
				isdown=true;
				kuorong();
				currentIndex++;
				maxn=currentIndex;
				reds[currentIndex]=red;
				greens[currentIndex]=green;
				blues[currentIndex]=blue;
				cuxis[currentIndex]=cuxi;
				tmds[currentIndex]=tmd;
				istianchongs[currentIndex]=istianchong;
				downx=x;
				downy=y;
				X[currentIndex]=x;
				Y[currentIndex]=y;
				endx[currentIndex]=X[currentIndex];
				endy[currentIndex]=Y[currentIndex];
				tuxing[currentIndex]=TuXing;
				isDraw=false;
			}
			if(TuXing==YUANJIAOJUXING){
				isdown=true;
				kuorong();
				currentIndex++;
				maxn=currentIndex;
				reds[currentIndex]=red;
				greens[currentIndex]=green;
				blues[currentIndex]=blue;
				cuxis[currentIndex]=cuxi;
				tmds[currentIndex]=tmd;
				istianchongs[currentIndex]=istianchong;
				downx=x;
				downy=y;
				X[currentIndex]=x;
				Y[currentIndex]=y;
				endx[currentIndex]=X[currentIndex];
				endy[currentIndex]=Y[currentIndex];
				// Corner radius scales with the view width: 20 on a 1080-pixel view,
				// (int)(20f/1080*720) = 13 on a 720-pixel one.
				banjing[currentIndex]=(int) (viewWidth*(20f/1080));
				tuxing[currentIndex]=TuXing;
				isDraw=false;
			}
			break;
		case MotionEvent.ACTION_MOVE:

			// WENZI, QIPAOWENZI, TUPIAN and JIANTOU share this move logic; they differ only in the
			// size cap for scaling.
			if (TuXing == WENZI && isdown) {

				mCurMovePointF.set(x, y);

				// 手指移动时，对图片的操作分为三种：旋转、缩放 或 拖动

				if (mStatus == STATUS_ROTATE_ZOOM) {

					// 旋转缩放
					float curLen = (float) Math.sqrt(
							(bitmapw[currentIndex] / 2) * (bitmapw[currentIndex] / 2) + (bitmaph[currentIndex] / 2) * (bitmaph[currentIndex] / 2));
					// The center comes from the baseline origin and unscaled half sizes: bzx 100
					// and bitmapw 400 give center x 300. Scaling keeps that center fixed, so it
					// holds for the whole gesture; mStatus is fixed at the press, so one gesture
					// cannot both scale and drag.
					mCenterPoint.set(bzx + bitmapw[currentIndex] / 2, bzy + bitmaph[currentIndex] / 2);
					// The new scale is the finger's distance from the center divided by the
					// unscaled half-diagonal: half sizes 200 and 150 give 250, so a finger 500
					// pixels from the center yields scale 2.
					float movedLen = distance4PointF(mCenterPoint, mCurMovePointF);

					// For HXWENZI growth stops once the scaled width passes 1.2 times the view
					// width, otherwise once the scaled height passes the view height; past the
					// limit the scale only changes when the finger moves inward, which shrinks it.
					if (wenziLx[currentIndex]==HXWENZI) {
						if (bitmapw[currentIndex] * scales[currentIndex] <= viewWidth *1.2f || movedLen < curLen * (scales[currentIndex])) {
							scales[currentIndex] = movedLen / curLen;
						}
					} else {
						if (bitmaph[currentIndex] * scales[currentIndex] <= viewHeight || movedLen < curLen * (scales[currentIndex])) {
							scales[currentIndex] = movedLen / curLen;
						}
					}
					// Offsets the origin by half the size change so scaling happens about the
					// center: bitmapw 400 at scale 2 gives scaleX = bzx + (400 - 800) / 2 = bzx -
					// 200.
					scaleX = (int) (bzx + (bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					scaleY = (int) (bzy + (bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);

					// The rotation is the angle at the center in the triangle center, press point,
					// finger, found with the law of cosines; mPreMovePointF stays at the press
					// point, so the angle is measured from the press, not from the previous move.
					double preLen = distance4PointF(mCenterPoint, mPreMovePointF);
					double disMove = distance4PointF(mPreMovePointF, mCurMovePointF);
					double curLen1 = distance4PointF(mCenterPoint, mCurMovePointF);
					double cosValue = (preLen * preLen + curLen1 * curLen1 - disMove * disMove) / (2 * preLen * curLen1);
					// Float rounding can push the cosine slightly above 1, where acos returns NaN;
					// clamping gives an angle of 0 instead.
					if (cosValue > 1.0) {
						cosValue = 1.0;
					}
					float radian = (float) radianToDegree(Math.acos(cosValue));

					PointF prePointF = new PointF(mPreMovePointF.x - mCenterPoint.x, mPreMovePointF.y - mCenterPoint.y);
					PointF curPointF = new PointF(mCurMovePointF.x - mCenterPoint.x, mCurMovePointF.y - mCenterPoint.y);
					// The sign of the 2D cross product gives the turn direction. With y pointing
					// down on screen a positive value is a clockwise turn, matching positive
					// degrees in Matrix.postRotate, so a negative value flips the angle.
					float vectorProduct = prePointF.x * curPointF.y - prePointF.y * curPointF.x;
					if (vectorProduct < 0) {

						radian = -radian;
					}

					// The result is added to the angle saved at the press and truncated to whole
					// degrees.
					setWzJiaodu((int) (bzangle + radian));

				} else if (mStatus == STATUS_DRAG) {
					// 拖动


					X[currentIndex] = bzx + x - downx;
					Y[currentIndex] = bzy + y - downy;
					// Converts the dragged unscaled origin to the scaled top-left with the same
					// half-size offset that scaling uses.
					scaleX = (int)(X[currentIndex] + (bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					scaleY = (int)(Y[currentIndex] + (bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
					// These checks keep the element's center inside the background area: the
					// scaled left edge may go from half the scaled width left of the background's
					// left edge to half the scaled width left of its right edge. With view and
					// background 1080 wide and a scaled width of 400, scaleX stays between -200
					// and 880, and X is recomputed from the clamped value.
					if (scaleX > viewWidth / 2 + bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2) {
						scaleX = (int) (viewWidth / 2 + bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2);
						X[currentIndex]=(int) (scaleX-(bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					}
					if (scaleX < viewWidth / 2 - bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2) {
						scaleX = (int) (viewWidth / 2 - bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2);
						X[currentIndex]=(int) (scaleX-(bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					}
					if (scaleY < viewHeight / 2 - bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2) {
						scaleY = (int) (viewHeight / 2 - bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2);
						Y[currentIndex]=(int) (scaleY-(bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
					}
					if (scaleY > viewHeight / 2 + bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2) {
						scaleY = (int) (viewHeight / 2 + bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2);
						Y[currentIndex]=(int) (scaleY-(bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
					}

				}
				// The matrix scales about the origin, rotates about the scaled center, then moves
				// to scaleX and scaleY, the same order draw2 uses, so the live image and its
				// committed copy land in the same place.
				matrix.reset();
				matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
				matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
				matrix.postTranslate(scaleX, scaleY);
				// computeRect stores the rotated corners of the scaled box, which draw uses for
				// the frame and the next press uses to find the handle.
				computeRect(scaleX, scaleY, (int)(scaleX + bitmapw[currentIndex] * scales[currentIndex]), (int)(scaleY + bitmaph[currentIndex] * scales[currentIndex]), jiaodu[currentIndex]);
			}
			if (TuXing == QIPAOWENZI && isdown) {

				mCurMovePointF.set(x, y);

				// 手指移动时，对图片的操作分为三种：旋转、缩放 或 拖动

				if (mStatus == STATUS_ROTATE_ZOOM) {

					// 旋转缩放
					float curLen = (float) Math.sqrt(
							(bitmapw[currentIndex] / 2) * (bitmapw[currentIndex] / 2) + (bitmaph[currentIndex] / 2) * (bitmaph[currentIndex] / 2));
					mCenterPoint.set(bzx + bitmapw[currentIndex] / 2, bzy + bitmaph[currentIndex] / 2);
					float movedLen = distance4PointF(mCenterPoint, mCurMovePointF);

					if (wenziLx[currentIndex]==HXWENZI) {
						if (bitmapw[currentIndex] * scales[currentIndex] <= viewWidth *1.2f || movedLen < curLen * (scales[currentIndex])) {
							scales[currentIndex] = movedLen / curLen;
						}
					} else {
						if (bitmaph[currentIndex] * scales[currentIndex] <= viewHeight || movedLen < curLen * (scales[currentIndex])) {
							scales[currentIndex] = movedLen / curLen;
						}
					}
					scaleX = (int) (bzx + (bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					scaleY = (int) (bzy + (bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);

					double preLen = distance4PointF(mCenterPoint, mPreMovePointF);
					double disMove = distance4PointF(mPreMovePointF, mCurMovePointF);
					double curLen1 = distance4PointF(mCenterPoint, mCurMovePointF);
					double cosValue = (preLen * preLen + curLen1 * curLen1 - disMove * disMove) / (2 * preLen * curLen1);
					if (cosValue > 1.0) {
						cosValue = 1.0;
					}
					float radian = (float) radianToDegree(Math.acos(cosValue));

					PointF prePointF = new PointF(mPreMovePointF.x - mCenterPoint.x, mPreMovePointF.y - mCenterPoint.y);
					PointF curPointF = new PointF(mCurMovePointF.x - mCenterPoint.x, mCurMovePointF.y - mCenterPoint.y);
					float vectorProduct = prePointF.x * curPointF.y - prePointF.y * curPointF.x;
					if (vectorProduct < 0) {

						radian = -radian;
					}

					setWzJiaodu((int) (bzangle + radian));

				} else if (mStatus == STATUS_DRAG) {
					// 拖动

					X[currentIndex] = bzx + x - downx;
					Y[currentIndex] = bzy + y - downy;
					scaleX = (int) (X[currentIndex] + (bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					scaleY = (int) (Y[currentIndex] + (bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
					if (scaleX > viewWidth / 2 + bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2) {
						scaleX = (int) (viewWidth / 2 + bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2);
						X[currentIndex]=(int) (scaleX-(bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					}
					if (scaleX < viewWidth / 2 - bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2) {
						scaleX = (int) (viewWidth / 2 - bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2);
						X[currentIndex]=(int) (scaleX-(bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					}
					if (scaleY < viewHeight / 2 - bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2) {
						scaleY = (int) (viewHeight / 2 - bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2);
						Y[currentIndex]=(int) (scaleY-(bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
					}
					if (scaleY > viewHeight / 2 + bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2) {
						scaleY = (int) (viewHeight / 2 + bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2);
						Y[currentIndex]=(int) (scaleY-(bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
					}

				}
				matrix.reset();
				matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
				matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
				matrix.postTranslate(scaleX, scaleY);
				computeRect(scaleX, scaleY, (int)(scaleX + bitmapw[currentIndex] * scales[currentIndex]), (int)(scaleY + bitmaph[currentIndex] * scales[currentIndex]), jiaodu[currentIndex]);

			}

			if (TuXing == TUPIAN && isdown) {

				mCurMovePointF.set(x, y);

				// 手指移动时，对图片的操作分为三种：旋转、缩放 或 拖动

				if (mStatus == STATUS_ROTATE_ZOOM) {

					// 旋转缩放
					float curLen = (float) Math.sqrt(
							(bitmapw[currentIndex] / 2) * (bitmapw[currentIndex] / 2) + (bitmaph[currentIndex] / 2) * (bitmaph[currentIndex] / 2));
					mCenterPoint.set(bzx + bitmapw[currentIndex] / 2, bzy + bitmaph[currentIndex] / 2);
					float movedLen = distance4PointF(mCenterPoint, mCurMovePointF);

					// Pictures and JIANTOU bitmaps only use the width limit, 1.2 times the view
					// width.
					if (bitmapw[currentIndex] * scales[currentIndex] <= viewWidth *1.2f || movedLen < curLen * (scales[currentIndex])) {
						scales[currentIndex] = movedLen / curLen;
					}
					scaleX = (int) (bzx + (bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					scaleY = (int) (bzy + (bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);

					double preLen = distance4PointF(mCenterPoint, mPreMovePointF);
					double disMove = distance4PointF(mPreMovePointF, mCurMovePointF);
					double curLen1 = distance4PointF(mCenterPoint, mCurMovePointF);
					double cosValue = (preLen * preLen + curLen1 * curLen1 - disMove * disMove) / (2 * preLen * curLen1);
					if (cosValue > 1.0) {
						cosValue = 1.0;
					}
					float radian = (float) radianToDegree(Math.acos(cosValue));

					PointF prePointF = new PointF(mPreMovePointF.x - mCenterPoint.x, mPreMovePointF.y - mCenterPoint.y);
					PointF curPointF = new PointF(mCurMovePointF.x - mCenterPoint.x, mCurMovePointF.y - mCenterPoint.y);
					float vectorProduct = prePointF.x * curPointF.y - prePointF.y * curPointF.x;
					if (vectorProduct < 0) {

						radian = -radian;
					}

					setWzJiaodu((int) (bzangle + radian));

				} else if (mStatus == STATUS_DRAG) {
					// 拖动

					X[currentIndex] = bzx + x - downx;
					Y[currentIndex] = bzy + y - downy;
					scaleX = (int) (X[currentIndex] + (bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					scaleY = (int) (Y[currentIndex] + (bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
					if (scaleX > viewWidth / 2 + bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2) {
						scaleX = (int) (viewWidth / 2 + bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2);
						X[currentIndex]=(int) (scaleX-(bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					}
					if (scaleX < viewWidth / 2 - bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2) {
						scaleX = (int) (viewWidth / 2 - bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2);
						X[currentIndex]=(int) (scaleX-(bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					}
					if (scaleY < viewHeight / 2 - bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2) {
						scaleY = (int) (viewHeight / 2 - bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2);
						Y[currentIndex]=(int) (scaleY-(bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
					}
					if (scaleY > viewHeight / 2 + bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2) {
						scaleY = (int) (viewHeight / 2 + bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2);
						Y[currentIndex]=(int) (scaleY-(bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
					}

				}
				matrix.reset();
				matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
				matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
				matrix.postTranslate(scaleX, scaleY);
				computeRect(scaleX, scaleY, (int)(scaleX + bitmapw[currentIndex] * scales[currentIndex]), (int)(scaleY + bitmaph[currentIndex] * scales[currentIndex]), jiaodu[currentIndex]);

			}

			if (TuXing == JIANTOU && isdown) {

				mCurMovePointF.set(x, y);

				// 手指移动时，对图片的操作分为三种：旋转、缩放 或 拖动

				if (mStatus == STATUS_ROTATE_ZOOM) {

					// 旋转缩放
					float curLen = (float) Math.sqrt(
							(bitmapw[currentIndex] / 2) * (bitmapw[currentIndex] / 2) + (bitmaph[currentIndex] / 2) * (bitmaph[currentIndex] / 2));
					mCenterPoint.set(bzx + bitmapw[currentIndex] / 2, bzy + bitmaph[currentIndex] / 2);
					float movedLen = distance4PointF(mCenterPoint, mCurMovePointF);

					if (bitmapw[currentIndex] * scales[currentIndex] <= viewWidth *1.2f || movedLen < curLen * (scales[currentIndex])) {
						scales[currentIndex] = movedLen / curLen;
					}
					scaleX = (int) (bzx + (bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					scaleY = (int) (bzy + (bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);

					double preLen = distance4PointF(mCenterPoint, mPreMovePointF);
					double disMove = distance4PointF(mPreMovePointF, mCurMovePointF);
					double curLen1 = distance4PointF(mCenterPoint, mCurMovePointF);
					double cosValue = (preLen * preLen + curLen1 * curLen1 - disMove * disMove) / (2 * preLen * curLen1);
					if (cosValue > 1.0) {
						cosValue = 1.0;
					}
					float radian = (float) radianToDegree(Math.acos(cosValue));

					PointF prePointF = new PointF(mPreMovePointF.x - mCenterPoint.x, mPreMovePointF.y - mCenterPoint.y);
					PointF curPointF = new PointF(mCurMovePointF.x - mCenterPoint.x, mCurMovePointF.y - mCenterPoint.y);
					float vectorProduct = prePointF.x * curPointF.y - prePointF.y * curPointF.x;
					if (vectorProduct < 0) {

						radian = -radian;
					}

					setWzJiaodu((int) (bzangle + radian));

				} else if (mStatus == STATUS_DRAG) {
					// 拖动

					X[currentIndex] = bzx + x - downx;
					Y[currentIndex] = bzy + y - downy;
					scaleX = (int) (X[currentIndex] + (bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					scaleY = (int) (Y[currentIndex] + (bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
					if (scaleX > viewWidth / 2 + bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2) {
						scaleX = (int) (viewWidth / 2 + bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2);
						X[currentIndex]=(int) (scaleX-(bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					}
					if (scaleX < viewWidth / 2 - bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2) {
						scaleX = (int) (viewWidth / 2 - bjwidth / 2 - bitmapw[currentIndex] * scales[currentIndex] / 2);
						X[currentIndex]=(int) (scaleX-(bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
					}
					if (scaleY < viewHeight / 2 - bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2) {
						scaleY = (int) (viewHeight / 2 - bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2);
						Y[currentIndex]=(int) (scaleY-(bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
					}
					if (scaleY > viewHeight / 2 + bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2) {
						scaleY = (int) (viewHeight / 2 + bjheight / 2 - bitmaph[currentIndex] * scales[currentIndex] / 2);
						Y[currentIndex]=(int) (scaleY-(bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
					}

				}
				matrix.reset();
				matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
				matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
				matrix.postTranslate(scaleX, scaleY);
				computeRect(scaleX, scaleY, (int)(scaleX + bitmapw[currentIndex] * scales[currentIndex]), (int)(scaleY + bitmaph[currentIndex] * scales[currentIndex]), jiaodu[currentIndex]);

			}

			if (TuXing == QUXIAN&&isdown) {
				float previousX=downx;
				float previousY=downy;
				float dx=Math.abs(x-previousX);
				float dy=Math.abs(y-previousY);
				// A segment is added only after the finger moves at least 3 pixels on either axis.
				// Each quadTo uses the last point as control and the midpoint as end, so the path
				// runs smoothly through midpoints: last point (100,100) and finger (110,104) give
				// end point (105,102).
				if (dx >= 3 || dy >= 3) {
					float cX = (x+previousX) / 2;
					float cY = (y+previousY) / 2;
					quxian[currentIndex].quadTo(previousX, previousY, cX, cY);
					downx=x;
					downy=y;
				}
				// In eraser mode the whole path is drawn into the layer again on every move;
				// clearing the same pixels again changes nothing.
				if(isxpc)draw2(huabanCanvas,currentIndex);
			}
			if(TuXing==ZHIXIAN&&isdown){
				endx[currentIndex]=x;
				endy[currentIndex]=y;
			}
			// Radius is the distance from the press point: press (100,100) and finger (130,140)
			// give 50.
			if(TuXing==YUAN&&isdown){
				banjing[currentIndex]=(int) Math.sqrt(
						(y-downy)*(y-downy)+(x-downx)*(x-downx));
			}
			// Orders the corners so X and Y are top-left and endx and endy bottom-right whatever
			// the drag direction: press (200,200) and finger (150,260) give top-left (150,200) and
			// bottom-right (200,260). The two rectangle branches below do the same.
			if(TuXing==TUOYUAN&&isdown){
				if(x<downx&&y>=downy){
					Y[currentIndex]=downy;
					X[currentIndex]=x;
					endx[currentIndex]=downx;
					endy[currentIndex]=y;
				}else if(x<downx&&y<downy){
					X[currentIndex]=x;
					Y[currentIndex]=y;
					endx[currentIndex]=downx;
					endy[currentIndex]=downy;
				}else if(x>=downx&&y<downy){
					X[currentIndex]=downx;
					Y[currentIndex]=y;
					endx[currentIndex]=x;
					endy[currentIndex]=downy;
				}else if(x>=downx&&y>=downy){
					X[currentIndex]=downx;
					Y[currentIndex]=downy;
					endx[currentIndex]=x;
					endy[currentIndex]=y;
				}
			}
			if(TuXing==ZHIJIAOJUXING&&isdown){
				if(x<downx&&y>=downy){
					Y[currentIndex]=downy;
					X[currentIndex]=x;
					endx[currentIndex]=downx;
					endy[currentIndex]=y;
				}else if(x<downx&&y<downy){
					X[currentIndex]=x;
					Y[currentIndex]=y;
					endx[currentIndex]=downx;
					endy[currentIndex]=downy;
				}else if(x>=downx&&y<downy){
					X[currentIndex]=downx;
					Y[currentIndex]=y;
					endx[currentIndex]=x;
					endy[currentIndex]=downy;
				}else if(x>=downx&&y>=downy){
					X[currentIndex]=downx;
					Y[currentIndex]=downy;
					endx[currentIndex]=x;
					endy[currentIndex]=y;
				}
			}
			if(TuXing==YUANJIAOJUXING&&isdown){
				if(x<downx&&y>=downy){
					Y[currentIndex]=downy;
					X[currentIndex]=x;
					endx[currentIndex]=downx;
					endy[currentIndex]=y;
				}else if(x<downx&&y<downy){
					X[currentIndex]=x;
					Y[currentIndex]=y;
					endx[currentIndex]=downx;
					endy[currentIndex]=downy;
				}else if(x>=downx&&y<downy){
					X[currentIndex]=downx;
					Y[currentIndex]=y;
					endx[currentIndex]=x;
					endy[currentIndex]=downy;
				}else if(x>=downx&&y>=downy){
					X[currentIndex]=downx;
					Y[currentIndex]=downy;
					endx[currentIndex]=x;
					endy[currentIndex]=y;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			isdown=false;
			// Bitmap elements stay live after release so later gestures can keep editing them;
			// every other kind is committed to the layer and isDraw turns true.
			if(TuXing!=WENZI&&TuXing!=TUPIAN&&TuXing!=QIPAOWENZI&&TuXing!=JIANTOU){
				// Eraser strokes are already in the layer from the move events, so only ordinary
				// paths are drawn here.
				if(TuXing==QUXIAN){
					if(!isxpc){
						draw2(huabanCanvas,currentIndex);
						isDraw=true;
					}
				}else{
					draw2(huabanCanvas,currentIndex);
					isDraw=true;
				}
			}
			break;
		}
	}

	// 按下点靠近右下角旋转按钮时为旋转缩放，否则为拖动
	private int JudgeStatus(float x, float y) {
		// A press within 50/1080 of the view width (50 pixels on a 1080-pixel view) of the rotated
		// bottom-right corner starts rotate-zoom; any other press drags.
		int status = STATUS_DRAG;
		// mRBPoint is the padded corner from computeRect, the same point draw centers the handle
		// icon on, so the hit circle sits over the icon.
		if (distance4PointF(new PointF(x, y), new PointF(mRBPoint[currentIndex])) < (int)(viewWidth*(50f/1080))) {
			status = STATUS_ROTATE_ZOOM;
		}
		return status;
	}

	/**
	 * Euclidean distance; points (0,0) and (3,4) give 5.
	 */
	private float distance4PointF(PointF point, PointF p2) {
		float disX = Math.abs(p2.x - point.x);
		float disY = Math.abs(p2.y - point.y);
		return (float) Math.sqrt(disX * disX + disY * disY);
	}

	/**
	 * Overrides draw rather than onDraw and also serves getTupianBitmap, which passes an
	 * off-screen canvas with isSave set.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Shape drawing and draw2 leave mPaint with an element's alpha, so it is reset before the
		// two bitmaps are composited.
		mPaint.setAlpha(255);
		if(beijingBitmap!=null)
		canvas.drawBitmap(beijingBitmap, 0,0, mPaint);
		if(huabanBitmap!=null)
		canvas.drawBitmap(huabanBitmap, 0,0, mPaint);
		// While isDraw is false the top element currentIndex is not yet in the layer and is drawn live here
		// on every frame; once it is committed by draw2, isDraw is set true so it is not drawn
		// twice.
		if(currentIndex>0&&!isDraw){
			// Live bitmap elements use the shared matrix, which the touch code and setters keep up
			// to date, and the element's own alpha.
			if(tuxing[currentIndex]==WENZI){
				mPaint.setAlpha(255-tmds[currentIndex]);
				canvas.drawBitmap(bitmaps[currentIndex], matrix, mPaint);
				// The frame and handle are skipped while exporting so they do not appear in the
				// saved image.
				if(!isSave){
					mPath.reset();
					mPath.moveTo(mLTPoint[currentIndex].x, mLTPoint[currentIndex].y);
					mPath.lineTo(mRTPoint[currentIndex].x, mRTPoint[currentIndex].y);
					mPath.lineTo(mRBPoint[currentIndex].x, mRBPoint[currentIndex].y);
					mPath.lineTo(mLBPoint[currentIndex].x, mLBPoint[currentIndex].y);
					mPath.lineTo(mLTPoint[currentIndex].x, mLTPoint[currentIndex].y);
					mPath.lineTo(mRTPoint[currentIndex].x, mRTPoint[currentIndex].y);
                    gjPaint.setStyle(Paint.Style.STROKE);
					gjPaint.setARGB(200, 180, 180, 180);
					// Frame width scales with the view: 5 pixels at 1080 wide, about 3.3 at 720.
					gjPaint.setStrokeWidth(viewWidth*(5f/1080));
                    canvas.drawPath(mPath, gjPaint);
					// The handle is centered on the bottom-right corner, where JudgeStatus looks
					// for a press.
					if(xzBitmap!=null)
					canvas.drawBitmap(xzBitmap, mRBPoint[currentIndex].x-xzBitmap.getWidth()/2,
										mRBPoint[currentIndex].y-xzBitmap.getHeight()/2, gjPaint);
				}
			}
			if(tuxing[currentIndex]==QIPAOWENZI){
				mPaint.setAlpha(255-tmds[currentIndex]);
				canvas.drawBitmap(bitmaps[currentIndex], matrix, mPaint);
				if(!isSave){

					mPath.reset();
					mPath.moveTo(mLTPoint[currentIndex].x, mLTPoint[currentIndex].y);
					mPath.lineTo(mRTPoint[currentIndex].x, mRTPoint[currentIndex].y);
					mPath.lineTo(mRBPoint[currentIndex].x, mRBPoint[currentIndex].y);
					mPath.lineTo(mLBPoint[currentIndex].x, mLBPoint[currentIndex].y);
					mPath.lineTo(mLTPoint[currentIndex].x, mLTPoint[currentIndex].y);
					mPath.lineTo(mRTPoint[currentIndex].x, mRTPoint[currentIndex].y);
                    gjPaint.setStyle(Paint.Style.STROKE);
					gjPaint.setARGB(200, 180, 180, 180);
					gjPaint.setStrokeWidth(viewWidth*(5f/1080));
                    canvas.drawPath(mPath, gjPaint);
					if(xzBitmap!=null)
					canvas.drawBitmap(xzBitmap, mRBPoint[currentIndex].x-xzBitmap.getWidth()/2,
							mRBPoint[currentIndex].y-xzBitmap.getHeight()/2, gjPaint);


				}
			}
			if(tuxing[currentIndex]==TUPIAN){
				mPaint.setAlpha(255-tmds[currentIndex]);
				canvas.drawBitmap(bitmaps[currentIndex], matrix, mPaint);

				if(!isSave){
					mPath.reset();
					mPath.moveTo(mLTPoint[currentIndex].x, mLTPoint[currentIndex].y);
					mPath.lineTo(mRTPoint[currentIndex].x, mRTPoint[currentIndex].y);
					mPath.lineTo(mRBPoint[currentIndex].x, mRBPoint[currentIndex].y);
					mPath.lineTo(mLBPoint[currentIndex].x, mLBPoint[currentIndex].y);
					mPath.lineTo(mLTPoint[currentIndex].x, mLTPoint[currentIndex].y);
					mPath.lineTo(mRTPoint[currentIndex].x, mRTPoint[currentIndex].y);
                    gjPaint.setStyle(Paint.Style.STROKE);
					gjPaint.setARGB(200, 180, 180, 180);
					gjPaint.setStrokeWidth(viewWidth*(5f/1080));
                    canvas.drawPath(mPath, gjPaint);
					if(xzBitmap!=null)
					canvas.drawBitmap(xzBitmap, mRBPoint[currentIndex].x-xzBitmap.getWidth()/2,
							mRBPoint[currentIndex].y-xzBitmap.getHeight()/2, gjPaint);


				}
			}
			if(tuxing[currentIndex]==JIANTOU){
				mPaint.setAlpha(255-tmds[currentIndex]);
				canvas.drawBitmap(bitmaps[currentIndex], matrix, mPaint);

				if(!isSave){
					mPath.reset();
					mPath.moveTo(mLTPoint[currentIndex].x, mLTPoint[currentIndex].y);
					mPath.lineTo(mRTPoint[currentIndex].x, mRTPoint[currentIndex].y);
					mPath.lineTo(mRBPoint[currentIndex].x, mRBPoint[currentIndex].y);
					mPath.lineTo(mLBPoint[currentIndex].x, mLBPoint[currentIndex].y);
					mPath.lineTo(mLTPoint[currentIndex].x, mLTPoint[currentIndex].y);
					mPath.lineTo(mRTPoint[currentIndex].x, mRTPoint[currentIndex].y);
                    gjPaint.setStyle(Paint.Style.STROKE);
					gjPaint.setARGB(200, 180, 180, 180);
					gjPaint.setStrokeWidth(viewWidth*(5f/1080));
                    canvas.drawPath(mPath, gjPaint);
					if(xzBitmap!=null)
					canvas.drawBitmap(xzBitmap, mRBPoint[currentIndex].x-xzBitmap.getWidth()/2,
							mRBPoint[currentIndex].y-xzBitmap.getHeight()/2, gjPaint);


				}
			}
			// This live branch draws with mPaint only; eraser paths reach the layer through draw2.
			if(tuxing[currentIndex]==QUXIAN){
				mPaint.setARGB(255-tmds[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex]);
				mPaint.setStrokeWidth(cuxis[currentIndex]);
				if(istianchongs[currentIndex]){
					mPaint.setStyle(Paint.Style.FILL);
				}else{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawPath(quxian[currentIndex], mPaint);
			}
			if(tuxing[currentIndex]==ZHIXIAN){
				mPaint.setARGB(255-tmds[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex]);
				mPaint.setStrokeWidth(cuxis[currentIndex]);
				if(istianchongs[currentIndex]){
					mPaint.setStyle(Paint.Style.FILL);
				}else{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawLine(X[currentIndex], Y[currentIndex], endx[currentIndex], endy[currentIndex], mPaint);
			}
			if(tuxing[currentIndex]==YUAN){
				mPaint.setARGB(255-tmds[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex]);
				mPaint.setStrokeWidth(cuxis[currentIndex]);
				if(istianchongs[currentIndex]){
					mPaint.setStyle(Paint.Style.FILL);
				}else{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawCircle(X[currentIndex], Y[currentIndex], banjing[currentIndex], mPaint);
			}
			if(tuxing[currentIndex]==TUOYUAN){
				mPaint.setARGB(255-tmds[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex]);
				mPaint.setStrokeWidth(cuxis[currentIndex]);
				if(istianchongs[currentIndex]){
					mPaint.setStyle(Paint.Style.FILL);
				}else{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				RectF oval = new RectF();  
				oval.left = X[currentIndex];  
				oval.top = Y[currentIndex];  
				oval.right = endx[currentIndex];  
				oval.bottom = endy[currentIndex];  
	            canvas.drawOval(oval, mPaint); 
			}
			if(tuxing[currentIndex]==ZHIJIAOJUXING){
				mPaint.setARGB(255-tmds[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex]);
				mPaint.setStrokeWidth(cuxis[currentIndex]);
				if(istianchongs[currentIndex]){
					mPaint.setStyle(Paint.Style.FILL);
				}else{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawRect(X[currentIndex], Y[currentIndex], endx[currentIndex], endy[currentIndex], mPaint);
			}
			if(tuxing[currentIndex]==YUANJIAOJUXING){
				mPaint.setARGB(255-tmds[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex]);
				mPaint.setStrokeWidth(cuxis[currentIndex]);
				if(istianchongs[currentIndex]){
					mPaint.setStyle(Paint.Style.FILL);
				}else{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				RectF oval = new RectF();  
				oval.left = X[currentIndex];  
				oval.top = Y[currentIndex];  
				oval.right = endx[currentIndex];  
				oval.bottom = endy[currentIndex];  
	            canvas.drawRoundRect(oval, banjing[currentIndex], banjing[currentIndex], mPaint); 
			}
		}

		// 背景区域以外填充深灰色
		mPaint.setStyle(Paint.Style.FILL);
		// The bands cover everything outside the centered background area, hiding layer content
		// drawn there; getTupianBitmap crops to the same area. With a 1080 by 1920 view and an
		// 810-pixel-high background, the top band ends at 960 - 405 = 555 and the bottom band
		// starts at 1365.
		mPaint.setARGB(255, 50, 50, 50);
		Rect rect=new Rect();
		rect.left=0;
		// The top band starts above the view and is always drawn; when the background fills the
		// height its bottom is 0 and nothing of it shows.
		rect.top=-viewHeight/5;
		rect.right=viewWidth;
		rect.bottom=viewHeight/2-bjheight/2;
		canvas.drawRect(rect, mPaint);
		if(viewHeight/2+bjheight/2<=viewHeight){
			Rect rect2=new Rect();
			rect2.left=0;
			rect2.top=viewHeight/2+bjheight/2;
			rect2.right=viewWidth;
			rect2.bottom=viewHeight+viewHeight/5;
			canvas.drawRect(rect2, mPaint);
		}
		// Side bands appear only when the background is narrower than the view; each extends one
		// pixel beyond the view's left or right edge.
		if(viewWidth/2-bjwidth/2>0){
			Rect rect3=new Rect();
			rect3.left=-1;
			rect3.top=0;
			rect3.right=viewWidth/2-bjwidth/2;
			rect3.bottom=viewHeight+viewHeight/5;
			canvas.drawRect(rect3, mPaint);
		}
		if(viewWidth/2+bjwidth/2<viewWidth){
			Rect rect4=new Rect();
			rect4.left=viewWidth/2+bjwidth/2;
			rect4.top=0;
			rect4.right=viewWidth+1;
			rect4.bottom=viewHeight+viewHeight/5;
			canvas.drawRect(rect4, mPaint);
		}
		
		// The only invalidate call in the class: each frame schedules the next, so touch handlers
		// and setters do not request redraws themselves.
		invalidate();
	}

	/** Makes room for one more item: the per-item arrays double when the next slot would pass their end. */
	private void kuorong(){
		// Growth happens only when the next slot would be past the end: with length 1000 and
		// currentIndex 999 every array becomes 2000 long, keeping old values and filling new slots
		// with 0, false or null.
		if(currentIndex+1<X.length)return;
		int size=X.length*2;
		bitmaps=Arrays.copyOf(bitmaps,size);
		X=Arrays.copyOf(X,size);
		Y=Arrays.copyOf(Y,size);
		jiaodu=Arrays.copyOf(jiaodu,size);
		bitmapw=Arrays.copyOf(bitmapw,size);
		bitmaph=Arrays.copyOf(bitmaph,size);
		scales=Arrays.copyOf(scales,size);
		tuxing=Arrays.copyOf(tuxing,size);
		quxian=Arrays.copyOf(quxian,size);
		isxiangpica=Arrays.copyOf(isxiangpica,size);
		endx=Arrays.copyOf(endx,size);
		endy=Arrays.copyOf(endy,size);
		banjing=Arrays.copyOf(banjing,size);
		reds=Arrays.copyOf(reds,size);
		greens=Arrays.copyOf(greens,size);
		blues=Arrays.copyOf(blues,size);
		wenzis=Arrays.copyOf(wenzis,size);
		wenziSize=Arrays.copyOf(wenziSize,size);
		wztypes=Arrays.copyOf(wztypes,size);
		miaobians=Arrays.copyOf(miaobians,size);
		yinyings=Arrays.copyOf(yinyings,size);
		jiacus=Arrays.copyOf(jiacus,size);
		wenziLx=Arrays.copyOf(wenziLx,size);
		cuxis=Arrays.copyOf(cuxis,size);
		tmds=Arrays.copyOf(tmds,size);
		istianchongs=Arrays.copyOf(istianchongs,size);
		textBubbles=Arrays.copyOf(textBubbles,size);
		arrowIndexs=Arrays.copyOf(arrowIndexs,size);
		mLTPoint=Arrays.copyOf(mLTPoint,size);
		mRTPoint=Arrays.copyOf(mRTPoint,size);
		mRBPoint=Arrays.copyOf(mRBPoint,size);
		mLBPoint=Arrays.copyOf(mLBPoint,size);
	}
	//重绘
	private void draw1(){
		// Clears the layer to fully transparent before replaying elements 1..currentIndex, so
		// undone elements beyond currentIndex disappear from the layer.
		huabanBitmap.eraseColor(Color.argb(0, 0, 0, 0));
		// Elements are replayed in order, so an eraser stroke clears only what was drawn before
		// it, as when it was first drawn.
		if(currentIndex>0){
			for(int i=1;i<=currentIndex;i++){
				draw2(huabanCanvas,i);
			}
		}
	}
	
	/**
	 * Draws element i from its stored state onto the given canvas; i of 0 does nothing. It shares
	 * mPaint and overwrites the scaleX and scaleY fields, while its local matrix leaves the live
	 * matrix alone.
	 */
	private void draw2(Canvas canvas,int i){
		if(i>0){
			if(tuxing[i]==WENZI){
                mPaint.setAlpha(255-tmds[i]);
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.setScale(scales[i], scales[i], 0, 0);
				matrix.postRotate(jiaodu[i], bitmapw[i]*scales[i] / 2, bitmaph[i]*scales[i] / 2);
				// Same placement as the live transform: the center-preserving offset, then the
				// scaled and rotated bitmap is translated there.
				scaleX = (int) (X[i] + (bitmapw[i] - bitmapw[i] * scales[i]) / 2);
				scaleY = (int) (Y[i] + (bitmaph[i] - bitmaph[i] * scales[i]) / 2);
				matrix.postTranslate(scaleX, scaleY);
				canvas.drawBitmap(bitmaps[i], matrix, mPaint);
			}
			if(tuxing[i]==QIPAOWENZI){
				mPaint.setAlpha(255-tmds[i]);
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.setScale(scales[i], scales[i], 0, 0);
				matrix.postRotate(jiaodu[i], bitmapw[i]*scales[i] / 2, bitmaph[i]*scales[i] / 2);
				scaleX = (int) (X[i] + (bitmapw[i] - bitmapw[i] * scales[i]) / 2);
				scaleY = (int) (Y[i] + (bitmaph[i] - bitmaph[i] * scales[i]) / 2);
				matrix.postTranslate(scaleX, scaleY);
				canvas.drawBitmap(bitmaps[i], matrix, mPaint);
			}
			if(tuxing[i]==TUPIAN){
                mPaint.setAlpha(255-tmds[i]);
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.setScale(scales[i], scales[i], 0, 0);
				matrix.postRotate(jiaodu[i], bitmapw[i]*scales[i] / 2, bitmaph[i]*scales[i] / 2);
				scaleX = (int) (X[i] + (bitmapw[i] - bitmapw[i] * scales[i]) / 2);
				scaleY = (int) (Y[i] + (bitmaph[i] - bitmaph[i] * scales[i]) / 2);
				matrix.postTranslate(scaleX, scaleY);
				canvas.drawBitmap(bitmaps[i], matrix, mPaint);
			}

			if(tuxing[i]==JIANTOU){
				mPaint.setAlpha(255-tmds[i]);
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.setScale(scales[i], scales[i], 0, 0);
				matrix.postRotate(jiaodu[i], bitmapw[i]*scales[i] / 2, bitmaph[i]*scales[i] / 2);
				scaleX = (int) (X[i] + (bitmapw[i] - bitmapw[i] * scales[i]) / 2);
				scaleY = (int) (Y[i] + (bitmaph[i] - bitmaph[i] * scales[i]) / 2);
				matrix.postTranslate(scaleX, scaleY);
				canvas.drawBitmap(bitmaps[i], matrix, mPaint);
			}

			if(tuxing[i]==QUXIAN){
				// The eraser stroke clears layer pixels to transparent, so the separate background
				// shows through.
				if(isxiangpica[i]){
					mEraserPaint.setStrokeWidth(cuxis[i]);
					canvas.drawPath(quxian[i], mEraserPaint);
				}else{
					mPaint.setARGB(255-tmds[i],reds[i],greens[i],blues[i]);
					mPaint.setStrokeWidth(cuxis[i]);
					if(istianchongs[i]){
						mPaint.setStyle(Paint.Style.FILL);
					}else{
						mPaint.setStyle(Paint.Style.STROKE);
					}
					canvas.drawPath(quxian[i], mPaint);
				}
			}

			if(tuxing[i]==ZHIXIAN){
				mPaint.setARGB(255-tmds[i],reds[i],greens[i],blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if(istianchongs[i]){
					mPaint.setStyle(Paint.Style.FILL);
				}else{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawLine(X[i], Y[i], endx[i], endy[i], mPaint);
			}
			if(tuxing[i]==YUAN){
				mPaint.setARGB(255-tmds[i],reds[i],greens[i],blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if(istianchongs[i]){
					mPaint.setStyle(Paint.Style.FILL);
				}else{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawCircle(X[i], Y[i], banjing[i], mPaint);
			}
			if(tuxing[i]==TUOYUAN){
				mPaint.setARGB(255-tmds[i],reds[i],greens[i],blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if(istianchongs[i]){
					mPaint.setStyle(Paint.Style.FILL);
				}else{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				RectF oval = new RectF();  
				oval.left = X[i];  
				oval.top = Y[i];  
				oval.right = endx[i];  
				oval.bottom = endy[i];  
	            canvas.drawOval(oval, mPaint); 
			}
			if(tuxing[i]==ZHIJIAOJUXING){
				mPaint.setARGB(255-tmds[i],reds[i],greens[i],blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if(istianchongs[i]){
					mPaint.setStyle(Paint.Style.FILL);
				}else{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				canvas.drawRect(X[i], Y[i], endx[i], endy[i], mPaint);
			}
			if(tuxing[i]==YUANJIAOJUXING){
				mPaint.setARGB(255-tmds[i],reds[i],greens[i],blues[i]);
				mPaint.setStrokeWidth(cuxis[i]);
				if(istianchongs[i]){
					mPaint.setStyle(Paint.Style.FILL);
				}else{
					mPaint.setStyle(Paint.Style.STROKE);
				}
				RectF oval = new RectF();  
				oval.left = X[i];  
				oval.top = Y[i];  
				oval.right = endx[i];  
				oval.bottom = endy[i];  
	            canvas.drawRoundRect(oval, banjing[i], banjing[i], mPaint); 
			}
		}
	}
	
	//适应屏幕，调节背景图片大小
	private Bitmap Tiaojietupiandaxiao(Bitmap bitmap){
		// Fits a background picture inside the view without distortion: a picture relatively
		// taller than the view is scaled to the view height, otherwise to the view width. With a
		// 1080 by 1920 view, a 3000 by 2000 picture gets s = 0.36 and becomes 1080 by 720. The
		// result also sets bjwidth and bjheight, which moves the margins, drag limits and export
		// crop.
		Bitmap bitmap2 = null;
		int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float fw=(float)(w);
        float fh=(float)(h);
        float sb=(float)(viewHeight)/(float)(viewWidth);
    	Matrix mx=new Matrix();
        if(fh/fw>sb){
        	float s=(float)viewHeight/fh;
	        mx.postScale(s, s);
	        bitmap2=Bitmap.createBitmap(bitmap, 0, 0,w,h, mx, true);
	        // createBitmap may hand back the source itself, so the source is recycled only when a
	        // new bitmap was made.
	        if(bitmap!=null&&!bitmap.equals(bitmap2) && !bitmap.isRecycled()){  
	        	bitmap.recycle();  
	        }  
        }else{
        	float s=(float)viewWidth/fw;
        	mx.postScale(s, s);
        	bitmap2=Bitmap.createBitmap(bitmap, 0, 0,w,h, mx, true);
        	if(bitmap!=null&&!bitmap.equals(bitmap2) && !bitmap.isRecycled()){  
	        	bitmap.recycle();  
	        }
        }
        bjwidth=bitmap2.getWidth();
        bjheight=bitmap2.getHeight();
        return bitmap2;
	}
	
	// 计算当前元素旋转后选框的四个角
	private void computeRect(int left, int top, int right, int bottom, float duiao) {
		// Pads the box by 8/1080 of the view width (8 pixels at 1080) so the frame sits just
		// outside the bitmap, then rotates its four corners about the box center by duiao degrees.
		// Results go into the corner arrays at currentIndex, so callers must point currentIndex at
		// the element first.
		int duiw=(int) (viewWidth*(8f/1080));

		left-=duiw;
		top-=duiw;
		right+=duiw;
		bottom+=duiw;
		
		Point p1 = new Point(left, top);
        Point p2 = new Point(right, top);
        Point p3 = new Point(right, bottom);
        Point p4 = new Point(left, bottom);
        Point mCenterPoint2 = new Point((left+right)/2, (top+bottom)/2);

        mLTPoint[currentIndex] = obtainRoationPoint(mCenterPoint2, p1, duiao);
        mRTPoint[currentIndex] = obtainRoationPoint(mCenterPoint2, p2, duiao);
        mRBPoint[currentIndex] = obtainRoationPoint(mCenterPoint2, p3, duiao);
        mLBPoint[currentIndex] = obtainRoationPoint(mCenterPoint2, p4, duiao);
	}
	
	/**
	 * Rotates pointMapping about center by jiaodu degrees: it finds the offset's polar angle with
	 * asin per quadrant, adds the degrees and converts back, rounding to whole pixels. In screen
	 * coordinates positive degrees turn clockwise: center (0,0), point (10,0) and 90 give (0,10).
	 */
	public static Point obtainRoationPoint(Point center, Point pointMapping, float jiaodu) {
        Point mv = new Point();
        mv.x = pointMapping.x - center.x;
        mv.y = pointMapping.y - center.y;
        Point pout = new Point();
        double r = Math.sqrt(mv.x * mv.x + mv.y * mv.y);

        double angle = 0;
        // A point on the center has no angle, so the center object itself is returned.
        if (mv.x == 0 && mv.y == 0) {
            return center;
        } else if (mv.x >= 0 && mv.y >= 0) {// 第一象限
            angle = Math.asin(mv.y / r);
        } else if (mv.x < 0 && mv.y >= 0) {// 第二象限
            angle = Math.asin(Math.abs(mv.x) / r) + Math.PI / 2;
        } else if (mv.x < 0 && mv.y < 0) {// 第三象限
            angle = Math.asin(Math.abs(mv.y) / r) + Math.PI;
        } else if (mv.x >= 0 && mv.y < 0) {// 第四象限
            angle = Math.asin(mv.x / r) + Math.PI * 3 / 2;
        }
        angle = degreeToRadian(radianToDegree(angle) + jiaodu);
        pout.x = (int) Math.round(Math.cos(angle) * r);
        pout.y = (int) Math.round(r * Math.sin(angle));

        pout.x += center.x;
        pout.y += center.y;
        return pout;
    }
	
	/**
	 * Loads the rotate-handle icon and scales it to 100/1080 of the view width (100 pixels at 1080).
	 */
	public Bitmap getRotateBitmap() {
		Bitmap wzBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.xuanzhuan);
		int twith=(int) (viewWidth*(100f/1080));
		int w = wzBitmap.getWidth();
        int h = wzBitmap.getHeight();
        
        Matrix mx=new Matrix();
        float s=(float)twith/w;
        mx.postScale(s, s);
        Bitmap bitmap2=Bitmap.createBitmap(wzBitmap, 0, 0,w,h, mx, true);
        // The decoded original is recycled once the scaled copy exists, unless createBitmap
        // returned the same object.
        if(wzBitmap!=null&&!wzBitmap.equals(bitmap2) && !wzBitmap.isRecycled()){  
        	wzBitmap.recycle();  
        }
        return bitmap2;
    }

	/**
	 * Scales a bitmap to fit within three quarters of the background area, keeping its aspect
	 * ratio, and recycles the input when a new bitmap was made. With a 1080 by 810 background, a
	 * 2000 by 3000 picture is relatively taller, so s = 810/3000*0.75 = 0.2025, giving about 405
	 * by 608 pixels.
	 */
	public Bitmap resetSize(Bitmap bitmap, int wz) {
			Bitmap bitmap2 = null;
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			float fw=(float)(w);
			float fh=(float)(h);
			float sb=(float)(bjheight)/(float)(bjwidth);

			Matrix mx=new Matrix();
			if(fh/fw>sb){
				float s=(float)bjheight/fh*0.75f;
				mx.postScale(s, s);
				bitmap2=Bitmap.createBitmap(bitmap, 0, 0,w,h, mx, true);
				if(bitmap!=null&&!bitmap.equals(bitmap2) && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}else{
				float s=(float)bjwidth/fw*0.75f;
				mx.postScale(s, s);
				bitmap2=Bitmap.createBitmap(bitmap, 0, 0,w,h, mx, true);
				if(bitmap!=null&&!bitmap.equals(bitmap2) && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			return bitmap2;
	}
	
	//设置颜色
	public void setColor(int r,int g,int b){
		red=r;
		green=g;
		blue=b;
		if(tuxing[currentIndex]==WENZI&&tuxing[currentIndex]==TuXing){
			reds[currentIndex]=r;
			greens[currentIndex]=g;
			blues[currentIndex]=b;
			if(wenziLx[currentIndex]==HXWENZI){
				bitmaps[currentIndex]=getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blue, wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex], jiacus[currentIndex]);
			}else{
				bitmaps[currentIndex]=getSxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blue, wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex], jiacus[currentIndex]);
			}
		}
		// Bubble and JIANTOU bitmaps are rebuilt here, so their sizes are read back; the text
		// renderers write bitmapw and bitmaph themselves.
		if(tuxing[currentIndex]==QIPAOWENZI&&tuxing[currentIndex]==TuXing){
			reds[currentIndex]=red;
			greens[currentIndex]=green;
			blues[currentIndex]=blue;
			bitmaps[currentIndex]=resetSize(getTextBubbleBitmap(textBubbles[currentIndex],wenzis[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex], wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex],jiacus[currentIndex]),textBubbleWidth);
			bitmapw[currentIndex]=bitmaps[currentIndex].getWidth();
			bitmaph[currentIndex]=bitmaps[currentIndex].getHeight();
		}
		if(tuxing[currentIndex]==JIANTOU&&tuxing[currentIndex]==TuXing){
			reds[currentIndex]=red;
			greens[currentIndex]=green;
			blues[currentIndex]=blue;
			bitmaps[currentIndex]= new ArrowManager().getArrowBitmapByIndex(arrowIndexs[currentIndex],bjwidth,reds[currentIndex],greens[currentIndex],blues[currentIndex]);
			bitmapw[currentIndex]=bitmaps[currentIndex].getWidth();
			bitmaph[currentIndex]=bitmaps[currentIndex].getHeight();
		}
	}

	//设置文字大小
	public void setWzSize(int i) {
		wzSize=i;
		wenziSize[currentIndex]=wzSize;
		if(tuxing[currentIndex]==WENZI){
			if(wenziLx[currentIndex]==HXWENZI){
				bitmaps[currentIndex]=getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex], wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
			}else{
				bitmaps[currentIndex]=getSxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex], wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
			}
			matrix.reset();
			matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
			matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
			scaleX = (int) (X[currentIndex] + (bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
			scaleY = (int) (Y[currentIndex] + (bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
			matrix.postTranslate(scaleX, scaleY);
			computeRect(scaleX,scaleY,(int)(scaleX+bitmapw[currentIndex]*scales[currentIndex]),(int)(scaleY+bitmaph[currentIndex]*scales[currentIndex]),jiaodu[currentIndex]);
		}
	}
	
	//添加图片
	public void setTupian(String url){
		try {
			// Commits the top element to the layer when the tool is a bitmap kind, so it stops
			// being editable before the new element takes the top slot.
			if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
				draw2(huabanCanvas,currentIndex);
				isDraw=true;
			}
			kuorong();
			currentIndex++;
			maxn=currentIndex;
			tmds[currentIndex]=tmd;
			angle=0;
			jiaodu[currentIndex]=0;
			// New elements start at the background's top-left corner: a 1080 by 1920 view with a
			// 1080 by 810 background gives (0, 555).
			X[currentIndex]=viewWidth/2-bjwidth/2;
			Y[currentIndex]=viewHeight/2-bjheight/2;

			File file=new File(url);
			Uri uri = Utils.getUri(context,file);
			// The picture is decoded at full size, passed through Utils.rotateImageIfRequired with
			// its Uri, then fitted by resetSize.
			Bitmap fuqie= BitmapFactory.decodeStream(new FileInputStream(file));
			bitmaps[currentIndex] =resetSize(Utils.rotateImageIfRequired(context,fuqie,uri),bjwidth/2);
			bitmapw[currentIndex]=bitmaps[currentIndex].getWidth();
			bitmaph[currentIndex]=bitmaps[currentIndex].getHeight();
			computeRect(X[currentIndex],Y[currentIndex],X[currentIndex]+bitmapw[currentIndex],Y[currentIndex]+bitmaph[currentIndex],jiaodu[currentIndex]);
			// Scale 1 and angle 0 let the matrix below skip the scale step.
			scales[currentIndex]=1;
			matrix.reset();
			matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex] / 2, bitmaph[currentIndex] / 2);
			matrix.postTranslate(X[currentIndex], Y[currentIndex]);

			if(xzBitmap==null){
				xzBitmap=getRotateBitmap();
			}
		} catch (FileNotFoundException e) {
			// On the caught failures the slot is given up: currentIndex and maxn step back, the
			// tool is unchanged, and the element committed above stays in the layer with isDraw
			// true.
			currentIndex--;
			maxn=currentIndex;
			return;
		} catch(OutOfMemoryError e){
			System.gc();
			currentIndex--;
			maxn=currentIndex;
			return;
		} catch (IOException e) {
			e.printStackTrace();
			System.gc();
			currentIndex--;
			maxn=currentIndex;
			return;
		}
		// The active tool becomes TUPIAN so following presses drag, scale or rotate the new
		// picture.
		TuXing=TUPIAN;tuxing[currentIndex]=TuXing;
		isDraw=false;
		isxpc=false;
	}
	
	//添加文字泡泡图片
	public void setTextBubblesTupian(String zi, TextBubble textBubble){
		if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
			draw2(huabanCanvas,currentIndex);
			isDraw=true;
		}
		kuorong();
		currentIndex++;
		maxn=currentIndex;
		wenzis[currentIndex]=zi;
		textBubbles[currentIndex] = textBubble;
		wenziSize[currentIndex]=wzSize;
		reds[currentIndex]=red;
		greens[currentIndex]=green;
		blues[currentIndex]=blue;
		tmds[currentIndex]=tmd;
		wztypes[currentIndex]=wzType;
		miaobians[currentIndex]=miaoBian;
		yinyings[currentIndex]=yinYing;
		jiacus[currentIndex]=jiaCu;
		angle=0;
		jiaodu[currentIndex]=0;
		X[currentIndex]=viewWidth/2-bjwidth/2;
		Y[currentIndex]=viewHeight/2-bjheight/2;

		// The bubble bitmap comes from getTextBubbleBitmap with the current color and options and
		// is fitted into three quarters of the background by resetSize.
		bitmaps[currentIndex]=resetSize(getTextBubbleBitmap(textBubbles[currentIndex],wenzis[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex], wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex],jiacus[currentIndex]),textBubbleWidth);
		bitmapw[currentIndex]=bitmaps[currentIndex].getWidth();
		bitmaph[currentIndex]=bitmaps[currentIndex].getHeight();
		computeRect(X[currentIndex],Y[currentIndex],X[currentIndex]+bitmapw[currentIndex],Y[currentIndex]+bitmaph[currentIndex],jiaodu[currentIndex]);
		scales[currentIndex]=1;

		matrix.reset();
		matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex] / 2, bitmaph[currentIndex] / 2);
		matrix.postTranslate(X[currentIndex], Y[currentIndex]);
        // Loading the handle icon can run out of memory; then the slot is given up as in
        // setTupian, though its bitmap was already built.
        try {
			if (xzBitmap == null) {
                xzBitmap = getRotateBitmap();
            }
        } catch(OutOfMemoryError e){
            System.gc();
            currentIndex--;
            maxn=currentIndex;
            return;
        }

		TuXing=QIPAOWENZI;tuxing[currentIndex]=TuXing;
		isDraw=false;
		isxpc=false;
	}
	
	//设置角度
	public void setWzJiaodu(int j) {
		// Stores degrees only; the caller rebuilds the matrix, as the touch move code does right
		// after.
		angle=j;
		jiaodu[currentIndex]=j;
	}
	
	//添加文字
	public void setWz(String zi,int lx) {
		if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
			draw2(huabanCanvas,currentIndex);
			isDraw=true;
		}
		kuorong();
		currentIndex++;
		maxn=currentIndex;
		wenzis[currentIndex]=zi;
		wenziSize[currentIndex]=wzSize;
		reds[currentIndex]=red;
		greens[currentIndex]=green;
		blues[currentIndex]=blue;
		tmds[currentIndex]=tmd;
		wztypes[currentIndex]=wzType;
		miaobians[currentIndex]=miaoBian;
		yinyings[currentIndex]=yinYing;
		jiacus[currentIndex]=jiaCu;
		wenziLx[currentIndex]=lx;
		angle=0;
		jiaodu[currentIndex]=0;
		X[currentIndex]=viewWidth/2-bjwidth/2;
		Y[currentIndex]=viewHeight/2-bjheight/2;
		// HXWENZI uses getHxWzBitmap and any other value getSxWzBitmap; both also write bitmapw
		// and bitmaph for this slot, which computeRect reads next.
		if(lx==HXWENZI){
			bitmaps[currentIndex]=getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blue, wztypes[currentIndex], miaoBian, yinYing, jiaCu);
		}else{
			bitmaps[currentIndex]=getSxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blue, wztypes[currentIndex], miaoBian, yinYing, jiaCu);
		}
		// The text renderers fill in bitmapw and bitmaph for slot currentIndex, so this must come
		// after the render, while currentIndex already points to the new slot.
		computeRect(X[currentIndex],Y[currentIndex],X[currentIndex]+bitmapw[currentIndex],Y[currentIndex]+bitmaph[currentIndex],jiaodu[currentIndex]);
		scales[currentIndex]=1;

		matrix.reset();
		matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex] / 2, bitmaph[currentIndex] / 2);
		matrix.postTranslate(X[currentIndex], Y[currentIndex]);
		try {
			if (xzBitmap == null) {
				xzBitmap = getRotateBitmap();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			currentIndex--;
			maxn = currentIndex;
			return;
		}
		TuXing = WENZI;tuxing[currentIndex]=TuXing;
		isDraw = false;
		isxpc=false;

	}
	
	//添加箭头
	public void setArrow(int arrowIndex) {
		if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
			draw2(huabanCanvas,currentIndex);
			isDraw=true;
		}
		kuorong();
		currentIndex++;
		maxn=currentIndex;
		reds[currentIndex]=red;
		greens[currentIndex]=green;
		blues[currentIndex]=blue;
		tmds[currentIndex]=tmd;
		angle=0;
		jiaodu[currentIndex]=0;
		X[currentIndex]=viewWidth/2-bjwidth/2;
		Y[currentIndex]=viewHeight/2-bjheight/2;
		arrowIndexs[currentIndex]=arrowIndex;
		// The bitmap comes from ArrowManager for the chosen index, given the background width and
		// the current color; its size is read back for the frame.
		bitmaps[currentIndex]= new ArrowManager().getArrowBitmapByIndex(arrowIndexs[currentIndex],bjwidth,reds[currentIndex],greens[currentIndex],blues[currentIndex]);
		bitmapw[currentIndex]=bitmaps[currentIndex].getWidth();
		bitmaph[currentIndex]=bitmaps[currentIndex].getHeight();
		computeRect(X[currentIndex],Y[currentIndex],X[currentIndex]+bitmapw[currentIndex],Y[currentIndex]+bitmaph[currentIndex],jiaodu[currentIndex]);
		scales[currentIndex]=1;

		matrix.reset();
		matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex] / 2, bitmaph[currentIndex] / 2);
		matrix.postTranslate(X[currentIndex], Y[currentIndex]);
		try {
			if (xzBitmap == null) {
				xzBitmap = getRotateBitmap();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			currentIndex--;
			maxn = currentIndex;
			return;
		}
		TuXing = JIANTOU;
		tuxing[currentIndex] = TuXing;
		isDraw = false;
		isxpc = false;

	}
	
	//设置图形
	public void setTuXing(int s) {
		// Commits the top element when the tool is a bitmap kind; isDraw then stays true so draw
		// stops rendering the top element live, and the eraser is turned off.
		if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
			draw2(huabanCanvas,currentIndex);
		}
		isDraw=true;
		TuXing=s;
		isxpc=false;
	}
	
	//更换文字
	public void genghuanWz(String s){
		wenzis[currentIndex]=s;
		updateText();
	}
	
	//设置字体
	public void setWzType(Typeface fontTypeface){
		wzType=fontTypeface;
		wztypes[currentIndex]=wzType;
		updateText();
	}
	
	//设置描边
	public void setWzMiaobian(){
		// Each toggle flips the shared setting and copies it into the top slot, so the new state
		// also carries over to text added later.
		miaoBian=!miaoBian;
		miaobians[currentIndex]=miaoBian;
		updateText();
	}
	
	//设置阴影
	public void setWzYinYing(){
		yinYing=!yinYing;
		yinyings[currentIndex]=yinYing;
		updateText();
	}
	
	//设置文字加粗
	public void setWzJiacu() {
		jiaCu=!jiaCu;
		jiacus[currentIndex]=jiaCu;
		updateText();
	}
	
	private void updateText(){
		// Rebuilds the top element's bitmap when it is WENZI or QIPAOWENZI, then restores the
		// matrix and corners from its stored scale, angle and origin; for other kinds the caller's
		// slot write stays but nothing is redrawn.
		if(tuxing[currentIndex]==WENZI){
			if(wenziLx[currentIndex]==HXWENZI){
				bitmaps[currentIndex]=getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex], wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex],jiacus[currentIndex]);
			}else{
				bitmaps[currentIndex]=getSxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex], wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex],jiacus[currentIndex]);
			}
		}else if(tuxing[currentIndex]==QIPAOWENZI){
			bitmaps[currentIndex]=resetSize(getTextBubbleBitmap(textBubbles[currentIndex],wenzis[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex], wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex],jiacus[currentIndex]),textBubbleWidth);
			bitmapw[currentIndex]=bitmaps[currentIndex].getWidth();
			bitmaph[currentIndex]=bitmaps[currentIndex].getHeight();
		}else{
			return;
		}
		matrix.reset();
		matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
		matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex]*scales[currentIndex] / 2, bitmaph[currentIndex]*scales[currentIndex] / 2);

		scaleX = (int) (X[currentIndex] + (bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
		scaleY = (int) (Y[currentIndex] + (bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
		matrix.postTranslate(scaleX, scaleY);
		computeRect(scaleX,scaleY,(int)(scaleX+bitmapw[currentIndex]*scales[currentIndex]),(int)(scaleY+bitmaph[currentIndex]*scales[currentIndex]),jiaodu[currentIndex]);
	}
	
	//设置背景颜色
	public void setColorbj(int r,int g,int b) {
		bjred=r;
		bjgreen=g;
		bjblue=b;
		// When the new background equals the drawing color, the drawing color is switched to a
		// fixed one so new strokes remain visible.
		if(bjred==red&&bjgreen==green&&bjblue==blue){
			red=255;
			green=100;
			blue=130;
		}
		// The whole background bitmap is repainted, which replaces any background picture;
		// bjtupian turns false so export renders the view instead of reloading a picture.
		Canvas canvas=new Canvas(beijingBitmap);
		canvas.drawRGB(bjred,bjgreen,bjblue);
		bjtupian=false;
	}
	
	//设置背景图片
	public void setTupianbj(String tupianU){
		// Keeps the path so getTupianBitmap can decode the full-size picture again; on the caught
		// failures the background falls back to the current color.
		path=tupianU;
		try {
			File file=new File(tupianU);
			Uri uri = Utils.getUri(context,file);
			Bitmap fuqie= BitmapFactory.decodeStream(new FileInputStream(file));
			 bjBitmap=Tiaojietupiandaxiao(Utils.rotateImageIfRequired(context, fuqie, uri));
			} catch (FileNotFoundException e) {
				setColorbj(bjred, bjgreen, bjblue);
				bjtupian=false;
				return;
			}catch(OutOfMemoryError e){
				System.gc();
				setColorbj(bjred, bjgreen, bjblue);
				bjtupian=false;
				return;
			} catch (IOException e) {
				e.printStackTrace();
				setColorbj(bjred, bjgreen, bjblue);
				bjtupian=false;
				return;
			}
        if(bjBitmap!=null){
        	Canvas canvas=new Canvas(beijingBitmap);
        	// The scaled picture is exactly bjwidth by bjheight, set by Tiaojietupiandaxiao, so
        	// this offset centers it in the view.
        	canvas.drawBitmap(bjBitmap, viewWidth/2-bjwidth/2,viewHeight/2-bjheight/2, mPaint);
        	bjBitmap.recycle();
        	bjtupian=true;
        }
	}
	
	//从相册中选择图片
	public void setTupianbj(Uri tupian){
		// The Uri is kept for export, which uses it only when path is null; a gallery pick replaces an earlier file.
		tpUri=tupian;
		path=null;
		try {
			Bitmap fuqie=BitmapFactory.decodeStream(context.getContentResolver().openInputStream(tupian));
			bjBitmap=Tiaojietupiandaxiao(Utils.rotateImageIfRequired(context, fuqie, tupian));
			} catch (FileNotFoundException e) {
				setColorbj(bjred, bjgreen, bjblue);
				bjtupian=false;
				return;
			}catch(OutOfMemoryError e){
				System.gc();
				setColorbj(bjred, bjgreen, bjblue);
				bjtupian=false;
				return;
			} catch (IOException e) {
				e.printStackTrace();
				setColorbj(bjred, bjgreen, bjblue);
				bjtupian=false;
				return;
			}
        if(bjBitmap!=null){
        	Canvas canvas=new Canvas(beijingBitmap);
        	canvas.drawBitmap(bjBitmap, viewWidth/2-bjwidth/2,viewHeight/2-bjheight/2, mPaint);
        	bjBitmap.recycle();
        	bjtupian=true;
        }
	}
	
	/**
	 * Applies the same fit as Tiaojietupiandaxiao to a size alone, without a bitmap: a 2000 by
	 * 1000 source on a 1080 by 1920 view is scaled by 0.54 to 1080 by 540.
	 */
	public void setbjWidthandHeight(int width, int height) {
		float fw= (float) width;
		float fh= (float) height;
		float sb= (float) viewHeight/(float) viewWidth;
		if(fh/fw>sb){
			float s= (float) viewHeight/fh;
			bjwidth= (int) (fw*s);
			bjheight= (int) (fh*s);
		}else{
			float s=(float)viewWidth/fw;
			bjwidth= (int) (fw*s);
			bjheight= (int) (fh*s);
		}
	}
	
	/**
	 * Commits the top element when the tool is a bitmap kind and switches to QUXIAN with eraser
	 * mode on, so following strokes clear the layer.
	 */
	public void setXiangpica() {
		if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
			draw2(huabanCanvas,currentIndex);
		}
		isDraw=true;
		TuXing=QUXIAN;
		isxpc=true;

	}

	//设置粗细
	public void setCuxi(int i) {
		// Converts a width in 1080-wide units to pixels for elements started afterwards: 20 on a
		// 720-pixel view becomes 13.
		cuxi=(int) (i/1080f*viewWidth);
	}
	
	//透明度设置
	public void setTmd(int i){
		// Stored for new elements in any case; the top slot changes only when its kind equals the
		// active tool.
		tmd=i;
		// This checks the active tool TuXing for bubbles but the element kind tuxing[currentIndex] for the
		// others, so a bubble tool can set the transparency of an element of another kind when the
		// tool matches it.
		if(tuxing[currentIndex]==WENZI||tuxing[currentIndex]==TUPIAN||TuXing==QIPAOWENZI||tuxing[currentIndex]==JIANTOU){
			if(tuxing[currentIndex]==TuXing){
				tmds[currentIndex]=tmd;
			}
		}
	}
	
	/**
	 * Read only when shapes are started after the call.
	 */
	public void setTianchong(boolean t){
		istianchong=t;
	}
	
	/**
	 * Resets the counts only; the element arrays are left as they are, so later additions
	 * overwrite them. draw1 with currentIndex of 0 only clears the layer.
	 */
	public void setQingchu() {
		isDraw=true;
		currentIndex=0;
		maxn=0;
		TuXing=QUXIAN;
		isxpc=false;
		draw1();
	}
	
	/**
	 * Undo lowers currentIndex but keeps maxn, so setHuifu can restore the elements. If the new top element
	 * is movable, it becomes live and editable again, unless touch is disabled.
	 */
	public boolean setCexiao(){
		if(currentIndex>0){
			isDraw=true;
			// Before stepping down from a bitmap element, the tool takes the kind of the element
			// below, and for paths the eraser mode it was drawn with, so the next press continues
			// in that mode.
			if(tuxing[currentIndex]==WENZI||tuxing[currentIndex]==TUPIAN||TuXing==QIPAOWENZI||tuxing[currentIndex]==JIANTOU){
				if(currentIndex>1){
					TuXing=tuxing[currentIndex-1];
					if(tuxing[currentIndex-1]==QUXIAN){
						if(isxiangpica[currentIndex-1]){
							isxpc=true;
						}else{
							isxpc=false;
						}
					}
				}
			}
			currentIndex--;
			// If the new top is a bitmap element it becomes live again through keepEndBitmapTouch;
			// otherwise draw1 replays the whole stack into the layer.
			if(tuxing[currentIndex]==WENZI||tuxing[currentIndex]==QIPAOWENZI||tuxing[currentIndex]==TUPIAN||tuxing[currentIndex]==JIANTOU){
				if(isTouchCanable) {
					keepEndBitmapTouch();
				}else {
					draw1();
					TuXing = QUXIAN;
				}
			}else{
				draw1();
			}
			// With nothing left to edit, a bitmap tool falls back to QUXIAN.
			if(currentIndex==0){
				if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
					TuXing=QUXIAN;
					isxpc=false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Redo moves currentIndex up by one, up to maxn, and redraws the layer the same way undo does.
	 */
	public boolean setHuifu(){
		if(currentIndex<maxn){
			isDraw=true;
			// The tool switches to the kind of the element being restored, with its eraser mode
			// for paths.
			if(tuxing[currentIndex]==WENZI||tuxing[currentIndex]==TUPIAN||TuXing==QIPAOWENZI||tuxing[currentIndex]==JIANTOU){
				TuXing=tuxing[currentIndex+1];
				if(tuxing[currentIndex+1]==QUXIAN){
					if(isxiangpica[currentIndex+1]){
						isxpc=true;
					}else{
						isxpc=false;
					}
				}
			}
			currentIndex++;
			if(tuxing[currentIndex]==WENZI||tuxing[currentIndex]==QIPAOWENZI||tuxing[currentIndex]==TUPIAN||tuxing[currentIndex]==JIANTOU){
				if(isTouchCanable){
					keepEndBitmapTouch();
				}else {
					draw1();
					TuXing = QUXIAN;
				}
			}else{
				draw1();
			}
			return true;
		}
		return false;
	}

	private void keepEndBitmapTouch() {
		// currentIndex is lowered for the replay so draw1 puts only the elements below the top
		// into the layer; the top one is then shown live through the rebuilt matrix. The corner
		// arrays keep the values from its last computeRect, which match its stored position.
		currentIndex--;
		draw1();
		currentIndex++;
		matrix.reset();
		matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
		matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
		scaleX = (int) (X[currentIndex] + (bitmapw[currentIndex] - bitmapw[currentIndex] * scales[currentIndex]) / 2);
		scaleY = (int) (Y[currentIndex] + (bitmaph[currentIndex] - bitmaph[currentIndex] * scales[currentIndex]) / 2);
		matrix.postTranslate(scaleX, scaleY);
		isDraw=false;
		TuXing=tuxing[currentIndex];
	}

	public void setTouchCanable(boolean isTouchCanable) {
		this.isTouchCanable = isTouchCanable;
	}

	public void setIsDrawNow(boolean isDrawNow){
		this.isDrawNow=isDrawNow;
	}

	/**
	 * With touch disabled, commits the top element when the tool is a bitmap kind and switches to
	 * QUXIAN so nothing stays live; with touch enabled it does nothing.
	 */
	public void setDrawBitmapComplete(){
			if(isTouchCanable==false){
				if (TuXing == WENZI || TuXing == TUPIAN || TuXing == QIPAOWENZI || TuXing == JIANTOU) {
					draw2(huabanCanvas,currentIndex);
				}
				isDraw=true;
				TuXing=QUXIAN;
			}
	}

	/**
	 * Renders text at bjwidth/2 and, if it is wider than three quarters of the background, lowers
	 * the size in steps of 2 until it fits or reaches 11 or 12. With bjwidth 1080 the start is 540
	 * and the limit 810. Text still too wide wraps inside the StaticLayout.
	 */
	private Bitmap getHxWzBitmap(String zi,int r,int g,int b,Typeface font,boolean miao,boolean ying,boolean cu){
		int maxWidth=bjwidth/4*3;
		Paint paint = new Paint();
		paint.setColor(Color.rgb(r, g, b));
		TextPaint text = new TextPaint(paint);
        int textSize = bjwidth/2;
        
        text.setAntiAlias(true);
        text.setStyle(Paint.Style.FILL);
        text.setTextSize(textSize);
        text.setTypeface(font);
        if(ying){
        	text.setShadowLayer(maxWidth / 1080f * 16, 0f, 1f, 0xFF000000);
        }
        if(cu){
        	text.setFakeBoldText(true);
        }
        int width=(int) text.measureText(zi);
        if(width>maxWidth){
        	int num=textSize;
        	for(int i=textSize-1;i>10;i-=2){
        		text.setTextSize(i);
        		num=i;
        		if((int) text.measureText(zi)<=maxWidth){
        			break;
        		}
        	}
        	textSize=num;
        }else{
        	// Text that fits keeps its measured width, so the bitmap is no wider than the text.
        	maxWidth=width;
        }
        StaticLayout sl = Utils.getStaticLayout(zi, text, maxWidth,Layout.Alignment.ALIGN_NORMAL);
        Bitmap bitmap=Bitmap.createBitmap(maxWidth, sl.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.translate(0, 0);
        sl.draw(c);
        
        // The outline pass draws the same layout again with STROKE, textSize/30 wide (18 at size
        // 540), in a color picked from the background and text colors; on a plain white
        // background, black text gets the parsed constant color and other text a black outline.
        // The shadow is removed so only the fill keeps it.
        if(miao){
        	if(ying){
            	text.setShadowLayer(0, 0f, 0f, 0xFF000000);
            }
        	text.setStyle(Paint.Style.STROKE);
        	text.setStrokeWidth(textSize/30f);
        	if(!bjtupian){
        		if(bjred==255&&bjgreen==255&&bjblue==255){
        			if(r==0&&g==0&&b==0){
        				text.setColor(Color.parseColor("#82C9F7"));
        			}else{
        				text.setColor(Color.rgb(0, 0, 0));
        			}
        		}else if(bjred==0&&bjgreen==0&&bjblue==0){
        			if(r==255&&g==255&&b==255){
        				text.setColor(Color.parseColor("#82C9F7"));
        			}else{
        				text.setColor(Color.rgb(255, 255, 255));
        			}
        		}else{
        			if(r==255&&g==255&&b==255){
        				text.setColor(Color.rgb(0, 0, 0));
        			}else{
        				text.setColor(Color.rgb(255, 255, 255));
        			}
        		}
        	}else{//有背景
        		if(r==255&&g==255&&b==255){
        			text.setColor(Color.rgb(0, 0, 0));
        		}else{
        			text.setColor(Color.rgb(255, 255, 255));
        		}
        	}
        	StaticLayout sl2 = Utils.getStaticLayout(zi, text, maxWidth,Layout.Alignment.ALIGN_NORMAL);
        	sl2.draw(c);
        }
        // Writes the size of slot currentIndex as a side effect, so callers must have set currentIndex to the target
        // element first.
        bitmapw[currentIndex] = maxWidth;
		bitmaph[currentIndex] = bitmap.getHeight();
        return bitmap;
	}

	/**
	 * Lays the text out in a column bjwidth/2 wide with a text size equal to that width, so lines
	 * hold few glyphs and the text runs downward. If the layout is taller than three quarters of
	 * the background height, width and size shrink together in steps of 2; if still too tall, the
	 * bitmap height is cut to that limit. A 1080 by 1920 background starts at 540 with a limit of
	 * 1440.
	 */
	private Bitmap getSxWzBitmap(String zi,int r,int g,int b,Typeface font,boolean miao,boolean ying,boolean cu){
		int maxWidth = bjwidth / 2;
		Paint paint = new Paint();
		paint.setColor(Color.rgb(r, g, b));
		TextPaint text = new TextPaint(paint);

		text.setAntiAlias(true);
		text.setStyle(Paint.Style.FILL);
		text.setTextSize(maxWidth);
		text.setTypeface(font);
		if(ying){
			text.setShadowLayer(maxWidth / 1080f * 16, 0f, 1f, 0xFF000000);
		}
		if(cu){
			text.setFakeBoldText(true);
		}
		StaticLayout sl = Utils.getStaticLayout(zi, text, maxWidth,Layout.Alignment.ALIGN_NORMAL);
		int h = sl.getHeight();
		if(h > bjheight / 4 * 3){
			int l=maxWidth;
			for(int i=l-1;i>10;i-=2){
				text.setTextSize(i);
				sl = Utils.getStaticLayout(zi, text, i,Layout.Alignment.ALIGN_NORMAL);
				h = sl.getHeight();
				maxWidth=i;
				if(h <= bjheight / 4 * 3){
					break;
				}
			}
			if(h > bjheight / 4 * 3){
				h = bjheight / 4 * 3;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(maxWidth,h,Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		c.translate(0, 0);
		sl.draw(c);

		if(miao){
			if(ying){
				text.setShadowLayer(0, 0f, 0f, 0xFF000000);
			}
			text.setStyle(Paint.Style.STROKE);
			text.setStrokeWidth(maxWidth/30f);
			if(!bjtupian){
				if(bjred==255&&bjgreen==255&&bjblue==255){
					if(r==0&&g==0&&b==0){
						text.setColor(Color.parseColor("#82C9F7"));
					}else{
						text.setColor(Color.rgb(0, 0, 0));
					}
				}else if(bjred==0&&bjgreen==0&&bjblue==0){
					if(r==255&&g==255&&b==255){
						text.setColor(Color.parseColor("#82C9F7"));
					}else{
						text.setColor(Color.rgb(255, 255, 255));
					}
				}else{
					if(r==255&&g==255&&b==255){
						text.setColor(Color.rgb(0, 0, 0));
					}else{
						text.setColor(Color.rgb(255, 255, 255));
					}
				}
			}else{//有背景
				if(r==255&&g==255&&b==255){
					text.setColor(Color.rgb(0, 0, 0));
				}else{
					text.setColor(Color.rgb(255, 255, 255));
				}
			}
			StaticLayout sl2 = Utils.getStaticLayout(zi, text, maxWidth,Layout.Alignment.ALIGN_NORMAL);
			sl2.draw(c);
		}
		bitmapw[currentIndex] = maxWidth;
		bitmaph[currentIndex] = bitmap.getHeight();
		return bitmap;
	}
	
	/**
	 * Draws the asset image named by the TextBubble into a new ARGB_8888 bitmap, which can be
	 * drawn on, then centers the rendered text inside the bubble's inner rectangle from
	 * getLeft/getTop to getRight/getBottom. An inner width of 300 and a text bitmap 200 wide put
	 * the text at getLeft() + 50.
	 */
	public Bitmap getTextBubbleBitmap(TextBubble textBubble, String zi,int r,int g,int b,Typeface font,boolean miao,boolean ying,boolean cu){
		Bitmap bitmap = null;
		Bitmap wzBitmap = null;
		try {
			/*读取图片*/
			bitmap = BitmapFactory.decodeStream(context.getAssets().open(textBubble.getImageName()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		/*根据原图的宽、高创建一个副本bitmap*/
		Bitmap workBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		int imgWidth = workBitmap.getWidth();
		int imgHeight = workBitmap.getHeight();

		/*依据Bitmap创建Canvas对象*/
		Canvas canvas = new Canvas(workBitmap);
		// Paint 用来存储颜色 , 样式 (描边、填充色) 等相关信息
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		//原图
		canvas.drawBitmap(bitmap, 0, 0, paint);
		int inWidth = textBubble.getRight() - textBubble.getLeft();
		int inHeight = textBubble.getBottom() - textBubble.getTop();
		Log.i("inWidth", inWidth + "");

		// The text is rendered at the bubble's own text size and fitted to its inner size; isTurn
		// selects the one-line mode of getwzBitmap.
		wzBitmap = getwzBitmap(zi, r, g, b, textBubble.getTextSize(),
				inWidth, inHeight, font, miao, ying, cu, textBubble.isTurn());
		/*向气泡的文字区域居中绘制文字图片*/
		Paint textPaint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(
				wzBitmap,
				((inWidth / 2)
						- (wzBitmap.getWidth() / 2) + textBubble.getLeft()),
				((inHeight / 2)
						- (wzBitmap.getHeight() / 2) + textBubble.getTop()),
				textPaint);

		canvas.save();
		canvas.restore();

		return workBitmap;
	}

	/**
	 * Lays the text out at its measured width, capped at the inner width. In hengtiao mode the
	 * bitmap is one line tall, total height divided by line count, so only the first line shows.
	 * Otherwise, when isGreaterTextSize says one line can be at least the requested size,
	 * getSingleWzBitmap takes over; failing that, the height is cut to the whole lines that fit.
	 */
	private Bitmap getwzBitmap(String zi, int r, int g, int b, int tianxMaxTextSize, int tianxMaxWidth,
							   int tianxMaxHeight, Typeface font, boolean miao, boolean ying, boolean cu, boolean hengtiao){
		Bitmap bitmap=null;
		Paint paint = new Paint();
		paint.setColor(Color.rgb(r, g, b));
		TextPaint text = new TextPaint(paint);
		int textSize = tianxMaxTextSize;
		Log.e("textSize",textSize+"");
		text.setAntiAlias(true);
		text.setStyle(Paint.Style.FILL);
		text.setTextSize(textSize);
		text.setTypeface(font);
		if(ying){
			text.setShadowLayer(tianxMaxWidth / 1080f * 16, 0f, 1f, 0xFF000000);
		}
		if(cu){
			text.setFakeBoldText(true);
		}
		Log.e("textSize",textSize+"");
		int textWidth=(int) text.measureText(zi);
		if(textWidth>=tianxMaxWidth){
			textWidth=tianxMaxWidth;
		}
		StaticLayout sl =  Utils.getStaticLayout(zi, text, textWidth,Layout.Alignment.ALIGN_NORMAL);
		int textHeight =sl.getHeight();
		int countLine=sl.getLineCount();
		int inHeight= sl.getHeight()/countLine;
		if(hengtiao){
			bitmap = Bitmap.createBitmap(textWidth,inHeight,Bitmap.Config.ARGB_8888);
			Canvas c2=new Canvas(bitmap);
			c2.translate(0, 0);
			sl.draw(c2);
			if(miao){
				if(ying){
					text.setShadowLayer(0, 0f, 0f, 0xFF000000);
				}
				text.setStyle(Paint.Style.STROKE);
				text.setStrokeWidth(textSize/30f);
				if(!bjtupian){
					if(bjred==255&&bjgreen==255&&bjblue==255){
						if(r==0&&g==0&&b==0){
							text.setColor(Color.parseColor("#82C9F7"));
						}else{
							text.setColor(Color.rgb(0, 0, 0));
						}
					}else if(bjred==0&&bjgreen==0&&bjblue==0){
						if(r==255&&g==255&&b==255){
							text.setColor(Color.parseColor("#82C9F7"));
						}else{
							text.setColor(Color.rgb(255, 255, 255));
						}
					}else{
						if(r==255&&g==255&&b==255){
							text.setColor(Color.rgb(0, 0, 0));
						}else{
							text.setColor(Color.rgb(255, 255, 255));
						}
					}
				}else{//有背景
					if(r==255&&g==255&&b==255){
						text.setColor(Color.rgb(0, 0, 0));
					}else{
						text.setColor(Color.rgb(255, 255, 255));
					}
				}
				StaticLayout sl3 = Utils.getStaticLayout(zi, text, textWidth,Layout.Alignment.ALIGN_NORMAL);
				sl3.draw(c2);
			}
		}else{
			if(isGreaterTextSize(zi, font, cu, tianxMaxWidth, tianxMaxTextSize)){
				return getSingleWzBitmap(zi,r,g,b,font,miao,ying,cu,tianxMaxWidth);
			}
			int countHeight=textHeight;
			// Drops lines from the bottom until the rest fit: 5 lines of 40 pixels against a limit
			// of 130 try 160, then 120, which keeps 3 lines.
			if(textHeight > tianxMaxHeight){
				countHeight=0;
				for(int i=1;i<=countLine;i++) {
					countHeight=(countLine-i)*inHeight;
					if(countHeight<=tianxMaxHeight){
						break;
					}
				}
			}
			bitmap = Bitmap.createBitmap(textWidth,countHeight,Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			c.translate(0, 0);
			sl.draw(c);
			if(miao){
				if(ying){
					text.setShadowLayer(0, 0f, 0f, 0xFF000000);
				}
				text.setStyle(Paint.Style.STROKE);
				text.setStrokeWidth(textSize/30f);
				if(!bjtupian){
					if(bjred==255&&bjgreen==255&&bjblue==255){
						if(r==0&&g==0&&b==0){
							text.setColor(Color.parseColor("#82C9F7"));
						}else{
							text.setColor(Color.rgb(0, 0, 0));
						}
					}else if(bjred==0&&bjgreen==0&&bjblue==0){
						if(r==255&&g==255&&b==255){
							text.setColor(Color.parseColor("#82C9F7"));
						}else{
							text.setColor(Color.rgb(255, 255, 255));
						}
					}else{
						if(r==255&&g==255&&b==255){
							text.setColor(Color.rgb(0, 0, 0));
						}else{
							text.setColor(Color.rgb(255, 255, 255));
						}
					}
				}else{//有背景
					if(r==255&&g==255&&b==255){
						text.setColor(Color.rgb(0, 0, 0));
					}else{
						text.setColor(Color.rgb(255, 255, 255));
					}
				}
				StaticLayout sl2 =  Utils.getStaticLayout(zi, text, textWidth,Layout.Alignment.ALIGN_NORMAL);
				sl2.draw(c);
			}
		}
		return bitmap;
	}

	/**
	 * Starts at three quarters of the inner width and lowers the size by 1 until the text fits on
	 * one line. It returns true when the first size already fits or the fitting size is at least
	 * the requested one: an inner width of 300 starts at 225, and a fit at 60 with 48 requested
	 * returns true.
	 */
	private boolean isGreaterTextSize(String zi, Typeface font, boolean cu,int tianxMaxWidth, int tianxMaxTextSize){
		Paint paint = new Paint();
		TextPaint text = new TextPaint(paint);
		int textSize = tianxMaxWidth/4*3;
		text.setAntiAlias(true);
		text.setTextSize(textSize);
		text.setTypeface(font);
		if(cu){
			text.setFakeBoldText(true);
		}
		int width=(int) text.measureText(zi);
		if(width<=tianxMaxWidth){
			return true;
		}
		int num=textSize;
		for(int i=textSize-1;i>1;i--){
			text.setTextSize(i);
			num=i;
			if((int) text.measureText(zi)<=tianxMaxWidth){
				break;
			}
		}
		textSize=num;
		return textSize>=tianxMaxTextSize?true:false;
	}

	// 生成单行文字图片，宽度不超过tianxMaxWidth
	private Bitmap getSingleWzBitmap(String zi, int r, int g, int b, Typeface font, boolean miao, boolean ying,
                                     boolean cu, int tianxMaxWidth) {
		Paint paint = new Paint();
		paint.setColor(Color.rgb(r, g, b));
		TextPaint text = new TextPaint(paint);
		// Same shrink-to-fit as isGreaterTextSize, so the text is on one line whenever a size down
		// to 2 fits; the shadow radius here is 6/1080 of the width instead of 16/1080.
		int textSize = tianxMaxWidth/4*3;
		text.setAntiAlias(true);
		text.setStyle(Paint.Style.FILL);
		text.setTextSize(textSize);
		text.setTypeface(font);
		if(ying){
			text.setShadowLayer(tianxMaxWidth / 1080f * 6, 0f, 1f, 0xFF000000);
		}
		if(cu){
			text.setFakeBoldText(true);
		}
		int width=(int) text.measureText(zi);
		if(width>tianxMaxWidth){
			int num=textSize;
			for(int i=textSize-1;i>1;i--){
				text.setTextSize(i);
				num=i;
				if((int) text.measureText(zi)<=tianxMaxWidth){
					break;
				}
			}
			textSize=num;
		}else{
			// Text that fits at the starting size gets a bitmap exactly its measured width.
			tianxMaxWidth=width;
		}
		StaticLayout sl = Utils.getStaticLayout(zi, text, tianxMaxWidth,Layout.Alignment.ALIGN_NORMAL);
		Bitmap bitmap=Bitmap.createBitmap(tianxMaxWidth, sl.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		c.translate(0, 0);
		sl.draw(c);

		if(miao){
			if(ying){
				text.setShadowLayer(0, 0f, 0f, 0xFF000000);
			}
			text.setStyle(Paint.Style.STROKE);
			text.setStrokeWidth(textSize/30f);
			if(!bjtupian){
				if(bjred==255&&bjgreen==255&&bjblue==255){
					if(r==0&&g==0&&b==0){
						text.setColor(Color.parseColor("#82C9F7"));
					}else{
						text.setColor(Color.rgb(0, 0, 0));
					}
				}else if(bjred==0&&bjgreen==0&&bjblue==0){
					if(r==255&&g==255&&b==255){
						text.setColor(Color.parseColor("#82C9F7"));
					}else{
						text.setColor(Color.rgb(255, 255, 255));
					}
				}else{
					if(r==255&&g==255&&b==255){
						text.setColor(Color.rgb(0, 0, 0));
					}else{
						text.setColor(Color.rgb(255, 255, 255));
					}
				}
			}else{//有背景
				if(r==255&&g==255&&b==255){
					text.setColor(Color.rgb(0, 0, 0));
				}else{
					text.setColor(Color.rgb(255, 255, 255));
				}
			}
			StaticLayout sl2 = Utils.getStaticLayout(zi, text, tianxMaxWidth,Layout.Alignment.ALIGN_NORMAL);
			sl2.draw(c);
		}
		return bitmap;
	}

	public int getWzred() {
		return red;
	}

	public int getWzgreen() {
		return green;
	}

	public int getWzblue() {
		return blue;
	}
	
	public String getWz() {
		return wenzis[currentIndex];
	}
	
	/**
	 * File path of the background picture, or null after a gallery pick, in which case export
	 * reads tpUri.
	 */
	private String path;
	
	/**
	 * With a picture background the picture is decoded again at full resolution and the layer's
	 * background area is scaled onto it, so the export has the picture's size; only committed
	 * elements are in the layer, so a live element is not part of this result. Returns null if the
	 * picture can no longer be read.
	 */
	public Bitmap getTupianBitmap() {
		if(bjtupian){//有图片
			try {
				Bitmap bitmap2;
				if(path==null){
					Bitmap savecpy = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(tpUri))
							.copy(Bitmap.Config.ARGB_8888, true);
					bitmap2 = Utils.rotateImageIfRequired(context,savecpy,tpUri);
				}else{
					File file=new File(path);
					Uri uri = Utils.getUri(context,file);
					Bitmap savecpy = BitmapFactory.decodeStream(new FileInputStream(path))
							.copy(Bitmap.Config.ARGB_8888, true);
					bitmap2 = Utils.rotateImageIfRequired(context, savecpy, uri);
				}
				// 用原图作为画板,在原图的基础上叠加画板内容
				Canvas mcanvas = new Canvas(bitmap2);
				// The crop starts at the background's top-left and is bjwidth-1 by bjheight-1; the
				// scale maps its width onto the picture's width: a 3000-pixel-wide picture shown
				// 1080 wide gives 3000/1079, about 2.78.
				Bitmap cpy= Bitmap.createBitmap(huabanBitmap, viewWidth/2-bjwidth/2, viewHeight/2-bjheight/2,bjwidth-1,bjheight-1);
				Matrix mx=new Matrix();
				float s=(float)bitmap2.getWidth()/(float)cpy.getWidth();
				mx.postScale(s, s);
				Bitmap bitmap3= Bitmap.createBitmap(cpy, 0, 0,cpy.getWidth(),cpy.getHeight(), mx, true);
				if(cpy!=null&&!cpy.equals(huabanBitmap)&&!cpy.isRecycled()){
					cpy.recycle();
				}
				mcanvas.drawBitmap(bitmap3, 0, 0, new Paint());
				if(bitmap3!=null&&!bitmap3.isRecycled()){
					bitmap3.recycle();
				}
				return bitmap2;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
        }
		// Without a picture the whole view is rendered off-screen through draw with isSave set, so
		// a live element is included but its frame and handle are not, and the result is cropped
		// to the background area.
		Bitmap bitmap2=Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap2);
		isSave=true;
		draw(canvas);
		bitmap2=Bitmap.createBitmap(bitmap2, viewWidth/2-bjwidth/2, viewHeight/2-bjheight/2,bjwidth-1,bjheight-1);
		isSave=false;
		return bitmap2;
	}

	/**
	 * Converts the top slot's width back to 1080-wide units with truncation, so values can drift:
	 * 20 becomes 13 pixels on a 720-pixel view and reads back as 19.
	 */
	public int getCuxi() {
		return (int) (cuxis[currentIndex]*(1080f/viewWidth));
	}
	
	public int getTmd(){
		return tmds[currentIndex];
	}

	public int getWzSize() {
		return wenziSize[currentIndex];
	}

	public int getTuXing() {
		return TuXing;
	}
	
	public boolean isXiangpica(){
		return isxpc;
	}

	public TextBubble getCuTextBubble() {
		return textBubbles[currentIndex];
	}

	/**
	 * Degrees to radians: 90 gives π/2; obtainRoationPoint uses this pair to add degrees to a
	 * radian angle.
	 */
	public static double degreeToRadian(double degrees) {
		return degrees * Math.PI / 180.0;
	}

	public static double radianToDegree(double radians) {
		return radians * 180.0 / Math.PI;
	}
}
