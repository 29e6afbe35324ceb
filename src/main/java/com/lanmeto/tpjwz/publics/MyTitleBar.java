/*
 * Builds a title bar by inflating a layout into this LinearLayout, then exposes setters for the
 * title text and the button label, plus a button click listener. A click reaches the listener only
 * when one is set and Utils.isFastClick(1000) returns false.
 */
package com.lanmeto.tpjwz.publics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmeto.tpjwz.R;

public class MyTitleBar extends LinearLayout {
    private Button bt;
    private TextView title;
    private Context context;
    public MyTitleBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MyTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    public interface OnMyTitleBarListener{
        void onButtonClick(View view);
    }
    private OnMyTitleBarListener mOnMyTitleBarListener=null;
    public void setOnMyTitleBarListener(OnMyTitleBarListener listener){
        mOnMyTitleBarListener=listener;
    }
    private void initView(Context context){
        this.context=context;
     // Passing this as the root attaches the inflated views to the bar, so the findViewById calls
     // below find them; every constructor runs this before setTitle or setBttonName can be used.
     LayoutInflater
                .from(context)
                .inflate(R.layout.layout_mytitlebar,this);
        title=(TextView) findViewById(R.id.mytitlebar_title);
        bt=(Button) findViewById(R.id.mytitlebar_bt);
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click is dropped before isFastClick is ever called.
                if (mOnMyTitleBarListener!=null) {
                    if(!Utils.isFastClick(1000)) {
                        mOnMyTitleBarListener.onButtonClick(v);
                    }
                }
            }
        });
    }
    public void setTitle(String text){
        title.setText(text);
    }
    public void setBttonName(String text){
        bt.setText(text);
    }
}
