/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry here serves. It fills no ad:
 * every load reports no fill later on the main looper, never inside the load call.
 */
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** Reports no fill to the listener later on the main looper. */
    public static void postNoFill(final NoFill listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(5004, "没有广告"));
            }
        });
    }

    public interface NoFill {
        void onNoAD(AdError adError);
    }
}
