/*
 * Drives the mixed text-and-picture editor. open() builds the page; each test first dismisses the
 * usage-help dialog through closeHelp, then presses toolbar buttons and checks the spans in the
 * editor's Editable or the pixels of the saved JPEG. RealMediaBitmaps makes inserted pictures
 * carry real pixels, which the colour count on the saved page depends on. spanAt reads the last
 * span of a kind covering one character, and checked reads ImageTextButton's private isChecked
 * field by reflection to see the toolbar state.
 */
package com.lanmeto.tpjwz.pictrueTextMixed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.tpjwz.Album;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.TestPictures;
import com.lanmeto.tpjwz.Ui;
import com.lanmeto.tpjwz.imagecrop.ShowPictrueActivity;
import com.lanmeto.tpjwz.publics.ImageTextButton;
import com.lanmeto.tpjwz.publics.MySeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealMediaBitmaps.class)
public class RichTextPageTest {
    private PictrueTextMixedActivity page;
    private PictrueTextMixedView text;

    @Before
    public void open() throws Exception {
        Album.grantStorage();
        page = Robolectric.buildActivity(PictrueTextMixedActivity.class).setup().get();
        Ui.idle();
        text = page.findViewById(R.id.pictrueTextMixedView);
    }

    /**
     * Checks that the latest dialog has the help title, then presses tishi2_bt1 when never is true
     * and tishi2_bt2 otherwise; helpStaysAwayAfterNeverAgain expects bt1 to stop the help on later
     * openings.
     */
    private void closeHelp(boolean never) {
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("使用提示", ((TextView) help.findViewById(R.id.tishi2_title)).getText().toString());
        help.findViewById(never ? R.id.tishi2_bt1 : R.id.tishi2_bt2).performClick();
    }

    private void press(int id) {
        Ui.press(page.findViewById(id));
    }

    private static boolean checked(ImageTextButton button) throws Exception {
        Field field = ImageTextButton.class.getDeclaredField("isChecked");
        field.setAccessible(true);
        return field.getBoolean(button);
    }

    private static <T> T spanAt(Editable editable, int index, Class<T> kind) {
        // Queries the one-character range [index, index+1) and returns the last span found, or
        // null when none covers that character.
        T[] spans = editable.getSpans(index, index + 1, kind);
        return spans.length == 0 ? null : spans[spans.length - 1];
    }

    @Test
    public void stylesGoOnTheSelectionOrOnTextTypedNext() throws Exception {
        closeHelp(true);
        Editable editable = text.getText();
        editable.append("你好世界");
        // Selects the first two of the four characters, so the following styles apply to offsets 0
        // and 1 only.
        text.setSelection(0, 2);
        press(R.id.pictrueTextMixed_bold);
        press(R.id.pictrueTextMixed_underlined);
        press(R.id.pictrueTextMixed_textcolor);
        page.findViewById(R.id.color_12).performClick();
        press(R.id.pictrueTextMixed_textsize);
        ((MySeekBar) page.findViewById(R.id.myseekbarview_seekBar)).setMyProgress(30);

        assertEquals(Typeface.BOLD, spanAt(editable, 1, StyleSpan.class).getStyle());
        assertEquals(Color.rgb(255, 103, 108), spanAt(editable, 0, ForegroundColorSpan.class).getForegroundColor());
        assertEquals(30, spanAt(editable, 1, AbsoluteSizeSpan.class).getSize());
        assertTrue(spanAt(editable, 1, UnderlineSpan.class) != null);
        // Offsets 2 and 3 lie outside the selection [0, 2), so they carry no style or underline.
        assertNull("the rest is untouched", spanAt(editable, 2, StyleSpan.class));
        assertNull(spanAt(editable, 3, UnderlineSpan.class));

        // With the cursor at 1, inside the bold range, the toolbar shows bold; at the end of the
        // text it does not.
        text.setSelection(1);
        assertTrue("the tool bar shows bold at the cursor", checked(page.findViewById(R.id.pictrueTextMixed_bold)));
        text.setSelection(editable.length());
        assertFalse(checked(page.findViewById(R.id.pictrueTextMixed_bold)));
        // Italic pressed with no selection becomes pending: the two characters inserted next, at
        // offsets 4 and 5, take it.
        press(R.id.pictrueTextMixed_italic);
        editable.insert(editable.length(), "再写");
        assertEquals("typed text takes the pending style", Typeface.ITALIC, spanAt(editable, 4, StyleSpan.class).getStyle());
        assertEquals(Typeface.ITALIC, spanAt(editable, 5, StyleSpan.class).getStyle());
        // Pressing italic again turns it off, so offset 7, inside the next insertion, has no
        // StyleSpan.
        press(R.id.pictrueTextMixed_italic);
        editable.insert(editable.length(), "平常");
        assertNull("turned off, the next text is plain", spanAt(editable, 7, StyleSpan.class));

        press(R.id.pictrueTextMixed_clear);
        assertEquals("", text.getText().toString());
    }

    @Test
    public void pictureInsertedAtTheCursorAndThePageSaved() throws Exception {
        closeHelp(false);
        File tiny = new File(Album.pictures(), "tiny.png");
        // 512 zero bytes that do not decode; picking it gives the missing-picture toast instead of
        // opening the crop screen.
        Files.write(tiny.toPath(), new byte[512]);
        File picture = TestPictures.write(new File(Album.pictures(), "in.png"), 200, 150, Bitmap.CompressFormat.PNG);
        text.getText().append("前面后面");
        text.setSelection(2);

        press(R.id.pictrueTextMixed_photo);
        Album.pick(page, tiny);
        assertEquals("图片不存在!", ShadowToast.getTextOfLatestToast());
        press(R.id.pictrueTextMixed_photo);
        Album.pick(page, picture);
        ShowPictrueActivity crop = Album.open(page, ShowPictrueActivity.class);
        // Leaving the crop screen with back and handing its result to the page must insert no
        // picture span.
        Ui.back(crop);
        Album.returnResult(page, crop);
        assertEquals("a cancelled crop inserts nothing", 0, text.getText().getSpans(0, text.length(), RichImageSpan.class).length);

        press(R.id.pictrueTextMixed_photo);
        Album.pick(page, picture);
        // Confirming the crop inserts one RichImageSpan at offset 2, where setSelection(2) left
        // the cursor.
        Album.choose(page);
        RichImageSpan[] images = text.getText().getSpans(0, text.length(), RichImageSpan.class);
        assertEquals(1, images.length);
        assertEquals("at the cursor", 2, text.getText().getSpanStart(images[0]));

        press(R.id.pictrueTextMixed_qjbj);
        page.findViewById(R.id.color_6).performClick();// (116,221,227)
        press(R.id.pictrueTextMixed_zt);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.typeface_list)).performItemClick(null, 0, 0);
        // Choosing the first font in the list hides the typeface_jiacu option in the same dialog.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.typeface_jiacu).getVisibility());
        press(R.id.pictrueTextMixed_bc);
        File saved = Ui.savedPicture(page);
        assertTrue("a JPEG", saved.getName().endsWith(".jpg"));
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // More than width x 10 pixels in the page colour from color_6, and more than 5 in the
        // 0x212121 text colour.
        assertTrue("the page colour", TestPictures.count(result, Color.rgb(116, 221, 227)) > result.getWidth() * 10);
        assertTrue("the text", TestPictures.count(result, Color.rgb(0x21, 0x21, 0x21)) > 5);
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < result.getWidth(); x++) {
            // Masking with 0xF0F0F0 keeps the top four bits of each channel, so at most 4096
            // buckets; over 500 shows the inserted picture's many colours reached the saved page.
            for (int y = 0; y < result.getHeight(); y++) colours.add(result.getPixel(x, y) & 0xF0F0F0);
        }
        assertTrue("the many-coloured picture: " + colours.size(), colours.size() > 500);
    }

    @Test
    public void helpStaysAwayAfterNeverAgain() {
        closeHelp(true);
        // Counts dialogs before reopening the page; an equal count afterwards means no help dialog
        // was shown.
        int before = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(PictrueTextMixedActivity.class).setup();
        assertEquals(before, ShadowDialog.getShownDialogs().size());
    }
}
