/*
 * Lets the user pick one image, shows it with its detected format, and saves a copy in another
 * format. onCreate and replay both open PhotoActivity with request code 1 after setting its static
 * COUNT and PictureType fields. onActivityResult reads the chosen photo from the static
 * PhotoActivity.resultPhotos list, checks and decodes the file, and sets pictureType and
 * oldbitmap. zhuanhuangeshi then chooses the output format from pictureType and passes oldbitmap
 * to SavePicAndShow. Whenever a pick fails while oldbitmap is still null, the selection dialog is
 * offered again.
 */
package com.lanmeto.tpjwz.tpgs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.publics.ListDialog;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.PhotoActivity;
import com.lanmeto.tpjwz.publics.SavePicAndShow;
import com.lanmeto.tpjwz.publics.Utils;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TpgeshiActivity extends AppCompatActivity {
    /**
     * Holds the decoded and rotated picture that is displayed and saved. It stays null until the
     * first file loads, and the failure branches test it to decide whether to prompt for a picture
     * again.
     */
    private Bitmap oldbitmap;
    private String path;

    private TextView geshi;
    private ImageView imageView;
    /**
     * Overwritten by Utils.getPictrueType for each accepted file, then compared as a MIME string
     * in zhuanhuangeshi to pick the opposite format.
     */
    private String pictureType="image/jpeg";//初始图片格式为JPEG

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpgeshi);
        geshi=(TextView) findViewById(R.id.tpgs_geshi);
        imageView=(ImageView) findViewById(R.id.tpgs_image);
        // These static fields must be set before launching, because PhotoActivity reads them to
        // allow a single image; its result comes back through its static resultPhotos rather than
        // the Intent.
        PhotoActivity.COUNT=1;
        PhotoActivity.PictureType=PhotoActivity.IMAGE;
        Intent intent = new Intent();
        intent.setClass(TpgeshiActivity.this,PhotoActivity.class);
        startActivityForResult(intent,1);
    }
    /**
     *重新选择图片
     */
    public void replay(View view){
        // Ignores a tap if Utils.isFastClick reports one within 1000 ms, so quick repeats do not
        // stack several pickers.
        if(!Utils.isFastClick(1000)){
            PhotoActivity.COUNT=1;
            PhotoActivity.PictureType=PhotoActivity.IMAGE;
            Intent intent = new Intent();
            intent.setClass(TpgeshiActivity.this,PhotoActivity.class);
            startActivityForResult(intent,1);
        }
    }
    /**
     *转换格式
     */
    public void zhuanhuangeshi(View view){
            // A PNG source is saved as JPEG and a JPEG source as PNG, matching the button text
            // set after loading; any other format asks the user first.
            if(pictureType.equals("image/png")){
                save(SavePicAndShow.JPEG);
            }
            else if(pictureType.equals("image/jpeg")){
                save(SavePicAndShow.PNG);
            }
            else{
                final ListDialog listDialog=new ListDialog(this,ListDialog.LinearLayoutType,0);
                listDialog.setTitle("请选择保存图片格式");
                listDialog.setButtonCancelName("取消");
                List<String> datas=new ArrayList<>();
                datas.add("PNG");
                datas.add("JPEG");
                listDialog.setDatas(datas);
                listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
                    @Override
                    public void onListDialogSelect(int position) {
                        if(position==0){
                            save(SavePicAndShow.PNG);
                        }
                        else if(position==1){
                            save(SavePicAndShow.JPEG);
                        }
                        listDialog.dismiss();
                    }

                    @Override
                    public void onButtonCancel() {
                        listDialog.dismiss();
                    }
                });
                listDialog.show();
            }
    }




    /**
     * Applies the same 1000 ms tap guard, so a double tap on the convert button or a dialog item
     * starts only one save of the current oldbitmap.
     */
    private void save(int type){
        if(!Utils.isFastClick(1000)){
            new SavePicAndShow(this,oldbitmap,type).startSave();
        }

    }


    /**
     * Opens the shared picture-selection dialog for one image. It is called from each failure
     * branch below, but only while nothing is loaded yet.
     */
    private void tupian_dialog(){
        Publicdata.selectPictrueDialog(this,PhotoActivity.IMAGE,1,1,false);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1://选择图片返回
                try{
                    // The list comes from PhotoActivity's static field, and resultCode is never
                    // checked, so a cancelled pick is seen as a null or empty list.
                    ArrayList<Photo> resultPhotos=PhotoActivity.resultPhotos;
                    if(resultPhotos==null){//没有选择图片时
                        if(oldbitmap==null){//没有原图片时
                            tupian_dialog();
                        }
                        break;
                    }
                    if(resultPhotos.size()>0){//选了一张图片时
                        // With COUNT set to 1, at most one photo is expected, and each accepted
                        // file replaces the previous picture.
                        for(Photo photo : resultPhotos){
                            String tppath=photo.filePath;
                            if(tppath==null){//图片路径不存在
                                Toast.makeText(TpgeshiActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
                                if(oldbitmap==null){//没有原图片时
                                    tupian_dialog();
                                }
                                // This break leaves only the for loop, and the switch then ends at
                                // the final break.
                                break;
                            }
                            else{
                                File picturefile=new File(tppath);
                                // Files of 1024 bytes or less are rejected as invalid. For
                                // example, an 800-byte file gets the toast below and leaves the
                                // current picture in place.
                                if(picturefile.exists()&&picturefile.isFile()&&picturefile.length()>1024){//路径存在而且有效
                                    //获取图片格式
                                    pictureType=Utils.getPictrueType(tppath);
                                    // For example, a PNG source sets the label to PNG and the
                                    // button to JPEG, which matches the PNG branch zhuanhuangeshi
                                    // takes to save as JPEG.
                                    if(pictureType.equals("image/png")){
                                        geshi.setText("原图片格式：PNG");
                                        ((Button)findViewById(R.id.zhuanhuangeshi)).setText("保存图片格式为JPEG");
                                    }
                                    else if(pictureType.equals("image/jpeg")){
                                        geshi.setText("原图片格式：JPEG");
                                        ((Button)findViewById(R.id.zhuanhuangeshi)).setText("保存图片格式为PNG");
                                    }
                                    else{
                                        geshi.setText("原图片格式："+pictureType);
                                        ((Button)findViewById(R.id.zhuanhuangeshi)).setText("保存图片格式为");
                                    }
                                    path=tppath;
                                    // The Uri is taken here so that rotateImageIfRequired can read
                                    // the file's orientation once the bitmap is decoded.
                                    Uri uri= Utils.getUri(TpgeshiActivity.this,picturefile);
                                    Bitmap tpbitmap;
                                    // try-with-resources closes the stream even when decoding
                                    // throws, for example with OutOfMemoryError.
                                    try(FileInputStream inputStream=new FileInputStream(picturefile)){
                                        tpbitmap= BitmapFactory.decodeStream(inputStream);
                                    }
                                    // A file that does not decode leaves the shown picture.
                                    if(tpbitmap==null) throw new IOException("not a picture: "+tppath);
                                    // The old bitmap is freed only after the new one has decoded.
                                    // The isRecycled check stops a second recycle of the same
                                    // bitmap.
                                    if(oldbitmap!=null&&!oldbitmap.isRecycled()){
                                        oldbitmap.recycle();
                                    }
                                    oldbitmap=Utils.rotateImageIfRequired(TpgeshiActivity.this,tpbitmap,uri);//判断原图片是否要旋转一下
                                    imageView.setImageBitmap(oldbitmap);
                                }
                                else{
                                    Toast.makeText(TpgeshiActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
                                    if(oldbitmap==null){//没有原图片时
                                        tupian_dialog();
                                    }
                                }
                            }
                        }
                    }
                    else{//没有选择图片时
                        if(oldbitmap==null){//没有原图片时
                            tupian_dialog();
                        }
                    }

                }catch (OutOfMemoryError localError){
                    System.gc();
                    Toast.makeText(TpgeshiActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
                    if(oldbitmap==null){//没有原图片时
                        tupian_dialog();
                    }
                }
                catch (Exception localException) {
                    if(oldbitmap==null){//没有原图片时
                        tupian_dialog();
                    }
                }
                break;

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts to every back event except key release, so the release that ends a press does not
        // open a second confirmation dialog.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()!= KeyEvent.ACTION_UP){
            final MessageShowDialog messageShowDialog=new MessageShowDialog(TpgeshiActivity.this);
            messageShowDialog.setTitle("提示");
            messageShowDialog.setMessage("你确定要放弃制作吗?");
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
                    // The activity closes only through this confirm button.
                    TpgeshiActivity.this.finish();
                }

            });
            messageShowDialog.show();
        }
        // Other keys go on to the views as usual; back is answered here alone.
        if(event.getKeyCode()!=KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
        // Back events never reach super, so the system back handling never runs and the dialog
        // above is the only way to leave with the back key.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Only a hint to the runtime, made before the activity is torn down after its bitmaps may
        // have been freed.
        System.gc();
        super.onDestroy();
    }
}
