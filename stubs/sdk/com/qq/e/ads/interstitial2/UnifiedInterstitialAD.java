/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry here serves. It fills no ad:
 * every load reports no fill later on the main looper, never inside the load call.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdError.postNoFill(new AdError.NoFill() {
            @Override
            public void onNoAD(AdError adError) {
                if (listener != null) listener.onNoAD(adError);
            }
        });
    }

    /**
     * Shows nothing here; GDT shows the loaded interstitial.
     */
    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
