/*
 * Puts a banner from the com.qq.e UnifiedBannerView SDK into a container of the host Activity,
 * behind a full-width button that opens PaynoatActivity. The constructor clears the container and
 * adds the button. getBanner then adds a fresh banner view, and the caller must call loadAD on it.
 * SDK callbacks hide the button when an ad arrives, show it and notify the BannerListener on
 * failure, and count clicks in the "GuangGao" preferences.
 */
package com.lanmeto.tpjwz.guanggao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanmeto.tpjwz.wxapi.PaynoatActivity;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class GdtBanner implements UnifiedBannerADListener {

    private UnifiedBannerView bv;
    private String posId;
    private String TAG = "";
    private BannerListener mBannerListener=null;

    private Context context;
    public ViewGroup bannerContainer;
    private Button qugg;

    /**
     * context must be an Activity whose layout contains bannerContainerId; the cast and
     * removeAllViews both depend on it.
     */
    public GdtBanner(Context context, int bannerContainerId) {
        this.context = context;
        bannerContainer = (ViewGroup) ((Activity) context).findViewById(bannerContainerId);
        bannerContainer.removeAllViews();
        //添加一个按钮
        qugg = new Button(this.context);
        qugg.setText("打赏支持,去掉广告");
        qugg.setTextColor(Color.WHITE);
        qugg.setBackgroundColor(Color.parseColor("#F4B400"));
        qugg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        bannerContainer.addView(qugg, getUnifiedBannerLayoutParams());
        //添加点击事件
        qugg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GdtBanner.this.context, PaynoatActivity.class);
                GdtBanner.this.context.startActivity(intent);
            }
        });

        TAG = "GdtBanner";
    }

    public void setOnBannerListener(BannerListener mBannerListener) {
        this.mBannerListener = mBannerListener;
    }

    public void setOnConfigurationChanged(){
        if(bv!=null) bv.setLayoutParams(getUnifiedBannerLayoutParams());
        if(qugg!=null)qugg.setLayoutParams(getUnifiedBannerLayoutParams());
    }

    /**
     * Each call first removes and destroys any previous banner view, so repeated calls never stack
     * banners in the container.
     */
    public UnifiedBannerView getBanner() {
        if(bv!=null){
            bannerContainer.removeView(bv);
            bv.destroy();
        }

        posId = "YOUR_GDT_POS_ID";

        bv = new UnifiedBannerView((Activity) context, "YOUR_GDT_POS_ID", this);
        bv.setRefresh(0);//关闭广告自动轮播功能

        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());

        return bv;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Height is width / 6.4. A 1080-pixel-wide screen gives 168.75, rounded to 169.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round((float) screenSize.x / (float) 6.4));
    }

    private void doRefreshBanner() {
        UnifiedBannerView banner = getBanner();
        banner.loadAD();
    }

    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    /**
     * 加载广告失败的回调
     *
     * @param adError 错误信息
     */
    @Override
    public void onNoAD(AdError adError) {
        String msg = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", adError.getErrorCode(),
                adError.getErrorMsg());
        Log.i(TAG, msg);
        qugg.setVisibility(View.VISIBLE);
        // The listener is optional. GGaoActivity uses it to switch to the other provider.
        if(mBannerListener!=null) mBannerListener.onNoBannerAd();
    }

    /**
     * 广告数据加载成功的回调
     */
    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
        qugg.setVisibility(View.GONE);
    }

    /**
     * 广告曝光的回调
     */
    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
        qugg.setVisibility(View.GONE);
    }

    /**
     * 广告被用户主动关闭的回调
     */
    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    /**
     * 广告点击的回调
     */
    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");
        SharedPreferences fsGuangGAO = ((Activity)context).getSharedPreferences("GuangGao", context.MODE_PRIVATE);
        if (fsGuangGAO != null) {
            SharedPreferences.Editor edit = fsGuangGAO.edit();
            if (edit != null) {
                // Only an existing count is incremented. With no "dianJi" key the count stays
                // unset, and GGaoActivity reads that as -1, which is under the limit.
                if(fsGuangGAO.getInt("dianJi", -1) != -1){
                    int dianJi = fsGuangGAO.getInt("dianJi", -1) + 1;
                    Log.e(TAG, "onADClicked  " + dianJi);
                    edit.putInt("dianJi", dianJi);
                    edit.commit();
                }
                // Example: a stored 9 becomes 10 and is committed, so this branch clears the
                // banner and leaves only the button visible.
                if (fsGuangGAO.getInt("dianJi", -1) >= 10) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(qugg, getUnifiedBannerLayoutParams());
                    qugg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 广告点击后离开应用的回调
     */
    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    /**
     * Releases only the SDK view. The button and container keep their current state.
     */
    public void destroy() {
        if (bv != null) bv.destroy();
    }

}
