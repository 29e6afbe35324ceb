/*
 * A RelativeLayout that reports its size once. The first onSizeChanged call passes the new width
 * and height to the registered listener, and later size changes are ignored. The flag is set even
 * when no listener is present, so the listener must be registered before the first layout pass or
 * it is never called.
 */
package com.lanmeto.tpjwz.gifjwz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout{


    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private Boolean isFirstFinishInit =false;
    private OnMyRelativeLayoutListener mOnMyRelativeLayoutListener = null;

    public void setOnMyRelativeLayoutListener(OnMyRelativeLayoutListener onMyRelativeLayoutListener){
        this.mOnMyRelativeLayoutListener = onMyRelativeLayoutListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(!isFirstFinishInit){
            if(null != mOnMyRelativeLayoutListener){
                mOnMyRelativeLayoutListener.onViewSize(w,h);
            }
        }
        isFirstFinishInit = true;
    }

    /**
     * Receives the first size passed to onSizeChanged, in pixels.
     */
    public interface OnMyRelativeLayoutListener{
        void  onViewSize(int width,int height);
    }
}
