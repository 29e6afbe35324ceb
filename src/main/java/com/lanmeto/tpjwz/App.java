/*
 * On creation, the application starts the ad SDKs only once the "yindao" preferences hold a "bz"
 * value. initSdk reads the "GuangGao" preferences. It first turns a delayed show into a stored
 * isshow flag once its time has passed. When isshow is true, isonlyone with adtype chooses one
 * SDK, and otherwise both SDKs start.
 */
package com.lanmeto.tpjwz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanmeto.tpjwz.guanggao.TTAdManagerHolder;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

public class App extends Application {

    private static final String TAG = "App";
    private int mFinalCount = 0;

    public void initSdk(){
        SharedPreferences isshow = getSharedPreferences("GuangGao", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = isshow.edit();
        if(isshow!=null&&editor!=null){
            // A delayed show needs a nonzero showtime. For example, with showtime 5000 and a clock
            // of 6000, isshow becomes true and is written before the check below reads it.
            if(isshow.getBoolean("isdelayedshow",false)&& isshow.getLong("showtime",0)!=0){
                long showtime = isshow.getLong("showtime", 0);
                if(System.currentTimeMillis()>showtime){
                    editor.putBoolean("isshow",true);
                    editor.commit();
                }
            }
            if(isshow.getBoolean("isshow",false)){
                // If adtype is neither "gdt" nor "csj", no SDK is initialized even though isshow
                // is true.
                if(isshow.getBoolean("isonlyone",false)){
                    if(isshow.getString("adtype","").equals("gdt")){
                        Log.e(TAG, "isonlyone  gdt" );
                        GDTAdSdk.init(this, "1106012742");
                        GlobalSetting.setChannel(999);
                    }else if(isshow.getString("adtype","").equals("csj")){
                        Log.e(TAG, "isonlyone  csj" );
                        TTAdManagerHolder.init(this);
                    }
                }else{
                    Log.e(TAG,"isonlyone=="+isshow.getBoolean("isonlyone",false));
                    GDTAdSdk.init(this, "1106012742");
                    GlobalSetting.setChannel(999);

                    TTAdManagerHolder.init(this);
                }


                Log.e(TAG, "initSdk" );

            }

        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sharedPreferences = getSharedPreferences("yindao", Context.MODE_PRIVATE);
        // A missing "bz" key reads as the default -1, so the SDKs are not started until that value
        // has been stored.
        boolean agree = sharedPreferences != null && sharedPreferences.getInt("bz", -1) != -1;
        if(agree){
            initSdk();
            Log.e(TAG,"agree == true");
        }else{
            Log.e(TAG,"agree == false");

        }

    }

    private String getActivityName(Activity context) {
        String contextString = context.getLocalClassName();
        // lastIndexOf returns -1 when there is no dot, so the whole name is kept. For example,
        // "ui.MainActivity" gives "MainActivity".
        return contextString.substring(contextString.lastIndexOf(".") + 1);
    }

}
