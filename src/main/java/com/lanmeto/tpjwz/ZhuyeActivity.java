/*
 * Start screen that launches the app's editing activities, applies remotely configured display
 * flags, checks a payment status and shows consent, rating, update and policy-version prompts.
 * onCreate reads the yindao preferences; only when consent is stored does it run initGuangGAO and
 * a once-a-day connectivity check, and init then gates the rest on the same flag. Three OkHttp
 * requests deliver JSON on a background thread; their callbacks persist values in
 * SharedPreferences, mirror them into static Publicdata fields, and use runOnUiThread before
 * touching dialogs or views. Most user choices arrive through MessageShowDialog listeners, several
 * of which call finish().
 */
package com.lanmeto.tpjwz;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanmeto.tpjwz.gifjwz.GudingJiawenziActivity;
import com.lanmeto.tpjwz.gifjwz.JiawenziActivity;
import com.lanmeto.tpjwz.gjjwz.GjjwzActivity;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.imagecrop.ShowPictrueActivity;
import com.lanmeto.tpjwz.imageview.ImageGridActivity;
import com.lanmeto.tpjwz.pictrueTextMixed.PictrueTextMixedActivity;
import com.lanmeto.tpjwz.pintu.PintuActivity;
import com.lanmeto.tpjwz.publics.IO;
import com.lanmeto.tpjwz.publics.ListDialog;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.Utils;
import com.lanmeto.tpjwz.setting.PrivacyActivity;
import com.lanmeto.tpjwz.setting.SettingActivity;
import com.lanmeto.tpjwz.sxjwz.SxjwzActivity;
import com.lanmeto.tpjwz.tpgs.TpgeshiActivity;
import com.lanmeto.tpjwz.tzjwz.TzjwzActivity;
import com.lanmeto.tpjwz.wxapi.PaynoatActivity;
import com.lanmeto.tpjwz.wztp.WztpActivity;
import com.lanmeto.tpjwz.xgtp.XgtpActivity;
import com.lanmeto.tpjwz.zyjwz.ZyjwzActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * closeBanner, initBaner, initChaPing and startSplashActivity are called here but come from
 * GGaoActivity, so their behaviour follows that parent class.
 */
public class ZhuyeActivity extends GGaoActivity {
    /**
     * Set to this in onCreate before init runs; dialogs, intents and the toast in the rating
     * prompt use it as their Context.
     */
    Context context;
    /**
     * Each preferences object is paired with one editor that is created once and then reused,
     * including from network callbacks, so puts from different places join the same pending batch
     * until someone calls commit.
     */
    private SharedPreferences fsGuangGAO = null;
    private SharedPreferences.Editor editorfsGuangGAO = null;
    private SharedPreferences fsDashang = null;
    private SharedPreferences.Editor editorfsDashang = null;
    private SharedPreferences fsPingJia =null;
    private SharedPreferences.Editor editorfsPingJia =null;
    private SharedPreferences fsupdate =null;
    private SharedPreferences.Editor editorfsupdate =null;
    private SharedPreferences fsnetwork =null;
    private SharedPreferences.Editor editorfsnetwork =null;
    /**
     * Becomes true only when startAD runs while the stored payment flag is off and
     * Publicdata.isShowAd is on; the callers check it so those display routines start at most once
     * per activity in that state.
     */
    private boolean isStartAD=false;
    /**
     * Holds the dialog from the latest showbuyDialog call, so the payment callback and onResume
     * can dismiss it after the payment state changes.
     */
    private MessageShowDialog buyDialog = null;
    /**
     * One client shared by the payment, display-config and update requests; each enqueue runs its
     * callback off the main thread.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation, fullscreen flag and no-title feature are set before setContentView, because
        // Android rejects requestWindowFeature once content has been set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zhuye);
        context = this;
        // Stored in a static Publicdata field so that init, agreeAndStart and the permission
        // callback read the same preferences object.
        Publicdata.fsYindao = this.getSharedPreferences("yindao", Context.MODE_PRIVATE);
        boolean agree = false;
        if(null!= Publicdata.fsYindao) {
            Publicdata.editorfsYindao = Publicdata.fsYindao.edit();
            if (null != Publicdata.editorfsYindao) {
                // A bz value of -1 (the default) means consent was never recorded; agreeAndStart
                // writes 1, and any other stored value also counts as agreed.
                if(Publicdata.fsYindao.getInt("bz", -1) != -1){
                    agree = true;
                }
            }
        }
        // Without consent this method makes no network request; init then shows the consent
        // dialog, and agreeAndStart runs initGuangGAO later.
        if(agree)
        {
            initGuangGAO();
            Log.e("ggao","agree == true");
            fsnetwork = getSharedPreferences("network", Context.MODE_PRIVATE);
            if(null != fsnetwork){
                editorfsnetwork = fsnetwork.edit();
                if(null != editorfsnetwork){
                    // On the first launch the check time is stamped with the current time, so no
                    // connectivity check runs until a full day has passed.
                    if(fsnetwork.getLong("checkTime",0) == 0){
                        editorfsnetwork.putLong("checkTime", System.currentTimeMillis());
                        editorfsnetwork.commit();
                    }
                    // 24*60*60*1000 is 86,400,000 ms; if checkTime was stamped at T, the check
                    // runs on the first launch after T + 86,400,000, and handler case 0 moves
                    // checkTime forward again.
                    if(System.currentTimeMillis()>fsnetwork.getLong("checkTime",0)+24*60*60*1000){
                        Utils.isNetworkOnline(handler);
                    }
                }
            }
        } else {
            Log.e("ggao","agree == false");
        }
        // The parent onCreate runs only after the consent branch, so initGuangGAO and the
        // connectivity check have already started when GGaoActivity initialises.
        super.onCreate(savedInstanceState);
        // init runs on every launch and shows the consent dialog when bz is unset.
        init();
    }
    /**
     * Loads the stored payment flag, starts an async payment lookup when an openid is stored, and
     * then restores cached display flags and refreshes them from the server at most every 30
     * minutes when the stored state is unpaid.
     */
    private void initGuangGAO(){
        // Seeded synchronously from the userInfo preferences, so the branch below decides from the
        // last stored result and does not wait for the lookup that follows.
        Publicdata.isPayNoadvertisement = isPayNoadvertisement();
        if(isLoginWX())
        {
            // isLoginWX has already ensured the stored openid is non-empty, so the query always
            // carries an id.
            final String url = "http://pay.appvendor.example/wxpay/ispay.php?openid="+getOpenid()+"&commodity=tpjwzpay_noat";
            Request request = new Request.Builder()
                    .url(url).build();
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                // A failed request leaves the stored payment flag and
                // Publicdata.isPayNoadvertisement unchanged.
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful()){
                        try {
                            // getInt and getString throw JSONException when a key is missing or
                            // has the wrong type; the catch below then skips every write, so a
                            // partial reply stores nothing.
                            JSONObject jsonobject = new JSONObject(response.body().string());
                            Log.i("TAG", jsonobject.toString());
                            int paynote = jsonobject.getInt("paynote");
                            int year = jsonobject.getInt("year");
                            int month = jsonobject.getInt("month");
                            String isTimeout = jsonobject.getString("istimeout");
                            SharedPreferences fsPayInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            if(null != fsPayInfo){
                                SharedPreferences.Editor editorfsPayInfo = fsPayInfo.edit();
                                if(null != editorfsPayInfo){
                                    // paynote 1 with istimeout "yes" clears the paid flag and
                                    // shows a buy dialog, with "no" it sets the flag; any other
                                    // istimeout value changes no flag and only stores the dates
                                    // below.
                                    if(paynote == 1) {
                                        if(isTimeout.equals("yes")){
                                            editorfsPayInfo.putBoolean("isPayNoadvertisement",false);
                                            Publicdata.isPayNoadvertisement = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // fsGuangGAO is not set while the stored state is paid
                                                    if(getSharedPreferences("GuangGao", Context.MODE_PRIVATE).getBoolean("isneedbuy",false)){
                                                        showbuyDialog("已经到期，请续费",false);
                                                    } else {
                                                        showbuyDialog("已经到期，请续费",true);
                                                    }
                                                }
                                            });
                                        } else if(isTimeout.equals("no")){
                                            // buyDialog.dismiss is called here from the OkHttp
                                            // callback thread, not through runOnUiThread like the
                                            // expired branch.
                                            editorfsPayInfo.putBoolean("isPayNoadvertisement",true);
                                            Publicdata.isPayNoadvertisement = true;
                                            if(null != buyDialog)
                                                buyDialog.dismiss();
                                        }
                                        // The year, month and istimeout values are stored for
                                        // every paynote 1 reply, and all puts, including the flag,
                                        // are written by the single commit.
                                        editorfsPayInfo.putInt("year", year);
                                        editorfsPayInfo.putInt("month", month);
                                        editorfsPayInfo.putString("istimeout", isTimeout);
                                        editorfsPayInfo.commit();
                                    } else {
                                        // Any paynote other than 1 stores unpaid; the in-memory
                                        // flag changes too, but the banner or buy dialog is not
                                        // updated until the next launch or onResume.
                                        editorfsPayInfo.putBoolean("isPayNoadvertisement",false);
                                        editorfsPayInfo.commit();
                                        Publicdata.isPayNoadvertisement = false;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // This uses the flag as loaded at the top of the method, so a paid state is reflected
        // immediately and a change reported by the lookup above takes effect on later checks.
        if(Publicdata.isPayNoadvertisement){
            closeBanner();
        } else {
            // This block runs only in the unpaid state, which is why fsGuangGAO and its editor can
            // still be null at the moment the expired-payment runnable fires.
            fsGuangGAO = getSharedPreferences("GuangGao", Context.MODE_PRIVATE);
            if(null != fsGuangGAO){
                editorfsGuangGAO = fsGuangGAO.edit();
                if(null != editorfsGuangGAO){
                    // freetime is an absolute expiry in ms written once by the config callback; -1
                    // means no config reply has been stored yet. Past that time the buy dialog
                    // shows, and it is not cancelable when isneedbuy is true.
                    if(fsGuangGAO.getLong("freetime",-1) != -1){
                        if(System.currentTimeMillis()>fsGuangGAO.getLong("freetime",0)){
                            if(fsGuangGAO.getBoolean("isneedbuy",false)){
                                showbuyDialog("试用期已到",false);
                            } else {
                                showbuyDialog("打赏即可去掉广告",true);
                            }
                        }
                    }
                    // dianJi is a counter, apparently updated elsewhere, that starts at 0 with a
                    // timestamp on first run; after that it goes back to 0 only when it is
                    // positive and its timestamp is over six hours old.
                    if(fsGuangGAO.getInt("dianJi",-1) == -1){
                        editorfsGuangGAO.putInt("dianJi",0);
                        editorfsGuangGAO.commit();
                        editorfsGuangGAO.putLong("dianJiTime",System.currentTimeMillis());
                        editorfsGuangGAO.commit();
                    } else {
                        // 6*60*60*1000 is 21,600,000 ms; with dianJi 3 stamped at T, the next
                        // launch after T + 21,600,000 resets it to 0 and restamps.
                        if(fsGuangGAO.getInt("dianJi",0)>0&&System.currentTimeMillis()>fsGuangGAO.getLong("dianJiTime",0)+6*60*60*1000){
                            editorfsGuangGAO.putInt("dianJi",0);
                            editorfsGuangGAO.commit();
                            editorfsGuangGAO.putLong("dianJiTime",System.currentTimeMillis());
                            editorfsGuangGAO.commit();
                            Log.e("initGuangGAO","点击次数归零");
                        }
                    }
                    // Only "gdt" and "csj" are recognised; an empty or other cached value leaves
                    // Publicdata.adtype as it already was.
                    if(fsGuangGAO.getString("adtype","").equals("gdt")){
                        Publicdata.adtype = "gdt";
                    } else if(fsGuangGAO.getString("adtype","").equals("csj")){
                        Publicdata.adtype = "csj";
                    }
                    // Cached flags are copied first so the screen behaves as the last reply said
                    // even when the refresh below is skipped or fails.
                    Publicdata.isShowBanner = fsGuangGAO.getBoolean("isshowbanner",false);
                    Publicdata.isShowChaPing = fsGuangGAO.getBoolean("isshowchaping",false);
                    Publicdata.isShowKaiPing = fsGuangGAO.getBoolean("isshowkaiping",false);
                    Publicdata.isShowAd = fsGuangGAO.getBoolean("isshow",false);
                    Publicdata.isShowMyAd = fsGuangGAO.getBoolean("isshowmyad",false);
                    Log.e("fsGuangGAO", "isshow = "+ Publicdata.isShowAd);
                    Publicdata.isOnlyOneAd = fsGuangGAO.getBoolean("isonlyone",false);
                    if(null != editorfsGuangGAO) {
                        // The refresh runs when no fetch was recorded (-1) or the last one is
                        // older than 1000*60*30 = 1,800,000 ms; with time = T, a launch at T +
                        // 1,200,000 skips it.
                        if(fsGuangGAO.getLong("time",-1) == -1 || System.currentTimeMillis() > fsGuangGAO.getLong("time", 0) + 1000 * 60 * 30){
                            Log.e("ggao", "开始获取状态");
                            // The query carries Publicdata.channel, so each channel can receive
                            // its own configuration.
                            String url = "http://www.appvendor.example/guanggao/guanggao.php?channel="+ Publicdata.channel;
                            Request request = new Request.Builder()
                                    .url(url).build();
                            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.e("ggao", "onFailure_onFailure_请求失败");
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response.isSuccessful()) {
                                        try {
                                            // Each key below is required; a missing one throws
                                            // JSONException, which skips every later write,
                                            // including the time stamp, so the next launch
                                            // retries.
                                            JSONObject jsonobject = new JSONObject(response.body().string());
                                            Log.i("ggao", jsonobject.toString());
                                            String adtype = jsonobject.getString("adtype");
                                            Log.e("ggao", "adtype = " + adtype);
                                            String isonlyone = jsonobject.getString("isonlyone");
                                            Log.e("ggao", "isOnlyOneAd = "+isonlyone );
                                            String isshowbanner = jsonobject.getString("isshowbanner");
                                            Log.e("ggao", "isShowBanner = "+isshowbanner);
                                            String isshowchaping = jsonobject.getString("isshowchaping");
                                            Log.e("ggao", "isShowChaPing = "+isshowchaping);
                                            String isshowkaiping = jsonobject.getString("isshowkaiping");
                                            Log.e("ggao", "isShowKaiPing = "+isshowkaiping);
                                            String isshow = jsonobject.getString("isshow");
                                            Log.e("ggao", "isShow = "+isshow);
                                            String isshowmyad = jsonobject.getString("isshowmyad");
                                            int new_versioncode = jsonobject.getInt("versioncode");
                                            Log.e("ggao", "new_versioncode = "+new_versioncode);
                                            String isdelayedshow = jsonobject.getString("isdelayedshow");
                                            int delayedtime = jsonobject.getInt("delayedtime");
                                            String isneedbuy = jsonobject.getString("isneedbuy");
                                            int freetime = jsonobject.getInt("freetime");
                                            // Each string flag follows the same rule: "yes" or
                                            // "no" updates both Publicdata and the GuangGao
                                            // preferences, and any other value leaves both as they
                                            // were.
                                            if(adtype.equals("gdt")){
                                                Publicdata.adtype = "gdt";
                                                editorfsGuangGAO.putString("adtype","gdt");
                                                editorfsGuangGAO.commit();
                                            } else if(adtype.equals("csj")){
                                                Publicdata.adtype = "csj";
                                                editorfsGuangGAO.putString("adtype","csj");
                                                editorfsGuangGAO.commit();
                                            }
                                            if(isshowbanner.equals("yes")){
                                                Publicdata.isShowBanner = true;
                                                editorfsGuangGAO.putBoolean("isshowbanner",true);
                                                editorfsGuangGAO.commit();
                                            } else if(isshowbanner.equals("no")){
                                                Publicdata.isShowBanner = false;
                                                editorfsGuangGAO.putBoolean("isshowbanner",false);
                                                editorfsGuangGAO.commit();
                                            }
                                            if(isshowchaping.equals("yes")){
                                                Publicdata.isShowChaPing = true;
                                                editorfsGuangGAO.putBoolean("isshowchaping",true);
                                                editorfsGuangGAO.commit();
                                            } else if(isshowchaping.equals("no")){
                                                Publicdata.isShowChaPing = false;
                                                editorfsGuangGAO.putBoolean("isshowchaping",false);
                                                editorfsGuangGAO.commit();
                                            }
                                            if(isshowkaiping.equals("yes")){
                                                Publicdata.isShowKaiPing = true;
                                                editorfsGuangGAO.putBoolean("isshowkaiping",true);
                                                editorfsGuangGAO.commit();
                                            } else if(isshowkaiping.equals("no")){
                                                Publicdata.isShowKaiPing = false;
                                                editorfsGuangGAO.putBoolean("isshowkaiping",false);
                                                editorfsGuangGAO.commit();
                                            }
                                            // isonlyone "yes" changes the static at once, but "no"
                                            // leaves it true until the UI-thread runnable below,
                                            // and only when display is currently on.
                                            if(isonlyone.equals("yes")){
                                                Publicdata.isOnlyOneAd = true;
                                                editorfsGuangGAO.putBoolean("isonlyone",true);
                                                editorfsGuangGAO.commit();
                                            } else if(isonlyone.equals("no")){
                                                editorfsGuangGAO.putBoolean("isonlyone",false);
                                                editorfsGuangGAO.commit();
                                                // When display is on under the single-item setting
                                                // and the server switches it off, initSdk runs again
                                                // on the main thread before the static is cleared.
                                                if(Publicdata.isShowAd&&Publicdata.isOnlyOneAd){
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ((App) getApplication()).initSdk();
                                                            Publicdata.isOnlyOneAd = false;
                                                        }
                                                    });
                                                }
                                            }
                                            // The installed version code from IO is compared with
                                            // the server's versioncode, so a newer release on the
                                            // server can force display on.
                                            int version = IO.getVersionCode(ZhuyeActivity.this);
                                            // Display turns on only when not delayed and either
                                            // isshow is "yes" or the server version is higher; for
                                            // example with installed 40, server 41, isshow "no"
                                            // and isdelayedshow "no", it turns on.
                                            if(!isdelayedshow.equals("yes") && (isshow.equals("yes")||new_versioncode>version)){
                                                // Only a change from off to on triggers initSdk and
                                                // startAD, so repeated "yes" replies do nothing
                                                // extra.
                                                if(Publicdata.isShowAd == false){
                                                    Publicdata.isShowAd = true;
                                                    editorfsGuangGAO.putBoolean("isshow",true);
                                                    editorfsGuangGAO.commit();
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Log.e("ggao", "runOnUiThread");
                                                            ((App) getApplication()).initSdk();
                                                            // isStartAD stops startAD from running a second time
                                                            // when startMainLayout already started it in the
                                                            // enabled state.
                                                            if(!isStartAD)
                                                                startAD();
                                                            // The button is refreshed because its visibility
                                                            // depends on Publicdata.isShowAd, which was just
                                                            // turned on.
                                                            initDsqggButton();
                                                        }
                                                    });
                                                }
                                            } else if(isshow.equals("no")){
                                                // This branch is reached only when the first
                                                // condition failed; for example isdelayedshow "yes"
                                                // with isshow "no" turns display off and closes the
                                                // banner.
                                                if(Publicdata.isShowAd){
                                                    Publicdata.isShowAd = false;
                                                    editorfsGuangGAO.putBoolean("isshow",false);
                                                    editorfsGuangGAO.commit();
                                                    closeBanner();
                                                }
                                            }
                                            if(isshowmyad.equals("yes")){
                                                Publicdata.isShowMyAd = true;
                                                editorfsGuangGAO.putBoolean("isshowmyad",true);
                                                editorfsGuangGAO.commit();
                                                // The title and website are read only on "yes"; if
                                                // either key is missing the JSONException aborts the
                                                // rest of this update.
                                                String myadtitle = jsonobject.getString("myadtitle");
                                                String myadwebsite = jsonobject.getString("myadwebsite");
                                                editorfsGuangGAO.putString("myadtitle",myadtitle);
                                                editorfsGuangGAO.putString("myadwebsite",myadwebsite);
                                                editorfsGuangGAO.commit();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // startAD runs only if neither display nor an
                                                        // earlier start is active; the empty branch leaves
                                                        // things alone.
                                                        if(Publicdata.isShowAd||isStartAD){

                                                        } else {
                                                            startAD();
                                                        }
                                                    }
                                                });
                                            } else if(isshowmyad.equals("no")){
                                                Publicdata.isShowMyAd = false;
                                                editorfsGuangGAO.putBoolean("isshowmyad",false);
                                                editorfsGuangGAO.commit();
                                            }
                                            // isdelayedshow is persisted every time, but showtime
                                            // is set only once, while it is still 0, so later
                                            // replies do not move the delay forward.
                                            if (isdelayedshow.equals("yes")) {
                                                editorfsGuangGAO.putBoolean("isdelayedshow",true);
                                                editorfsGuangGAO.commit();
                                                if(fsGuangGAO.getLong("showtime",0) == 0){
                                                    // delayedtime is in hours and the long literals keep
                                                    // the product in long; for example 3 becomes
                                                    // 3*3,600,000 = 10,800,000 ms after now.
                                                    editorfsGuangGAO.putLong("showtime", System.currentTimeMillis()+delayedtime*60L*60L*1000L);
                                                    editorfsGuangGAO.commit();
                                                }
                                            } else if(isdelayedshow.equals("no")){
                                                editorfsGuangGAO.putBoolean("isdelayedshow",false);
                                                editorfsGuangGAO.commit();
                                            }
                                            if(isneedbuy.equals("yes")){
                                                editorfsGuangGAO.putBoolean("isneedbuy",true);
                                                editorfsGuangGAO.commit();
                                            } else if(isneedbuy.equals("no")){
                                                editorfsGuangGAO.putBoolean("isneedbuy",false);
                                                editorfsGuangGAO.commit();
                                            }
                                            // Like showtime, freetime is fixed by the first
                                            // successful reply; for example 48 hours gives now +
                                            // 172,800,000 ms, and later replies never extend it.
                                            if(fsGuangGAO.getLong("freetime",-1) == -1){
                                                editorfsGuangGAO.putLong("freetime", System.currentTimeMillis()+freetime*60L*60L*1000L);
                                                editorfsGuangGAO.commit();
                                            }
                                            // The fetch time is stamped last, so it is recorded
                                            // only after every key parsed, and the 30-minute
                                            // window starts from here.
                                            editorfsGuangGAO.putLong("time", System.currentTimeMillis());
                                            editorfsGuangGAO.commit();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.e("ggao", "onResponse_JSONException_请求失败");
                                        }
                                    } else {
                                        // A non-2xx reply leaves the fetch time unchanged, so the
                                        // next launch asks again.
                                        Log.e("ggao", "onResponse_请求失败");
                                    }
                                }
                            });
                        }
                    } else {
                        Log.e("ggao","editorfsGuangGAO == null");
                    }
                }else {
                    Log.e("ggao","fsGuangGAO == null");
                }
            }
        }
    }
    /**
     * Treats any non-empty openid in the userInfo preferences as logged in; a missing key reads as
     * "" and gives false.
     */
    private boolean isLoginWX(){
        boolean isLoginWX = false;
        SharedPreferences fs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String openid = "";
        if(null != fs){
            openid = fs.getString("openid","");
        }
        if(!openid.equals("")){
            isLoginWX = true;
        }
        return isLoginWX;
    }
    /**
     * Returns the stored openid, or "" when none is stored, and logs it on each call.
     */
    private String getOpenid(){
        String openid = "";
        SharedPreferences fs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if(null != fs){
            Log.e("TAG", "getOpenid: "+fs.getString("openid",""));
            openid = fs.getString("openid","");
        }
        return openid;
    }
    /**
     * The button opens PaynoatActivity in both states; only the label changes when paid.
     */
    private void initDsqggButton(){
        TextView dsqgg = (TextView) findViewById(R.id.dsqgg);
        if(Publicdata.isPayNoadvertisement){
            dsqgg.setText("打赏管理");
        }
        dsqgg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZhuyeActivity.this, PaynoatActivity.class);
                startActivity(intent);
            }
        });
        // Visible when display is on or the user has paid, and hidden otherwise; startMainLayout
        // and the config callback call this again so the button follows flag changes.
        if(Publicdata.isShowAd || Publicdata.isPayNoadvertisement){
            dsqgg.setVisibility(View.VISIBLE);
        } else {
            dsqgg.setVisibility(View.GONE);
        }
    }
    /**
     * Builds a new dialog on every call and stores it in buyDialog; isCancelable decides both
     * back-key dismissal and whether the first button dismisses or finishes the activity.
     */
    private void showbuyDialog(String title, boolean isCancelable){
        buyDialog = new MessageShowDialog(this);
        buyDialog.setCancelable(isCancelable);
        buyDialog.setTitle(title);
        buyDialog.setMessage("打赏即可继续使用APP并且去掉广告，若你打赏过并且没有到期，进入打赏界面授权登录你的微信就可继续使用和继续去广告");
        if(isCancelable){
            buyDialog.setButton1Name("取消");
        }else{
            buyDialog.setButton1Name("退出");
        }
        buyDialog.setButton2Name("去打赏");
        buyDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                if(isCancelable){
                    buyDialog.dismiss();
                } else {
                    finish();
                }
            }
            @Override
            public void onButton2Click() {
                // The dialog stays open on the way to PaynoatActivity; onResume dismisses it once
                // the payment flag is set.
                Intent intent = new Intent(ZhuyeActivity.this, PaynoatActivity.class);
                startActivity(intent);
            }
        });
        buyDialog.show();
    }
    /**
     * Runs three independent steps in order: the payment prompt when unpaid, the per-version
     * rating prompt, and the consent gate, which either continues or asks for consent, followed by
     * the update check when consent was already stored.
     */
    private void init(){
        // The prompt appears only when the stored state is unpaid and display is on, and it stops
        // for good once the user chooses the first button.
        if(!Publicdata.isPayNoadvertisement){
            fsDashang = getSharedPreferences("Dashang", Context.MODE_PRIVATE);
            if(null != fsDashang){
                editorfsDashang = fsDashang.edit();
                if(null != editorfsDashang){
                    // When noShow is false or absent it is written as false, so the key always
                    // exists before the read below.
                    if(!fsDashang.getBoolean("noShow",false)){
                        editorfsDashang.putBoolean("noShow",false);
                        editorfsDashang.commit();
                    }
                    // Reading with default true relies on the key written just above; the dialog
                    // shows only while noShow is stored as false.
                    if(!fsDashang.getBoolean("noShow",true)&&Publicdata.isShowAd) {
                        MessageShowDialog messageShowDialog = new MessageShowDialog(context);
                        messageShowDialog.setTitle("打赏去广告");
                        messageShowDialog.setMessage("打赏即可去掉广告，您的支持是我们最大的动力！若你打赏过，进入打赏界面授权登录你的微信就可继续去广告");
                        messageShowDialog.setButton1Name("不再提示");
                        messageShowDialog.setButton2Name("打赏去广告");
                        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                            @Override
                            public void onButton1Click() {
                                editorfsDashang.putBoolean("noShow", true);
                                editorfsDashang.commit();
                                messageShowDialog.dismiss();
                            }
                            @Override
                            public void onButton2Click() {
                                Intent intent = new Intent(ZhuyeActivity.this, PaynoatActivity.class);
                                startActivity(intent);
                                messageShowDialog.dismiss();
                            }
                        });
                        messageShowDialog.show();
                    }
                }
            }
        }
        // The preferences name includes the version code, for example PingjiaV57, so every new
        // version starts a fresh rating schedule.
        int versioncode = IO.getVersionCode(this);
        fsPingJia = getSharedPreferences("PingjiaV"+versioncode, Context.MODE_PRIVATE);
        if(null != fsPingJia){
            editorfsPingJia = fsPingJia.edit();
            if(null != editorfsPingJia){
                // A missing firstTime reads as -1, so the first launch of this version stamps it
                // and sets noShow to false.
                if(fsPingJia.getLong("firstTime",-1) < 0){
                    editorfsPingJia.putLong("firstTime", System.currentTimeMillis());
                    editorfsPingJia.commit();
                    editorfsPingJia.putBoolean("noShow", false);
                    editorfsPingJia.commit();
                }
                if(!fsPingJia.getBoolean("noShow",true)&&fsPingJia.getLong("firstTime",0)>0) {
                    // 1000*60*60*24*2 is 172,800,000 ms, which still fits in an int; the prompt
                    // appears from two days after the first launch of this version.
                    if(System.currentTimeMillis()>fsPingJia.getLong("firstTime",0)+1000*60*60*24*2){
                        MessageShowDialog messageShowDialog = new MessageShowDialog(context);
                        messageShowDialog.setTitle("评价");
                        messageShowDialog.setMessage("亲给个五星好评吧！您的支持是我们最大的动力！");
                        messageShowDialog.setButton1Name("不再提示");
                        messageShowDialog.setButton2Name("去评价");
                        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                            @Override
                            public void onButton1Click() {
                                editorfsPingJia.putBoolean("noShow", true);
                                editorfsPingJia.commit();
                                messageShowDialog.dismiss();
                            }
                            @Override
                            public void onButton2Click() {
                                try {
                                    // Opening the market URI throws when no app can handle it; the
                                    // catch shows a toast instead, and the dialog is dismissed
                                    // either way.
                                    Uri uri = Uri.parse("market://details?id="+getPackageName());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    // noShow is stored only after the store activity started, so a
                                    // failed launch lets the prompt appear again on a later
                                    // launch.
                                    editorfsPingJia.putBoolean("noShow", true);
                                    editorfsPingJia.commit();
                                } catch (Exception e){
                                    Toast.makeText(context,"到手机应用商店搜索本应用就可以评价了，谢谢支持！",Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                                messageShowDialog.dismiss();
                            }
                        });
                        messageShowDialog.show();
                    }
                }
            }
        }
        // agree records whether consent was already stored when init began; consent given in the
        // dialog below does not set it, so the update check waits for the next launch.
        boolean agree = false;
        if(null!=Publicdata.fsYindao) {
            Publicdata.editorfsYindao = Publicdata.fsYindao.edit();
            if(null!=Publicdata.editorfsYindao){
                if(Publicdata.fsYindao.getInt("bz",-1) != -1){
                    agree = true;
                    startMainLayout();
                } else {
                    // The consent dialog cannot be dismissed with the back key; its buttons lead
                    // either to agreeAndStart or to a second, also non-cancelable, dialog.
                    final MessageShowDialog messageShowDialog = new MessageShowDialog(this);
                    messageShowDialog.setCancelable(false);
                    messageShowDialog.setTitle("隐私政策和用户协议");
                    messageShowDialog.setHtmlMessage("欢迎使用图片加文字。在您使用本应用前，请仔细阅读并理解<a href='http://app.example/privacy.html'>《隐私政策》</a> 、<a href='http://app.example/yhxy.html'>《用户协议》</a>、<a href='http://app.example/sdk.html'>《第三方信息数据共享清单》</a>、<a href='http://app.example/geren.html'>《个人信息收集清单》、<a href='http://app.example/wcn.html'>《未成年人个人信息保护规则》</a>。点击“同意并继续”按钮代表您同意前述协议以及下述约定。<br>为提供基本功能，在使用过程中的相关场景里，会通过弹窗向您申请如下权限：<br> 读写储存空间（用于读取照片以提供为图片添加文字的功能，用于保存图片的功能，用于下载和缓存相关文件）<br>");
                    messageShowDialog.setButton1Name("不同意");
                    messageShowDialog.setButton2Name("同意并继续");
                    messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                        @Override
                        public void onButton1Click() {
                            // Declining replaces the first dialog with a second one that offers
                            // only quitting, via finish, or agreeing.
                            final MessageShowDialog messageShowDialog2 = new MessageShowDialog(ZhuyeActivity.this);
                            messageShowDialog2.setCancelable(false);
                            messageShowDialog2.setTitle("温馨提示");
                            messageShowDialog2.setHtmlMessage("需同意<a href='http://app.example/privacy.html'>《隐私政策》</a> 和 <a href='http://app.example/yhxy.html'>《用户协议》</a>后我们才能继续为你提供服务");
                            messageShowDialog2.setButton1Name("放弃使用");
                            messageShowDialog2.setButton2Name("同意并继续");
                            messageShowDialog2.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                                @Override
                                public void onButton1Click() {
                                    finish();
                                }
                                @Override
                                public void onButton2Click() {
                                    // agreeAndStart stores consent, so the next launch skips both
                                    // dialogs.
                                    agreeAndStart();
                                    messageShowDialog2.dismiss();
                                }
                            });
                            messageShowDialog2.show();
                            messageShowDialog.dismiss();
                        }
                        @Override
                        public void onButton2Click() {
                            agreeAndStart();
                            messageShowDialog.dismiss();
                        }
                    });
                    messageShowDialog.show();
                }
            }else {
                // With no editor or no preferences the screen starts directly, with no consent
                // dialog and no update check.
                startMainLayout();
            }
        } else {
            startMainLayout();
        }
        // The update request is rate-limited with its own per-version preferences, named for
        // example updateCheckV57.
        if (agree){
            int versionCode = IO.getVersionCode(this);
            fsupdate = getSharedPreferences("updateCheckV" + versionCode, Context.MODE_PRIVATE);
            if(null != fsupdate){
                editorfsupdate = fsupdate.edit();
                if(null != editorfsupdate){
                    // noShowVersion starts as the installed version, so only a server versioncode
                    // above it can trigger the update dialog.
                    if(fsupdate.getInt("noShowVersion", 0)==0){
                        editorfsupdate.putInt("noShowVersion", IO.getVersionCode(this));
                        editorfsupdate.commit();
                    }
                    // The request is skipped while checkTime is set and less than 86,400,000 ms
                    // old; checkTime is written when the user chooses the first button or agrees
                    // to a new policy version.
                    if(fsupdate.getLong("checkTime",0) != 0&&System.currentTimeMillis()<=fsupdate.getLong("checkTime",0)+24*60*60*1000){
                        Log.e("TAG", "gengxin不到时间先不请求");
                    } else {
                        String url = "http://www.appvendor.example/update/update.php";
                        Request request = new Request.Builder()
                                .url(url).build();
                        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.i("TAG", "onFailure_请求失败");
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The reply body is parsed here on the OkHttp thread; all
                                // preference writes and dialogs happen in the UI runnable.
                                if (response.isSuccessful()) {
                                    try {
                                        JSONObject jsonobject = new JSONObject(response.body().string());
                                        Log.i("TAG", jsonobject.toString());
                                        // All four keys are required; a JSONException skips both
                                        // the update dialog and the policy-version check.
                                        final int versioncode = jsonobject.getInt("versioncode");
                                        final String versionname = jsonobject.getString("versionname");
                                        final int isforceupdate = jsonobject.getInt("isforceupdate");
                                        final int yinsi_version = jsonobject.getInt("yinsi_version");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This put is staged on the shared editor and saved
                                                // only by a later commit on it, so the check just
                                                // below still reads the stored value.
                                                if(fsupdate.getLong("checkTime",0) == 0){
                                                    editorfsupdate.putLong("checkTime", System.currentTimeMillis());
                                                }
                                                // The dialog needs a server version above
                                                // noShowVersion and an expired checkTime; for
                                                // example installed 40, server 41 and checkTime 0
                                                // show it.
                                                if(versioncode>fsupdate.getInt("noShowVersion", 0)&&System.currentTimeMillis()>fsupdate.getLong("checkTime",0)+24*60*60*1000){
                                                    final MessageShowDialog dialog = new MessageShowDialog(ZhuyeActivity.this);
                                                    dialog.setTitle("版本更新");
                                                    dialog.setButton2Name("应用商店更新");
                                                    // isforceupdate 0 gives a cancelable suggestion
                                                    // whose first button stops reminders; any other
                                                    // value gives a non-cancelable dialog whose first
                                                    // button finishes the activity.
                                                    if(isforceupdate == 0){
                                                        dialog.setCancelable(true);
                                                        dialog.setMessage("发现新版本：" + versionname + "，建议更新");
                                                        dialog.setButton1Name("不再提示");
                                                    } else {
                                                        dialog.setCancelable(false);
                                                        dialog.setMessage("发现新版本：" + versionname + "，必须更新才能继续使用");
                                                        dialog.setButton1Name("退出");
                                                    }
                                                    dialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                                                        @Override
                                                        public void onButton1Click() {
                                                            if(isforceupdate == 0){
                                                                // Storing the server version in noShowVersion hides
                                                                // the prompt until an even higher version appears,
                                                                // and checkTime pauses requests for a day.
                                                                editorfsupdate.putLong("checkTime", System.currentTimeMillis());
                                                                editorfsupdate.commit();
                                                                editorfsupdate.putInt("noShowVersion", versioncode);
                                                                editorfsupdate.commit();
                                                                dialog.dismiss();
                                                            } else {
                                                                finish();
                                                            }
                                                        }

                                                        @Override
                                                        public void onButton2Click() {
                                                            // A failed store launch only shows a toast; a forced
                                                            // update keeps its dialog open, so the user still
                                                            // cannot continue.
                                                            try {
                                                                Uri uri = Uri.parse("market://details?id="+getPackageName());
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                startActivity(intent);
                                                            } catch (Exception e){
                                                                Toast.makeText(ZhuyeActivity.this, "应用商店搜索动态图片制作下载", Toast.LENGTH_LONG).show();
                                                                e.printStackTrace();
                                                            }
                                                            if(isforceupdate == 0){
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                                // On the first reply the server's policy version is
                                                // only recorded; a prompt appears only when a later
                                                // reply reports a higher number than the stored one.
                                                int yinsi_version_local = fsupdate.getInt("yinsi_version", 0);
                                                if(0 == yinsi_version_local){
                                                    editorfsupdate.putInt("yinsi_version", yinsi_version);
                                                    editorfsupdate.commit();
                                                } else {
                                                    if(yinsi_version > yinsi_version_local){
                                                        final MessageShowDialog dialog = new MessageShowDialog(ZhuyeActivity.this);
                                                        dialog.setCancelable(false);
                                                        dialog.setTitle("隐私政策和用户协议更新提示");
                                                        dialog.setHtmlMessage("我们已经更新<a href='http://app.example/privacy.html'>《隐私政策》</a> 和 <a href='http://app.example/yhxy.html'>《用户协议》</a>。");
                                                        dialog.setButton1Name("退出");
                                                        dialog.setButton2Name("同意并继续");
                                                        dialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                                                            @Override
                                                            public void onButton1Click() {
                                                                finish();
                                                            }

                                                            @Override
                                                            public void onButton2Click() {
                                                                // Agreeing stores the new policy version and
                                                                // checkTime in one commit; choosing exit finishes
                                                                // the activity without storing anything, so the
                                                                // prompt returns on the next request.
                                                                editorfsupdate.putLong("checkTime", System.currentTimeMillis());
                                                                editorfsupdate.putInt("yinsi_version", yinsi_version);
                                                                editorfsupdate.commit();
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        dialog.show();
                                                    }
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.i("TAG", "onResponse_请求失败");
                                    // The response is closed on this path only; successful bodies
                                    // are read fully by string().
                                    response.close();
                                }
                            }
                        });
                    }
                }
            }
            Log.e("gengxin","agree == true");
        } else {
            Log.e("gengxin","agree == false");
        }
    }

    /**
     * Runs the config setup that onCreate skipped, starts the screen, then records bz = 1 so later
     * launches treat consent as given.
     */
    private void agreeAndStart() {
        App application = (App) getApplication();
        initGuangGAO();
        startMainLayout();
        if (null != Publicdata.fsYindao) {
            Publicdata.editorfsYindao = Publicdata.fsYindao.edit();
            Publicdata.editorfsYindao.putInt("bz", 1);
            Publicdata.editorfsYindao.commit();
        }
    }

    /**
     * Each handler below takes a View so it can serve as a click handler; it does nothing while
     * Utils.isFastClick(1000) reports a recent click or Publicdata.isPermission(this) returns
     * false.
     */
    public void tzjwz(View v) {
        if (Publicdata.isPermission(this) && !Utils.isFastClick(1000)) {
            // Publicdata.isjiagong is reset to false before this editor opens, as it is before the
            // other screens that clear it.
            Publicdata.isjiagong = false;
            Intent intent = new Intent();
            intent.setClass(context, TzjwzActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    public void sxjwz(View v) {
        if (Publicdata.isPermission(this) && !Utils.isFastClick(1000)) {
            Publicdata.isjiagong = false;
            Intent intent = new Intent();
            intent.setClass(context, SxjwzActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    public void gjjwz(View v) {
        if (Publicdata.isPermission(this) && !Utils.isFastClick(1000)) {
            Publicdata.isjiagong = false;
            Intent intent = new Intent();
            intent.setClass(context, GjjwzActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    public void wztp(View v) {
        if (Publicdata.isPermission(this) && !Utils.isFastClick(1000)) {
            Intent intent = new Intent();
            intent.setClass(context, WztpActivity.class);
            startActivityForResult(intent, 0);
        }
    }
    /**
     * Unlike most handlers, this one and the setting, sybz and beian handlers check only the click
     * throttle and not storage permission.
     */
    public void pintu(View v) {
        if (!Utils.isFastClick(1000)) {
            Intent intent = new Intent();
            intent.setClass(context, PintuActivity.class);
            startActivityForResult(intent, 0);
        }
    }
    public void cjxztp(View v) {
        if (Publicdata.isPermission(this) && !Utils.isFastClick(1000)) {
            Intent intent = new Intent();
            intent.setClass(context, ShowPictrueActivity.class);
            startActivityForResult(intent, 0);
        }
    }
    public void wztpgjb(View v) {
        if (Publicdata.isPermission(this) && !Utils.isFastClick(1000)) {
            Publicdata.isjiagong = false;
            Intent intent = new Intent();
            intent.setClass(context, PictrueTextMixedActivity.class);
            startActivityForResult(intent, 0);
        }
    }
    /**
     * Asks which mode to use first; neither option opens anything until the user picks one.
     */
    public void dtjwz(View v) {
        if (Publicdata.isPermission(this) && !Utils.isFastClick(1000)) {
            final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
            listDialog.setTitle("请选择添加模式");
            listDialog.setButtonCancelName("取消");
            List<String> list = new ArrayList<String>();
            list.add("添加固定不变的文字");
            list.add("选择帧图添加不同的文字");
            listDialog.setDatas(list);
            listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
                @Override
                public void onListDialogSelect(int nowItem) {
                    // Index 0 opens GudingJiawenziActivity and index 1 opens JiawenziActivity,
                    // each after setting its static bz to 0; the list dialog is dismissed for any
                    // index.
                    if (nowItem == 0) {
                        GudingJiawenziActivity.bz = 0;
                        Intent intent = new Intent();
                        intent.setClass(ZhuyeActivity.this, GudingJiawenziActivity.class);
                        startActivityForResult(intent, 0);
                    } else if (nowItem == 1) {
                        JiawenziActivity.bz = 0;
                        Intent intent = new Intent();
                        intent.setClass(ZhuyeActivity.this, JiawenziActivity.class);
                        startActivityForResult(intent, 0);
                    }
                    listDialog.dismiss();
                }

                @Override
                public void onButtonCancel() {
                    listDialog.dismiss();
                }
            });
            listDialog.show();
        }
    }
    public void wdtp(View v) {
        if (Publicdata.isPermission(this) && !Utils.isFastClick(1000)) {
            Intent intent = new Intent();
            intent.setClass(context, ImageGridActivity.class);
            startActivityForResult(intent, 0);
        }
    }
    public void xgtp(View v) {
        if (Publicdata.isPermission(this) && !Utils.isFastClick(1000)) {
            Intent intent = new Intent();
            intent.setClass(context, XgtpActivity.class);
            startActivityForResult(intent, 0);
        }
    }
    /**
     * The target page is passed through the static PrivacyActivity.url, which has to be assigned
     * before the activity starts.
     */
    public void sybz(View v) {
        if (!Utils.isFastClick(1000)) {
            PrivacyActivity.url = "http://www.appvendor.example/sybz.html";
            Intent intent = new Intent();
            intent.setClass(context, PrivacyActivity.class);
            // This uses startActivity, so no result is requested, unlike the editing screens.
            context.startActivity(intent);
        }
    }
    public void zyjwz(View v) {
        if (Publicdata.isPermission(this) && !Utils.isFastClick(1000)) {
            Publicdata.isjiagong = false;
            Intent intent = new Intent();
            intent.setClass(context, ZyjwzActivity.class);
            startActivityForResult(intent, 0);
        }
    }
    public void tpgs(View v) {
        if (Publicdata.isPermission(this) && !Utils.isFastClick(1000)) {
            Intent intent = new Intent();
            intent.setClass(context, TpgeshiActivity.class);
            startActivityForResult(intent, 0);
        }
    }
    public void setting(View v) {
        if (!Utils.isFastClick(1000)) {
            Intent intent = new Intent();
            intent.setClass(context, SettingActivity.class);
            // The static SettingActivity.mainActivity receives this activity before launch, so the
            // settings screen can reach it.
            SettingActivity.mainActivity = this;
            startActivityForResult(intent, 0);
        }
    }
    /**
     * Reuses PrivacyActivity with a different static url, using the same assign-then-start order
     * as sybz.
     */
    public void beian(View v) {
        if (!Utils.isFastClick(1000)) {
            PrivacyActivity.url = "https://beian.miit.gov.cn";
            Intent intent = new Intent();
            intent.setClass(this, PrivacyActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns false on the first denied entry; an empty array returns true because the loop has
     * nothing to reject.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 1024 is handled; results for other codes go no further than the
            // parent call.
            case 1024:
                if (hasAllPermissionsGranted(grantResults)) {
                    // With every permission granted the app directories are created, the same step
                    // startMainLayout runs when both storage permissions are already held.
                    Publicdata.makedirs(this);
                } else {
                    if(null != Publicdata.fsYindao) {
                        Publicdata.editorfsYindao = Publicdata.fsYindao.edit();
                        // A denial is recorded as isJujueQxian in the yindao preferences before
                        // Publicdata.Permissiondialog is shown.
                        Publicdata.editorfsYindao.putBoolean("isJujueQxian",true);
                        Publicdata.editorfsYindao.commit();
                        Publicdata.Permissiondialog(this);
                    }
                }
                break;
        }
    }

    /**
     * Creates the directories only when both read and write storage are granted, then refreshes
     * the button and starts display once.
     */
    private void startMainLayout(){
        boolean flagWritePermission = false;
        boolean flagReadPermission = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            flagWritePermission = true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            flagReadPermission = true;
        }
        if(flagWritePermission&&flagReadPermission){
            Publicdata.makedirs(this);
        }
        initDsqggButton();
        if(!isStartAD)
            startAD();
    }
    /**
     * isStartAD becomes true only in the unpaid, display-on state; otherwise the three routines
     * still run but the flag stays false, so a later startAD call runs them again.
     */
    private void startAD(){
        if(!Publicdata.isPayNoadvertisement && Publicdata.isShowAd){
            isStartAD = true;
        }
        initBaner();
        initChaPing();
        startSplashActivity();
    }

    /**
     * Reads the cached payment flag from userInfo, with false when it is absent; the payment
     * callback in initGuangGAO keeps this value up to date.
     */
    private boolean isPayNoadvertisement(){
        SharedPreferences fs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        boolean isPayNoadvertisement = false;
        if(null != fs){
            isPayNoadvertisement = fs.getBoolean("isPayNoadvertisement",false);
        }

        return isPayNoadvertisement;
    }
    /**
     * Receives results from Utils.isNetworkOnline; what 0 means the check passed, and any other
     * value shows a dialog that can only close the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The check time moves forward only on success, so a failed check is repeated on
                // the next launch.
                case 0:
                    editorfsnetwork.putLong("checkTime", System.currentTimeMillis());
                    editorfsnetwork.commit();
                    break;
                // Both buttons call finish(), so the user cannot continue past this dialog.
                default: {
                    final MessageShowDialog messageShowDialog = new MessageShowDialog(ZhuyeActivity.this);
                    messageShowDialog.setCancelable(false);
                    messageShowDialog.setTitle("提示");
                    messageShowDialog.setHtmlMessage("没有数据网络，请你检查网络连接，或者是否给APP禁用了数据网络，请开启数据网络！");
                    messageShowDialog.setButton1Name("退出");
                    messageShowDialog.setButton2Name("确定");
                    messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                        @Override
                        public void onButton1Click() {
                            finish();
                        }
                        @Override
                        public void onButton2Click() {
                            finish();
                            messageShowDialog.dismiss();
                        }
                    });
                    messageShowDialog.show();
                }
                break;
            }
        }
    };
    /**
     * Returning from the payment screen lands here; a paid state closes the banner and dismisses
     * any open buy dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Publicdata.isPayNoadvertisement){
            closeBanner();
            if(null != buyDialog)
                buyDialog.dismiss();
        }
    }

    /**
     * Only the parent cleanup runs; pending OkHttp calls and the handler are left as they are.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
