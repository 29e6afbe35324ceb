/*
 * Bottom-anchored, full-width dialog with a title, one EditText and two buttons. Each button
 * passes the EditText's current text to the listener. The constructor fills the views from the
 * field defaults, and the setters update field and view together, so they may be called after
 * construction. Neither button dismisses the dialog, so the listener has to close it.
 */
package com.lanmeto.tpjwz.publics;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeto.tpjwz.R;

public class TextInputDialog extends Dialog {
    private String title = "提示";
    private String button1Name = "取消";
    private String button2Name = "确定";
    private String text = "";


    private OnTextInputDialogListener mOnTextInputDialogListener = null;

    public interface OnTextInputDialogListener {
        void onButton1Click(String text);

        void onButton2Click(String text);
    }

    public TextInputDialog(Context context) {
        super(context, R.style.mydialog_style);
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imput_dialog);
        Window win = this.getWindow();//获取对话框所在的窗体
        win.setWindowAnimations(R.style.bottom_dialog_animation);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;//使dialog在底部显示
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        this.getWindow().setAttributes(lp);

        ((TextView) findViewById(R.id.imput_title)).setText(title);
        // Assigns the field declared further down; the buttons and setNumberInput use this
        // reference.
        mEditText = ((EditText) findViewById(R.id.imput_edit));
        mEditText.setText(text);
        ((Button) findViewById(R.id.imput_bt1)).setText(button1Name);
        ((Button) findViewById(R.id.imput_bt2)).setText(button2Name);

        (findViewById(R.id.imput_bt1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTextInputDialogListener != null) {
                    mOnTextInputDialogListener.onButton1Click(mEditText.getText().toString());
                }
            }
        });
        (findViewById(R.id.imput_bt2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTextInputDialogListener != null) {
                    mOnTextInputDialogListener.onButton2Click(mEditText.getText().toString());
                }
            }
        });

    }


    public void setTextInputDialogListener(OnTextInputDialogListener listener) {
        mOnTextInputDialogListener = listener;
    }


    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.imput_title)).setText(title);
    }

    public void setButton1Name(String button1Name) {
        this.button1Name = button1Name;
        ((TextView) findViewById(R.id.imput_bt1)).setText(this.button1Name);
    }

    public void setButton2Name(String button2Name) {
        this.button2Name = button2Name;
        ((TextView) findViewById(R.id.imput_bt2)).setText(this.button2Name);
    }

    /**
     * Writes to the EditText found by id in the layout, while the buttons and setNumberInput use
     * mEditText; the two differ once setmEditText has swapped in another view.
     */
    public void setTextForEdit(String text) {
        this.text = text;
        ((EditText) findViewById(R.id.imput_edit)).setText(text);
    }

    private EditText mEditText;

    public EditText getmEditText() {
        return mEditText;
    }

    public void setmEditText(EditText mEditText) {
        // Replaces the view whose text the buttons report and whose input type setNumberInput
        // changes.
        this.mEditText = mEditText;
    }

    public void setNumberInput() {
        // TYPE_CLASS_NUMBER without the signed or decimal flags allows only unsigned whole
        // numbers.
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
