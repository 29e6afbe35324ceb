/*
 * Draws twelve arrow styles into new ARGB_8888 bitmaps in one solid colour, each sized from a base
 * width passed in by the caller. getArrowBitmapByIndex builds one style chosen by a 1-based index,
 * and getAllArrowBitmap builds every style, so list position i holds style i+1. Each builder
 * allocates its own bitmap, draws Path or arc geometry with a fresh Paint and returns it, keeping
 * no state between calls. Stroke widths scale as width/1080.
 */
package com.lanmeto.tpjwz.gjjwz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ArrowManager {
    /**
     * Indices outside 1..12 return null rather than throwing, so callers must check for null. Each
     * call allocates a new bitmap, and nothing is cached.
     */
    public Bitmap getArrowBitmapByIndex(int index, int width, int red, int green, int blue) {
        if (index == 1) {
            return getjiantouBitmap1(width, red, green, blue);
        } else if (index == 2) {
            return getjiantouBitmap2(width, red, green, blue);
        } else if (index == 3) {
            return getjiantouBitmap3(width, red, green, blue);
        } else if (index == 4) {
            return getjiantouBitmap4(width, red, green, blue);
        } else if (index == 5) {
            return getjiantouBitmap5(width, red, green, blue);
        } else if (index == 6) {
            return getjiantouBitmap6(width, red, green, blue);
        } else if (index == 7) {
            return getjiantouBitmap7(width, red, green, blue);
        } else if (index == 8) {
            return getjiantouBitmap8(width, red, green, blue);
        } else if (index == 9) {
            return getjiantouBitmap9(width, red, green, blue);
        } else if (index == 10) {
            return getjiantouBitmap10(width, red, green, blue);
        } else if (index == 11) {
            return getjiantouBitmap11(width, red, green, blue);
        } else if (index == 12) {
            return getjiantouBitmap12(width, red, green, blue);
        }
        return null;
    }

    /**
     * Builds all twelve bitmaps eagerly on every call, so repeated calls allocate again. At width
     * 1080 that is ten 540-px-wide bitmaps and two 270-px-wide ones.
     */
    public List<Bitmap> getAllArrowBitmap(int width, int red, int green, int blue) {
        List<Bitmap> mJiantouList = new ArrayList<>();
        mJiantouList.add(getjiantouBitmap1(width, red, green, blue));
        mJiantouList.add(getjiantouBitmap2(width, red, green, blue));
        mJiantouList.add(getjiantouBitmap3(width, red, green, blue));
        mJiantouList.add(getjiantouBitmap4(width, red, green, blue));
        mJiantouList.add(getjiantouBitmap5(width, red, green, blue));
        mJiantouList.add(getjiantouBitmap6(width, red, green, blue));
        mJiantouList.add(getjiantouBitmap7(width, red, green, blue));
        mJiantouList.add(getjiantouBitmap8(width, red, green, blue));
        mJiantouList.add(getjiantouBitmap9(width, red, green, blue));
        mJiantouList.add(getjiantouBitmap10(width, red, green, blue));
        mJiantouList.add(getjiantouBitmap11(width, red, green, blue));
        mJiantouList.add(getjiantouBitmap12(width, red, green, blue));
        return mJiantouList;
    }

    private Bitmap getjiantouBitmap1(int width, int red, int green, int blue) {
        // Integer division is used throughout. At width 1080 the bitmap is 540×180, and
        // bheight/5*2 truncates before it multiplies (180/5*2 = 72). A width below 6 makes bheight
        // 0, and Bitmap.createBitmap rejects a zero dimension with IllegalArgumentException.
        int bwidth = width / 2;
        int bheight = bwidth / 3;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        // Color.rgb sets alpha to 255, so the shape is opaque while the untouched pixels of the
        // new bitmap stay transparent.
        paint.setColor(Color.rgb(red, green, blue));
        Path path = new Path();
        // Solid filled arrow at width 1080. The shaft band runs from y=72 to y=108 and ends at
        // x=432. The head corners sit at x=405 (540/4*3), so the head sweeps back past the shaft
        // end, and the tip is at (540,90) on the right edge.
        path.moveTo(0, bheight / 5 * 2);
        path.lineTo(bwidth / 5 * 4, bheight / 5 * 2);
        path.lineTo(bwidth / 4 * 3, 0);
        path.lineTo(bwidth, bheight / 2);
        path.lineTo(bwidth / 4 * 3, bheight);
        path.lineTo(bwidth / 5 * 4, bheight / 5 * 3);
        path.lineTo(0, bheight / 5 * 3);
        // The path returns to its start and retraces the first edge. FILL closes the outline
        // implicitly, so no close() call is needed.
        path.lineTo(0, bheight / 5 * 2);
        path.lineTo(bwidth / 5 * 4, bheight / 5 * 2);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    private Bitmap getjiantouBitmap2(int width, int red, int green, int blue) {
        int bwidth = width / 2;
        int bheight = bwidth / 3;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The stroke scales with the base width: 1080 gives 8 px. STROKE centres the line on the
        // path, so the tip and head corners are pulled in by strokeWidth to keep the line inside
        // the bitmap.
        float strokeWidth = width / 1080.0f * 8.0f;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(red, green, blue));
        Path path = new Path();
        path.moveTo(0, bheight / 5 * 2);
        path.lineTo(bwidth / 5 * 4, bheight / 5 * 2);
        path.lineTo(bwidth / 4 * 3, 0 + strokeWidth);
        path.lineTo(bwidth - strokeWidth, bheight / 2);
        path.lineTo(bwidth / 4 * 3, bheight - strokeWidth);
        path.lineTo(bwidth / 5 * 4, bheight / 5 * 3);
        path.lineTo(0, bheight / 5 * 3);
        path.lineTo(0, bheight / 5 * 2);
        path.lineTo(bwidth / 5 * 4, bheight / 5 * 2);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    private Bitmap getjiantouBitmap3(int width, int red, int green, int blue) {
        // A narrower form of style 1, with half the width but the same height. At width 1080 it is
        // 270×180, with the shaft ending at 270/6*4 = 180 and the head corners at 270/5*3 = 162.
        int bwidth = width / 4;
        int bheight = (width / 2) / 3;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(red, green, blue));
        Path path = new Path();
        path.moveTo(0, bheight / 5 * 2);
        path.lineTo(bwidth / 6 * 4, bheight / 5 * 2);
        path.lineTo(bwidth / 5 * 3, 0);
        path.lineTo(bwidth, bheight / 2);
        path.lineTo(bwidth / 5 * 3, bheight);
        path.lineTo(bwidth / 6 * 4, bheight / 5 * 3);
        path.lineTo(0, bheight / 5 * 3);
        path.lineTo(0, bheight / 5 * 2);
        path.lineTo(bwidth / 6 * 4, bheight / 5 * 2);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    private Bitmap getjiantouBitmap4(int width, int red, int green, int blue) {
        int bwidth = width / 4;
        int bheight = (width / 2) / 3;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float strokeWidth = width / 1080.0f * 8.0f;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(red, green, blue));
        Path path = new Path();
        // Outline of style 3. Unlike style 2, the left end is also inset by strokeWidth.
        path.moveTo(0 + strokeWidth, bheight / 5 * 2);
        path.lineTo(bwidth / 6 * 4, bheight / 5 * 2);
        path.lineTo(bwidth / 5 * 3, 0 + strokeWidth);
        path.lineTo(bwidth - strokeWidth, bheight / 2);
        path.lineTo(bwidth / 5 * 3, bheight - strokeWidth);
        path.lineTo(bwidth / 6 * 4, bheight / 5 * 3);
        path.lineTo(0 + strokeWidth, bheight / 5 * 3);
        path.lineTo(0 + strokeWidth, bheight / 5 * 2);
        path.lineTo(bwidth / 6 * 4, bheight / 5 * 2);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    private Bitmap getjiantouBitmap5(int width, int red, int green, int blue) {
        int bwidth = width / 2;
        int bheight = bwidth / 3;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float strokeWidth = width / 1080.0f * 8.0f;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(red, green, blue));
        Path path = new Path();
        // Open chevron head. At width 1080 it runs from (469,8) to the tip (532,90) and back to
        // (469,172); 540/8 = 67 is truncated before it is multiplied by 7.
        path.moveTo(bwidth / 8 * 7, 0 + strokeWidth);
        path.lineTo(bwidth - strokeWidth, bheight / 2);
        path.lineTo(bwidth / 8 * 7, bheight - strokeWidth);
        canvas.drawPath(path, paint);

        // The shaft is a separate path, so it is stroked as its own line and not joined to the
        // head.
        Path path2 = new Path();
        path2.moveTo(0 + strokeWidth, bheight / 2);
        path2.lineTo(bwidth - strokeWidth, bheight / 2);
        canvas.drawPath(path2, paint);

        return bitmap;
    }

    private Bitmap getjiantouBitmap6(int width, int red, int green, int blue) {
        int bwidth = width / 2;
        int bheight = bwidth / 3;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float strokeWidth = width / 1080.0f * 8.0f;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(red, green, blue));
        Path path = new Path();
        // One polyline runs from the upper barb end to the tip, then back along the centre line to
        // the left, so only the upper barb is drawn.
        path.moveTo(bwidth / 8 * 7, 0 + strokeWidth);
        path.lineTo(bwidth - strokeWidth, bheight / 2);
        path.lineTo(0 + strokeWidth, bheight / 2);
        canvas.drawPath(path, paint);

        return bitmap;
    }

    private Bitmap getjiantouBitmap7(int width, int red, int green, int blue) {
        int bwidth = width / 2;
        int bheight = bwidth / 3;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Round caps soften the open ends of the arc and the head.
        paint.setStrokeCap(Paint.Cap.ROUND);
        float strokeWidth = width / 1080.0f * 8.0f;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(red, green, blue));
        // The oval fills the lower half of the bitmap, 8..532 by 90..172 at width 1080. Android
        // measures angles clockwise from three o'clock, so starting at 180° and sweeping 180°
        // draws the oval's upper half from its left end to its right end, peaking at y=90.
        RectF oval = new RectF(0 + strokeWidth, bheight / 2, bwidth - strokeWidth, bheight - strokeWidth);
        canvas.drawArc(oval, 180, 180, false, paint);
        Path path = new Path();
        // Arrowhead at the arc's right end. The tip y is the oval's vertical centre, (90 + 180 -
        // 8) / 2 = 131, which is where the arc ends. The barbs go to (513,75) and (480,154).
        path.moveTo(bwidth / 20 * 19, (bheight / 7 * 3));
        path.lineTo(bwidth - strokeWidth, (bheight / 2 + bheight - strokeWidth) / 2f);
        path.lineTo(bwidth / 9 * 8, (bheight / 8 * 7));
        canvas.drawPath(path, paint);
        return bitmap;
    }

    private Bitmap getjiantouBitmap8(int width, int red, int green, int blue) {
        int bwidth = width / 2;
        int bheight = bwidth / 3;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float strokeWidth = width / 1080.0f * 8.0f;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(red, green, blue));
        RectF oval = new RectF(0 + strokeWidth, bheight / 2, bwidth - strokeWidth, bheight - strokeWidth);
        canvas.drawArc(oval, 180, 180, false, paint);
        Path path = new Path();
        // Mirror of style 7: each x is bwidth minus the style 7 value, giving (27,75), tip (8,131)
        // and (60,154) at width 1080, so the head sits at the arc's left end.
        path.moveTo(bwidth - bwidth / 20 * 19, (bheight / 7 * 3));
        path.lineTo(0 + strokeWidth, (bheight / 2 + bheight - strokeWidth) / 2f);
        path.lineTo(bwidth - bwidth / 9 * 8, (bheight / 8 * 7));
        canvas.drawPath(path, paint);
        return bitmap;
    }

    private Bitmap getjiantouBitmap9(int width, int red, int green, int blue) {
        int bwidth = width / 2;
        int bheight = bwidth / 3;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(red, green, blue));
        Path path = new Path();
        // Filled arrow with only an upper barb. The shaft band spans y=72..108, the barb rises at
        // x=405 to y=36, and the tip lies at (540,108) on the shaft's lower edge, so the bottom
        // stays flat.
        path.moveTo(0, bheight / 5 * 2);
        path.lineTo(bwidth / 4 * 3, bheight / 5 * 2);
        path.lineTo(bwidth / 4 * 3, bheight / 5);

        path.lineTo(bwidth, bheight / 5 * 3);
        path.lineTo(0, bheight / 5 * 3);
        path.lineTo(0, bheight / 5 * 2);
        path.lineTo(bwidth / 4 * 3, bheight / 5 * 2);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    private Bitmap getjiantouBitmap10(int width, int red, int green, int blue) {
        int bwidth = width / 2;
        int bheight = bwidth / 3;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(red, green, blue));
        Path path = new Path();
        // Mirror of style 9, pointing left, with the barb at x=135 (540/4) and the tip at (0,108).
        path.moveTo(bwidth, bheight / 5 * 2);
        path.lineTo(bwidth / 4, bheight / 5 * 2);
        path.lineTo(bwidth / 4, bheight / 5);

        path.lineTo(0, bheight / 5 * 3);
        path.lineTo(bwidth, bheight / 5 * 3);
        path.lineTo(bwidth, bheight / 5 * 2);
        path.lineTo(bwidth / 4, bheight / 5 * 2);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    private Bitmap getjiantouBitmap11(int width, int red, int green, int blue) {
        int bwidth = width / 2;
        // Square canvas, 540×540 at width 1080.
        int bheight = bwidth;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Thicker stroke, 30 px at width 1080. The top and bottom ends are inset by it, while the
        // chevron spans x=67..469 with its point at (469,270).
        float strokeWidth = width / 1080.0f * 30.0f;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(red, green, blue));
        Path path = new Path();

        path.moveTo(bwidth / 8 * 1, 0 + strokeWidth);

        path.lineTo(bwidth / 8 * 7, bheight / 2);

        path.lineTo(bwidth / 8 * 1, bheight - strokeWidth);

        canvas.drawPath(path, paint);
        return bitmap;
    }
    private Bitmap getjiantouBitmap12(int width, int red, int green, int blue) {
        int bwidth = width / 2;
        // Height is a third of the base width, not of bwidth, so at 1080 the bitmap is 540×360,
        // twice as tall as styles 1 to 10.
        int bheight = width / 3;
        Bitmap bitmap = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float strokeWidth = width / 1080.0f * 30.0f;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(red, green, blue));
        Path path = new Path();

        // Three identical chevrons, each shifted right by 3/16 of bwidth. With 540/16 = 33, they
        // start at x=66, 165 and 264 and point at x=264, 363 and 462, so the third begins where
        // the first points.
        path.moveTo(bwidth / 16 * 2, 0 + strokeWidth);
        path.lineTo(bwidth / 16 * 8, bheight / 2);
        path.lineTo(bwidth / 16 * 2, bheight - strokeWidth);

        canvas.drawPath(path, paint);

        Path path2 = new Path();

        path2.moveTo(bwidth / 16 * 5, 0 + strokeWidth);
        path2.lineTo(bwidth / 16 * 11, bheight / 2);
        path2.lineTo(bwidth / 16 * 5, bheight - strokeWidth);

        canvas.drawPath(path2, paint);

        Path path3 = new Path();

        path3.moveTo(bwidth / 16 * 8, 0 + strokeWidth);
        path3.lineTo(bwidth / 16 * 14, bheight / 2);
        path3.lineTo(bwidth / 16 * 8, bheight - strokeWidth);

        canvas.drawPath(path3, paint);
        return bitmap;
    }
}
