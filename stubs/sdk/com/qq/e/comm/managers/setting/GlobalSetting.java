/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry here serves. It fills no ad:
 * every load reports no fill later on the main looper, never inside the load call.
 */
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int channel;

    public static void setChannel(int channel) {
        GlobalSetting.channel = channel;
    }
}
