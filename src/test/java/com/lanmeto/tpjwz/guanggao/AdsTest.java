/*
 * Checks how the ad code picks between the two providers named by Publicdata.adtype, "csj" and
 * "gdt", and falls back from one to the other. This is tested for the settings banner, the
 * GGaoActivity interstitial and the splash screens. The tests also check that the in-house ad,
 * paid ad removal or a click count of 10 stop or replace ads. adsOn sets the static Publicdata
 * switches before each test so every ad kind is allowed. Tests then change single flags or write
 * to the "GuangGao" shared preferences before building a screen. In these tests a provider request
 * fills nothing, so each fallback shows as which views or fields end up set.
 */
package com.lanmeto.tpjwz.guanggao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.Ui;
import com.lanmeto.tpjwz.setting.PrivacyActivity;
import com.lanmeto.tpjwz.setting.SettingActivity;
import com.lanmeto.tpjwz.wxapi.PaynoatActivity;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void adsOn() {
        Ui.consent();
        Publicdata.isShowAd = true;
        Publicdata.isShowBanner = true;
        Publicdata.isShowChaPing = true;
        Publicdata.isShowKaiPing = true;
        // The in-house ad is off, so the providers are the ones asked.
        Publicdata.isShowMyAd = false;
        Publicdata.isOnlyOneAd = false;
        Publicdata.isPayNoadvertisement = false;
        // With "csj" here, the settings banner asks "gdt" first, as the comment in the first test
        // describes.
        Publicdata.adtype = "csj";
    }

    /**
     * Two idles let the first provider's failure and the fallback request both run before the
     * container is read.
     */
    private ViewGroup settingsBanner() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Ui.idle();
        Ui.idle();
        return activity.findViewById(R.id.banner_container);
    }

    /**
     * Only the container's direct children are checked.
     */
    private static boolean hasGdtView(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof UnifiedBannerView) return true;
        }
        return false;
    }

    @Test
    public void bannerFallsBackToTheOtherProviderOnceThenStops() {
        // Settings starts with the provider opposite to adtype: GDT first, then CSJ, then nothing more
        ViewGroup container = settingsBanner();
        // Once both providers fail, the only child left is the donate button.
        assertFalse(hasGdtView(container));
        assertEquals(1, container.getChildCount());
        assertEquals("打赏支持,去掉广告", ((Button) container.getChildAt(0)).getText().toString());

        container.getChildAt(0).performClick();
        // The start is looked up on the application's shadow rather than the activity's.
        assertEquals("the donate button opens the tip page", PaynoatActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // the other order: CSJ first, then GDT, which stays after its own no fill
        Publicdata.adtype = "gdt";
        assertTrue(hasGdtView(settingsBanner()));
    }

    @Test
    public void singleProviderHasNoFallback() {
        // With isOnlyOneAd set there is a single "gdt" attempt, and its view is what the container
        // holds.
        Publicdata.isOnlyOneAd = true;
        Publicdata.adtype = "gdt";
        assertTrue(hasGdtView(settingsBanner()));
    }

    @Test
    public void inHouseBannerOpensItsWebsite() {
        // Provider banners are off and the in-house banner is on, with its title and website read
        // from the "GuangGao" preferences.
        Publicdata.isShowBanner = false;
        Publicdata.isShowMyAd = true;
        RuntimeEnvironment.getApplication().getSharedPreferences("GuangGao", Context.MODE_PRIVATE).edit()
                .putString("myadtitle", "我的广告").putString("myadwebsite", "http://app.example/myad.html").commit();
        ViewGroup container = settingsBanner();
        Button banner = (Button) container.getChildAt(0);
        assertEquals("我的广告", banner.getText().toString());
        banner.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());
        // The website reaches PrivacyActivity through its static url field, not the intent.
        assertEquals("http://app.example/myad.html", PrivacyActivity.url);
    }

    @Test
    public void removedAdsAndTheClickCapShowNoBanner() {
        // Paid ad removal leaves the container empty.
        Publicdata.isPayNoadvertisement = true;
        assertEquals(0, settingsBanner().getChildCount());
        Publicdata.isPayNoadvertisement = false;
        // A stored "dianJi" count of 10 also leaves the banner container empty.
        RuntimeEnvironment.getApplication().getSharedPreferences("GuangGao", Context.MODE_PRIVATE).edit()
                .putInt("dianJi", 10).commit();
        assertEquals(0, settingsBanner().getChildCount());
    }

    /**
     * Reads a private GGaoActivity field by reflection; the name must match a declared field
     * exactly, or getDeclaredField throws NoSuchFieldException.
     */
    private static Object field(GGaoActivity activity, String name) throws Exception {
        Field field = GGaoActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void interstitialFallsBackOnceAndStopsAtTheClickCap() throws Exception {
        Publicdata.adtype = "gdt";
        Publicdata.isShowBanner = false;
        GGaoActivity activity = Robolectric.buildActivity(GGaoActivity.class).setup().get();
        // initChaPing is called directly; with adtype "gdt" only the gdt interstitial exists at
        // first.
        activity.initChaPing();
        assertTrue(field(activity, "gdtChaPing") != null);
        assertNull(field(activity, "csjChaPing"));
        Ui.idle();
        Ui.idle();
        assertTrue("GDT filled nothing: CSJ was asked", field(activity, "csjChaPing") != null);
        // initChaPingTimes of 1 shows the fallback to "csj" happened once.
        assertEquals(1, field(activity, "initChaPingTimes"));

        // With the count at 10, a new activity requests neither interstitial.
        RuntimeEnvironment.getApplication().getSharedPreferences("GuangGao", Context.MODE_PRIVATE).edit().putInt("dianJi", 10).commit();
        GGaoActivity capped = Robolectric.buildActivity(GGaoActivity.class).setup().get();
        capped.initChaPing();
        assertNull(field(capped, "gdtChaPing"));
        assertNull(field(capped, "csjChaPing"));
    }

    @Test
    public void splashFallsBackOnceThenShowsTheInHouseSplash() {
        Publicdata.isShowMyAd = true;
        // The static flag is set before the splash is built.
        SplashActivity.isChangeAd = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.idle();
        Ui.idle();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // With the in-house ad on, the finished splash hands over to MySplashActivity.
        assertEquals(MySplashActivity.class.getName(), next.getComponent().getClassName());

        MySplashActivity mine = Robolectric.buildActivity(MySplashActivity.class, next).setup().get();
        // Tapping the in-house splash opens the tip page but leaves the splash open.
        mine.findViewById(R.id.splash_holder).performClick();
        assertEquals(PaynoatActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertFalse(mine.isFinishing());
        // Five seconds of idling lets the splash timer close it.
        Ui.idleFor(5000);
        assertTrue("closes after 5 s", mine.isFinishing());
        MySplashActivity skipped = Robolectric.buildActivity(MySplashActivity.class, next).setup().get();
        skipped.findViewById(R.id.skip_view).performClick();
        assertTrue("跳过 closes it", skipped.isFinishing());
    }

    @Test
    public void splashWithoutInHouseAdJustCloses() {
        SplashActivity.isChangeAd = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.idle();
        Ui.idle();
        assertTrue(splash.isFinishing());
        // Without the in-house ad the splash closes and starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void comingBackFromTheBackgroundShowsTheSplashAgain() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // The process is marked IMPORTANCE_CACHED, so on restart the app counts as returning from
        // the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                controller.get().getApplicationInfo().processName, 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(controller.get().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
        // Stopping and then restarting the same controller triggers the return-from-background
        // path.
        controller.pause().stop();
        controller.restart().start().resume();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash is restarted with the static isChangeAd flag set.
        assertTrue(SplashActivity.isChangeAd);
    }

    @Test
    public void tipPageReportsThatWeChatIsMissing() {
        PaynoatActivity page = Robolectric.buildActivity(PaynoatActivity.class).setup().get();
        // No tip is recorded, so the state line says ads are still on.
        assertEquals("还没有打赏，广告没有去掉", ((TextView) page.findViewById(R.id.paynoat_state)).getText().toString());
        page.findViewById(R.id.paynoat_login).performClick();
        // The needed app is not installed under Robolectric, so login only shows this tip.
        assertEquals("没有安装微信，无法登录和打赏", ((TextView) page.findViewById(R.id.paynoat_tip)).getText().toString());
        page.findViewById(R.id.paynoat_pay).performClick();
        // The pay tap stores no openid and leaves paid ad removal off.
        assertEquals("", page.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("openid", ""));
        assertFalse(Publicdata.isPayNoadvertisement);
    }
}
