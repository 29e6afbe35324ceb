/*
 * Static bitmap helper for the editor.
 */
package com.lanmeto.tpjwz.pictrueTextMixed;

import android.graphics.Bitmap;

/**
 * 图文混排的图片工具
 */
public class Utils {
    /**
     * 比maxWidth宽的图片按比例缩小到maxWidth宽，其它的不变
     */
    public static Bitmap scaleBitmapToFitWidth(Bitmap bitmap, int maxWidth) {
        if (maxWidth <= 0 || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        // Height scales by integer division, e.g. 2000x1000 to width 1000 gives 500; max(1) keeps
        // a very flat image at least one pixel tall.
        int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }
}
