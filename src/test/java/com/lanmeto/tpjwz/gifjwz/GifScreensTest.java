/*
 * Drives the two GIF caption screens, JiawenziActivity and GudingJiawenziActivity, through
 * Robolectric as a user would, and checks the GIFs they save. setUp builds a three-frame 160x120
 * GIF with the delays in DELAYS and moves it into the album folder as moving.gif, which every test
 * either picks or shares. Each saved result is found through the ImageShowActivity the screen
 * starts. That viewer is opened to confirm the file animates. The file is then decoded with
 * GifImageDecoder, so frame count, per-frame delays and black pixel counts can be compared with
 * the source GIF.
 */
package com.lanmeto.tpjwz.gifjwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.tpjwz.Album;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.TestMediaStore;
import com.lanmeto.tpjwz.TestPictures;
import com.lanmeto.tpjwz.Ui;
import com.lanmeto.tpjwz.imageview.ImageShowActivity;
import com.lanmeto.tpjwz.publics.GifImageDecoder;
import com.lanmeto.tpjwz.publics.GifTest;
import com.lanmeto.tpjwz.publics.MySeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GifScreensTest {
    /**
     * The per-frame delays given to the made GIF. Every saved GIF must keep them frame by frame,
     * checked with getDelay(i). Its three entries are why every GIF here has three frames and the
     * grid has three cells.
     */
    private static final List<Integer> DELAYS = List.of(100, 200, 300);
    /**
     * The source GIF in the album folder, written afresh by setUp before each test.
     */
    private File gif;

    @Before
    public void setUp() throws Exception {
        Album.grantStorage();
        // makeGif is handed an activity, so a bare AppCompatActivity is built only to host it.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // makeGif gets its own ArrayList copy of DELAYS rather than the immutable List.of itself.
        File made = new File(GifTest.makeGif(host, GifTest.frames(160, 120), new ArrayList<>(DELAYS)));
        gif = new File(Album.pictures(), "moving.gif");
        gif.getParentFile().mkdirs();
        // Moved rather than copied, so the album holds a single file under the fixed name the
        // tests pick.
        Files.move(made.toPath(), gif.toPath());
    }

    /**
     * A status of 0 from read is asserted, so a GIF that fails to decode fails the test here
     * instead of at a later frame check.
     */
    private static GifImageDecoder decode(File file) throws Exception {
        GifImageDecoder decoder = new GifImageDecoder();
        assertEquals(0, decoder.read(new FileInputStream(file)));
        return decoder;
    }

    /** Waits for the GIF the screen made and returns it, opened in the viewer as a user would see it. */
    private static File savedGif(Activity screen) throws Exception {
        // The save finishes later, so this polls until an activity has been started for result.
        // Using peek leaves that start queued for the get on the next line.
        Ui.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer intent carries the saved file's location in its "path" extra.
        File saved = new File(viewer.getStringExtra("path"));
        // Building the viewer from the very intent the screen sent shows that the saved file plays
        // for a user, not just that it decodes.
        ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, viewer).setup().get();
        ImageView playing = show.findViewById(R.id.gifimage);
        Ui.waitFor(() -> playing.getDrawable() != null);
        assertEquals("the viewer plays it", 3, ((AnimationDrawable) playing.getDrawable()).getNumberOfFrames());
        return saved;
    }

    @Test
    public void captionsOnChosenFrames() throws Exception {
        // PNG data under a .gif name, so the rejection that follows depends on the file's
        // contents, not its name.
        File png = TestPictures.write(new File(Album.pictures(), "still.gif"), 100, 100, Bitmap.CompressFormat.PNG);
        File tiny = new File(Album.pictures(), "tiny.gif");
        // A small file that is not a picture at all; the screen reports it as a missing picture.
        Files.write(tiny.toPath(), new byte[1024]);
        JiawenziActivity screen = Robolectric.buildActivity(JiawenziActivity.class).setup().get();
        Album.pick(screen, tiny);
        assertEquals("图片不存在!", ShadowToast.getTextOfLatestToast());
        // The prompt raised by the failed pick is closed with its second button before the next
        // pick.
        Ui.prompt().findViewById(R.id.tishi2_bt2).performClick();
        Album.pick(screen, png);
        assertEquals("该图片不是动图", ShadowToast.getTextOfLatestToast());
        // After a rejected pick the screen still has no GIF and asks for one in a dialog.
        assertEquals("请先选择GIF动态图片", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tishi2_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tishi2_bt2).performClick();
        Album.pick(screen, gif);
        GridView grid = screen.findViewById(R.id.jiawenzi_gridview);
        // One grid cell per frame of the source GIF.
        assertEquals(3, grid.getAdapter().getCount());

        // Saving with no frame selected is refused with a dialog.
        Ui.press(screen.findViewById(R.id.jiawenzi_bc));
        assertEquals("你必须至少选择其中一帧添加文字！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tishi2_message)).getText().toString());
        // Selects position 1, the second frame, so it is the only frame captioned while frames 0
        // and 2 stay as they were.
        grid.performItemClick(null, 1, 1);
        Ui.press(screen.findViewById(R.id.jiawenzi_ghwz));
        Ui.type("第二帧的字");
        Ui.press(screen.findViewById(R.id.jiawenzi_wzys));
        // Black text is what the pixel counts at the end look for.
        ShadowDialog.getLatestDialog().findViewById(R.id.color_3).performClick();// black
        Ui.press(screen.findViewById(R.id.jiawenzi_wzdx));
        // The size dialog is read, closed with bt2 without moving its seek bar, then reopened to
        // check the shown size did not change.
        Dialog size = ShadowDialog.getLatestDialog();
        String shown = ((TextView) size.findViewById(R.id.seekbardialog_size)).getText().toString();
        size.findViewById(R.id.seekbardialog_bt2).performClick();
        Ui.press(screen.findViewById(R.id.jiawenzi_wzdx));
        assertEquals("a bare 确定 keeps the size", shown, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.seekbardialog_size)).getText().toString());
        // bt1 closes the reopened size dialog before the save.
        ShadowDialog.getLatestDialog().findViewById(R.id.seekbardialog_bt1).performClick();
        Ui.press(screen.findViewById(R.id.jiawenzi_bc));

        File saved = savedGif(screen);
        GifImageDecoder result = decode(saved);
        GifImageDecoder source = decode(gif);
        assertEquals(3, result.getFrameCount());
        // Captioning must keep each frame's own delay, in order.
        for (int i = 0; i < 3; i++) assertEquals((int) DELAYS.get(i), result.getDelay(i));
        // More than 30 black pixels on frame 1 counts as the caption being drawn.
        assertTrue("the captioned frame carries the text", TestPictures.count(result.getFrame(1), Color.BLACK) > 30);
        // Frame 0 must have exactly as many black pixels as the source's frame 0, so no text
        // spilled onto an unselected frame.
        assertEquals("the others do not", TestPictures.count(source.getFrame(0), Color.BLACK), TestPictures.count(result.getFrame(0), Color.BLACK));
    }

    @Test
    public void fixedOverlayOnEveryFrame() throws Exception {
        GudingJiawenziActivity screen = Robolectric.buildActivity(GudingJiawenziActivity.class).setup().get();
        // Lets the screen settle after setup before the GIF is picked.
        Ui.idle();
        Album.pick(screen, gif);
        Ui.idleFor(500);
        Ui.tap(screen.findViewById(R.id.huihua_addtext));
        // The first entry of the add-text list.
        Ui.pickFromList(0);
        // Empty input only raises a toast and adds nothing; the next Ui.type still supplies the
        // text.
        Ui.type("");
        assertEquals("您没有输入！", ShadowToast.getTextOfLatestToast());
        Ui.type("每一帧");
        // huihua_bc is pressed twice: the first press confirms the pending text, and after the
        // pause the second press saves.
        Ui.tap(screen.findViewById(R.id.huihua_bc));// 确定
        Ui.idleFor(500);
        Ui.tap(screen.findViewById(R.id.huihua_bc));// 保存

        GifImageDecoder result = decode(savedGif(screen));
        assertEquals(3, result.getFrameCount());
        for (int i = 0; i < 3; i++) {
            assertEquals((int) DELAYS.get(i), result.getDelay(i));
            // Unlike the caption screen, every frame must carry the overlay's black pixels.
            assertTrue("frame " + i + " carries the overlay", TestPictures.count(result.getFrame(i), Color.BLACK) > 30);
        }
    }

    @Test
    public void overlayDrawingKeepsEachItemsLook() throws Exception {
        GudingJiawenziActivity screen = Robolectric.buildActivity(GudingJiawenziActivity.class).setup().get();
        Ui.idle();
        Album.pick(screen, gif);
        Ui.idleFor(500);
        GudingJiawenziView view = screen.findViewById(R.id.huihuaView);
        Ui.tap(screen.findViewById(R.id.huihua_draw));
        // A horizontal stroke from (20,30) to (100,30); pixel (60,30) lies on it and is recorded.
        Ui.drag(view, 20, 30, 100, 30);
        int stroke = view.getBitmap().getPixel(60, 30);
        Ui.tap(screen.findViewById(R.id.huihua_tmd));
        ((MySeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbardialog_seekBar)).setMyProgress(150);
        ShadowDialog.getLatestDialog().findViewById(R.id.seekbardialog_bt2).performClick();
        Ui.drag(view, 20, 80, 100, 80);
        // The new transparency must apply only to later strokes, so the pixel of the first stroke
        // is unchanged.
        assertEquals("a translucent stroke leaves the earlier one opaque", stroke, view.getBitmap().getPixel(60, 30));

        Ui.tap(screen.findViewById(R.id.huihua_clear));// 图形 in draw mode
        Ui.pickFromList(3);// 椭圆
        // The drag passes (50,50) on its way to (50,150). Redrawing straight from (100,100) to
        // (50,150) after undo must give the same bitmap, so the ellipse uses only the first and
        // last points.
        Ui.drag(view, 100, 100, 50, 50, 50, 150);// up-left of the press point, then down-left
        Bitmap crossed = view.getBitmap();
        Ui.tap(screen.findViewById(R.id.huihua_cx));
        Ui.drag(view, 100, 100, 50, 150);
        assertTrue("the ellipse spans the press point and the last point", view.getBitmap().sameAs(crossed));
        // The test only requires that a thousand more shapes are added without an exception.
        for (int i = 0; i < 1000; i++) Ui.drag(view, 10, 10, 12, 12);// a thousand more shapes
    }

    @Test
    public void sharedGifsOpenInBothScreens() throws Exception {
        // Both screens must read the GIF through this URI, since it has no file path behind it.
        Uri shared = TestMediaStore.add(gif);// content://, no file path
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/gif").putExtra(Intent.EXTRA_STREAM, shared);
        // Each activity gets its own copy of the share intent.
        JiawenziActivity captions = Robolectric.buildActivity(JiawenziActivity.class, new Intent(share)).setup().get();
        assertEquals(3, ((GridView) captions.findViewById(R.id.jiawenzi_gridview)).getAdapter().getCount());

        GudingJiawenziActivity overlay = Robolectric.buildActivity(GudingJiawenziActivity.class, new Intent(share)).setup().get();
        Ui.idleFor(500);
        // The overlay screen must stay open once the shared GIF is loaded.
        assertFalse(overlay.isFinishing());
        ImageView playing = overlay.findViewById(R.id.gifjwz_imageview);
        Ui.waitFor(() -> playing.getDrawable() != null);
        assertTrue("the preview plays the shared GIF", playing.getDrawable() instanceof AnimationDrawable);
        assertEquals(3, ((AnimationDrawable) playing.getDrawable()).getNumberOfFrames());
        // A positive layout width shows the preview was given a size for the GIF.
        assertTrue(playing.getLayoutParams().width > 0);
    }
}
