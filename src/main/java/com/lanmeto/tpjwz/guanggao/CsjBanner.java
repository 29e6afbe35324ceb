/*
 * Fills a FrameLayout with a full-width support button, then asks the openadsdk SDK for one
 * express banner and swaps the button for the ad view when it loads. Tapping the button opens
 * PaynoatActivity. Callers construct it, may set a BannerListener, call loadAd, call
 * setOnConfigurationChanged after the screen size changes, and call destroy at the end. The
 * listener hears only about load errors.
 */
package com.lanmeto.tpjwz.guanggao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lanmeto.tpjwz.wxapi.PaynoatActivity;

import java.util.List;

/**
 * 穿山甲Banner：和GdtBanner一样，广告到来之前容器里显示打赏按钮，没有广告时通知监听
 */
public class CsjBanner {
    /**
     * Holds the support button until a load succeeds, and afterwards only the ad view.
     */
    public FrameLayout mExpressContainer;
    private Activity activity;
    private BannerListener mBannerListener = null;
    private TTNativeExpressAd mTTAd;
    private Button qugg;
    private String TAG = "CsjBanner";

    public CsjBanner(Activity activity, int bannerContainerId) {
        this.activity = activity;
        mExpressContainer = (FrameLayout) activity.findViewById(bannerContainerId);
        mExpressContainer.removeAllViews();
        qugg = new Button(activity);
        qugg.setText("打赏支持,去掉广告");
        qugg.setTextColor(Color.WHITE);
        qugg.setBackgroundColor(Color.parseColor("#F4B400"));
        qugg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mExpressContainer.addView(qugg, getBannerLayoutParams());
        qugg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CsjBanner.this.activity.startActivity(new Intent(CsjBanner.this.activity, PaynoatActivity.class));
            }
        });
    }

    public void setOnBannerListener(BannerListener mBannerListener) {
        this.mBannerListener = mBannerListener;
    }

    /**
     * Re-sizes only the support button to the new screen width; an ad view already added keeps the
     * parameters it was given at load time.
     */
    public void setOnConfigurationChanged() {
        if (qugg != null) qugg.setLayoutParams(getBannerLayoutParams());
    }

    private FrameLayout.LayoutParams getBannerLayoutParams() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Width is the full screen width and height keeps a 6.4:1 ratio, e.g. 1080 px wide gives
        // Math.round(168.75) = 169 px tall.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round((float) screenSize.x / (float) 6.4));
    }

    public void loadAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CSJ_BANNER_ID")
                .setExpressViewAcceptedSize(600, 90)
                .build();
        // TTAdManagerHolder.get initializes the SDK on first use, so loadAd needs no separate init
        // call.
        TTAdManagerHolder.get(activity).createAdNative(activity).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: " + code + ", " + message);
                // Makes sure the button shows in place of the missing ad before the listener is
                // told.
                qugg.setVisibility(View.VISIBLE);
                if (mBannerListener != null) mBannerListener.onNoBannerAd();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the button in place and does not reach the listener.
                if (ads == null || ads.size() == 0) return;
                mTTAd = ads.get(0);
                // The button is removed here, and only the first ad of the list is shown.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(mTTAd.getExpressAdView(), getBannerLayoutParams());
            }
        });
    }

    public void destroy() {
        if (mTTAd != null) mTTAd.destroy();
    }
}
