/*
 * Shows a full-width bottom dialog with two number fields for a picture's width and height, a
 * label for the original size and two buttons. setNowWH fills the fields and setOldWH fills the
 * label. The first button forwards to the listener without reading the fields. The second button
 * parses both fields through getNumber and calls onButton2Click only when both values are above
 * zero; otherwise it shows a toast and the dialog stays open.
 */
package com.lanmeto.tpjwz.publics;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.tpjwz.R;

/**
 * 输入图片宽高的底部对话框；空、0或负数不交给监听
 */
public class WidthHeightInputDialog extends Dialog {
    private OnWidthHeightInputDialogListener mOnWidthHeightInputDialogListener = null;

    public interface OnWidthHeightInputDialogListener {
        void onButton1Click();

        void onButton2Click(int width, int height);
    }

    public WidthHeightInputDialog(final Context context) {
        super(context, R.style.mydialog_style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.widthheight_dialog);
        Window win = this.getWindow();
        win.setWindowAnimations(R.style.bottom_dialog_animation);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        this.getWindow().setAttributes(lp);

        findViewById(R.id.widthheight_bt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnWidthHeightInputDialogListener != null) {
                    mOnWidthHeightInputDialogListener.onButton1Click();
                }
            }
        });
        findViewById(R.id.widthheight_bt2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read before the check, and any value that is empty, non-numeric
                // or too large for int arrives here as 0.
                int width = getNumber(R.id.widthheight_width);
                int height = getNumber(R.id.widthheight_height);
                // Example: "-5" parses to -5 and "abc" parses to 0; either one triggers the toast,
                // and the listener is not called.
                if (width <= 0 || height <= 0) {
                    Toast.makeText(context, "请输入大于0的宽和高", Toast.LENGTH_SHORT).show();
                } else if (mOnWidthHeightInputDialogListener != null) {
                    mOnWidthHeightInputDialogListener.onButton2Click(width, height);
                }
            }
        });
    }

    private int getNumber(int id) {
        try {
            // trim lets " 300 " parse as 300.
            return Integer.parseInt(((EditText) findViewById(id)).getText().toString().trim());
        } catch (NumberFormatException e) {
            // Folds empty text, letters and values beyond the int range into the rejected value 0.
            return 0;
        }
    }

    public void setWidthHeightInputDialogListener(OnWidthHeightInputDialogListener listener) {
        mOnWidthHeightInputDialogListener = listener;
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.widthheight_title)).setText(title);
    }

    public void setButton1Name(String name) {
        ((Button) findViewById(R.id.widthheight_bt1)).setText(name);
    }

    public void setButton2Name(String name) {
        ((Button) findViewById(R.id.widthheight_bt2)).setText(name);
    }

    public void setOldWH(int width, int height) {
        ((TextView) findViewById(R.id.widthheight_old)).setText("原图：宽" + width + "  高" + height);
    }

    /**
     * Concatenating with an empty string turns the ints into text; the values are not checked
     * here.
     */
    public void setNowWH(int width, int height) {
        ((EditText) findViewById(R.id.widthheight_width)).setText("" + width);
        ((EditText) findViewById(R.id.widthheight_height)).setText("" + height);
    }
}
