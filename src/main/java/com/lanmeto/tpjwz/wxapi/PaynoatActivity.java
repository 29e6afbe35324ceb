/*
 * Shows whether ads are removed and offers two WeChat actions through the open SDK: authorization
 * login and opening WeChat to tip. The IWXAPI created in onCreate receives results through
 * handleIntent, for both the launching intent and later ones in onNewIntent, and passes them to
 * onResp. A successful login has its code exchanged over HTTP for an openid, which is stored in
 * the userInfo preferences. This activity writes nothing about payment.
 */
package com.lanmeto.tpjwz.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.wxapi.util.WeiXinConstants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 打赏去广告：显示是否已去广告，微信授权登录（openid存入userInfo，主页据此查询是否已打赏），微信打赏商品tpjwzpay_noat
 */
public class PaynoatActivity extends AppCompatActivity implements IWXAPIEventHandler {
    public static final String COMMODITY = "tpjwzpay_noat";
    private IWXAPI api;
    private TextView tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paynoat);
        tip = findViewById(R.id.paynoat_tip);
        SharedPreferences fs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Either the in-memory flag or the stored preference counts as paid; the label is set once
        // here and is not refreshed later.
        boolean isPay = Publicdata.isPayNoadvertisement || fs.getBoolean("isPayNoadvertisement", false);
        ((TextView) findViewById(R.id.paynoat_state)).setText(isPay ? "已打赏，广告已去掉" : "还没有打赏，广告没有去掉");
        api = WXAPIFactory.createWXAPI(this, WeiXinConstants.APP_ID, false);
        api.registerApp(WeiXinConstants.APP_ID);
        // Lets a launch that carries a WeChat response reach onResp.
        api.handleIntent(getIntent(), this);
        findViewById(R.id.paynoat_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = COMMODITY;
                    api.sendReq(req);
                }
            }
        });
        findViewById(R.id.paynoat_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWXAppInstalled()) {
                    // Only opens WeChat; nothing is recorded until a later login.
                    tip.setText("请在微信中完成打赏，打赏后回到这里授权登录即可去掉广告");
                    api.openWXApp();
                }
            }
        });
    }

    private boolean isWXAppInstalled() {
        // Besides returning false, it shows the reason in tip and in a toast, so neither button
        // needs its own message.
        if (!api.isWXAppInstalled()) {
            tip.setText("没有安装微信，无法登录和打赏");
            Toast.makeText(this, "没有安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current before the new intent is handed to the SDK.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 微信授权登录的回调：用code换openid，存入userInfo
     */
    @Override
    public void onResp(BaseResp resp) {
        // Only a successful authorization response goes on; other response types, cancels and
        // errors are dropped without a message.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            return;
        }
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WeiXinConstants.APP_ID
                + "&secret=" + WeiXinConstants.APP_SECRET + "&code=" + ((SendAuth.Resp) resp).code
                + "&grant_type=authorization_code";
        // enqueue runs the callbacks on an OkHttp worker thread, so every tip update goes through
        // runOnUiThread.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> tip.setText("登录失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A reply without openid throws JSONException and ends as 登录失败.
                    String openid = new JSONObject(response.body().string()).getString("openid");
                    // commit blocks until the value is written; this callback does not run on the
                    // main thread.
                    getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("openid", openid).commit();
                    runOnUiThread(() -> tip.setText("登录成功"));
                } catch (JSONException e) {
                    runOnUiThread(() -> tip.setText("登录失败"));
                }
            }
        });
    }
}
