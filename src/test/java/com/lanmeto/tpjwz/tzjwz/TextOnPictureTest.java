/*
 * Robolectric tests for the text-on-picture editors: caption on a picture, a text band above or
 * below, a text panel left or right, text saved as a picture, and the font picker. Each test
 * writes a real picture and feeds it to a screen through the Album helper or a view intent. It
 * then types text, drives the controls and decodes the saved file, comparing its size and pixels
 * with the source. Storage is granted and Publicdata.isjiagong is cleared before each test, and
 * the view-intent test clears the flag again for each screen it opens.
 */
package com.lanmeto.tpjwz.tzjwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.tpjwz.Album;
import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.TestPictures;
import com.lanmeto.tpjwz.Ui;
import com.lanmeto.tpjwz.publics.MySeekBar;
import com.lanmeto.tpjwz.sxjwz.SxjwzActivity;
import com.lanmeto.tpjwz.wztp.WztpActivity;
import com.lanmeto.tpjwz.zyjwz.ZyjwzActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextOnPictureTest {
    @Before
    public void setUp() throws Exception {
        Album.grantStorage();
        Publicdata.isjiagong = false;
    }

    @Test
    public void captionIsPlacedStyledAndSaved() throws Exception {
        // A 400 by 300 JPEG, next to a 1024-byte PNG that the editor must refuse.
        File picture = TestPictures.write(new File(Album.pictures(), "photo.jpg"), 400, 300, Bitmap.CompressFormat.JPEG);
        File tiny = new File(Album.pictures(), "tiny.png");
        Files.write(tiny.toPath(), new byte[1024]);
        TzjwzActivity screen = Robolectric.buildActivity(TzjwzActivity.class).setup().get();
        Ui.idle();
        // Picking the tiny file gives an error toast and a prompt dialog, and bt2 closes the
        // prompt before the real pick.
        Album.pick(screen, tiny);
        assertEquals("图片不存在!", ShadowToast.getTextOfLatestToast());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("请先选择图片", ((TextView) prompt.findViewById(R.id.tishi2_message)).getText().toString());
        prompt.findViewById(R.id.tishi2_bt2).performClick();
        Album.pick(screen, picture);
        Album.choose(screen);

        // Empty input is rejected with a toast before the real text is typed.
        Ui.type("");
        assertEquals("您没有输入！", ShadowToast.getTextOfLatestToast());
        Ui.type("图中文字");
        TzjwzView view = screen.findViewById(R.id.tzjwzView);
        // A down, move and up sequence dragging from (100,100) to (130,160) in view coordinates
        // runs the caption drag path; all events share one timestamp.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 130, 160, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 130, 160, 0));
        ((MySeekBar) screen.findViewById(R.id.tpjwz_seekBar_dx)).setMyProgress(120);
        // After the size is set to 120, the value field must read 120, and the TextView just
        // before it in the same parent must be the size label, which checks the layout pairing
        // too.
        TextView size = screen.findViewById(R.id.tpjwz_text_dx);
        ViewGroup bar = (ViewGroup) size.getParent();
        assertEquals("the size bar's value", "120", size.getText().toString());
        assertEquals("and its label beside it", "文字大小", ((TextView) bar.getChildAt(bar.indexOfChild(size) - 1)).getText().toString());

        // The colour button opens a list, whose first entry is picked, followed by color_1 in the
        // palette; the white-pixel check below shows the caption ends up white.
        Ui.tap(screen.findViewById(R.id.tpjwz_wzys));
        Ui.pickFromList(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.color_1).performClick();

        Ui.tap(screen.findViewById(R.id.tpjwz_bc));
        File saved = Ui.savedPicture(screen);
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        Bitmap source = BitmapFactory.decodeFile(picture.getPath());
        // The saved width equals the source width, so the caption is drawn onto the picture at its
        // own size.
        assertEquals(source.getWidth(), result.getWidth());
        // The result must have over 200 more white pixels than the source, which only a white
        // caption painted onto it can explain.
        int white = TestPictures.count(result, Color.WHITE);
        assertTrue("the white caption is on the picture: " + white, white > TestPictures.count(source, Color.WHITE) + 200);
    }

    @Test
    public void textBandGoesAboveThenBelowThePicture() throws Exception {
        File picture = TestPictures.write(new File(Album.pictures(), "band.png"), 400, 300, Bitmap.CompressFormat.PNG);
        SxjwzActivity screen = Robolectric.buildActivity(SxjwzActivity.class).setup().get();
        Album.pick(screen, picture);
        Album.choose(screen);
        Ui.type("上下文字");
        // List entry 0 puts the band above the picture.
        Ui.tap(screen.findViewById(R.id.tpjwz2_wzwz));
        Ui.pickFromList(0);
        Ui.tap(screen.findViewById(R.id.tpjwz2_bc));
        Bitmap above = BitmapFactory.decodeFile(Ui.savedPicture(screen).getPath());
        assertEquals(400, above.getWidth());
        // The saved picture keeps its width of 400 and grows by more than 20 px in height.
        assertTrue("taller by the band: " + above.getHeight(), above.getHeight() > 300 + 20);
        Bitmap source = BitmapFactory.decodeFile(picture.getPath());
        // With the band on top, source row 10 lands at the height minus 300 plus 10; a 360 px
        // result, for example, puts it at row 70.
        assertEquals("the picture sits under the band", source.getPixel(10, 10), above.getPixel(10, above.getHeight() - 300 + 10));

        Ui.tap(screen.findViewById(R.id.tpjwz2_wzwz));
        // List entry 1 moves the band below, so the height stays the same and source pixel (10,10)
        // stays at (10,10).
        Ui.pickFromList(1);
        Ui.tap(screen.findViewById(R.id.tpjwz2_bc));
        File saved = Ui.savedPicture(screen);
        // A PNG source is saved as PNG.
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap below = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(above.getHeight(), below.getHeight());
        assertEquals("the picture is on top", source.getPixel(10, 10), below.getPixel(10, 10));
    }

    @Test
    public void textPanelsGoLeftAndRightWithTheirWidth() throws Exception {
        // A portrait 300 by 400 JPEG; the panel keeps the height at 400 and must add more than 20
        // px of width.
        File picture = TestPictures.write(new File(Album.pictures(), "panel.jpg"), 300, 400, Bitmap.CompressFormat.JPEG);
        ZyjwzActivity screen = Robolectric.buildActivity(ZyjwzActivity.class).setup().get();
        Album.pick(screen, picture);
        Album.choose(screen);
        Ui.type("左右文字");
        Ui.tap(screen.findViewById(R.id.tpjwz2_bc));
        Bitmap left = BitmapFactory.decodeFile(Ui.savedPicture(screen).getPath());
        assertEquals(400, left.getHeight());
        assertTrue("wider by the panel: " + left.getWidth(), left.getWidth() > 300 + 20);

        ((MySeekBar) screen.findViewById(R.id.tpjwz2_seekBar_width)).setMyProgress(1500);
        // With the width bar at 1500, the panel must come out wider than in the first save, and
        // list entry 1 moves it to the right, leaving the picture at x 0.
        Ui.tap(screen.findViewById(R.id.tpjwz2_wzwz));
        Ui.pickFromList(1);
        Ui.tap(screen.findViewById(R.id.tpjwz2_bc));
        Bitmap right = BitmapFactory.decodeFile(Ui.savedPicture(screen).getPath());
        assertTrue("the wider panel: " + right.getWidth() + " > " + left.getWidth(), right.getWidth() > left.getWidth());
        Bitmap source = BitmapFactory.decodeFile(picture.getPath());
        // JPEG recompression shifts colours, so pixel (5,200) is compared with the source within
        // 24 on the red and blue channels rather than exactly.
        int p = right.getPixel(5, 200), q = source.getPixel(5, 200);
        assertTrue("the picture is on the left", Math.abs(Color.red(p) - Color.red(q)) < 24 && Math.abs(Color.blue(p) - Color.blue(q)) < 24);
    }

    @Test
    public void aViewIntentsPictureIsTakenWithoutThePicker() throws Exception {
        File picture = TestPictures.write(new File(Album.pictures(), "viewed.png"), 400, 300, Bitmap.CompressFormat.PNG);
        // Each of the three editors is opened with an ACTION_VIEW intent for a file URI.
        for (Class<? extends Activity> kind : List.of(TzjwzActivity.class, SxjwzActivity.class, ZyjwzActivity.class)) {
            // Cleared on each pass so every screen starts with the flag as setUp leaves it.
            Publicdata.isjiagong = false;
            Activity screen = Robolectric.buildActivity(kind, new Intent(Intent.ACTION_VIEW, Uri.fromFile(picture))).setup().get();
            // Idling for 500 ms lets the delayed startup work run before the checks.
            Ui.idleFor(500);
            // No activity was started for a result, so the picker was skipped, and the text-input
            // dialog must be showing.
            assertEquals(kind.getSimpleName(), null, Shadows.shadowOf(screen).getNextStartedActivityForResult());
            assertTrue("it asks for the text", ShadowDialog.getLatestDialog().findViewById(R.id.imput_edit) != null);
        }
    }

    @Test
    public void typedTextIsSavedAsAPicture() throws Exception {
        WztpActivity screen = Robolectric.buildActivity(WztpActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.wztp_et)).setText("文字图片\n第二行");
        // The two-line text is saved after palette entry color_12 is chosen.
        Ui.tap(screen.findViewById(R.id.wztp_wzys));
        // The saved PNG must hold more than 50 pixels of rgb(255,103,108) and more than 1000 of
        // rgb(240,240,240).
        ShadowDialog.getLatestDialog().findViewById(R.id.color_12).performClick();
        Ui.tap(screen.findViewById(R.id.wztp_bc));
        File saved = Ui.savedPicture(screen);
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap text = BitmapFactory.decodeFile(saved.getPath());
        assertTrue("the text's colour is on it", TestPictures.count(text, Color.rgb(255, 103, 108)) > 50);
        assertTrue("the background is there", TestPictures.count(text, Color.rgb(240, 240, 240)) > 1000);
    }

    @Test
    public void fontPickerChangesTheCaption() throws Exception {
        // serif.ttf is copied into filesDir/fonts from the host's DejaVu fonts, and the picker
        // must then list it at position 1.
        File fonts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fonts");
        fonts.mkdirs();
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"), new File(fonts, "serif.ttf").toPath());
        Publicdata.fontPath = "";
        File picture = TestPictures.write(new File(Album.pictures(), "font.jpg"), 400, 300, Bitmap.CompressFormat.JPEG);
        TzjwzActivity screen = Robolectric.buildActivity(TzjwzActivity.class).setup().get();
        Ui.idle();
        Album.pick(screen, picture);
        Album.choose(screen);
        Ui.type("Font 字体");
        TzjwzView view = screen.findViewById(R.id.tzjwzView);
        // A snapshot of the rendered caption before any font change; each later snapshot is
        // compared with sameAs.
        Bitmap before = view.getTupianBitmap();

        Ui.tap(screen.findViewById(R.id.tpjwz_ggzt));
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.typeface_list);
        assertEquals("serif.ttf", list.getItemAtPosition(1));
        // Choosing the font must re-render the caption and close the picker.
        list.performItemClick(null, 1, 1);
        Bitmap serif = view.getTupianBitmap();
        assertTrue("the font changed the caption", !serif.sameAs(before));
        assertTrue(!picker.isShowing());

        Bitmap last = serif;
        // Each style button is clicked in a newly reopened picker and must change the rendering
        // compared with the previous snapshot, so every toggle is checked on top of the one
        // before.
        for (int button : new int[]{R.id.typeface_miaobian, R.id.typeface_yinying, R.id.typeface_jiacu}) {
            Ui.tap(screen.findViewById(R.id.tpjwz_ggzt));
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            Bitmap now = view.getTupianBitmap();
            assertTrue("toggle " + button + " changed the caption", !now.sameAs(last));
            last = now;
        }
    }
}
