/*
 * Wraps GifImageDecoder and copies each decoded frame bitmap and its delay into GifFrame pairs,
 * which callers read back through getFrames.
 */
package com.lanmeto.tpjwz.publics;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * 播放用的GIF：解码出所有帧和每帧的延时（毫秒）。read返回0成功，1不是动图，其它读取失败
 */
public class GifImage {
    /**
     * Starts as an empty array, so getFrames never returns null.
     */
    private GifFrame[] frames = new GifFrame[0];

    public static class GifFrame {
        public Bitmap image;
        public int delay;

        public GifFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    public int read(InputStream in) {
        GifImageDecoder decoder = new GifImageDecoder();
        int status = decoder.read(in);
        // On failure, the frames from an earlier successful read are kept.
        if (status == GifImageDecoder.STATUS_OK) {
            frames = new GifFrame[decoder.getFrameCount()];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new GifFrame(decoder.getFrame(i), decoder.getDelay(i));
            }
        }
        return status;
    }

    public GifFrame[] getFrames() {
        return frames;
    }
}
