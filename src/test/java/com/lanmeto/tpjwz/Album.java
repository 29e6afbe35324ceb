package com.lanmeto.tpjwz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListView;

import com.lanmeto.tpjwz.imagecrop.ShowPictrueActivity;
import com.lanmeto.tpjwz.publics.PhotoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Picks pictures the way a user does: through PhotoActivity and its album, then back to the screen. */
public class Album {
    public static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.register();
    }

    /** The screen has started PhotoActivity; ticks the given files (none: cancels) and returns to the screen. */
    public static void pick(Activity screen, File... files) {
        // Takes the next started-for-result intent, so calls must follow the order in which the
        // screen starts activities.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        if (started == null || !PhotoActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("the screen did not open the album: " + (started == null ? null : started.intent));
        }
        Robolectric.buildActivity(PhotoActivity.class, started.intent).setup();
        AlertDialog album = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) shadowOf(album).getView();
        List<File> wanted = Arrays.asList(files);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by File equality; wanted files that are not in the list are left unticked
            // without any error.
            if (wanted.contains((File) list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        // No files means cancel through the negative button.
        album.getButton(files.length > 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        // The screen always gets RESULT_CANCELED with null data here, whatever was ticked.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Ui.idle();
    }

    /** The screen has started the given activity for a result; builds it from that intent. */
    public static <T extends Activity> T open(Activity screen, Class<T> expected) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        if (started == null || !expected.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + (started == null ? null : started.intent));
        }
        // Kept for returnResult: only the latest open can be answered, and calling returnResult
        // before any open fails on null.
        lastStarted = started;
        T activity = Robolectric.buildActivity(expected, started.intent).setup().get();
        Ui.idle();
        return activity;
    }

    private static ShadowActivity.IntentForResult lastStarted;

    /** Hands the finished activity's result back to the screen that started it with open. */
    public static void returnResult(Activity screen, Activity finished) {
        shadowOf(screen).receiveResult(lastStarted.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Ui.idle();
    }

    /** The picture passes the preview screen (imagecrop.ShowPictrueActivity) unchanged with 选择. */
    public static void choose(Activity screen) {
        // choose is just open, a tap on 选择, and returnResult in that order.
        ShowPictrueActivity preview = open(screen, ShowPictrueActivity.class);
        Ui.tap(preview.findViewById(R.id.select));
        returnResult(screen, preview);
    }
}
