/*
 * Shows the app's saved images in a grid, loading them on a background thread and letting the user
 * view, share, reprocess or delete each one. onCreate puts MyGridAdapter over the static griditems
 * list and starts run(), which decodes each file from Publicdata.tupianpath and posts it to the
 * handler; the handler appends it on the UI thread and refreshes the grid. A tap opens
 * ImageShowActivity with the item's index, and a long press offers share, one of three editing
 * screens, or delete. Deletions made in the viewer come back through the static deletePosition and
 * isdelete fields, read in onActivityResult. The back key and onDestroy clear isrun to stop the
 * loader, and onDestroy also recycles the bitmaps still held in the list.
 */
package com.lanmeto.tpjwz.imageview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.gjjwz.GjjwzActivity;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.publics.IO;
import com.lanmeto.tpjwz.publics.ListDialog;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.MyTitleBar;
import com.lanmeto.tpjwz.sxjwz.SxjwzActivity;
import com.lanmeto.tpjwz.tzjwz.TzjwzActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so the activity instance itself is the body of the loader thread started in
 * onCreate.
 */
public class ImageGridActivity extends GGaoActivity implements Runnable{

    private GridView gd;
    private MyGridAdapter gridadapter;
    /**
     * Public and static, so code outside this instance can reach it; onCreate replaces it with a
     * fresh list each time, and its order is the order the loader delivered items, which is also
     * the grid position order.
     */
    public static ArrayList<GridItem> griditems;
    /**
     * Index of the last tapped or long-pressed cell, read later by the dialog callbacks; -1 until
     * a cell is touched.
     */
    private int selectedPosition=-1;
    /**
     * Loop guard shared between the loader thread and the UI thread; set before the thread starts
     * and cleared by the back key and onDestroy.
     */
    private boolean isrun;
    /**
     * Index of an item to drop from the grid after returning from the viewer; only used when
     * isdelete is true and the value is 0 or more.
     */
    public static int deletePosition=-1;
    /**
     * Static, so onCreate clears it in case an earlier instance left it set.
     */
    public static boolean isdelete=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws when the feature
        // is requested.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_grid);
        super.onCreate(savedInstanceState);
        isdelete=false;

        MyTitleBar mytitlebar = findViewById(R.id.activity_image_grid_mytitlebar);
        mytitlebar.setTitle("我的图片");
        mytitlebar.setBttonName("");

        //检测是否有文件创建和读取权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // Only a warning; loading goes ahead whether or not the permission was granted.
            Toast.makeText(this, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
        }
        TextView path = findViewById(R.id.path);
        // From Android 10 (Q) on, a different folder is shown to the user than on older versions;
        // the text is fixed here.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            path.setText("图片保存位置：Pictures/图片加文字/");
        }else{
            path.setText("图片保存位置：图片加文字/图片/");
        }

        gd = findViewById(R.id.grid);
        // The list must exist before the adapter and the thread, since the adapter keeps this same
        // reference and the handler adds to it.
        griditems = new ArrayList<GridItem>();
        gridadapter = new MyGridAdapter(griditems);
        gd.setAdapter(gridadapter);
        isrun=true;
        new Thread(this).start();
        gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selectedPosition=arg2;
                ImageShowActivity.isposition=true;
                Intent intent=new Intent();
                intent.setClass(ImageGridActivity.this,ImageShowActivity.class);
                Bundle bundle=new Bundle();
                // The extra under the key "path" is a grid position, not a file path.
                bundle.putInt("path", selectedPosition);
                intent.putExtras(bundle);
                // Request code 10 is the one onActivityResult checks before removing an item.
                startActivityForResult(intent,10);
            }

        });
        gd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selectedPosition=arg2;
                // The positions passed to onListDialogSelect follow the order of data.add: 0
                // share, 1 reprocess, 2 delete.
                final ListDialog listDialog1 = new ListDialog(ImageGridActivity.this, ListDialog.LinearLayoutType,0);
                listDialog1.setTitle("提示");
                listDialog1.setButtonCancelName("取消");
                List<String> data = new ArrayList<String>();
                data.add("分享");
                data.add("加工");
                data.add("删除");
                listDialog1.setDatas(data);
                listDialog1.setListDialogListener(new ListDialog.OnListDialogListener() {
                    @Override
                    public void onListDialogSelect(int position) {
                        if(position==0){//分享
                            //创建分享的Intent
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            Uri uri;
                            //设置文件FileProvider.getUriForFile(Context context, String authority, @NonNull File file)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//添加这一句表示对目标应用临时授权该Uri所代表的文件
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(ImageGridActivity.this, getApplicationContext().getPackageName() + ".fileprovider", new File(griditems.get(selectedPosition).mpath));//通过FileProvider创建一个content类型的Uri
                            }else{//7.0以下使用原方法
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                // Older versions accept a plain file Uri.
                                uri=Uri.fromFile(new File(griditems.get(selectedPosition).mpath));
                            }
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.setType("image/*");
                            String shareTitle="分享图片";
                            Intent sendIntent2 = Intent.createChooser(shareIntent, shareTitle);
                            // The check runs on the bare share Intent, not the chooser; if no app
                            // can take an image, a toast is shown instead.
                            if (shareIntent.resolveActivity(ImageGridActivity.this.getPackageManager()) != null) {
                                startActivity(sendIntent2);
                            }else{
                                Toast.makeText(ImageGridActivity.this,"您的系统不支持分享！请到手机相册或文件管理查看和分享！",Toast.LENGTH_LONG).show();
                            }
                        }else if(position==1){//加工
                            // Each of the three choices stores the selected image's path in the
                            // shared Publicdata fields, then opens the matching editing screen
                            // with request code 0, so onActivityResult only resets isdelete when
                            // it returns.
                            final ListDialog listDialog = new ListDialog(ImageGridActivity.this, ListDialog.LinearLayoutType,0);
                            listDialog.setTitle("请选择加工方式");
                            listDialog.setButtonCancelName("取消");
                            List<String> data = new ArrayList<String>();
                            data.add("图中加文字");
                            data.add("高级加文字");
                            data.add("上下加文字");
                            listDialog.setDatas(data);
                            listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
                                @Override
                                public void onListDialogSelect(int position) {
                                    if(position==0){
                                        Publicdata.isjiagong=true;
                                        Publicdata.jiagongPath=griditems.get(selectedPosition).mpath;
                                        Intent intent = new Intent();
                                        intent.setClass(ImageGridActivity.this,TzjwzActivity.class);
                                        startActivityForResult(intent, 0);
                                    }else if(position==1){
                                        Publicdata.isjiagong=true;
                                        Publicdata.jiagongPath=griditems.get(selectedPosition).mpath;
                                        Intent intent = new Intent();
                                        intent.setClass(ImageGridActivity.this,GjjwzActivity.class);
                                        startActivityForResult(intent, 0);
                                    }else if(position==2){
                                        Publicdata.isjiagong=true;
                                        Publicdata.jiagongPath=griditems.get(selectedPosition).mpath;
                                        Intent intent = new Intent();
                                        intent.setClass(ImageGridActivity.this,SxjwzActivity.class);
                                        startActivityForResult(intent, 0);
                                    }
                                    // Dismissed after any choice, including one outside 0 to 2.
                                    listDialog.dismiss();
                                }

                                @Override
                                public void onButtonCancel() {
                                    listDialog.dismiss();
                                }
                            });
                            listDialog.show();
                        }else if(position==2){//删除
                            // Success is judged by whether the file still exists afterwards, not
                            // by the result of delete(), so a file that was already missing counts
                            // as deleted and its cell is removed.
                            File file = new File(griditems.get(selectedPosition).mpath);
                            // 如果文件存在，则直接删除
                            if (file.exists()) {
                                file.delete();
                            }
                            // 如果文件删除成功，则提示成功,否则提示失败
                            if (!file.exists()) {
                                Toast.makeText(ImageGridActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                                // The item is removed only after the file is gone, then the
                                // adapter is told so the later cells shift up one place.
                                griditems.remove(selectedPosition);
                                gridadapter.notifyDataSetChanged();
                                //通知系统更新
                                ImageGridActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+file.getAbsolutePath())));
                            } else {
                                Toast.makeText(ImageGridActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The outer dialog closes for every choice, including after the inner
                        // reprocessing dialog has been shown.
                        listDialog1.dismiss();
                    }

                    @Override
                    public void onButtonCancel() {
                        listDialog1.dismiss();
                    }
                });
                listDialog1.show();
                return true;
            }
        });
    }

    /**
     * Runs on a worker thread. Each item goes to the handler, which appends it to griditems on the
     * UI thread, where the adapter reads the list. isrun is checked before every hand-over so
     * loading stops once back is pressed or the activity is destroyed.
     */
    @Override
    public void run() {
        try {
            // An empty result posts message 1 only; no items are sent.
            List<File> datas = Publicdata.tupianpath(ImageGridActivity.this);
            if(datas.size()>0){
                for (int i = 0; i < datas.size()&&isrun; i++) {
                    String imagePath = datas.get(i).getAbsolutePath().toString();
                    GridItem iteme=new GridItem();
                    // Decoding happens here on the worker thread; an OutOfMemoryError thrown while
                    // decoding jumps straight to the catch block and ends loading.
                    iteme.bitmap=IO.getImageFromPath(imagePath);
                    iteme.mpath=imagePath;
                    // Checked again after decoding, so an image decoded after loading was stopped
                    // is not posted.
                    if(isrun) handler.obtainMessage(0, iteme).sendToTarget();
                }
            }else{
                handler.sendEmptyMessage(1);
            }
        } catch (OutOfMemoryError e) {
            // On low memory: request a collection, post message 2 for the toast, and finish the
            // activity.
            System.gc();
            handler.sendEmptyMessage(2);
            this.finish();
        }
    }

    /**
     * Created on the main thread, so its messages run on the UI thread. What 0 adds an item to the
     * grid, 1 reports no images and 2 reports low memory.
     */
    Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                // Items arrive in the order of tupianpath's list, so each one becomes the next
                // grid cell.
                griditems.add((GridItem) msg.obj);
                gridadapter.notifyDataSetChanged();
            }else if(msg.what==1){
                // Button 1 only closes the dialog, leaving an empty grid; button 2 closes it and
                // finishes the activity.
                final MessageShowDialog messageShowDialog = new MessageShowDialog(ImageGridActivity.this);
                messageShowDialog.setTitle("提示");
                messageShowDialog.setMessage("你没有制作图片！");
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
                        finish();
                    }

                });
                messageShowDialog.show();
            }else if(msg.what==2){
                Toast.makeText(ImageGridActivity.this,"运行内存不足,运行异常！",Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Its griditems field hides the activity's static field but refers to the same list, so
     * additions and removals made elsewhere show up after notifyDataSetChanged.
     */
    class MyGridAdapter extends BaseAdapter {
        public List<GridItem> griditems;
        LayoutInflater inflater;

        public MyGridAdapter(List<GridItem> griditems) {
            this.griditems = griditems;
            inflater = LayoutInflater.from(ImageGridActivity.this);
        }

        @Override
        public int getCount() {
            // A null list shows an empty grid instead of throwing.
            return griditems == null ? 0 : griditems.size();
        }

        @Override
        public Object getItem(int position) {
            return this.griditems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, matching the index the click listeners use.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both branches set the bitmap and the gif label, since a recycled view still shows
            // the previous item's values.
            GridItem item = griditems.get(position);
            GridHolder holder = null;
            String gif;
            if (convertView == null) {
                // Inflated without a parent, so the cell's root layout parameters are not taken
                // from the grid.
                convertView = inflater.inflate(R.layout.grid_item, null);
                holder = new GridHolder();
                holder.tubiao = (ImageView) convertView
                        .findViewById(R.id.image_item);
                holder.tubiao.setImageBitmap(item.bitmap);
                holder.giftext=convertView.findViewById(R.id.giftext);
                String path = new File(item.mpath).getName().toString();
                // Takes the text after the last dot: "a.b.GIF" gives "GIF" and shows the label; a
                // name with no dot gives lastIndexOf -1, so "photo" yields the whole name and the
                // label stays hidden. Only "gif" and "GIF" match, not "Gif".
                gif=path.substring(path.lastIndexOf(".")+1,path.length());
                if(gif.equals("gif")||gif.equals("GIF")){
                    holder.giftext.setVisibility(View.VISIBLE);
                }else{
                    holder.giftext.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            } else {
                holder = (GridHolder) convertView.getTag();
                holder.tubiao.setImageBitmap(item.bitmap);
                String path = new File(item.mpath).getName().toString();
                gif=path.substring(path.lastIndexOf(".")+1,path.length());
                if(gif.equals("gif")||gif.equals("GIF")){
                    holder.giftext.setVisibility(View.VISIBLE);
                }else{
                    holder.giftext.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }

    /**
     * Caches a cell's child views in its tag so a recycled cell skips findViewById.
     */
    class GridHolder {
        public ImageView tubiao;
        public TextView giftext;
    }


    /**
     * Pairs a decoded bitmap with its absolute path; the path drives share, edit, delete and the
     * gif label.
     */
    class GridItem {
        public Bitmap bitmap;
        public String mpath;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent){
        // Acts on the key-down, not the key-up, and stops the loader before finishing. Other keys
        // go on to the grid as usual.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() != KeyEvent.ACTION_UP) {
            isrun=false;
            finish();
        }
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(keyEvent);
        // Back events report unhandled and never reach super, so the system's own back handling is
        // skipped; finish() has already run on the key-down.
        return false;
    }

    //返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // deletePosition must be a valid index into griditems; if the viewer left isdelete true
        // and deletePosition 3, the fourth cell is removed.
        if(requestCode==10&&isdelete){
            if(deletePosition>=0){
                griditems.remove(deletePosition);
                gridadapter.notifyDataSetChanged();
            }
        }
        // Reset after every result so a stale flag cannot remove a cell on a later, unrelated
        // return.
        isdelete=false;
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onDestroy() {
        // Stops the loader loop, then drops queued messages so no item is added to the list after
        // teardown begins.
        isrun=false;
        if(handler!=null) handler.removeCallbacksAndMessages(null);
        if(griditems!=null){
            // Bitmaps are recycled and nulled so their pixel memory is freed, and no cell can draw
            // a recycled bitmap.
            for(int i=0;i<griditems.size();i++){
                if(griditems.get(i).bitmap!=null){
                    griditems.get(i).bitmap.recycle();
                    griditems.get(i).bitmap=null;
                }
            }
            // The list is static and would otherwise keep its emptied items past this instance.
            griditems.clear();
        }
        if(gd!=null) gd=null;
        if(gridadapter!=null) gridadapter=null;
        System.gc();
        super.onDestroy();
    }

}
