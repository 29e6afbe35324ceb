/*
 * Stand-in for the CSJ (Pangle) ad SDK (com.bytedance.sdk.openadsdk), which no registry here serves. It fills no
 * ad: every load reports no fill later on the main looper, never inside the load call.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager adManager = null;

    public static void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager();
    }

    /** Null until init has run. */
    public static TTAdManager getAdManager() {
        return adManager;
    }
}
