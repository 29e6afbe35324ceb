/*
 * Shows a house ad: one button whose text and link come from the "myadtitle" and "myadwebsite"
 * strings in the "GuangGao" preferences. The constructor builds the button and loadAd adds it to
 * the container. A click sets PrivacyActivity.url and opens that activity.
 */
package com.lanmeto.tpjwz.guanggao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanmeto.tpjwz.setting.PrivacyActivity;

public class MyBanner {
    public FrameLayout mExpressContainer;
    private Context mContext;
    private String TAG = "";
    private Button qugg;

    public MyBanner(Context mContext, int bannerContainerId) {
        this.mContext = mContext;
        mExpressContainer = (FrameLayout) ((Activity) mContext).findViewById(bannerContainerId);
        SharedPreferences fsGuangGAO = mContext.getSharedPreferences("GuangGao", Context.MODE_PRIVATE);
        // The title is read once. A null title leaves the button text empty and also turns the
        // click into a no-op.
        String myadtitle = fsGuangGAO.getString("myadtitle", null);

        qugg = new Button(this.mContext);
        if (myadtitle != null) {
            qugg.setText(myadtitle);
        }
        qugg.setTextColor(Color.WHITE);
        qugg.setBackgroundColor(Color.parseColor("#F4B400"));
        qugg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        //添加点击事件
        qugg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The website is read at click time, so a value stored after construction is still
                // used. Only the title decides whether the launch happens.
                String myadwebsite = fsGuangGAO.getString("myadwebsite", null);
                if (myadtitle != null) {
                    PrivacyActivity.url = myadwebsite;
                    Intent intent = new Intent();
                    intent.setClass(mContext, PrivacyActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        TAG = "MyBanner";
    }

    /**
     * When adWidth is 0, as in every call in this class, the height is width × 0.15625. For
     * example, 1080 × 0.15625 = 168.75, which rounds to 169, the same ratio as GdtBanner.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams(float adWidth, float adHeight) {
        Point screenSize = new Point();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                adWidth > 0 ? Math.round(screenSize.x * (adHeight / adWidth)) : Math.round(screenSize.x * 0.15625f));
    }

    public void setOnConfigurationChanged() {
        if (mExpressContainer != null) mExpressContainer.setLayoutParams(getUnifiedBannerLayoutParams(0, 0));
        if (qugg != null) qugg.setLayoutParams(getUnifiedBannerLayoutParams(0, 0));
    }

    public void loadAd() {
        // The container is not cleared, so the button lands above any network banner already added
        // to the FrameLayout.
        mExpressContainer.addView(qugg, getUnifiedBannerLayoutParams(0, 0));
    }
}
