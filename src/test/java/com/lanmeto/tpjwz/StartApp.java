/*
 * Renders the launcher screen to a PNG. It starts a StandInServer on a free port and points the
 * http proxy properties at it, then builds ZhuyeActivity from the manifest's launch intent and
 * runs the main looper for one second. It draws the window and, when a dialog shows, draws that
 * dialog over a dimmed screen before writing target/start.png. The server is stopped in finally,
 * even when drawing or writing fails.
 */
package com.lanmeto.tpjwz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import appserver.StandInServer;

/**
 * The start (README): runs the launcher activity in Robolectric, the app's host here, with the stand-in server,
 * and writes a PNG of what the screen shows to target/start.png. Left out of the test run; started by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The server.folder system property chooses the folder the server hands out; without it, a
        // new empty temporary directory is used.
        File folder = new File(System.getProperty("server.folder", Files.createTempDirectory("server").toString()));
        StandInServer server = new StandInServer(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(ZhuyeActivity.class, launch).setup().get();
            // Runs the tasks due within one second of looper time, so dialogs posted during start
            // show in the picture.
            Ui.idleFor(1000);
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the picture matches the screen
            // qualifiers Robolectric uses.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // Black at alpha 100 of 255 dims the screen. The translate centres the dialog
                // across and sets it against the bottom edge; for example, a screen 1000 wide and
                // a dialog 800 wide give an x offset of 100.
                canvas.drawARGB(100, 0, 0, 0);
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, screen.getHeight() - window.getHeight());
                window.draw(canvas);
            }
            File png = new File("target/start.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen of " + launch.getComponent().getShortClassName() + " written to " + png);
        } finally {
            server.stop();
        }
    }
}
