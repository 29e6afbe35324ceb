/*
 * Shows a picture scaled to fit the view and lets the user pick a crop rectangle over it, then
 * cuts that rectangle from the full-resolution picture. setImage loads and turns the picture. The
 * first measure pass fits the view to the picture's aspect, and the first size change scales the
 * bitmap to that width, sets the minimum frame size and places the frame. The frame is kept in
 * view pixels as four shaded rectangles whose inner edges bound the crop, and touch events move
 * those edges through shared anchor fields. getClipping maps the frame into picture pixels for the
 * listener, getBitmap and startCrop, applying any fixed width or height.
 */
package com.lanmeto.tpjwz.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanmeto.tpjwz.publics.SavePicAndFinish;
import com.lanmeto.tpjwz.publics.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageCropView extends View {

    private Paint mPaint;
    /**
     * Holds the crop frame in view pixels; its inner edges (leftRect.right, topRect.bottom,
     * rightRect.left, bottomRect.top) bound the area that is cropped.
     */
    private ClippingFrame clippingFrame;
    private String path;
    /**
     * Turns true at the end of the first onSizeChanged; until then onMeasure records the spec size
     * and onSizeChanged scales the bitmap and places the frame, and afterwards both skip that
     * setup.
     */
    private Boolean isFirstFinishInit = false;
    /**
     * Bitmap on screen: the decoded, turned picture from setImage, replaced by a copy scaled to
     * the view width on the first size change, and recycled and cleared by getBitmap.
     */
    private Bitmap oldBitmap = null;
    // The picture's full size as shown, after any turn from its orientation data.
    private int tpWidth;
    private int tpHeight;
    /**
     * Size of the view after it is fitted to the picture's aspect ratio; it also bounds the frame
     * and is the divisor when mapping view pixels to picture pixels.
     */
    private int newViewWidth;
    private int newViewHeight;
    /**
     * Size taken from the measure spec on the first pass, before fitting to the picture.
     */
    private int oldViewWidth;
    private int oldViewHeight;
    /**
     * Touch anchor: where the current drag started, moved to the finger when an edge is pinned at
     * a limit so that later motion counts from there.
     */
    private int x, y;
    /**
     * Which parts the current gesture drags; set on ACTION_DOWN and cleared on ACTION_UP, and more
     * than one edge can be set, as at a corner.
     */
    private boolean isLeft = false;
    private boolean isTop = false;
    private boolean isRight = false;
    private boolean isBottom = false;
    private boolean isCenter = false;
    /**
     * Smallest gap kept between opposite frame edges while resizing, a tenth of the shorter fitted
     * view side.
     */
    private int minLimitWH;
    /**
     * Frame edge positions at the anchor; during a drag each edge is placed at its saved position
     * plus the finger's offset from the anchor, so rounding does not build up across moves.
     */
    private int preLeftRect_right;
    private int preTopRect_bottom;
    private int preRightRect_Left;
    private int preBottomRect_top;
    /**
     * Width-to-height ratio for the frame, read only when isLimitRatio is set by setRatio.
     */
    private float rw, rh;
    private boolean isLimitRatio = false;
    /**
     * When set, getClipping reports limitW or limitH in picture pixels instead of the measured
     * frame size; dragging a matching side clears it.
     */
    private boolean isLimitW = false;
    private boolean isLimitH = false;
    private int limitW, limitH;
    private Context context;
    /**
     * Told the crop size in picture pixels after the first layout, after each move and after a
     * successful setWidth or setHeight.
     */
    private OnImageCropViewListener mImageCropViewListener = null;

    public interface OnImageCropViewListener {
        void pictureWH(int w, int h);
    }

    public void setOnImageCropViewListener(OnImageCropViewListener listener) {
        mImageCropViewListener = listener;
    }

    public ImageCropView(Context con) {
        super(con);
        context = con;
        init();
    }

    public ImageCropView(Context con, AttributeSet attrs) {
        super(con, attrs);
        context = con;
        init();
        Log.e("ImageCropView", "ImageCropView(Context context, AttributeSet attrs)");
    }

    public ImageCropView(Context con, AttributeSet attrs, int defStyle) {
        super(con, attrs, defStyle);
        context = con;
        init();
    }

    private void init() {
        mPaint = new Paint();
        clippingFrame = new ClippingFrame();
    }

    // 父容器不给定控件具体大小，控件自行测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.e("onMeasure", "Height = " + MeasureSpec.getSize(heightMeasureSpec));
        // On the first pass only, an AT_MOST dimension becomes 750 and any other mode keeps the
        // spec size, e.g. AT_MOST width with EXACTLY 1000 height gives 750 x 1000; the result is
        // kept as the box the picture is fitted into.
        if (!isFirstFinishInit) {
            int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            if (wSpecMode == MeasureSpec.AT_MOST && hSpecMode == MeasureSpec.AT_MOST) {
                w = 750;
                h = 750;
            } else if (wSpecMode == MeasureSpec.AT_MOST) {
                w = 750;
            } else if (hSpecMode == MeasureSpec.AT_MOST) {
                h = 750;
            }
            setMeasuredDimension(w, h);
            oldViewWidth = w;
            oldViewHeight = h;
        }

        // Runs on every pass, so once a bitmap is set the measured size is replaced by one
        // matching its aspect ratio.
        resetViewAndBitmap();
    }

    // 控件自身大小改变
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.e("onSizeChanged", "h = " + h);
        // One-time setup on the first size change: scale the bitmap, derive the minimum frame size
        // and place the frame; a picture set after this point is neither scaled nor framed here.
        if (!isFirstFinishInit) {
            if (oldBitmap != null)// 图片不为空
                oldBitmap = resetPictureSize(oldBitmap); // 重新设置图片比例大小填充View

            int w1 = newViewWidth;
            int h1 = newViewHeight;
            // E.g. a fitted view of 750 x 562 gives a minimum of 562 / 10 = 56.
            if (w1 > h1)// 截取框最小边长
                minLimitWH = h1 / 10;
            else
                minLimitWH = w1 / 10;

            // Placed from the fitted size, so the frame lines up with the scaled bitmap drawn at
            // 0, 0.
            resetClippingFrame(w1, h1);

            Clipping clipping = getClipping();
            if (mImageCropViewListener != null)
                mImageCropViewListener.pictureWH(clipping.w, clipping.h);

            invalidate();
        }
        isFirstFinishInit = true;
    }

    // 设置bitmap图片大小占满view
    private Bitmap resetPictureSize(Bitmap oldBitmap) {
        // Scales uniformly by newViewWidth over the bitmap width so the bitmap fills the fitted
        // view, e.g. 4000 x 3000 at width 750 uses 0.1875 and gives about 750 x 562; the source is
        // recycled unless createBitmap returned the same object.
        int w = oldBitmap.getWidth();
        int h = oldBitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale = (float) newViewWidth / w;
        matrix.postScale(scale, scale);
        Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, w, h, matrix, true);
        if (oldBitmap != null && !oldBitmap.equals(newBitmap) && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * 按图片比例设置控件大小
     */
    private void resetViewAndBitmap() {
        // Fits the view to the bitmap inside the first-pass size: a picture wider in proportion
        // than the view keeps the full width, otherwise the full height. E.g. 4000 x 3000 in 750 x
        // 750: 1.33 > 1, so width 750 and height (int)(750 / 4000 * 3000) = 562. Without a bitmap
        // the spec-based size stays.
        if (oldBitmap != null) {
            int w = oldBitmap.getWidth();
            int h = oldBitmap.getHeight();

            if ((float) w / (float) h > (float) oldViewWidth / (float) oldViewHeight) {// 图片比例较大，以宽占满view
                newViewWidth = oldViewWidth;
                newViewHeight = (int) (oldViewWidth / ((float) w) * (float) h);
            } else {
                newViewHeight = oldViewHeight;
                newViewWidth = (int) (oldViewHeight / ((float) h) * ((float) w));
            }
            setMeasuredDimension(newViewWidth, newViewHeight);
        }
    }

    /**
     * 复位截取框
     *
     * @param w 控件宽度
     * @param h 控件高度
     */
    private void resetClippingFrame(int w, int h) {
        // Builds the starting frame from the fitted view size. Without a ratio the frame covers
        // the middle three fifths, e.g. 750 x 562 gives edges 150, 600, 112 and 448.
        int leftRect_right = 0;
        int rightRect_left = 0;
        int topRect_bottom = 0;
        int bottomRect_top = 0;
        // With a ratio the frame spans four fifths of the side that limits it and is centred on
        // the other side; dx and dy are half of the derived side. E.g. 1:1 in 750 x 562: 1 < 1.33,
        // so top 56, bottom 506, half-width (int)(450 * 1) / 2 = 225, giving left 150 and right
        // 600.
        if (isLimitRatio) {
            if (rw / rh > (float) w / (float) h) {
                leftRect_right = w / 10;// 初始化横向最小边距
                rightRect_left = w - leftRect_right;
                int hh = h / 2;
                int dx = (int) ((float) (w - leftRect_right * 2) * (rh / rw)) / 2;
                topRect_bottom = hh - dx;
                bottomRect_top = hh + dx;
            } else {
                topRect_bottom = h / 10;// 初始化竖向最小边距
                bottomRect_top = h - topRect_bottom;
                int ww = w / 2;
                int dy = (int) ((float) (h - topRect_bottom * 2) * (rw / rh)) / 2;
                leftRect_right = ww - dy;
                rightRect_left = ww + dy;
            }
        } else {
            leftRect_right = w / 5;// 初始化横向最小边距
            rightRect_left = leftRect_right * 4;
            topRect_bottom = h / 5;// 初始化竖向最小边距
            bottomRect_top = topRect_bottom * 4;
        }

        // Each shaded rectangle reaches the view border; left and right take the full height while
        // top and bottom sit between them, so only the inner edges carry the frame's position.
        clippingFrame.leftRect.set(0, 0, leftRect_right, h);
        clippingFrame.topRect.set(leftRect_right, 0, rightRect_left, topRect_bottom);
        clippingFrame.rightRect.set(rightRect_left, 0, w, h);
        clippingFrame.bottomRect.set(leftRect_right, bottomRect_top, rightRect_left, h);

        // Handles sit at the middle of each inner edge.
        clippingFrame.leftPiont.x = leftRect_right;
        clippingFrame.leftPiont.y = h / 2;
        clippingFrame.topPiont.x = w / 2;
        clippingFrame.topPiont.y = topRect_bottom;
        clippingFrame.rightPiont.x = rightRect_left;
        clippingFrame.rightPiont.y = h / 2;
        clippingFrame.bottomPiont.x = w / 2;
        clippingFrame.bottomPiont.y = bottomRect_top;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so this view keeps receiving the whole gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Save the anchor and the current edges so that moves are measured from the press.
                x = (int) event.getX();
                y = (int) event.getY();

                preLeftRect_right = clippingFrame.leftRect.right;
                preTopRect_bottom = clippingFrame.topRect.bottom;
                preRightRect_Left = clippingFrame.rightRect.left;
                preBottomRect_top = clippingFrame.bottomRect.top;
                // An edge is grabbed when the press is in its shaded rectangle or within a
                // twentieth of the view size inside the frame, e.g. 37 pixels on a 750-wide view;
                // near a corner two edges are grabbed.
                if (clippingFrame.leftRect.contains(x, y) || x < clippingFrame.leftRect.right + newViewWidth / 20)
                    isLeft = true;

                if (clippingFrame.topRect.contains(x, y) || y < clippingFrame.topRect.bottom + newViewHeight / 20)
                    isTop = true;

                if (clippingFrame.rightRect.contains(x, y) || x > clippingFrame.rightRect.left - newViewWidth / 20)
                    isRight = true;

                if (clippingFrame.bottomRect.contains(x, y) || y > clippingFrame.bottomRect.top - newViewHeight / 20)
                    isBottom = true;

                // The whole frame moves only when the press is deeper inside than that margin on
                // every side, so this never combines with an edge grab.
                if (x >= clippingFrame.leftRect.right + newViewWidth / 20 && x <= clippingFrame.rightRect.left - newViewWidth / 20 && y >= clippingFrame.topRect.bottom + newViewHeight / 20
                        && y <= clippingFrame.bottomRect.top - newViewHeight / 20)
                    isCenter = true;
                break;
            case MotionEvent.ACTION_MOVE:

                // With a fixed ratio, dragging does not resize the edges; only moving the whole
                // frame applies.
                if (!isLimitRatio)
                    autoCrop(event);

                int move_x = (int) event.getX(), move_y = (int) event.getY();

                if (isCenter) {// 中间移动

                    // Both vertical edges shift by the same finger offset, keeping the width,
                    // while the frame has room on the side it moves toward.
                    if ((clippingFrame.leftRect.right > 0 || move_x - x > 0) && (clippingFrame.rightRect.left < newViewWidth || move_x - x < 0)) {
                        clippingFrame.leftRect.right = preLeftRect_right + (move_x - x);
                        clippingFrame.leftPiont.x = clippingFrame.leftRect.right;
                        clippingFrame.topRect.left = clippingFrame.leftRect.right;
                        clippingFrame.bottomRect.left = clippingFrame.leftRect.right;

                        clippingFrame.topPiont.x = (clippingFrame.leftRect.right + clippingFrame.rightRect.left) / 2;
                        clippingFrame.bottomPiont.x = (clippingFrame.leftRect.right + clippingFrame.rightRect.left) / 2;

                        clippingFrame.rightRect.left = preRightRect_Left + (move_x - x);
                        clippingFrame.rightPiont.x = clippingFrame.rightRect.left;
                        clippingFrame.topRect.right = clippingFrame.rightRect.left;
                        clippingFrame.bottomRect.right = clippingFrame.rightRect.left;

                        clippingFrame.topPiont.x = (clippingFrame.leftRect.right + clippingFrame.rightRect.left) / 2;
                        clippingFrame.bottomPiont.x = (clippingFrame.leftRect.right + clippingFrame.rightRect.left) / 2;
                    } else {
                        // At a side, re-anchor to the finger and save the edges so the next move
                        // counts from the pinned position instead of jumping.
                        if (clippingFrame.leftRect.right == 0) {
                            x = (int) event.getX();
                            preLeftRect_right = clippingFrame.leftRect.right;
                            preRightRect_Left = clippingFrame.rightRect.left;
                            clippingFrame.leftRect.right = 0;
                            clippingFrame.leftPiont.x = 0;
                            clippingFrame.topRect.left = 0;
                            clippingFrame.bottomRect.left = 0;
                        }
                        if (clippingFrame.rightRect.left == newViewWidth) {
                            x = (int) event.getX();
                            preLeftRect_right = clippingFrame.leftRect.right;
                            preRightRect_Left = clippingFrame.rightRect.left;
                            clippingFrame.rightRect.left = newViewWidth;
                            clippingFrame.rightPiont.x = newViewWidth;
                            clippingFrame.topRect.right = newViewWidth;
                            clippingFrame.bottomRect.right = newViewWidth;
                        }
                    }

                    // The same shift and re-anchoring for the horizontal edges along y.
                    if ((clippingFrame.topRect.bottom > 0 || move_y - y > 0) && (clippingFrame.bottomRect.top < newViewHeight || move_y - y < 0)) {

                        clippingFrame.topRect.bottom = preTopRect_bottom + (move_y - y);
                        clippingFrame.topPiont.y = clippingFrame.topRect.bottom;

                        clippingFrame.leftPiont.y = (clippingFrame.topRect.bottom + clippingFrame.bottomRect.top) / 2;
                        clippingFrame.rightPiont.y = (clippingFrame.topRect.bottom + clippingFrame.bottomRect.top) / 2;

                        clippingFrame.bottomRect.top = preBottomRect_top + (move_y - y);
                        clippingFrame.bottomPiont.y = clippingFrame.bottomRect.top;

                        clippingFrame.leftPiont.y = (clippingFrame.topRect.bottom + clippingFrame.bottomRect.top) / 2;
                        clippingFrame.rightPiont.y = (clippingFrame.topRect.bottom + clippingFrame.bottomRect.top) / 2;
                    } else {
                        if (clippingFrame.topRect.bottom == 0) {
                            y = (int) event.getY();
                            preTopRect_bottom = clippingFrame.topRect.bottom;
                            preBottomRect_top = clippingFrame.bottomRect.top;
                            clippingFrame.topRect.bottom = 0;
                            clippingFrame.topPiont.y = 0;
                        }
                        if (clippingFrame.bottomRect.top == newViewHeight) {
                            y = (int) event.getY();
                            preTopRect_bottom = clippingFrame.topRect.bottom;
                            preBottomRect_top = clippingFrame.bottomRect.top;
                            clippingFrame.bottomRect.top = newViewHeight;
                            clippingFrame.bottomPiont.y = newViewHeight;
                        }
                    }
                }

                // Redraw and report the new crop size in picture pixels after every move, whatever
                // was dragged.
                invalidate();

                Clipping clipping = getClipping();
                if (mImageCropViewListener != null)
                    mImageCropViewListener.pictureWH(clipping.w, clipping.h);

                break;
            case MotionEvent.ACTION_UP:

                // Clear the grab so the next press decides afresh.
                isLeft = false;
                isTop = false;
                isRight = false;
                isBottom = false;
                isCenter = false;

                break;
        }

        return true;
    }

    private void autoCrop(MotionEvent event) {
        // Resizes each grabbed edge. An edge follows the finger while it stays inside the view and
        // at least minLimitWH from the opposite edge; at either limit it is pinned there and the
        // anchor reset, so reversing direction moves it at once.
        int move_x = (int) event.getX(), move_y = (int) event.getY();

        if (isLeft) {
            // Dragging a vertical side drops any fixed width from setWidth.
            isLimitW = false;

            // E.g. with minLimitWH 56 and the right edge at 600, a left edge at 544 dragged
            // further right fails this test, and the third branch pins it at 544.
            if ((clippingFrame.leftRect.right > 0 || move_x - x > 0) && (clippingFrame.leftRect.right < clippingFrame.rightRect.left - minLimitWH || move_x - x < 0)) {
                clippingFrame.leftRect.right = preLeftRect_right + (move_x - x);
                clippingFrame.leftPiont.x = clippingFrame.leftRect.right;
                clippingFrame.topRect.left = clippingFrame.leftRect.right;
                clippingFrame.bottomRect.left = clippingFrame.leftRect.right;

                clippingFrame.topPiont.x = (clippingFrame.leftRect.right + clippingFrame.rightRect.left) / 2;
                clippingFrame.bottomPiont.x = (clippingFrame.leftRect.right + clippingFrame.rightRect.left) / 2;
            } else if (clippingFrame.leftRect.right <= 0 && move_x - x <= 0) {
                x = (int) event.getX();
                preLeftRect_right = 0;
                clippingFrame.leftRect.right = 0;
                clippingFrame.leftPiont.x = 0;
                clippingFrame.topRect.left = 0;
                clippingFrame.bottomRect.left = 0;
            } else if (clippingFrame.leftRect.right >= clippingFrame.rightRect.left - minLimitWH && move_x - x >= 0) {
                x = (int) event.getX();
                preLeftRect_right = clippingFrame.rightRect.left - minLimitWH;
                clippingFrame.leftRect.right = clippingFrame.rightRect.left - minLimitWH;
                clippingFrame.leftPiont.x = clippingFrame.rightRect.left - minLimitWH;
                clippingFrame.topRect.left = clippingFrame.rightRect.left - minLimitWH;
                clippingFrame.bottomRect.left = clippingFrame.rightRect.left - minLimitWH;
            }
        }

        // The top edge follows the same rules along y and drops any fixed height; the side handles
        // are re-centred vertically.
        if (isTop) {
            isLimitH = false;
            if ((clippingFrame.topRect.bottom > 0 || move_y - y > 0) && (clippingFrame.topRect.bottom < clippingFrame.bottomRect.top - minLimitWH || move_y - y < 0)) {
                clippingFrame.topRect.bottom = preTopRect_bottom + (move_y - y);
                clippingFrame.topPiont.y = clippingFrame.topRect.bottom;

                clippingFrame.leftPiont.y = (clippingFrame.topRect.bottom + clippingFrame.bottomRect.top) / 2;
                clippingFrame.rightPiont.y = (clippingFrame.topRect.bottom + clippingFrame.bottomRect.top) / 2;
            } else if (clippingFrame.topRect.bottom <= 0 && move_y - y <= 0) {
                y = (int) event.getY();
                preTopRect_bottom = 0;
                clippingFrame.topRect.bottom = 0;
                clippingFrame.topPiont.y = 0;
            } else if (clippingFrame.topRect.bottom >= clippingFrame.bottomRect.top - minLimitWH && move_y - y >= 0) {
                y = (int) event.getY();
                preTopRect_bottom = clippingFrame.bottomRect.top - minLimitWH;
                clippingFrame.topRect.bottom = clippingFrame.bottomRect.top - minLimitWH;
                clippingFrame.topPiont.y = clippingFrame.bottomRect.top - minLimitWH;
            }
        }

        // The right edge mirrors the left one, bounded by the view width and by the left edge plus
        // minLimitWH.
        if (isRight) {
            isLimitW = false;
            if ((clippingFrame.rightRect.left < newViewWidth || move_x - x < 0) && (clippingFrame.rightRect.left > clippingFrame.leftRect.right + minLimitWH || move_x - x > 0)) {
                clippingFrame.rightRect.left = preRightRect_Left + (move_x - x);
                clippingFrame.rightPiont.x = clippingFrame.rightRect.left;
                clippingFrame.topRect.right = clippingFrame.rightRect.left;
                clippingFrame.bottomRect.right = clippingFrame.rightRect.left;

                clippingFrame.topPiont.x = (clippingFrame.leftRect.right + clippingFrame.rightRect.left) / 2;
                clippingFrame.bottomPiont.x = (clippingFrame.leftRect.right + clippingFrame.rightRect.left) / 2;
            } else if (clippingFrame.rightRect.left >= newViewWidth && move_x - x >= 0) {
                x = (int) event.getX();
                preRightRect_Left = newViewWidth;
                clippingFrame.rightRect.left = newViewWidth;
                clippingFrame.rightPiont.x = newViewWidth;
                clippingFrame.topRect.right = newViewWidth;
                clippingFrame.bottomRect.right = newViewWidth;
            } else if (clippingFrame.rightRect.left <= clippingFrame.leftRect.right + minLimitWH && move_x - x <= 0) {
                x = (int) event.getX();
                preRightRect_Left = clippingFrame.leftRect.right + minLimitWH;
                clippingFrame.rightRect.left = clippingFrame.leftRect.right + minLimitWH;
                clippingFrame.rightPiont.x = clippingFrame.leftRect.right + minLimitWH;
                clippingFrame.topRect.right = clippingFrame.leftRect.right + minLimitWH;
                clippingFrame.bottomRect.right = clippingFrame.leftRect.right + minLimitWH;
            }
        }

        // The bottom edge mirrors the top one, bounded by the view height.
        if (isBottom) {
            isLimitH = false;
            if ((clippingFrame.bottomRect.top < newViewHeight || move_y - y < 0) && (clippingFrame.bottomRect.top > clippingFrame.topRect.bottom + minLimitWH || move_y - y > 0)) {
                clippingFrame.bottomRect.top = preBottomRect_top + (move_y - y);
                clippingFrame.bottomPiont.y = clippingFrame.bottomRect.top;

                clippingFrame.leftPiont.y = (clippingFrame.topRect.bottom + clippingFrame.bottomRect.top) / 2;
                clippingFrame.rightPiont.y = (clippingFrame.topRect.bottom + clippingFrame.bottomRect.top) / 2;
            } else if (clippingFrame.bottomRect.top >= newViewHeight && move_y - y >= 0) {
                y = (int) event.getY();
                preBottomRect_top = newViewHeight;
                clippingFrame.bottomRect.top = newViewHeight;
                clippingFrame.bottomPiont.y = newViewHeight;
            } else if (clippingFrame.bottomRect.top <= clippingFrame.topRect.bottom + minLimitWH && move_y - y <= 0) {
                y = (int) event.getY();
                preBottomRect_top = clippingFrame.topRect.bottom + minLimitWH;
                clippingFrame.bottomRect.top = clippingFrame.topRect.bottom + minLimitWH;
                clippingFrame.bottomPiont.y = clippingFrame.topRect.bottom + minLimitWH;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);
        // Nothing, frame included, is drawn until a bitmap is set, or after getBitmap has cleared
        // it.
        if (oldBitmap != null) {
            mPaint.setAlpha(255);
            canvas.drawBitmap(oldBitmap, 0, 0, mPaint);
            drawClippingFrame(canvas);
        }
    }

    private void drawClippingFrame(Canvas canvas) {
        // 阴影
        mPaint.setColor(Color.argb(100, 50, 255, 50));
        canvas.drawRect(clippingFrame.leftRect, mPaint);
        canvas.drawRect(clippingFrame.topRect, mPaint);
        canvas.drawRect(clippingFrame.rightRect, mPaint);
        canvas.drawRect(clippingFrame.bottomRect, mPaint);

        // Opaque yellow handles of radius 20, drawn after the shading so they sit on top of it.
        mPaint.setColor(Color.argb(255, 255, 255, 0));
        canvas.drawCircle(clippingFrame.leftPiont.x, clippingFrame.leftPiont.y, clippingFrame.radius, mPaint);
        canvas.drawCircle(clippingFrame.topPiont.x, clippingFrame.topPiont.y, clippingFrame.radius, mPaint);
        canvas.drawCircle(clippingFrame.rightPiont.x, clippingFrame.rightPiont.y, clippingFrame.radius, mPaint);
        canvas.drawCircle(clippingFrame.bottomPiont.x, clippingFrame.bottomPiont.y, clippingFrame.radius, mPaint);

    }

    /**
     * Crop rectangle in picture pixels: origin x, y and size w, h.
     */
    class Clipping {
        public int x = 0;
        public int y = 0;
        public int w = 0;
        public int h = 0;

        public Clipping() {
        }
    }

    /**
     * The frame's four shaded rectangles and four handles in view pixels, plus helpers that set
     * its size from picture pixels.
     */
    private class ClippingFrame {

        public Point leftPiont = new Point();
        public Point topPiont = new Point();
        public Point rightPiont = new Point();
        public Point bottomPiont = new Point();
        public int radius = 20;

        public Rect leftRect = new Rect();
        public Rect topRect = new Rect();
        public Rect rightRect = new Rect();
        public Rect bottomRect = new Rect();

        public ClippingFrame() {
        }

        public int getWidth() {
            // Width of the clear area between the inner vertical edges; abs keeps it positive if
            // the edges cross.
            return Math.abs(leftRect.right - rightRect.left);
        }

        public int getHeight() {
            return Math.abs(topRect.bottom - bottomRect.top);
        }

        // 设置截取框宽度
        public void setWidth(int w) {
            // Converts the requested picture width to view pixels, keeping the left edge and
            // moving the right one; if that passes the view width the whole frame slides left to
            // end at the border. E.g. a 4000-wide picture in a 750 view gives ratio 5.33, so 2000
            // becomes 375; with the left edge at 500 the right would be 875, so both move back
            // 125, to 375 and 750.
            int imageW = tpWidth;
            int imageH = tpHeight;

            float ratio = (float) imageW / (float) newViewWidth;// 缩放比例
            // A left edge dragged past the border is first brought back to 0.
            if (leftRect.right < 0) {
                leftRect.right = 0;
                topRect.left = 0;
                bottomRect.left = 0;
                leftPiont.x = 0;
            }
            rightRect.left = leftRect.right + ((int) ((float) w / ratio));
            topRect.right = leftRect.right + ((int) ((float) w / ratio));
            bottomRect.right = leftRect.right + ((int) ((float) w / ratio));
            rightPiont.x = leftRect.right + ((int) ((float) w / ratio));

            if (rightRect.left > newViewWidth) {
                int dx = rightRect.left - newViewWidth;
                int newLeft = leftRect.right - dx;
                leftRect.right = newLeft;
                topRect.left = newLeft;
                bottomRect.left = newLeft;
                leftPiont.x = newLeft;

                rightRect.left = newViewWidth;
                topRect.right = newViewWidth;
                bottomRect.right = newViewWidth;
                rightPiont.x = newViewWidth;
            }

            topPiont.x = (leftRect.right + rightRect.left) / 2;
            bottomPiont.x = (leftRect.right + rightRect.left) / 2;

            invalidate();
        }

        // 设置截取框高度
        public void setHeight(int h) {
            // Same as setWidth along y, using the picture height over the fitted view height.
            int imageW = tpWidth;
            int imageH = tpHeight;

            float ratio = (float) imageH / (float) newViewHeight;// 缩放比例
            if (topRect.bottom < 0) {
                topRect.bottom = 0;
                topPiont.y = 0;
            }
            bottomRect.top = topRect.bottom + ((int) ((float) h / ratio));
            bottomPiont.y = topRect.bottom + ((int) ((float) h / ratio));

            if (bottomRect.top > newViewHeight) {
                int dy = bottomRect.top - newViewHeight;
                int newTop = topRect.bottom - dy;
                topRect.bottom = newTop;
                topPiont.y = newTop;

                bottomRect.top = newViewHeight;
                bottomPiont.y = newViewHeight;
            }

            leftPiont.y = (topRect.bottom + bottomRect.top) / 2;
            rightPiont.y = (topRect.bottom + bottomRect.top) / 2;

            invalidate();

        }

    }

    // 添加图片
    public boolean setImage(String fullPath) {
        // Decodes the whole file at full size and turns it by its orientation through Utils; on
        // success it becomes the displayed bitmap and sets tpWidth and tpHeight. A null result, an
        // IOException or an OutOfMemoryError returns false and leaves oldBitmap unchanged, though
        // path is already stored.
        try {
            path = fullPath;
            File f = new File(path);
            Uri uri = Utils.getUri(context, f);
            FileInputStream in = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            bitmap = Utils.rotateImageIfRequired(context, bitmap, uri);
            if (bitmap == null) return false;
            // Scaling to the view and placing the frame happen only at the first size change, so
            // they apply to this bitmap only if it is set before then.
            oldBitmap = bitmap;
            tpWidth = bitmap.getWidth();
            tpHeight = bitmap.getHeight();
            return true;
        } catch (IOException e) {
            return false;
        } catch (OutOfMemoryError e) {// 图片太大 加载出异常
            System.gc();
            return false;
        }
    }

    /**
     * 限制截图比例
     *
     * @param rw 宽比例
     * @param rh 高比例
     */
    public void setRatio(float rw, float rh) {
        // Blocks edge dragging at once, but shapes the frame only if set before the first size
        // change.
        isLimitRatio = true;
        this.rw = rw;
        this.rh = rh;
    }

    /**
     * 设置固定宽度
     *
     * @param LimitWidth 宽度
     */
    public boolean setWidth(int LimitWidth) {


        // Accepts a width in picture pixels from a tenth of the picture width up to the full
        // width, e.g. 400 to 4000 for a 4000-pixel picture; outside that range nothing changes and
        // false is returned.
        int imageW = tpWidth;
        int imageH = tpHeight;

        int minW = imageW / 10;
        if (LimitWidth <= imageW && LimitWidth >= minW) {// 判断限制宽度合理
            // getClipping reports this fixed width until a vertical side is dragged.
            isLimitW = true;
            limitW = LimitWidth;
            clippingFrame.setWidth(LimitWidth);

            Clipping clipping = getClipping();
            if (mImageCropViewListener != null)
                mImageCropViewListener.pictureWH(clipping.w, clipping.h);

            return true;
        }
        return false;
    }

    /**
     * 设置固定高度
     *
     * @param LimitHeight 高度
     */
    public boolean setHeight(int LimitHeight) {


        // Same range rule against the picture height, e.g. 300 to 3000 for a 3000-pixel picture.
        int imageW = tpWidth;
        int imageH = tpHeight;

        int minH = imageH / 10;
        if (LimitHeight <= imageH && LimitHeight >= minH) {// 判断固定高度合理
            isLimitH = true;
            limitH = LimitHeight;
            clippingFrame.setHeight(LimitHeight);

            Clipping clipping = getClipping();
            if (mImageCropViewListener != null)
                mImageCropViewListener.pictureWH(clipping.w, clipping.h);

            return true;
        }
        return false;
    }

    /**
     * 获取截图数据
     *
     * @return 截取后的图片，读取失败时为 null
     */

    public Bitmap getBitmap() {
        // This local shadows the field: the crop is cut from a fresh full-resolution decode of
        // path, not from the scaled display copy, which is why getClipping works in picture
        // pixels.
        Bitmap oldBitmap;
        try {
            File f = new File(path);
            Uri uri = Utils.getUri(context, f);
            FileInputStream in = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            oldBitmap = Utils.rotateImageIfRequired(context, bitmap, uri);
        } catch (IOException e) {
            return null;
        }

        // 按截取框裁剪
        Clipping clipping = getClipping();
        Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, clipping.x, clipping.y, clipping.w, clipping.h, null, true);

        // Afterwards the displayed bitmap is recycled and cleared, so onDraw draws nothing and
        // getPixel returns null.
        if (this.oldBitmap != null && !this.oldBitmap.equals(newBitmap) && !this.oldBitmap.isRecycled()) {
            this.oldBitmap.recycle();
            this.oldBitmap = null;
        }

        return newBitmap;
    }

    /**
     * 开始截取
     */
    public void startCrop() {
        // Builds the crop with getBitmap and hands it, with a format chosen from the file's type,
        // to SavePicAndFinish.
        int format;
        // PNG sources save as PNG and everything else as JPEG.
        String type = Utils.getPictrueType(path);
        if (type.equals("image/png"))
            format = SavePicAndFinish.PNG;
        else
            format = SavePicAndFinish.JPEG;

        new SavePicAndFinish(context, getBitmap(), format).startSave();
    }

    // 获取显示图片的 width、height
    public Point getPixel() {
        // Size of the displayed bitmap, which after the first layout is the scaled copy rather
        // than the picture; null when none is set or after getBitmap.
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            Point point = new Point();
            point.x = oldBitmap.getWidth();
            point.y = oldBitmap.getHeight();
            return point;
        }
        return null;
    }

    // 获取截取框的 x、y、width、height
    private Clipping getClipping() {
        // Maps the frame into picture pixels with one factor, picture width over fitted view
        // width, used for both axes. E.g. 4000 x 3000 shown at 750 x 562 gives k 5.33, so a frame
        // at 150, 112 sized 450 x 336 becomes x 800, y 597, w 2400, h 1792.
        int imageW = tpWidth;
        int imageH = tpHeight;

        float k = (float) imageW / (float) newViewWidth; // 缩放比例
        int clipX = (int) ((float) clippingFrame.leftRect.right * k);
        int clipY = (int) ((float) clippingFrame.topRect.bottom * k);
        int clipWidth = (int) ((float) clippingFrame.getWidth() * k);
        int clipHeight = (int) ((float) clippingFrame.getHeight() * k);

        // A frame edge past the left or top border shrinks the size by the overhang and starts at
        // 0; a size that ends up negative is set to 2.
        if (clipX < 0) {
            clipWidth = clipWidth + clipX;
            clipX = 0;
        }
        if (clipY < 0) {
            clipHeight = clipHeight + clipY;
            clipY = 0;
        }

        if (clipWidth < 0)
            clipWidth = 2;
        if (clipHeight < 0)
            clipHeight = 2;

        if (clipX + clipWidth > imageW)// 图片顶底部分 截框偏移图片 处理
            clipWidth = imageW - clipX;

        if (clipY + clipHeight > imageH)// 图片顶底部分 截框偏移图片 处理
            clipHeight = imageH - clipY;

        Clipping clipping = new Clipping();
        clipping.x = clipX;
        clipping.y = clipY;
        clipping.w = clipWidth;
        clipping.h = clipHeight;

        // Fixed sizes from setWidth or setHeight replace the measured ones, even when the frame on
        // screen differs.
        if (isLimitW)
            clipping.w = limitW;
        if (isLimitH)
            clipping.h = limitH;

        // The origin is pulled back so the rectangle ends at the picture edge, e.g. limitW 2000 at
        // x 2500 in a 4000-wide picture moves x to 2000.
        if (clipping.x + clipping.w > imageW)
            clipping.x -= (clipping.x + clipping.w) - imageW;

        if (clipping.y + clipping.h > imageH)
            clipping.y -= (clipping.y + clipping.h) - imageH;

        return clipping;
    }

}
