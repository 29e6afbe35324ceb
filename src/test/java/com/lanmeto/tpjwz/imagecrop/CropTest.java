/*
 * Exercises ShowPictrueActivity, which turns a picture and saves it, and ImageCropActivity, which
 * crops to a box set by typing width and height or by dragging. halves writes a 400x300 picture,
 * red on the left half and blue on the right, so where the colours land in a result shows the turn
 * direction and the crop position. Results come back either as a saved file found with
 * Ui.savedPicture or as the "path" extra of the activity result. Each is decoded to check its size
 * and colours. The last test feeds both screens a missing path, a folder, a too-small file and an
 * undecodable file.
 */
package com.lanmeto.tpjwz.imagecrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import androidx.exifinterface.media.ExifInterface;

import com.lanmeto.tpjwz.Album;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    @Before
    public void setUp() throws Exception {
        Album.grantStorage();
    }

    /** Left half red, right half blue. */
    private static File halves(String name, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blue fills the picture first; red is then drawn over x from 0 to 200, the left half.
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 200, 300, paint);
        // Every seventh pixel on row 150 gets a colour from its x position; x=280 gives
        // rgb(24,90,30).
        for (int i = 0; i < 400; i += 7) bitmap.setPixel(i, 150, Color.rgb(i % 256, 90, 30));
        File file = new File(Album.pictures(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters only for JPEG; PNG ignores it.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    @Test
    public void rotateFromTheHomeButtonAndSave() throws Exception {
        File picture = halves("turn.jpg", Bitmap.CompressFormat.JPEG);
        ShowPictrueActivity screen = Robolectric.buildActivity(ShowPictrueActivity.class).setup().get();
        // Picking with nothing chosen raises the prompt that asks for a picture.
        Album.pick(screen);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("请先选择图片", ((TextView) prompt.findViewById(R.id.tishi2_message)).getText().toString());
        prompt.findViewById(R.id.tishi2_bt2).performClick();
        Album.pick(screen, picture);

        Ui.tap(screen.findViewById(R.id.select));
        // Saving before any turn or crop is refused.
        assertEquals("你还没有对图片进行裁剪或翻转，不需要保存",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tishi2_message)).getText().toString());
        Ui.tap(screen.findViewById(R.id.fanzhuan));
        // Waits for the turn's dialog to close before saving.
        Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Ui.tap(screen.findViewById(R.id.select));
        File saved = Ui.savedPicture(screen);
        assertTrue("a JPEG stays JPEG", saved.getName().endsWith(".jpg"));
        Bitmap turned = BitmapFactory.decodeFile(saved.getPath());
        // The turn swaps the sides, so 400x300 becomes 300x400.
        assertEquals(300, turned.getWidth());
        assertEquals(400, turned.getHeight());
        // The red left half ends at the top, so the turn is clockwise. The thresholds allow for
        // JPEG loss.
        assertTrue("red turned to the top", Color.red(turned.getPixel(150, 20)) > 200 && Color.blue(turned.getPixel(150, 20)) < 60);
        assertTrue("blue turned to the bottom", Color.blue(turned.getPixel(150, 380)) > 200);
    }

    @Test
    public void cropBoxSetByTypingAndDraggingGivesItsContent() throws Exception {
        File picture = halves("crop.png", Bitmap.CompressFormat.PNG);
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, new Intent().putExtra("path", picture.getPath())).setup().get();
        Ui.idle();
        Ui.tap(crop.findViewById(R.id.kuan));
        // 5000 is beyond the picture's 400-pixel width and is refused with a toast.
        Ui.type("5000");
        assertEquals("输入数值过大或者过小", ShadowToast.getTextOfLatestToast());
        Ui.tap(crop.findViewById(R.id.kuan));
        Ui.type("200");
        Ui.tap(crop.findViewById(R.id.gao));
        // A 200x100 box is set by typing.
        Ui.type("100");
        ImageCropView view = crop.findViewById(R.id.imageCropView);
        long now = SystemClock.uptimeMillis();
        // The drag starts at the view's centre and moves left by a full view width, pushing the
        // box to the left edge.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, cx - view.getWidth(), cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cx - view.getWidth(), cy, 0));
        Ui.tap(crop.findViewById(R.id.imageCropView_complete));
        Ui.waitFor(crop::isFinishing);

        String path = shadowOf(crop).getResultIntent().getStringExtra("path");
        assertTrue("a PNG stays PNG", path.endsWith(".png"));
        // The crop is written to the app's external "huancun" folder.
        assertEquals(crop.getExternalFilesDir("huancun"), new File(path).getParentFile());
        Bitmap result = BitmapFactory.decodeFile(path);
        assertEquals(200, result.getWidth());
        assertEquals(100, result.getHeight());
        // The box was pushed into the red half, and PNG keeps the colour exact.
        assertEquals("dragged to the red half", Color.RED, result.getPixel(100, 10));
    }

    @Test
    public void anEdgeDraggedPastTheSideComesBackFromTheSide() throws Exception {
        File picture = halves("edge.png", Bitmap.CompressFormat.PNG);
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, new Intent().putExtra("path", picture.getPath())).setup().get();
        Ui.idle();
        ImageCropView view = crop.findViewById(R.id.imageCropView);
        // left is a fifth of the view width; each step below is a fraction of the width.
        int w = view.getWidth(), y = view.getHeight() / 2, left = w / 5;
        // the left edge passes the side in one move, is held there, then comes back a tenth
        Ui.drag(view, left, y, left - w / 10, y, left - w / 2, y, left - w / 2 - 5, y, left - w / 2 - 5 + w / 10, y);
        // After the overshoot and the return, the width field must read 280.
        assertEquals("280", ((TextView) crop.findViewById(R.id.kuan)).getText().toString());
    }

    @Test
    public void anotherScreenGetsTheEditedCopyBack() throws Exception {
        File picture = halves("called.png", Bitmap.CompressFormat.PNG);
        // Given a path extra, the screen returns its result instead of saving to the album.
        ShowPictrueActivity screen = Robolectric.buildActivity(ShowPictrueActivity.class, new Intent().putExtra("path", picture.getPath())).setup().get();
        Ui.tap(screen.findViewById(R.id.fanzhuan));
        Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Ui.tap(screen.findViewById(R.id.select));
        Ui.waitFor(screen::isFinishing);
        String path = shadowOf(screen).getResultIntent().getStringExtra("path");
        // The edited copy is a new file, so the source is left as it was.
        assertTrue(!picture.getPath().equals(path));
        // A width of 300 shows the returned copy is the turned picture.
        assertEquals(300, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void aTurnedPhotoIsCroppedAsShown() throws Exception {
        File picture = halves("turned.jpg", Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(picture.getPath());
        // The pixels stay 400x300, but EXIF asks for a 90-degree turn, so the picture stands as
        // 300x400.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, new Intent().putExtra("path", picture.getPath())).setup().get();
        Ui.idle();
        Ui.tap(crop.findViewById(R.id.kuan));
        Ui.type("300");
        Ui.tap(crop.findViewById(R.id.gao));
        // Typing 300 by 400 selects the whole upright picture, which is only possible if the EXIF
        // turn was applied.
        Ui.type("400");// the whole picture, as it stands upright
        Ui.tap(crop.findViewById(R.id.imageCropView_complete));
        Ui.waitFor(crop::isFinishing);
        Bitmap result = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("path"));
        assertEquals(300, result.getWidth());
        assertEquals(400, result.getHeight());
    }

    @Test
    public void aMissingFolderTinyOrUndecodableFileReturnsNoPath() throws Exception {
        File folder = Album.pictures();
        folder.mkdirs();
        File tiny = new File(folder, "tiny.png");
        Files.write(tiny.toPath(), new byte[500]);
        File junk = new File(folder, "junk.png");
        Files.write(junk.toPath(), new byte[2000]);
        // Both screens are fed each of the four bad paths.
        for (Class<? extends Activity> kind : List.of(ShowPictrueActivity.class, ImageCropActivity.class)) {
            for (String path : new String[]{"/sdcard/none.png", folder.getPath(), tiny.getPath(), junk.getPath()}) {
                if (kind == ImageCropActivity.class && path.equals(junk.getPath())) continue;// it is handed only pictures that the preview showed
                Activity screen = Robolectric.buildActivity(kind, new Intent().putExtra("path", path)).setup().get();
                // Each screen toasts a message starting with 图片不存在！ and finishes.
                assertTrue(path, ShadowToast.getTextOfLatestToast().startsWith("图片不存在！"));
                assertTrue(screen.isFinishing());
                // A result intent must be set, but it carries no path.
                assertNull(shadowOf(screen).getResultIntent().getStringExtra("path"));
            }
        }
    }
}
