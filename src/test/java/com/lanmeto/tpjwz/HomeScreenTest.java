/*
 * Tests what the launcher's home screen does on start, with Robolectric running the app against a
 * local HTTP server that the AppServer rule reaches through the http.proxyHost and http.proxyPort
 * properties. Each test writes the JSON files the server hands out with serve, seeds
 * SharedPreferences, starts ZhuyeActivity with start, then runs the main looper through the Ui
 * helpers until results from other threads arrive. freshStart clears the static ad flags in
 * Publicdata and GDTAdSdk's private initialised flag before every test, so one test's static
 * values do not leak into the next. Dialogs are found through ShadowDialog and read through their
 * tishi2 title and message views.
 */
package com.lanmeto.tpjwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmeto.tpjwz.guanggao.SplashActivity;
import com.lanmeto.tpjwz.setting.PrivacyActivity;
import com.lanmeto.tpjwz.setting.SettingActivity;
import com.lanmeto.tpjwz.wxapi.PaynoatActivity;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class HomeScreenTest {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, used to move stored times one or more days into the
     * past or the future.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    @Rule
    public final AppServer server = new AppServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() throws Exception {
        Publicdata.isShowAd = false;
        Publicdata.isShowBanner = false;
        Publicdata.isShowChaPing = false;
        Publicdata.isShowKaiPing = false;
        Publicdata.isShowMyAd = false;
        Publicdata.isOnlyOneAd = false;
        Publicdata.isPayNoadvertisement = false;
        // The flag is a private static field, so it is reached by reflection and set with a null
        // target; after this, GDTAdSdk.isInitialised() reports only what the current test started.
        Field initialised = GDTAdSdk.class.getDeclaredField("initialised");
        initialised.setAccessible(true);
        initialised.setBoolean(null, false);
    }

    /** The launcher activity, started as the manifest starts it. */
    private ZhuyeActivity start() throws InterruptedException {
        // Taking the intent from the package manager and checking its class proves the manifest's
        // launcher is ZhuyeActivity, so the tests start the app by its real entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ZhuyeActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume; the idle after it runs the
        // tasks those steps posted to the main looper.
        ZhuyeActivity home = Robolectric.buildActivity(ZhuyeActivity.class, launch).setup().get();
        Ui.idle();
        return home;
    }

    /**
     * Stores bz = 1 in "yindao", the value firstStartAsksForConsentBeforeAnyAdSdk sees written
     * when the user agrees, so the app starts as if consent had been given earlier.
     */
    private void agreed() {
        Ui.consent();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Writes into the temporary folder the rule's server was created with, so a later request for
     * that name gets this JSON.
     */
    private void serve(String file, String json) throws Exception {
        Files.write(server.file(file).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only isshow varies; extra goes in just before the closing brace, so any value given must
     * begin with a comma. For example adSettings("no", "") yields a settings object with
     * "isshow":"no" and freetime 100.
     */
    private static String adSettings(String isshow, String extra) {
        return "{\"adtype\":\"gdt\",\"isonlyone\":\"no\",\"isshowbanner\":\"yes\",\"isshowchaping\":\"yes\",\"isshowkaiping\":\"yes\","
                + "\"isshow\":\"" + isshow + "\",\"isshowmyad\":\"no\",\"versioncode\":1,\"isdelayedshow\":\"no\",\"delayedtime\":0,"
                + "\"isneedbuy\":\"no\",\"freetime\":100" + extra + "}";
    }

    /** The title of a tishi2 dialog; empty while no such dialog shows. */
    private static String title(Dialog dialog) {
        return text(dialog, R.id.tishi2_title);
    }

    private static String message(Dialog dialog) {
        return text(dialog, R.id.tishi2_message);
    }

    /**
     * Returning "" for a missing dialog or view keeps the title checks inside waitFor lambdas from
     * throwing while the dialog has not appeared yet.
     */
    private static String text(Dialog dialog, int id) {
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void firstStartAsksForConsentBeforeAnyAdSdk() throws Exception {
        serve("guanggao.json", adSettings("yes", ""));
        ZhuyeActivity home = start();
        // The consent dialog is the latest one, and the SDK is still not initialised even though
        // the server offers ads with isshow yes.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertEquals("隐私政策和用户协议", title(consent));
        assertFalse(GDTAdSdk.isInitialised());

        TextView text = consent.findViewById(R.id.tishi2_message);
        // The first ClickableSpan that is not a URLSpan is the message's in-app link; clicking it
        // should start PrivacyActivity. The break makes sure only one activity is started before
        // getNextStartedActivity is read.
        for (ClickableSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
            if (!(span instanceof URLSpan)) {
                span.onClick(text);
                break;
            }
        }
        assertEquals(PrivacyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://app.example/privacy.html", PrivacyActivity.url);

        // Agreeing stores bz = 1. waitFor gives up after 200 rounds of 25 ms (about 5 s) without
        // failing, which is why the assertion after it is still needed.
        consent.findViewById(R.id.tishi2_bt2).performClick();
        assertEquals(1, prefs("yindao").getInt("bz", -1));
        Ui.waitFor(GDTAdSdk::isInitialised);
        assertTrue("the SDKs start once consent is stored", GDTAdSdk.isInitialised());
    }

    @Test
    public void refusingTwiceClosesTheApp() throws Exception {
        ZhuyeActivity home = start();
        // Refusing once shows a second dialog; refusing that as well finishes the activity, and bz
        // stays at its default -1 because nothing was stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.tishi2_bt1).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", title(again));
        again.findViewById(R.id.tishi2_bt1).performClick();
        assertTrue(home.isFinishing());
        assertEquals(-1, prefs("yindao").getInt("bz", -1));
    }

    @Test
    public void everyButtonOpensItsScreen() throws Exception {
        agreed();
        Album.grantStorage();
        ZhuyeActivity home = start();
        String[][] buttons = {{"tzjwz", "tzjwz.TzjwzActivity"}, {"sxjwz", "sxjwz.SxjwzActivity"}, {"gjjwz", "gjjwz.GjjwzActivity"},
                {"wztp", "wztp.WztpActivity"}, {"pintu", "pintu.PintuActivity"}, {"cjxztp", "imagecrop.ShowPictrueActivity"},
                {"wztpgjb", "pictrueTextMixed.PictrueTextMixedActivity"}, {"wdtp", "imageview.ImageGridActivity"},
                {"xgtp", "xgtp.XgtpActivity"}, {"sybz", "setting.PrivacyActivity"}, {"zyjwz", "zyjwz.ZyjwzActivity"},
                {"tpgs", "tpgs.TpgeshiActivity"}, {"setting", "setting.SettingActivity"}, {"beian", "setting.PrivacyActivity"}};
        // Before each press, isjiagong is set to true, the looper runs for 2 s and lastClickTime
        // is cleared so the click guard accepts the call. The handler is then found by name and
        // invoked with a null view.
        for (String[] button : buttons) {
            Publicdata.isjiagong = true;
            Ui.idleFor(2000);
            Ui.forgetLastClick();
            ZhuyeActivity.class.getMethod(button[0], View.class).invoke(home, (Object) null);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertNotNull(button[0], started);
            assertEquals(button[0], "com.lanmeto.tpjwz." + button[1], started.getComponent().getClassName());
            // The exclusions leave only tzjwz, sxjwz, gjjwz and zyjwz; each of these four must set
            // isjiagong back to false.
            if (!button[0].equals("sybz") && !button[0].equals("beian") && !button[0].startsWith("w") && !button[0].equals("pintu")
                    && !button[0].equals("cjxztp") && !button[0].equals("xgtp") && !button[0].equals("tpgs") && !button[0].equals("setting")) {
                assertFalse(button[0] + " starts a new piece of work", Publicdata.isjiagong);
            }
        }
        // Read after the loop, these hold what the later presses left: setting stored the home
        // activity, and beian, the last button, set the URL.
        assertEquals(home, SettingActivity.mainActivity);
        assertEquals("https://beian.miit.gov.cn", PrivacyActivity.url);

        Ui.idleFor(2000);
        Ui.forgetLastClick();
        // dtjwz opens a list dialog; row 0 and row 1 each start a different activity in the gifjwz
        // package.
        home.dtjwz(null);
        Ui.pickFromList(0);
        assertEquals("com.lanmeto.tpjwz.gifjwz.GudingJiawenziActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Ui.idleFor(2000);
        Ui.forgetLastClick();
        home.dtjwz(null);
        Ui.pickFromList(1);
        assertEquals("com.lanmeto.tpjwz.gifjwz.JiawenziActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStorageAGatedButtonExplainsAndARefusalPointsToSettings() throws Exception {
        agreed();
        ZhuyeActivity home = start();
        Ui.idleFor(2000);
        Ui.forgetLastClick();
        // Storage has not been granted here, so the gated button starts nothing and shows an
        // explanation instead.
        home.tzjwz(null);
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(message(explain).startsWith("该功能需要开启读写储存空间权限"));
        explain.findViewById(R.id.tishi2_bt2).performClick();
        // Robolectric does not answer the request by itself, so the test delivers a denial with
        // the same request code 1024. The app then points to settings and records isJujueQxian.
        assertEquals(1024, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(1024, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("你已关闭了本应用的读写储存空间权限"));
        assertTrue(prefs("yindao").getBoolean("isJujueQxian", false));
    }

    @Test
    public void adSettingsFromTheServerTurnAdsOnAndOff() throws Exception {
        agreed();
        serve("guanggao.json", adSettings("yes", ""));
        ZhuyeActivity home = start();
        // The dsqgg view becomes visible once the fetched settings have been applied. The values
        // are then checked in Publicdata, in the "GuangGao" preferences, in the banner container
        // and in the started SplashActivity.
        Ui.waitFor(() -> home.findViewById(R.id.dsqgg).getVisibility() == View.VISIBLE);
        assertTrue(Publicdata.isShowAd);
        SharedPreferences guanggao = prefs("GuangGao");
        assertTrue(guanggao.getBoolean("isshow", false));
        assertEquals("gdt", guanggao.getString("adtype", ""));
        assertTrue(guanggao.getBoolean("isshowbanner", false));
        assertTrue(Publicdata.isShowBanner && Publicdata.isShowChaPing && Publicdata.isShowKaiPing);
        assertTrue(GDTAdSdk.isInitialised());
        assertTrue("the banner is up", ((ViewGroup) home.findViewById(R.id.banner_container)).getChildCount() > 0);
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        serve("guanggao.json", adSettings("no", ""));
        // The server now answers isshow "no", and the stored time becomes -1 before the next
        // start. The wait then expects isshow in "GuangGao" to turn false from the new file.
        guanggao.edit().putLong("time", -1).commit();
        start();
        Ui.waitFor(() -> !prefs("GuangGao").getBoolean("isshow", true));
        assertFalse(Publicdata.isShowAd);
    }

    @Test
    public void delayedShowingStartsOnceItsTimeHasPassed() throws Exception {
        agreed();
        // initSdk is called directly without starting an activity. With showtime one day ahead,
        // isshow stays false; once showtime is 1 s in the past, isshow turns true and the SDK
        // starts.
        prefs("GuangGao").edit().putBoolean("isdelayedshow", true).putLong("showtime", System.currentTimeMillis() + DAY).commit();
        ((App) app).initSdk();
        assertFalse(prefs("GuangGao").getBoolean("isshow", false));
        prefs("GuangGao").edit().putLong("showtime", System.currentTimeMillis() - 1000).commit();
        ((App) app).initSdk();
        assertTrue(prefs("GuangGao").getBoolean("isshow", false));
        assertTrue(GDTAdSdk.isInitialised());
    }

    @Test
    public void payCheckRemovesAdsOrAsksToRenew() throws Exception {
        agreed();
        serve("guanggao.json", adSettings("yes", ""));
        // The stored openid is the key the server's payment answer is recorded under; without a
        // recorded payment, the first start keeps the ads.
        prefs("userInfo").edit().putString("openid", "o123").commit();
        start();
        Ui.waitFor(() -> Publicdata.isShowAd);
        assertFalse("unpaid keeps the ads", Publicdata.isPayNoadvertisement);

        // An answer with istimeout "no" makes the app store isPayNoadvertisement. The start after
        // that shows the changed dsqgg label and puts up no banner.
        server.recordPayment("o123", "{\"paynote\":1,\"year\":2027,\"month\":12,\"istimeout\":\"no\"}");
        start();
        Ui.waitFor(() -> prefs("userInfo").getBoolean("isPayNoadvertisement", false));
        assertTrue(Publicdata.isPayNoadvertisement);
        ZhuyeActivity next = start();
        assertEquals("打赏管理", ((TextView) next.findViewById(R.id.dsqgg)).getText().toString());
        assertEquals("no banner once paid", 0, ((ViewGroup) next.findViewById(R.id.banner_container)).getChildCount());

        // An answer with istimeout "yes" shows the renewal dialog and clears the in-memory flag.
        server.recordPayment("o123", "{\"paynote\":1,\"year\":2026,\"month\":1,\"istimeout\":\"yes\"}");
        start();
        Ui.waitFor(() -> "已经到期，请续费".equals(title(ShadowDialog.getLatestDialog())));
        assertEquals("已经到期，请续费", title(ShadowDialog.getLatestDialog()));
        assertFalse(Publicdata.isPayNoadvertisement);
    }

    @Test
    public void theTrialEndsInTheBuyDialog() throws Exception {
        agreed();
        // A freetime 1 s in the past together with isneedbuy true ends the trial on start. The
        // dialog is searched among all shown dialogs, because it is not necessarily the latest
        // one.
        prefs("GuangGao").edit().putLong("freetime", System.currentTimeMillis() - 1000).putBoolean("isneedbuy", true)
                .putLong("time", System.currentTimeMillis()).commit();
        ZhuyeActivity home = start();
        Dialog buy = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tishi2_title) != null && "试用期已到".equals(title(dialog))) buy = dialog;
        }
        assertNotNull(buy);
        assertFalse("it cannot be dismissed", shadowOf(buy).isCancelable());
        // bt2 starts PaynoatActivity and bt1 finishes the home activity; the dialog stays up after
        // bt2, so bt1 can still be pressed.
        buy.findViewById(R.id.tishi2_bt2).performClick();
        assertEquals(PaynoatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        buy.findViewById(R.id.tishi2_bt1).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void updateCheckOfferTheNewVersionAndThePrivacyUpdate() throws Exception {
        agreed();
        serve("update.json", "{\"versioncode\":5,\"versionname\":\"5.0\",\"isforceupdate\":0,\"yinsi_version\":1}");
        start();
        Ui.waitFor(() -> "版本更新".equals(title(ShadowDialog.getLatestDialog())));
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", title(update));
        update.findViewById(R.id.tishi2_bt1).performClick();
        // Declining the optional update for version 5 records 5 as noShowVersion.
        assertEquals(5, prefs("updateCheckV1").getInt("noShowVersion", 0));

        // Clearing the update preferences but keeping yinsi_version 1 while the server says 2
        // brings up the privacy update dialog. The forced update for version 6 sits behind it,
        // cannot be cancelled, and its bt1 finishes the app.
        prefs("updateCheckV1").edit().clear().putInt("yinsi_version", 1).commit();
        serve("update.json", "{\"versioncode\":6,\"versionname\":\"6.0\",\"isforceupdate\":1,\"yinsi_version\":2}");
        ZhuyeActivity home = start();
        Ui.waitFor(() -> "隐私政策和用户协议更新提示".equals(title(ShadowDialog.getLatestDialog())));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals("隐私政策和用户协议更新提示", title(privacy));
        Dialog force = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tishi2_title) != null && "版本更新".equals(title(dialog))) force = dialog;
        }
        assertFalse(shadowOf(force).isCancelable());
        force.findViewById(R.id.tishi2_bt1).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void donateAndRatingPromptsAndTheNetworkCheck() throws Exception {
        agreed();
        Publicdata.isShowAd = true;
        prefs("GuangGao").edit().putBoolean("isshow", true).putLong("time", System.currentTimeMillis()).commit();
        // The rating prompt's first time is three days back and the network check two days back.
        // server.down() points the proxy at a port where nothing listens, so the network check
        // fails.
        prefs("PingjiaV1").edit().putLong("firstTime", System.currentTimeMillis() - 3 * DAY).putBoolean("noShow", false).commit();
        prefs("network").edit().putLong("checkTime", System.currentTimeMillis() - 2 * DAY).commit();
        server.down();
        start();
        Dialog donate = null, rating = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tishi2_title) == null) continue;
            if ("打赏去广告".equals(title(dialog))) donate = dialog;
            if ("评价".equals(title(dialog))) rating = dialog;
        }
        // bt1 on the donate dialog and on the rating dialog stores noShow in their own
        // preferences; the no-network message comes last, after the failed request.
        donate.findViewById(R.id.tishi2_bt1).performClick();
        assertTrue(prefs("Dashang").getBoolean("noShow", false));
        rating.findViewById(R.id.tishi2_bt1).performClick();
        assertTrue(prefs("PingjiaV1").getBoolean("noShow", false));
        Ui.waitFor(() -> message(ShadowDialog.getLatestDialog()).startsWith("没有数据网络"));
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("没有数据网络"));
    }
}
