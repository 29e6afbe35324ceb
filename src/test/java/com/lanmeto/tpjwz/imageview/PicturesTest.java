/*
 * Exercises the picture gallery grid, the picture viewer and two picture-editing screens under
 * Robolectric, using picture files written into the app's external pictures folder. setUp grants
 * storage, clears the static Publicdata.isjiagong flag that one viewer test expects the viewer
 * menu to set, and resolves the folder that saved() writes into. Each test drives a screen through
 * its views or public click handlers, then checks toasts, dialogs, started intents and the files
 * left on disk. The gallery's adapter may not hold the files right after setup, so grid() waits
 * for the expected count before any click.
 */
package com.lanmeto.tpjwz.imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lanmeto.tpjwz.Album;
import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.TestPictures;
import com.lanmeto.tpjwz.Ui;
import com.lanmeto.tpjwz.publics.GifTest;
import com.lanmeto.tpjwz.tpgs.TpgeshiActivity;
import com.lanmeto.tpjwz.tzjwz.TzjwzActivity;
import com.lanmeto.tpjwz.xgtp.XgtpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    /**
     * Directory resolved in setUp from Publicdata.PIC_FILE_PATH_androidQ; the gallery test expects
     * the gallery to list the files saved() puts here.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        Album.grantStorage();
        // Static app state that outlives a single test, so it is cleared here; otherwise the later
        // assertTrue could pass without the viewer menu having set it.
        Publicdata.isjiagong = false;
        folder = RuntimeEnvironment.getApplication().getExternalFilesDir(Publicdata.PIC_FILE_PATH_androidQ);
    }

    /**
     * Writes a 120x90 PNG and sets its modification time, which lets a test fix the order: 2.png
     * at 2_000_000 is expected ahead of 1.png at 1_000_000.
     */
    private File saved(String name, long time) throws Exception {
        File file = TestPictures.write(new File(folder, name), 120, 90, Bitmap.CompressFormat.PNG);
        file.setLastModified(time);
        return file;
    }

    private static GridView grid(ImageGridActivity activity, int items) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.grid);
        // After the wait the count is asserted again, so a wait that ends short of the count fails
        // here rather than at a later click.
        Ui.waitFor(() -> grid.getAdapter().getCount() == items);
        assertEquals(items, grid.getAdapter().getCount());
        return grid;
    }

    @Test
    public void galleryListsOpensSharesAndDeletes() throws Exception {
        File older = saved("1.png", 1_000_000L);
        File newer = saved("2.png", 2_000_000L);
        ImageGridActivity gallery = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        GridView grid = grid(gallery, 2);
        // Index 0 holds the newer file, so the grid lists the most recently modified picture
        // first.
        assertEquals(newer.getPath(), ImageGridActivity.griditems.get(0).mpath);

        grid.performItemClick(null, 0, 0);
        ImageShowActivity viewer = Album.open(gallery, ImageShowActivity.class);
        SubsamplingScaleImageView large = viewer.findViewById(R.id.image);
        assertEquals(View.VISIBLE, large.getVisibility());
        // The label should report the 120x90 size that saved() wrote.
        assertTrue(((TextView) viewer.findViewById(R.id.showimage_scale)).getText().toString().startsWith("分辨率：宽120 高90"));
        // After showimage_xia is clicked, the same label is expected to also name the file format.
        viewer.findViewById(R.id.showimage_xia).performClick();
        assertTrue(((TextView) viewer.findViewById(R.id.showimage_scale)).getText().toString().contains("格式：png"));

        // Position 1 is the older file; choice 0 of the long-press list is expected to start a
        // chooser whose wrapped intent streams a content URI rather than a file path.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        Ui.pickFromList(0);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.lanmeto.tpjwz.fileprovider", shared.getAuthority());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        // Choice 2 on the same item deletes it: the count goes from 2 to 1 and only the older file
        // is removed from disk.
        Ui.pickFromList(2);
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(older.exists());
        assertTrue(newer.exists());
    }

    @Test
    public void viewerPlaysAGifAndItsMenuEditsOrDeletes() throws Exception {
        // This activity only supplies the context GifMaker needs to write the GIF.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        String gif = GifTest.makeGif(host.get(), GifTest.frames(60, 40), new ArrayList<>(List.of(100, 100, 100)));
        Intent show = new Intent().putExtra("path", gif);
        ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
        ImageView gifView = viewer.findViewById(R.id.gifimage);
        Ui.waitFor(() -> gifView.getDrawable() != null);
        // Three frames, matching the three bitmaps from GifTest.frames.
        assertEquals(3, ((AnimationDrawable) gifView.getDrawable()).getNumberOfFrames());

        File picture = saved("3.png", 3_000_000L);
        ImageShowActivity still = Robolectric.buildActivity(ImageShowActivity.class, new Intent().putExtra("path", picture.getPath())).setup().get();
        // Tapping the image opens a list; choice 1 and then choice 0 of the next list start
        // TzjwzActivity for a result and record the picture path in Publicdata.
        still.findViewById(R.id.image).performClick();
        Ui.pickFromList(1);
        Ui.pickFromList(0);
        assertEquals(TzjwzActivity.class.getName(), shadowOf(still).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(Publicdata.isjiagong);
        assertEquals(picture.getPath(), Publicdata.jiagongPath);

        still.findViewById(R.id.image).performClick();
        // Choice 2 opens a confirmation dialog; its second button deletes the file and finishes
        // the viewer.
        Ui.pickFromList(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tishi2_bt2).performClick();
        assertFalse(picture.exists());
        assertTrue(still.isFinishing());
    }

    @Test
    public void viewerWithoutReadPermissionCloses() {
        // "/none.png" does not exist; the test checks only the permission toast and that the
        // viewer finishes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, new Intent().putExtra("path", "/none.png")).setup().get();
        assertEquals("必须对本应用开启读写储存空间权限才能正常使用本应用！", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }

    /**
     * Passes 2000 to Ui.idleFor and clears Ui's record of the last click; the tests call it before
     * every handler that follows an earlier click on the same screen.
     */
    private static void nextClickAccepted() {
        Ui.idleFor(2000);
        Ui.forgetLastClick();
    }

    /**
     * Fills both fields of the latest size dialog and presses its second button; a refused entry
     * leaves that dialog showing.
     */
    private static void enterSize(String width, String height) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.widthheight_width)).setText(width);
        ((EditText) dialog.findViewById(R.id.widthheight_height)).setText(height);
        dialog.findViewById(R.id.widthheight_bt2).performClick();
    }

    @Test
    public void resizeSavesThePictureAtTheTypedSize() throws Exception {
        File first = TestPictures.write(new File(Album.pictures(), "big.jpg"), 400, 300, Bitmap.CompressFormat.JPEG);
        XgtpActivity screen = Robolectric.buildActivity(XgtpActivity.class).setup().get();
        Album.pick(screen, first);
        nextClickAccepted();
        // Saving before any change gives the unchanged-picture toast instead of writing a file.
        screen.save(null);
        assertEquals("你没有修改图片!", ShadowToast.getTextOfLatestToast());

        nextClickAccepted();
        screen.xgtp(null);
        // Width 0 and then an empty width are refused; 200 by 100 is accepted and shown in
        // xgtp_daxiao.
        enterSize("0", "100");
        assertTrue("a zero size is refused", ShadowDialog.getLatestDialog().isShowing());
        enterSize("", "100");
        assertTrue("an empty size is refused", ShadowDialog.getLatestDialog().isShowing());
        enterSize("200", "100");
        assertEquals("图片分辨率：宽200  高100", ((TextView) screen.findViewById(R.id.xgtp_daxiao)).getText().toString());
        nextClickAccepted();
        screen.save(null);
        // The saved file must decode at exactly the typed 200x100, not the source's 400x300.
        Bitmap result = BitmapFactory.decodeFile(Ui.savedPicture(screen).getPath());
        assertEquals(200, result.getWidth());
        assertEquals(100, result.getHeight());

        // a newly picked picture starts unchanged
        nextClickAccepted();
        // After replay, picking the same file again counts as unchanged, so save gives the same
        // toast as at the start.
        screen.replay(null);
        Album.pick(screen, first);
        nextClickAccepted();
        screen.save(null);
        assertEquals("你没有修改图片!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatConversionTurnsPngIntoJpegAndBack() throws Exception {
        File png = TestPictures.write(new File(Album.pictures(), "p.png"), 100, 80, Bitmap.CompressFormat.PNG);
        TpgeshiActivity screen = Robolectric.buildActivity(TpgeshiActivity.class).setup().get();
        Album.pick(screen, png);
        // The PNG source is reported as PNG, and one tap on zhuanhuangeshi saves a converted copy.
        assertEquals("原图片格式：PNG", ((TextView) screen.findViewById(R.id.tpgs_geshi)).getText().toString());
        Ui.tap(screen.findViewById(R.id.zhuanhuangeshi));
        File jpeg = Ui.savedPicture(screen);
        assertTrue(jpeg.getName().endsWith(".jpg"));
        // The type is checked from the saved file's contents through Utils.getPictrueType, not
        // only from its .jpg name.
        assertEquals("image/jpeg", com.lanmeto.tpjwz.publics.Utils.getPictrueType(jpeg.getPath()));

        // The reverse case: a JPEG source is expected to come out as image/png.
        File back = TestPictures.write(new File(Album.pictures(), "j.jpg"), 100, 80, Bitmap.CompressFormat.JPEG);
        nextClickAccepted();
        screen.replay(null);
        Album.pick(screen, back);
        Ui.tap(screen.findViewById(R.id.zhuanhuangeshi));
        File converted = Ui.savedPicture(screen);
        assertEquals("image/png", com.lanmeto.tpjwz.publics.Utils.getPictrueType(converted.getPath()));

        File junk = new File(Album.pictures(), "junk.jpg");
        // 2000 zero bytes under a .jpg name, which do not decode as a picture.
        Files.write(junk.toPath(), new byte[2000]);
        nextClickAccepted();
        screen.replay(null);
        Album.pick(screen, junk);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.tpgs_image)).getDrawable()).getBitmap();
        // After the undecodable pick, the view's bitmap, left from the previous picture, must
        // still be usable.
        assertFalse("a file that does not decode leaves the picture", shown.isRecycled());
    }
}
