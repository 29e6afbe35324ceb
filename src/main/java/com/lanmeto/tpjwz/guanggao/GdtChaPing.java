/*
 * Loads one qq.e unified interstitial ad in its constructor and acts as its own listener. It shows
 * the ad as soon as onADReceive fires, or tells the ChaPingListener from onNoAD.
 */
package com.lanmeto.tpjwz.guanggao;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通插屏：构造时就加载，加载到就显示，没有广告时通知监听
 */
public class GdtChaPing implements UnifiedInterstitialADListener {
    private UnifiedInterstitialAD iad;
    private ChaPingListener mChaPingListener = null;

    public GdtChaPing(Activity activity) {
        iad = new UnifiedInterstitialAD(activity, "YOUR_GDT_INTERSTITIAL_ID", this);
        iad.loadAD();
    }

    public void setOnChaPingListener(ChaPingListener listener) {
        mChaPingListener = listener;
    }

    @Override
    public void onADReceive() {
        iad.show();
    }

    @Override
    public void onNoAD(AdError adError) {
        // Without a listener, a missing ad passes silently.
        if (mChaPingListener != null) mChaPingListener.onNoChaPingAd();
    }

    public void destroy() {
        if (iad != null) iad.destroy();
    }
}
