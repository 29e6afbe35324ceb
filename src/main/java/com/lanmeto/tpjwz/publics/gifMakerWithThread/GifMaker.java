/*
 * Builds an animated GIF from a list of bitmaps by encoding each frame on the supplied executor
 * and joining the results once the last frame finishes. Each task stores its frame bytes at its
 * own index in a shared array, so the file keeps list order whatever order the tasks end in. An
 * AtomicInteger counts finished frames and an AtomicBoolean records any failure, and the task that
 * brings the count to the total writes the file. All listener calls are posted to the main looper.
 * Because finish shuts the executor down, an instance and its executor serve one call.
 */
package com.lanmeto.tpjwz.publics.gifMakerWithThread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lanmeto.tpjwz.Publicdata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程合成GIF：每一帧在线程池里单独编码（各自的颜色表），全部完成后按顺序写成循环播放的GIF89a，
 * 保存到图片目录，回调都在主线程
 */
public class GifMaker {
    private final Context context;
    /**
     * Shut down by finish, so after one makeGifInThread call it accepts no new tasks.
     */
    private final ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnGifMakerListener {
        void onMakeGifSucceed(String path);

        void onMakeProgress(String progress);

        void onMakeError();
    }

    public GifMaker(Context context, ExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }

    /**
     * 立即返回；延时以毫秒计，和图片一一对应
     */
    public void makeGifInThread(List<Bitmap> bitmaps, List<Integer> delayTimes, final OnGifMakerListener listener) {
        final int count = bitmaps.size();
        // If there is nothing to encode or too few delays, reports an error at once; delays beyond
        // the frame count are ignored.
        if (count == 0 || delayTimes.size() < count) {
            finish(listener, null);
            return;
        }
        final Bitmap[] frames = bitmaps.toArray(new Bitmap[0]);
        final Integer[] delays = delayTimes.toArray(new Integer[0]);
        // Filled by index from worker threads; each write to parts happens before the same task's
        // incrementAndGet, so the last task sees every slot.
        final byte[][] parts = new byte[count][];
        final AtomicInteger done = new AtomicInteger();
        final AtomicBoolean failed = new AtomicBoolean();
        for (int i = 0; i < count; i++) {
            final int index = i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        parts[index] = encodeFrame(frames[index], delays[index]);
                    } catch (Throwable e) {
                        failed.set(true);
                    }
                    // Example with 3 frames: the first two tasks to finish post "1/3" and "2/3"
                    // and return, and the third goes on to write the file.
                    final int finished = done.incrementAndGet();
                    if (finished < count) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onMakeProgress(finished + "/" + count);
                            }
                        });
                        return;
                    }
                    String path = null;
                    // A single failed frame skips writing altogether, and the listener gets
                    // onMakeError.
                    if (!failed.get()) {
                        try {
                            // The logical screen size is taken from the first frame.
                            path = write(frames[0].getWidth(), frames[0].getHeight(), parts);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    finish(listener, path);
                }
            });
        }
    }

    private void finish(final OnGifMakerListener listener, final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (path != null) {
                    listener.onMakeGifSucceed(path);
                } else {
                    listener.onMakeError();
                }
            }
        });
        // shutdown lets already submitted tasks run on but refuses new ones; it runs on the last
        // worker thread, or on the caller's thread for the early error.
        executor.shutdown();
    }

    private String write(int width, int height, byte[][] parts) throws IOException {
        File folder;
        // From Android Q the app-specific external files folder is used; before that, a folder
        // under the shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folder = context.getExternalFilesDir(Publicdata.PIC_FILE_PATH_androidQ);
        } else {
            folder = new File(Environment.getExternalStorageDirectory().getPath() + Publicdata.PIC_FILE_PATH);
        }
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("GIF89a".getBytes("US-ASCII"));
            writeShort(out, width);
            writeShort(out, height);
            out.write(new byte[]{0, 0, 0});// 没有全局颜色表
            // NETSCAPE2.0：无限循环
            out.write(new byte[]{0x21, (byte) 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0});
            for (byte[] part : parts) out.write(part);
            out.write(0x3B);
        }
        return file.getAbsolutePath();
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        // Little-endian, as GIF requires: 300 is written as 0x2C, then 0x01.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /**
     * 一帧：图形控制扩展（延时、透明色）、图像描述、局部颜色表（最多256色，按出现次数选）和LZW数据
     */
    static byte[] encodeFrame(Bitmap bitmap, int delayMs) throws IOException {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // 每个颜色取RGB各5位归类，统计次数和颜色和
        int[] counts = new int[32768];
        long[] sums = new long[32768 * 3];
        boolean transparent = false;
        for (int p : pixels) {
            // Alpha below 128 counts as transparent; such pixels are not counted and only set the
            // flag.
            if ((p >>> 24) < 128) {
                transparent = true;
                continue;
            }
            // Packs the top 5 bits of red, green and blue into a 15-bit bucket; for example, pure
            // red 0xFFFF0000 gives 0x7C00.
            int key = ((p >> 9) & 0x7C00) | ((p >> 6) & 0x3E0) | ((p >> 3) & 0x1F);
            counts[key]++;
            sums[key * 3] += (p >> 16) & 0xff;
            sums[key * 3 + 1] += (p >> 8) & 0xff;
            sums[key * 3 + 2] += p & 0xff;
        }
        // Index 255 is kept back for transparency when the frame has any transparent pixels.
        int maxColors = transparent ? 255 : 256;
        Integer[] keys = new Integer[32768];
        for (int i = 0; i < keys.length; i++) keys[i] = i;
        // Sorts buckets by pixel count, most frequent first; counts are non-negative, so the
        // subtraction cannot overflow.
        Arrays.sort(keys, (a, b) -> counts[b] - counts[a]);
        int[] palette = new int[256];
        int colors = 0;
        int[] lookup = new int[32768];
        Arrays.fill(lookup, -1);
        // Stops at the color limit or at the first empty bucket, so a frame with 10 used buckets
        // gets 10 entries and the remaining palette slots stay 0 (black).
        while (colors < maxColors && counts[keys[colors]] > 0) {
            int key = keys[colors];
            int n = counts[key];
            // Each entry is the average real color of the pixels in its bucket.
            palette[colors] = (int) (sums[key * 3] / n) << 16 | (int) (sums[key * 3 + 1] / n) << 8 | (int) (sums[key * 3 + 2] / n);
            lookup[key] = colors++;
        }
        int transparentIndex = transparent ? 255 : 0;
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            if ((p >>> 24) < 128) {
                indices[i] = (byte) transparentIndex;
                continue;
            }
            int key = ((p >> 9) & 0x7C00) | ((p >> 6) & 0x3E0) | ((p >> 3) & 0x1F);
            // A bucket left out of the palette is mapped to the nearest entry once, and the result
            // is cached in lookup.
            if (lookup[key] < 0) lookup[key] = nearest(palette, colors, p);
            indices[i] = (byte) lookup[key];
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Graphic control extension: disposal method 2 restores to background before the next
        // frame, and bit 0 turns on the transparent index.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, (byte) ((2 << 2) | (transparent ? 1 : 0))});
        // Delay is in hundredths of a second, so 125 ms rounds 12.5 up to 13.
        int delay = Math.round(delayMs / 10f);
        out.write(delay & 0xff);
        out.write((delay >> 8) & 0xff);
        out.write(transparentIndex);
        out.write(0);
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        // 0x87 declares a local color table of 2^(7+1) = 256 entries, which is why all 256 palette
        // slots are written.
        out.write(0x80 | 7);// 局部颜色表，256色
        for (int c : palette) {
            out.write((c >> 16) & 0xff);
            out.write((c >> 8) & 0xff);
            out.write(c & 0xff);
        }
        out.write(8);
        writeBlocks(out, encodeLzw(indices, 8));
        out.write(0);
        return out.toByteArray();
    }

    private static int nearest(int[] palette, int colors, int p) {
        int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
        int best = 0, bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < colors; i++) {
            int dr = r - ((palette[i] >> 16) & 0xff), dg = g - ((palette[i] >> 8) & 0xff), db = b - (palette[i] & 0xff);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    private static byte[] encodeLzw(byte[] indices, int minCodeSize) {
        // With minimum code size 8, clear is 256 and end is 257, so new strings start at code 258.
        final int clear = 1 << minCodeSize, end = clear + 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] bitState = new int[2];// 待写的位和位数
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = minCodeSize + 1, next = clear + 2;
        writeCode(out, bitState, clear, codeSize);
        int prefix = indices.length > 0 ? indices[0] & 0xff : 0;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xff;
            // The key packs the prefix code (always below 4096) above the 8-bit index, so each key
            // is unique.
            Integer code = table.get(prefix << 8 | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(out, bitState, prefix, codeSize);
            if (next < 4096) {
                table.put(prefix << 8 | k, next++);
                // The width grows after a code needs more bits: once code 512 is assigned, next is
                // 513 and codes become 10 bits wide, up to the 12-bit limit.
                if (next > (1 << codeSize) && codeSize < 12) codeSize++;
            } else {
                // When the table is full at 4096 codes, a clear code follows the pending prefix,
                // and the table and width start over.
                writeCode(out, bitState, clear, codeSize);
                table.clear();
                next = clear + 2;
                codeSize = minCodeSize + 1;
            }
            prefix = k;
        }
        writeCode(out, bitState, prefix, codeSize);
        writeCode(out, bitState, end, codeSize);
        // Flushes the last partial byte, with its unused high bits left as zero.
        if (bitState[1] > 0) out.write(bitState[0] & 0xff);
        return out.toByteArray();
    }

    private static void writeCode(ByteArrayOutputStream out, int[] bitState, int code, int codeSize) {
        // Codes are packed least significant bit first: clear 256 at 9 bits writes byte 0x00 and
        // keeps one set bit pending.
        bitState[0] |= code << bitState[1];
        bitState[1] += codeSize;
        while (bitState[1] >= 8) {
            out.write(bitState[0] & 0xff);
            bitState[0] >>>= 8;
            bitState[1] -= 8;
        }
    }

    private static void writeBlocks(ByteArrayOutputStream out, byte[] data) {
        // GIF data sub-blocks hold at most 255 bytes each, so 600 bytes become blocks of 255, 255
        // and 90.
        for (int i = 0; i < data.length; i += 255) {
            int size = Math.min(255, data.length - i);
            out.write(size);
            out.write(data, i, size);
        }
    }
}
