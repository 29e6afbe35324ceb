/*
 * Bottom-anchored, full-width dialog holding a MySeekBar, a title, a value label and two buttons.
 * The constructor builds the views from the field defaults (progress 0, range 0 to 100). The
 * setters then update both the field and the matching view, so they work after construction. The
 * seek bar listener keeps progress and the label in step and, while real-time mode is on, forwards
 * each change. Both buttons pass the current progress to the listener.
 */
package com.lanmeto.tpjwz.publics;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmeto.tpjwz.R;

public class SeekBarDialog extends Dialog {
    /**
     * Last value reported by the seek bar or set through setProgress; the buttons hand this value
     * to the listener.
     */
    int progress = 0;
    int maxprogress = 100;
    int minprogress = 0;

    private String title = "提示";
    private String button1Name = "取消";
    private String button2Name = "确定";
    private boolean isRealTimeChanged = true;


    private OnSeekBarDialogListener mOnSeekBarDialogListener = null;

    public interface OnSeekBarDialogListener {
        void onButton1Click(int cur);

        void onButton2Click(int cur);

        void onRealTimeProgressChanged(int cur);
    }

    public SeekBarDialog(Context context) {
        super(context, R.style.mydialog_style);
        // The no-title feature has to be requested before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.seekbar_dialog);
        Window win = this.getWindow();//获取对话框所在的窗体
        win.setWindowAnimations(R.style.bottom_dialog_animation);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;//使dialog在底部显示
        // Width is the full display width in pixels, so the dialog spans the screen edge to edge.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        this.getWindow().setAttributes(lp);
        MySeekBar seekbar = ((MySeekBar) findViewById(R.id.seekbardialog_seekBar));
        seekbar.setMax(maxprogress);
        seekbar.setMinProgress(minprogress);
        seekbar.setMyProgress(progress);
        ((TextView) findViewById(R.id.seekbardialog_title)).setText(title);
        final TextView seekbardialog_size = ((TextView) findViewById(R.id.seekbardialog_size));
        seekbardialog_size.setText("" + progress);
        ((Button) findViewById(R.id.seekbardialog_bt1)).setText(button1Name);
        ((Button) findViewById(R.id.seekbardialog_bt2)).setText(button2Name);
        seekbar.setMySeekBarListener(new MySeekBar.OnMySeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SeekBarDialog.this.progress = progress;
                seekbardialog_size.setText("" + SeekBarDialog.this.progress);
                // progress and the label update on every change; only the listener callback
                // depends on isRealTimeChanged.
                if (isRealTimeChanged) {
                    if (mOnSeekBarDialogListener != null) {
                        mOnSeekBarDialogListener.onRealTimeProgressChanged(progress);
                    }
                }

            }
        });

        (findViewById(R.id.seekbardialog_bt1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog; the listener has to call dismiss to close
                // it.
                if (mOnSeekBarDialogListener != null) {
                    mOnSeekBarDialogListener.onButton1Click(progress);
                }
            }
        });
        (findViewById(R.id.seekbardialog_bt2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSeekBarDialogListener != null) {
                    mOnSeekBarDialogListener.onButton2Click(progress);
                }
            }
        });

    }


    public void setSeekBarDialogListener(OnSeekBarDialogListener listener) {
        mOnSeekBarDialogListener = listener;
    }


    public void setProgress(int p) {
        this.progress = p;
        ((MySeekBar) findViewById(R.id.seekbardialog_seekBar)).setMyProgress(p);
    }

    public void setMaxprogress(int maxprogress) {
        this.maxprogress = maxprogress;
        ((MySeekBar) findViewById(R.id.seekbardialog_seekBar)).setMaxProgress(maxprogress);
    }

    public void setMinprogress(int minprogress) {
        // Also shows the new minimum in the label. progress keeps its old value until the seek bar
        // reports a change, so a button pressed before then reports that old value.
        this.minprogress = minprogress;
        ((TextView) findViewById(R.id.seekbardialog_size)).setText("" + minprogress);
        ((MySeekBar) findViewById(R.id.seekbardialog_seekBar)).setMinProgress(minprogress);
    }

    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.seekbardialog_title)).setText(title);
    }

    public void setButton1Name(String button1Name) {
        this.button1Name = button1Name;
        ((TextView) findViewById(R.id.seekbardialog_bt1)).setText(this.button1Name);
    }

    public void setButton2Name(String button2Name) {
        this.button2Name = button2Name;
        ((TextView) findViewById(R.id.seekbardialog_bt2)).setText(this.button2Name);
    }

    public void setRealTimeChanged(boolean realTimeChanged) {
        // Turning this off silences only onRealTimeProgressChanged; the buttons still report the
        // latest value.
        isRealTimeChanged = realTimeChanged;
    }
}
