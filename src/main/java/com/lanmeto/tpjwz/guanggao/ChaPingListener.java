/*
 * Single-method callback that CsjChaPing and GdtChaPing call when their load fails.
 */
package com.lanmeto.tpjwz.guanggao;

/**
 * 插屏广告没有填充时的回调
 */
public interface ChaPingListener {
    void onNoChaPingAd();
}
