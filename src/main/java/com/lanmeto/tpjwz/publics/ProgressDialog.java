/*
 * Shows a non-cancelable, bottom-anchored, full-width dialog with one line of text, which holds a
 * default saving message until setTitle changes it.
 */
package com.lanmeto.tpjwz.publics;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanmeto.tpjwz.R;

/**
 * 定制Progress
 */
public class ProgressDialog extends Dialog {
    public ProgressDialog(@NonNull Context context) {
        super(context,R.style.mydialog_style );
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        this.setContentView(R.layout.dialog_progress);
        // Back presses and outside taps cannot close it, so the owner has to call dismiss.
        this.setCancelable(false);

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_animation);
        WindowManager.LayoutParams lp =window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        this.getWindow().setAttributes(lp);
        ((TextView)findViewById(R.id.progress_title)).setText("正在保存中......");
    }
    /**
     * An overload taking String, so it writes the progress_title TextView rather than the dialog's
     * window title.
     */
    public void setTitle(String title){
        ((TextView)findViewById(R.id.progress_title)).setText(title);
    }
}
