/*
 * Shows a picture fitted inside the view and lets the user stack text captions over it, each
 * rendered to its own bitmap and drawn rotated and faded at a stored position. Style setters write
 * both a pending default field and the slot at currentIndex. When a caption exists (currentIndex >
 * 0), they re-render that slot's bitmap through getwzBitmap; setWz opens a new slot that copies
 * the pending style and centers it. Rendering and positions depend on the view size and
 * tpbitmapwidth/tpbitmapheight, which are only set once init runs from the first onSizeChanged.
 * Touches drag the current caption within the picture, and getTupianBitmap re-decodes the source
 * at full resolution and redraws every caption onto it for export.
 */
package com.lanmeto.tpjwz.tzjwz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.publics.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TzjwzView extends View {

    /**
     * Used for the content resolver when opening a Uri and for the Utils helpers that build a Uri
     * and rotate decoded bitmaps.
     */
    private Context context;

    //控件尺寸与初始化状态
    private int viewHeight;
    private int viewWidth;
    /**
     * Set true after the first onSizeChanged; from then on onMeasure only defers to super and
     * later size changes no longer re-run init.
     */
    private Boolean isFirstFinishInit = false;
    /**
     * Notified once, right after init has fitted the placeholder picture, so callers can start
     * adding captions.
     */
    private OnFinishInitListener mOnFinishInitListener;

    //文字（内容文字、背景、字号、透明度、风格等）
    private Bitmap[] wzBitmaps = new Bitmap[500];
    /**
     * Shared by on-screen drawing and export: drawText and getTupianBitmap set its alpha per
     * caption, and drawOutPictrue sets a fill colour with full alpha, so each user sets what it
     * needs before drawing.
     */
    private Paint mPaint;
    /**
     * The 500-long arrays run in parallel, indexed by caption slot: wzx/wzy is the top-left of the
     * caption bitmap in view coordinates, jiaodu its rotation in degrees about its centre, and
     * wzw/wzh the size of its last render.
     */
    private int[] wzx = new int[500];
    private int[] wzy = new int[500];
    private int[] jiaodu = new int[500];
    private int[] wzw = new int[500];
    private int[] wzh = new int[500];
    private int[] reds = new int[500];
    private int[] greens = new int[500];
    private int[] blues = new int[500];
    private int[] bjalphas = new int[500];
    private int[] bjreds = new int[500];
    private int[] bjgreens = new int[500];
    private int[] bjblues = new int[500];
    private String[] wenzis = new String[500];
    private int[] wzsizes = new int[500];
    /**
     * Size of the bitmap most recently produced by getwzBitmap; drag clamping and setWzSize read
     * it as the size of the current caption.
     */
    private int wzbitmapwidth;
    private int wzbitmapheight;
    /**
     * Per-slot value subtracted from 255 to form the paint alpha, so 0 draws opaque and 255 fully
     * transparent; tmd is the pending value that setWz copies.
     */
    private int[] tmds = new int[500];
    private int tmd = 0;

    /**
     * Pending typeface and flags; setWz copies them into the per-slot arrays, and the toggle
     * setters flip the pending value before writing it to the current slot, so the next caption
     * inherits the toggle too.
     */
    private Typeface wzType;
    private Typeface[] wztypes = new Typeface[500];
    private boolean miaoBian;
    private boolean[] miaobians = new boolean[500];
    private boolean yinYing;
    private boolean[] yinyings = new boolean[500];
    private boolean jiaCu;
    private boolean[] jiacus = new boolean[500];


    /**
     * Pending style defaults copied by setWz. The size is relative to a 1080-pixel-wide picture:
     * getwzBitmap multiplies it by picture width / 1080, so 70 on a 540-pixel-wide picture gives
     * 35-pixel text.
     */
    private int wzSize = 70;
    private int angle = 0;
    private int wzred = 254;
    private int wzgreen = 67;
    private int wzblue = 101;
    private int bjalpha = 0;
    private int bjred = 255;
    private int bjgreen = 255;
    private int bjblue = 255;
    private String wenzi;
    /**
     * 0 means no caption yet; slots 1..currentIndex are drawn and exported, and every setter and
     * getter works on this slot.
     */
    private int currentIndex = 0;

    //移动时记录的坐标距离
    private int x;
    private int y;
    private int bzwzx;
    private int bzwzy;
    private int startx;
    private int starty;

    //图片
    private Bitmap tpBitmap;
    /**
     * Displayed size of the fitted picture, written by Tiaojietupiandaxiao and used for centring,
     * clamping, masking and the export scale.
     */
    private int tpbitmapwidth;
    private int tpbitmapheight;
    /**
     * File path of the picture; when null, export decodes tpUri instead.
     */
    private String tpPath = null;

    //缩放
    private float scale = (float) 1.0;

    //图片的uri
    private Uri tpUri;

    /**
     * Callback for the end of the first layout, when the view size and placeholder picture are
     * ready.
     */
    public interface OnFinishInitListener {
        void onViewFinishInit();
    }

    public TzjwzView(Context context) {
        super(context);
        this.context = context;
    }

    public TzjwzView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TzjwzView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setOnFinishInitListener(OnFinishInitListener mOnFinishInitListener) {
        this.mOnFinishInitListener = mOnFinishInitListener;
    }

    /**
     * Only the first measure pass is handled here. An AT_MOST (wrap_content) dimension becomes 750
     * px and any other mode keeps the spec size, e.g. AT_MOST width 1080 with EXACTLY height 1500
     * gives 750x1500.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isFirstFinishInit) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

            // wrap_content
            if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
                width = 750;
                height = 750;
            } else if (widthMode == MeasureSpec.AT_MOST) {
                width = 750;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                height = 750;
            }

            setMeasuredDimension(width, height);
        }
    }

    /**
     * Only the first size change runs init and notifies the listener; later changes keep the old
     * viewWidth/viewHeight and fitted picture.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!isFirstFinishInit) {
            init(w, h);
            if (mOnFinishInitListener != null)
                mOnFinishInitListener.onViewFinishInit();
        }
        isFirstFinishInit = true;
    }

    //画布初始化
    private void init(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        mPaint = new Paint();
        tpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kongbai);
        tpBitmap = Tiaojietupiandaxiao(tpBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only caption currentIndex, the most recently added one, is ever dragged; index 0 is never
        // drawn, so moving it has no visible effect.
        x = (int) event.getX();
        y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                wzx[currentIndex] = bzwzx + (x - startx);
                wzy[currentIndex] = bzwzy + (y - starty);
                // The clamps let the caption's centre travel from one picture edge to the other.
                // Example: view 1000 wide, picture 800, caption 200 gives wzx in 500-400-100=0 ..
                // 500+400-100=800. The vertical bounds do the same with the picture's top and
                // bottom.
                if (wzx[currentIndex] > viewWidth / 2 + tpbitmapwidth / 2 - wzbitmapwidth / 2) {
                    wzx[currentIndex] = viewWidth / 2 + tpbitmapwidth / 2 - wzbitmapwidth / 2;
                }
                if (wzx[currentIndex] < viewWidth / 2 - tpbitmapwidth / 2 - wzbitmapwidth / 2) {
                    wzx[currentIndex] = viewWidth / 2 - tpbitmapwidth / 2 - wzbitmapwidth / 2;
                }
                if (wzy[currentIndex] < viewHeight / 2 - tpbitmapheight / 2 - wzbitmapheight / 2) {
                    wzy[currentIndex] = viewHeight / 2 - tpbitmapheight / 2 - wzbitmapheight / 2;
                }
                if (wzy[currentIndex] > viewHeight / 2 + tpbitmapheight / 2 - wzbitmapheight + wzbitmapheight / 2) {
                    wzy[currentIndex] = viewHeight / 2 + tpbitmapheight / 2 - wzbitmapheight + wzbitmapheight / 2;
                }
                break;
            // Recording the start point and the caption's position here makes each move relative
            // to the gesture, not absolute, so the caption does not jump to the finger.
            case MotionEvent.ACTION_DOWN:
                startx = x;
                starty = y;
                bzwzx = wzx[currentIndex];
                bzwzy = wzy[currentIndex];
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Returning true for every action keeps the view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Order matters: background, centred picture, captions, then the mask, which paints over any
     * part of a caption lying outside the picture. The closing invalidate schedules the next
     * frame, so the view redraws continuously.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mPaint.setAntiAlias(true);
        canvas.drawRGB(240, 240, 240);
        canvas.drawBitmap(tpBitmap, viewWidth / 2 - tpbitmapwidth / 2, viewHeight / 2 - tpbitmapheight / 2, mPaint);
        drawText(canvas);
        drawOutPictrue(canvas);
        invalidate();
    }

    //遍历N文字List画文字
    private void drawText(Canvas canvas) {
        // Captions occupy indices 1..currentIndex; slot 0 only holds the pending style before any
        // caption is added.
        for (int i = 1; i <= currentIndex; i++) {
            mPaint.setAlpha(255 - tmds[i]);
            canvas.save();
            // Rotates about the caption's centre using wzw/wzh, its size at the last render, so
            // the angle spins it in place.
            canvas.rotate(jiaodu[i], wzx[i] + (float) wzw[i] / 2, wzy[i] + (float) wzh[i] / 2);
            canvas.drawBitmap(wzBitmaps[i], wzx[i], wzy[i], mPaint);
            canvas.restore();
        }
    }

    //画背景遮罩
    private void drawOutPictrue(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setARGB(255, 240, 240, 240);
        Rect map1 = new Rect();
        map1.left = 0;
        map1.top = -viewHeight / 5;
        map1.right = viewWidth;
        map1.bottom = viewHeight / 2 - tpbitmapheight / 2 - 1;
        canvas.drawRect(map1, mPaint);
        Rect map2 = new Rect();
        map2.left = 0;
        map2.top = viewHeight / 2 + tpbitmapheight / 2 + 1;
        map2.right = viewWidth;
        map2.bottom = viewHeight + viewHeight / 5;
        canvas.drawRect(map2, mPaint);
        if (viewWidth / 2 - tpbitmapwidth / 2 > 0) {
            Rect map3 = new Rect();
            map3.left = -1;
            map3.top = 0;
            map3.right = viewWidth / 2 - tpbitmapwidth / 2 - 1;
            map3.bottom = viewHeight + viewHeight / 5;
            canvas.drawRect(map3, mPaint);
        }
        if (viewWidth / 2 + tpbitmapwidth / 2 < viewWidth) {
            Rect map4 = new Rect();
            map4.left = viewWidth / 2 + tpbitmapwidth / 2 + 1;
            map4.top = 0;
            map4.right = viewWidth + 1;
            map4.bottom = viewHeight + viewHeight / 5;
            canvas.drawRect(map4, mPaint);
        }
    }

    //利用TextPaint获取文字图片
    private Bitmap getwzBitmap(String mString, int wzred, int wzgreen, int wzblue, int bjalpha, int bjred, int bjgreen, int bjblue, int wzSize, int tpwidth, Typeface wzType, boolean miaoBian, boolean yinYing, boolean jiaCu) {
        Paint paint = new Paint();
        int textColor = Color.rgb(wzred, wzgreen, wzblue);
        paint.setColor(textColor);
        TextPaint textPaint = new TextPaint(paint);
        float bili = (float) tpwidth / 1080;
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        int a = (int) (wzSize * bili);
        textPaint.setTextSize(a);
        textPaint.setTypeface(wzType);
        if (yinYing) {
            textPaint.setShadowLayer(16 * bili, 0, 1, Color.BLACK);
        }
        if (jiaCu) {
            textPaint.setFakeBoldText(true);
        }
        int textWidth = (int) textPaint.measureText(mString);
        // The bitmap width is the one-line text width capped at the picture width: short captions
        // get a tight bitmap, longer ones wrap inside the picture width.
        if (textWidth < tpwidth) tpwidth = textWidth;
        StaticLayout layout = Utils.getStaticLayout(mString, textPaint, tpwidth, Layout.Alignment.ALIGN_NORMAL);

        int mHeight = layout.getHeight();
        // Height is capped at twice the picture height, so very long text is cut off at the bottom
        // of the bitmap.
        if (mHeight > tpbitmapheight * 2) mHeight = tpbitmapheight * 2;

        Bitmap bitmap = Bitmap.createBitmap(tpwidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, 0);
        // The background fill goes down first, the text on top of it, and an optional outline last
        // as a second stroked layout of the same text.
        canvas.drawARGB(bjalpha, bjred, bjgreen, bjblue);
        layout.draw(canvas);

        if (miaoBian) {
            if (yinYing) {
                // The shadow is cleared before the stroke pass so the outline does not cast a
                // second shadow over the filled text.
                textPaint.setShadowLayer(0, 0, 0, Color.BLACK);
            }
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(a / 30.0F);
            // Outline colour is chosen by contrast. On a visible white background it is black, or
            // a fixed colour for black text. On a visible black background it is white, or that
            // fixed colour for white text. Otherwise it is black for white text and white for
            // anything else.
            if (bjred == 255 && bjgreen == 255 && bjblue == 255 && bjalpha != 0) {
                if (wzred == 0 && wzgreen == 0 && wzblue == 0) {
                    textPaint.setColor(Color.parseColor("#82C9F7"));
                } else {
                    textPaint.setColor(Color.rgb(0, 0, 0));
                }
            } else if (bjred == 0 && bjgreen == 0 && bjblue == 0 && bjalpha != 0) {
                if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                    textPaint.setColor(Color.parseColor("#82C9F7"));
                } else {
                    textPaint.setColor(Color.WHITE);
                }
            } else {
                if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                    textPaint.setColor(Color.rgb(0, 0, 0));
                } else {
                    textPaint.setColor(Color.WHITE);
                }
            }
            StaticLayout layout2 = Utils.getStaticLayout(mString, textPaint, tpwidth, Layout.Alignment.ALIGN_NORMAL);
            layout2.draw(canvas);
        }
        wzbitmapwidth = tpwidth;
        wzbitmapheight = bitmap.getHeight();

        wzw[currentIndex] = wzbitmapwidth;
        wzh[currentIndex] = wzbitmapheight;
        return bitmap;
    }

    //保存图文特殊生成的文字（未调节——口语化，修改记得改本体）
    private Bitmap getBaocunWzBitmap(String mString, int wzred, int wzgreen, int wzblue, int bjalpha, int bjred, int bjgreen, int bjblue, int wzSize, int tpwidth, int wzbitmapheight, Typeface wzType, boolean miaoBian, boolean yinYing, boolean jiaCu) {
        Paint paint = new Paint();
        int textColor = Color.rgb(wzred, wzgreen, wzblue);
        paint.setColor(textColor);
        TextPaint textPaint = new TextPaint(paint);
        float bili = (float) tpwidth / 1080;
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        int a = (int) (wzSize * bili);
        textPaint.setTextSize(a);
        textPaint.setTypeface(wzType);
        if (yinYing) {
            textPaint.setShadowLayer(6 * bili, 0, 1, Color.BLACK);
        }
        if (jiaCu) {
            textPaint.setFakeBoldText(true);
        }
        int textWidth = (int) textPaint.measureText(mString);
        if (textWidth < tpwidth) tpwidth = textWidth;
        StaticLayout layout = Utils.getStaticLayout(mString, textPaint, tpwidth, Layout.Alignment.ALIGN_NORMAL);

        int mHeight = layout.getHeight();
        if (mHeight > wzbitmapheight * 2) mHeight = wzbitmapheight * 2;

        Bitmap bitmap = Bitmap.createBitmap(tpwidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, 0);
        canvas.drawARGB(bjalpha, bjred, bjgreen, bjblue);
        layout.draw(canvas);
        if (miaoBian) {
            if (yinYing) {
                textPaint.setShadowLayer(0, 0, 0, Color.BLACK);
            }
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(a / 30.0F);
            if (bjred == 255 && bjgreen == 255 && bjblue == 255 && bjalpha != 0) {
                if (wzred == 0 && wzgreen == 0 && wzblue == 0) {
                    textPaint.setColor(Color.parseColor("#82C9F7"));
                } else {
                    textPaint.setColor(Color.rgb(0, 0, 0));
                }
            } else if (bjred == 0 && bjgreen == 0 && bjblue == 0 && bjalpha != 0) {
                if (wzred == 255 && wzgreen == 255 && wzblue == 255) {
                    textPaint.setColor(Color.parseColor("#82C9F7"));
                } else {
                    textPaint.setColor(Color.WHITE);
                }
            } else {
                if (wzred == 255 && wzgreen == 255 && wzblue == 255 && bjalpha != 0) {
                    textPaint.setColor(Color.rgb(0, 0, 0));
                } else {
                    textPaint.setColor(Color.WHITE);
                }
            }
            StaticLayout layout2 = Utils.getStaticLayout(mString, textPaint, tpwidth, Layout.Alignment.ALIGN_NORMAL);
            layout2.draw(canvas);
        }
        return bitmap;
    }

    //图片尺寸调节
    private Bitmap Tiaojietupiandaxiao(Bitmap tupian) {
        int tpwidth = tupian.getWidth();
        int tpheight = tupian.getHeight();
        float bili1 = (float) tpheight / tpwidth;
        float bili2 = (float) viewHeight / viewWidth;
        Matrix matrix = new Matrix();
        Bitmap newTupian;
        if (bili1 > bili2) {
            float suofang = viewHeight / (float) tpheight;
            matrix.postScale(suofang, suofang);
            newTupian = Bitmap.createBitmap(tupian, 0, 0, tpwidth, tpheight, matrix, true);
        } else {
            float suofang = viewWidth / (float) tpwidth;
            matrix.postScale(suofang, suofang);
            newTupian = Bitmap.createBitmap(tupian, 0, 0, tpwidth, tpheight, matrix, true);
        }
        if (tupian != null && !tupian.equals(newTupian) && !tupian.isRecycled()) {
            tupian.recycle();
        }
        tpbitmapwidth = newTupian.getWidth();
        tpbitmapheight = newTupian.getHeight();
        return newTupian;

    }

    //调用调用方法生成图片——里面存在缩放
    public void setWzColor(int wzred, int wzgreen, int wzblue) {
        this.wzred = wzred;
        this.wzgreen = wzgreen;
        this.wzblue = wzblue;
        reds[currentIndex] = wzred;
        greens[currentIndex] = wzgreen;
        blues[currentIndex] = wzblue;
        if (currentIndex > 0) {
            wzBitmaps[currentIndex] = getwzBitmap(wenzis[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex], bjalphas[currentIndex], bjreds[currentIndex], bjgreens[currentIndex], bjblues[currentIndex], wzsizes[currentIndex], tpbitmapwidth, wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex], jiacus[currentIndex]);
        }
    }

    /**
     * An alpha of 0 leaves the caption background fully transparent and also moves outline
     * colouring into its last branch.
     */
    public void setWzBjColor(int bjalpha, int bjred, int bjgreen, int bjblue) {
        this.bjalpha = bjalpha;
        this.bjred = bjred;
        this.bjgreen = bjgreen;
        this.bjblue = bjblue;
        bjalphas[currentIndex] = bjalpha;
        bjreds[currentIndex] = bjred;
        bjgreens[currentIndex] = bjgreen;
        bjblues[currentIndex] = bjblue;
        if (currentIndex > 0) {
            wzBitmaps[currentIndex] = getwzBitmap(wenzis[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex], bjalphas[currentIndex], bjreds[currentIndex], bjgreens[currentIndex], bjblue, wzsizes[currentIndex], tpbitmapwidth, wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex], jiacus[currentIndex]);
        }
    }

    /**
     * After re-rendering, only the vertical position is re-clamped with the same bounds as
     * dragging, because a new size can change the bitmap height; the horizontal position is kept
     * as is.
     */
    public void setWzSize(int wzSize) {
        this.wzSize = wzSize;
        wzsizes[currentIndex] = wzSize;
        if (currentIndex > 0) {
            wzBitmaps[currentIndex] = getwzBitmap(wenzis[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex], bjalphas[currentIndex], bjreds[currentIndex], bjgreens[currentIndex], bjblues[currentIndex], wzSize, tpbitmapwidth, wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex], jiacus[currentIndex]);
        }
        if (wzy[currentIndex] < viewHeight / 2 - tpbitmapheight / 2 - wzbitmapheight / 2) {
            wzy[currentIndex] = viewHeight / 2 - tpbitmapheight / 2 - wzbitmapheight / 2;
        }
        if (wzy[currentIndex] > viewHeight / 2 + tpbitmapheight / 2 - wzbitmapheight + wzbitmapheight / 2) {
            wzy[currentIndex] = viewHeight / 2 + tpbitmapheight / 2 - wzbitmapheight + wzbitmapheight / 2;
        }
    }

    /**
     * Needs no re-render: the angle is applied as a canvas rotation when drawing and exporting.
     */
    public void setWzJiaodu(int angle) {
        this.angle = angle;
        jiaodu[currentIndex] = angle;
    }

    /**
     * The index is incremented before anything is written, so slot 0 never holds caption text. The
     * new slot copies every pending style value, is rendered at the displayed picture width, and
     * is centred in the view, which is also the picture's centre.
     */
    public void setWz(String wenzi) {
        currentIndex = currentIndex + 1;
        this.wenzi = wenzi;
        wenzis[currentIndex] = wenzi;
        reds[currentIndex] = wzred;
        greens[currentIndex] = wzgreen;
        blues[currentIndex] = wzblue;
        bjalphas[currentIndex] = bjalpha;
        bjreds[currentIndex] = bjred;
        bjgreens[currentIndex] = bjgreen;
        bjblues[currentIndex] = bjblue;
        wzsizes[currentIndex] = wzSize;
        tmds[currentIndex] = tmd;
        wztypes[currentIndex] = wzType;
        miaobians[currentIndex] = miaoBian;
        yinyings[currentIndex] = yinYing;
        jiacus[currentIndex] = jiaCu;
        jiaodu[currentIndex] = angle;
        wzBitmaps[currentIndex] = getwzBitmap(wenzis[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex], bjalphas[currentIndex], bjreds[currentIndex], bjgreens[currentIndex], bjblues[currentIndex], wzsizes[currentIndex], tpbitmapwidth, wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex], jiacus[currentIndex]);
        wzx[currentIndex] = viewWidth / 2 - wzBitmaps[currentIndex].getWidth() / 2;
        wzy[currentIndex] = viewHeight / 2 - wzBitmaps[currentIndex].getHeight() / 2;
    }

    /**
     * Replaces the current caption's text, keeping its style and position; with no caption yet it
     * adds one instead.
     */
    public void genghuanWz(String s) {
        if (currentIndex > 0) {
            wenzis[currentIndex] = s;
            wzBitmaps[currentIndex] = getwzBitmap(wenzis[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex], bjalphas[currentIndex], bjreds[currentIndex], bjgreens[currentIndex], bjblues[currentIndex], wzsizes[currentIndex], tpbitmapwidth, wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex], jiacus[currentIndex]);
        } else {
            setWz(s);
        }
    }

    public void setWzType(Typeface wzType) {
        this.wzType = wzType;
        wztypes[currentIndex] = wzType;
        if (currentIndex > 0) {
            wzBitmaps[currentIndex] = getwzBitmap(wenzis[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex], bjalphas[currentIndex], bjreds[currentIndex], bjgreens[currentIndex], bjblues[currentIndex], wzsizes[currentIndex], tpbitmapwidth, wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex], jiacus[currentIndex]);
        }
    }

    /**
     * Toggles flip the pending flag rather than the slot's own value, so the slot always ends up
     * equal to the pending flag.
     */
    public void setWzMiaobian() {
        miaoBian = !miaoBian;
        miaobians[currentIndex] = miaoBian;
        if (currentIndex > 0) {
            wzBitmaps[currentIndex] = getwzBitmap(wenzis[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex], bjalphas[currentIndex], bjreds[currentIndex], bjgreens[currentIndex], bjblues[currentIndex], wzsizes[currentIndex], tpbitmapwidth, wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex], jiacus[currentIndex]);
        }
    }

    public void setWzYinYing() {
        yinYing = !yinYing;
        yinyings[currentIndex] = yinYing;
        if (currentIndex > 0) {
            wzBitmaps[currentIndex] = getwzBitmap(wenzis[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex], bjalphas[currentIndex], bjreds[currentIndex], bjgreens[currentIndex], bjblues[currentIndex], wzsizes[currentIndex], tpbitmapwidth, wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex], jiacus[currentIndex]);
        }
    }

    public void setWzJiacu() {
        jiaCu = !jiaCu;
        jiacus[currentIndex] = jiaCu;
        if (currentIndex > 0) {
            wzBitmaps[currentIndex] = getwzBitmap(wenzis[currentIndex], reds[currentIndex], greens[currentIndex], blues[currentIndex], bjalphas[currentIndex], bjreds[currentIndex], bjgreens[currentIndex], bjblues[currentIndex], wzsizes[currentIndex], tpbitmapwidth, wztypes[currentIndex], miaobians[currentIndex], yinyings[currentIndex], jiacus[currentIndex]);
        }
    }

    /**
     * Decodes the file, rotates it through Utils using the file's Uri, and fits it to the view. On
     * IOException it returns with the previous picture and captions untouched. On success
     * currentIndex returns to 0, which hides all captions; old slot data stays until setWz reuses
     * the slots.
     */
    public void setTupian(String tupian) {
        this.tpPath = tupian;
        try {
            File file = new File(tupian);
            Uri uri = Utils.getUri(context, file);
            InputStream in = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            tpBitmap = Tiaojietupiandaxiao(Utils.rotateImageIfRequired(context, bitmap, uri));
        } catch (IOException e) {
            return;
        }
        currentIndex = 0;
    }

    public void setTupian(Uri imgUri) {
        this.tpUri = imgUri;
        // Export decodes tpPath when it is set, so a picture given by Uri clears it.
        this.tpPath = null;
        try {
            InputStream in = context.getContentResolver().openInputStream(imgUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            tpBitmap = Tiaojietupiandaxiao(Utils.rotateImageIfRequired(context, bitmap, imgUri));
        } catch (IOException e) {
            return;
        }
        currentIndex = 0;
    }

    /**
     * Needs no re-render: the value becomes the paint alpha when the caption is drawn.
     */
    public void setTmd(int tmd) {
        this.tmd = tmd;
        tmds[currentIndex] = tmd;
    }

    /**
     * Drops the most recent caption by lowering the index. It never goes below 1, so the first
     * caption stays once added; the dropped slot is overwritten by the next setWz.
     */
    public void DeleteWenzi() {
        if (currentIndex > 1) {
            currentIndex = currentIndex - 1;
        }
    }

    /**
     * The getters read the current slot. With no caption they return what setters wrote to slot 0,
     * or the array default; getWz then returns null because slot 0's text is never written.
     */
    public String getWz() {
        return wenzis[currentIndex];
    }

    public int getWzred() {
        return reds[currentIndex];
    }

    public int getWzgreen() {
        return greens[currentIndex];
    }

    public int getWzblue() {
        return blues[currentIndex];
    }

    public int getWzBjred() {
        return bjreds[currentIndex];
    }

    public int getWzBjgreen() {
        return bjgreens[currentIndex];
    }

    public int getWzBjblue() {
        return bjblues[currentIndex];
    }

    public int getTmd() {
        return tmds[currentIndex];
    }

    //导出数据（原图）
    public Bitmap getTupianBitmap() {
        Bitmap dctp = null;
        Uri inputUri = null;
        try {
            if (this.tpPath == null) {
                // The copy makes the bitmap mutable ARGB_8888, which a Canvas needs to draw onto
                // it.
                Bitmap tp = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(tpUri)).copy(Bitmap.Config.ARGB_8888, true);
                dctp = Utils.rotateImageIfRequired(context, tp, tpUri);
            } else {
                File inputFile = new File(tpPath);
                inputUri = Utils.getUri(context, inputFile);
                Bitmap tp = BitmapFactory.decodeStream(new FileInputStream(tpPath)).copy(Bitmap.Config.ARGB_8888, true);
                dctp = Utils.rotateImageIfRequired(context, tp, inputUri);
            }
            int dctpwidth = dctp.getWidth();
            int dctpheight = dctp.getHeight();
            scale = (float) dctpwidth / tpbitmapwidth;
            Canvas canvas = new Canvas(dctp);
            Bitmap wzbitmaps = Bitmap.createBitmap(dctpwidth, dctpheight, Bitmap.Config.ARGB_8888);
            for (int i = 1; i <= currentIndex; i++) {
                // Each caption is rendered again at full resolution rather than scaling its
                // on-screen bitmap, so text stays sharp; its rotation centre uses this new
                // bitmap's size.
                Bitmap wzbitmap = getBaocunWzBitmap(wenzis[i], reds[i], greens[i], blues[i], bjalphas[i], bjreds[i], bjgreens[i], bjblues[i], wzsizes[i], dctpwidth, dctpheight, wztypes[i], miaobians[i], yinyings[i], jiacus[i]);
                mPaint.setAlpha(255 - tmds[i]);
                canvas.save();
                canvas.rotate(jiaodu[i], (wzx[i] - (viewWidth / 2.0F - (float) tpbitmapwidth / 2)) * scale + (float) wzbitmap.getWidth() / 2, (wzy[i] - (viewHeight / 2.0F - (float) tpbitmapheight / 2)) * scale + (float) wzbitmap.getHeight() / 2);
                canvas.drawBitmap(wzbitmap, (wzx[i] - (viewWidth / 2.0F - (float) tpbitmapwidth / 2)) * scale, (wzy[i] - (viewHeight / 2.0F - (float) tpbitmapheight / 2)) * scale, mPaint);
                canvas.restore();
            }
            canvas.drawBitmap(wzbitmaps, 0, 0, new Paint());
            if (wzbitmaps != null && !wzbitmaps.isRecycled()) {
                wzbitmaps.recycle();
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return dctp;
    }
}
