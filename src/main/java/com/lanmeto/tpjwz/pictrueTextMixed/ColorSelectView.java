/*
 * Palette view of twelve fixed color buttons that reports the tapped color as separate red, green
 * and blue components. All three constructors funnel into initView, which inflates the palette
 * layout into this LinearLayout and wires each button to its own constant triple. One listener,
 * set through setOnColorSelectDialogListener, receives every pick; taps made before a listener is
 * set, or after it is set to null, are dropped. The view keeps no selection state, so the same
 * color can be reported any number of times.
 */
package com.lanmeto.tpjwz.pictrueTextMixed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanmeto.tpjwz.R;

public class ColorSelectView extends LinearLayout
{
    private Context context;
    /**
     * Null until a caller registers one; each click handler checks it, so the palette still works
     * as a display without a listener.
     */
    private OnColorSelectViewListener mOnColorSelectViewListener = null;

    /**
     * Every constructor defers to initView, so building the view from code or from XML yields the
     * same twelve wired buttons.
     */
    public ColorSelectView(Context context){
        super(context);
        initView(context);
    }

    public ColorSelectView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public ColorSelectView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 颜色选择监听，回调所选颜色的RGB值
     */
    public interface OnColorSelectViewListener{
        /**
         * Each component is a constant from 0 to 255; no alpha is sent, so the receiver picks its
         * own, as FontStyleView does with 255.
         */
        void onColorSelect(int r,int g,int b);
    }

    /**
     * Replaces any earlier listener; passing null silences all twelve buttons.
     */
    public void setOnColorSelectDialogListener(OnColorSelectViewListener mOnColorSelectViewListener) {
        this.mOnColorSelectViewListener= mOnColorSelectViewListener;
    }

    /**
     * Inflating with this as root attaches the layout as children, so findViewById below searches
     * this view; the layout must hold all twelve ids, or the matching setOnClickListener call
     * fails on null.
     */
    private void initView(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_colorselect, this);
        Button color_1 = (Button)findViewById(R.id.color_1);
        Button color_2 = (Button)findViewById(R.id.color_2);
        Button color_3 = (Button)findViewById(R.id.color_3);
        Button color_4 = (Button)findViewById(R.id.color_4);
        Button color_5 = (Button)findViewById(R.id.color_5);
        Button color_6 = (Button)findViewById(R.id.color_6);
        Button color_7 = (Button)findViewById(R.id.color_7);
        Button color_8 = (Button)findViewById(R.id.color_8);
        Button color_9 = (Button)findViewById(R.id.color_9);
        Button color_10 = (Button)findViewById(R.id.color_10);
        Button color_11 = (Button)findViewById(R.id.color_11);
        Button color_12 = (Button)findViewById(R.id.color_12);
        // Each button gets its own anonymous handler with a hard-coded triple; to add or change a
        // swatch, keep the layout id and the triple here in step.
        color_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectViewListener!=null){
                    mOnColorSelectViewListener.onColorSelect(255,255,255);
                }
            }
        });
        color_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectViewListener!=null){
                    mOnColorSelectViewListener.onColorSelect(240,240,240);
                }
            }
        });
        color_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectViewListener!=null){
                    mOnColorSelectViewListener.onColorSelect(0,0,0);
                }
            }
        });
        color_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectViewListener!=null){
                    // Example: tapping color_4 delivers onColorSelect(255,191,67), which a
                    // FontStyleView listener turns into Color.argb(255,255,191,67).
                    mOnColorSelectViewListener.onColorSelect(255,191,67);
                }
            }
        });
        color_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectViewListener!=null){
                    mOnColorSelectViewListener.onColorSelect(255,170,170);
                }
            }
        });
        color_6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectViewListener!=null){
                    mOnColorSelectViewListener.onColorSelect(116,221,227);
                }
            }
        });
        color_7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectViewListener!=null){
                    mOnColorSelectViewListener.onColorSelect(87,143,254);
                }
            }
        });
        color_8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectViewListener!=null){
                    mOnColorSelectViewListener.onColorSelect(255,126,162);
                }
            }
        });
        color_9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectViewListener!=null){
                    mOnColorSelectViewListener.onColorSelect(21,195,202);
                }
            }
        });
        color_10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectViewListener!=null){
                    mOnColorSelectViewListener.onColorSelect(118,217,72);
                }
            }
        });
        color_11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectViewListener!=null){
                    mOnColorSelectViewListener.onColorSelect(140,159,253);
                }
            }
        });
        // Last of the twelve handlers; like the others it reads the listener field at click time,
        // so a listener set after construction still receives taps.
        color_12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectViewListener!=null){
                    mOnColorSelectViewListener.onColorSelect(255,103,108);
                }
            }
        });
    }


}
