package com.lanmeto.tpjwz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.tpjwz.imageview.ImageShowActivity;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: taps that the app's one-second click guard accepts, and running the main looper. */
public class Ui {
    public static void tap(View view) {
        // Two seconds of looper time plus a reset of lastClickTime mean the one-second guard never
        // swallows this click.
        idleFor(2000);
        forgetLastClick();
        view.performClick();
        idle();
    }

    /** The click guard's time is static and outlives a test, while Robolectric's clock starts again in each. */
    public static void forgetLastClick() {
        try {
            // The field is set by reflection because it is not reachable from the test.
            Field last = com.lanmeto.tpjwz.publics.Utils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, for work that comes back from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s. A time-out returns silently, so callers assert
        // the condition afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // The real sleep gives other threads time. idle then runs what they posted to the main
            // looper.
            Thread.sleep(25);
            idle();
        }
    }

    public static void consent() {
        // commit writes synchronously, so the value is in place before an activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("yindao", Context.MODE_PRIVATE).edit().putInt("bz", 1).commit();
    }

    /** Taps row `position` of the latest ListDialog or ImagelistDialog. */
    public static void pickFromList(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.dialoglists_recyclerView);
        // Measured and laid out by hand so the rows exist as children. 3000 px of height leaves
        // room for the rows the tests tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 3000);
        // The child index equals the adapter position only while the list is scrolled to the top,
        // as it is after this fresh layout.
        View row = list.getChildAt(position);
        View image = row.findViewById(R.id.image_item);// a picture grid (ImagelistDialog) takes the tap on the picture
        (image != null ? image : row).performClick();
        idle();
    }

    /** Types into the latest TextInputDialog and presses its second button. */
    public static void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.imput_edit)).setText(text);
        dialog.findViewById(R.id.imput_bt2).performClick();
        idle();
    }

    /** The screen saved a picture with SavePicAndShow, which opened the viewer on it: that file. */
    public static File savedPicture(Activity screen) throws InterruptedException {
        // The save can finish off the main thread, so the test waits until the viewer start is
        // recorded.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivityForResult().intent;
        Assert.assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        File saved = new File(viewer.getExtras().getString("path"));
        // Saved pictures must land in the app's external files folder under
        // PIC_FILE_PATH_androidQ.
        Assert.assertEquals(screen.getExternalFilesDir(Publicdata.PIC_FILE_PATH_androidQ), saved.getParentFile());
        return saved;
    }

    /** A finger down and up in the middle of a view (the ImageTextButtons act on the release). */
    public static void press(View view) {
        idleFor(50);
        // A view with zero width was never laid out, and its centre would fall at 0,0.
        if (view.getWidth() == 0) throw new AssertionError("not laid out: " + view);
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Down and up share one time stamp, so the press reads as a tap and not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** BACK, as the key event the screens handle in dispatchKeyEvent. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The newest MessageShowDialog still showing (the album's dialog may have come after it). */
    public static Dialog prompt() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks newest first and skips dismissed dialogs and those without the tishi2 layout.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.tishi2_title) != null) return dialogs.get(i);
        }
        throw new AssertionError("no prompt is showing");
    }

    /** A finger pressed at the first point, moved through the others and lifted at the last. */
    public static void drag(View view, int... points) {
        // points holds x,y pairs and needs an even count of at least two. drag(v, 0,0, 50,0,
        // 100,0) presses at (0,0), moves through (50,0) and (100,0), and lifts at (100,0). All
        // events share one time, and the looper is not run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], 0));
    }
}
