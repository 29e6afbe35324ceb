/*
 * Drives GjjwzActivity, the free-form editor, with Robolectric. The tests choose a blank or
 * picture background; add texts, a bubble, a watermark, an arrow, a picture and drawn strokes;
 * then save. The saved file is checked by its size and pixel colours. open builds the screen and
 * idles so the background list it shows first can be answered with Ui.pickFromList. addText and
 * commit wrap the add-text list and the 确定 tap with its 500 ms wait. Publicdata.isjiagong is a
 * static flag, cleared in setUp and again before a second screen in one test. Drawing is checked
 * through GjjwzView.getTupianBitmap snapshots, compared with sameAs or pixel by pixel.
 */
package com.lanmeto.tpjwz.gjjwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lanmeto.tpjwz.Album;
import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.TestPictures;
import com.lanmeto.tpjwz.Ui;
import com.lanmeto.tpjwz.wztp.WztpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdvancedEditorTest {
    @Before
    public void setUp() throws Exception {
        Album.grantStorage();
        Publicdata.isjiagong = false;
    }

    /**
     * Idles after setup, so the background-choice list that each test answers first is already
     * showing.
     */
    private static GjjwzActivity open() {
        GjjwzActivity screen = Robolectric.buildActivity(GjjwzActivity.class).setup().get();
        Ui.idle();
        return screen;
    }

    /**
     * kind is a position in the add-text list. As the calls below use it, 0 is a single horizontal
     * text, 1 is multi-line text, 2 is vertical text, 3 is a bubble and 4 is a watermark.
     */
    private static void addText(GjjwzActivity screen, int kind) {
        Ui.tap(screen.findViewById(R.id.huihua_addtext));
        Ui.pickFromList(kind);
    }

    /** 确定 on the pending item, then the bars' animation. */
    private static void commit(GjjwzActivity screen) {
        Ui.tap(screen.findViewById(R.id.huihua_bc));
        Ui.idleFor(500);
    }

    @Test
    public void blankCanvasWithTextsSaved() throws Exception {
        GjjwzActivity screen = open();
        Ui.pickFromList(1);// 空背景
        Ui.pickFromList(0);// 1:1
        // The colour chosen here is counted in the saved picture at the end.
        ShadowDialog.getLatestDialog().findViewById(R.id.color_6).performClick();// (116,221,227)
        Ui.idleFor(300);

        addText(screen, 0);
        // An empty entry only toasts and adds nothing; the following Ui.type is still taken as the
        // text.
        Ui.type("");
        assertEquals("您没有输入！", ShadowToast.getTextOfLatestToast());
        Ui.type("横排");
        GjjwzView view = screen.findViewById(R.id.gjjwzView);
        // A snapshot is taken before the drag, so any move of the pending text shows as a changed
        // bitmap.
        Bitmap before = view.getTupianBitmap();
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp; the down at (60,60) and the up at (160,200) drag
        // the pending text across the canvas.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 200, 0));
        assertFalse("the text moved", view.getTupianBitmap().sameAs(before));
        // Colour and wording are changed while the text is still pending, before commit fixes it.
        Ui.tap(screen.findViewById(R.id.huihua_ys));
        ShadowDialog.getLatestDialog().findViewById(R.id.color_12).performClick();// (255,103,108)
        Ui.tap(screen.findViewById(R.id.huihua_gh));
        Ui.type("改过的横排");
        commit(screen);

        addText(screen, 2);// 竖向文字
        Ui.type("竖排");
        commit(screen);

        // Kind 1 hands editing to WztpActivity; saving it with nothing typed is rejected by the
        // editor with a toast, and the canvas must stay as it was.
        addText(screen, 1);// 多行文字 with nothing typed adds nothing
        Bitmap shown = view.getTupianBitmap();
        WztpActivity empty = Album.open(screen, WztpActivity.class);
        Ui.tap(empty.findViewById(R.id.wztp_bc));
        Ui.waitFor(empty::isFinishing);
        // Album.returnResult feeds the finished WztpActivity's result back to the editor, as
        // onActivityResult would receive it.
        Album.returnResult(screen, empty);
        assertEquals("没有完成编辑文字！", ShadowToast.getTextOfLatestToast());
        assertTrue(view.getTupianBitmap().sameAs(shown));

        addText(screen, 1);// 多行文字 through WztpActivity
        WztpActivity lines = Album.open(screen, WztpActivity.class);
        ((EditText) lines.findViewById(R.id.wztp_et)).setText("第一行\n第二行");
        Ui.tap(lines.findViewById(R.id.wztp_bc));
        Ui.waitFor(lines::isFinishing);
        Album.returnResult(screen, lines);
        // The static WztpActivity.isEdit flag must be cleared once its result has been taken.
        assertFalse(WztpActivity.isEdit);
        commit(screen);

        // After commit, one more huihua_bc press saves the whole canvas.
        Ui.tap(screen.findViewById(R.id.huihua_bc));
        Bitmap saved = BitmapFactory.decodeFile(Ui.savedPicture(screen).getPath());
        // The 1:1 choice must give width and height equal to within 2 pixels.
        assertEquals("a square canvas", saved.getWidth(), saved.getHeight(), 2);
        // The background colour must cover more than a third of all pixels.
        assertTrue("the background colour", TestPictures.count(saved, Color.rgb(116, 221, 227)) > saved.getWidth() * saved.getHeight() / 3);
        // Only the recoloured texts use this colour, so more than 200 such pixels shows they
        // reached the file.
        assertTrue("the coloured texts", TestPictures.count(saved, Color.rgb(255, 103, 108)) > 200);
        // The multi-line text kept the default colour, so it is found as black.
        assertTrue("the multi-line text", TestPictures.count(saved, Color.BLACK) > 100);
    }

    @Test
    public void pictureBackgroundWithBubbleWatermarkArrowAndPicture() throws Exception {
        File tiny = new File(Album.pictures(), "tiny.png");
        // A 1000-byte file that is not a picture, picked first to see the missing-picture toast.
        Files.write(tiny.toPath(), new byte[1000]);
        File picture = TestPictures.write(new File(Album.pictures(), "bg.png"), 500, 400, Bitmap.CompressFormat.PNG);
        File top = TestPictures.write(new File(Album.pictures(), "top.jpg"), 100, 100, Bitmap.CompressFormat.JPEG);
        GjjwzActivity screen = open();
        Ui.pickFromList(0);// 图片背景
        Album.pick(screen, tiny);
        assertEquals("图片不存在!", ShadowToast.getTextOfLatestToast());
        // After the failed pick, the background button reopens the choice, and position 0 asks for
        // a picture again.
        Ui.tap(screen.findViewById(R.id.huihua_background));
        Ui.pickFromList(0);
        Album.pick(screen, picture);
        Album.choose(screen);
        GjjwzView view = screen.findViewById(R.id.gjjwzView);
        // The background as displayed is kept for comparison; its size may differ from the file's
        // 500x400, hence the scaling below.
        Bitmap background = view.getTupianBitmap();

        addText(screen, 3);// 气泡文字
        Ui.pickFromList(0);
        Ui.type("");
        // An empty bubble gives its own toast, 请输入文字, rather than the one for plain text.
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        Ui.type("气泡");
        commit(screen);
        addText(screen, 4);// 文字水印
        Ui.pickFromList(0);
        commit(screen);
        Ui.tap(screen.findViewById(R.id.huihua_arrow));
        Ui.pickFromList(2);
        commit(screen);
        Ui.tap(screen.findViewById(R.id.huihua_addpictrue));
        Album.pick(screen, top);
        Album.choose(screen);
        commit(screen);

        Ui.tap(screen.findViewById(R.id.huihua_bc));
        File saved = Ui.savedPicture(screen);
        // The output format follows the source picture.
        assertTrue("a PNG source stays PNG", saved.getName().endsWith(".png"));
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture keeps the source's 500x400 size, not the display size.
        assertEquals(500, result.getWidth());
        assertEquals(400, result.getHeight());
        int changed = 0;
        // Samples every fifth pixel, 100 by 80 for 8000 samples, and maps each to the snapshot's
        // coordinates. For a 250-wide snapshot, x=100 maps to 100*250/500 = 50. More than 800
        // samples, a tenth, must differ from the background.
        for (int x = 0; x < 500; x += 5) {
            for (int y = 0; y < 400; y += 5) {
                if (result.getPixel(x, y) != background.getPixel(x * background.getWidth() / 500, y * background.getHeight() / 400)) changed++;
            }
        }
        assertTrue("the items are on the picture: " + changed, changed > 800);
    }

    @Test
    public void drawEraseUndoRedo() throws Exception {
        GjjwzActivity screen = open();
        Ui.pickFromList(1);
        // Position 4 of the ratio list, then color_1 as the blank background.
        Ui.pickFromList(4);// 默认
        ShadowDialog.getLatestDialog().findViewById(R.id.color_1).performClick();
        Ui.idleFor(300);
        GjjwzView view = screen.findViewById(R.id.gjjwzView);
        Bitmap empty = view.getTupianBitmap();
        Ui.tap(screen.findViewById(R.id.huihua_draw));
        // A brush stroke along y=50 from x=20 to x=200.
        stroke(view, 50, 20, 200);
        Bitmap drawn = view.getTupianBitmap();
        assertFalse("the brush drew", drawn.sameAs(empty));

        // In draw mode huihua_background opens the shape list instead, where position 6 is the
        // eraser.
        Ui.tap(screen.findViewById(R.id.huihua_background));// 更换图形 in draw mode
        Ui.pickFromList(6);// 橡皮擦
        // The eraser runs the same row across the full view width.
        stroke(view, 50, 0, view.getWidth());
        // line counts pixels the brush changed, and left counts those still differing after
        // erasing; fewer than half may remain.
        int line = differing(drawn, empty), left = differing(view.getTupianBitmap(), empty);
        assertTrue("the eraser took the line away: " + left + " of " + line, left < line / 2);

        // Each undo removes one action, newest first: first the erase, then the brush line. Redo
        // then restores only the line.
        Ui.tap(screen.findViewById(R.id.huihua_cx));
        assertTrue("undo brings the line back", view.getTupianBitmap().sameAs(drawn));
        Ui.tap(screen.findViewById(R.id.huihua_cx));
        assertTrue("undo again leaves it empty", view.getTupianBitmap().sameAs(empty));
        Ui.tap(screen.findViewById(R.id.huihua_hf));
        assertTrue("redo draws it again", view.getTupianBitmap().sameAs(drawn));

        Ui.tap(screen.findViewById(R.id.huihua_background));
        Ui.pickFromList(4);// 直角矩形
        // The drag passes (50,50); after undo, a direct drag to (50,150) must draw the same
        // rectangle, so only the first and last points count.
        Ui.drag(view, 100, 100, 50, 50, 50, 150);// up-left of the press point, then down-left
        Bitmap crossed = view.getTupianBitmap();
        Ui.tap(screen.findViewById(R.id.huihua_cx));
        Ui.drag(view, 100, 100, 50, 150);
        assertTrue("the rectangle spans the press point and the last point", view.getTupianBitmap().sameAs(crossed));
        // The test only requires that a thousand shapes and one undo finish without an exception.
        for (int i = 0; i < 1000; i++) Ui.drag(view, 10, 10, 12, 12);// a thousand more shapes
        Ui.tap(screen.findViewById(R.id.huihua_cx));
    }

    /**
     * Compares every pixel over a's full size, so b must be at least as large or getPixel throws;
     * here both come from the same view.
     */
    private static int differing(Bitmap a, Bitmap b) {
        int n = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
            }
        }
        return n;
    }

    /**
     * Waits first so earlier dialogs and animations are done. It then sends one down, moves every
     * 5 pixels from from up to to, and an up at to. For 20 to 200, that is 37 moves at 20, 25 and
     * so on up to 200.
     */
    private static void stroke(GjjwzView view, int y, int from, int to) {
        Ui.idleFor(500);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int x = from; x <= to; x += 5) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, y, 0));
        Ui.idle();
    }

    @Test
    public void sharedPictureIsEditedAndBackWhileEditingDiscards() throws Exception {
        File picture = TestPictures.write(new File(Album.pictures(), "shared.jpg"), 300, 200, Bitmap.CompressFormat.JPEG);
        // The picture is shared by a file URI.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        // A share intent skips the background list; the shared picture becomes the background at
        // its full 300-pixel width.
        GjjwzActivity screen = Robolectric.buildActivity(GjjwzActivity.class, share).setup().get();
        Ui.idle();
        GjjwzView view = screen.findViewById(R.id.gjjwzView);
        Bitmap background = view.getTupianBitmap();
        assertEquals(300, background.getWidth());

        addText(screen, 0);
        Ui.type("丢掉");
        Ui.idleFor(500);
        // BACK while a text is pending must drop the text and leave the screen open.
        Ui.back(screen);
        Ui.idleFor(500);
        assertTrue("BACK dropped the pending text", view.getTupianBitmap().sameAs(background));
        assertFalse(screen.isFinishing());

        // Cleared again so the second screen starts from the same flag value as the first.
        Publicdata.isjiagong = false;
        // A VIEW intent is taken the same way as a share.
        GjjwzActivity viewed = Robolectric.buildActivity(GjjwzActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(picture))).setup().get();
        Ui.idle();
        assertEquals("a view intent's picture is the background", 300, ((GjjwzView) viewed.findViewById(R.id.gjjwzView)).getTupianBitmap().getWidth());
    }
}
