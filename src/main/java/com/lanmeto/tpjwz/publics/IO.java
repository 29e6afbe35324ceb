/*
 * Static helpers for the app version code, file checks and copies, Java-serialized objects kept as
 * Base64 strings in SharedPreferences, and downsampled thumbnails.
 */
package com.lanmeto.tpjwz.publics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 文件和SharedPreferences的读写
 */
public class IO {
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package manager cannot find this package.
            return 0;
        }
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * 把可序列化的对象以Base64字符串存入SharedPreferences
     */
    public static void saveToShared(String key, Object object, SharedPreferences sp) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // commit writes synchronously; an object that is not Serializable throws inside
            // writeObject, the error is printed, and nothing is stored.
            sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Object queryForSharedToObject(String key, SharedPreferences sp) {
        String text = sp.getString(key, null);
        // Returns null for a missing key, and also for text that is not valid Base64 or not a
        // readable object.
        if (text == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveInputStreamToFile(InputStream is, String path) throws IOException {
        File file = new File(path);
        // Missing parent directories are created, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } finally {
            // The input stream is closed even when writing fails; the output stream closes through
            // try-with-resources.
            is.close();
        }
    }

    /**
     * 读取缩略图：长边缩小到约300像素
     */
    public static Bitmap getImageFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Sample size doubles while the long side stays at least 300: 4000 px gives 2, 4, 8 and
        // stops since 4000/16 = 250, giving 500 px. An unreadable file leaves outWidth at -1, the
        // loop never runs, and decodeFile returns null.
        while (size / (options.inSampleSize * 2) >= 300) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
