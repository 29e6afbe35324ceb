/*
 * Static helpers used around the app: a shared click throttle, StaticLayout building, EXIF-based
 * bitmap rotation, picture MIME sniffing, display size, URL file names, formatted timestamps and a
 * background connectivity probe. The only shared state is lastClickTime, which isFastClick reads
 * and writes. isNetworkOnline is the only asynchronous helper, and it reports back through a
 * Handler instead of returning a value.
 */
package com.lanmeto.tpjwz.publics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公用工具：点击间隔、文字排版、图片方向和类型、窗口尺寸、网络检查
 */
public class Utils {
    /**
     * Zero means no click has been accepted yet; otherwise it holds the elapsedRealtime of the
     * last accepted click, shared by all callers.
     */
    private static long lastClickTime = 0;

    /**
     * One time window for every button: true when this click comes less than ms after the last
     * accepted one (the caller then ignores it), else the click is accepted and recorded.
     */
    public static boolean isFastClick(int ms) {
        long now = SystemClock.elapsedRealtime();
        // Example with ms 500: a click is accepted at 1000, so a click at 1300 returns true and
        // leaves the stamp at 1000, and a click at 1600 is accepted.
        if (lastClickTime != 0 && now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static StaticLayout getStaticLayout(String text, TextPaint paint, int width, Layout.Alignment align) {
        // Lays out the whole string wrapped to width, with no extra leading (add 0, multiplier
        // 1.0).
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(align)
                .setLineSpacing(0, 1.0f)
                .build();
    }

    public static Uri getUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * 按照EXIF方向旋转图片，没有方向信息时返回原图
     */
    public static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri uri) throws IOException {
        // A null bitmap returns null before the uri is opened.
        if (img == null) return null;
        int orientation;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            orientation = new ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        // Only the three plain rotations are handled; normal, missing, flipped and transposed
        // orientations all return the bitmap unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    public static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap; a 90 or 270 degree turn swaps the sides, so 400x300 becomes
        // 300x400, and the last argument turns on filtering.
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 图片的MIME类型（如image/png），读不出时为空字符串
     */
    public static String getPictrueType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated, and outMimeType stays null for
        // an unreadable file.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType == null ? "" : options.outMimeType;
    }

    public static int getWindowWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getWindowHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static String getUrlFileName(String url) {
        // Returns the text after the last slash: "a/b.png" gives "b.png", a string without a slash
        // comes back whole, and a trailing slash gives an empty string.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getTimeWithFormat(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * 在子线程里访问应用的服务器，结果由msg.what交给handler：0有网络，1没有网络
     */
    public static void isNetworkOnline(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as 1 (offline) and becomes 0 only when the request gets a response code
                // without an IOException, whatever that status is.
                int what = 1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("http://www.appvendor.example/").openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.getResponseCode();
                    connection.disconnect();
                    what = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(what);
            }
        }).start();
    }
}
