/*
 * Reports whether the device runs Android Q (API 29) or newer.
 */
package com.lanmeto.tpjwz.pictureselector.tools;

import android.os.Build;

public class SdkVersionUtils {
    public static boolean checkedAndroid_Q() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
