/*
 * Tests the collage menu and two collage screens, LeftRightPinTuActivity placing pictures and text
 * side by side and PinJieChangTuActivity stacking them into one long picture. setUp writes a
 * 300x400 and a 200x400 JPEG, gives the first the later modification time and zeroes the static
 * jiange0 of both screens. Tests press toolbar views, pick pictures through Album, wait for the
 * merged preview to appear, then save and decode the written file to check its size and colours.
 */
package com.lanmeto.tpjwz.pintu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.tpjwz.Album;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.TestPictures;
import com.lanmeto.tpjwz.Ui;
import com.lanmeto.tpjwz.publics.ProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    private File first, second;

    @Before
    public void setUp() throws Exception {
        Album.grantStorage();
        first = TestPictures.write(new File(Album.pictures(), "a.jpg"), 300, 400, Bitmap.CompressFormat.JPEG);
        second = TestPictures.write(new File(Album.pictures(), "b.jpg"), 200, 400, Bitmap.CompressFormat.JPEG);
        first.setLastModified(2_000_000L);
        second.setLastModified(1_000_000L);
        // Static values the menu test leaves at 40; reset each time so one test's value does not
        // carry into another.
        LeftRightPinTuActivity.jiange0 = 0;
        PinJieChangTuActivity.jiange0 = 0;
    }

    /**
     * Text of the most recent tishi2 prompt dialog, used for the empty-save and leave-confirmation
     * checks.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tishi2_message)).getText().toString();
    }

    /**
     * Presses the add-text button and types into the input through Ui.type; an empty text is
     * expected to be refused with a toast.
     */
    private static void addText(Activity screen, String text) {
        Ui.press(screen.findViewById(R.id.tpjwz2_tjwz));
        Ui.type(text);
    }

    private static Bitmap preview(Activity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.tpjwz2_image)).getDrawable()).getBitmap();
    }

    private static Bitmap save(Activity screen) throws InterruptedException {
        Ui.press(screen.findViewById(R.id.tpjwz2_bc));
        // Presses tpjwz2_bc and decodes whichever file Ui.savedPicture reports for the screen.
        return BitmapFactory.decodeFile(Ui.savedPicture(screen).getPath());
    }

    @Test
    public void menuOpensEachCollageAfterItsPermissionCheck() {
        PintuActivity menu = Robolectric.buildActivity(PintuActivity.class).setup().get();
        // Each entry pairs a public menu handler with the screen it should start; handlers are
        // invoked by reflection with a null view.
        Object[][] entries = {{"chantuPinjie1", PinJieChangTuActivity.class}, {"chantuPinjie2", PinJieChangTuActivity.class},
                {"lrPintu1", LeftRightPinTuActivity.class}, {"lrPintu2", LeftRightPinTuActivity.class}};
        for (Object[] entry : entries) {
            // Idles and clears the last click before every handler so that each of the four calls
            // is handled.
            Ui.idleFor(2000);
            Ui.forgetLastClick();
            try {
                PintuActivity.class.getMethod((String) entry[0], View.class).invoke(menu, (Object) null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(40, LeftRightPinTuActivity.jiange0);

        // With write permission denied, lrPintu1 must start no screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.idleFor(2000);
        menu.lrPintu1(null);
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void sideBySideWithATextBlock() throws Exception {
        LeftRightPinTuActivity screen = Robolectric.buildActivity(LeftRightPinTuActivity.class).setup().get();
        Ui.press(screen.findViewById(R.id.tpjwz2_bc));
        assertEquals("你需要先添加图片", message());
        Ui.press(screen.findViewById(R.id.tpjwz2_ghtp));
        Album.pick(screen, first, second);
        // While the two pictures are merged, a ProgressDialog is the latest dialog, blocking other
        // edits.
        assertTrue("the merge holds other edits off", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Ui.waitFor(() -> ((ImageView) screen.findViewById(R.id.tpjwz2_image)).getDrawable() != null);
        // A fixed pause and Ui.idle after the preview appears, before the next presses.
        Thread.sleep(300);
        Ui.idle();
        // Preview height before the text block; after the text is added it must stay the same.
        int rows = preview(screen).getHeight();
        addText(screen, "");
        assertEquals("您没有输入！", ShadowToast.getTextOfLatestToast());
        // After the empty entry is refused, typing real text adds the block.
        Ui.type("中间的字");
        assertEquals("the text block keeps the pictures' height", rows, preview(screen).getHeight());
        Ui.press(screen.findViewById(R.id.tpjwz2_wzys));
        ShadowDialog.getLatestDialog().findViewById(R.id.color_12).performClick();
        Ui.press(screen.findViewById(R.id.tpjwz2_ggzt));
        ShadowDialog.getLatestDialog().findViewById(R.id.typeface_jiacu).performClick();

        Bitmap saved = save(screen);
        // Height 400 is the taller source; a width above 600 means both pictures' 300 + 200
        // columns plus more than 100 for the text.
        assertEquals("the tallest picture's height", 400, saved.getHeight());
        assertTrue("both pictures and the text side by side: " + saved.getWidth(), saved.getWidth() > 300 + 200 + 100);
        // color_12 gives rgb(255, 103, 108) for the text, as the rich-text test also expects.
        assertTrue("the text's colour", TestPictures.count(saved, Color.rgb(255, 103, 108)) > 20);

        Ui.back(screen);
        // Back on an unsaved collage asks for confirmation instead of leaving.
        assertEquals("你确定要放弃制作吗?", message());
    }

    @Test
    public void sideBySideOfTextAloneSaves() throws Exception {
        LeftRightPinTuActivity screen = Robolectric.buildActivity(LeftRightPinTuActivity.class).setup().get();
        addText(screen, "第一段");
        addText(screen, "第二段");
        Bitmap saved = save(screen);
        // Two text blocks with no pictures still save a picture of non-zero width.
        assertTrue(saved.getWidth() > 0);
    }

    @Test
    public void longPictureStacksPicturesAndText() throws Exception {
        PinJieChangTuActivity screen = Robolectric.buildActivity(PinJieChangTuActivity.class).setup().get();
        Ui.press(screen.findViewById(R.id.tpjwz2_ghtp));
        // Picking no file gives the no-picture toast.
        Album.pick(screen);
        assertEquals("无图片!", ShadowToast.getTextOfLatestToast());
        Ui.press(screen.findViewById(R.id.tpjwz2_ghtp));
        Album.pick(screen, first, second);
        assertTrue("the merge holds other edits off", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Ui.waitFor(() -> ((ImageView) screen.findViewById(R.id.tpjwz2_image)).getDrawable() != null);
        Thread.sleep(300);
        Ui.idle();
        addText(screen, "下面的字");
        addText(screen, "删掉的字");
        // tpjwz2_huitui opens a dialog; the test waits for it to close and a further 500 ms before
        // saving.
        Ui.press(screen.findViewById(R.id.tpjwz2_huitui));
        Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(500);
        Ui.idle();

        Bitmap saved = save(screen);
        // Width 300 is the wider source; the height must exceed 1000, more than the two pictures'
        // native 800 rows together.
        assertEquals("the widest picture's width", 300, saved.getWidth());
        assertTrue("pictures stacked with the text: " + saved.getHeight(), saved.getHeight() > 400 + 600);
    }

    @Test
    public void aSinglePictureGoesThroughTheCropScreen() throws Exception {
        PinJieChangTuActivity screen = Robolectric.buildActivity(PinJieChangTuActivity.class).setup().get();
        Ui.press(screen.findViewById(R.id.tpjwz2_ghtp));
        // A single picture starts the crop screen for a result instead of merging; choose confirms
        // it.
        Album.pick(screen, second);
        Ui.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Album.choose(screen);
        Ui.waitFor(() -> ((ImageView) screen.findViewById(R.id.tpjwz2_image)).getDrawable() != null);
        Thread.sleep(300);
        Ui.idle();
        Bitmap saved = save(screen);
        // The crop is confirmed unchanged, so the saved picture keeps the source's 200x400.
        assertEquals(200, saved.getWidth());
        assertEquals(400, saved.getHeight());
    }
}
