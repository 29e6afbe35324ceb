/*
 * Shows a full-screen WebView that loads the page whose address a caller put into url before
 * starting this activity.
 */
package com.lanmeto.tpjwz.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 显示网页（隐私政策、用户协议、使用帮助等），地址由调用者写入url
 */
public class PrivacyActivity extends AppCompatActivity {
    /**
     * Static and never cleared here, so it keeps the last address set; null leaves the view blank.
     */
    public static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
