/*
 * Lazily created singleton image engine for the photo album. loadPhoto treats uri.getPath() as a
 * file path and decodes a roughly 300-pixel thumbnail with IO.getImageFromPath on the calling
 * thread.
 */
package com.lanmeto.tpjwz.publics;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * 相册的图片加载引擎：缩略图从文件读取
 */
public class GlideEngine implements ImageEngine {
    private static GlideEngine instance = null;

    private GlideEngine() {
    }

    public static GlideEngine getInstance() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        imageView.setImageBitmap(IO.getImageFromPath(uri.getPath()));
    }
}
