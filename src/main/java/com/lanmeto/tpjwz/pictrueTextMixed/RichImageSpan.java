/*
 * An ImageSpan over a Bitmap that keeps the Uri it came from. getSource returns that Uri's string
 * form, so the span can be mapped back to its file.
 */
package com.lanmeto.tpjwz.pictrueTextMixed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.style.ImageSpan;

/**
 * 图文混排里的图片，记住图片的来源
 */
public class RichImageSpan extends ImageSpan implements ARE_Clickable_Span {
    private final Uri uri;

    public RichImageSpan(Context context, Bitmap bitmap, Uri uri) {
        super(context, bitmap);
        this.uri = uri;
    }

    @Override
    public String getSource() {
        return uri.toString();
    }
}
