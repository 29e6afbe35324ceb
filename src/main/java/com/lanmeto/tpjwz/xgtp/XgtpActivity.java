/*
 * A picture resizer. On start it opens PhotoActivity for one image and, when that returns, reads
 * the static PhotoActivity.resultPhotos. It then decodes and rotates the chosen file into
 * oldbitmap, the source, and newbitmap, the shown result. Resizing always rescales from oldbitmap
 * into newbitmap and marks the picture as modified. Saving writes newbitmap in a format matching
 * the source only after such a change. When no picture has ever been loaded, every failure path
 * prompts for a picture again through tupian_dialog.
 */
package com.lanmeto.tpjwz.xgtp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.PhotoActivity;
import com.lanmeto.tpjwz.publics.SavePicAndShow;
import com.lanmeto.tpjwz.publics.Utils;
import com.lanmeto.tpjwz.publics.WidthHeightInputDialog;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class XgtpActivity extends AppCompatActivity {
    private ImageView imageView;
    /**
     * oldbitmap is the loaded, rotated source; newbitmap is what is shown and saved. They are the
     * same object right after a load.
     */
    private Bitmap oldbitmap,newbitmap;
    /**
     * pictureType defaults to JPEG and is overwritten from each loaded file.
     */
    private String path, pictureType = "image/jpeg";
    private int newW, newH;
    private TextView daxiao;
    /**
     * True only after a successful resize, and reset to false on every new load.
     */
    private boolean isXiugai; //是否修改

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xgtp);
        daxiao = (TextView) findViewById(R.id.xgtp_daxiao);
        imageView = (ImageView) findViewById(R.id.xgtp_image);
        // The picker's static COUNT and PictureType are set before it starts. Request code 1
        // matches the case handled in onActivityResult.
        PhotoActivity.COUNT = 1;
        PhotoActivity.PictureType = PhotoActivity.IMAGE;
        Intent intent = new Intent();
        intent.setClass(this, PhotoActivity.class);
        startActivityForResult(intent, 1);
    }

    //重新选择图片
    public void replay(View v) {
    	// The action runs only when Utils.isFastClick(1000) returns false.
    	if (!Utils.isFastClick(1000)) {
    		PhotoActivity.COUNT = 1;
    		PhotoActivity.PictureType = PhotoActivity.IMAGE;
    		Intent intent = new Intent();
    		intent.setClass(this, PhotoActivity.class);
    		startActivityForResult(intent, 1);
		}
    }

    //修改图片大小
    public void xgtp(View v) {
    	if (!Utils.isFastClick(1000)) {
    		final WidthHeightInputDialog widthHeightInputDialog = new WidthHeightInputDialog(this);
    		widthHeightInputDialog.setTitle("请输入");
    		widthHeightInputDialog.setButton1Name("取消");
    		widthHeightInputDialog.setButton2Name("确定");
    		// Requires a loaded picture, since oldbitmap and newbitmap are read here without null
    		// checks.
    		widthHeightInputDialog.setOldWH(oldbitmap.getWidth(),oldbitmap.getHeight());
    		widthHeightInputDialog.setNowWH(newW, newH);
    		widthHeightInputDialog.setWidthHeightInputDialogListener(new WidthHeightInputDialog.OnWidthHeightInputDialogListener() {
    			@Override
    			public void onButton1Click() {
    				widthHeightInputDialog.dismiss();
    			}

    			@Override
    			public void onButton2Click(int width,int height) {
    				// An unchanged size is skipped. For example, entering 800×600 on an 800×600
    				// result does nothing, and isXiugai keeps its value.
    				if (newbitmap.getWidth()!=width||newbitmap.getHeight()!=height) {
    					try {
    						// Scaling is done from oldbitmap, not from the current result, so
    						// resizes do not compound. For example, 1000 wide → 100 → 1000
    						// rebuilds from the full original.
    						newbitmap=Bitmap.createScaledBitmap(oldbitmap,width,height,true);
    						imageView.setImageBitmap(newbitmap);
    						newW=newbitmap.getWidth();
    						newH=newbitmap.getHeight();
    						daxiao.setText("图片分辨率：宽" + newW + "  高" + newH);
    						isXiugai=true;
    					} catch (OutOfMemoryError e) {
    						System.gc();
    						Toast.makeText(XgtpActivity.this, "设置图片太大，内存不足!", Toast.LENGTH_SHORT).show();
    						if (oldbitmap==null) {
    							tupian_dialog();
    						}
    					}
    				}
    				// Dismissed whether or not the size changed or scaling failed.
    				widthHeightInputDialog.dismiss();
    			}
    		});
    		widthHeightInputDialog.show();
		}
    }

    //保存图片
    public void save(View v) {
    	if (!Utils.isFastClick(1000)) {
    		if (isXiugai) {
    			// PNG sources save as PNG and everything else as JPEG, so the saved format
    			// follows the input.
    			int code=pictureType.equals("image/png")?SavePicAndShow.PNG:SavePicAndShow.JPEG;
    			new SavePicAndShow(XgtpActivity.this, newbitmap,code).startSave();
    		}else{
    			// Nothing is saved until a resize has happened, even right after loading a
    			// picture.
    			Toast.makeText(XgtpActivity.this, "你没有修改图片!", Toast.LENGTH_SHORT).show();
    		}
		}
    }

    private void tupian_dialog() {
        // Used wherever no picture has been loaded yet, so the user is asked to choose again.
        Publicdata.selectPictrueDialog(XgtpActivity.this, PhotoActivity.IMAGE,1,1, false);
     }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
    	case 1:
    		try {
                // The result comes from PhotoActivity's static field, not from the returned
                // intent, and resultCode is not checked.
                ArrayList<Photo> resultPhotos=PhotoActivity.resultPhotos;
                // A null or empty result keeps any picture already loaded and re-prompts only when
                // there is none.
                if (resultPhotos==null) {				
                	if (oldbitmap == null) {// 如果之前没选择过图片
                		tupian_dialog();
                	}
    			}else if (resultPhotos!=null&&resultPhotos.size()>0) {
    				 // Each valid photo overwrites all state, so with several photos the last
    				 // valid one wins.
    				 for (Photo photo : resultPhotos) {
    					 String xg_tupian_ones = photo.filePath;
    					 // A null path stops the loop, while a missing file further down only
    					 // skips to the next photo.
    					 if (xg_tupian_ones==null) {
        					 Toast.makeText(XgtpActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
        					 if (oldbitmap == null) {// 如果之前没选择过图片
        						 tupian_dialog();
        					 }
        		    		 return;
        				}				    						
    					 File file = new File(xg_tupian_ones);
    					 // Files of 1024 bytes or less are treated as missing.
    					 if (!file.exists()||!file.isFile()||file.length()<=1024) {
    						 Toast.makeText(XgtpActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
    						 if (oldbitmap == null) {// 如果之前没选择过图片
    							 tupian_dialog();
    						 }
    						 continue;  
    					 }   						  
    					 this.pictureType =Utils.getPictrueType(xg_tupian_ones);
    					 this.path = xg_tupian_ones;
    					 Uri uri=Utils.getUri(this, file);
    					 // The stream is closed right after decoding, before the rotation step.
    					 FileInputStream in = new FileInputStream(file);
    					 Bitmap bitmap = BitmapFactory.decodeStream(in);
    					 in.close();
    					 oldbitmap=Utils.rotateImageIfRequired(this,bitmap, uri);
    					 // The new picture starts unmodified, so save refuses until it is resized.
    					 newbitmap=oldbitmap;
    					 isXiugai=false;
    					 imageView.setImageBitmap(newbitmap);
    					 newW = newbitmap.getWidth();
    					 newH = newbitmap.getHeight();
    					 daxiao.setText("图片分辨率：宽" + newW + "  高" + newH);    						
    				 }
    			}else {
    				if (oldbitmap == null) {// 如果之前没选择过图片
    					tupian_dialog();
    				}				
    			}
    		} catch (OutOfMemoryError e) {
    			System.gc();
    			Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
    			if (oldbitmap == null) {// 如果之前没选择过图片
    				tupian_dialog();
    			}
    		} catch (Exception e) {
    			if (oldbitmap == null) {// 如果之前没选择过图片
    				tupian_dialog();
    			}
    		}
    		break;
    	default:
    		break;
    	}
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Every back-key event other than ACTION_UP opens the confirm dialog, and only its second
    	// button finishes the activity.
    	if (event.getKeyCode() ==  KeyEvent.KEYCODE_BACK) {
    		if (event.getAction() !=  KeyEvent.ACTION_UP) {
    			final MessageShowDialog messageShowDialog=new MessageShowDialog(this);
    			messageShowDialog.setTitle("提示");
    			messageShowDialog.setMessage("你确定要放弃制作吗?");
    			messageShowDialog.setButton1Name("取消");
    			messageShowDialog.setButton2Name("确定");
    			messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener(){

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
    		}
    	}
    	return false;
    }  

    @Override
    protected void onDestroy() {
    	// Requests garbage collection before the normal teardown.
    	System.gc();
    	super.onDestroy();
    }

}
