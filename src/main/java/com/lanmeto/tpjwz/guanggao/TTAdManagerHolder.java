/*
 * Initializes the openadsdk SDK once per process, guarded by a static flag. get() runs that check
 * before returning the SDK's ad manager, so callers never need to call init first.
 */
package com.lanmeto.tpjwz.guanggao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲SDK的初始化
 */
public class TTAdManagerHolder {
    private static boolean sInit = false;

    public static void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder().appId("YOUR_CSJ_APP_ID").build());
            sInit = true;
        }
    }

    public static TTAdManager get(Context context) {
        init(context);
        return TTAdSdk.getAdManager();
    }
}
