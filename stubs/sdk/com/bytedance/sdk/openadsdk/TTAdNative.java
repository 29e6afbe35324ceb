/*
 * Stand-in for the CSJ (Pangle) ad SDK (com.bytedance.sdk.openadsdk), which no registry here serves. It fills no
 * ad: every load reports no fill later on the main looper, never inside the load call.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {
    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        postNoFill(listener);
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        postNoFill(listener);
    }

    /**
     * The timeout is ignored here; Pangle gives up after it.
     */
    public void loadSplashAd(AdSlot adSlot, NativeExpressAdListener listener, int timeout) {
        postNoFill(listener);
    }

    private void postNoFill(final NativeExpressAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(20001, "没有广告");
            }
        });
    }
}
