/*
 * Robolectric tests for shared helpers: the gallery file listing, PhotoActivity's album picker
 * dialog, the HTML message dialog, the seek-bar dialog, EXIF rotation and object storage in
 * SharedPreferences. Each test writes real files or preferences into the Robolectric application's
 * storage and drives the UI through dialog shadows. It then checks the returned lists,
 * PhotoActivity's static results, the started intents or the decoded bitmaps. PhotoActivity is set
 * up through its static PictureType and COUNT fields before it is built, because the album dialog
 * is already showing once setup returns.
 */
package com.lanmeto.tpjwz.publics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.TestPictures;
import com.lanmeto.tpjwz.model.FontMessage;
import com.lanmeto.tpjwz.setting.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
    /**
     * The application context whose external files dir, files dir and preferences hold every
     * fixture these tests write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void galleryListsPicturesNewestFirstAndSkipsTinyFiles() throws Exception {
        File folder = app.getExternalFilesDir(Publicdata.PIC_FILE_PATH_androidQ);
        File old = TestPictures.write(new File(folder, "old.png"), 60, 60, Bitmap.CompressFormat.PNG);
        File recent = TestPictures.write(new File(folder, "recent.jpg"), 60, 60, Bitmap.CompressFormat.JPEG);
        File tiny = new File(folder, "tiny.png");
        Files.write(tiny.toPath(), new byte[1024]);
        File text = new File(folder, "note.txt");
        Files.write(text.toPath(), new byte[4096]);
        // The timestamps fix the order: recent (2,000,000 ms) is newer than old (1,000,000 ms), so
        // a newest-first list must be [recent, old].
        old.setLastModified(1_000_000L);
        recent.setLastModified(2_000_000L);

        List<File> files = Publicdata.tupianpath(app);

        // Only the two real pictures remain; the 1024-byte PNG and the 4096-byte text file are
        // both left out of the result.
        assertEquals(2, files.size());
        assertEquals(recent, files.get(0));
        assertEquals(old, files.get(1));
    }

    @Test
    public void albumHandsThePickedPicturesToThePhotoScreen() throws Exception {
        // Fixtures go into the public Pictures directory, not the app folder, so the album is
        // expected to read shared storage.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File first = TestPictures.write(new File(pictures, "a.png"), 50, 50, Bitmap.CompressFormat.PNG);
        File second = TestPictures.write(new File(pictures, "b.jpg"), 50, 50, Bitmap.CompressFormat.JPEG);
        first.setLastModified(1_000_000L);
        second.setLastModified(2_000_000L);
        // The activity reads these statics while it is being built, so they must be set before
        // buildActivity.
        PhotoActivity.PictureType = PhotoActivity.IMAGE;
        PhotoActivity.COUNT = 1;
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();

        // The album opens during setup, so it is the latest dialog without any tap.
        AlertDialog album = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = findList(album);
        assertEquals(2, list.getCount());
        // The list is newest first: b.jpg (2,000,000) at position 0 and a.png at position 1.
        assertEquals(second, list.getItemAtPosition(0));
        // Worked pick with COUNT 1: clicking position 1 checks a.png, and the click on position 0
        // is then refused. One item stays checked, so the result holds a.png and not the
        // later-clicked b.jpg.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 0, 0);
        assertEquals("the count limits the pick", 1, list.getCheckedItemCount());
        album.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs the work posted by the positive button before the static
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, PhotoActivity.resultPhotos.size());
        assertEquals(first.getAbsolutePath(), PhotoActivity.resultPhotos.get(0).filePath);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void albumFilteredToGifsAndCancelledLeavesNoResult() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        TestPictures.write(new File(pictures, "c.png"), 50, 50, Bitmap.CompressFormat.PNG);
        // The GIF is 2048 zero bytes, so being listed cannot depend on decoding it, while the real
        // PNG in the same folder is filtered out under type GIF.
        Files.write(new File(pictures, "d.gif").toPath(), new byte[2048]);
        PhotoActivity.PictureType = PhotoActivity.GIF;
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();

        AlertDialog album = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = findList(album);
        assertEquals(1, list.getCount());
        assertEquals("d.gif", ((File) list.getItemAtPosition(0)).getName());
        // Cancelling must finish the activity without filling resultPhotos.
        album.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(PhotoActivity.resultPhotos);
        assertTrue(activity.isFinishing());
    }

    /**
     * Casts the shadow's content view to the picker list; the cast fails if the dialog holds
     * anything else.
     */
    private static ListView findList(AlertDialog dialog) {
        return (ListView) shadowOf(dialog).getView();
    }

    @Test
    public void dialogLinkToAnAppPageOpensPrivacyActivity() {
        // A bare AppCompatActivity hosts the dialog and records which activities are started from
        // it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageShowDialog dialog = new MessageShowDialog(activity);
        // The link is expected to open PrivacyActivity inside the app with the full URL stored in
        // its static url, rather than going to an outside viewer.
        dialog.setHtmlMessage("请阅读<a href='http://app.example/yhxy.html'>《用户协议》</a>");
        dialog.show();
        TextView message = dialog.findViewById(R.id.tishi2_message);
        Spanned text = (Spanned) message.getText();
        // The offset of the link text, used as a zero-length range to find the span that covers
        // it.
        int link = text.toString().indexOf("用户协议");
        text.getSpans(link, link, ClickableSpan.class)[0].onClick(message);// the span that LinkMovementMethod hands a tap

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://app.example/yhxy.html", PrivacyActivity.url);
    }

    @Test
    public void seekBarDialogOpensOnTheValueItWasGiven() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final int[] confirmed = new int[1];
        SeekBarDialog dialog = new SeekBarDialog(activity);
        // With max 200, min 10 and progress 50, the label must read 50 and the confirm button must
        // report 50. A value offset by the minimum would show 40 or 60 instead.
        dialog.setMaxprogress(200);
        dialog.setMinprogress(10);
        dialog.setProgress(50);
        dialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {
            @Override
            public void onButton1Click(int cur) {
            }

            @Override
            public void onButton2Click(int cur) {
                // Only the second button's value is captured, because that is the confirm path
                // asserted below.
                confirmed[0] = cur;
            }

            @Override
            public void onRealTimeProgressChanged(int cur) {
            }
        });
        dialog.show();

        assertEquals("50", ((TextView) dialog.findViewById(R.id.seekbardialog_size)).getText().toString());
        ((Button) dialog.findViewById(R.id.seekbardialog_bt2)).performClick();
        assertEquals(50, confirmed[0]);
    }

    @Test
    public void picturesAreTurnedUprightByTheirExifOrientation() throws Exception {
        // An 80 by 40 landscape JPEG in internal storage; once it is tagged rotate-90, the upright
        // bitmap must be 40 by 80.
        File photo = TestPictures.write(new File(app.getFilesDir(), "turned.jpg"), 80, 40, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes writes the tag into the file, so rotateImageIfRequired can read it back
        // through the URI.
        exif.saveAttributes();
        // The mutable ARGB_8888 copy is what goes in, so the mutability check below tests what
        // rotateImageIfRequired returns.
        Bitmap decoded = BitmapFactory.decodeFile(photo.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap upright = Utils.rotateImageIfRequired(app, decoded, Utils.getUri(app, photo));
        assertEquals(40, upright.getWidth());
        assertEquals(80, upright.getHeight());
        assertTrue("still mutable for the editors' canvases", upright.isMutable());
    }

    @Test
    public void aSerializedObjectComesBackFromThePreferences() {
        // A preferences file opened directly, the same way the app's font records would be read.
        SharedPreferences sp = app.getSharedPreferences("fontConfig", Context.MODE_PRIVATE);
        FontMessage font = new FontMessage();
        font.fontName = "a.ttf";
        font.isFontDownloaded = true;
        // The key is the font file name plus .png. Both fields must survive the round trip, and a
        // key that was never stored must give null rather than throw.
        IO.saveToShared("a.ttf.png", font, sp);
        FontMessage back = (FontMessage) IO.queryForSharedToObject("a.ttf.png", sp);
        assertEquals("a.ttf", back.fontName);
        assertTrue(back.isFontDownloaded);
        assertNull(IO.queryForSharedToObject("none", sp));
    }
}
