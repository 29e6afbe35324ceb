/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry here serves. It fills no ad:
 * every load reports no fill later on the main looper, never inside the load call.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError adError);
}
