package com.lanmeto.tpjwz.pictureselector.widget.longimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Tile decoder: init must succeed before decodeRegion is called, and recycle ends its use.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder.
     *
     * @param context the context to load the image with.
     * @param uri     URI of the visual file.
     * @return a point describing the image.
     * @throws Exception if initialization failed.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the visual described by sRect.
     *
     * @param sRect      the rectangular region of the source visual file to load.
     * @param sampleSize the sample size to apply while decoding.
     * @return a bitmap containing the decoded region.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * @return true if the decoder is ready to be used.
     */
    boolean isReady();

    /**
     * Releases the decoder.
     */
    void recycle();
}
