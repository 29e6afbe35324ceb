/*
 * Shows a bottom-anchored, full-width confirmation dialog with a title, a message and two buttons,
 * and forwards each button press to an OnMessageShowDialogListener. The constructor builds the
 * window and fills the views from the default fields. The setters then replace the field and the
 * matching view together. setHtmlMessage parses HTML, and getClickableHtml and setLinkClickable
 * replace each link span with a ClickableSpan. That span opens PrivacyActivity for a fixed set of
 * addresses, handing the address over through the static PrivacyActivity.url.
 */
package com.lanmeto.tpjwz.publics;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.setting.PrivacyActivity;

public class MessageShowDialog extends Dialog {
    /**
     * Defaults shown by the constructor until a setter replaces them; each setter changes both the
     * field and its view.
     */
    private String title="提示";
    private String button1Name="取消";
    private String button2Name="确定";
    private String message="hi";
    /**
     * Kept so a tapped link in an HTML message can start PrivacyActivity from this dialog's
     * context.
     */
    private Context context;
    public interface OnMessageShowDialogListener{
        void onButton1Click();
        void onButton2Click();
    }
    /**
     * Stays null until setMessageShowDialogListener is called, and a press before then does
     * nothing.
     */
    private OnMessageShowDialogListener mOnMessageShowDialogListener=null;
    public MessageShowDialog(@NonNull final Context context) {
        super(context,R.style.mydialog_style );
        this.context=context;
        // A window feature has to be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        this.setContentView(R.layout.tishi2_dialog);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_animation);
        // Anchors the window to the bottom edge and stretches it to the full display width in
        // pixels, read from the current display metrics.
        WindowManager.LayoutParams lp =window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        this.getWindow().setAttributes(lp);
        ((TextView)findViewById(R.id.tishi2_title)).setText(title);
        ((TextView)findViewById(R.id.tishi2_message)).setText(message);
        ((Button)findViewById(R.id.tishi2_bt1)).setText(button1Name);
        ((Button)findViewById(R.id.tishi2_bt2)).setText(button2Name);
        ((Button)findViewById(R.id.tishi2_bt1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog itself; the listener decides whether to
                // close it.
                if(mOnMessageShowDialogListener != null){
                    mOnMessageShowDialogListener.onButton1Click();
                }

            }
        });
        ((Button)findViewById(R.id.tishi2_bt2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnMessageShowDialogListener != null){
                    mOnMessageShowDialogListener.onButton2Click();
                }
            }
        });
    }

    public void setMessageShowDialogListener(OnMessageShowDialogListener listener){
        mOnMessageShowDialogListener=listener;
    }
    /**
     * An overload taking String, so a String argument lands here and updates the title TextView
     * instead of the Dialog window title.
     */
    public void setTitle(String title){
        this.title=title;
        ((TextView)findViewById(R.id.tishi2_title)).setText(title);
    }
    public void setButton1Name(String button1Name){
        this.button1Name=button1Name;
        ((TextView)findViewById(R.id.tishi2_bt1)).setText(this.button1Name);
    }
    public void setButton2Name(String button2Name){
        this.button2Name=button2Name;
        ((TextView)findViewById(R.id.tishi2_bt2)).setText(this.button2Name);
    }
    public void setMessage(String message){
        this.message=message;
        ((TextView)findViewById(R.id.tishi2_message)).setText(message);
    }
    // 设置html内容
    public void setHtmlMessage(String message){
        this.message=message;

        TextView tv=(TextView)findViewById(R.id.tishi2_message) ;
        // The size is in scaled pixels, the TextView default unit, and it stays 14 if setMessage
        // is called later.
        tv.setTextSize(14);
        Spanned spanned= Html.fromHtml(message);
        // Every link in the parsed HTML is rewired by getClickableHtml before the text is shown.
        CharSequence charSequence=getClickableHtml(spanned);
        tv.setText(charSequence);

        //设置后才能响应点击事件
        tv.setMovementMethod(LinkMovementMethod.getInstance())  ;
    }
    /**
     * 使HTML链接可点击
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        // Start, end and flags are read before the URLSpan is removed, so the replacement covers
        // exactly the same characters and behaves the same at its edges.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);


        //重置内部点击响应事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                // Only the five fixed addresses below open PrivacyActivity, and any other link is
                // ignored. Each branch passes the address through the static field
                // PrivacyActivity.url rather than through the Intent.
                String url = urlSpan.getURL();
                Log.e("jjjj", "onClick:  "+ url);
                if( url.equals("http://app.example/privacy.html")){
                    PrivacyActivity.url=url;
                    Intent intent=new Intent();
                    intent.setClass(MessageShowDialog.this.context, PrivacyActivity.class);
                    MessageShowDialog.this.context.startActivity(intent);
                }else if( url.equals("http://app.example/yhxy.html")){
                    PrivacyActivity.url=url;
                    Intent intent=new Intent();
                    intent.setClass(MessageShowDialog.this.context, PrivacyActivity.class);
                    MessageShowDialog.this.context.startActivity(intent);
                }else if( url.equals("http://app.example/sdk.html")){
                    PrivacyActivity.url=url;
                    Intent intent=new Intent();
                    intent.setClass(MessageShowDialog.this.context, PrivacyActivity.class);
                    MessageShowDialog.this.context.startActivity(intent);
                }else if( url.equals("http://app.example/geren.html")){
                    PrivacyActivity.url=url;
                    Intent intent=new Intent();
                    intent.setClass(MessageShowDialog.this.context, PrivacyActivity.class);
                    MessageShowDialog.this.context.startActivity(intent);
                }else if( url.equals("http://app.example/wcn.html")){
                    PrivacyActivity.url=url;
                    Intent intent=new Intent();
                    intent.setClass(MessageShowDialog.this.context, PrivacyActivity.class);
                    MessageShowDialog.this.context.startActivity(intent);
                }


            }
        };

        // The new span takes the original URLSpan's place, so a tap reaches it and not the URLSpan.
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * 获取可点击的 html 字符串
     */
    private CharSequence getClickableHtml(Spanned spannedHtmlText) {
        // A mutable copy is needed because the Spanned from Html.fromHtml offers no way to add or
        // remove spans. For text with two links, getSpans returns both URLSpans and each is
        // swapped in place; text without links comes back as the copy alone.
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(
                spannedHtmlText);

        URLSpan[] urls = clickableHtmlBuilder.getSpans(0,
                spannedHtmlText.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }

        return clickableHtmlBuilder;

    }
}
