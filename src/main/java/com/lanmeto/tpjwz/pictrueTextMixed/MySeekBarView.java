/*
 * Font-size picker: `initView` inflates the label and seek bar, fixes the range and start value,
 * then sends every progress change both to the label text and, when one is set, to the outside
 * listener. The listener may be set or replaced at any time, and when it is null only the label
 * updates.
 */
package com.lanmeto.tpjwz.pictrueTextMixed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.publics.MySeekBar;

/**
 * Font-size picker pairing a label with a seek bar limited to 5..100 and starting at
 * FontStyle.NORMAL.
 */
public class MySeekBarView extends LinearLayout {

    private Context context;
    //字体大小
    private TextView size;
    //字体大小SeekBar
    private MySeekBar mySeekBar;

    /**
     * Receives the raw seek-bar progress, so values arrive within the 5..100 range set in
     * `initView`.
     */
    public interface OnMySeekBarViewListener {
        public void onSizeSelect(int size);
    }

    public void setOnMySeekBarViewListener(OnMySeekBarViewListener onMySeekBarViewListener) {
        this.mOnMySeekBarViewListener = onMySeekBarViewListener;
    }

    private OnMySeekBarViewListener mOnMySeekBarViewListener = null;

    public MySeekBarView(Context context) {
        super(context);
        initView(context);
    }

    public MySeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MySeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_myseekbarview, this);
        size = (TextView) findViewById(R.id.myseekbarview_size);
        mySeekBar = (MySeekBar) findViewById(R.id.myseekbarview_seekBar);
        // Minimum is set before maximum and the initial value, so the normal size falls inside the
        // final range.
        mySeekBar.setMinProgress(5);
        mySeekBar.setMaxProgress(100);
        mySeekBar.setMyProgress(FontStyle.NORMAL);
        // Registered after the initial progress is set, so that initial value never reaches this
        // callback or the outside listener.
        mySeekBar.setMySeekBarListener(new MySeekBar.OnMySeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the bare number with no unit. The `+""` turns the int into text, so the
                // int overload that expects a resource ID is not used.
                size.setText(progress+"");
                if (mOnMySeekBarViewListener!=null){
                    mOnMySeekBarViewListener.onSizeSelect(progress);
                }
            }
        });

    }
}
