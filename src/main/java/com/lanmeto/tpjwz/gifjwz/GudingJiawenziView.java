/*
 * A drawing View that stores strokes, shapes, text, bubbles, pictures and arrows in parallel
 * arrays indexed 1 to currentIndex, and rasterizes finished items onto one window-sized board
 * bitmap. A press either starts a shape for the active tool or grabs the current bitmap item for
 * dragging or rotate-zoom; moves reshape that item, and releases commit shapes through draw2. The
 * newest bitmap item stays live while isDraw is false. draw() paints it with the shared matrix and
 * a frame from computeRect until another item or a tool change commits it. Undo and redo move
 * currentIndex within 0 to maxn and rebuild the board with draw1.
 */
package com.lanmeto.tpjwz.gifjwz;

import android.app.Activity;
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
import com.lanmeto.tpjwz.gjjwz.ArrowManager;
import com.lanmeto.tpjwz.model.TextBubble;
import com.lanmeto.tpjwz.publics.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Every constructor needs a Context that is an Activity. init casts it to Activity to size the
 * board from the window, so any other Context type fails with a ClassCastException during
 * construction.
 */
public class GudingJiawenziView extends View{
    private Context context;

    /**
     * Fires from the first onSizeChanged, once viewWidth and viewHeight are known. That first call
     * sets isFirstFinishInit whether or not a listener exists, so a listener registered after the
     * first size change is never called.
     */
    public interface OnFinishInitListener{
        void onViewFinishInit();
    }

    private Paint mPaint;
    /**
     * Used for strokes marked as eraser strokes. init gives it alpha 0 with DST_IN, so its strokes
     * clear board pixels instead of painting over them.
     */
    private Paint mEraserPaint;//橡皮笔
    /**
     * Holds every committed item. It is sized to the window rather than the view, and only draw1
     * erases it. draw() paints it at the origin, under the live item.
     */
    private Bitmap huabanBitmap=null;
    private Canvas huabanCanvas;

    /**
     * All per-item state lives in parallel arrays indexed by item number. Slot 0 stays empty;
     * kuorong doubles the arrays when they are full.
     */
    private Bitmap[] bitmaps=new Bitmap[1000];
    /**
     * For text, bubble, picture and arrow items, this is the top-left of the unscaled bitmap box,
     * and scaling pivots on that box's center. For lines it is the start point, for ovals and
     * rectangles the normalized top-left, and for circles the center.
     */
    private int[] xs=new int[1000];
    private int[] ys=new int[1000];
    /**
     * Stores each item's rotation in whole degrees. It is applied about the scaled bitmap's
     * center, and a positive value turns clockwise on screen.
     */
    private int[] jiaodu=new int[1000];
    /**
     * Holds the unscaled bitmap size of each item. The text builders write these for currentIndex
     * themselves, so currentIndex must already point at the new slot before they run.
     */
    private int[] bitmapw=new int[1000];
    private int[] bitmaph=new int[1000];
    /**
     * Holds the uniform scale of each bitmap item. The array default of 0 is replaced by 1 on the
     * first press, and item creators set 1 directly.
     */
    private float[] scales=new float[1000];
    /**
     * Holds each item's type code, one of the int codes below. draw2 and draw() use it to pick how
     * an index is rendered.
     */
    private int[] tuxing=new int[1000];
    /**
     * Item position at the moment of a press. Drag and rotate-zoom work from offsets relative to
     * the press instead of adding up per-move deltas.
     */
    private int bzx;
    private int bzy;
    /**
     * Stores each freehand stroke, built with quadTo during moves. Eraser strokes are stored here
     * as well.
     */
    private Path[] quxian=new Path[1000];
    /**
     * Marks freehand items drawn with the eraser paint. Undo and redo read this flag to restore
     * isxpc.
     */
    private boolean[] isxiangpica=new boolean[1000];
    /**
     * End point of lines. For ovals and rectangles, after normalization, it is the bottom-right
     * corner.
     */
    private int[] endx=new int[1000];
    private int[] endy=new int[1000];
    /**
     * Circle radius for circle items, and corner radius for rounded rectangles.
     */
    private int[] banjing=new int[1000];
    /**
     * Color channels 0 to 255 for each item, copied from the defaults red, green and blue when the
     * item is created.
     */
    private int[] reds=new int[1000];
    private int[] greens=new int[1000];
    private int[] blues=new int[1000];
    /**
     * Text of each text or bubble item, kept so the bitmap can be rebuilt when the style, color or
     * text changes.
     */
    private String[] wenzis=new String[1000];
    private int[] wenziSize=new int[1000];
    private Typeface[] wztypes=new Typeface[1000];
    private boolean[] miaobians=new boolean[1000];
    private boolean[] yinyings=new boolean[1000];
    private boolean[] jiacus=new boolean[1000];
    /**
     * Layout of a text item. HXWENZI selects getHxWzBitmap and the width-based zoom limit; any
     * other value selects getSxWzBitmap and the height-based limit.
     */
    private int[] wenziLx=new int[1000];
    /**
     * Stroke width in pixels for each item, copied from cuxi when the item is created.
     */
    private int[] cuxis=new int[1000];
    /**
     * Transparency of each item. The paint alpha is 255 minus this value, so 0 is opaque and 255
     * is invisible.
     */
    private int[] tmds=new int[1000];
    /**
     * Whether a shape is drawn with FILL rather than STROKE, copied from istianchong when the item
     * is created.
     */
    private boolean[] istianchongs=new boolean[1000];
    /**
     * Bubble definition of each bubble item. getTextBubbleBitmap reads its asset image name, text
     * box, text size and isTurn setting.
     */
    private TextBubble[] textBubbles=new TextBubble[1000];
    /**
     * Passed to ArrowManager together with viewWidth and the color to rebuild the arrow bitmap
     * when its color changes.
     */
    private int[] arrowIndexs=new int[1000];//每个图形的箭头索引
    /**
     * Rotate icon drawn at the frame's bottom-right corner. It is created on the first bitmap item
     * and then reused.
     */
    private Bitmap xzBitmap=null;//文字周边旋转图标
    /**
     * Transform of the live bitmap item only. draw() uses it exactly as the last touch move or
     * setter left it, while draw2 builds its own matrix for committed items.
     */
    private Matrix matrix=new Matrix();

    /**
     * Latest touch position, truncated to int.
     */
    private int x;
    private int y;
    /**
     * Press position. For freehand strokes it advances to the last accepted point, so the next
     * curve segment starts there.
     */
    private int downx;
    private int downy;
    /**
     * Top-left of the scaled bitmap on screen. It is xs plus half the size lost or gained by
     * scaling, which makes scaling pivot on the box center.
     */
    private int scaleX;
    private int scaleY;
    private boolean isxpc=false;//是否是橡皮擦
    private boolean istianchong=false;//是否填充，在绘制基本图形时候使用
    /**
     * Default stroke width in pixels. init rescales the 6 given for a 1080-wide screen to the
     * window width, truncating to int.
     */
    private int cuxi=6;
    /**
     * Default transparency for new items (see tmds).
     */
    private int tmd=0;
    /**
     * Default text size, recorded in wenziSize for each new text or bubble item and returned by
     * getWzSize.
     */
    private int wzSize=100;
    private int viewWidth;
    private int viewHeight;
    /**
     * Default font and style flags, copied into each new text or bubble item. The toggle setters
     * flip a default and store it on the current item together.
     */
    private Typeface wzType;
    private boolean miaoBian;
    private boolean yinYing;
    private boolean jiaCu;
    private int angle=0;//文字的旋转角度
    private int bzangle=0;//缩放、旋转、手动编辑时的文字角度初始值，用作缩放、旋转时的基准角度
    private int red=0;
    private int green=0;
    private int blue=0;
    private Paint gjPaint;
    /**
     * Index of the newest visible item. 0 means no item, since slot 0 is never used.
     */
    private int currentIndex=0;//当前索引
    /**
     * Highest index that redo can reach. Each new item sets it to currentIndex, which drops any
     * undone items above it.
     */
    private int maxn=0;//图形索引的最大值
    /**
     * True between a press and its release. Moves change nothing while it is false.
     */
    private boolean isdown=false;

    /**
     * Type codes stored in tuxing and TuXing. They are public instance fields, not static
     * constants, so callers need an instance to read them.
     */
    public int WENZI =1;//文字
    public int TUPIAN=2;//图片
    public int QUXIAN=3;//曲线
    public int ZHIXIAN=4;//直线
    public int YUAN=5;//圆
    public int TUOYUAN=6;//椭圆
    public int ZHIJIAOJUXING=7;//直角矩形
    public int YUANJIAOJUXING=8;//圆角矩形
    public int QIPAOWENZI=9;//气泡文字
    public int JIANTOU=10;//箭头
    /**
     * Layout codes for wenziLx, in a range separate from the item type codes.
     */
    public int HXWENZI=21;//横向文字
    public int SXWENZI=22;//竖向文字

    /**
     * The active tool. For bitmap items it also equals the type of the live item. Undo, redo and
     * the item setters rewrite it.
     */
    private int TuXing=QUXIAN;//图形形状-曲线

    /**
     * False while the current item is painted live by draw() and is not yet on the board. True
     * once draw2 has committed it, or when nothing is live.
     */
    private boolean isDraw=true;//当前图形是否已画到画板上
    /**
     * Set by getBitmap while it renders, so the saved image leaves out the frame and the rotate
     * icon.
     */
    private boolean isSave=false;
    /**
     * Rotated frame corners of each item, written by computeRect. They stay null for an index
     * until computeRect runs for it; JudgeStatus and draw() read them.
     */
    private Point[] mLTPoint =new Point[1000];
    private Point[] mRTPoint =new Point[1000];
    private Point[] mRBPoint =new Point[1000];
    private Point[] mLBPoint =new Point[1000];
//触摸事件相关变量
    /**
     * 指示图形处于初始状态
     */
    public static final int STATUS_INIT = 0;
    /**
     * 指示图形处于拖动状态
     */
    public static final int STATUS_DRAG = 1;
    /**
     * 指示图形处于旋转缩放状态
     */
    public static final int STATUS_ROTATE_ZOOM = 2;
    /**
     * 记录当前操作状态
     */
    private int mStatus = STATUS_INIT;
    /**
     * 当前移动的触摸点
     */
    private PointF mCurMovePointF = new PointF();
    /**
     * Reused outline path for the live item's frame.
     */
    private Path mPath = new Path();
    //按下时的触摸点，在图形旋转缩放时使用
    private PointF mPreMovePointF = new PointF();
    /**
     * 图形中心点坐标
     */
    private PointF mCenterPoint = new PointF();
    private OnFinishInitListener mOnFinishInitListener;

    /**
     * Set by the first onSizeChanged, so the init listener fires at most once.
     */
    private Boolean isFirstFinishInit=false;
    /**
     * When false, touches are dropped unless isDrawNow is true. Undo, redo and
     * setDrawBitmapComplete also read it to decide whether a bitmap item stays live.
     */
    private Boolean isTouchCanable=true;//控制触摸事件是否可用，画基本图形时绘制当前待画的图形，其它地方将其置为不可用
    private Boolean isDrawNow=false;//为true时即使触摸不可用也处理触摸事件


    public void setOnFinishInitListener(OnFinishInitListener onFinishInitListener) {
        mOnFinishInitListener = onFinishInitListener;
    }

    public GudingJiawenziView(Context context) {
        super(context);
        this.context=context;
        init();
    }
    public GudingJiawenziView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }
    public GudingJiawenziView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * Records the view size that every view-relative size uses, and sets the bubble width to half
     * the view width. The init listener fires here because the sizes are still 0 before this
     * point.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth=w;
        viewHeight=h;
        textBubbleWidth=viewWidth/2;

        if (!isFirstFinishInit && mOnFinishInitListener != null) {
            mOnFinishInitListener.onViewFinishInit();
        }
        isFirstFinishInit = true;
    }
    /**
     * Creates the board at window size and the three paints, then rescales the default stroke
     * width. It runs during construction, before onSizeChanged, so it relies on the window size
     * rather than the view size.
     */
    private void init() {
        isTouchCanable=true;
        huabanBitmap = Bitmap.createBitmap(Utils.getWindowWidth((Activity) context), Utils.getWindowHeight((Activity) context), Bitmap.Config.ARGB_8888);
        huabanCanvas = new Canvas(huabanBitmap);

        //画笔，传递路径时使用
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPaint.setStrokeCap(Paint.Cap.ROUND);

        //橡皮擦画笔
        mEraserPaint = new Paint();
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // With DST_IN, each destination pixel keeps its alpha multiplied by the source alpha. The
        // source alpha is 0 under the stroke, so the stroke clears the board to transparent.
        mEraserPaint.setAlpha(0);
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        //画笔，画周边边框时使用的
        gjPaint = new Paint();
        gjPaint.setAntiAlias(true);
        gjPaint.setStrokeCap(Paint.Cap.ROUND);

        cuxi=(int)(cuxi/1080f*Utils.getWindowWidth((Activity) context));
        currentIndex=0;
    }
    /**
     * Always returns true so the view keeps receiving the rest of the gesture, even while touches
     * are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isTouchCanable||isDrawNow){
            onMyTouchEvent(event);
        }
        return true;
    }

    /**
     * Handles one touch event for the active tool TuXing. A press either grabs the current bitmap
     * item or starts a new shape item, and moves update that item's arrays. A release commits
     * shapes to the board, while bitmap items stay live until a setter commits them.
     */
    private void onMyTouchEvent(MotionEvent event) {
        x=(int)event.getX();
        y=(int)event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A text press saves the item's position and angle as the base for this gesture
                // and fixes a zero scale to 1. It then picks drag or rotate-zoom from where the
                // press landed. Setting isDraw to false keeps the item live.
                if(TuXing==WENZI){
                    isdown=true;
                    downx=x;
                    downy=y;
                    bzangle=jiaodu[currentIndex];
                    bzx=xs[currentIndex];
                    bzy=ys[currentIndex];
                    if(scales[currentIndex]<=0){
                        scales[currentIndex]=1;
                    }
                    bzangle = jiaodu[currentIndex];
                    mPreMovePointF.set(downx, downy);
                    // 更改状态
                    mStatus = JudgeStatus(downx, downy);
                    isDraw=false;
                }
                // The bubble, picture and arrow press branches repeat the text press handling
                // exactly.
                if(TuXing==QIPAOWENZI){
                    isdown=true;
                    downx=x;
                    downy=y;
                    bzangle=jiaodu[currentIndex];
                    bzx=xs[currentIndex];
                    bzy=ys[currentIndex];
                    if(scales[currentIndex]<=0){
                        scales[currentIndex]=1;
                    }
                    bzangle = jiaodu[currentIndex];
                    mPreMovePointF.set(downx, downy);
                    // 更改状态
                    mStatus = JudgeStatus(downx, downy);
                    isDraw=false;
                }
                if(TuXing==TUPIAN){
                    isdown=true;
                    downx=x;
                    downy=y;
                    bzangle=jiaodu[currentIndex];
                    bzx=xs[currentIndex];
                    bzy=ys[currentIndex];
                    if(scales[currentIndex]<=0){
                        scales[currentIndex]=1;
                    }
                    bzangle = jiaodu[currentIndex];
                    mPreMovePointF.set(downx, downy);
                    // 更改状态
                    mStatus = JudgeStatus(downx, downy);
                    isDraw=false;
                }
                if(TuXing==JIANTOU){
                    isdown=true;
                    downx=x;
                    downy=y;
                    bzangle=jiaodu[currentIndex];
                    bzx=xs[currentIndex];
                    bzy=ys[currentIndex];
                    if(scales[currentIndex]<=0){
                        scales[currentIndex]=1;
                    }
                    bzangle = jiaodu[currentIndex];
                    mPreMovePointF.set(downx, downy);
                    // 更改状态
                    mStatus = JudgeStatus(downx, downy);
                    isDraw=false;
                }
                // A freehand press starts a new item. kuorong must run before the increment so the
                // new slot exists. The item takes the current defaults for color, width,
                // transparency and fill.
                if(TuXing==QUXIAN){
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
                    quxian[currentIndex]=new Path();
                    // The path starts one pixel to the right of the press point.
                    quxian[currentIndex].moveTo(downx+1,downy);

                    tuxing[currentIndex]=TuXing;
                    // Eraser strokes skip the live preview (isDraw is true) because they are drawn
                    // onto the board directly during moves.
                    if(isxpc){
                        isDraw=true;
                        isxiangpica[currentIndex]=true;
                    }else{
                        isDraw=false;
                        isxiangpica[currentIndex]=false;
                    }
                }
                // A line press creates an item whose end is one pixel right of its start, so a tap
                // without moving still draws a 1 px line.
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

                    xs[currentIndex]=x;
                    ys[currentIndex]=y;
                    endx[currentIndex]=x+1;
                    endy[currentIndex]=y;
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
                    xs[currentIndex]=x;
                    ys[currentIndex]=y;
                    // Starting radius of 2 px, replaced on the first move.
                    banjing[currentIndex]=2;

                    tuxing[currentIndex]=TuXing;
                    isDraw=false;
                }
                // Oval and both rectangle presses start with a zero-size box at the press point,
                // which the move handling then normalizes.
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
                    xs[currentIndex]=x;
                    ys[currentIndex]=y;
                    endx[currentIndex]=x;
                    endy[currentIndex]=y;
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
                    xs[currentIndex]=x;
                    ys[currentIndex]=y;
                    endx[currentIndex]=x;
                    endy[currentIndex]=y;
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
                    xs[currentIndex]=x;
                    ys[currentIndex]=y;
                    endx[currentIndex]=x;
                    endy[currentIndex]=y;
                    // The corner radius is 20/1080 of the view width, about 20 px at 1080 wide.
                    banjing[currentIndex]=(int)(viewWidth*(20f/1080));
                    tuxing[currentIndex]=TuXing;
                    isDraw=false;
                }
                break;

            // During a move, only an item whose press set isdown changes. Each tool branch edits
            // the item at currentIndex.
            case MotionEvent.ACTION_MOVE:
                if(TuXing==WENZI&&isdown){
                    // 移动时的坐标
                    mCurMovePointF.set(x, y);
                    // 根据当前状态处理
                    if (this.mStatus == STATUS_ROTATE_ZOOM) {
                        // 令图形中心点坐标的初始值为View的缩放中心点坐标
                        int bitmapcenterx=bitmapw[currentIndex]/2;
                        int bitmapcentery=bitmaph[currentIndex]/2;
                        // Half-diagonal of the unscaled bitmap, the touch distance that means
                        // scale 1. Example: a 400x300 bitmap gives 200 and 150, so 250.
                        float bitmapl= (float) Math.sqrt(bitmapcenterx*bitmapcenterx+bitmapcentery*bitmapcentery);
                        // The pivot is the center of the box at press time. Scaling about the
                        // center keeps that point fixed, so it is also the center of the scaled
                        // box.
                        mCenterPoint.set(bzx + bitmapw[currentIndex]
                                / 2, bzy + bitmaph[currentIndex] / 2);

                        // The new scale is the touch distance from the center divided by the
                        // half-diagonal. Example: 500 px from the center of the 400x300 example
                        // gives 2.0.
                        float newlengthall= distance4PointF(mCenterPoint, mCurMovePointF);
                        // Horizontal text may grow only while its scaled width is at most 1.2 view
                        // widths, and other text only while its scaled height is at most the view
                        // height. Shrinking, meaning a distance below the current scaled
                        // half-diagonal, is always accepted.
                        if(wenziLx[currentIndex]==HXWENZI ){
                            if(bitmapw[currentIndex]*scales[currentIndex]<=viewWidth*1.2f||newlengthall<(bitmapl*scales[currentIndex])){
                                scales[currentIndex] = newlengthall/bitmapl;
                            }
                        }else{
                            if(bitmaph[currentIndex]*scales[currentIndex]<=viewHeight||newlengthall<(bitmapl*scales[currentIndex])){
                                scales[currentIndex] = newlengthall/bitmapl;
                            }
                        }

                        // Top-left that keeps the center fixed. Example: with width 400 and scale
                        // 2, bzx + (400 - 800) / 2 = bzx - 200.
                        scaleX = (int)(bzx+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                        scaleY = (int)(bzy+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);

                        // a, b and c are the sides of the triangle formed by the center, the press
                        // point and the current point. The law of cosines then gives the angle at
                        // the center between the press and the current point.
                        double a = distance4PointF(mCenterPoint, mPreMovePointF);// 边长a
                        double b = distance4PointF(mPreMovePointF, mCurMovePointF);// 边长b
                        double c = distance4PointF(mCenterPoint, mCurMovePointF);// 边长c
                        double cosb = (a * a + c * c - b * b) / (2 * a * c);
                        // Rounding can push the cosine slightly above 1, where acos returns NaN.
                        // Clamping to 1 yields 0 degrees instead.
                        if (cosb >= 1) {
                            cosb = 1f;
                        }
                        double radian = Math.acos(cosb);
                        // 旋转的角度值
                        float dst = (float) radianToDegree(radian);
                        // 触点相对图片中心点的向量
                        PointF pre = new PointF(mPreMovePointF.x
                                - mCenterPoint.x, mPreMovePointF.y
                                - mCenterPoint.y);
                        PointF cur = new PointF(mCurMovePointF.x
                                - mCenterPoint.x, mCurMovePointF.y
                                - mCenterPoint.y);
                        // 用叉积的符号判断旋转方向，crossProduct<0 时角度取反
                        float crossProduct = pre.x * cur.y - pre.y * cur.x;
                        // Screen y grows downward, so a positive cross product is a clockwise
                        // turn, which matches Canvas rotation. A negative cross product flips the
                        // angle's sign.
                        if (crossProduct < 0) {
                            dst = -dst;
                        }
                        // The angle is measured from the press point, not the previous move, so it
                        // is added to the angle the item had at press time.
                        setWzJiaodu((int) (bzangle + dst));
                    } else
                        // 如果当前的状态为STATUS_DRAG，说明正在移动图片
                        if (this.mStatus == STATUS_DRAG) {
                            // 移动图片
                            xs[currentIndex]=bzx+(x-downx);
                            ys[currentIndex]=bzy+(y-downy);
                            // The four checks below clamp the position so the scaled box's center
                            // stays inside the view: scaleX + w*s/2 between 0 and viewWidth, and
                            // likewise for y. After a clamp, xs or ys is rebuilt from scaleX or
                            // scaleY by inverting this formula. Rotation is not taken into
                            // account.
                            scaleX = (int)(xs[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                            scaleY = (int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
                            //超边界控制
                            if(scaleX>(viewWidth-bitmapw[currentIndex]*scales[currentIndex]/2)){
                                scaleX=(int)(viewWidth-bitmapw[currentIndex]*scales[currentIndex]/2);
                                xs[currentIndex]=(int)(scaleX-(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                            }
                            if(scaleX<(-bitmapw[currentIndex]*scales[currentIndex]/2)){
                                scaleX=(int)(-bitmapw[currentIndex]*scales[currentIndex]/2);
                                xs[currentIndex]=(int)(scaleX-(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                            }
                            if(scaleY<(-bitmaph[currentIndex]*scales[currentIndex]/2)){
                                scaleY=(int)(-bitmaph[currentIndex]*scales[currentIndex]/2);
                                ys[currentIndex]=(int)(scaleY-(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
                            }
                            if(scaleY>(viewHeight-bitmaph[currentIndex]*scales[currentIndex]/2)){
                                scaleY=(int)(viewHeight-bitmaph[currentIndex]*scales[currentIndex]/2);
                                ys[currentIndex]=(int)(scaleY-(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
                            }
                        }
                    // Uses the same transform order as draw2: scale about the origin, rotate about
                    // the scaled center, then move to the scaled top-left. It is rebuilt after
                    // every move in either mode.
                    matrix.reset();
                    matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
                    matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex]*scales[currentIndex]/2, bitmaph[currentIndex]*scales[currentIndex]/2);
                    matrix.postTranslate(scaleX, scaleY);

                    //计算旋转框
                    computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[currentIndex] * scales[currentIndex]), (int) (scaleY + bitmaph[currentIndex] * scales[currentIndex]), jiaodu[currentIndex]);
                }
                // Bubble items repeat the text branch. The height limit applies unless wenziLx for
                // the index is HXWENZI.
                if(TuXing==QIPAOWENZI&&isdown){
                    // 移动时的坐标
                    mCurMovePointF.set(x, y);
                    // 根据当前状态处理
                    if (this.mStatus == STATUS_ROTATE_ZOOM) {
                        // 令图形中心点坐标的初始值为View的缩放中心点坐标
                        int bitmapcenterx=bitmapw[currentIndex]/2;
                        int bitmapcentery=bitmaph[currentIndex]/2;
                        float bitmapl= (float) Math.sqrt(bitmapcenterx*bitmapcenterx+bitmapcentery*bitmapcentery);
                        mCenterPoint.set(bzx + bitmapw[currentIndex]
                                / 2, bzy + bitmaph[currentIndex] / 2);

                        float newlengthall= distance4PointF(mCenterPoint, mCurMovePointF);
                        if(wenziLx[currentIndex]==HXWENZI ){
                            if(bitmapw[currentIndex]*scales[currentIndex]<=viewWidth*1.2f||newlengthall<(bitmapl*scales[currentIndex])){
                                scales[currentIndex] = newlengthall/bitmapl;
                            }
                        }else{
                            if(bitmaph[currentIndex]*scales[currentIndex]<=viewHeight||newlengthall<(bitmapl*scales[currentIndex])){
                                scales[currentIndex] = newlengthall/bitmapl;
                            }
                        }

                        scaleX = (int)(bzx+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                        scaleY = (int)(bzy+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);

                        double a = distance4PointF(mCenterPoint, mPreMovePointF);// 边长a
                        double b = distance4PointF(mPreMovePointF, mCurMovePointF);// 边长b
                        double c = distance4PointF(mCenterPoint, mCurMovePointF);// 边长c
                        double cosb = (a * a + c * c - b * b) / (2 * a * c);
                        if (cosb >= 1) {
                            cosb = 1f;
                        }
                        double radian = Math.acos(cosb);
                        // 旋转的角度值
                        float dst = (float) radianToDegree(radian);
                        // 触点相对图片中心点的向量
                        PointF pre = new PointF(mPreMovePointF.x
                                - mCenterPoint.x, mPreMovePointF.y
                                - mCenterPoint.y);
                        PointF cur = new PointF(mCurMovePointF.x
                                - mCenterPoint.x, mCurMovePointF.y
                                - mCenterPoint.y);
                        // 用叉积的符号判断旋转方向，crossProduct<0 时角度取反
                        float crossProduct = pre.x * cur.y - pre.y * cur.x;
                        if (crossProduct < 0) {
                            dst = -dst;
                        }
                        setWzJiaodu((int) (bzangle + dst));
                    } else
                        // 如果当前的状态为STATUS_DRAG，说明正在移动图片
                        if (this.mStatus == STATUS_DRAG) {
                            // 移动图片
                            xs[currentIndex]=bzx+(x-downx);
                            ys[currentIndex]=bzy+(y-downy);
                            scaleX = (int)(xs[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                            scaleY = (int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
                            //超边界控制
                            if(scaleX>(viewWidth-bitmapw[currentIndex]*scales[currentIndex]/2)){
                                scaleX=(int)(viewWidth-bitmapw[currentIndex]*scales[currentIndex]/2);
                                xs[currentIndex]=(int)(scaleX-(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                            }
                            if(scaleX<(-bitmapw[currentIndex]*scales[currentIndex]/2)){
                                scaleX=(int)(-bitmapw[currentIndex]*scales[currentIndex]/2);
                                xs[currentIndex]=(int)(scaleX-(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                            }
                            if(scaleY<(-bitmaph[currentIndex]*scales[currentIndex]/2)){
                                scaleY=(int)(-bitmaph[currentIndex]*scales[currentIndex]/2);
                                ys[currentIndex]=(int)(scaleY-(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
                            }
                            if(scaleY>(viewHeight-bitmaph[currentIndex]*scales[currentIndex]/2)){
                                scaleY=(int)(viewHeight-bitmaph[currentIndex]*scales[currentIndex]/2);
                                ys[currentIndex]=(int)(scaleY-(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
                            }
                        }
                    matrix.reset();
                    matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
                    matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex]*scales[currentIndex]/2, bitmaph[currentIndex]*scales[currentIndex]/2);
                    matrix.postTranslate(scaleX, scaleY);

                    //计算旋转框
                    computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[currentIndex] * scales[currentIndex]), (int) (scaleY + bitmaph[currentIndex] * scales[currentIndex]), jiaodu[currentIndex]);
                }
                // Pictures use the same drag and rotate-zoom as text, but growth is always limited
                // to a scaled width of 1.2 view widths.
                if(TuXing==TUPIAN&&isdown){
                    // 移动时的坐标
                    mCurMovePointF.set(x, y);
                    // 根据当前状态处理
                    if (this.mStatus == STATUS_ROTATE_ZOOM) {
                        // 令图形中心点坐标的初始值为View的缩放中心点坐标
                        int bitmapcenterx=bitmapw[currentIndex]/2;
                        int bitmapcentery=bitmaph[currentIndex]/2;
                        float bitmapl= (float) Math.sqrt(bitmapcenterx*bitmapcenterx+bitmapcentery*bitmapcentery);

                        mCenterPoint.set(bzx + bitmapw[currentIndex]
                                / 2, bzy + bitmaph[currentIndex] / 2);
                        float newlengthall= distance4PointF(mCenterPoint, mCurMovePointF);
                        if(bitmapw[currentIndex]*scales[currentIndex]<=viewWidth*1.2f||newlengthall<(bitmapl*scales[currentIndex])){
                            scales[currentIndex] = newlengthall/bitmapl;
                        }

                        scaleX = (int)(bzx+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                        scaleY = (int)(bzy+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);

                        double a = distance4PointF(mCenterPoint, mPreMovePointF);// 边长a
                        double b = distance4PointF(mPreMovePointF, mCurMovePointF);// 边长b
                        double c = distance4PointF(mCenterPoint, mCurMovePointF);// 边长c
                        double cosb = (a * a + c * c - b * b) / (2 * a * c);
                        if (cosb >= 1) {
                            cosb = 1f;
                        }
                        double radian = Math.acos(cosb);
                        // 旋转的角度值
                        float dst = (float) radianToDegree(radian);
                        // 触点相对图片中心点的向量
                        PointF pre = new PointF(mPreMovePointF.x
                                - mCenterPoint.x, mPreMovePointF.y
                                - mCenterPoint.y);
                        PointF cur = new PointF(mCurMovePointF.x
                                - mCenterPoint.x, mCurMovePointF.y
                                - mCenterPoint.y);
                        // 用叉积的符号判断旋转方向，crossProduct<0 时角度取反
                        float crossProduct = pre.x * cur.y - pre.y * cur.x;
                        if (crossProduct < 0) {
                            dst = -dst;
                        }
                        setWzJiaodu((int) (bzangle + dst));
                    } else
                        // 如果当前的状态为STATUS_DRAG，说明正在移动图片
                        if (this.mStatus == STATUS_DRAG) {
                            // 移动图片
                            xs[currentIndex]=bzx+(x-downx);
                            ys[currentIndex]=bzy+(y-downy);
                            scaleX = (int)(xs[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                            scaleY = (int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
                            //超边界控制
                            if(scaleX>(viewWidth-bitmapw[currentIndex]*scales[currentIndex]/2)){
                                scaleX=(int)(viewWidth-bitmapw[currentIndex]*scales[currentIndex]/2);
                                xs[currentIndex]=(int)(scaleX-(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                            }
                            if(scaleX<(-bitmapw[currentIndex]*scales[currentIndex]/2)){
                                scaleX=(int)(-bitmapw[currentIndex]*scales[currentIndex]/2);
                                xs[currentIndex]=(int)(scaleX-(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                            }
                            if(scaleY<(-bitmaph[currentIndex]*scales[currentIndex]/2)){
                                scaleY=(int)(-bitmaph[currentIndex]*scales[currentIndex]/2);
                                ys[currentIndex]=(int)(scaleY-(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
                            }
                            if(scaleY>(viewHeight-bitmaph[currentIndex]*scales[currentIndex]/2)){
                                scaleY=(int)(viewHeight-bitmaph[currentIndex]*scales[currentIndex]/2);
                                ys[currentIndex]=(int)(scaleY-(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
                            }
                        }
                    matrix.reset();
                    matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
                    matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex]*scales[currentIndex]/2, bitmaph[currentIndex]*scales[currentIndex]/2);
                    matrix.postTranslate(scaleX, scaleY);

                    //计算旋转框
                    computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[currentIndex] * scales[currentIndex]), (int) (scaleY + bitmaph[currentIndex] * scales[currentIndex]), jiaodu[currentIndex]);
                }
                // Arrow items behave exactly like pictures.
                if(TuXing==JIANTOU&&isdown){
                    // 移动时的坐标
                    mCurMovePointF.set(x, y);
                    // 根据当前状态处理
                    if (this.mStatus == STATUS_ROTATE_ZOOM) {
                        // 令图形中心点坐标的初始值为View的缩放中心点坐标
                        int bitmapcenterx=bitmapw[currentIndex]/2;
                        int bitmapcentery=bitmaph[currentIndex]/2;
                        float bitmapl= (float) Math.sqrt(bitmapcenterx*bitmapcenterx+bitmapcentery*bitmapcentery);

                        mCenterPoint.set(bzx + bitmapw[currentIndex]
                                / 2, bzy + bitmaph[currentIndex] / 2);
                        float newlengthall= distance4PointF(mCenterPoint, mCurMovePointF);
                        if(bitmapw[currentIndex]*scales[currentIndex]<=viewWidth*1.2f||newlengthall<(bitmapl*scales[currentIndex])){
                            scales[currentIndex] = newlengthall/bitmapl;
                        }

                        scaleX = (int)(bzx+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                        scaleY = (int)(bzy+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);

                        double a = distance4PointF(mCenterPoint, mPreMovePointF);// 边长a
                        double b = distance4PointF(mPreMovePointF, mCurMovePointF);// 边长b
                        double c = distance4PointF(mCenterPoint, mCurMovePointF);// 边长c
                        double cosb = (a * a + c * c - b * b) / (2 * a * c);
                        if (cosb >= 1) {
                            cosb = 1f;
                        }
                        double radian = Math.acos(cosb);
                        // 旋转的角度值
                        float dst = (float) radianToDegree(radian);
                        // 触点相对图片中心点的向量
                        PointF pre = new PointF(mPreMovePointF.x
                                - mCenterPoint.x, mPreMovePointF.y
                                - mCenterPoint.y);
                        PointF cur = new PointF(mCurMovePointF.x
                                - mCenterPoint.x, mCurMovePointF.y
                                - mCenterPoint.y);
                        // 用叉积的符号判断旋转方向，crossProduct<0 时角度取反
                        float crossProduct = pre.x * cur.y - pre.y * cur.x;
                        if (crossProduct < 0) {
                            dst = -dst;
                        }
                        setWzJiaodu((int) (bzangle + dst));
                    } else
                        // 如果当前的状态为STATUS_DRAG，说明正在移动图片
                        if (this.mStatus == STATUS_DRAG) {
                            // 移动图片
                            xs[currentIndex]=bzx+(x-downx);
                            ys[currentIndex]=bzy+(y-downy);
                            scaleX = (int)(xs[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                            scaleY = (int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
                            //超边界控制
                            if(scaleX>(viewWidth-bitmapw[currentIndex]*scales[currentIndex]/2)){
                                scaleX=(int)(viewWidth-bitmapw[currentIndex]*scales[currentIndex]/2);
                                xs[currentIndex]=(int)(scaleX-(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                            }
                            if(scaleX<(-bitmapw[currentIndex]*scales[currentIndex]/2)){
                                scaleX=(int)(-bitmapw[currentIndex]*scales[currentIndex]/2);
                                xs[currentIndex]=(int)(scaleX-(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
                            }
                            if(scaleY<(-bitmaph[currentIndex]*scales[currentIndex]/2)){
                                scaleY=(int)(-bitmaph[currentIndex]*scales[currentIndex]/2);
                                ys[currentIndex]=(int)(scaleY-(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
                            }
                            if(scaleY>(viewHeight-bitmaph[currentIndex]*scales[currentIndex]/2)){
                                scaleY=(int)(viewHeight-bitmaph[currentIndex]*scales[currentIndex]/2);
                                ys[currentIndex]=(int)(scaleY-(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
                            }
                        }
                    matrix.reset();
                    matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
                    matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex]*scales[currentIndex]/2, bitmaph[currentIndex]*scales[currentIndex]/2);
                    matrix.postTranslate(scaleX, scaleY);

                    //计算旋转框
                    computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[currentIndex] * scales[currentIndex]), (int) (scaleY + bitmaph[currentIndex] * scales[currentIndex]), jiaodu[currentIndex]);
                }
                // Smooths the freehand stroke. Each accepted point adds a quadratic curve whose
                // control point is the previous point and whose end is the midpoint. Example:
                // previous (100,100) and finger (110,104) add a curve ending at (105,102).
                if(TuXing==QUXIAN&&isdown){
                    float prex = downx;
                    float prey = downy;

                    float dx = Math.abs(x - prex);
                    float dy = Math.abs(y - prey);
                    // A point within 3 px of the previous point on both axes is skipped and does
                    // not advance it, so small jitters merge into the next move.
                    if (dx >= 3 || dy >= 3) {
                        float cx = (x + prex) / 2;
                        float cy = (y + prey) / 2;
                        quxian[currentIndex].quadTo(prex, prey, cx, cy);

                        downx = x;
                        downy = y;
                    }

                    // An eraser stroke redraws its whole path onto the board on every move.
                    // Clearing pixels that are already clear changes nothing, so the repeats do no
                    // harm.
                    if(isxpc){
                        draw2(huabanCanvas,currentIndex);
                    }
                }
                // The line's end follows the finger, while its start stays at the press point.
                if(TuXing==ZHIXIAN&&isdown){
                    endx[currentIndex]=x;
                    endy[currentIndex]=y;
                }
                if(TuXing==YUAN&&isdown){
                    // The radius is the distance from the press point, which stays the circle's
                    // center.
                    banjing[currentIndex]=(int) Math.sqrt((y-downy)*(y-downy)+(x-downx)*(x-downx));
                }
                // Normalizes the box so xs, ys is the top-left and endx, endy the bottom-right,
                // whichever way the finger moves. Example: press (200,200) and finger (150,260)
                // give left 150, top 200, right 200, bottom 260.
                if(TuXing==TUOYUAN&&isdown){
                    if(x<downx&&y>=downy){
                        ys[currentIndex]=downy;
                        endx[currentIndex]=downx;
                        endy[currentIndex]=y;
                        xs[currentIndex]=x;
                    }else if(x<downx&&y<downy){
                        endx[currentIndex]=downx;
                        endy[currentIndex]=downy;
                        xs[currentIndex]=x;
                        ys[currentIndex]=y;
                    }else if(x>=downx&&y<downy){
                        xs[currentIndex]=downx;
                        endx[currentIndex]=x;
                        endy[currentIndex]=downy;
                        ys[currentIndex]=y;
                    }else if(x>=downx&&y>=downy){
                        xs[currentIndex]=downx;
                        ys[currentIndex]=downy;
                        endx[currentIndex]=x;
                        endy[currentIndex]=y;
                    }
                }
                // Uses the same normalization as ovals.
                if(TuXing==ZHIJIAOJUXING&&isdown){
                    if(x<downx&&y>=downy){
                        ys[currentIndex]=downy;
                        endx[currentIndex]=downx;
                        endy[currentIndex]=y;
                        xs[currentIndex]=x;
                    }else if(x<downx&&y<downy){
                        endx[currentIndex]=downx;
                        endy[currentIndex]=downy;
                        xs[currentIndex]=x;
                        ys[currentIndex]=y;
                    }else if(x>=downx&&y<downy){
                        xs[currentIndex]=downx;
                        endx[currentIndex]=x;
                        endy[currentIndex]=downy;
                        ys[currentIndex]=y;
                    }else if(x>=downx&&y>=downy){
                        xs[currentIndex]=downx;
                        ys[currentIndex]=downy;
                        endx[currentIndex]=x;
                        endy[currentIndex]=y;
                    }
                }
                // Uses the same normalization as ovals.
                if(TuXing==YUANJIAOJUXING&&isdown){
                    if(x<downx&&y>=downy){
                        ys[currentIndex]=downy;
                        endx[currentIndex]=downx;
                        endy[currentIndex]=y;
                        xs[currentIndex]=x;
                    }else if(x<downx&&y<downy){
                        endx[currentIndex]=downx;
                        endy[currentIndex]=downy;
                        xs[currentIndex]=x;
                        ys[currentIndex]=y;
                    }else if(x>=downx&&y<downy){
                        xs[currentIndex]=downx;
                        endx[currentIndex]=x;
                        endy[currentIndex]=downy;
                        ys[currentIndex]=y;
                    }else if(x>=downx&&y>=downy){
                        xs[currentIndex]=downx;
                        ys[currentIndex]=downy;
                        endx[currentIndex]=x;
                        endy[currentIndex]=y;
                    }
                }
                break;

            // On release, bitmap items stay live for further edits and eraser strokes are already
            // on the board. Every other shape is drawn onto the board and marked committed.
            case MotionEvent.ACTION_UP:
                isdown=false;
                if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){

                }else if(TuXing==QUXIAN){
                    if(isxpc){

                    }else{
                        draw2(huabanCanvas,currentIndex);
                        isDraw=true;
                    }
                }else{
                    draw2(huabanCanvas,currentIndex);
                    isDraw=true;
                }
                break;
        }
    }

    /**
     * Chooses rotate-zoom when the press lands near the rotated bottom-right frame corner, where
     * draw() centers the rotate icon. It needs mRBPoint to be set by computeRect for the current
     * index.
     */
    private int JudgeStatus(float x, float y) {

        PointF mdownPointF = new PointF(x,y);
        float r_rb = distance4PointF(mdownPointF,
                new PointF(mRBPoint[currentIndex]));

        // A press within 50/1080 of the view width of the rotated bottom-right corner (about 50 px
        // at 1080 wide) rotates and zooms. Anywhere else drags.
        if(r_rb < (int) (viewWidth*(50f/1080))){
            return STATUS_ROTATE_ZOOM;
        }
        return STATUS_DRAG;
    }

    /**
     * Euclidean distance between two points.
     */
    private float distance4PointF(PointF pF1, PointF pF2) {
        float disX = pF2.x - pF1.x;
        float disY = pF2.y - pF1.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * Paints the board first. If the current item is not committed, it then paints that item live:
     * bitmap items with the shared matrix plus a gray frame and the rotate icon, and shapes with
     * their stored style.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(huabanBitmap!=null){
            // The last item's transparency stays on the shared paint; the committed bitmap is drawn
            // opaque.
            mPaint.setAlpha(255);
            canvas.drawBitmap(huabanBitmap, 0, 0, mPaint);
        }

        // Nothing is live at index 0 or once isDraw is true.
        if(currentIndex>0&&isDraw==false){//只移动时候重画
            if(tuxing[currentIndex]==WENZI){
                // Bitmap items read the shared matrix as last set by touch handling or a setter.
                mPaint.setAlpha(255-tmds[currentIndex]);

                canvas.drawBitmap(bitmaps[currentIndex], matrix, mPaint);


                if(!isSave){
                    // The outline runs through the four rotated corners, back to the first, and
                    // along the top edge once more.
                    mPath.reset();
                    mPath.moveTo(mLTPoint[currentIndex].x,mLTPoint[currentIndex].y);
                    mPath.lineTo(mRTPoint[currentIndex].x,mRTPoint[currentIndex].y);
                    mPath.lineTo(mRBPoint[currentIndex].x,mRBPoint[currentIndex].y);
                    mPath.lineTo(mLBPoint[currentIndex].x,mLBPoint[currentIndex].y);
                    mPath.lineTo(mLTPoint[currentIndex].x,mLTPoint[currentIndex].y);
                    mPath.lineTo(mRTPoint[currentIndex].x,mRTPoint[currentIndex].y);

                    gjPaint.setStyle(Paint.Style.STROKE);
                    // The frame is light gray and translucent (alpha 200).
                    gjPaint.setARGB(200, 180, 180, 180);
                    // The frame line is 5/1080 of the view width, about 5 px at 1080.
                    gjPaint.setStrokeWidth(viewWidth*(5f/1080));
                    canvas.drawPath(mPath,gjPaint);

                    // The icon is centered on the bottom-right corner, the same point JudgeStatus
                    // tests.
                    if(xzBitmap!=null){
                        canvas.drawBitmap(xzBitmap, mRBPoint[currentIndex].x-xzBitmap.getWidth()/2, mRBPoint[currentIndex].y-xzBitmap.getHeight()/2, gjPaint);
                    }
                }
            }
            // The bubble, picture and arrow previews match the text preview.
            if(tuxing[currentIndex]==QIPAOWENZI){
                mPaint.setAlpha(255-tmds[currentIndex]);

                canvas.drawBitmap(bitmaps[currentIndex], matrix, mPaint);

                if(!isSave){
                    mPath.reset();
                    mPath.moveTo(mLTPoint[currentIndex].x,mLTPoint[currentIndex].y);
                    mPath.lineTo(mRTPoint[currentIndex].x,mRTPoint[currentIndex].y);
                    mPath.lineTo(mRBPoint[currentIndex].x,mRBPoint[currentIndex].y);
                    mPath.lineTo(mLBPoint[currentIndex].x,mLBPoint[currentIndex].y);
                    mPath.lineTo(mLTPoint[currentIndex].x,mLTPoint[currentIndex].y);
                    mPath.lineTo(mRTPoint[currentIndex].x,mRTPoint[currentIndex].y);

                    gjPaint.setStyle(Paint.Style.STROKE);
                    gjPaint.setARGB(200, 180, 180, 180);
                    gjPaint.setStrokeWidth(viewWidth*(5f/1080));
                    canvas.drawPath(mPath,gjPaint);

                    if(xzBitmap!=null){
                        canvas.drawBitmap(xzBitmap, mRBPoint[currentIndex].x-xzBitmap.getWidth()/2, mRBPoint[currentIndex].y-xzBitmap.getHeight()/2, gjPaint);
                    }
                }
            }
            if(tuxing[currentIndex]==TUPIAN){
                mPaint.setAlpha(255-tmds[currentIndex]);

                canvas.drawBitmap(bitmaps[currentIndex], matrix, mPaint);

                if(!isSave){
                    mPath.reset();
                    mPath.moveTo(mLTPoint[currentIndex].x,mLTPoint[currentIndex].y);
                    mPath.lineTo(mRTPoint[currentIndex].x,mRTPoint[currentIndex].y);
                    mPath.lineTo(mRBPoint[currentIndex].x,mRBPoint[currentIndex].y);
                    mPath.lineTo(mLBPoint[currentIndex].x,mLBPoint[currentIndex].y);
                    mPath.lineTo(mLTPoint[currentIndex].x,mLTPoint[currentIndex].y);
                    mPath.lineTo(mRTPoint[currentIndex].x,mRTPoint[currentIndex].y);

                    gjPaint.setStyle(Paint.Style.STROKE);
                    gjPaint.setARGB(200, 180, 180, 180);
                    gjPaint.setStrokeWidth(viewWidth*(5f/1080));
                    canvas.drawPath(mPath,gjPaint);
                    if(xzBitmap!=null){
                        canvas.drawBitmap(xzBitmap, mRBPoint[currentIndex].x-xzBitmap.getWidth()/2, mRBPoint[currentIndex].y-xzBitmap.getHeight()/2, gjPaint);
                    }
                }
            }
            if(tuxing[currentIndex]==JIANTOU){
                mPaint.setAlpha(255-tmds[currentIndex]);

                canvas.drawBitmap(bitmaps[currentIndex], matrix, mPaint);

                if(!isSave){
                    mPath.reset();
                    mPath.moveTo(mLTPoint[currentIndex].x,mLTPoint[currentIndex].y);
                    mPath.lineTo(mRTPoint[currentIndex].x,mRTPoint[currentIndex].y);
                    mPath.lineTo(mRBPoint[currentIndex].x,mRBPoint[currentIndex].y);
                    mPath.lineTo(mLBPoint[currentIndex].x,mLBPoint[currentIndex].y);
                    mPath.lineTo(mLTPoint[currentIndex].x,mLTPoint[currentIndex].y);
                    mPath.lineTo(mRTPoint[currentIndex].x,mRTPoint[currentIndex].y);

                    gjPaint.setStyle(Paint.Style.STROKE);
                    gjPaint.setARGB(200, 180, 180, 180);
                    gjPaint.setStrokeWidth(viewWidth*(5f/1080));
                    canvas.drawPath(mPath,gjPaint);
                    if(xzBitmap!=null){
                        canvas.drawBitmap(xzBitmap, mRBPoint[currentIndex].x-xzBitmap.getWidth()/2, mRBPoint[currentIndex].y-xzBitmap.getHeight()/2, gjPaint);
                    }
                }
            }

            // Shape previews use the same paint settings as draw2. Eraser strokes never reach this
            // code because their press sets isDraw to true.
            if(tuxing[currentIndex]==QUXIAN){
                mPaint.setARGB(255-tmds[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex]);
                mPaint.setStrokeWidth(cuxis[currentIndex]);
                if(istianchongs[currentIndex]){
                    mPaint.setStyle(Paint.Style.FILL);
                }else{
                    mPaint.setStyle(Paint.Style.STROKE);
                }
                canvas.drawPath(quxian[currentIndex],mPaint);
            }
            if(tuxing[currentIndex]==ZHIXIAN){
                mPaint.setARGB(255-tmds[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex]);
                mPaint.setStrokeWidth(cuxis[currentIndex]);
                if(istianchongs[currentIndex]){
                    mPaint.setStyle(Paint.Style.FILL);
                }else{
                    mPaint.setStyle(Paint.Style.STROKE);
                }
                canvas.drawLine(xs[currentIndex], ys[currentIndex], endx[currentIndex], endy[currentIndex], mPaint);
            }
            if(tuxing[currentIndex]==YUAN){
                mPaint.setARGB(255-tmds[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex]);
                mPaint.setStrokeWidth(cuxis[currentIndex]);
                if(istianchongs[currentIndex]){
                    mPaint.setStyle(Paint.Style.FILL);
                }else{
                    mPaint.setStyle(Paint.Style.STROKE);
                }
                canvas.drawCircle(xs[currentIndex], ys[currentIndex], banjing[currentIndex], mPaint);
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
                oval.left = xs[currentIndex];
                oval.top = ys[currentIndex];
                oval.right = endx[currentIndex];
                oval.bottom = endy[currentIndex];
                canvas.drawOval(oval,mPaint);
            }
            if(tuxing[currentIndex]==ZHIJIAOJUXING){
                mPaint.setARGB(255-tmds[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex]);
                mPaint.setStrokeWidth(cuxis[currentIndex]);
                if(istianchongs[currentIndex]){
                    mPaint.setStyle(Paint.Style.FILL);
                }else{
                    mPaint.setStyle(Paint.Style.STROKE);
                }
                canvas.drawRect(xs[currentIndex], ys[currentIndex], endx[currentIndex], endy[currentIndex], mPaint);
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
                oval.left = xs[currentIndex];
                oval.top = ys[currentIndex];
                oval.right = endx[currentIndex];
                oval.bottom = endy[currentIndex];
                canvas.drawRoundRect(oval, banjing[currentIndex], banjing[currentIndex], mPaint);
            }
        }
        // Requests another frame so the live item follows every touch change.
        invalidate();
    }
    /** Makes room for one more item: the per-item arrays double when the next slot would pass their end. */
    private void kuorong(){
        // Grows the arrays only when the next index would not fit. Example: with length 1000,
        // currentIndex 998 returns because 999 fits; at 999 the arrays double to 2000 so index
        // 1000 exists. Every per-item array is copied here, so any new one must be added too.
        if(currentIndex+1<xs.length)return;
        int size=xs.length*2;
        bitmaps=Arrays.copyOf(bitmaps,size);
        xs=Arrays.copyOf(xs,size);
        ys=Arrays.copyOf(ys,size);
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
    /**
     * Rebuilds the board from scratch: it erases to transparent, then replays items 1 to
     * currentIndex in order. Undone items above currentIndex disappear, and eraser strokes clear
     * only the items below them.
     */
    private void draw1(){
        huabanBitmap.eraseColor(Color.argb(0,0,0,0));//清除画布上面的所有图片
        if(currentIndex>0){
            for (int i = 1; i <= currentIndex; i++) {
                draw2(huabanCanvas,i);
            }
        }
    }
    /**
     * Draws one item onto the given canvas according to its type, and index 0 draws nothing.
     * Bitmap items get a fresh matrix built like the live one, which also overwrites the shared
     * scaleX and scaleY.
     */
    private void draw2(Canvas canvas, int i) {
        if(i>0){
            if(tuxing[i]==WENZI){
                mPaint.setAlpha(255 - tmds[i]);

                Matrix matrix= new Matrix();
                matrix.reset();
                matrix.setScale(scales[i], scales[i], 0, 0);
                matrix.postRotate(jiaodu[i], bitmapw[i] * scales[i] / 2, bitmaph[i] * scales[i] / 2);
                scaleX = (int)(xs[i]+(bitmapw[i]-bitmapw[i]*scales[i])/2);
                scaleY = (int)(ys[i]+(bitmaph[i]-bitmaph[i]*scales[i])/2);
                matrix.postTranslate(scaleX, scaleY);

                canvas.drawBitmap(bitmaps[i], matrix, mPaint);
            }
            if(tuxing[i]==QIPAOWENZI){
                mPaint.setAlpha(255 - tmds[i]);

                Matrix matrix= new Matrix();
                matrix.reset();
                matrix.setScale(scales[i], scales[i], 0, 0);
                matrix.postRotate(jiaodu[i], bitmapw[i] * scales[i] / 2, bitmaph[i] * scales[i] / 2);
                scaleX = (int)(xs[i]+(bitmapw[i]-bitmapw[i]*scales[i])/2);
                scaleY = (int)(ys[i]+(bitmaph[i]-bitmaph[i]*scales[i])/2);
                matrix.postTranslate(scaleX, scaleY);

                canvas.drawBitmap(bitmaps[i], matrix, mPaint);
            }
            if(tuxing[i]==TUPIAN){
                mPaint.setAlpha(255 - tmds[i]);

                Matrix matrix= new Matrix();
                matrix.reset();
                matrix.setScale(scales[i], scales[i], 0, 0);
                matrix.postRotate(jiaodu[i], bitmapw[i] * scales[i] / 2, bitmaph[i] * scales[i] / 2);
                scaleX = (int)(xs[i]+(bitmapw[i]-bitmapw[i]*scales[i])/2);
                scaleY = (int)(ys[i]+(bitmaph[i]-bitmaph[i]*scales[i])/2);
                matrix.postTranslate(scaleX, scaleY);

                canvas.drawBitmap(bitmaps[i], matrix, mPaint);
            }
            if(tuxing[i]==JIANTOU){
                mPaint.setAlpha(255 - tmds[i]);

                Matrix matrix= new Matrix();
                matrix.reset();
                matrix.setScale(scales[i], scales[i], 0, 0);
                matrix.postRotate(jiaodu[i], bitmapw[i] * scales[i] / 2, bitmaph[i] * scales[i] / 2);
                scaleX = (int)(xs[i]+(bitmapw[i]-bitmapw[i]*scales[i])/2);
                scaleY = (int)(ys[i]+(bitmaph[i]-bitmaph[i]*scales[i])/2);
                matrix.postTranslate(scaleX, scaleY);

                canvas.drawBitmap(bitmaps[i], matrix, mPaint);
            }
            if(tuxing[i]==QUXIAN){
                // Eraser strokes use only the stored width; color, transparency and fill are
                // ignored.
                if(isxiangpica[i]){
                    mEraserPaint.setStrokeWidth(cuxis[i]);
                    canvas.drawPath(quxian[i],mEraserPaint);
                }else{
                    mPaint.setARGB(255-tmds[i],reds[i],greens[i],blues[i]);
                    mPaint.setStrokeWidth(cuxis[i]);
                    if(istianchongs[i]){
                        mPaint.setStyle(Paint.Style.FILL);
                    }else{
                        mPaint.setStyle(Paint.Style.STROKE);
                    }
                    canvas.drawPath(quxian[i],mPaint);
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
                canvas.drawLine(xs[i], ys[i], endx[i], endy[i], mPaint);
            }
            if(tuxing[i]==YUAN){
                mPaint.setARGB(255-tmds[i],reds[i],greens[i],blues[i]);
                mPaint.setStrokeWidth(cuxis[i]);
                if(istianchongs[i]){
                    mPaint.setStyle(Paint.Style.FILL);
                }else{
                    mPaint.setStyle(Paint.Style.STROKE);
                }
                canvas.drawCircle(xs[i], ys[i], banjing[i], mPaint);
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
                oval.left = xs[i];
                oval.top = ys[i];
                oval.right = endx[i];
                oval.bottom = endy[i];
                canvas.drawOval(oval,mPaint);//椭圆
            }
            if(tuxing[i]==ZHIJIAOJUXING){
                mPaint.setARGB(255-tmds[i],reds[i],greens[i],blues[i]);
                mPaint.setStrokeWidth(cuxis[i]);
                if(istianchongs[i]){
                    mPaint.setStyle(Paint.Style.FILL);
                }else{
                    mPaint.setStyle(Paint.Style.STROKE);
                }
                canvas.drawRect(xs[i], ys[i], endx[i], endy[i], mPaint);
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
                oval.left = xs[i];
                oval.top = ys[i];
                oval.right = endx[i];
                oval.bottom = endy[i];
                canvas.drawRoundRect(oval, banjing[i], banjing[i], mPaint);
            }
        }
    }

    /**
     * Computes the four frame corners for the current index. It takes the screen box of the scaled
     * bitmap, pads it, and rotates it by angle degrees about the padded box's center. Example:
     * with a margin of 8, box (100,100)-(300,200) pads to (92,92)-(308,208) with center (200,150),
     * and at 90 degrees the top-left maps to (258,42).
     */
    private void computeRect(int i1, int j1, int i2, int j2, float angle) {
        // The frame is padded outward by 8/1080 of the view width, about 8 px at 1080, before it
        // is rotated.
        int margin=(int)(viewWidth*(8f/1080));
        int x1=i1-margin;
        int y1=j1-margin;
        int x2=i2+margin;
        int y2=j2+margin;

        Point oPoint_lt = new Point(x1, y1);
        Point oPoint_rt = new Point(x2, y1);
        Point oPoint_rb = new Point(x2, y2);
        Point oPoint_lb = new Point(x1, y2);

        Point oPoint = new Point((x1+x2)/2, (y1+y2)/2);
        mLTPoint[currentIndex] = obtainRoationPoint(oPoint, oPoint_lt, angle);
        mRTPoint[currentIndex] = obtainRoationPoint(oPoint, oPoint_rt, angle);
        mRBPoint[currentIndex] = obtainRoationPoint(oPoint, oPoint_rb, angle);
        mLBPoint[currentIndex] = obtainRoationPoint(oPoint, oPoint_lb, angle);
    }
    /**
     * Rotates oPointB about oPoint by aftRatio degrees and rounds to whole pixels. It finds the
     * vector's angle in the range 0 to 2π quadrant by quadrant, adds the degrees, and rebuilds the
     * point from the radius. In screen coordinates a positive angle turns clockwise: center (0,0),
     * point (10,0) and 90 give (0,10).
     */
    public static Point obtainRoationPoint( Point oPoint,Point oPointB,float aftRatio){
        // oPoint 中心点，oPointB 为求点，aftRatio 为角度
        Point v = new Point();
        v.x = oPointB.x - oPoint.x;
        v.y = oPointB.y - oPoint.y;
        Point p = new Point();
        double r = Math.sqrt(v.x * v.x + v.y * v.y);
        // A point on the center has no direction, so the center object itself is returned.
        if(v.x==0&&v.y==0){
            return oPoint;
        }
        // 计算原始向量与X轴的夹角角度
        double angle = 0.0;
        // 第一象限
        if (v.x >= 0 && v.y >= 0) {
            angle = Math.asin(v.y / r);
        } else if (v.x < 0 && v.y >= 0) {// 第二象限
            angle = Math.asin(Math.abs(v.x) / r) + Math.PI / 2;
        } else if (v.x < 0 && v.y < 0) {// 第三象限
            angle = Math.asin(Math.abs(v.y) / r) + Math.PI;
        } else if (v.x >= 0 && v.y < 0) {// 第四象限
            angle = Math.asin(v.x / r) + Math.PI * 3 / 2;
        }
        double realAngle = radianToDegree(angle) + aftRatio;
        realAngle = degreeToRadian(realAngle);
        p.x = (int)Math.round((r * Math.cos(realAngle)));
        p.y = (int)Math.round((r * Math.sin(realAngle)));
        p.x = p.x + oPoint.x;
        p.y = p.y + oPoint.y;
        return p;
    }

    public Bitmap getRotateBitmap(){
        Bitmap input=BitmapFactory.decodeResource(getResources(), R.drawable.xuanzhuan);
        // The rotate icon is scaled to 100/1080 of the view width, about 100 px at 1080, keeping its
        // aspect ratio.
        int ss=(int)(viewWidth*(100f/1080));

        int w = input.getWidth();
        int h = input.getHeight();

        Matrix matrix = new Matrix();
        float scaleDrawable = (float) ss / w;
        matrix.postScale(scaleDrawable, scaleDrawable);

        // The source is recycled only when createBitmap returned a different bitmap, so the
        // returned icon is never recycled.
        Bitmap bm = Bitmap.createBitmap(input, 0, 0, w, h, matrix, true);

        if (null != input && !input.equals(bm) && !input.isRecycled())
        {
            input.recycle();
            input = null;
        }
        return bm;
    }

    /**
     * Scales a bitmap uniformly so its limiting side fills 75% of the view. A bitmap relatively
     * taller than the view gets 0.75 of the view height, any other 0.75 of the view width.
     * Example: 2000x1000 in a 1080x1920 view takes the width branch at scale 0.405, giving
     * 810x405. The passed bitmap is recycled when a new one is made, so callers must not use it
     * afterwards.
     */
    public Bitmap resetSize(Bitmap bitmap,int x){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float bili=(float)height/width;
        float bili1=(float)viewHeight/viewWidth;
        Bitmap bm;
        Matrix matrix = new Matrix();
        if(bili>bili1){
            float scaleDrawable = ((float) viewHeight / height)*0.75f;
            matrix.postScale(scaleDrawable, scaleDrawable);
            bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            if (null != bitmap && !bitmap.equals(bm) && !bitmap.isRecycled())
            {
                bitmap.recycle();
                bitmap = null;
            }
        }else{
            float scaleDrawable = ((float) viewWidth / width)*0.75f;
            matrix.postScale(scaleDrawable, scaleDrawable);
            bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            if (null != bitmap && !bitmap.equals(bm) && !bitmap.isRecycled())
            {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return bm;
    }

    /**
     * Sets the default color for new items. The current item is recolored only when it is a text,
     * bubble or arrow item and the active tool is its type. Its bitmap is then rebuilt from the
     * stored settings, but the shared matrix and frame are not recomputed here.
     */
    public void setColor(int rr,int gg,int bb){
        red=rr;
        green=gg;
        blue=bb;

        if(tuxing[currentIndex]==WENZI&&TuXing==tuxing[currentIndex]){
            reds[currentIndex]=red;
            greens[currentIndex]=green;
            blues[currentIndex]=blue;

            if(wenziLx[currentIndex]==HXWENZI){
                bitmaps[currentIndex]=getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
            }else{
                bitmaps[currentIndex]=getSxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
            }
        }

        if(tuxing[currentIndex]==QIPAOWENZI&&TuXing==tuxing[currentIndex]){
            reds[currentIndex]=red;
            greens[currentIndex]=green;
            blues[currentIndex]=blue;

            Bitmap bp=getTextBubbleBitmap(textBubbles[currentIndex],wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
            bitmaps[currentIndex]=resetSize(bp,textBubbleWidth);
            // Bubble and arrow bitmaps have their size recorded here; the text builders record
            // their own.
            bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
            bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();
        }
        if(tuxing[currentIndex]==JIANTOU&&TuXing==tuxing[currentIndex]){
            reds[currentIndex]=red;
            greens[currentIndex]=green;
            blues[currentIndex]=blue;

            bitmaps[currentIndex]=new ArrowManager().getArrowBitmapByIndex(arrowIndexs[currentIndex],viewWidth,reds[currentIndex],greens[currentIndex],blues[currentIndex]);
            bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
            bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();
        }
    }
    /**
     * Records the default size and the current item's size. For a text item it rebuilds the
     * bitmap, then recomputes the live matrix and frame around the item's unchanged top-left.
     */
    public void setWzSize(int size) {
        this.wzSize=size;
        wenziSize[currentIndex]=wzSize;
        if(tuxing[currentIndex]==WENZI){
            if(wenziLx[currentIndex]==HXWENZI){
                bitmaps[currentIndex]=getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
            }else{
                bitmaps[currentIndex]=getSxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
            }

            matrix.reset();
            matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
            matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex]*scales[currentIndex]/2, bitmaph[currentIndex]*scales[currentIndex]/2);
            scaleX = (int)(xs[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
            scaleY = (int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
            matrix.postTranslate(scaleX, scaleY);
            //计算旋转框
            computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[currentIndex] * scales[currentIndex]), (int) (scaleY + bitmaph[currentIndex] * scales[currentIndex]), jiaodu[currentIndex]);
        }
    }
    /**
     * Adds a picture item from a file path. Any live bitmap item is committed first, then a new
     * slot is opened and filled. If the file is missing, the decode fails or memory runs out, the
     * index and maxn roll back and the tool stays as it was.
     */
    public void setTupian(String path){
        try {
            if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
                draw2(huabanCanvas,currentIndex);
                isDraw=true;
            }
            kuorong();
            currentIndex++;
            maxn=currentIndex;

            tmds[currentIndex]=tmd;
            angle=0;
            jiaodu[currentIndex]=angle;

            File f=new File(path);
            Uri imageUri = Utils.getUri(context,f);
            Bitmap bb;
            try (FileInputStream in = new FileInputStream(f)) {
                bb = BitmapFactory.decodeStream(in);
            }
            // decodeStream returns null for data it cannot decode. Throwing IOException sends that
            // case to the rollback below.
            if(bb==null) throw new IOException("not a picture: "+path);
            // The decoded bitmap is passed with the file's Uri to Utils.rotateImageIfRequired, and
            // its result is what gets sized.
            bb= Utils.rotateImageIfRequired(context,bb,imageUri);
            bitmaps[currentIndex]=resetSize(bb,viewWidth/2);

            bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
            bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();
            // New bitmap items start unscaled, unrotated and centered in the view.
            xs[currentIndex] = viewWidth/2-bitmapw[currentIndex]/2;
            ys[currentIndex] = viewHeight/2-bitmaph[currentIndex]/2;
            computeRect(xs[currentIndex], ys[currentIndex], xs[currentIndex] + bitmapw[currentIndex], ys[currentIndex] + bitmaph[currentIndex], jiaodu[currentIndex]);
            scales[currentIndex]=1;
            matrix.reset();
            matrix.postRotate(jiaodu[currentIndex],bitmapw[currentIndex]/2,bitmaph[currentIndex]/2);
            matrix.postTranslate(xs[currentIndex], ys[currentIndex]);

            if(xzBitmap==null)
                xzBitmap=getRotateBitmap();
        } catch (FileNotFoundException e) {
            // The slot was already opened, so stepping back hides it again. The previous live item
            // stays committed.
            currentIndex--;
            maxn=currentIndex;
            return;
        }catch (OutOfMemoryError error){
            System.gc();
            currentIndex--;
            maxn=currentIndex;
            return;
        } catch (IOException e) {
            e.printStackTrace();
            currentIndex--;
            maxn=currentIndex;
            return;
        }
        // Only a successful load switches the tool and makes the new item live.
        TuXing=TUPIAN;
        tuxing[currentIndex]=TuXing;
        isDraw=false;
        isxpc=false;
    }

    /**
     * Adds a bubble item. It commits any live bitmap item, opens a slot and copies the default
     * text style and color. It then renders the bubble with its text, fits it with resetSize,
     * centers it, and makes it live under the bubble tool.
     */
    public void setTextBubblesTupian(String str1,TextBubble textBubble){
        if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
            draw2(huabanCanvas,currentIndex);
            isDraw=true;
        }
        kuorong();
        currentIndex++;
        maxn=currentIndex;

        wenzis[currentIndex]=str1;
        textBubbles[currentIndex]=textBubble;
        wenziSize[currentIndex] =wzSize;
        reds[currentIndex]=red;
        greens[currentIndex]=green;
        blues[currentIndex]=blue;
        tmds[currentIndex]=tmd;
        wztypes[currentIndex]=wzType;
        miaobians[currentIndex]=miaoBian;
        yinyings[currentIndex]=yinYing;
        jiacus[currentIndex]=jiaCu;
        angle=0;
        jiaodu[currentIndex]=angle;

        Bitmap bp=getTextBubbleBitmap(textBubbles[currentIndex],wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
        bitmaps[currentIndex]=resetSize(bp,textBubbleWidth);
        bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
        bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();

        xs[currentIndex] = viewWidth/2-bitmapw[currentIndex]/2;
        ys[currentIndex] = viewHeight/2-bitmaph[currentIndex]/2;
        computeRect(xs[currentIndex], ys[currentIndex], xs[currentIndex] + bitmapw[currentIndex], ys[currentIndex] + bitmaph[currentIndex], jiaodu[currentIndex]);
        scales[currentIndex]=1;
        matrix.reset();
        matrix.postRotate(jiaodu[currentIndex],bitmapw[currentIndex]/2,bitmaph[currentIndex]/2);
        matrix.postTranslate(xs[currentIndex], ys[currentIndex]);

        try {
            if(xzBitmap==null)
                xzBitmap=getRotateBitmap();
        }catch (OutOfMemoryError error){
            // If the rotate icon cannot be created, the new slot is dropped.
            System.gc();
            currentIndex--;
            maxn=currentIndex;
            return;
        }

        TuXing=QIPAOWENZI;
        tuxing[currentIndex]=TuXing;
        isDraw=false;
        isxpc=false;
    }
    /**
     * Sets both the default angle and the current item's angle. Touch rotate-zoom calls this on
     * each move.
     */
    public void setWzJiaodu(int jd) {
        this.angle=jd;
        jiaodu[currentIndex]=angle;
    }
    /**
     * Adds a text item with the given layout code: HXWENZI is horizontal, any other value
     * vertical. kuorong and the increment must come before the bitmap builders, because those
     * write bitmapw and bitmaph at currentIndex and the centering step reads those sizes.
     */
    public void setWz(String str1,int wzlx) {

        if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
            draw2(huabanCanvas,currentIndex);
            isDraw=true;
        }
        kuorong();
        currentIndex++;
        maxn=currentIndex;

        wenzis[currentIndex]=str1;
        wenziSize[currentIndex] =wzSize;
        reds[currentIndex]=red;
        greens[currentIndex]=green;
        blues[currentIndex]=blue;
        tmds[currentIndex]=tmd;
        wztypes[currentIndex]=wzType;
        miaobians[currentIndex]=miaoBian;
        yinyings[currentIndex]=yinYing;
        jiacus[currentIndex]=jiaCu;
        wenziLx[currentIndex]=wzlx;
        angle=0;
        jiaodu[currentIndex]=angle;

        if(wzlx==HXWENZI){
            bitmaps[currentIndex]=getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
        }else{
            bitmaps[currentIndex]=getSxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
        }
        xs[currentIndex] = viewWidth/2-bitmapw[currentIndex]/2;
        ys[currentIndex] = viewHeight/2-bitmaph[currentIndex]/2;
        computeRect(xs[currentIndex], ys[currentIndex], xs[currentIndex] + bitmapw[currentIndex], ys[currentIndex] + bitmaph[currentIndex], jiaodu[currentIndex]);
        scales[currentIndex]=1;
        matrix.reset();
        matrix.postRotate(jiaodu[currentIndex],bitmapw[currentIndex]/2,bitmaph[currentIndex]/2);
        matrix.postTranslate(xs[currentIndex], ys[currentIndex]);

        try {
            if(xzBitmap==null)
                xzBitmap=getRotateBitmap();
        }catch (OutOfMemoryError error){
            System.gc();
            currentIndex--;
            maxn=currentIndex;
            return;
        }

        TuXing=WENZI;
        tuxing[currentIndex]=TuXing;
        isDraw=false;
        isxpc=false;
    }
    /**
     * Adds an arrow item that ArrowManager builds from the arrow index, view width and current
     * color. The arrow is centered and made live.
     */
    public void setArrow(int arrowIndex){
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
        jiaodu[currentIndex]=angle;

        arrowIndexs[currentIndex]=arrowIndex;
        bitmaps[currentIndex]=new ArrowManager().getArrowBitmapByIndex(arrowIndexs[currentIndex],viewWidth,reds[currentIndex],greens[currentIndex],blues[currentIndex]);
        bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
        bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();
        xs[currentIndex] = viewWidth/2-bitmapw[currentIndex]/2;
        ys[currentIndex] = viewHeight/2-bitmaph[currentIndex]/2;
        computeRect(xs[currentIndex], ys[currentIndex], xs[currentIndex] + bitmapw[currentIndex], ys[currentIndex] + bitmaph[currentIndex], jiaodu[currentIndex]);
        scales[currentIndex]=1;
        matrix.reset();
        matrix.postRotate(jiaodu[currentIndex],bitmapw[currentIndex]/2,bitmaph[currentIndex]/2);
        matrix.postTranslate(xs[currentIndex], ys[currentIndex]);

        try {
            if(xzBitmap==null)
                xzBitmap=getRotateBitmap();
        }catch (OutOfMemoryError error){
            System.gc();
            currentIndex--;
            maxn=currentIndex;
            return;
        }

        TuXing=JIANTOU;
        tuxing[currentIndex]=TuXing;
        isDraw=false;
        isxpc=false;
    }
    /**
     * Switches the tool. A live text, picture, bubble or arrow item is drawn onto the board first,
     * and nothing stays live until the next press. Eraser mode is turned off.
     */
    public void setTuXing(int tuxing) {
        if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
            draw2(huabanCanvas,currentIndex);
        }
        isDraw=true;
        TuXing=tuxing;
        isxpc=false;
    }
    /**
     * Replaces the current item's text and rebuilds it. The style setters below work the same way,
     * each flipping a default flag and storing it on the current item.
     */
    public void genghuanWz(String s){
        wenzis[currentIndex]=s;

        updateText();
    }
    public void setWzType(Typeface tp){
        wzType=tp;

        wztypes[currentIndex]=wzType;
        updateText();
    }
    public void setWzMiaobian(){
        miaoBian=!miaoBian;

        miaobians[currentIndex]=miaoBian;
        updateText();
    }

    public void setWzYinYing(){
        yinYing=!yinYing;

        yinyings[currentIndex]=yinYing;
        updateText();
    }

    public void setWzJiacu(){
        jiaCu=!jiaCu;

        jiacus[currentIndex]=jiaCu;
        updateText();
    }

    /**
     * Rebuilds the current text or bubble bitmap from its stored settings and refreshes the live
     * matrix and frame. xs, ys stay put and the center equals xs plus half the unscaled width, so
     * a change in size moves the center by half that change. Example: a width going from 400 to
     * 500 shifts the center 50 px right.
     */
    private void updateText(){
        if(tuxing[currentIndex]==WENZI){
            //计算文本尺寸
            if(wenziLx[currentIndex]==HXWENZI){
                bitmaps[currentIndex]=getHxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
            }else{
                bitmaps[currentIndex]=getSxWzBitmap(wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
            }

            matrix.reset();
            matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
            matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex]*scales[currentIndex]/2, bitmaph[currentIndex]*scales[currentIndex]/2);
            scaleX = (int)(xs[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
            scaleY = (int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
            matrix.postTranslate(scaleX, scaleY);
            //计算旋转框
            computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[currentIndex] * scales[currentIndex]), (int) (scaleY + bitmaph[currentIndex] * scales[currentIndex]), jiaodu[currentIndex]);

        } else if (tuxing[currentIndex]==QIPAOWENZI) {
            //计算文本尺寸
            Bitmap bp=getTextBubbleBitmap(textBubbles[currentIndex],wenzis[currentIndex],reds[currentIndex],greens[currentIndex],blues[currentIndex],wztypes[currentIndex],miaobians[currentIndex],yinyings[currentIndex],jiacus[currentIndex]);
            bitmaps[currentIndex]=resetSize(bp,textBubbleWidth);
            bitmapw[currentIndex] = bitmaps[currentIndex].getWidth();
            bitmaph[currentIndex] = bitmaps[currentIndex].getHeight();

            matrix.reset();
            matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
            matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex]*scales[currentIndex]/2, bitmaph[currentIndex]*scales[currentIndex]/2);
            scaleX = (int)(xs[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
            scaleY = (int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
            matrix.postTranslate(scaleX, scaleY);
            //计算旋转框
            computeRect(scaleX, scaleY, (int) (scaleX + bitmapw[currentIndex] * scales[currentIndex]), (int) (scaleY + bitmaph[currentIndex] * scales[currentIndex]), jiaodu[currentIndex]);

        }

    }
    /**
     * Selects the eraser: any live bitmap item is committed and the freehand tool switches to
     * eraser mode, so the next press starts an eraser stroke.
     */
    public void setXiangpica(){
        if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
            draw2(huabanCanvas,currentIndex);
        }
        isDraw=true;
        TuXing=QUXIAN;
        isxpc=true;
    }
    /**
     * Converts a width given for a 1080-wide view into pixels, and getCuxi reverses it. Example:
     * 540 on a 720-wide view gives 360 px.
     */
    public void setCuxi(int x) {
        cuxi=(int)((x/1080f)*viewWidth);
    }
    /**
     * Sets the default transparency. The current item takes it only when it is a text, picture,
     * bubble or arrow item and the active tool is its type, so committed shapes keep their own
     * value.
     */
    public void setTmd(int x) {
        this.tmd=x;

        if((tuxing[currentIndex]==WENZI || tuxing[currentIndex]==TUPIAN || TuXing==QIPAOWENZI || tuxing[currentIndex]==JIANTOU) && TuXing==tuxing[currentIndex]){
            tmds[currentIndex]=tmd;
        }
    }
    /**
     * Default fill flag, copied into each new shape item.
     */
    public void setTianchong(boolean istian) {
        istianchong=istian;
    }
    /**
     * Clears everything. currentIndex and maxn go to 0, so redo has nothing left, and the tool
     * resets to freehand without the eraser. draw1 with index 0 only erases the board.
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
     * Undo: moves currentIndex down by one and rebuilds the board. Returns false when already at
     * 0.
     */
    public boolean setCexiao() {
        if(currentIndex>0){
            isDraw=true;

            // Applies when the removed item is a text, picture or arrow item, or the tool is the
            // bubble tool, and another item lies beneath. The tool then becomes the type of the
            // item beneath, and for freehand items eraser mode is restored from it.
            if((tuxing[currentIndex]==WENZI || tuxing[currentIndex]==TUPIAN || TuXing==QIPAOWENZI || tuxing[currentIndex]==JIANTOU) && currentIndex>1){
                TuXing=tuxing[currentIndex-1];
                if(tuxing[currentIndex-1]==QUXIAN){
                    if(isxiangpica[currentIndex-1]){
                        isxpc=true;
                    }else{
                        isxpc=false;
                    }
                }
            }
            currentIndex=currentIndex-1;
            // If the new top item is bitmap-based and touch is enabled, it becomes live and
            // editable again. Otherwise everything goes onto the board and the tool returns to
            // freehand.
            if(tuxing[currentIndex]==WENZI || tuxing[currentIndex] == QIPAOWENZI || tuxing[currentIndex]==TUPIAN || tuxing[currentIndex]==JIANTOU ){
                if(isTouchCanable){
                    keepEndBitmapTouch();
                }else{
                    draw1();
                    TuXing=QUXIAN;
                }
            }else{
                draw1();
            }

            // With no items left, a bitmap tool has nothing to act on, so the tool returns to
            // freehand.
            if(currentIndex==0&&(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU)){
                TuXing=QUXIAN;
                isxpc=false;
            }
            return true;
        }
        return false;
    }
    /**
     * Redo: allowed while currentIndex is below maxn, because the arrays still hold the undone
     * items. It mirrors undo, moving one step up.
     */
    public boolean setHuifu() {
        if(currentIndex<maxn){
            isDraw=true;
            if(tuxing[currentIndex]==WENZI || tuxing[currentIndex]==TUPIAN || TuXing==QIPAOWENZI || tuxing[currentIndex]==JIANTOU ){
                TuXing=tuxing[currentIndex+1];
                if(tuxing[currentIndex+1]==QUXIAN){
                    if(isxiangpica[currentIndex+1]){
                        isxpc=true;
                    }else{
                        isxpc=false;
                    }
                }
            }
            currentIndex=currentIndex+1;
            if(tuxing[currentIndex]==WENZI || tuxing[currentIndex] == QIPAOWENZI || tuxing[currentIndex]==TUPIAN || tuxing[currentIndex]==JIANTOU ){
                if(isTouchCanable){
                    keepEndBitmapTouch();
                }else{
                    draw1();
                    TuXing=QUXIAN;
                }
            }else{
                draw1();
            }
            return true;
        }
        return false;
    }

    /**
     * Draws every item below the top onto the board by running draw1 one index short, then
     * restores the index. It rebuilds the shared matrix so draw() shows the top item live, and the
     * frame uses the corners last stored for that index.
     */
    private void keepEndBitmapTouch(){
        currentIndex=currentIndex-1;
        draw1();
        currentIndex=currentIndex+1;
        matrix.reset();
        matrix.setScale(scales[currentIndex], scales[currentIndex], 0, 0);
        matrix.postRotate(jiaodu[currentIndex], bitmapw[currentIndex] * scales[currentIndex] / 2, bitmaph[currentIndex] * scales[currentIndex] / 2);
        scaleX = (int)(xs[currentIndex]+(bitmapw[currentIndex]-bitmapw[currentIndex]*scales[currentIndex])/2);
        scaleY = (int)(ys[currentIndex]+(bitmaph[currentIndex]-bitmaph[currentIndex]*scales[currentIndex])/2);
        matrix.postTranslate(scaleX, scaleY);
        isDraw=false;
        TuXing=tuxing[currentIndex];
    }

    public void setTouchCanable(boolean issetTouch) {
        isTouchCanable=issetTouch;
    }

    public void setIsDrawNow(boolean issetDraw) {
        isDrawNow =issetDraw;
    }
    
    /**
     * When touch is disabled, commits any live bitmap item to the board and returns the tool to
     * freehand. With touch enabled it does nothing.
     */
    public void setDrawBitmapComplete(){
    	if(!isTouchCanable){//画待绘制图形
        	
        	if(TuXing==WENZI||TuXing==TUPIAN||TuXing==QIPAOWENZI||TuXing==JIANTOU){
                draw2(huabanCanvas,currentIndex);
            }
            isDraw=true;
            TuXing=QUXIAN;
        }
    }

    //文字类方法
    private Bitmap getHxWzBitmap(String text,int red,int green,int blue,Typeface wztp, boolean miaobian, boolean yinying, boolean jiacu){
        // Renders horizontal text, starting at a text size of half the view width with a width
        // limit of three quarters of it (at 1080: size 540, limit 810). Narrower text keeps its
        // measured width, so the bitmap fits tightly. Wider text shrinks in steps of 2, down to
        // 11, and wraps at the limit if it still does not fit. Also records bitmapw and bitmaph
        // for currentIndex.
        int inWidth = viewWidth/4*3;
        Bitmap bitmap=null;

        Paint paint = new Paint();
        paint.setColor(Color.rgb(red, green, blue));
        TextPaint mPaint = new TextPaint(paint);

        int textSize = viewWidth/2;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(textSize);
        mPaint.setTypeface(wztp);

        if(yinying){
            // The shadow radius scales with the width limit, about 12 px for the 810 limit.
            mPaint.setShadowLayer(16*(inWidth/1080f), 0, 1, Color.BLACK);
        }
        if(jiacu){
            mPaint.setFakeBoldText(true);
        }

        int currentWidth = (int) mPaint.measureText(text);

        if(currentWidth > inWidth){
            // 逐步缩小字号，直到文字宽度不超过允许宽度
            for (int i = textSize-1; i > 10; i -= 2) {
                mPaint.setTextSize(i);
                textSize = i;
                currentWidth = (int) mPaint.measureText(text);
                if(currentWidth <= inWidth){
                    break;
                }
            }
        }else{
            inWidth = currentWidth;
        }
        // 画图
        StaticLayout staticLayout = Utils.getStaticLayout(text, mPaint, inWidth, Layout.Alignment.ALIGN_NORMAL);
        bitmap = Bitmap.createBitmap(inWidth, staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, 0);
        staticLayout.draw(canvas);

        // Outline pass: a stroke drawn over the fill with the shadow off. It is black for white
        // text and white for any other color, with a width of a thirtieth of the final text size.
        if(miaobian){
            if(yinying){
                mPaint.setShadowLayer(0, 0, 0, Color.BLACK);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(textSize/30f);
            if(red==255&&green==255&&blue==255){
                mPaint.setColor(Color.rgb(0, 0, 0));
            }else{
                mPaint.setColor(Color.rgb(255, 255, 255));
            }
            staticLayout = Utils.getStaticLayout(text, mPaint, inWidth, Layout.Alignment.ALIGN_NORMAL);
            staticLayout.draw(canvas);
        }

        // The recorded width is inWidth, which is either the measured text width or the wrap
        // limit.
        bitmapw[currentIndex] = inWidth;
        bitmaph[currentIndex] = bitmap.getHeight();

        return bitmap;
    }
    /**
     * Renders vertical text by wrapping. The wrap width and text size both start at half the view
     * width, so wide glyphs fall about one per line. If the block is taller than three quarters of
     * the view height, size and width shrink together in steps of 2. If it still does not fit, the
     * bitmap is cut to that height and the lower lines are lost.
     */
    private Bitmap getSxWzBitmap(String text,int red,int green,int blue,Typeface wztp, boolean miaobian, boolean yinying, boolean jiacu){
        int inWidth = viewWidth/2;
        int yunxuZuigaoheight=viewHeight/4*3;
        Bitmap bitmap=null;

        Paint paint = new Paint();
        paint.setColor(Color.rgb(red, green, blue));
        TextPaint mPaint = new TextPaint(paint);

        int textSize = viewWidth/2;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(textSize);
        mPaint.setTypeface(wztp);

        if(yinying){
            // The shadow radius is about 8 px at 1080 wide, since it scales with the 540 wrap
            // width.
            mPaint.setShadowLayer(16*((float)inWidth/1080f), 0, 1, Color.BLACK);
        }
        if(jiacu){
            mPaint.setFakeBoldText(true);
        }

        StaticLayout sl = Utils.getStaticLayout(text, mPaint, inWidth, Layout.Alignment.ALIGN_NORMAL);
        int height = sl.getHeight();

        if(height > yunxuZuigaoheight){
            // 字号和宽度一起缩小，直到高度不超过允许高度
            for (int i = inWidth-1; i > 10; i -= 2) {
                mPaint.setTextSize(i);
                sl = Utils.getStaticLayout(text, mPaint, i, Layout.Alignment.ALIGN_NORMAL);
                height = sl.getHeight();
                inWidth = i;
                if(height <= yunxuZuigaoheight){
                    break;
                }
            }
            if(height > yunxuZuigaoheight){
                height = yunxuZuigaoheight;
            }
        }

        // 画图
        bitmap = Bitmap.createBitmap(inWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, 0);
        sl.draw(canvas);

        if(miaobian){
            if(yinying){
                mPaint.setShadowLayer(0, 0, 0, Color.BLACK);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth((float)inWidth/30f);
            if(red==255&&green==255&&blue==255){
                mPaint.setColor(Color.rgb(0, 0, 0));
            }else{
                mPaint.setColor(Color.rgb(255, 255, 255));
            }
            sl = Utils.getStaticLayout(text, mPaint, inWidth, Layout.Alignment.ALIGN_NORMAL);
            sl.draw(canvas);
        }

        bitmapw[currentIndex] = inWidth;
        bitmaph[currentIndex] = bitmap.getHeight();

        return bitmap;
    }

    /**
     * Bubble target width, half the view width, set in onSizeChanged and passed to resetSize.
     */
    private int textBubbleWidth;
    /**
     * Loads the bubble image named by the TextBubble from assets and copies it onto a new ARGB
     * bitmap. It then draws the rendered text centered in the bubble's text box, given as left,
     * top, right and bottom in image pixels. Example: box left 100, right 500 and text 200 wide
     * put the text at x 200, centered in 100 to 500.
     */
    public Bitmap getTextBubbleBitmap(TextBubble textBubble,String text, int red, int green, int blue, Typeface wztp, boolean miaobian, boolean yinying, boolean jiacu){
        Bitmap bitmap=null;
        try (InputStream inputStream = context.getAssets().open(textBubble.getImageName())) {
            bitmap= BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        int bitmapWidth = newBitmap.getWidth();
        int bitmapHeight = newBitmap.getHeight();
        Canvas canvas = new Canvas(newBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        //将文字绘制到气泡内
        int inWidth = textBubble.getRight()-textBubble.getLeft();
        int yunxuZuigaoheight = textBubble.getBottom()-textBubble.getTop();
        Log.i("inWidth",""+inWidth);
        // The text is fitted to the box width and height using the bubble's own text size and its
        // isTurn setting.
        Bitmap textbb = getwzBitmap(text,red,green,blue,textBubble.getTextSize(),inWidth,yunxuZuigaoheight,wztp,miaobian,yinying,jiacu,textBubble.isTurn());

        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setDither(true);
        paint1.setFilterBitmap(true);
        canvas.drawBitmap(textbb, inWidth/2-textbb.getWidth()/2+textBubble.getLeft(), yunxuZuigaoheight/2-textbb.getHeight()/2+textBubble.getTop(), paint1);
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    /**
     * Renders bubble text at the given size, with lines no wider than the box. With isTurn, only
     * the first line's height is kept. Otherwise, if isGreaterTextSize finds the text fits on one
     * line at a size of at least the bubble size, getSingleWzBitmap draws it; if not, the wrapped
     * block is cut to the most whole lines that fit the box height.
     */
    private Bitmap getwzBitmap(String text,int red,int green,int blue,int mtextSize,int inWidth1,int yunxuZuigaoheight,Typeface wztp, boolean miaobian, boolean yinying, boolean jiacu,boolean isTurn){
        Paint paint = new Paint();
        paint.setColor(Color.rgb(red, green, blue));
        TextPaint mPaint = new TextPaint(paint);
        Log.e("textSize",""+mtextSize);

        int textSize = mtextSize;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(textSize);
        mPaint.setTypeface(wztp);

        if(yinying){
            mPaint.setShadowLayer(16*(inWidth1/1080f), 0, 1, Color.BLACK);
        }
        if(jiacu){
            mPaint.setFakeBoldText(true);
        }
        Log.e("textSize",""+textSize);

        // Narrow text keeps its measured width, while wider text wraps at the box width.
        int inWidth = (int) mPaint.measureText(text);
        if(inWidth>=inWidth1){
            inWidth=inWidth1;
        }
        StaticLayout staticLayout = Utils.getStaticLayout(text, mPaint, inWidth, Layout.Alignment.ALIGN_NORMAL);
        int bh0=staticLayout.getHeight();
        int linecount=staticLayout.getLineCount();
        // Average line height, used both for the one-line crop and for whole-line cropping.
        int mh=staticLayout.getHeight()/linecount;

        Bitmap bitmap;
        if(isTurn){
            bitmap = Bitmap.createBitmap(inWidth, mh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(0, 0);
            staticLayout.draw(canvas);

            if(miaobian){
                if(yinying){
                    mPaint.setShadowLayer(0, 0, 0, Color.BLACK);
                }
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(textSize/30f);
                if(red==255&&green==255&&blue==255){
                    mPaint.setColor(Color.rgb(0, 0, 0));
                }else{
                    mPaint.setColor(Color.rgb(255, 255, 255));
                }
                staticLayout = Utils.getStaticLayout(text, mPaint, inWidth, Layout.Alignment.ALIGN_NORMAL);
                staticLayout.draw(canvas);
            }
        }else{
            if(isGreaterTextSize(text,wztp,inWidth1,textSize)){
                return getSingleWzBitmap( text, red, green, blue, wztp,  miaobian,  yinying,  jiacu,inWidth1);
            }
            int cc=bh0;
            if(bh0>yunxuZuigaoheight){
                // 按整行裁掉超出允许高度的部分
                cc=0;
                // Tries one fewer line on each pass until the block fits. Example: 5 lines of 40
                // px in a 130 px box: 4 lines is 160, 3 lines is 120, so 120 is kept.
                for (int i = 1; i <= linecount; i++) {
                    int cur=(linecount-i)*mh;
                    if(cur<=yunxuZuigaoheight){
                        cc=cur;
                        break;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(inWidth, cc, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(0, 0);
            staticLayout.draw(canvas);

            if(miaobian){
                if(yinying){
                    mPaint.setShadowLayer(0, 0, 0, Color.BLACK);
                }
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(textSize/30f);
                if(red==255&&green==255&&blue==255){
                    mPaint.setColor(Color.rgb(0, 0, 0));
                }else{
                    mPaint.setColor(Color.rgb(255, 255, 255));
                }
                staticLayout = Utils.getStaticLayout(text, mPaint, inWidth, Layout.Alignment.ALIGN_NORMAL);
                staticLayout.draw(canvas);
            }
        }
        return bitmap;
    }
    /**
     * Returns true when the text fits on one line of width inWidth at some size not below lim. It
     * starts at three quarters of the width, shrinks by 1 to the first size that fits, then
     * compares that size with lim. Example: width 400 starts at size 300; if the text first fits
     * at 60 and lim is 48, the result is true.
     */
    private boolean isGreaterTextSize(String text,Typeface wztp,int inWidth,int lim){
        Paint paint = new Paint();
        TextPaint mPaint = new TextPaint(paint);
        int textSize = inWidth/4*3;
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(textSize);
        mPaint.setTypeface(wztp);
        int currentWidth = (int) mPaint.measureText(text);
        if(currentWidth <= inWidth){
            return true;
        }
        for (int i = textSize-1; i > 1; i--) {
            mPaint.setTextSize(i);
            textSize = i;
            currentWidth = (int) mPaint.measureText(text);
            if(currentWidth <= inWidth){
                break;
            }
        }
        if (textSize<lim){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Draws text on one line as large as fits. The size starts at three quarters of inWidth1 and
     * shrinks by 1 until the measured width fits. If the text fits at the starting size, the
     * bitmap is trimmed to the measured width.
     */
    private Bitmap getSingleWzBitmap(String text,int red,int green,int blue,Typeface wztp, boolean miaobian, boolean yinying, boolean jiacu,int inWidth1){
        int inWidth = inWidth1;
        Bitmap bitmap=null;

        Paint paint = new Paint();
        paint.setColor(Color.rgb(red, green, blue));
        TextPaint mPaint = new TextPaint(paint);

        int textSize = inWidth/4*3;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(textSize);
        mPaint.setTypeface(wztp);

        if(yinying){
            mPaint.setShadowLayer(16*(inWidth/1080f), 0, 1, Color.BLACK);
        }
        if(jiacu){
            mPaint.setFakeBoldText(true);
        }

        int currentWidth = (int) mPaint.measureText(text);

        if(currentWidth > inWidth){
            for (int i = textSize-1; i > 1; i--) {
                mPaint.setTextSize(i);
                textSize = i;
                currentWidth = (int) mPaint.measureText(text);
                if(currentWidth <= inWidth){
                    break;
                }
            }
        }else{
            inWidth = currentWidth;
        }
        // 画图
        StaticLayout staticLayout = Utils.getStaticLayout(text, mPaint, inWidth, Layout.Alignment.ALIGN_NORMAL);
        bitmap = Bitmap.createBitmap(inWidth, staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, 0);
        staticLayout.draw(canvas);

        if(miaobian){
            if(yinying){
                mPaint.setShadowLayer(0, 0, 0, Color.BLACK);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(textSize/30f);
            if(red==255&&green==255&&blue==255){
                mPaint.setColor(Color.rgb(0, 0, 0));
            }else{
                mPaint.setColor(Color.rgb(255, 255, 255));
            }
            staticLayout = Utils.getStaticLayout(text, mPaint, inWidth, Layout.Alignment.ALIGN_NORMAL);
            staticLayout.draw(canvas);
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
     * Renders the board and any live item into a new view-sized bitmap, without the frame or icon
     * (isSave), for saving. The board is window-sized, so only its top-left part of view size is
     * copied.
     */
    public Bitmap getBitmap(){
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        isSave=true;
        draw(canvas);
        isSave=false;
        return bitmap;
    }
    /**
     * Converts the current item's stroke width back to the 1080-based value that setCuxi takes.
     * Example: 360 px on a 720-wide view gives 540.
     */
    public int getCuxi(){
        return (int)((float)cuxis[currentIndex]*(1080f/viewWidth));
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
    public boolean isXiangpica() {
        return isxpc;
    }
    public TextBubble getCuTextBubble(){
        return textBubbles[currentIndex];
    }



    // 角度转弧度公式
    public static double degreeToRadian(double degree) {
        return degree * Math.PI / 180.d;
    }
    // 弧度转换角度
    public static double radianToDegree(double radian) {
        return radian * 180.d / Math.PI;
    }
}
