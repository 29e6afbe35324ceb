/*
 * Extends the seek bar so the value it reports can cover any integer range, negatives included,
 * while the underlying bar still counts from 0 to myMaxProgress. A change listener converts each
 * native position into range terms and passes it to OnMySeekBarListener. setMyProgress,
 * setMinProgress and setMaxProgress convert the other way through setProgress1.
 */
package com.lanmeto.tpjwz.publics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

/**
 *
 * 进度条：最小值可小于0
 * 属性：最小值，最大值，当前值
 * 功能：进度改变
 */
public class MySeekBar extends AppCompatSeekBar {

    private Context context;


    /**
     * Value in range terms, between myMinProgress and myMaxProgress; the native bar position is
     * derived from it.
     */
    private int myProgress=0;
    private int myMaxProgress=100;
    private int myMinProgress=0;

    public MySeekBar(@NonNull Context context) {
        super(context);
        this.context=context;
        init();
    }

    public MySeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public MySeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }

    public interface OnMySeekBarListener{
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }
    private OnMySeekBarListener mOnMySeekBarListener=null;
    public void setMySeekBarListener(OnMySeekBarListener listener){
        mOnMySeekBarListener=listener;
    }
    private void init(){
        getThumb().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);//设置滚动条滑块颜色
        getProgressDrawable().setColorFilter(Color.parseColor("#010000"), PorterDuff.Mode.SRC_ATOP);//设置进度条颜色
        setMax(myMaxProgress);
        this.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps native 0..max linearly onto min..max. With min -50 and max 100, native 50
                // gives 50/100*150-50 = 25.
                myProgress=Math.round(((float)progress/myMaxProgress)*(myMaxProgress-myMinProgress)+myMinProgress);
                if(mOnMySeekBarListener!=null){
                    mOnMySeekBarListener.onProgressChanged(seekBar,myProgress,fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    private void setProgress1(){
        // Inverse of the listener's mapping: value 25 with min -50 and max 100 gives 75/150*100 =
        // 50. Max must differ from min, since their difference is the divisor.
        setProgress(Math.round((float)(myProgress-myMinProgress)/(myMaxProgress-myMinProgress)*myMaxProgress));
    }
    public void setMyProgress(int pro){
        // Values outside the current range are dropped without any change to the bar.
        if(pro>=myMinProgress&&pro<=myMaxProgress){
            myProgress=pro;
            setProgress1();
        }
    }
    public void setMinProgress(int myMinProgress){
        this.myMinProgress=myMinProgress;
        // Changing the minimum also moves the value to it, which puts the native bar at 0.
        myProgress=myMinProgress;
        setProgress1();
    }
    public void setMaxProgress(int myMaxProgress){
        this.myMaxProgress=myMaxProgress;
        setMax(myMaxProgress);
        setProgress1();
    }
    public int getMinProgress(){return this.myMinProgress;}
}
