/*
 * Single-method callback that CsjBanner calls from its load error path.
 */
package com.lanmeto.tpjwz.guanggao;

/**
 * Banner广告没有填充时的回调
 */
public interface BannerListener {
    void onNoBannerAd();
}
