/*
 * An EditText that styles text through spans on its Editable. Size, colour and background spans
 * are only added, while bold, italic, underline and strikethrough can also be cut back out of a
 * range. Every selection change reports the style at the cursor and the raw selection bounds to
 * one listener. getBitmap renders the whole text layout, not just the visible part.
 */
package com.lanmeto.tpjwz.pictrueTextMixed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 图文混排的编辑框：有选中文字时样式作用于选中的文字，没有时作用于接着输入的文字；
 * 光标移动时报告光标处的加粗、斜体、下划线和删除线
 */
public class PictrueTextMixedView extends AppCompatEditText {
    private OnSelectChangeListener mOnSelectChangeListener = null;

    /**
     * onFontStyleChang is called before onSelect for the same change.
     */
    public interface OnSelectChangeListener {
        void onFontStyleChang(FontStyle fontStyle);

        void onSelect(int start, int end);
    }

    public PictrueTextMixedView(Context context) {
        super(context);
    }

    public PictrueTextMixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictrueTextMixedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        mOnSelectChangeListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mOnSelectChangeListener != null) {
            mOnSelectChangeListener.onFontStyleChang(getFontStyle(selStart, selEnd));
            mOnSelectChangeListener.onSelect(selStart, selEnd);
        }
    }

    /**
     * 光标处（光标前一个字）或选中文字开头的样式
     */
    private FontStyle getFontStyle(int selStart, int selEnd) {
        FontStyle fontStyle = new FontStyle();
        Editable editable = getEditableText();
        // A bare cursor reads the character before it, so the style of just-typed text shows: a
        // cursor at 5 checks index 4, and a cursor at 0 checks index 0. With a selection, the
        // first selected character is read.
        int start = selStart == selEnd ? Math.max(selStart - 1, 0) : selStart;
        // Empty text, or a position past the last character, gives an all-false FontStyle.
        if (editable == null || start >= editable.length()) {
            return fontStyle;
        }
        for (CharacterStyle style : editable.getSpans(start, start + 1, CharacterStyle.class)) {
            if (style instanceof StyleSpan) {
                int s = ((StyleSpan) style).getStyle();
                // Flags are OR-ed across overlapping spans; a StyleSpan with Typeface.BOLD_ITALIC
                // matches neither test.
                fontStyle.isBold |= s == Typeface.BOLD;
                fontStyle.isItalic |= s == Typeface.ITALIC;
            } else if (style instanceof UnderlineSpan) {
                fontStyle.isUnderline = true;
            } else if (style instanceof StrikethroughSpan) {
                fontStyle.isStreak = true;
            }
        }
        return fontStyle;
    }

    public void setFontSize(int size) {
        // The true flag makes the size a dp value rather than pixels.
        setSpan(new AbsoluteSizeSpan(size, true));
    }

    public void setFontColor(int color) {
        setSpan(new ForegroundColorSpan(color));
    }

    public void setFontBackgroundColor(int color) {
        setSpan(new BackgroundColorSpan(color));
    }

    public void setBold(boolean isBold) {
        setStyle(new StyleSpan(Typeface.BOLD), isBold);
    }

    public void setItalic(boolean isItalic) {
        setStyle(new StyleSpan(Typeface.ITALIC), isItalic);
    }

    public void setUnderline(boolean isUnderline) {
        setStyle(new UnderlineSpan(), isUnderline);
    }

    public void setStreak(boolean isStreak) {
        setStyle(new StrikethroughSpan(), isStreak);
    }

    /**
     * 选中的文字加上样式；没有选中时在光标处放一个空的样式，接着输入的文字会撑开它
     */
    private void setSpan(CharacterStyle span) {
        int start = getSelectionStart(), end = getSelectionEnd();
        if (start < 0) return;
        // Inclusive flags on an empty span let typed text extend it, so a span at 3..3 becomes
        // 3..5 after typing two characters. A real selection uses exclusive flags so text typed at
        // its edges stays unstyled.
        getEditableText().setSpan(span, Math.min(start, end), Math.max(start, end),
                start == end ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 开：同setSpan；关：把选中的文字（没有选中时是光标处）从同类样式里去掉，两边的部分保留
     */
    private void setStyle(CharacterStyle span, boolean on) {
        if (on) {
            setSpan(span);
            return;
        }
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (start < 0) return;
        Editable editable = getEditableText();
        // getSpans by class finds every span of the same kind touching the range; a StyleSpan of
        // the other style, such as italic when clearing bold, is left alone.
        for (CharacterStyle old : editable.getSpans(start, end, span.getClass())) {
            if (old instanceof StyleSpan && ((StyleSpan) old).getStyle() != ((StyleSpan) span).getStyle()) continue;
            int oldStart = editable.getSpanStart(old), oldEnd = editable.getSpanEnd(old);
            editable.removeSpan(old);
            // Only what lies outside the range is kept: bold over 2..10 with 4..6 cleared becomes
            // 2..4 and 6..10. With a bare cursor at 5 it splits into 2..5 and 5..10, and since
            // both pieces are exclusive, text typed at 5 is not bold.
            if (oldStart < start) {
                editable.setSpan(copy(old), oldStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (end < oldEnd) {
                editable.setSpan(copy(old), end, oldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static CharacterStyle copy(CharacterStyle style) {
        // setStyle only passes spans of these three classes, so the strikethrough fallback covers
        // the last one.
        if (style instanceof StyleSpan) return new StyleSpan(((StyleSpan) style).getStyle());
        if (style instanceof UnderlineSpan) return new UnderlineSpan();
        return new StrikethroughSpan();
    }

    public void setImg(Uri uri) {
        new ImagePlate(this, getContext()).image(uri);
    }

    /**
     * 整页的图片（页面颜色、文字和图片，不带光标），不透明，用来保存为JPEG
     */
    public Bitmap getBitmap() {
        if (getWidth() <= 0 || getLayout() == null) {
            return null;
        }
        // When the text is taller than the view, the full layout height plus padding is used, e.g.
        // a 1500 px layout with 20 px paddings gives 1540.
        int height = Math.max(getHeight(), getLayout().getHeight() + getExtendedPaddingTop() + getExtendedPaddingBottom());
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes down first, so a transparent or missing background becomes white rather than
        // alpha, which JPEG cannot hold.
        canvas.drawColor(Color.WHITE);
        Drawable background = getBackground();
        if (background != null) {
            background.setBounds(0, 0, getWidth(), height);
            background.draw(canvas);
            // Bounds are set back to the view size so the on-screen background draws as before.
            background.setBounds(0, 0, getWidth(), getHeight());
        }
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        // Drawing the Layout directly paints text and spans but no cursor and no scroll offset.
        getLayout().draw(canvas);
        return bitmap;
    }
}
