/*
 * Own splash screen that shows R.layout.activity_splash for at most AD_TIME_OUT milliseconds and
 * then finishes itself. goToMainActivity only schedules that finish. Tapping the holder opens
 * PaynoatActivity, and tapping the skip view finishes at once. The start time is taken in
 * onCreate. After the activity is stopped and resumed, the finish is scheduled again for the time
 * that remains.
 */
package com.lanmeto.tpjwz.guanggao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.wxapi.PaynoatActivity;

/**
 * 自有开屏页，展示一段时间后自动关闭
 */

public class MySplashActivity extends Activity  {

    /**
     * 开屏页最长展示时间，单位毫秒
     */
    private static final int AD_TIME_OUT = 5000;
    private static final String TAG = "MySplashActivity";

    /**
     * Set by onStop, so that onResume, for example on returning from PaynoatActivity, schedules
     * the timed finish again.
     */
    private boolean mForceGoMain;

    private long fetchSplashADTime = 0; // 开屏页展示开始时间
    private TextView splashHolder;
    private TextView skipView;

    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashHolder = findViewById(R.id.splash_holder);
        splashHolder.setVisibility(View.VISIBLE);
        splashHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MySplashActivity.this, PaynoatActivity.class);
                startActivity(intent);
            }
        });
        fetchSplashADTime = System.currentTimeMillis();

        skipView = findViewById(R.id.skip_view);
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySplashActivity.this.finish();
            }
        });
        goToMainActivity();
    }

    @Override
    protected void onResume() {
        if (mForceGoMain) {
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    /**
     * 跳转到主页面
     */
    private void goToMainActivity() {
        skipView.setVisibility(View.VISIBLE);
        long delay = 0;
        // Example: resuming 3200 ms after the start gives a delay of 5000 - 3200 = 1800. After
        // 6000 ms the delay is 0.
        long spendTime = System.currentTimeMillis() - fetchSplashADTime;
        //倒计时逻辑,倒计时结束后，finish开屏页面
        if (spendTime > AD_TIME_OUT) {
            delay = 0;
        } else {
            delay = AD_TIME_OUT - spendTime;
        }
        // Earlier posted runnables are not removed, so whichever fires first finishes the
        // activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delay);
    }

    private void showToast(String msg) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the screen can only be left through the skip view or the timeout.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
