/*
 * Robolectric shadow, installed by @Config on RichTextPageTest, that replaces
 * MediaStore.Images.Media.getBitmap so pictures inserted into the rich-text page carry their real
 * pixels.
 */
package com.lanmeto.tpjwz.pictrueTextMixed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/** What the platform does: MediaStore.Images.Media.getBitmap decodes the picture (Robolectric's own gives a blank one). */
@Implements(MediaStore.Images.Media.class)
public class RealMediaBitmaps {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // try-with-resources closes the stream even if decoding throws; decodeStream returns null
        // for data it cannot decode.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
