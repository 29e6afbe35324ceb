/*
 * Writes a bitmap to a timestamped PNG or JPEG file on a worker thread and reports the outcome
 * through itself as a Handler. startSave checks the storage permission, starts the thread that
 * runs savePic, and shows a ProgressDialog. savePic sends one status code. handleMessage then
 * closes the dialog and either shows a toast for a failure or, on success, calls OnFinishListener
 * and, unless isNoFinish is set, returns the path to the starting activity and finishes it. path
 * is written by the worker thread and read in handleMessage.
 */
package com.lanmeto.tpjwz.publics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 使用方式：
 * 1、创建对象
 * 2、开始保存
 *
 * 功能：
 * 1、把图片保存到文件
 * 2、保存完成后通过onViewFinishInit()接口返回图片位置，如果isNoFinish为false则结束页面并返回路径
 */

public class SavePicAndFinish extends Handler {


    //格式
    public static final int PNG=111;
    public static final int JPEG=222;

    /**
     * Status codes that savePic sends to handleMessage as Message.what.
     */
    private final int SUCCESS=10;
    private final int FAIL1=11;//文件无法创建
    private final int FAIL2=12;//运行异常
    private final int FAIL3=13;//内存不足
    private final int FAIL4=14;//失败
    
    private Bitmap bitmap;
    /**
     * PNG selects PNG output; any other value, JPEG included, writes a JPEG.
     */
    private int format;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * When true, a successful save only calls the listener and leaves the activity open.
     */
    public boolean isNoFinish=false;
    private String path;


    private OnFinishListener mOnFinishListener=null;
    public interface OnFinishListener{
        void onViewFinishInit(String path);
    }
    public void setOnFinishListener(OnFinishListener listener){
        mOnFinishListener=listener;
    }
    public SavePicAndFinish(Context context,Bitmap bitmap,int format){
        this.context=context;
        this.bitmap=bitmap;
        this.format=format;
    }
    @Override
    public void handleMessage(@NonNull Message msg) {

        // The dialog is dismissed for every status code, success or failure.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }

        if(msg.what==SUCCESS) {
            //加入自定义的finish事件
            if(mOnFinishListener!=null)
                mOnFinishListener.onViewFinishInit(path);
            //是否返回调用intent
            if(!isNoFinish){
                //返回到调用界面
                Intent intent=((Activity)context).getIntent();//获取原来启动自己的那个Intent
                // The result goes back on the activity's own starting Intent under the key path;
                // context must be an Activity for these casts to work.
                intent.putExtra("path",path); // 这儿写要返回的数据
                ((Activity)context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            }
        }else if(msg.what==FAIL1){
            Toast.makeText(context, "运行异常!", Toast.LENGTH_SHORT).show();
        }else if(msg.what==FAIL2){
            Toast.makeText(context, "运行异常!", Toast.LENGTH_SHORT).show();
        }else if(msg.what==FAIL3){
            Toast.makeText(context, "内存不足,运行异常!", Toast.LENGTH_SHORT).show();
        }else if(msg.what==FAIL4){
            Toast.makeText(context, "失败!", Toast.LENGTH_SHORT).show();
        }
        // The bitmap is recycled after every outcome, so the caller must not draw it once a save
        // has finished.
        if (bitmap!=null) {
            bitmap.recycle();
        }
        //是否销毁类对象
        if(context!=null){
            // After handling a result the instance drops its context, so each instance serves one
            // save.
            context=null;

        }

    }
    /**
     * With a null bitmap, or from Android 6.0 on without write-storage permission, no thread
     * starts and no message is sent.
     */
    public void startSave(){
        //检查权限
        boolean ok = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
                ok=false;
            }

        }
        if(ok&&bitmap!=null){
            new Thread() {
                public void run() {
                    savePic(bitmap);
                }
            }.start();
            // The dialog is created after the thread starts; handleMessage dismisses it when the
            // worker's message is processed.
            progressDialog =  new ProgressDialog(context);
            //修改文字
            progressDialog.setTitle("正在进行中......");
            progressDialog.show();
        }
    }
    private boolean savePic(Bitmap bitmap) {

        try {
            //获取系统时间
            long time = System.currentTimeMillis();
            // The file name is the current time in milliseconds, so a call at 12345 ms writes
            // 12345.png or 12345.jpg.
            String timeStr = "" + time;


            File folder = null;
            String file;
            // From Android 10 on, the file goes to the app-specific external folder huancun, which
            // needs no storage permission. Earlier versions use a folder under shared external
            // storage, created together with its parent folders if missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                folder =context.getExternalFilesDir("huancun");
                if (!folder.exists()) {
                    //如果不存在则创建文件夹
                    folder.mkdir();
                }
                if(format==PNG) {
                    file = folder.getAbsolutePath() + File.separator
                            + timeStr + ".png";
                } else
                    file = folder.getAbsolutePath() + File.separator
                            + timeStr + ".jpg";
            }else { // Android 9 及以下
                String fileDir= Environment.getExternalStorageDirectory()
                        .getPath() + "/图片加文字/huancun/";
                folder=new File(fileDir);
                if (!folder.exists()) {
                    //如果不存在则创建文件夹
                    folder.mkdirs();
                }
                if(format==PNG) {
                    file = fileDir + timeStr + ".png";
                } else
                    file = fileDir + timeStr + ".jpg";
            }


            // path is set before writing so that handleMessage can report it on success.
            this.path=file;
            // Quality 100 only affects JPEG, because PNG is lossless and ignores it; the
            // try-with-resources block closes the stream.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                if(format==PNG) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }else  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            bitmap.recycle();
            this.sendEmptyMessage(SUCCESS);
            return true;
        } catch (FileNotFoundException e) {
            // A file that cannot be opened, for example because its folder could not be created,
            // reports FAIL1.
            this.sendEmptyMessage(FAIL1);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            this.sendEmptyMessage(FAIL2);
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e) {
            // Running out of memory while compressing is caught as an Error, and only FAIL3 is
            // sent.
            System.gc();
            this.sendEmptyMessage(FAIL3);
            return false;

        }

    }
}
