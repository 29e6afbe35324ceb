/*
 * Static state and helpers shared by the app's screens for picture storage, the picture picker
 * prompt and the storage-permission flow. From Android Q on, paths come from getExternalFilesDir
 * with the androidQ names; before that, they are the slash-prefixed paths appended to the external
 * storage root. isPermission gates makedirs, which clears the cache folder and sets the font
 * paths, so those paths stay empty strings until permission is confirmed. When permission is
 * missing, fsYindao decides which dialog appears, so it must be assigned before isPermission is
 * called.
 */
package com.lanmeto.tpjwz;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.PhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Publicdata {
    public static boolean isPayNoadvertisement = false;//是否已付费去广告
    public static final String ZERO_WIDTH_SPACE_STR = "\u200B";
    public static final char CHAR_NEW_LINE = '\n';
    public static final String HUAUN_CUN = "/图片加文字/huancun/";//缓存图片路径
    public static final String HUAUN_CUN_androidQ = "huancun";//缓存图片路径
    public static final String PIC_FILE_PATH = "/图片加文字/图片/";//正常图片路径
    public static final String PIC_FILE_PATH_androidQ = "mypictures";//正常图片路径
    public static  final int PHOTO=2025;
    public static  final int CAMERA=2026;
    /**
     * A single static Bitmap slot that any screen can read or replace; it holds nothing until some
     * caller assigns it.
     */
    public static  Bitmap bitmap;
    public static boolean isjiagong = false;//是否是进图片的处理
    public static SharedPreferences fsYindao;
    public static SharedPreferences.Editor editorfsYindao;
    public static  String jiagongPath = "";//图片路材料路径
/**
 * Set only by makedirs, so it is empty until isPermission or makedirs has run.
 */
public static String fontimagePath ="";//拉字体的缓存图片地址
    public static String fontPath = "";//拉字体的缓存地址
    public static Boolean isShowAd = false;//广告信息
    public static Boolean isShowMyAd = false;//自己的广告信息
    public static Boolean isOnlyOneAd = false;//广告信息  要么用穿山甲，要么用广点通，不可同时又用
    public static Boolean isShowBanner = false;//是不是显示banner广告
    public static Boolean isShowChaPing =false;//是否显示插屏
    public static Boolean isShowKaiPing = false;//开屏广告
    public static String   channel     = "yingyongbao";//默认是应用宝渠道
    public static  String adtype ="csj";//默认是穿山甲
    public static final long time = -1;
    public static final int dianji = 10;//点击上限


    /**
     * Returns an empty list when the folder had to be created, and null when listFiles fails.
     * Otherwise it returns the image files larger than 1024 bytes, newest first.
     */
    public static List<File> tupianpath(Context context){
        File PIC_FILE_PATH_ANDROIDQ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PIC_FILE_PATH_ANDROIDQ = context.getExternalFilesDir(PIC_FILE_PATH_androidQ);

        } else {
            final String SDCARDPATH = Environment.getExternalStorageDirectory().getPath();
            PIC_FILE_PATH_ANDROIDQ = new File(SDCARDPATH+PIC_FILE_PATH);

        }
        if(!PIC_FILE_PATH_ANDROIDQ.exists()){
            PIC_FILE_PATH_ANDROIDQ.mkdirs();
            return new ArrayList<>();
        }
        ///////////////////////////////////////////////设置路径结束//////////
        File[] files = PIC_FILE_PATH_ANDROIDQ.listFiles();
        List<File> pictlist = new ArrayList<>();
        pictlist.clear();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if(files[i]!=null  && files[i].exists() &&files[i].isFile() &&files[i].length()>1024){
                    String name = files[i].getName().toString();
                    name = name.substring(name.lastIndexOf(".")+1,name.length());
                    // The extension match is case-sensitive and lists only all-lower and all-upper
                    // forms, so "photo.Jpg" is skipped. A name with no dot is compared whole,
                    // because lastIndexOf gives -1 and the substring starts at 0.
                    if(   name.equals("png")
                            ||name.equals("jpg")||
                            name.equals("jpeg")||
                            name.equals("PNG")||
                            name.equals("JPG")||
                            name.equals("JPEG")||
                            name.equals("gif")||
                            name.equals("GIF")
                    ){
                        pictlist.add(files[i]);
                    }

                }

            }
            return getFileSort(pictlist);
        }
        return null;
    }
    //对文件夹的文件进行时间排序
    public static List<File> getFileSort(List<File> list) {
        if(list!=null && list.size()>0){
            // The list is sorted in place, newest first. With a modified at 100 and b at 200,
            // compare(a, b) returns 1, so b comes before a.
            Collections.sort(list,new Comparator<File>() {
                @Override
                public int compare(File file, File newFile) {

                    if (file.lastModified() < newFile.lastModified()) {
                        return 1;
                    } else if (file.lastModified() == newFile.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }

                }

            });
        }


        // The same list object comes back, and a null or empty list is returned unchanged.
        return list;
    }



    /**
     * The older picker entry; it asks through selectPictrueDialog for one picture of the type.
     */
    public static void selectPictrue(Activity activity, int PictureType, boolean isCamera, boolean isCrop, int REQUEST_CODE, boolean isdismiss) {
        selectPictrueDialog(activity, PictureType, 1, REQUEST_CODE, isdismiss);
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException. When
     * isdismiss is false, the dialog cannot be cancelled and its first button finishes the calling
     * activity.
     */
    public static void selectPictrueDialog(Context context,int PictureType,int COUNT, int REQUEST_CODE, boolean isdismiss) {
        Activity activity = (Activity) context;
        MessageShowDialog messageShowDialog = new MessageShowDialog(activity);
        if (isdismiss) {
            messageShowDialog.setCancelable(true);
            messageShowDialog.setButton1Name("取消");
        } else {
            messageShowDialog.setCancelable(false);
            messageShowDialog.setButton1Name("退出");
        }
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("请先选择图片");
        messageShowDialog.setButton2Name("相册");
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                if (!isdismiss) {
                    activity.finish();
                }
                messageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                // PhotoActivity takes the count and type from these static fields, so they must be
                // set before it starts. Its result returns to the caller's onActivityResult under
                // REQUEST_CODE.
                PhotoActivity.COUNT=COUNT;
                PhotoActivity.PictureType = PictureType;
                Intent intent = new Intent();
                intent.setClass(activity, PhotoActivity.class);
                activity.startActivityForResult(intent,REQUEST_CODE);
                messageShowDialog.dismiss();
            }
        });
        messageShowDialog.show();
    }



    /**
     * On Q and later, this only deletes the cache folder; getExternalFilesDir creates it again on
     * its next call. On older versions, it makes sure the picture folder exists and deletes the
     * cache folder, then recreates it empty.
     */
    public static void makedirs(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File HUANCUN_ANDROIDQ = activity.getExternalFilesDir(HUAUN_CUN_androidQ);

            if(HUANCUN_ANDROIDQ.exists()) {
                deleteFiles(HUANCUN_ANDROIDQ);
            }


        } else {
            final String SDCARDPATH = Environment.getExternalStorageDirectory().getPath();
            if (SDCARDPATH != null && ! SDCARDPATH.equals("")) {
                File file = new File(SDCARDPATH+PIC_FILE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File files = new File(SDCARDPATH+HUAUN_CUN);
                if(files.exists()){
                    deleteFiles(files);
                }
                File filess = new File(SDCARDPATH+HUAUN_CUN);
                if(!filess.exists()){
                    filess.mkdirs();
                }
            }
        }
        // Runs on every path, so the font paths are set even when the external storage root is
        // empty.
        fontimagePath = activity.getFilesDir()+"/fontimages/";
        fontPath = activity.getFilesDir()+"/fonts/";
    }

    //删除所有路径文件
    private static void deleteFiles(File file){
        if(!file.exists()) return;
        if(file.isFile()){
            file.delete();
        }else if(file.isDirectory()){
            File files[] = file.listFiles();
            if(files!=null){
                for(int i =0;i<files.length;i++){
                    deleteFiles(files[i]);
                }
                file.delete();
            }
        }
    }
    public static boolean isPermission(Activity activity) {
        int readper = ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int writeper = ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both storage permissions must be granted. Each successful check also runs makedirs,
        // which empties the picture cache again.
        if(readper == PackageManager.PERMISSION_GRANTED && writeper == PackageManager.PERMISSION_GRANTED){
            //满足
            makedirs(activity);
            return true;
        }else{
            //不满足申请权限
            //如果之前拒绝回调
            if(Publicdata.fsYindao!=null){
            // Once the "isJujueQxian" flag is set, the user is sent to system settings instead of
            // the in-app request.
            if(Publicdata.fsYindao.getBoolean("isJujueQxian",false)){
                Permissiondialog(activity);
            }else{
                final MessageShowDialog messageShowDialog = new MessageShowDialog(activity);
                messageShowDialog.setTitle("提示");
                messageShowDialog.setMessage("该功能需要开启读写储存空间权限（相册和视频权限）才能正常使用，否则本应用就不能获得手机相册图片来进行制作以及保存到相册。\n" +
                        "\n" +
                        "读写储存空间（用于读取相册图片以提供图片编辑功能和保存到相册功能）");

                messageShowDialog.setButton1Name("取消授权");
                messageShowDialog.setButton2Name("开始授权");
                messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                    @Override
                    public void onButton1Click() {
                        messageShowDialog.dismiss();
                    }

                    @Override
                    public void onButton2Click() {
                        requestPermission(activity);
                        messageShowDialog.dismiss();
                    }
                });
                messageShowDialog.show();
            }
            }
            return false;
        }


    }

    //申请权限
    public static void requestPermission(Activity activity) {
        // Only permissions that are still missing are requested.
        List<String> permissions = new ArrayList<>();
        //判断写文件权限
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        //判断读文件权限
        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        //请求权限
        String[] array = new String[permissions.size()];
        permissions.toArray(array);
        // The grant result arrives in the activity's onRequestPermissionsResult with request code
        // 1024.
        activity.requestPermissions(array, 1024);
    }


    /**
     * This dialog is for the case where the in-app request no longer helps. It opens the system
     * details screen for this package, and the toast tells the user which entry to tap there.
     */
    public static void Permissiondialog(Activity activity){
        final MessageShowDialog messageShowDialog = new MessageShowDialog(activity);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("你已关闭了本应用的读写储存空间权限，需要去手机设置对本应用打开读写储存空间权限（相册和视频权限）才能正常使用该功能\n" +
                "\n" +
                "读写储存空间（用于读取相册图片以提供图片编辑功能和保存到相册功能）");
        messageShowDialog.setButton1Name("取消");
        messageShowDialog.setButton2Name("打开权限");

        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                messageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                Toast.makeText(activity,"请点击\"权限\"，打开读写储存空间权限（相册和视频权限）。",Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI selects this app's own details page rather than a generic
                // settings list.
                intent.setData(Uri.parse("package:"+activity.getPackageName()));
                activity.startActivity(intent);
                messageShowDialog.dismiss();
            }
        });
        messageShowDialog.show();
    }

}
