/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry here serves. It fills no ad:
 * every load reports no fill later on the main looper, never inside the load call.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Ignored here; GDT refreshes the banner on it.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        AdError.postNoFill(new AdError.NoFill() {
            @Override
            public void onNoAD(AdError adError) {
                if (listener != null) listener.onNoAD(adError);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
