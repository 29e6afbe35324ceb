/*
 * Base activity that fills the view R.id.banner_container with a banner and prepares an
 * interstitial. It picks among the GdtBanner, CsjBanner and MyBanner helpers using the static
 * flags in Publicdata and two preference files. onCreate starts the banner only once the "yindao"
 * preferences hold a "bz" value. initBaner and initChaPing skip ads once the "GuangGao" click
 * count "dianJi" reaches 10. The helpers report a failed load through BannerListener and
 * ChaPingListener, so this class can destroy that provider and retry once with the other. onStop
 * records whether the app process left the foreground, and the next onStart uses that to rebuild
 * the interstitial and possibly show SplashActivity.
 */
package com.lanmeto.tpjwz.guanggao;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.qq.e.ads.banner2.UnifiedBannerView;

import java.util.List;

public class GGaoActivity extends AppCompatActivity implements BannerListener, ChaPingListener {
    /**
     * While false, initBaner uses the provider named in Publicdata.adtype; while true, it uses the
     * other one of "gdt" and "csj". onNoBannerAd flips it.
     */
    protected boolean isChangeBannerAd = false;//用于不同广告切换
    protected boolean isChangeChaPingAd = false;//用于不同广告切换

    /**
     * Protected so subclasses can turn off both the network banner and MyBanner in initBaner.
     */
    protected boolean isNoBanner = false;
    protected boolean isNoChaPing = false;

    /**
     * Fallback counters: the onNo...Ad callbacks act only while their counter is 0, so each ad
     * kind switches provider at most once per activity instance.
     */
    private int initBannerTimes = 0;
    private int initChaPingTimes = 0;

    private GdtBanner gdtBanner = null;
    private CsjBanner csjBanner = null;
    private MyBanner myBanner = null;
    private CsjChaPing csjChaPing = null;
    private GdtChaPing gdtChaPing = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Helpers size their views from the current screen width, so after a rotation each
        // existing helper recomputes its layout params.
        if (gdtBanner != null) gdtBanner.setOnConfigurationChanged();
        if (csjBanner != null) csjBanner.setOnConfigurationChanged();
        if (myBanner != null) myBanner.setOnConfigurationChanged();
    }

    @Override
    public void onNoBannerAd() {
        // Example with mixed providers: the first failure finds initBannerTimes 0, destroys the
        // failed banner, flips the flag and builds the other provider. A second failure finds 1
        // and does nothing.
        if (initBannerTimes < 1 && !Publicdata.isOnlyOneAd) {
            if (gdtBanner != null) gdtBanner.destroy();
            if (csjBanner != null) csjBanner.destroy();
            isChangeBannerAd = !isChangeBannerAd;//切换到另一家广告
            initBaner();//动态的加载广告和布局
            Log.e("Banner - onNoAd", "initTimes: " + initBannerTimes);
            initBannerTimes++;
        }
    }

    @Override
    public void onNoChaPingAd() {
        // Same one-shot fallback as onNoBannerAd, applied to the interstitial helpers and their
        // own counter.
        if (initChaPingTimes < 1 && !Publicdata.isOnlyOneAd) {
            if (gdtChaPing != null) gdtChaPing.destroy();
            if (csjChaPing != null) csjChaPing.destroy();
            isChangeChaPingAd = !isChangeChaPingAd;//切换到另一家广告
            initChaPing();//动态的加载广告和布局
            Log.e("ChaPing - onNoAd", "initTimes: " + initChaPingTimes);
            initChaPingTimes++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean agree = true;
        SharedPreferences fsBZGG = getSharedPreferences("yindao", Context.MODE_PRIVATE);
        // A missing "bz" value reads as the default -1, so no banner is loaded here.
        if (fsBZGG == null || fsBZGG.edit() == null || fsBZGG.getInt("bz", -1) == -1) {
            agree = false;
        }
        if (agree) {
            initBaner();
            Log.e("GGaoActivity", "agree == true");
        } else {
            Log.e("GGaoActivity", "agree == false");
        }
    }

    /**
     * 初始化Banner
     */
    public void initBaner() {
        // initBaner needs a content view that already holds R.id.banner_container, because each
        // helper looks it up when it is constructed.
        boolean agree = false;
        SharedPreferences fsBZGG = getSharedPreferences("GuangGao", Context.MODE_PRIVATE);
        // Ads stay allowed while "dianJi" is below 10. A missing key reads as -1, which also
        // counts as allowed.
        if (fsBZGG == null || fsBZGG.edit() == null || fsBZGG.getInt("dianJi", -1) < 10) {
            agree = true;
        }
        if (agree && !Publicdata.isPayNoadvertisement && !isNoBanner) {
            if (Publicdata.isShowAd && Publicdata.isShowBanner) {
                // Single-provider mode uses exactly adtype. An adtype other than "gdt" or "csj"
                // loads no network banner.
                if (Publicdata.isOnlyOneAd) {
                    if (Publicdata.adtype.equals("gdt")) {
                        gdtBanner = new GdtBanner(this, R.id.banner_container);
                        gdtBanner.setOnBannerListener(this);
                        // getBanner only creates the view and attaches it to the container; loadAD
                        // is what requests the ad.
                        UnifiedBannerView mBV = gdtBanner.getBanner();
                        mBV.loadAD();
                    } else if (Publicdata.adtype.equals("csj")) {
                        csjBanner = new CsjBanner(this, R.id.banner_container);
                        csjBanner.setOnBannerListener(this);
                        csjBanner.loadAd();
                    }
                } else {//组合判断
                    // Example: with adtype "gdt" and the flag set after a failure, CsjBanner is
                    // built instead.
                    if (isChangeBannerAd) {
                        if (Publicdata.adtype.equals("gdt")) {
                            csjBanner = new CsjBanner(this, R.id.banner_container);
                            csjBanner.setOnBannerListener(this);
                            csjBanner.loadAd();
                        } else if (Publicdata.adtype.equals("csj")) {
                            gdtBanner = new GdtBanner(this, R.id.banner_container);
                            gdtBanner.setOnBannerListener(this);
                            UnifiedBannerView mBV = gdtBanner.getBanner();
                            mBV.loadAD();
                        }
                    } else {
                        if (Publicdata.adtype.equals("gdt")) {
                            gdtBanner = new GdtBanner(this, R.id.banner_container);
                            gdtBanner.setOnBannerListener(this);
                            UnifiedBannerView mBV = gdtBanner.getBanner();
                            mBV.loadAD();
                        } else if (Publicdata.adtype.equals("csj")) {
                            csjBanner = new CsjBanner(this, R.id.banner_container);
                            csjBanner.setOnBannerListener(this);
                            csjBanner.loadAd();
                        }
                    }
                }
            }
            // MyBanner is added to the same container on top of whichever network banner was
            // chosen, and it ignores isShowBanner.
            if (Publicdata.isShowAd && Publicdata.isShowMyAd && !isNoBanner) {
                myBanner = new MyBanner(this, R.id.banner_container);
                myBanner.loadAd();
            }
        }
    }

    /**
     * 初始化插屏
     */
    public void initChaPing() {
        boolean agree = false;
        SharedPreferences fsBZGG = getSharedPreferences("GuangGao", Context.MODE_PRIVATE);
        if (fsBZGG == null || fsBZGG.edit() == null || fsBZGG.getInt("dianJi", -1) < 10) {
            agree = true;
        }

        // The interstitial helpers are only constructed here and given this activity as listener.
        if (agree && !Publicdata.isPayNoadvertisement && !isNoChaPing && Publicdata.isShowAd && Publicdata.isShowChaPing) {
            if (Publicdata.isOnlyOneAd) {
                if (Publicdata.adtype.equals("gdt")) {
                    gdtChaPing = new GdtChaPing(this);
                    gdtChaPing.setOnChaPingListener(this);
                } else if (Publicdata.adtype.equals("csj")) {
                    csjChaPing = new CsjChaPing(this);
                    csjChaPing.setOnChaPingListener(this);
                }
            } else {
                if (isChangeChaPingAd) {
                    if (Publicdata.adtype.equals("gdt")) {
                        csjChaPing = new CsjChaPing(this);
                        csjChaPing.setOnChaPingListener(this);
                    } else if (Publicdata.adtype.equals("csj")) {
                        gdtChaPing = new GdtChaPing(this);
                        gdtChaPing.setOnChaPingListener(this);
                    }
                } else {
                    if (Publicdata.adtype.equals("gdt")) {
                        gdtChaPing = new GdtChaPing(this);
                        gdtChaPing.setOnChaPingListener(this);
                    } else if (Publicdata.adtype.equals("csj")) {
                        csjChaPing = new CsjChaPing(this);
                        csjChaPing.setOnChaPingListener(this);
                    }
                }
            }
        }
    }

    /**
     * 开屏
     */
    public void startSplashActivity() {
        boolean agree = true;
        SharedPreferences fsBZGG = getSharedPreferences("GuangGao", Context.MODE_PRIVATE);
        // The flag is inverted here: agree becomes true only when "dianJi" is 10 or more, so the
        // splash opens only while the count is under 10 or unset.
        if (fsBZGG == null || fsBZGG.edit() == null || fsBZGG.getInt("dianJi", -1) < 10) {
            agree = false;
        }
        if (!agree && !Publicdata.isPayNoadvertisement && Publicdata.isShowAd && Publicdata.isShowKaiPing) {
            // Sets a static flag on SplashActivity before launching it with request code 0.
            SplashActivity.isChangeAd=true;
            Intent intent = new Intent();
            intent.setClass(this, SplashActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 强制关闭banner
     */
    protected void closeBanner() {
        // Network banners are destroyed and their containers hidden. MyBanner has no destroy, so
        // it is only hidden.
        if (gdtBanner != null) {
            gdtBanner.destroy();
            if (gdtBanner.bannerContainer != null)
                gdtBanner.bannerContainer.setVisibility(View.GONE);
        }
        if (csjBanner != null) {
            csjBanner.destroy();
            if (csjBanner.mExpressContainer != null)
                csjBanner.mExpressContainer.setVisibility(View.GONE);
        }
        if (myBanner != null) {
            if (myBanner.mExpressContainer != null)
                myBanner.mExpressContainer.setVisibility(View.GONE);
        }
    }


    /**
     * 判断程序当前的状态（前台/后台）
     */
    private boolean isCurrentRunningForeground = true; //记录前后台，初始化为true
    @Override
    protected void onStart() {
        super.onStart();
        // The flag starts true and only onStop can clear it, so this branch runs only when
        // returning from the background. The interstitial is then rebuilt from scratch and the
        // splash may be shown.
        if (!isCurrentRunningForeground) {
            Log.d("GGaoActivity", ">>>>>>>>>>>>>>>>>>>切到前台 activity process");
            isCurrentRunningForeground = true;
            //插屏
            if (gdtChaPing != null) gdtChaPing.destroy();
            if (csjChaPing != null) csjChaPing.destroy();
            initChaPing();
            //开屏
            startSplashActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        boolean agree = true;
        SharedPreferences fsBZGG = getSharedPreferences("yindao", Context.MODE_PRIVATE);
        // Without a "bz" value the foreground flag keeps its last value, so a return from the
        // background is not detected.
        if (fsBZGG == null || fsBZGG.getInt("bz", -1) == -1) {
            agree = false;
        }
        if (agree) {
            isCurrentRunningForeground = isRunningForeground();
            if (!isCurrentRunningForeground) {
                Log.d("GGaoActivity", ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
            }
        }
    }

    /**
     * Returns true only if some running process has IMPORTANCE_FOREGROUND and a name equal to this
     * app's process name.
     */
    public boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        String packageName = this.getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcess.processName.equals(packageName)) {
                    Log.d("GGaoActivity", "EntryActivity isRunningForeGround");
                    return true;
                }
            }
        }
        Log.d("GGaoActivity", "EntryActivity isRunningBackGround");
        return false;
    }

    /**
     * LifeCycle
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MyBanner holds no SDK object, so only the four provider helpers are destroyed.
        if (gdtBanner != null) gdtBanner.destroy();
        if (csjBanner != null) csjBanner.destroy();
        if (gdtChaPing != null) gdtChaPing.destroy();
        if (csjChaPing != null) csjChaPing.destroy();
    }


}
