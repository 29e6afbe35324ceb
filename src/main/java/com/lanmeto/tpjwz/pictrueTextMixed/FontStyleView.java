/*
 * Formatting toolbar that turns button taps into calls on one OnFontStyleViewListener. init
 * inflates the layout, then initView wires a hidden size seek bar and a hidden color palette, and
 * initButton wires the buttons. Size, text color, text background and canvas background form one
 * group: checking one unchecks the other three and shows the seek bar or the palette. The color
 * buttons record their target in colorType, which the palette callback reads to choose
 * setTextcolor, setTextBackGroundcolor or setBackGroundcolor. Bold, italic, underline and
 * strikethrough forward their checked state directly, and setButtonCheckedStyle syncs those four
 * to a FontStyle.
 */
package com.lanmeto.tpjwz.pictrueTextMixed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.publics.ImageTextButton;
import com.lanmeto.tpjwz.publics.TypefaceSelectDialog;

/**
 * 文字功能集合
 */
public class FontStyleView extends LinearLayout
{
    private Context context;
    /**
     * Tags for colorType that tell the palette callback which color to set; only their being
     * distinct matters.
     */
    private final int Textcolor=0;//文字颜色修改
    private final int TextBackGroundcolor=1;//文字背景颜色修改
    private final int BackGroundcolor=2;//画布背景颜色修改
    /**
     * Shared state between the color buttons and the palette: the last color button touched,
     * checked or not, decides where the next picked color goes; it starts as Textcolor, so text
     * color is the default target.
     */
    private int colorType=Textcolor;
    private ImageTextButton pictrueTextMixed_textsize;//字号
    private ImageTextButton pictrueTextMixed_textcolor;//文字颜色
    private ImageTextButton pictrueTextMixed_wzbj;//文字背景颜色
    private ImageTextButton pictrueTextMixed_qjbj;//全局背景颜色
    private ImageTextButton pictrueTextMixed_photo;//照片
    private ImageTextButton pictrueTextMixed_zt;//字体
    private ImageTextButton pictrueTextMixed_bold;//加粗
    private ImageTextButton pictrueTextMixed_italic;//斜体
    private ImageTextButton pictrueTextMixed_underlined;//下划线
    private ImageTextButton pictrueTextMixed_strikethrough_s;//删除线

    private MySeekBarView mySeekBar;
    private ColorSelectView colorSelectView;

    /**
     * Null until setOnFontStyleViewListener runs; every callback checks it, so taps before then
     * only change panel visibility and checked states.
     */
    private OnFontStyleViewListener mOnFontStyleViewListener=null;

    public FontStyleView(Context context){
        super(context);
        init(context);
    }

    public FontStyleView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public FontStyleView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * FontStyleView的监听接口
     */
    public interface OnFontStyleViewListener{
        /**
         * The first three fire only when their button becomes checked, as a notice that a panel
         * opened; insertImg fires on every photo tap.
         */
        void onTextSizeButtonClick();
        void onTextcolorButtonClick();
        void onTextBackGroundcolorClick();
        void insertImg();
        
        /**
         * These carry the chosen value: a size from the seek bar, a toggle state, an opaque ARGB
         * int built from the palette, or a Typeface from the font dialog.
         */
        void setTextSize(int size);
        void setBold(boolean isBold);
        void setUnderline(boolean isUnderline);
        void setItalic(boolean isItalic);
        void setStrikethrough(boolean isStreak);
        void setTextcolor(int color);
        void setTextBackGroundcolor(int backgroundcolor);
        void setBackGroundcolor(int backgroundcolor);
        void setTypeface(Typeface typeface);

    }
    /**
     * 设置OnFontStyleViewListener监听
     */
    public void setOnFontStyleViewListener(OnFontStyleViewListener mOnFontStyleViewListener) {
        this.mOnFontStyleViewListener= mOnFontStyleViewListener;
    }



    /**
     * The palette callback dereferences button fields assigned in initButton, and the button
     * callbacks touch the seek bar and palette assigned in initView, so both must have run before
     * any tap arrives.
     */
    private void init(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_fontstyleview, this);

        initView();//初始化控件
        initButton();//初始化按钮
    }

    /**
     * 初始化控件
     */
    private void initView(){
        //自定义SeekBar-字号
        mySeekBar = (MySeekBarView)findViewById(R.id.pictrueTextMixed_mySeekBarView);
        // Both panels start hidden and appear only when a group button is checked.
        mySeekBar.setVisibility(GONE);
        mySeekBar.setOnMySeekBarViewListener(new MySeekBarView.OnMySeekBarViewListener() {
            @Override
            public void onSizeSelect(int size) {
                if (mOnFontStyleViewListener!=null){
                    mOnFontStyleViewListener.setTextSize(size);
                }
            }
        });
        
        //自定义颜色选择-颜色
        colorSelectView = (ColorSelectView)findViewById(R.id.pictrueTextMixed_colorSelectView);
        colorSelectView.setVisibility(GONE);
        colorSelectView.setOnColorSelectDialogListener(new ColorSelectView.OnColorSelectViewListener() {
            @Override
            public void onColorSelect(int r,int g,int b) {
                // A pick closes the palette and unchecks all four group buttons before
                // dispatching, so the toolbar returns to its idle state.
                colorSelectView.setVisibility(GONE);
                pictrueTextMixed_textsize.setChecked(false);//字号
                pictrueTextMixed_textcolor.setChecked(false);//文字颜色
                pictrueTextMixed_wzbj.setChecked(false);//文字背景
                pictrueTextMixed_qjbj.setChecked(false);//画布背景
                
                // colorType chooses the target and all three branches force alpha to 255, so r=21,
                // g=195, b=202 becomes Color.argb(255,21,195,202), a fully opaque value.
                if (colorType==Textcolor) {
                    if (mOnFontStyleViewListener!=null){
                        mOnFontStyleViewListener.setTextcolor(Color.argb(255, r,g, b));
                    }
                }else if (colorType==TextBackGroundcolor) {
                    if (mOnFontStyleViewListener!=null){
                        mOnFontStyleViewListener.setTextBackGroundcolor(Color.argb(255, r,g, b));
                    }
                }else if (colorType==BackGroundcolor) {
                    if (mOnFontStyleViewListener!=null){
                        mOnFontStyleViewListener.setBackGroundcolor(Color.argb(255, r,g, b));
                    }
                }
            }
        });
    }
    /**
     * 初始化按钮
     */
    private void initButton(){
        //字号
        pictrueTextMixed_textsize = (ImageTextButton)findViewById(R.id.pictrueTextMixed_textsize);
        pictrueTextMixed_textsize.setButtonType(ImageTextButton.CHECK);
        pictrueTextMixed_textsize.setOnImageTextButtonCheckedListener(new ImageTextButton.OnImageTextButtonCheckedListener() {
            @Override
            public void onImageTextButtonChecked(boolean checked) {
                // Unlike the color buttons, this one drives the seek bar itself rather than
                // through setMyVisibility, and it always hides the palette.
                if (checked) {
                    mySeekBar.setVisibility(VISIBLE);
                }else {
                    mySeekBar.setVisibility(GONE);
                }
                colorSelectView.setVisibility(GONE);
                // Unchecking the other three keeps the group exclusive.
                pictrueTextMixed_textcolor.setChecked(false);//文字颜色
                pictrueTextMixed_wzbj.setChecked(false);//文字背景颜色
                pictrueTextMixed_qjbj.setChecked(false);//全局背景颜色
                
                if (checked&&mOnFontStyleViewListener!=null){
                    mOnFontStyleViewListener.onTextSizeButtonClick();
                }
            }
        });

        //文字颜色
        pictrueTextMixed_textcolor = (ImageTextButton)findViewById(R.id.pictrueTextMixed_textcolor);
        pictrueTextMixed_textcolor.setButtonType(ImageTextButton.CHECK);
        pictrueTextMixed_textcolor.setOnImageTextButtonCheckedListener(new ImageTextButton.OnImageTextButtonCheckedListener() {
            @Override
            public void onImageTextButtonChecked(boolean checked) {
                // setMyVisibility shows or hides the palette and always hides the seek bar;
                // colorType is updated even on uncheck.
                setMyVisibility(checked);
                colorType=Textcolor;

                pictrueTextMixed_textsize.setChecked(false);//字号
                pictrueTextMixed_wzbj.setChecked(false);//文字背景
                pictrueTextMixed_qjbj.setChecked(false);//全局背景
                
                if (checked&&mOnFontStyleViewListener!=null){
                    mOnFontStyleViewListener.onTextcolorButtonClick();
                }
            }
        });

        //文字背景颜色
        pictrueTextMixed_wzbj = (ImageTextButton)findViewById(R.id.pictrueTextMixed_wzbj);
        pictrueTextMixed_wzbj.setButtonType(ImageTextButton.CHECK);
        pictrueTextMixed_wzbj.setOnImageTextButtonCheckedListener(new ImageTextButton.OnImageTextButtonCheckedListener() {
            @Override
            public void onImageTextButtonChecked(boolean checked) {
                // Same pattern as text color, retargeting the palette to the text background.
                setMyVisibility(checked);
                colorType=TextBackGroundcolor;

                pictrueTextMixed_textsize.setChecked(false);//字号
                pictrueTextMixed_textcolor.setChecked(false);//文字颜色
                pictrueTextMixed_qjbj.setChecked(false);//全局背景颜色
                if (checked&&mOnFontStyleViewListener!=null){
                    mOnFontStyleViewListener.onTextBackGroundcolorClick();
                }
            }
        });

        //全局背景颜色
        pictrueTextMixed_qjbj = (ImageTextButton)findViewById(R.id.pictrueTextMixed_qjbj);
        pictrueTextMixed_qjbj.setButtonType(ImageTextButton.CHECK);
        pictrueTextMixed_qjbj.setOnImageTextButtonCheckedListener(new ImageTextButton.OnImageTextButtonCheckedListener() {
            @Override
            public void onImageTextButtonChecked(boolean checked) {
                // The listener interface has no opening notice for the canvas background, so this
                // button only opens the palette and retargets it to setBackGroundcolor.
                setMyVisibility(checked);
                colorType=BackGroundcolor;

                pictrueTextMixed_textsize.setChecked(false);//字号
                pictrueTextMixed_textcolor.setChecked(false);//文字颜色
                pictrueTextMixed_wzbj.setChecked(false);//文字背景颜色
            }
        });

        //插入图片
        pictrueTextMixed_photo = (ImageTextButton)findViewById(R.id.pictrueTextMixed_photo);
        // No button type is set here and a click listener is used, so each tap calls insertImg.
        pictrueTextMixed_photo.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                if (mOnFontStyleViewListener!=null){
                    mOnFontStyleViewListener.insertImg();
                }
            }
        });

        //字体
        pictrueTextMixed_zt = (ImageTextButton)findViewById(R.id.pictrueTextMixed_zt);
        pictrueTextMixed_zt.setOnImageTextButtonClickListener(new ImageTextButton.OnImageTextButtonClickListener() {
            @Override
            public void onImageTextButtonClick() {
                // A new dialog is built per tap; the variable is final so the anonymous listener
                // can dismiss that same instance.
                final TypefaceSelectDialog typefaceSelectDialog = new TypefaceSelectDialog(context);
                typefaceSelectDialog.setHideMiaobianAndJiacu(true);
                typefaceSelectDialog.setTitle("选择字体");
                typefaceSelectDialog.setButtonCancelName("取消");
                typefaceSelectDialog.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener() {
                    // onMiaobian, onJiacu and onYinying are empty, so those dialog events do
                    // nothing here.
                    @Override
                    public void onMiaobian() {

                    }

                    @Override
                    public void onJiacu() {

                    }

                    @Override
                    public void onTypefaceSelect(Typeface typeface) {
                        // The typeface is forwarded before dismissing; with no listener the dialog
                        // still closes.
                        if (mOnFontStyleViewListener!=null){
                            mOnFontStyleViewListener.setTypeface(typeface);
                        }
                        typefaceSelectDialog.dismiss();
                    }

                    @Override
                    public void onButtonCancel() {
                        typefaceSelectDialog.dismiss();
                    }

                    @Override
                    public void onYinying() {

                    }
                });
                typefaceSelectDialog.show();
            }
        });
        
        //加粗
        pictrueTextMixed_bold = (ImageTextButton)findViewById(R.id.pictrueTextMixed_bold);
        // The four decoration toggles pass their new checked state straight through, so the host
        // sees true on check and false on uncheck.
        pictrueTextMixed_bold.setButtonType(ImageTextButton.CHECK);
        pictrueTextMixed_bold.setOnImageTextButtonCheckedListener(new ImageTextButton.OnImageTextButtonCheckedListener() {
            @Override
            public void onImageTextButtonChecked(boolean checked) {
                if (mOnFontStyleViewListener!=null){
                    mOnFontStyleViewListener.setBold(checked);
                }
            }
        });
        //斜体
        pictrueTextMixed_italic = (ImageTextButton)findViewById(R.id.pictrueTextMixed_italic);
        pictrueTextMixed_italic.setButtonType(ImageTextButton.CHECK);
        pictrueTextMixed_italic.setOnImageTextButtonCheckedListener(new ImageTextButton.OnImageTextButtonCheckedListener() {
            @Override
            public void onImageTextButtonChecked(boolean checked) {
                if (mOnFontStyleViewListener!=null){
                    mOnFontStyleViewListener.setItalic(checked);
                }
            }
        });
        //下划线
        pictrueTextMixed_underlined = (ImageTextButton)findViewById(R.id.pictrueTextMixed_underlined);
        pictrueTextMixed_underlined.setButtonType(ImageTextButton.CHECK);
        pictrueTextMixed_underlined.setOnImageTextButtonCheckedListener(new ImageTextButton.OnImageTextButtonCheckedListener() {
            @Override
            public void onImageTextButtonChecked(boolean checked) {
                if (mOnFontStyleViewListener!=null){
                    mOnFontStyleViewListener.setUnderline(checked);
                }
            }
        });
        //删除线
        pictrueTextMixed_strikethrough_s = (ImageTextButton)findViewById(R.id.pictrueTextMixed_strikethrough_s);
        pictrueTextMixed_strikethrough_s.setButtonType(ImageTextButton.CHECK);
        // Last toggle; like the others it has no effect on the panels or on colorType.
        pictrueTextMixed_strikethrough_s.setOnImageTextButtonCheckedListener(new ImageTextButton.OnImageTextButtonCheckedListener() {
            @Override
            public void onImageTextButtonChecked(boolean checked) {
                if (mOnFontStyleViewListener!=null){
                    mOnFontStyleViewListener.setStrikethrough(checked);
                }
            }
        });
    }

    /**
     * 显示或隐藏颜色选择，并隐藏字号选择
     */
    private void setMyVisibility(boolean checked){
        // Shared by the three color buttons; hiding the seek bar here keeps the two panels from
        // showing at once.
        if (checked) {
            colorSelectView.setVisibility(VISIBLE);
        }else {
            colorSelectView.setVisibility(GONE);
        }
        mySeekBar.setVisibility(GONE);
    }
    
    /**
     * Resets the four decoration toggles, then checks those whose flags are set; the colors and
     * fontSize in FontStyle are ignored. fontStyle must not be null, since the reset runs first
     * and then the flag read throws. Example: isBold and isStreak true leave bold and
     * strikethrough checked, italic and underline unchecked.
     */
    public void setButtonCheckedStyle(FontStyle fontStyle){
        setDefaultStyle();//重置
        if (fontStyle.isBold) {
            pictrueTextMixed_bold.setChecked(true);
        }
        if (fontStyle.isItalic) {
            pictrueTextMixed_italic.setChecked(true);
        }
        if (fontStyle.isUnderline) {
            pictrueTextMixed_underlined.setChecked(true);
        }
        if (fontStyle.isStreak) {
            pictrueTextMixed_strikethrough_s.setChecked(true);
        }
    }
    /**
     * Clearing first means a flag that is false in the new FontStyle ends up unchecked instead of
     * keeping an earlier state.
     */
    private void setDefaultStyle() {
        pictrueTextMixed_bold.setChecked(false);//加粗
        pictrueTextMixed_italic.setChecked(false);//斜体
        pictrueTextMixed_underlined.setChecked(false);//下划线
        pictrueTextMixed_strikethrough_s.setChecked(false);//删除线
    }
}
