/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry here serves. It fills no ad:
 * every load reports no fill later on the main looper, never inside the load call.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static boolean initialised = false;

    public static void init(Context context, String appId) {
        initialised = true;
    }

    public static boolean isInitialised() {
        return initialised;
    }
}
