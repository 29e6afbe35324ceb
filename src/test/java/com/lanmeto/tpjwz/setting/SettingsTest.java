/*
 * Robolectric tests for the settings screen and the screens it opens: document pages, the rating
 * and contact dialogs, the about page, feedback upload, font download and withdrawal of consent.
 * The AppServer rule serves the files the app fetches and keeps what it receives, and its down()
 * makes later requests fail, so the network tests check both the success and the failure messages.
 * Before each test, ads and ad removal are switched off and storage permissions are granted. Rows
 * are found by laying out the RecyclerView at a fixed size and matching the text of their name.
 */
package com.lanmeto.tpjwz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.tpjwz.AppServer;
import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.TestPictures;
import com.lanmeto.tpjwz.Ui;
import com.lanmeto.tpjwz.publics.TypefaceSelectDialog;
import com.lanmeto.tpjwz.wxapi.PaynoatActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Every test runs on a 400 by 1400 dp screen qualifier, with the AppServer rule around it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SettingsTest {
    @Rule
    public final AppServer server = new AppServer();

    @Before
    public void adsOff() {
        // With both flags off, the row that needs ads on or removed is absent, and the first test
        // relies on this when it reads the first row.
        Publicdata.isShowAd = false;
        Publicdata.isPayNoadvertisement = false;
        // Granting storage up front keeps permission prompts out of the flows under test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static SettingActivity settings() {
        // Ui.idle drains pending work so the rows are bound before any lookup.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Ui.idle();
        return activity;
    }

    /**
     * Measures and lays out the list at exactly 1000 by 4000 px so the RecyclerView binds every
     * settings row as a child before the search.
     */
    private static View row(Activity activity, int listId, String label) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(R.id.setting_item_name);
            // A row whose name matches is returned. A null label returns the first child whatever
            // its name, and a label with no match ends in an AssertionError naming it.
            if (name != null && name.getText().toString().equals(label)) return child;
            if (label == null) return child;
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Returns the next started intent, or null when the row opens a dialog instead; callers then
     * read ShadowDialog.
     */
    private static Intent tapRow(Activity activity, String label) {
        Ui.tap(row(activity, R.id.setting_recyclerView, label));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void everyRowDoesWhatItNames() {
        SettingActivity activity = settings();
        // Each pair is a row label and the page name its link must end in. Every tap must start
        // PrivacyActivity and leave PrivacyActivity.url as the fixed host plus that name plus
        // .html.
        String[][] pages = {{"隐私政策", "privacy"}, {"用户协议", "yhxy"}, {"未成年人个人信息保护规则", "wcn"},
                {"第三方信息数据共享清单", "sdk"}, {"个人信息收集清单", "geren"}};
        for (String[] page : pages) {
            assertEquals(PrivacyActivity.class.getName(), tapRow(activity, page[0]).getComponent().getClassName());
            assertEquals("http://app.example/" + page[1] + ".html", PrivacyActivity.url);
        }
        tapRow(activity, "去评分");
        // The rating row opens a dialog, not an activity, so its title is checked.
        assertEquals("评价", text(ShadowDialog.getLatestDialog(), R.id.tishi2_title));
        tapRow(activity, "联系我们");
        // The contact row's message must contain the feedback mail address.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tishi2_message).contains("feedback@mail.example"));

        Intent about = tapRow(activity, "关于图片加文字");
        assertEquals(GuanyuActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is built from the exact intent the row started, so any extras on it
        // reach the screen.
        GuanyuActivity guanyu = Robolectric.buildActivity(GuanyuActivity.class, about).setup().get();
        assertEquals("版本：1.0", ((TextView) guanyu.findViewById(R.id.guanyu_version)).getText().toString());

        // 打赏管理 only while ads are on or removed
        assertEquals("去评分", ((TextView) row(activity, R.id.setting_recyclerView, null).findViewById(R.id.setting_item_name)).getText().toString());
        // Changing the flag does not affect the screen that already exists, so a new
        // SettingActivity is built, and its rows come from the flag as it stands at creation.
        Publicdata.isShowAd = true;
        SettingActivity withAds = settings();
        assertEquals(PaynoatActivity.class.getName(), tapRow(withAds, "打赏管理").getComponent().getClassName());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        SettingActivity activity = settings();
        tapRow(activity, "意见反馈");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.imput_edit);

        // Empty text is rejected with a toast.
        dialog.findViewById(R.id.imput_bt2).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // 1001 copies of one character, which the length check must reject.
        edit.setText(new String(new char[1001]).replace('\0', '字'));
        dialog.findViewById(R.id.imput_bt2).performClick();
        assertEquals("内容过长", ShadowToast.getTextOfLatestToast());

        // The ampersand checks that the text arrives unaltered; the server file must hold exactly
        // this text plus one trailing newline.
        edit.setText("字体太少 & 请多加");
        dialog.findViewById(R.id.imput_bt2).performClick();
        // The upload is asynchronous, so the test polls for the success toast.
        Ui.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // On success the dialog closes; on failure (checked below) it stays open.
        assertFalse(dialog.isShowing());
        assertEquals("字体太少 & 请多加\n", new String(Files.readAllBytes(server.file("feedback.txt").toPath()), StandardCharsets.UTF_8));

        // After down(), requests to the server fail, so the same flow must end in the failure
        // toast.
        server.down();
        tapRow(activity, "意见反馈");
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.imput_edit)).setText("再一次");
        again.findViewById(R.id.imput_bt2).performClick();
        Ui.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isShowing());
    }

    @Test
    public void fontsDownloadFromTheListIntoTheFontPicker() throws Exception {
        // The fonts folder on the server gets two DejaVu fonts copied from the host's system font
        // directory, each with a PNG preview named after the font plus .png, so the host needs
        // those files.
        File fonts = server.file("fonts");
        fonts.mkdirs();
        Path dejavu = Paths.get("/usr/share/fonts/truetype/dejavu");
        for (String name : new String[]{"DejaVuSans.ttf", "DejaVuSerif.ttf"}) {
            Files.copy(dejavu.resolve(name), new File(fonts, name).toPath());
            TestPictures.write(new File(fonts, name + ".png"), 120, 40, Bitmap.CompressFormat.PNG);
        }
        SettingActivity settings = settings();
        Intent open = tapRow(settings, "字体下载");
        assertEquals(TypefaceActivity.class.getName(), open.getComponent().getClassName());
        // Opening the row sets the static font path to filesDir plus /fonts/, which
        // TypefaceActivity and the file-length check below both use.
        assertEquals(settings.getFilesDir() + "/fonts/", Publicdata.fontPath);

        TypefaceActivity activity = Robolectric.buildActivity(TypefaceActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_typeface_recyclerView);
        // The list fills asynchronously, and the refresh toast marks when it is done.
        Ui.waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View first = list.getChildAt(0);
        // The size is shown in megabytes with two decimals, and for the first font it is below 1
        // MB.
        assertTrue(((TextView) first.findViewById(R.id.file_size)).getText().toString().matches("0\\.\\d\\dM"));
        TextView download = first.findViewById(R.id.download_font);
        assertEquals("下载", download.getText().toString());
        Ui.tap(download);
        Ui.waitFor(() -> "已下载".equals(download.getText().toString()));
        assertEquals("已下载", download.getText().toString());
        // The downloaded file is real font data of more than 100,000 bytes, stored at fontPath.
        assertTrue(new File(Publicdata.fontPath + "DejaVuSans.ttf").length() > 100_000);

        // Clearing the toasts makes the next wait see a new refresh toast rather than the one from
        // opening.
        ShadowToast.reset();
        Ui.tap(activity.findViewById(R.id.mytitlebar_bt));
        Ui.waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second refresh straight after the first is refused with its own toast.
        Ui.tap(activity.findViewById(R.id.mytitlebar_bt));
        assertEquals("已经刷新过！", ShadowToast.getTextOfLatestToast());

        // the downloaded font is offered by the text screens' font picker
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The picker must list two entries, with the single downloaded font at position 1 after
        // one other entry, and choosing it must deliver a Typeface other than the default.
        final Typeface[] picked = new Typeface[1];
        TypefaceSelectDialog picker = new TypefaceSelectDialog(screen);
        picker.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener() {
            @Override
            public void onTypefaceSelect(Typeface typeface) {
                picked[0] = typeface;
            }

            @Override
            public void onMiaobian() {
            }

            @Override
            public void onYinying() {
            }

            @Override
            public void onJiacu() {
            }

            @Override
            public void onButtonCancel() {
            }
        });
        picker.show();
        ListView fontsList = picker.findViewById(R.id.typeface_list);
        assertEquals(2, fontsList.getCount());
        assertEquals("DejaVuSans.ttf", fontsList.getItemAtPosition(1));
        fontsList.performItemClick(null, 1, 1);
        assertNotNull(picked[0]);
        assertFalse(Typeface.DEFAULT.equals(picked[0]));
    }

    @Test
    public void fontListWithTheServerDownSaysConnectionError() throws Exception {
        server.down();
        // TypefaceActivity is built directly here, so the test sets the static font and image
        // paths that the settings row would otherwise set.
        Publicdata.fontPath = RuntimeEnvironment.getApplication().getFilesDir() + "/fonts/";
        Publicdata.fontimagePath = RuntimeEnvironment.getApplication().getFilesDir() + "/fontimages/";
        Robolectric.buildActivity(TypefaceActivity.class).setup();
        Ui.waitFor(() -> "连接出错".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("连接出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawingConsentClosesSettingsAndTheHomeScreen() {
        // "bz" starts at 1, and withdrawing consent must overwrite it with -1.
        RuntimeEnvironment.getApplication().getSharedPreferences("yindao", Context.MODE_PRIVATE).edit().putInt("bz", 1).commit();
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The static mainActivity reference is how the settings screen reaches the home screen in
        // order to finish it.
        SettingActivity.mainActivity = home;
        SettingActivity activity = settings();
        tapRow(activity, "撤销个人隐私");
        // bt2 confirms the withdrawal, which must finish both activities.
        ShadowDialog.getLatestDialog().findViewById(R.id.tishi2_bt2).performClick();
        assertEquals(-1, activity.getSharedPreferences("yindao", Context.MODE_PRIVATE).getInt("bz", 0));
        assertTrue(activity.isFinishing());
        assertTrue(home.isFinishing());
    }
}
