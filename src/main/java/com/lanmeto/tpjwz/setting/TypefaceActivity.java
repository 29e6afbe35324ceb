/*
 * Shows a list of fonts that can be downloaded, each with a preview image and size, and saves the
 * chosen font files to local storage. On the first launch, or when the refresh button is tapped,
 * it fetches a JSON list from the server. It builds a FontMessage for each entry, downloads its
 * preview and stores the record in the "fontConfig" preferences under the preview's file name. On
 * later launches the list is rebuilt from those stored records, and each record is checked against
 * the files on disk. Network work runs on background threads, while downloadFontList, the list the
 * adapter shows, is changed only inside runOnUiThread blocks.
 */
package com.lanmeto.tpjwz.setting;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.model.FontMessage;
import com.lanmeto.tpjwz.publics.IO;
import com.lanmeto.tpjwz.publics.MyTitleBar;
import com.lanmeto.tpjwz.publics.ProgressDialog;
import com.lanmeto.tpjwz.publics.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypefaceActivity extends GGaoActivity {

    /**
     * Holds the "isFirst" flag plus one FontMessage record per font, keyed by fontImageName.
     */
    private SharedPreferences sp=null;
    private SharedPreferences.Editor editorfs=null;
    private boolean isFirst=false;
    /**
     * Being static, it is shared by every instance in the process. After one refresh tap, later
     * taps in any new instance of this screen only show a toast until the process ends.
     */
    private static boolean isRefresh = false;
    private LinearLayoutManager mLayoutManager;
    private  RecyclerView recyclerView;
    /**
     * The adapter keeps this same list object rather than a copy, so every add must be followed by
     * notifyDataSetChanged.
     */
    private List<FontMessage> downloadFontList=new ArrayList<>();
    private MyAdapter mMyAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_typeface);
        super.onCreate(savedInstanceState);
        MyTitleBar mytitlebar=findViewById(R.id.activity_typeface_mytitlebar);
        mytitlebar.setTitle("免费商用字体下载");
        mytitlebar.setBttonName("刷新字体列表");
        mytitlebar.setOnMyTitleBarListener(new MyTitleBar.OnMyTitleBarListener() {
            @Override
            public void onButtonClick(View v) {
                // The flag is set after the call returns, but the fetch is asynchronous, so a
                // failed fetch still counts as the one allowed refresh.
                if (isRefresh==false){
                    loadFontMessages();
                }else {
                    Toast.makeText(TypefaceActivity.this,"已经刷新过！",Toast.LENGTH_SHORT).show();
                }

                isRefresh=true;

            }
        });
        recyclerView=findViewById(R.id.activity_typeface_recyclerView);
        mMyAdapter=new MyAdapter(downloadFontList);
        mLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mMyAdapter);

        sp=getSharedPreferences("fontConfig",MODE_PRIVATE);
        if(sp!=null){
            // The default of true covers a missing key, so a fresh install or cleared app data
            // goes to the network.
            isFirst=sp.getBoolean("isFirst",true);
            //判断第一次启动
            Log.i("isFirst",""+isFirst);
            if (isFirst){//第一次启动
                loadFontMessages();
            }else{                                    //第二次启动
                // getAll returns every key, including the "isFirst" flag, which is why it is
                // filtered out below.
                Map<String,?> map=sp.getAll();
                for (Map.Entry<String,?> entry:map.entrySet()){
                    if (!entry.getKey().equals("isFirst")){//非第一次启动时需要过滤掉第一次标记
                        // Every other key in this file is written by IO.saveToShared with a
                        // FontMessage, keyed by its fontImageName.
                        final FontMessage font= (FontMessage) IO.queryForSharedToObject(entry.getKey(),sp);
                        // If the font file was removed from disk, the record is marked not
                        // downloaded and saved again, so its row shows an enabled download button.
                        if (!IO.isFileExist(Publicdata.fontPath+font.fontName)){
                            font.isFontDownloaded=false;
                            IO.saveToShared(font.fontImageName,font,sp);
                        }

                        if (IO.isFileExist(Publicdata.fontimagePath+font.fontImageName)){
                            downloadFontList.add(font);
                            mMyAdapter.notifyDataSetChanged();
                        }else {
                            // Network access is not allowed on the main thread, so the preview is
                            // fetched here. The font is listed after the attempt whether or not
                            // the download succeeded, because downFontImage swallows its errors.
                            new Thread(){
                                @Override
                                public void run() {
                                    downFontImage(font);
                                    // The font is listed once its preview is fetched.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadFontList.add(font);
                                            mMyAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载字体信息
     */
    private void loadFontMessages() {
        // The dialog is dismissed on every outcome: connection failure, an unsuccessful status, a
        // JSON error and success.
        final ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("正在获取字体信息...");
        progressDialog.show();
        String fontListUrl ="http://download.fonts.example/font/downfont.php";

        Request request = new Request.Builder()
                .url(fontListUrl)
                .build();
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .build();
        Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks on a background thread, so each UI change is posted back
        // with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(TypefaceActivity.this,"连接出错",Toast.LENGTH_SHORT).show();
                    }
                });
                //请求失败
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    try {
                        // The body must be an object with three parallel arrays, where index i of
                        // each describes the same font. For example, index 0 gives one preview
                        // URL, one font URL and one size string.
                        JSONObject js=new JSONObject(response.body().string());
                        Log.e("TAG",js.toString());
                        JSONArray fontImageDownloadUrls=js.getJSONArray("fontImageDownloadUrls");
                        JSONArray fontDownloadUrls=js.getJSONArray("fontDownloadUrls");
                        JSONArray fontSizes=js.getJSONArray("fontSizes");
                        // The flag is committed before the items are processed, so the next launch
                        // reads from preferences even if this loop stops early.
                        editorfs=sp.edit();
                        isFirst=false;
                        editorfs.putBoolean("isFirst",isFirst);
                        editorfs.commit();
                        // The preview array sets the count, and opt returns null instead of
                        // throwing for an index that is missing from a shorter array.
                        for (int i=0;i<fontImageDownloadUrls.length();i++){
                            FontMessage fontMessage=new FontMessage();
                            String fontImageDownloadUrl= (String) fontImageDownloadUrls.opt(i);
                            String fontDownloadUrl= (String) fontDownloadUrls.opt(i);
                            String fontSize= (String) fontSizes.opt(i);
                            Log.e("fontImageDownloadUrl",fontImageDownloadUrl);
                            Log.e("fontSize",fontSize);
                            // The file names are taken from the URLs. The preview name also serves
                            // as the preferences key and as the key for duplicate checks.
                            String fontImageName=Utils.getUrlFileName(fontImageDownloadUrl);
                            Log.e("fontImageName",fontImageName);
                            String fontName=Utils.getUrlFileName(fontDownloadUrl);
                            fontMessage.fontImageDownloadUrl=fontImageDownloadUrl;
                            fontMessage.fontImageName=fontImageName;
                            fontMessage.fontDownloadUrl=fontDownloadUrl;
                            fontMessage.fontName=fontName;
                            fontMessage.fontSize=fontSize;
                            // This download blocks the callback thread, so the previews arrive one
                            // after another and each font is queued for the list only after its
                            // image attempt.
                            downFontImage(fontMessage);
                            // The list that the adapter shows is changed on the main thread only.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Duplicates by preview name are skipped, and only new fonts
                                    // are persisted. The list is still refreshed each time.
                                    if (!isexists(fontMessage.fontImageName)){
                                        downloadFontList.add(fontMessage);
                                        IO.saveToShared(fontMessage.fontImageName,fontMessage,sp);
                                    }
                                    mMyAdapter.notifyDataSetChanged();
                                }
                            });

                        }
                        // This is posted after every per-font runnable, and the main thread runs
                        // posted work in order, so the success toast appears once the list is
                        // filled.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(TypefaceActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(TypefaceActivity.this,"连接出错",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(TypefaceActivity.this,"连接出错",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
    /**
     * Linear scan that stops at the first font whose fontImageName matches. An empty list gives
     * false.
     */
    private boolean isexists(String fontImageName){
        boolean isexists=false;
        Iterator<FontMessage> items=downloadFontList.iterator();
        while (items.hasNext()){
            FontMessage font=items.next();
            if (font.fontImageName.equals(fontImageName)){
                isexists=true;
                break;
            }
        }
        return isexists;
    }

    /**
     * Checks that folder+name still resolves inside folder after canonicalizing. A null or empty
     * name, or an IOException, gives false. Appending the separator to the base keeps a sibling
     * such as "/x/img2/a" from matching base "/x/img". For example, folder "/x/img/" with name
     * "../a.png" resolves to "/x/a.png", which fails the prefix test.
     */
    private static boolean isInsideFolder(String folder, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder + name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Blocking download of a font's preview into Publicdata.fontimagePath, so it must be called
     * off the main thread. A name that fails the folder check returns without any request, and
     * errors are only printed, so callers carry on either way.
     */
    private void downFontImage(FontMessage fontMessage) {

        if (!isInsideFolder(Publicdata.fontimagePath, fontMessage.fontImageName)) {
            return;
        }
        Log.e("filePath", Publicdata.fontimagePath);
        File filefont = new File(Publicdata.fontimagePath);
        //如果文件夹不存在则创建
        if (!filefont.exists()  && !filefont .isDirectory()) {
            filefont .mkdirs();
        }
        try {
            //下载函数
            String url = fontMessage.fontImageDownloadUrl;

            URL myURL = new URL(url);
            // A URL that is not HTTP makes this cast throw, and the catch below absorbs it.
            HttpURLConnection conn = (HttpURLConnection)myURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Nothing is sent, so the request stays a GET.
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
            // This is the same folder+name string that isInsideFolder checked above.
            String filestr=Publicdata.fontimagePath + fontMessage.fontImageName;
            IO.saveInputStreamToFile(is,filestr);
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();

            System.out.println("抛出异常！！");
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
    /**
     * It renders whatever downloadFontList holds at bind time, because it keeps a reference to
     * that list.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<FontMessage> mList;
        public MyAdapter(List<FontMessage> list){
            mList=list;
        }
        @Override
        public int getItemCount(){
            return mList.size();
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.typeface_recycleitem,parent,false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position){
            final FontMessage fm=mList.get(position);
            // The size is the string the server sent, with "M" appended.
            holder.fileSizeView.setText(fm.fontSize+"M");

            // A file that exists but does not decode, such as a partial download, is fetched again
            // in the background. The new image appears only on a later bind of this row.
            if (IO.isFileExist(Publicdata.fontimagePath+fm.fontImageName)){
                Bitmap bitmap= BitmapFactory.decodeFile(Publicdata.fontimagePath+fm.fontImageName);
                if (bitmap!=null){
                    holder.imageView.setImageBitmap(bitmap);
                }else {
                    new Thread(){
                        @Override
                        public void run() {
                            downFontImage(fm);
                        }
                    }.start();
                }

            }

            // The click listener is attached only in the not-downloaded branch, and a disabled
            // button does not fire clicks.
            if (fm.isFontDownloaded){
                holder.downloadView.setText("已下载");
                holder.downloadView.setEnabled(false);
            }else {
                holder.downloadView.setText("下载");
                holder.downloadView.setEnabled(true);
                holder.downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isFastClick(1000)){//防止重复点击，间隔1秒
                            return;
                        }else {
                            downFont(fm,v);
                        }
                    }
                });
            }

        }

        /**
         * Fetches the font file asynchronously into Publicdata.fontPath, then marks the font
         * downloaded in memory and in preferences, and updates the tapped button.
         */
        private void downFont(FontMessage fm, View v) {

            final ProgressDialog progressDialog=new ProgressDialog(TypefaceActivity.this);
            progressDialog.setTitle("正在下载......");
            progressDialog.show();
            Log.e("fontPath", Publicdata.fontPath);
            File filefont = new File(Publicdata.fontPath);
            //如果文件夹不存在则创建
            if (!filefont.exists()  && !filefont .isDirectory()) {
                filefont .mkdirs();
            }

            // The tapped view is kept so the callback can switch that button to its downloaded
            // state straight away, before the rebind.
            final View textView=v;
            String url =fm.fontDownloadUrl;
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //请求失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(TypefaceActivity.this,"连接出错",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The name is checked only after the response arrives, and a name that fails
                    // the check gets the same error toast as a failed request.
                    if (response.isSuccessful() && isInsideFolder(Publicdata.fontPath, fm.fontName)) {
                        String filestr=Publicdata.fontPath+fm.fontName;
                        // The body is written on the callback thread. The record is saved
                        // afterwards, so a later launch shows the font as downloaded and checks
                        // that its file still exists.
                        IO.saveInputStreamToFile(response.body().byteStream(),filestr);

                        fm.isFontDownloaded=true;
                        IO.saveToShared(fm.fontImageName,fm,sp);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ((TextView) textView).setText("已下载");
                                ((TextView) textView).setEnabled(false);
                                // The rebind makes every row agree with the isFontDownloaded
                                // flags, including the one just changed.
                                mMyAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(TypefaceActivity.this,"连接出错",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });


        }

        /**
         * Caches the row's preview image, size label and download button, so that binding does not
         * repeat findViewById.
         */
        private class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView imageView;
            public  TextView fileSizeView;
            public TextView downloadView;
            public ViewHolder(View view){
                super(view);
                imageView=view.findViewById(R.id.font_preview_image);
                fileSizeView=view.findViewById(R.id.file_size);
                downloadView=view.findViewById(R.id.download_font);
            }
        }
    }

}
