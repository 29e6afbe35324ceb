/*
 * Runs a full-screen portrait editing screen around a GjjwzView. It loads an incoming or picked
 * image, or sets up a sized blank canvas, then lets the user add text, arrows, pictures, bubbles
 * and drawn shapes, and saves the result. The field visibleLayout holds one of three modes; the
 * visibleXxx methods switch it with paired toolbar animations, and the header buttons and the back
 * key act on whichever mode is current. Pickers are started with startActivityForResult, and
 * onActivityResult sends each request code's result to the view. A background thread started in
 * onCreate posts the view's getTuXing value to the handler every 200 ms, so the attribute buttons
 * follow the element being edited; onDestroy stops that thread by clearing isrun.
 */
package com.lanmeto.tpjwz.gjjwz;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.imagecrop.ShowPictrueActivity;
import com.lanmeto.tpjwz.model.TextBubble;
import com.lanmeto.tpjwz.publics.ColorSelectDialog;
import com.lanmeto.tpjwz.publics.ImagelistDialog;
import com.lanmeto.tpjwz.publics.ListDialog;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.PhotoActivity;
import com.lanmeto.tpjwz.publics.SavePicAndShow;
import com.lanmeto.tpjwz.publics.SeekBarDialog;
import com.lanmeto.tpjwz.publics.TextBubbleSelectDialog;
import com.lanmeto.tpjwz.publics.TextInputDialog;
import com.lanmeto.tpjwz.publics.TypefaceSelectDialog;
import com.lanmeto.tpjwz.publics.Utils;
import com.lanmeto.tpjwz.wztp.WztpActivity;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so the activity itself is the body of the polling thread started in
 * onCreate.
 */
public class GjjwzActivity extends GGaoActivity implements Runnable{
    /**
     * The canvas that every dialog and result handler writes into. It is assigned in onCreate just
     * after setContentView, and until then it is null.
     */
    private GjjwzView gjjwzView;
    private Context context;
    /**
     * Bottom toolbar shown in the default mode (AddTextLayout), holding the add-text, arrow,
     * picture and draw buttons.
     */
    private LinearLayout huihua_textlayout;
    /**
     * Top header bar. Its left button (huihua_background) and right button (huihua_bc) are
     * relabelled on every mode switch, and their click handlers branch on visibleLayout.
     */
    private LinearLayout huihua_editlayout;
    /**
     * Bottom toolbar that replaces huihua_textlayout in the edit and draw modes. Its six buttons
     * are shown or hidden by the handler according to the current element kind.
     */
    private LinearLayout huihua_attributelayout;
    /**
     * The header buttons come first (background, cx, hf, bc), then the six attribute buttons ys,
     * cuxi, tc, tmd, zt and gh from huihua_attributelayout.
     */
    private Button huihua_background,huihua_cx,huihua_hf,huihua_bc,ys,cuxi,tc,tmd,zt,gh;
    /**
     * Current mode, compared against the three constants below. As an int field it starts at 0,
     * which equals AddTextLayout, so the screen opens in the default mode.
     */
    private int visibleLayout;
    /**
     * Mode values. AddTextLayout is the resting mode, EditTextLayout is used while a newly added
     * element is being placed, and DrawTextLayout is used while shapes are drawn.
     */
    private final int AddTextLayout = 0;
    private final int EditTextLayout = 1;
    private final int DrawTextLayout = 2;
    /**
     * Only "image/png" saves as PNG; any other value, including this default, saves as JPEG.
     */
    private String pictureType = "image/jpeg";
    /**
     * Fill flag. The tc button flips it and pushes it to the view with setTianchong. It starts
     * false, matching the "填充:关" label that the first tap replaces.
     */
    private boolean istianchong = false;
    /**
     * Last background colour picked through ysdialog(true). It seeds the colour picker the next
     * time the background is changed, and starts at 0,0,0.
     */
    private int bjred = 0;
    private int bjgreen = 0;
    private int bjblue = 0;
    /**
     * Duration in milliseconds of each toolbar animation. A mode switch plays an out animation and
     * then an in animation, so it takes about 2 × 200 = 400 ms to finish.
     */
    private int time = 200;
    /**
     * Recycled and cleared in onDestroy when it is not null.
     */
    private Bitmap baocunbitmap = null;
    /**
     * Loop condition for run(). It is set true before the thread starts and false in onDestroy,
     * and the loop checks it once per 200 ms tick.
     */
    private boolean isrun = true;
    /**
     * Image handed in by the launching intent. When it is non-null, onCreate sets
     * Publicdata.isjiagong and the init callback loads it as the background.
     */
    private Uri uri = null;

    /**
     * Window features and flags are requested before setContentView, because Android requires
     * requestWindowFeature to be called before content is added. The two ad flags are assigned
     * before super.onCreate, so they are already set when GGaoActivity.onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //不随手机方向而改变
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       //全屏，隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gjjwz);//设置布局文件和主类联系起来
        isChangeChaPingAd = true;
        isNoBanner = true;
        super.onCreate(savedInstanceState);//调用activity的oncreat事件
        // Looked up only after setContentView, because findViewById searches the layout that call
        // inflated.
        gjjwzView = (GjjwzView)this.findViewById(R.id.gjjwzView);
        context=this;//得到本窗口的上下文
        // Each init method caches its buttons into fields. They must run before the thread starts,
        // because the handler changes the visibility of ys, cuxi, tc, tmd, zt and gh as soon as
        // its first message arrives.
        initTextlayout();
        initAttributelayout();
        initEditlayout();

        // Reset to true before every start, so the loop runs until onDestroy clears the flag.
        isrun = true;
        new Thread(this).start();
        //得到传进来的uri
        Intent intent = getIntent();
        // A share intent supplies an incoming image as EXTRA_STREAM; any other action supplies it
        // as the data URI.
        if (intent != null) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }else{
                uri = intent.getData();
            }
            // Publicdata.isjiagong is only ever set true here. When no uri arrives, it keeps
            // whatever value other code left in it, and that value decides the branch in
            // onViewFinishInit.
            if(uri!=null){Publicdata.isjiagong=true;}
        }
        //当完成初始化之后需要初始化的内容写在这里面
        gjjwzView.setOnFinishInitListener(new GjjwzView.OnFinishInitListener() {
            @Override
            public void onViewFinishInit() {
                // Touch on the canvas is switched off at start; nothing in this class switches it
                // back on.
                gjjwzView.setTouchCanable(false);//设置触摸图片失效
                if (Publicdata.isjiagong) {//是否加工图片（如果是加工图片则直接加工图片 ，如果不是则让用户自己选择画面尺寸，再给一个背景画布）
                    // The uri branch hands the URI straight to the view, without the file checks
                    // the path branch below applies.
                    if(uri!=null){//如果是用uri加工直接把uri传进去
                        gjjwzView.setTupianbj(uri);
                    }else{
                        // Falls back to the shared path Publicdata.jiagongPath. The file must
                        // exist, be a regular file and be larger than 1024 bytes. For example, an
                        // 800-byte file fails the check, shows the "图片不存在!" toast and finishes the
                        // activity.
                        String str=Publicdata.jiagongPath;
                        File filenew =new File(str);
                        if (filenew.exists()&&filenew.isFile()&&filenew.length()>1024){
                            try {
                                gjjwzView.setTupianbj(str);
                            } catch (OutOfMemoryError e) {
                                System.gc();
                                Toast.makeText(GjjwzActivity.this, "内存不足,运行异常!", Toast.LENGTH_SHORT).show();
                                GjjwzActivity.this.finish();
                                return;
                            }
                        }else{
                            Toast.makeText(GjjwzActivity.this,"图片不存在!",Toast.LENGTH_SHORT).show();
                            GjjwzActivity.this.finish();
                        }
                    }
                } else {//询问用户选择建立画面的长宽比
                    // Not processing an existing image, so the user is asked whether to start from
                    // a picture or from a blank canvas.
                    xuanzebeijingdialog();
                }
            }
        });
    }
    /**
     * 初始化 头部背景、撤销、恢复、保存按钮 layout
     * */
    private void initEditlayout(){
        huihua_editlayout = (LinearLayout)findViewById(R.id.huihua_editlayout);
        huihua_editlayout.setVisibility(View.VISIBLE);
        huihua_background = (Button)findViewById(R.id.huihua_background);
        huihua_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left header button changes role with the mode. In the default mode it opens
                // the background choice. In draw mode it opens the shape picker. In edit mode
                // (labelled "放弃") it returns to the default mode and then calls setCexiao on the
                // view.
                if(visibleLayout ==AddTextLayout){xuanzebeijingdialog2();}//如果需要重新选择背景则启动这里。
                else if(visibleLayout ==DrawTextLayout){tuxingdialog();}//画图
                else if(visibleLayout ==EditTextLayout){
                    visibleAddTextLayout();
                    gjjwzView.setCexiao();
                }
            }
        });
        huihua_cx = (Button)findViewById(R.id.huihua_cx);
        huihua_cx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gjjwzView.setCexiao();
            }
        });
        huihua_hf = (Button)findViewById(R.id.huihua_hf);
        huihua_hf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gjjwzView.setHuifu();
            }
        });
        huihua_bc = (Button)findViewById(R.id.huihua_bc);
        huihua_bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right header button is "保存" in the default mode, "完成绘画" in draw mode and
                // "确定" in edit mode. Only the default mode saves.
                if(visibleLayout ==AddTextLayout){//如果显示的是默认layout则选择保存
                    // PNG output, or JPEG for every other type, based on the type of the last
                    // background loaded from a file.
                    int picturetype=SavePicAndShow.PNG;
                    if(!pictureType.equals("image/png")){
                        picturetype = SavePicAndShow.JPEG;
                    }
                    // The view's current bitmap is handed to SavePicAndShow together with the
                    // chosen format, and the save is started at once.
                    new SavePicAndShow(context,gjjwzView.getTupianBitmap(),picturetype).startSave();
                }
                else if(visibleLayout ==DrawTextLayout){visibleAddTextLayout();}
                else if(visibleLayout ==EditTextLayout){
                    // Confirming an edit switches back to the default mode and then calls
                    // setDrawBitmapComplete on the view, in that order.
                    visibleAddTextLayout();
                    gjjwzView.setDrawBitmapComplete();
                }
            }
        });
    }
    /**
     * 初始化 底部文字、箭头、图片和画笔按钮
     * */
    private void initTextlayout(){
        // None of these four buttons changes the mode directly except the draw button. The other
        // three change the mode only after their dialog or picker produces content.
        huihua_textlayout = (LinearLayout)findViewById(R.id.huihua_textlayout);
        huihua_textlayout.setVisibility(View.VISIBLE);
        Button huihua_addtext = (Button)findViewById(R.id.huihua_addtext);//添加文字
        huihua_addtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextDialog();
            }
        });
        Button huihua_arrow = (Button)findViewById(R.id.huihua_arrow);
        huihua_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectArrowDialog();
            }
        });
        Button huihua_addpictrue = (Button)findViewById(R.id.huihua_addpictrue);//添加图片
        huihua_addpictrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false selects request code 2, whose result reaches setTupian through request 21
                // rather than replacing the background.
                selectPicture(false);
            }
        });
        Button huihua_draw = (Button)findViewById(R.id.huihua_draw);//画笔
        huihua_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visibleDrawLayout();
            }
        });
    }
    /**
     * The attribute bar starts hidden and appears only through visibleEditTextLayout or
     * visibleDrawLayout. zt and gh also start hidden until the handler reports a text element.
     */
    private void initAttributelayout(){
        huihua_attributelayout = (LinearLayout)findViewById(R.id.huihua_attributelayout);
        huihua_attributelayout.setVisibility(View.GONE);
        ys = (Button)findViewById(R.id.huihua_ys);
        ys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false makes the colour picker act on the pen colour rather than the background.
                ysdialog(false);
            }
        });
        cuxi = (Button)findViewById(R.id.huihua_cuxi);
        cuxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cuxidialog();
            }
        });
        tc = (Button)findViewById(R.id.huihua_tc);
        tc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, relabels the button and sends the new value to the
                // view. A fast double tap therefore ends back at the starting state.
                if(istianchong){
                    istianchong=false;
                    tc.setText("填充:关");
                }else{
                    istianchong=true;
                    tc.setText("填充:开");
                }
                gjjwzView.setTianchong(istianchong);
            }
        });
        tmd = (Button)findViewById(R.id.huihua_tmd);
        tmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tmddialog();
            }
        });
        zt = (Button)findViewById(R.id.huihua_zt);
        zt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xuanzezitidialog();
            }
        });
        zt.setVisibility(View.GONE);//样式是GONE
        gh = (Button)findViewById(R.id.huihua_gh);
        gh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ghWenzidialog();
            }
        });
        gh.setVisibility(View.GONE);//样式是GONE
    }
    /**
     * Returns to the default mode. visibleLayout is set at once, although the toolbars take about
     * two animation durations to settle. A button press during the animation therefore already
     * sees the new mode.
     */
    private void visibleAddTextLayout(){
        gjjwzView.setIsDrawNow(false);
        visibleLayout = AddTextLayout;
        // The attribute bar is set GONE only when its out animation ends, and the text bar's in
        // animation is chained from there. This keeps the two bottom bars from animating at the
        // same time.
        setAnimationBottomOut(huihua_attributelayout).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                huihua_attributelayout.setVisibility(View.GONE);
                setAnimationBottomIn(huihua_textlayout).setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        huihua_textlayout.setVisibility(View.VISIBLE);

                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // The header slides out, is relabelled while hidden, and slides back in, so the label
        // change is not seen mid-animation.
        setAnimationTopOut(huihua_editlayout).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                huihua_background.setText("背景");
                huihua_background.setTextColor(Color.argb(255,100,100,80));
                // Undo and redo (cx, hf) become visible again here, because visibleEditTextLayout
                // hides them.
                huihua_cx.setVisibility(View.VISIBLE);
                huihua_hf.setVisibility(View.VISIBLE);
                huihua_bc.setText("保存");
                huihua_bc.setTextColor(Color.argb(255,255,68,68));
                huihua_editlayout.setBackgroundColor(Color.rgb(255, 255, 255));
                setAnimationTopIn(huihua_editlayout).setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        huihua_editlayout.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
    /**
     * Enters edit mode after an element has been added. setIsDrawNow(true) is sent to the view,
     * and both bars turn grey (210,210,210) to mark the mode.
     */
    private void visibleEditTextLayout(){
        gjjwzView.setIsDrawNow(true);
        visibleLayout = EditTextLayout;
        huihua_attributelayout.setBackgroundColor(Color.rgb(210, 210, 210));
        setAnimationBottomOut(huihua_textlayout).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                huihua_textlayout.setVisibility(View.GONE);
                setAnimationBottomIn(huihua_attributelayout).setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        huihua_attributelayout.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        setAnimationTopOut(huihua_editlayout).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                //放弃
                huihua_background.setText("放弃");
                huihua_background.setTextColor(Color.RED);
                // INVISIBLE rather than GONE keeps the space of the two hidden buttons, so the
                // header layout does not shift.
                huihua_cx.setVisibility(View.INVISIBLE);
                huihua_hf.setVisibility(View.INVISIBLE);
                //确定
                huihua_bc.setText("确定");
                huihua_bc.setTextColor(Color.RED);
                huihua_editlayout.setBackgroundColor(Color.rgb(210, 210, 210));
                setAnimationTopIn(huihua_editlayout).setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        huihua_editlayout.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
    /**
     * Enters draw mode with the same bar swap as edit mode. Unlike edit mode, it leaves cx and hf
     * as they were, so they stay visible while drawing.
     */
    private void visibleDrawLayout(){//图形绘制背景
        gjjwzView.setIsDrawNow(true);
        visibleLayout = DrawTextLayout;
        huihua_attributelayout.setBackgroundColor(Color.rgb(210, 210, 210));
        setAnimationBottomOut(huihua_textlayout).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                huihua_textlayout.setVisibility(View.GONE);
                setAnimationBottomIn(huihua_attributelayout).setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        huihua_attributelayout.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        setAnimationTopOut(huihua_editlayout).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // In this mode the left button opens tuxingdialog and the right button returns to
                // the default mode (see the header click handlers).
                huihua_background.setText("更换图形");
                huihua_background.setTextColor(Color.RED);
                huihua_bc.setText("完成绘画");
                huihua_bc.setTextColor(Color.RED);
                huihua_editlayout.setBackgroundColor(Color.rgb(210, 210, 210));
                setAnimationTopIn(huihua_editlayout).setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        huihua_editlayout.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
    //动画
    private AnimationSet setAnimationTopIn(View v){
        AnimationSet animationSet=new AnimationSet(true);
        animationSet.setDuration(time);
        AlphaAnimation alphaAnimation=new AlphaAnimation(0f,1f);
        alphaAnimation.setDuration(time);
        animationSet.addAnimation(alphaAnimation);
        ScaleAnimation scaleAnimation=new ScaleAnimation(1f,1f,0f,1f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
        scaleAnimation.setDuration(time);
        animationSet.addAnimation(scaleAnimation);
        v.startAnimation(animationSet);
        return animationSet;
    }
    /**
     * Reverse of setAnimationTopIn: it fades out and collapses toward the top edge.
     */
    private AnimationSet setAnimationTopOut(View v){
        AnimationSet animationSet=new AnimationSet(true);
        animationSet.setDuration(time);
        AlphaAnimation alphaAnimation=new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(time);
        animationSet.addAnimation(alphaAnimation);
        ScaleAnimation scaleAnimation=new ScaleAnimation(1f, 1f, 1f, 0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
        scaleAnimation.setDuration(time);
        animationSet.addAnimation(scaleAnimation);
        v.startAnimation(animationSet);
        return animationSet;
    }
    /**
     * Same as setAnimationTopIn, but the pivot is the bottom edge (1f), so the bottom bars grow
     * upward.
     */
    private AnimationSet setAnimationBottomIn(View v){
        AnimationSet animationSet=new AnimationSet(true);
        animationSet.setDuration(time);
        AlphaAnimation alphaAnimation=new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(time);
        animationSet.addAnimation(alphaAnimation);
        ScaleAnimation scaleAnimation=new ScaleAnimation(1f, 1f, 0f, 1f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1f);
        scaleAnimation.setDuration(time);
        animationSet.addAnimation(scaleAnimation);
        v.startAnimation(animationSet);
        return animationSet;
    }
    /**
     * Fades out and collapses toward the bottom edge. Callers set the view GONE in onAnimationEnd.
     */
    private AnimationSet setAnimationBottomOut(View v){
        AnimationSet animationSet=new AnimationSet(true);
        animationSet.setDuration(time);
        AlphaAnimation alphaAnimation=new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(time);
        animationSet.addAnimation(alphaAnimation);
        ScaleAnimation scaleAnimation=new ScaleAnimation(1f, 1f, 1f, 0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1f);
        scaleAnimation.setDuration(time);
        animationSet.addAnimation(scaleAnimation);
        v.startAnimation(animationSet);
        return animationSet;
    }
    /**
     * [用户选择背景样式]
     * */
    public void xuanzebeijingdialog() {
        final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
        listDialog.setTitle("请选择背景");
        listDialog.setButtonCancelName("取消");
        List<String> datas = new ArrayList<>();
        datas.add("图片背景");
        datas.add("空背景");
        listDialog.setDatas(datas);
        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
            @Override
            public void onListDialogSelect(int which) {
                if (which ==0){
                    selectPicture(true);
                }else if (which ==1){
                    huabudaxiaodialog();
                }
                listDialog.dismiss();
            }
            @Override
            public void onButtonCancel() {listDialog.dismiss();}
        });listDialog.show();
    }
    /**
     *
     * [用户选择背景样式]
     * */
    public void xuanzebeijingdialog2() {
        final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
        listDialog.setTitle("请选择背景");
        listDialog.setButtonCancelName("取消");
        List<String> datas = new ArrayList<>();
        datas.add("图片背景");
        datas.add("背景颜色");
        listDialog.setDatas(datas);
        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
            @Override
            public void onListDialogSelect(int which) {
                if (which ==0){
                    selectPicture(true);
                }else if (which ==1){
                    ysdialog(true);
                }
                listDialog.dismiss();
            }
            @Override
            public void onButtonCancel() {listDialog.dismiss();}
        });listDialog.show();
    }
    /**
     * 设置画布的宽高比
     * */
    public void huabudaxiaodialog() {
        final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
        listDialog.setTitle("请选择画布宽高比");
        listDialog.setButtonCancelName("取消");
        List<String> datas = new ArrayList<>();
        datas.add("1 : 1");
        datas.add("3 : 4");
        datas.add("4 : 3");
        datas.add("3 : 5");
        datas.add("默认");
        listDialog.setDatas(datas);
        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
            @Override
            public void onListDialogSelect(int which) {
                if(which == 0){gjjwzView.setbjWidthandHeight(1,1);}
                else if(which == 1){gjjwzView.setbjWidthandHeight(3,4);}
                else if(which == 2){gjjwzView.setbjWidthandHeight(4,3);}
                else if(which == 3){gjjwzView.setbjWidthandHeight(3,5);}
                ysdialog(true);
                listDialog.dismiss();
            }
            @Override
            public void onButtonCancel() {listDialog.dismiss();}
        });listDialog.show();
    }
    /**
     * 清除所有内容
     * */
    private void qingchudialog(){
        final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("你确定要清除全部内容吗？");
        messageShowDialog.setButton1Name("取消");
        messageShowDialog.setButton2Name("确定");
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {

            @Override
            public void onButton1Click() {messageShowDialog.dismiss();}

            @Override
            public void onButton2Click() {
                gjjwzView.setQingchu();
                messageShowDialog.dismiss();
            }
        });
        messageShowDialog.show();
    }
    /**
     * Items 0 and 2 ask for text with the HXWENZI or SXWENZI kind. Item 1 opens WztpActivity for a
     * rendered text image (request 1004). Item 3 opens the bubble picker and item 4 opens the
     * watermark list.
     */
    public void addTextDialog() {
        final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
        listDialog.setTitle("请选择文字类型");
        listDialog.setButtonCancelName("取消");
        List<String> datas = new ArrayList<>();
        datas.add("单行文字");
        datas.add("多行文字");
        datas.add("竖向文字");
        datas.add("气泡文字");
        datas.add("文字水印");
        listDialog.setDatas(datas);
        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
            @Override
            public void onListDialogSelect(int which) {
                if(which == 0){wenzidialog(gjjwzView.HXWENZI);
                }else if(which == 1){
                    //使用文字编辑
                    WztpActivity.isEdit = true;
                    Intent intent = new Intent();
                    intent.setClass(context, WztpActivity.class);
                    startActivityForResult(intent, 1004);
                }else if(which ==2){wenzidialog(gjjwzView.SXWENZI);}
                else if(which == 3){selectTextBubble();}
                else if(which == 4){selectWatermark();}

                listDialog.dismiss();
            }
            @Override
            public void onButtonCancel() {listDialog.dismiss();}
        });listDialog.show();
    }
    /**
     * 颜色选择控制器
     * @param isBJ true 背景 false 画笔
     * */
    public void ysdialog(final boolean isBJ) {
        final  ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(this);
        mColorSelectDialog.setRealTimeSelect(true);
        mColorSelectDialog.setOnColorSelectDialogListener(new ColorSelectDialog.OnColorSelectDialogListener() {
            @Override
            public void realTimeSelectColor(int r, int g, int b) {
                if(isBJ){
                    gjjwzView.setColorbj(r,g,b);
                    bjred = r;
                    bjgreen = g;
                    bjblue = b;
                }else{
                    gjjwzView.setColor(r,g,b);
                }
            }

            @Override
            public void onButton1Click(int r, int g, int b) {
                mColorSelectDialog.dismiss();
            }
            @Override
            public void onButton2Click(int r, int g, int b) {
                mColorSelectDialog.dismiss();
            }
        });

        if(isBJ){
            mColorSelectDialog.setColor(bjred,bjgreen,bjblue);
            mColorSelectDialog.setTitle("背景颜色");
        }else{
            mColorSelectDialog.setColor(gjjwzView.getWzred(),gjjwzView.getWzgreen(),gjjwzView.getWzblue());
            mColorSelectDialog.setTitle("画笔颜色");
        }
        mColorSelectDialog.setButton1Name("取消");
        mColorSelectDialog.setButton2Name("确定");
        mColorSelectDialog.show();
    }
    /**
     * 选择一张图片
     * @param isBackground 是否需要设置背景
     * */
    private void selectPicture(boolean isBackground){
        if (isBackground) {
            PhotoActivity.COUNT = 1;
            PhotoActivity.PictureType = PhotoActivity.IMAGE;
            Intent intent = new Intent();
            intent.setClass(context, PhotoActivity.class);
            startActivityForResult(intent, 1);
        }else{
            PhotoActivity.COUNT = 1;
            PhotoActivity.PictureType = PhotoActivity.IMAGE;
            Intent intent = new Intent();
            intent.setClass(context, PhotoActivity.class);
            startActivityForResult(intent, 2);
        }
    }
    /**
     * 图形选择
     * */
    public void tuxingdialog() {
        final ListDialog listDialog = new ListDialog(context, ListDialog.GridLayoutType, 2);
        listDialog.setTitle("选择图形");
        listDialog.setButtonCancelName("取消");
        List<String> datas = new ArrayList<>();
        datas.add("曲线");
        datas.add("直线");
        datas.add("圆");
        datas.add("椭圆");
        datas.add("直角矩形");
        datas.add("圆角矩形");
        datas.add("橡皮擦");
        listDialog.setDatas(datas);
        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
            @Override
            public void onListDialogSelect(int which) {
                switch (which){
                    case 0:gjjwzView.setTuXing(gjjwzView.QUXIAN);break;
                    case 1:gjjwzView.setTuXing(gjjwzView.ZHIXIAN);break;
                    case 2:gjjwzView.setTuXing(gjjwzView.YUAN);break;
                    case 3:gjjwzView.setTuXing(gjjwzView.TUOYUAN);break;
                    case 4:gjjwzView.setTuXing(gjjwzView.ZHIJIAOJUXING);break;
                    case 5:gjjwzView.setTuXing(gjjwzView.YUANJIAOJUXING);break;
                    case 6:gjjwzView.setXiangpica();break;
                }
                listDialog.dismiss();
            }
            @Override
            public void onButtonCancel() {listDialog.dismiss();}
        });listDialog.show();
    }
    /**
     * 线条粗细选择
     * */
    public void cuxidialog() {
        final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
        seekBarDialog.setRealTimeChanged(true);
        seekBarDialog.setTitle("线条粗细");
        seekBarDialog.setButton1Name("取消");
        seekBarDialog.setButton2Name("确定");
        seekBarDialog.setMaxprogress(100);
        seekBarDialog.setMinprogress(1);
        seekBarDialog.setProgress(gjjwzView.getCuxi());
        seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {
            @Override
            public void onRealTimeProgressChanged(int i) { gjjwzView.setCuxi(i);}
            @Override
            public void onButton1Click(int i) {
                //i表示进度值
                seekBarDialog.dismiss();
            }
            @Override
            public void onButton2Click(int i) {
                seekBarDialog.dismiss();
            }
        });
        seekBarDialog.show();
    }
    /**
     *  透明度dialog
     * */
    public void tmddialog() {
        final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
        seekBarDialog.setRealTimeChanged(true);
        seekBarDialog.setTitle("透明度");
        seekBarDialog.setButton1Name("取消");
        seekBarDialog.setButton2Name("确定");
        seekBarDialog.setMaxprogress(200);
        seekBarDialog.setMinprogress(0);
        seekBarDialog.setProgress(gjjwzView.getTmd());
        seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {
            @Override
            public void onRealTimeProgressChanged(int i) {
                gjjwzView.setTmd(i);
            }

            @Override
            public void onButton1Click(int i) {
                seekBarDialog.dismiss();
            }

            @Override
            public void onButton2Click(int i) {
                seekBarDialog.dismiss();
            }
        });
        seekBarDialog.show();
    }
    /**
     *  设置文字
     * */
    public void wenzidialog(final int wzlx) {
        final TextInputDialog textInputDialog = new TextInputDialog(context);
        textInputDialog.setTitle("请输入文字");
        textInputDialog.setButton1Name("取消");
        textInputDialog.setButton2Name("确定");
        textInputDialog.setTextForEdit("");
        textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {

            @Override
            public void onButton2Click(String Text) {
                if(!Text.equals("")){
                    gjjwzView.setWz(Text,wzlx);
                    visibleEditTextLayout();
                    textInputDialog.dismiss();
                }else{
                    Toast.makeText(context,"您没有输入！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onButton1Click(String Text) {textInputDialog.dismiss();}
        });textInputDialog.show();
    }
    /**
     * 选择箭头
     * */
    private void selectArrowDialog(){
        ImagelistDialog imagelistDialog = new ImagelistDialog(context, 2, ImagelistDialog.GridLayoutType);
        imagelistDialog.setTitle("选择箭头");
        ArrowManager arrowManager = new ArrowManager();
        //获取所有箭头
        List<Bitmap> datas = arrowManager.getAllArrowBitmap(800,0,0,0);
        imagelistDialog.setBitmaps(datas);
        // A final copy is made so the anonymous listener can dismiss the dialog.
        final ImagelistDialog finalImagelistDialog = imagelistDialog;
        imagelistDialog.setOnImagelistDialogListener(new ImagelistDialog.OnImagelistDialogListener() {
            @Override
            public void selectBitmap(Bitmap bitmap, int i) {
                gjjwzView.setArrow(i + 1);
                visibleEditTextLayout();
                finalImagelistDialog.dismiss();
            }
            @Override
            public void onButtonCancel() {
                finalImagelistDialog.dismiss();
            }
        });
        imagelistDialog.show();
    }
    /**
     *  气泡文字对话框
     * */
    private void selectTextBubble(){
        final TextBubbleSelectDialog dialog = new TextBubbleSelectDialog(context);
        dialog.setTitle("气泡文字");
        dialog.setOnSelectTextBubbleListener(new TextBubbleSelectDialog.OnSelectTextBubbleListener() {

            @Override
            public void selectTextBubble(TextBubble textBubble) {
                dialog.dismiss();
                //输入文字
                final TextInputDialog inputDialog = new TextInputDialog(context);
                inputDialog.setTitle("请输入文字");
                inputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
                    @Override
                    public void onButton1Click(String Text) {
                        inputDialog.dismiss();
                    }
                    @Override
                    public void onButton2Click(String Text) {
                        if (!Text.equals("")){
                            gjjwzView.setTextBubblesTupian(Text,textBubble);
                            visibleEditTextLayout();
                            inputDialog.dismiss();
                        }else{
                            Toast.makeText(context,"请输入文字",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                });
                inputDialog.show();
            }
            @Override
            public void onButtonCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * 文字水印对话框
     * */
    private void selectWatermark(){
        ListDialog listDialog = new ListDialog(context, ListDialog.GridLayoutType, 2);
        listDialog.setTitle("选择水印");
        listDialog.setButtonCancelName("取消");
        final List<String> datas = new ArrayList<>();
        datas.add("日期水印");
        listDialog.setDatas(datas);
        final ListDialog finalListDialog = listDialog;
        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
            @Override
            public void onListDialogSelect(int which) {
                if(datas.get(which).equals("日期水印")){
                    String time = Utils.getTimeWithFormat("yyyy/MM/dd");
                    gjjwzView.setWz(time,gjjwzView.HXWENZI);
                    visibleEditTextLayout();//显示出来
                    finalListDialog.dismiss();
                }else if(datas.get(which).equals("位置水印")){
                    finalListDialog.dismiss();
                }
            }
            @Override
            public void onButtonCancel() {
                finalListDialog.dismiss();
            }
        });
        listDialog.show();
    }
    /**
     * 更换文字
     * */
    public void ghWenzidialog() {
        final TextInputDialog textInputDialog = new TextInputDialog(context);
        textInputDialog.setTitle("请更改文字");
        textInputDialog.setButton1Name("取消");
        textInputDialog.setButton2Name("确定");
        textInputDialog.setTextForEdit(gjjwzView.getWz());
        textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {

            @Override
            public void onButton2Click(String Text) {
                if(!Text.equals("")){
                    gjjwzView.genghuanWz(Text);
                    textInputDialog.dismiss();
                }else{
                    Toast.makeText(context,"您没有输入！",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onButton1Click(String Text) {textInputDialog.dismiss();
            }
        });textInputDialog.show();
    }
    /**
     * 字体大小设置
     * */
    public void wzdxdialog() {
        final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
        seekBarDialog.setRealTimeChanged(true);
        seekBarDialog.setTitle("文字大小");
        seekBarDialog.setButton1Name("取消");
        seekBarDialog.setButton2Name("确定");
        seekBarDialog.setMaxprogress(400);
        seekBarDialog.setMinprogress(10);
        seekBarDialog.setProgress(gjjwzView.getWzSize());
        seekBarDialog.setSeekBarDialogListener(new SeekBarDialog.OnSeekBarDialogListener() {
            @Override
            public void onRealTimeProgressChanged(int i) {
                gjjwzView.setWzSize(i);

            }
            @Override
            public void onButton1Click(int i) {
                seekBarDialog.dismiss(); }

            @Override
            public void onButton2Click(int i) {
                seekBarDialog.dismiss(); }
        });seekBarDialog.show();
    }
    /**
     *  字体选择
     * */
    public void xuanzezitidialog(){
        TypefaceSelectDialog typefaceSelectDialog = new TypefaceSelectDialog(context);
        typefaceSelectDialog.setTitle("选择字体");
        typefaceSelectDialog.setButtonCancelName("取消");
        final TypefaceSelectDialog finalTypefaceSelectDialog = typefaceSelectDialog;
        typefaceSelectDialog.setOnTypefaceSelectDialogListener(new TypefaceSelectDialog.OnTypefaceSelectDialogListener() {
            @Override
            public void onTypefaceSelect(Typeface td) {
                gjjwzView.setWzType(td);
                finalTypefaceSelectDialog.dismiss();
            }

            @Override
            public void onMiaobian() {
                gjjwzView.setWzMiaobian();
            }

            @Override
            public void onYinying() {
                gjjwzView.setWzYinYing();
            }

            @Override
            public void onJiacu() {
                gjjwzView.setWzJiacu();
            }

            @Override
            public void onButtonCancel() {
                finalTypefaceSelectDialog.dismiss();
            }
        });
        typefaceSelectDialog.show();
    }
    /**
     * Any fully granted request shows the success toast. On denial, codes 2025 and 2026 open the
     * settings prompt with a matching label, code 1024 shows a location toast, and any other code
     * shows nothing.
     */
    @Override//提示用户申请权限结果
    public void onRequestPermissionsResult ( int requestCode,
                                             String[] permissions,
                                             int[] grantResults)
    {
        super.onRequestPermissionsResult ( requestCode , permissions , grantResults );
        //权限通过
        if(hasAllPermissionsGranted(grantResults) ){
            Toast.makeText(context,"获取权限成功",Toast.LENGTH_SHORT).show();
        }else{
            if(requestCode==2025){//存储权限
                Permissiondialog("读写存储空间");
            }
            if(requestCode==2026){//相机权限
                Permissiondialog("相机拍照");
            }
            if(requestCode==1024){
                Toast.makeText(this,"获取定位失败",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Returns false on the first denied entry, and true when no entry is denied. An empty array,
     * which a cancelled request delivers, grants nothing.
     */
    private boolean hasAllPermissionsGranted ( int[] grantResults) {
        for ( int grantResult : grantResults) {
            if (grantResult ==PackageManager.PERMISSION_DENIED)
            {
                return false ;
            }
        }
        return grantResults.length > 0 ;
    }
    /**
     * The prompt cannot be cancelled by touching outside it. The second button opens this app's
     * system details page through a "package:" URI, where the user can turn on the permission.
     */
    private void Permissiondialog(String s){
        MessageShowDialog messageShowDialog = new MessageShowDialog(GjjwzActivity.this);
        messageShowDialog.setCancelable(false);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("应用缺少" + s + "权限！必须对本应用开启" + s + "权限才能正常使用本应用");
        messageShowDialog.setButton1Name("取消");
        messageShowDialog.setButton2Name("打开权限");
        final MessageShowDialog finalMessageShowDialog = messageShowDialog;
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                finalMessageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                Toast.makeText(context,"请点击\"权限\"，打开所需要的权限。",Toast.LENGTH_LONG).show();

                Intent intent = new Intent (Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity( intent );

                finalMessageShowDialog.dismiss();
            }
        });messageShowDialog.show();
    }
    /**
     * Only the back key is handled, and only on key down; key up returns at once. super is never
     * called, so the default back handling does not run. The screen closes only through the
     * dialog's confirm button in the default mode.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            if(event.getAction()==KeyEvent.ACTION_UP){
                return false;
            }
            // Leaving draw mode just returns to the default mode.
            if(visibleLayout == DrawTextLayout){//如果绘制图形则返回默认界面
                visibleAddTextLayout();
            }
            else if(visibleLayout == EditTextLayout){//如果编辑图形则取消
                // Leaving edit mode does the same as the "放弃" header button: it returns to the
                // default mode and calls setCexiao.
                visibleAddTextLayout();
                gjjwzView.setCexiao();
            }else{
                final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
                messageShowDialog.setTitle("提示");
                messageShowDialog.setMessage("你确定要放弃制作吗?");
                messageShowDialog.setButton1Name("取消");
                messageShowDialog.setButton2Name("确定");
                messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                    @Override
                    public void onButton1Click() {messageShowDialog.dismiss();}
                    @Override
                    public void onButton2Click() {
                        messageShowDialog.dismiss();
                        finish();
                    }
                });messageShowDialog.show();
            }
        }
        return false;
    }
    /**
     * The if blocks test distinct request codes, so at most one runs per result. Picker results
     * (1, 2) are read from the static PhotoActivity.resultPhotos rather than from data. Each valid
     * file is passed to ShowPictrueActivity, whose returned "path" arrives under 11 or 21.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file=null;
        if(requestCode == 1){//更改背景多图选择
            try {
                ArrayList<Photo> resultPhotos = PhotoActivity.resultPhotos;
                // A null list means nothing was picked, and the method returns. An empty list
                // falls through without doing anything.
                if(resultPhotos == null){return;}
                if(resultPhotos.size()>0){
                    for (Photo photo:resultPhotos){
                        String str = photo.filePath;
                        // A null path stops the whole loop, while a missing or small file (1024
                        // bytes or less) only skips that photo.
                        if(str==null){
                            Toast.makeText(this,"图片不存在!",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        file =new File(str);
                        if(!file.exists()||!file.isFile()||file.length()<=1024){
                            Toast.makeText(this,"图片不存在!",Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        Intent intent = new Intent();
                        intent.setClass(this, ShowPictrueActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("path", file.getAbsolutePath());
                        intent.putExtras(bundle);
                        // One ShowPictrueActivity is started for each photo that passes the
                        // checks; with COUNT = 1 that is at most a single launch.
                        startActivityForResult(intent, 11);
                    }
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                Toast.makeText(this,"内存不足!",Toast.LENGTH_SHORT).show();
            }
        }
        // Background result. The file passes the same existence and over-1024-byte check before
        // being loaded.
        if(requestCode == 11 && data!=null){//更改背景单图选择
            try {
                String str= data.getStringExtra("path");
                if(str==null||str.equals("")){
                    Toast.makeText(this,"您没有选择图片！",Toast.LENGTH_SHORT).show();
                    return;
                }
                file =new File(str);
                if(!file.exists()||!file.isFile()||file.length()<=1024){
                    Toast.makeText(this,"图片不存在！",Toast.LENGTH_SHORT).show();
                }else{
                    gjjwzView.setTupianbj(str);
                    // The recorded type decides the save format later. Only "image/png" keeps PNG;
                    // anything else is saved as JPEG.
                    pictureType = Utils.getPictrueType(str);
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                Toast.makeText(this,"内存不足!",Toast.LENGTH_SHORT).show();
                return;
            }catch (Exception e){
                Toast.makeText(this,"出错！",Toast.LENGTH_SHORT).show();
            }
        }
        // Same flow as request 1, but ShowPictrueActivity answers under 21, so the picture is
        // inserted rather than used as the background.
        if(requestCode == 2){//更改图片多图选择
            try {
                ArrayList<Photo> resultPhotos = PhotoActivity.resultPhotos;
                if(resultPhotos == null){return;}
                if(resultPhotos.size()>0){
                    for (Photo photo:resultPhotos){
                        String str = photo.filePath;
                        if(str==null){
                            Toast.makeText(this,"图片不存在!",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        file =new File(str);
                        if(!file.exists()||!file.isFile()||file.length()<=1024){
                            Toast.makeText(this,"图片不存在!",Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        Intent intent = new Intent();
                        intent.setClass(this, ShowPictrueActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("path", file.getAbsolutePath());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 21);
                    }
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                Toast.makeText(this,"内存不足!",Toast.LENGTH_SHORT).show();
            }
        }
        if(requestCode == 21 && data!=null){//更改图片
            try {
                String str= data.getStringExtra("path");
                // Unlike request 11, an empty path here returns without a toast.
                if(str==null||str.equals("")){
                    return;
                }
                file =new File(str);
                if(!file.exists()||!file.isFile()||file.length()<=1024){
                    Toast.makeText(this,"图片不存在！",Toast.LENGTH_SHORT).show();
                }else{
                    // The picture is added as an element, and edit mode opens so it can be placed.
                    gjjwzView.setTupian(str);
                    visibleEditTextLayout();
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                Toast.makeText(this,"内存不足!",Toast.LENGTH_SHORT).show();
                return;
            }catch (Exception e){
                Toast.makeText(this,"出错！",Toast.LENGTH_SHORT).show();
            }
        }
        // Result of the text-editing screen.
        if (requestCode == 1004) {//文字编辑生成的图片
            try {
                // Cleared first, inside the try, so the static flag drops even when the result is
                // empty or loading fails.
                WztpActivity.isEdit = false;
                if (data != null) {
                    String str = data.getStringExtra("path");
                    if (str == null || str.equals("")) {
                        Toast.makeText(this, "没有完成编辑文字！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    file = new File(str);
                    if (!file.exists() || !file.isFile() || file.length() <= 1024) {
                        Toast.makeText(this, "没有完成编辑文字！", Toast.LENGTH_SHORT).show();
                    } else {
                        gjjwzView.setTupian(str);
                        visibleEditTextLayout();
                        // The returned file is deleted right after setTupian returns.
                        file.delete();//删除文件
                    }
                } else {
                    Toast.makeText(this, "没有完成编辑文字！", Toast.LENGTH_SHORT).show();
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "没有完成编辑文字！", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Polling loop. Every 200 ms it sends the view's current getTuXing value as the message code.
     * An interrupt is swallowed, so only isrun ends the loop.
     */
    @Override
    public void run() {
        while(isrun) {
            handler.sendEmptyMessage(gjjwzView.getTuXing());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
    }
    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper. handleMessage therefore changes button visibility on the UI thread, even
     * though run() posts from the background thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Text elements (WENZI, and QIPAOWENZI below) show colour, transparency, font and
            // change-text, and hide thickness and fill.
            if (msg.what == gjjwzView.WENZI) {
                ys.setVisibility(View.VISIBLE);//颜色
                cuxi.setVisibility(View.GONE);//粗细
                tc.setVisibility(View.GONE);//填充
                tmd.setVisibility(View.VISIBLE);//透明度
                zt.setVisibility(View.VISIBLE);//字体
                gh.setVisibility(View.VISIBLE);//更换

            } else if(msg.what == gjjwzView.QIPAOWENZI){//气泡
                ys.setVisibility(View.VISIBLE);//颜色
                cuxi.setVisibility(View.GONE);//粗细
                tc.setVisibility(View.GONE);//填充
                tmd.setVisibility(View.VISIBLE);//透明度
                zt.setVisibility(View.VISIBLE);//字体
                gh.setVisibility(View.VISIBLE);//更换

            }else if(msg.what == gjjwzView.TUPIAN){//图片
                // For a picture (TUPIAN), only transparency is shown. For example, msg.what equal
                // to gjjwzView.TUPIAN leaves tmd visible and hides the other five buttons.
                ys.setVisibility(View.GONE);//颜色
                cuxi.setVisibility(View.GONE);//粗细
                tc.setVisibility(View.GONE);//填充
                tmd.setVisibility(View.VISIBLE);//透明度
                zt.setVisibility(View.GONE);//字体
                gh.setVisibility(View.GONE);//更换
            }
            else if(msg.what == gjjwzView.JIANTOU){//箭头
                ys.setVisibility(View.VISIBLE);//颜色
                cuxi.setVisibility(View.GONE);//粗细
                tc.setVisibility(View.GONE);//填充
                tmd.setVisibility(View.VISIBLE);//透明度
                zt.setVisibility(View.GONE);//字体
                gh.setVisibility(View.GONE);//更换
            }else if(msg.what == gjjwzView.QUXIAN) {//曲线
                // With the eraser active, only the thickness button remains. A plain curve shows
                // colour, thickness, fill and transparency.
                if(gjjwzView.isXiangpica()){
                    ys.setVisibility(View.GONE);
                    cuxi.setVisibility(View.VISIBLE);
                    tc.setVisibility(View.GONE);
                    tmd.setVisibility(View.GONE);
                    zt.setVisibility(View.GONE);
                    gh.setVisibility(View.GONE);
                }else{
                    ys.setVisibility(View.VISIBLE);//颜色
                    cuxi.setVisibility(View.VISIBLE);//粗细
                    tc.setVisibility(View.VISIBLE);//填充
                    tmd.setVisibility(View.VISIBLE);//透明度
                    zt.setVisibility(View.GONE);//字体
                    gh.setVisibility(View.GONE);//更换
                }
            }else if(msg.what == gjjwzView.ZHIXIAN){//直线
                // A straight line has no fill button; any kind not matched above shows colour,
                // thickness, fill and transparency.
                ys.setVisibility(View.VISIBLE);//颜色
                cuxi.setVisibility(View.VISIBLE);//粗细
                tc.setVisibility(View.GONE);//填充
                tmd.setVisibility(View.VISIBLE);//透明度
                zt.setVisibility(View.GONE);//字体
                gh.setVisibility(View.GONE);//更换
            }else{//默认
                ys.setVisibility(View.VISIBLE);//颜色
                cuxi.setVisibility(View.VISIBLE);//粗细
                tc.setVisibility(View.VISIBLE);//填充
                tmd.setVisibility(View.VISIBLE);//透明度
                zt.setVisibility(View.GONE);//字体
                gh.setVisibility(View.GONE);//更换
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Clearing the flag ends run()'s loop on its next check, which stops the posts to the
        // handler.
        isrun = false;
        if(baocunbitmap!=null){
            baocunbitmap.recycle();
            baocunbitmap = null;
        }
        System.gc();
        super.onDestroy();
    }
}
