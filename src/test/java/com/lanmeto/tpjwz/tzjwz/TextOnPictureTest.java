package com.lanmeto.tpjwz.tzjwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lanmeto.tpjwz.Album;
import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.TestPictures;
import com.lanmeto.tpjwz.Ui;
import com.lanmeto.tpjwz.imageview.ImageShowActivity;
import com.lanmeto.tpjwz.publics.MySeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TextOnPictureTest {
    @Before
    public void setUp() throws Exception {
        Album.grantStorage();
        Publicdata.isjiagong = false;
    }

    static void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.imput_edit)).setText(text);
        dialog.findViewById(R.id.imput_bt2).performClick();
    }

    static File savedPicture(android.app.Activity screen) throws InterruptedException {
        Ui.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        File saved = new File(viewer.getExtras().getString("path"));
        assertEquals(screen.getExternalFilesDir(Publicdata.PIC_FILE_PATH_androidQ), saved.getParentFile());
        return saved;
    }

    @Test
    public void captionIsPlacedStyledAndSaved() throws Exception {
        File picture = TestPictures.write(new File(Album.pictures(), "photo.jpg"), 400, 300, Bitmap.CompressFormat.JPEG);
        TzjwzActivity screen = Robolectric.buildActivity(TzjwzActivity.class).setup().get();
        Ui.idle();
        Album.pick(screen, picture);
        Album.choose(screen);

        type("");
        assertEquals("您没有输入！", ShadowToast.getTextOfLatestToast());
        type("图中文字");
        TzjwzView view = screen.findViewById(R.id.tzjwzView);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 130, 160, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 130, 160, 0));
        ((MySeekBar) screen.findViewById(R.id.tpjwz_seekBar_dx)).setMyProgress(120);

        Ui.tap(screen.findViewById(R.id.tpjwz_wzys));
        Dialog kinds = ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView list = kinds.findViewById(R.id.dialoglists_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 800, 800);
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.color_1).performClick();

        Ui.tap(screen.findViewById(R.id.tpjwz_bc));
        File saved = savedPicture(screen);
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        Bitmap source = BitmapFactory.decodeFile(picture.getPath());
        assertEquals(source.getWidth(), result.getWidth());
        int white = TestPictures.count(result, Color.WHITE);
        assertTrue("the white caption is on the picture: " + white, white > TestPictures.count(source, Color.WHITE) + 200);
    }
}
