/*
 * Shows a settings screen whose entries are plain strings in a RecyclerView, and acts on a tap by
 * comparing the tapped row's text against fixed labels. The adapter forwards each row click to the
 * activity's single OnItemClickListener, which onCreate registers after filling the list. Feedback
 * text is sent as an OkHttp GET whose callback posts 0 or -1 to a Handler, which shows the outcome
 * on the main thread. The font-download entry first goes through isPermission, which either lets
 * it proceed or leads to requestPermission and onRequestPermissionsResult, ending in a dialog that
 * opens system settings after a refusal.
 */
package com.lanmeto.tpjwz.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.MyTitleBar;
import com.lanmeto.tpjwz.publics.TextInputDialog;
import com.lanmeto.tpjwz.publics.Utils;
import com.lanmeto.tpjwz.wxapi.PaynoatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * onCreate sets the two ad flags it inherits from GGaoActivity before calling the superclass, and
 * onResume can close the banner.
 */
public class SettingActivity extends GGaoActivity {
    /**
     * Static and assigned outside this class; confirming the privacy-revocation entry finishes it
     * too, but only if it is non-null and not already finishing.
     */
    public static Activity mainActivity;
    private Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * The label list shared by the adapter and the click handler. Clicks are matched by exact
     * text, so a label changed here must be changed in onItemClick as well. List order is the
     * on-screen order.
     */
    private List<String> datas;
    private MyAdapter mMyAdapter;
    /**
     * Used only by fankui. Connecting times out after 10 seconds and reading or writing after 20,
     * and a timeout arrives at onFailure.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * Row-click callback that the adapter calls with the row's layout position, which onItemClick
     * uses as an index into datas.
     */
    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }
    /**
     * Stays null until onCreate sets it; the adapter checks for null before calling it, so early
     * taps do nothing.
     */
    public OnItemClickListener mOnItemClickListener = null;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Holds the rating dialog so its listener, which reads this field, dismisses the same
     * instance. Other dialogs use local finals that shadow this name.
     */
    private MessageShowDialog messageShowDialog;
    /**
     * Kept as a field because the Handler, and not only the dialog's own listener, dismisses it
     * after a successful submit.
     */
    private TextInputDialog textInputDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and both ad flags are set before super.onCreate, so they are already in place
        // when GGaoActivity's onCreate runs.
        setContentView(R.layout.activity_setting);
        isChangeBannerAd = true;
        isChangeChaPingAd =true;
        super.onCreate(savedInstanceState);
        context = this;
        MyTitleBar myTitleBar = findViewById(R.id.activity_setting_mytitlebar);
        myTitleBar.setTitle("设置");
        myTitleBar.setBttonName("");
        recyclerView = findViewById(R.id.setting_recyclerView);
        datas = new ArrayList<>();
        // 打赏管理 is listed only when ads are shown or the no-ads payment is recorded. Without it
        // every later entry moves up one position, so positions differ between users and clicks
        // are matched by text.
        if (Publicdata.isShowAd || Publicdata.isPayNoadvertisement) {
            datas.add("打赏管理");
        }
        datas.add("去评分");
        datas.add("意见反馈");
        datas.add("隐私政策");
        datas.add("用户协议");
        datas.add("未成年人个人信息保护规则");
        datas.add("第三方信息数据共享清单");
        datas.add("个人信息收集清单");
        datas.add("撤销个人隐私");
        datas.add("字体下载");
        datas.add("联系我们");
        datas.add("关于图片加文字");
        mMyAdapter = new MyAdapter(datas);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mMyAdapter);
        setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Every branch is gated by Utils.isFastClick(1000); when it returns true the tap
                // does nothing.
                if(!Utils.isFastClick(1000)){
                    if(datas.get(position).equals("打赏管理")){
                        Intent intent = new Intent(SettingActivity.this, PaynoatActivity.class);
                        startActivity(intent);
                    }else if (datas.get(position).equals("去评分")) {
                        messageShowDialog = new MessageShowDialog(context);
                        messageShowDialog.setTitle("评价");
                        messageShowDialog.setMessage("亲给个五星好评吧！您的支持是我们最大的动力！");
                        messageShowDialog.setButton1Name("不");
                        messageShowDialog.setButton2Name("去评价");
                        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                            @Override
                            public void onButton1Click() {
                                messageShowDialog.dismiss();
                            }

                            @Override
                            public void onButton2Click() {
                                // Opens this package's store page through a market: URI. If no app
                                // handles it, startActivity throws, and a toast tells the user to
                                // search the store instead. The dialog is dismissed in both cases.
                                try {
                                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(context, "到应用商店搜索本应用就可以评价了，谢谢支持！", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                                messageShowDialog.dismiss();
                            }
                        });
                        messageShowDialog.show();
                    } else if (datas.get(position).equals("意见反馈")) {
                        textInputDialog = new TextInputDialog(context);
                        textInputDialog.setTitle("意见反馈。如需回复，请发送问题至邮箱feedback@mail.example或者加QQ：10000000,微信：example_wx");
                        textInputDialog.setButton1Name("取消");
                        textInputDialog.setButton2Name("提交");
                        textInputDialog.setTextInputDialogListener(new TextInputDialog.OnTextInputDialogListener() {
                            @Override
                            public void onButton1Click(String str) {
                                textInputDialog.dismiss();
                            }

                            @Override
                            public void onButton2Click(String str) {
                                // Empty text gets a prompt, text over 1000 characters is refused,
                                // and only 1 to 1000 characters reach fankui. The dialog stays
                                // open in every case here and closes only when the Handler gets a
                                // success.
                                if (!str.equals("")) {
                                    if (str.length() > 1000) {
                                        Toast.makeText(context, "内容过长", Toast.LENGTH_SHORT).show();
                                    } else {
                                        fankui(str);
                                    }
                                } else {
                                    Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        textInputDialog.show();
                    } else if (datas.get(position).equals("隐私政策")) {
                        // The page address goes into the static PrivacyActivity.url, not into the
                        // intent, and is assigned before the activity starts. The next four
                        // branches differ only in that value.
                        PrivacyActivity.url ="http://app.example/privacy.html";
                        Intent intent = new Intent();
                        intent.setClass(context, PrivacyActivity.class);
                        startActivityForResult(intent, 0);
                    }else if (datas.get(position).equals("用户协议")) {
                        PrivacyActivity.url ="http://app.example/yhxy.html";
                        Intent intent = new Intent();
                        intent.setClass(context, PrivacyActivity.class);
                        startActivityForResult(intent, 0);
                    }else if (datas.get(position).equals("未成年人个人信息保护规则")) {
                        PrivacyActivity.url ="http://app.example/wcn.html";
                        Intent intent = new Intent();
                        intent.setClass(context, PrivacyActivity.class);
                        startActivityForResult(intent, 0);
                    }else if (datas.get(position).equals("第三方信息数据共享清单")) {
                        PrivacyActivity.url ="http://app.example/sdk.html";
                        Intent intent = new Intent();
                        intent.setClass(context, PrivacyActivity.class);
                        startActivityForResult(intent, 0);
                    }else if (datas.get(position).equals("个人信息收集清单")) {
                        PrivacyActivity.url ="http://app.example/geren.html";
                        Intent intent = new Intent();
                        intent.setClass(context, PrivacyActivity.class);
                        startActivityForResult(intent, 0);
                    }else if (datas.get(position).equals("撤销个人隐私")) {
                        // A local final dialog shadows the field so the anonymous listener can
                        // capture this instance.
                        final MessageShowDialog messageShowDialog=new MessageShowDialog(SettingActivity.this);
                        messageShowDialog.setTitle("提示");
                        messageShowDialog.setMessage("你确定要关闭权限和撤销个人隐私吗");
                        messageShowDialog.setButton1Name("取消");
                        messageShowDialog.setButton2Name("去关闭权限并撤销个人隐私");
                        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                            @Override
                            public void onButton1Click() {
                                messageShowDialog.dismiss();
                            }
                            @Override
                            public void onButton2Click() {
                                // Opens this app's system details page, then writes -1 under key
                                // bz in the yindao preferences. commit writes synchronously, so
                                // the value is stored before this screen and mainActivity are
                                // finished.
                                Toast.makeText(SettingActivity.this,"请点击\"权限\"，关闭权限。",Toast.LENGTH_LONG).show();
                                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                localIntent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(localIntent);
                                SharedPreferences setting = getSharedPreferences("yindao", MODE_PRIVATE);
                                if (setting != null) {
                                    SharedPreferences.Editor editor = setting.edit();
                                    editor.putInt("bz", -1);
                                    editor.commit();
                                }
                                finish();
                                if (mainActivity!=null && !mainActivity.isFinishing()){
                                    mainActivity.finish();
                                }
                                messageShowDialog.dismiss();
                            }
                        });
                        messageShowDialog.show();
                    }else if (datas.get(position).equals("字体下载")) {

                        // isPermission returns false as soon as it shows its own dialog, so
                        // TypefaceActivity opens only on a later tap, once both storage
                        // permissions are held.
                        if(isPermission()){
                            // Both directories sit under internal getFilesDir() storage, and each
                            // path ends in a slash. They are stored in Publicdata just before
                            // TypefaceActivity starts.
                            Publicdata.fontimagePath = getFilesDir() + "/fontimages/";
                            Publicdata.fontPath = getFilesDir() + "/fonts/";
                            Intent intent = new Intent();
                            intent.setClass(context, TypefaceActivity.class);
                            startActivityForResult(intent, 0);
                        }

                    }else if (datas.get(position).equals("联系我们")) {
                        final MessageShowDialog messageShowDialog = new MessageShowDialog(SettingActivity.this);
                        messageShowDialog.setTitle("提示");
                        messageShowDialog.setMessage("如有问题请发送问题至邮箱feedback@mail.example或者加微信：example_wx");
                        messageShowDialog.setButton1Name("取消");
                        messageShowDialog.setButton2Name("确定");
                        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                            @Override
                            public void onButton1Click() {
                                messageShowDialog.dismiss();
                            }

                            @Override
                            public void onButton2Click() {
                                messageShowDialog.dismiss();
                            }
                        });
                        messageShowDialog.show();
                    } else if(datas.get(position).equals("关于图片加文字")){
                        Intent intent = new Intent();
                        intent.setClass(context, GuanyuActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }

            }
        });
    }
    /**
     * Created together with the activity on the main thread, so messages sent from OkHttp's thread
     * are handled there, where toasts and dialog calls are made. A what of 0 is success and closes
     * the feedback dialog; -1 is failure and leaves the dialog open with its text for another try.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                textInputDialog.dismiss();
                Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
            } else if (msg.what == -1) {
                Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Sends the text as the fankui query parameter of a GET. Uri.encode percent-encodes it, so "a
     * b&c" is sent as a%20b%26c and cannot split the query. enqueue returns at once, and the
     * result reaches the Handler later.
     */
    private void fankui(String str) {
        String url="http://app.example/fankui/fankui.php?fankui="+Uri.encode(str);

        Request request= new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed first because it is never read. isSuccessful only checks the
                // status code already held, so 200 to 299 sends 0 and anything else, such as 404,
                // sends -1.
                response.close();
                if (response.isSuccessful()) {
                    handler.sendEmptyMessage(0);
                }else {
                    handler.sendEmptyMessage(-1);
                }
            }
        });

    }

    /**
     * Holds the same list instance as datas, so the row count and labels follow that list.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<String> mList;
        public MyAdapter(List<String> list) {
            mList = list;
        }
        @Override
        public int getItemCount() {
            return mList.size();
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.
                    from(parent.getContext())
                    .inflate(R.layout.settinglistitem,parent,false));
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A new click listener is set on every bind. It reads the holder's layout position at
            // click time rather than the bound position, so the index passed on reflects where the
            // row is when tapped.
            holder.mView.setText(mList.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = holder.getLayoutPosition();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v,itemPosition);
                    }
                }

            });

        }
        /**
         * Caches the label view of each row so binding does not look it up again.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mView;
            public ViewHolder(View new_lay) {
                super(new_lay);
                mView = new_lay.findViewById(R.id.setting_item_name);
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a no-ads flag set while another screen was open takes effect
        // as soon as the user comes back.
        if (Publicdata.isPayNoadvertisement){
            closeBanner();
        }


    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns true only when both write and read external storage are granted. Otherwise it shows
     * an explanation dialog and returns false immediately, without waiting for the user's choice.
     * Only the dialog's second button calls requestPermission.
     */
    private boolean isPermission() {
        int REQUEST_EXTERNAL_WRITE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int REQUEST_EXTERNAL_READ = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if(REQUEST_EXTERNAL_WRITE== PackageManager.PERMISSION_GRANTED && REQUEST_EXTERNAL_READ== PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            //没有存储权限，去申请存储权限
            final MessageShowDialog messageShowDialog = new MessageShowDialog(SettingActivity.this);
            messageShowDialog.setTitle("提示");
            messageShowDialog.setMessage("该功能需要开启读写储存空间权限才能正常使用，否则本应用就不能获得字体来进行制作和保存。\n\n" +
                    "读写储存空间（用于读取相册图片和字体以提供图片编辑功能和保存功能）");
            messageShowDialog.setButton1Name("取消授权");
            messageShowDialog.setButton2Name("开始授权");
            messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                @Override
                public void onButton1Click() {
                    messageShowDialog.dismiss();
                }
                @Override
                public void onButton2Click() {
                    requestPermission();
                    messageShowDialog.dismiss();
                }
            });
            messageShowDialog.show();
        }
        return false;

    }

    /**
     * An empty array also yields true, since the loop finds no denial; a single PERMISSION_DENIED
     * makes the result false.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1024 is the request code used by requestPermission. Any denial under that code shows
        // Permissiondialog, and any other request code shows it too.
        if (requestCode == 1024) {
            if (!hasAllPermissionsGranted(grantResults)) {
                //授权失败
                Permissiondialog();
            }
        }else{
            //授权失败
            Permissiondialog();
        }
    }


    /**
     * Explains that storage access is off. Its second button shows a toast pointing at the
     * permissions entry and opens this app's system details page. Nothing is checked again here,
     * so the user has to tap the font entry again after returning.
     */
    private void Permissiondialog() {
        // 没有存储权限，我们自己弹一个框，和上面的差不多，引导用户去手动开启
        final MessageShowDialog messageShowDialog = new MessageShowDialog(this);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("你已关闭了本应用的读写储存空间权限，需要去手机设置对本应用打开读写储存空间权限才能正常使用该功能\n\n" +
                "读写储存空间（用于读取相册图片和字体以提供图片编辑功能和保存功能）");
        messageShowDialog.setButton1Name("取消");
        messageShowDialog.setButton2Name("打开权限");
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                messageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                Toast.makeText(SettingActivity.this, "请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(localIntent);
                messageShowDialog.dismiss();

            }
        });
        messageShowDialog.show();
    }



    /**
     * Asks only for the storage permissions not yet granted, under request code 1024, which
     * onRequestPermissionsResult handles. checkSelfPermission and requestPermissions are the
     * Activity methods available from API 23.
     */
    private void requestPermission() {
        List<String> permissions=new ArrayList<>();
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        String[] strings=new String[permissions.size()];
        permissions.toArray(strings);
        requestPermissions(strings, 1024);

    }

}
