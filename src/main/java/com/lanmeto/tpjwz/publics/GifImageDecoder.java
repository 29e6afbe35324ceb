/*
 * Decodes a GIF entirely in memory. read copies the stream into data, and decode walks the blocks
 * with pos as a shared cursor. Each image is LZW-decoded onto a running canvas of ARGB ints,
 * stored as a Bitmap with its delay, and then the disposal method decides how the canvas is reset
 * for the next image. The getters are valid only after read.
 */
package com.lanmeto.tpjwz.publics;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GIF解码：每一帧都是整幅画布大小、按处置方式和透明色合成后的图片，延时以毫秒计
 */
public class GifImageDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * Parallel lists: frame i shows for delays.get(i) milliseconds.
     */
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private byte[] data;
    private int pos;

    /**
     * 读取并解码整个GIF，读完关闭输入流。0解码成功，1不是GIF，2读取失败
     */
    public int read(InputStream in) {
        frames.clear();
        delays.clear();
        if (in == null) return STATUS_OPEN_ERROR;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
            data = bytes.toByteArray();
        } catch (IOException e) {
            return STATUS_OPEN_ERROR;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        pos = 0;
        try {
            // readByte runs past the end of a truncated file with an
            // ArrayIndexOutOfBoundsException, which lands here.
            decode();
        } catch (RuntimeException e) {
            // a cut-off file keeps the frames read before the cut
        }
        data = null;
        return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int i) {
        return frames.get(i);
    }

    public int getDelay(int i) {
        return delays.get(i);
    }

    private void decode() {
        // Needs the 6-byte signature and version plus the 7-byte screen descriptor; the version
        // bytes are skipped, not checked.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') return;
        pos = 6;
        int width = readShort();
        int height = readShort();
        int packed = readByte();
        pos += 2;// 背景色索引和像素宽高比
        // Colour table size is 2 << n, e.g. low bits 7 give 256 entries and 0 gives 2.
        int[] globalColors = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : null;
        int[] canvas = new int[width * height];
        int disposal = 0, delay = 0, transparentIndex = -1;
        while (pos < data.length) {
            int block = readByte();
            if (block == 0x21) {
                int label = readByte();
                if (label == 0xF9) {
                    pos++;// 块大小4
                    int flags = readByte();
                    disposal = (flags >> 2) & 7;
                    // Delay is stored in hundredths of a second, so 5 becomes 50 ms.
                    delay = readShort() * 10;
                    int index = readByte();
                    transparentIndex = (flags & 1) != 0 ? index : -1;
                }
                // For a graphics control block, pos now sits on its zero terminator; for any other
                // extension, this skips all of its sub-blocks.
                skipBlocks();
            } else if (block == 0x2C) {
                int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
                int flags = readByte();
                int[] colors = (flags & 0x80) != 0 ? readColors(2 << (flags & 7)) : globalColors;
                if (colors == null) return;
                int minCodeSize = readByte();
                byte[] indices = decodeLzw(readBlocks(), minCodeSize, iw * ih);
                // Disposal 3 restores the canvas to its state before this image, so it is copied
                // before drawing.
                int[] previous = disposal == 3 ? canvas.clone() : null;
                boolean interlaced = (flags & 0x40) != 0;
                for (int row = 0; row < ih; row++) {
                    int y = iy + (interlaced ? interlacedRow(row, ih) : row);
                    if (y >= height) continue;
                    for (int col = 0; col < iw; col++) {
                        int x = ix + col;
                        int index = indices[row * iw + col] & 0xff;
                        // Clips the image to the canvas, lets transparent-index pixels show the
                        // canvas below, and ignores indices beyond the table.
                        if (x < width && index != transparentIndex && index < colors.length) {
                            canvas[y * width + x] = colors[index];
                        }
                    }
                }
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                frame.setPixels(canvas, 0, width, 0, 0, width, height);
                frames.add(frame);
                delays.add(delay > 0 ? delay : 100);
                // Disposal 2 clears this image's rectangle after the frame is captured, so only
                // the next frame sees the gap.
                if (disposal == 2) {
                    for (int y = iy; y < Math.min(iy + ih, height); y++) {
                        Arrays.fill(canvas, y * width + ix, y * width + Math.min(ix + iw, width), 0);
                    }
                } else if (previous != null) {
                    canvas = previous;
                }
                disposal = 0;
                delay = 0;
                transparentIndex = -1;
            } else {
                return;// 0x3B结束，或者无法识别的块
            }
        }
    }

    /** 隔行存储的第row行在图中的行号：先每8行，再从4起每8行，从2起每4行，从1起每2行 */
    private static int interlacedRow(int row, int height) {
        // Rows per pass are ceil((height - start) / step); for height 10, stored rows 0 to 3 map
        // to image rows 0, 8, 4 and 2.
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        for (int pass = 0; pass < 4; pass++) {
            int rows = (height - starts[pass] + steps[pass] - 1) / steps[pass];
            if (row < rows) return starts[pass] + row * steps[pass];
            row -= Math.max(rows, 0);
        }
        return row;
    }

    private static byte[] decodeLzw(byte[] block, int minCodeSize, int pixelCount) {
        byte[] pixels = new byte[pixelCount];
        // With minCodeSize 8, the clear code is 256, end is 257, new codes start at 258 and codes
        // begin 9 bits wide.
        int clear = 1 << minCodeSize, end = clear + 1;
        int available = clear + 2, codeSize = minCodeSize + 1, mask = (1 << codeSize) - 1;
        // Tables hold up to 4096 codes, the 12-bit limit; stack holds one decoded string in
        // reverse, popped one pixel per loop.
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int c = 0; c < clear && c < 4096; c++) suffix[c] = (byte) c;
        int old = -1, first = 0, datum = 0, bits = 0, top = 0, pi = 0, bi = 0;
        while (pi < pixelCount) {
            if (top == 0) {
                if (bits < codeSize) {
                    if (bi >= block.length) break;
                    datum |= (block[bi++] & 0xff) << bits;
                    bits += 8;
                    continue;
                }
                int code = datum & mask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code == clear) {
                    codeSize = minCodeSize + 1;
                    mask = (1 << codeSize) - 1;
                    available = clear + 2;
                    old = -1;
                    continue;
                }
                // An end code, a code not yet possible, or running out of data stops decoding;
                // pixels not reached stay at index 0.
                if (code == end || code > available) break;
                // The first code after a clear is a single root character and adds no table entry.
                if (old == -1) {
                    stack[top++] = suffix[code];
                    old = code;
                    first = code;
                    continue;
                }
                int in = code;
                // This is the code just being defined: its string is the previous string plus that
                // string's first character.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = old;
                }
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                stack[top++] = (byte) first;
                // Each new entry is the previous string plus the current first character; at 4096
                // entries the table stops growing until a clear.
                if (available < 4096) {
                    prefix[available] = (short) old;
                    suffix[available] = (byte) first;
                    available++;
                    // Width grows at each power of two, e.g. at 512 codeSize goes from 9 to 10 and
                    // mask from 511 to 1023.
                    if ((available & mask) == 0 && available < 4096) {
                        codeSize++;
                        mask += available;
                    }
                }
                old = in;
            }
            pixels[pi++] = stack[--top];
        }
        return pixels;
    }

    private int readByte() {
        return data[pos++] & 0xff;
    }

    private int readShort() {
        // Little-endian: bytes 0x40 then 0x01 give 320.
        return readByte() | (readByte() << 8);
    }

    private int[] readColors(int count) {
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            colors[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return colors;
    }

    private byte[] readBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        while ((size = readByte()) > 0) {
            // A truncated last block is clamped for copying, but pos still moves by the full size,
            // so the next read throws.
            out.write(data, pos, Math.min(size, data.length - pos));
            pos += size;
        }
        return out.toByteArray();
    }

    private void skipBlocks() {
        int size;
        while ((size = readByte()) > 0) pos += size;
    }
}
