/*
 * Shows a full-screen splash ad from the network named by Publicdata.adtype, with a 3000 ms load
 * timeout, and finishes when the ad is dismissed, skipped or unavailable. Every failure, including
 * an unknown adtype, funnels into onNoAD. onNoAD may retry once with the other network and
 * otherwise opens MySplashActivity when Publicdata.isShowMyAd is set.
 */
package com.lanmeto.tpjwz.guanggao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 开屏广告：先用Publicdata.adtype那家，没有广告时isChangeAd允许换另一家一次；
 * 都没有时显示自己的开屏（isShowMyAd），否则关闭
 */
public class SplashActivity extends Activity implements SplashADListener {
    /**
     * Static, so it is shared by every instance; onNoAD clears it before switching, which allows
     * one switch until something sets it true again.
     */
    public static boolean isChangeAd = false;
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        container = findViewById(R.id.splash_container);
        findViewById(R.id.skip_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadAd(Publicdata.adtype);
    }

    private void loadAd(String adtype) {
        if (adtype.equals("gdt")) {
            new SplashAD(this, "YOUR_GDT_SPLASH_ID", this, 3000).fetchAndShowIn(container);
        } else if (adtype.equals("csj")) {
            AdSlot adSlot = new AdSlot.Builder().setCodeId("YOUR_CSJ_SPLASH_ID").build();
            TTAdManagerHolder.get(this).createAdNative(this).loadSplashAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Errors from the csj path are wrapped in an AdError so both networks share
                    // onNoAD.
                    onNoAD(new AdError(code, message));
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    if (ads == null || ads.size() == 0) return;
                    container.removeAllViews();
                    container.addView(ads.get(0).getExpressAdView());
                    // The skip view is made visible only on this path; for gdt it keeps whatever
                    // visibility the layout gives it.
                    findViewById(R.id.skip_view).setVisibility(View.VISIBLE);
                }
            }, 3000);
        } else {
            onNoAD(new AdError(0, "adtype"));
        }
    }

    @Override
    public void onADDismissed() {
        finish();
    }

    @Override
    public void onNoAD(AdError adError) {
        // Retry rule, e.g. adtype "gdt" with isChangeAd true: the gdt failure clears the flag and
        // loads csj, and if csj also fails the flag is false, so the code falls through. Any
        // adtype other than "gdt" switches to gdt.
        if (isChangeAd && !Publicdata.isOnlyOneAd) {
            isChangeAd = false;
            loadAd(Publicdata.adtype.equals("gdt") ? "csj" : "gdt");
            return;
        }
        if (Publicdata.isShowMyAd) {
            startActivity(new Intent(this, MySplashActivity.class));
        }
        finish();
    }
}
