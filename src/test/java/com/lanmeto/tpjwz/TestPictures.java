/*
 * Makes and measures pictures for tests. write fills a bitmap with a colour pattern and compresses
 * it into a file in the given format, and count finds how many pixels of a bitmap lie near a
 * colour, so tests can check what the app drew.
 */
package com.lanmeto.tpjwz;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes test pictures: a striped picture well over 1 KB, so the app's size checks accept it. */
public class TestPictures {
    public static File write(File file, int width, int height, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Each channel depends on position: at x = 10, y = 20 the pixel is rgb(130, 200,
                // 220).
                bitmap.setPixel(x, y, Color.rgb((x * 7 + y * 3) % 256, (x * y) % 256, (y * 11) % 256));
            }
        }
        // Creates missing folders; a file given without a parent folder would make getParentFile
        // return null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    /** How many pixels are about this colour. */
    public static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                // Each channel must be within 15 of the target, so rgb(250, 10, 10) counts as red
                // (255, 0, 0).
                if (Math.abs(Color.red(p) - Color.red(color)) < 16 && Math.abs(Color.green(p) - Color.green(color)) < 16
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 16) n++;
            }
        }
        return n;
    }
}
