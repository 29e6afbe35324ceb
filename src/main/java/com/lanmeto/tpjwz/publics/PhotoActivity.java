/*
 * Wraps the EasyPhotos album picker in an activity that hands its result back through static
 * fields. The caller sets PictureType and COUNT before launching. onCreate clears resultPhotos and
 * opens an album limited to still images, GIFs or videos. The selection callback stores the chosen
 * photos in resultPhotos and finishes, and the caller then reads resultPhotos, where null means
 * nothing was picked.
 */
package com.lanmeto.tpjwz.publics;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.tpjwz.R;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

/**
 *定制调用相册Activity
 *
 * 使用方式：
 * 1.把该页面加入清单文件
 * 2.
 * 			PhotoActivity.PictureType = PhotoActivity.IMAGE;//可修改值：PhotoActivity.VIDEO   PhotoActivity.IMAGE   PhotoActivity.GIF
 * 			PhotoActivity.COUNT = 1;//需要photo个数，可修改
 * 			Intent intent = new Intent();
 * 			intent.setClass(MainActivity.this, PhotoActivity.class);
 * 			startActivityForResult(intent,0);
 * 3.
 * 			重写onActivityResult(int requestCode, int resultCode, Intent data)方法：
 * 			switch (requestCode){
 * 				case 0:
 * 					ArrayList<Photo> photos = PhotoActivity.resultPhotos;
 * 					if(photos == null){
 * 						Toast.makeText(MainActivity.this,"未选择",Toast.LENGTH_SHORT).show();
 * 					}else{
 * 						Toast.makeText(MainActivity.this,photos.get(0).path,Toast.LENGTH_SHORT).show();
 * 					}
 * 				break;
 * 			}
 * 			super.onActivityResult(requestCode, resultCode, data);
 */
public class PhotoActivity extends AppCompatActivity {
    /**
     * Must equal IMAGE, GIF or VIDEO. Any other value, including the default 0, opens no album and
     * leaves the activity showing its own layout.
     */
    public static int PictureType;
    private SelectCallback callback;
    /**
     * Static, so the launching activity can read it after this one closes.
     */
    public static ArrayList<Photo> resultPhotos;
    public static int COUNT = 1;
    public static int IMAGE = 1;
    public static int GIF = 2;
    public static int VIDEO = 3;
    public PhotoActivity(){
        // Built per instance so that finish() closes the activity that opened the album.
        callback = new SelectCallback() {
            @Override
            public void onResult(ArrayList<Photo> photos, final ArrayList<String> paths, boolean isOriginal) {
                resultPhotos = photos;
                finish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);

        // Cleared first so photos left over from an earlier pick are not mistaken for this one.
        resultPhotos = null;
        if(PictureType == IMAGE){
            EasyPhotos.createAlbum(PhotoActivity.this, false, GlideEngine.getInstance())
                    .setPuzzleMenu(false)
                    .setCleanMenu(false)
                    .setCount(COUNT)
                    .start(callback);
        }else if(PictureType == GIF){
            EasyPhotos.createAlbum(PhotoActivity.this, false, GlideEngine.getInstance())
                    .setPuzzleMenu(false)
                    .setCleanMenu(false)
                    .setCount(COUNT)
                    .setGif(true)
                    .filter("gif")
                    .start(callback);
        }else if(PictureType == VIDEO){
            EasyPhotos.createAlbum(PhotoActivity.this, false, GlideEngine.getInstance())
                    .setPuzzleMenu(false)
                    .setCleanMenu(false)
                    .setCount(COUNT)
                    .filter("video")
                    .start(callback);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result delivered here closes the activity; resultPhotos stays null unless the
        // callback set it first.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
