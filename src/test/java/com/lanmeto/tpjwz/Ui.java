package com.lanmeto.tpjwz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Test helpers: taps that the app's one-second click guard accepts, and running the main looper. */
public class Ui {
    public static void tap(View view) {
        idleFor(2000);
        forgetLastClick();
        view.performClick();
        idle();
    }

    /** The click guard's time is static and outlives a test, while Robolectric's clock starts again in each. */
    public static void forgetLastClick() {
        try {
            java.lang.reflect.Field last = com.lanmeto.tpjwz.publics.Utils.class.getDeclaredField("lastClickTime");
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
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    public static void consent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("yindao", Context.MODE_PRIVATE).edit().putInt("bz", 1).commit();
    }
}
