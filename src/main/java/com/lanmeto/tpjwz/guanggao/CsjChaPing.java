/*
 * Starts loading one openadsdk interaction express ad when it is constructed. When the ad arrives,
 * its view is shown in a plain Dialog on the given activity; a load error goes to the
 * ChaPingListener instead. The listener field is read when the callback runs, so setting it right
 * after construction is enough.
 */
package com.lanmeto.tpjwz.guanggao;

import android.app.Activity;
import android.app.Dialog;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 穿山甲插屏：构造时就加载，加载到就在对话框里显示，没有广告时通知监听
 */
public class CsjChaPing {
    private ChaPingListener mChaPingListener = null;
    private TTNativeExpressAd mTTAd;

    public CsjChaPing(final Activity activity) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CSJ_INTERSTITIAL_ID")
                .setExpressViewAcceptedSize(300, 300)
                .build();
        TTAdManagerHolder.get(activity).createAdNative(activity).loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (mChaPingListener != null) mChaPingListener.onNoChaPingAd();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Skipped when the activity is finishing, so no dialog is attached to a window
                // that is going away.
                if (ads == null || ads.size() == 0 || activity.isFinishing()) return;
                mTTAd = ads.get(0);
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(mTTAd.getExpressAdView());
                dialog.show();
            }
        });
    }

    public void setOnChaPingListener(ChaPingListener listener) {
        mChaPingListener = listener;
    }

    public void destroy() {
        if (mTTAd != null) mTTAd.destroy();
    }
}
