package com.lanmeto.tpjwz.pictureselector.widget.longimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Decodes a whole image in one pass, as opposed to ImageRegionDecoder which decodes tiles.
 */
public interface ImageDecoder {

    /**
     * Decode an image from a URI.
     *
     * @param context the context to load the image with.
     * @param uri     the URI of the image to load.
     * @return the decoded image.
     * @throws Exception when the bitmap cannot be loaded.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
