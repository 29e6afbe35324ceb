/*
 * Checks the app's GIF pipeline end to end. makeGif encodes bitmaps through GifMaker on an
 * executor and blocks until its listener reports a path or an error; the tests then read the file
 * back with GifImageDecoder, the platform BitmapFactory and ShowGif. frames and makeGif are public
 * static, and PicturesTest reuses them to produce a GIF for its viewer test. A hand-built byte
 * array checks GifImage's frame composition with a transparent index and its rejection of a
 * non-GIF header.
 */
package com.lanmeto.tpjwz.publics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.Ui;
import com.lanmeto.tpjwz.publics.gifMakerWithThread.GifMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class GifTest {
    /** Three frames: a red, a green and a blue field, each with a white square in another place. */
    public static List<Bitmap> frames(int width, int height) {
        List<Bitmap> frames = new ArrayList<>();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // Frame i gets an 8x8 white square at offset i*10: (0,0), (10,10) and (20,20), so the last
        // square needs at least 28 rows and columns to fit whole.
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(colors[i]);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawRect(i * 10, i * 10, i * 10 + 8, i * 10 + 8, paint);
            frames.add(bitmap);
        }
        return frames;
    }

    /** Writes a GIF through the app's encoder and returns its path. */
    public static String makeGif(AppCompatActivity activity, List<Bitmap> bitmaps, List<Integer> delays) throws Exception {
        // The anonymous listener can only write through a final holder: result[0] gets the path or
        // "error", result[1] the latest progress text.
        final String[] result = new String[2];
        // Three threads handed to GifMaker; the assertion after the wait expects the executor to
        // be shut down by the time a result arrives.
        ExecutorService executor = Executors.newFixedThreadPool(3);
        new GifMaker(activity, executor).makeGifInThread(bitmaps, delays, new GifMaker.OnGifMakerListener() {
            @Override
            public void onMakeGifSucceed(String path) {
                result[0] = path;
            }

            @Override
            public void onMakeProgress(String progress) {
                result[1] = progress;
            }

            @Override
            public void onMakeError() {
                result[0] = "error";
            }
        });
        // Waits until either the success or the error callback has filled result[0].
        Ui.waitFor(() -> result[0] != null);
        assertTrue(executor.isShutdown());
        return result[0];
    }

    @Test
    public void encodedGifDecodesToTheSameFramesDelaysAndPixels() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Bitmap> source = frames(300, 40);
        List<Integer> delays = new ArrayList<>(List.of(100, 250, 70));
        String path = makeGif(activity, new ArrayList<>(source), delays);

        assertEquals(activity.getExternalFilesDir(Publicdata.PIC_FILE_PATH_androidQ), new File(path).getParentFile());
        assertTrue(path.endsWith(".gif"));
        GifImageDecoder decoder = new GifImageDecoder();
        // read returns 0 for a GIF it decodes; the transparency test expects 1 for non-GIF input.
        assertEquals(0, decoder.read(new FileInputStream(path)));
        assertEquals(3, decoder.getFrameCount());
        for (int i = 0; i < 3; i++) {
            assertEquals((int) delays.get(i), decoder.getDelay(i));
            Bitmap frame = decoder.getFrame(i);
            assertEquals(300, frame.getWidth());
            // Pixel (150, 30) is background in all three frames, since the squares end by column
            // 28; (i*10+4, i*10+4) is inside frame i's white square.
            assertEquals(source.get(i).getPixel(150, 30), frame.getPixel(150, 30));
            assertEquals(Color.WHITE, frame.getPixel(i * 10 + 4, i * 10 + 4));
        }
        Bitmap first = BitmapFactory.decodeFile(path);
        assertEquals("the platform's own decoder reads it too", source.get(0).getPixel(150, 30), first.getPixel(150, 30));
        // Publicdata.tupianpath must include the new file for the gallery to list it.
        assertTrue("the gallery lists it", Publicdata.tupianpath(activity).contains(new File(path)));
    }

    @Test
    public void manyColouredFrameDecodesAsThePlatformDecodesIt() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap noisy = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // 200x200 pixels whose channel values vary with x and y, giving far more colours
                // than one GIF palette holds.
                noisy.setPixel(x, y, Color.rgb((x * 7 + y * 3) % 256, (x * y) % 256, (y * 11) % 256));
            }
        }
        String path = makeGif(activity, new ArrayList<>(List.of(noisy)), new ArrayList<>(List.of(40)));
        GifImageDecoder decoder = new GifImageDecoder();
        assertEquals(0, decoder.read(new FileInputStream(path)));
        Bitmap ours = decoder.getFrame(0);
        Bitmap platform = BitmapFactory.decodeFile(path);
        // Every third pixel in each direction must match the platform decoder exactly, so both
        // decoders read the quantised file the same way.
        for (int x = 0; x < 200; x += 3) {
            for (int y = 0; y < 200; y += 3) {
                assertEquals(platform.getPixel(x, y), ours.getPixel(x, y));
            }
        }
    }

    @Test
    public void anEmptyFrameListEndsInError() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An empty frame list ends in onMakeError, which makeGif returns as "error".
        assertEquals("error", makeGif(activity, new ArrayList<>(), new ArrayList<>()));
    }

    @Test
    public void decoderComposesPartialFramesWithTransparency() {
        // 4x2 canvas, global palette {black, white, red, green}; frame 1 fills it red, frame 2 draws a
        // 2x1 green patch at (1,1) whose second pixel is the transparent index 0
        byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 4, 0, 2, 0, (byte) 0x81, 0, 0,
                0, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, 0, 0, 0, (byte) 255, 0,
                0x21, (byte) 0xF9, 4, 4, 5, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 4, 0, 2, 0, 0, 2, 3, (byte) 0x94, 0x6F, 0x05, 0,
                0x21, (byte) 0xF9, 4, 1, 0, 0, 0, 0,
                0x2C, 1, 0, 1, 0, 2, 0, 1, 0, 0, 2, 2, 0x1C, 0x0A, 0,
                0x3B};
        GifImage image = new GifImage();
        assertEquals(0, image.read(new ByteArrayInputStream(gif)));
        GifImage.GifFrame[] frames = image.getFrames();
        assertEquals(2, frames.length);
        assertEquals(50, frames[0].delay);
        assertEquals("no delay plays at 100 ms", 100, frames[1].delay);
        assertEquals(Color.RED, frames[0].image.getPixel(3, 1));
        assertEquals(Color.GREEN, frames[1].image.getPixel(1, 1));
        // (2, 1) is the patch's second pixel, the transparent index, so frame 1's red stays; (0,
        // 0) lies outside the patch.
        assertEquals("transparent pixel keeps the frame below", Color.RED, frames[1].image.getPixel(2, 1));
        assertEquals(Color.RED, frames[1].image.getPixel(0, 0));

        // Input starting with the PNG signature is rejected with code 1.
        assertEquals("not a GIF", 1, new GifImage().read(new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0})));
    }

    @Test
    public void showGifPlaysTheFramesInAnImageView() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String path = makeGif(activity, frames(60, 40), new ArrayList<>(List.of(100, 200, 300)));
        ImageView view = new ImageView(activity);
        // ShowGif is expected to set a running AnimationDrawable whose frame 1 lasts the 200 ms
        // given in the delays.
        new ShowGif(activity, path, view).show();
        Ui.waitFor(() -> view.getDrawable() != null);
        AnimationDrawable animation = (AnimationDrawable) view.getDrawable();
        assertNotNull(animation);
        assertEquals(3, animation.getNumberOfFrames());
        assertEquals(200, animation.getDuration(1));
        assertTrue(animation.isRunning());

        ImageView other = new ImageView(activity);
        // A path that does not exist produces the missing-picture toast and no animation.
        new ShowGif(activity, activity.getFilesDir() + "/missing.gif", other).show();
        Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
    }
}
