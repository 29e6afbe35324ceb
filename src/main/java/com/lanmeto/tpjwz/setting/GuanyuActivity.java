/*
 * Shows the about screen with the installed package's versionName, read from PackageManager.
 */
package com.lanmeto.tpjwz.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.tpjwz.R;

/**
 * 关于图片加文字：应用名和版本
 */
public class GuanyuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanyu);
        // Stays empty if the package lookup fails, so the label then reads just 版本：.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.guanyu_version)).setText("版本：" + version);
    }
}
