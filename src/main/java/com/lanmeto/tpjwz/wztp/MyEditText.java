/*
 * Renders the edit text's current content into a bitmap by drawing the view onto a canvas while
 * the cursor and hint are hidden.
 */
package com.lanmeto.tpjwz.wztp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 文字图片的输入框：getBitmap得到所输入文字的图片（文字颜色、大小、字体和背景，不带光标和提示文字）
 */
public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 宽为输入框的宽，高为文字的高；输入框还没有布局时返回null
     */
    public Bitmap getBitmap() {
        // Before layout, the width is 0 and getLayout is null, so there is nothing to size the
        // bitmap from.
        if (getWidth() <= 0 || getLayout() == null) {
            return null;
        }
        // Height covers the laid-out text plus padding, not the view's own height, so a tall box
        // holding one line gives a short bitmap.
        int height = getLayout().getHeight() + getCompoundPaddingTop() + getCompoundPaddingBottom();
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Undoes the scroll offset so scrolled content lands at the top of the bitmap.
        canvas.translate(-getScrollX(), -getScrollY());
        ColorStateList hintColors = getHintTextColors();
        setCursorVisible(false);
        setHintTextColor(Color.TRANSPARENT);
        draw(canvas);
        // The hint colors are put back after draw, and the cursor is made visible again.
        setHintTextColor(hintColors);
        setCursorVisible(true);
        return bitmap;
    }
}
