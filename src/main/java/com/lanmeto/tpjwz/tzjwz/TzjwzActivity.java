/*
 * Runs an editor where the user picks a picture, lays a text item over it in TzjwzView, tunes that
 * text with seek bars and dialogs, and saves the result. onCreate wires the controls and reads any
 * incoming uri; when the view reports it has finished initializing, it loads the shared uri, the
 * Publicdata.jiagongPath file, or opens PhotoActivity. A picked photo goes to ShowPictrueActivity
 * under request 11, and the path it returns is loaded into the view and opens the text dialog. The
 * isFirstInit flag is shared by these steps: until a first picture loads, failures reopen the
 * picture dialog and the text dialog can only be confirmed or used to leave.
 */
package com.lanmeto.tpjwz.tzjwz;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.imagecrop.ShowPictrueActivity;
import com.lanmeto.tpjwz.publics.ColorSelectDialog;
import com.lanmeto.tpjwz.publics.ColorSelectDialog.OnColorSelectDialogListener;
import com.lanmeto.tpjwz.publics.ListDialog;
import com.lanmeto.tpjwz.publics.ListDialog.OnListDialogListener;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.MySeekBar;
import com.lanmeto.tpjwz.publics.PhotoActivity;
import com.lanmeto.tpjwz.publics.SavePicAndShow;
import com.lanmeto.tpjwz.publics.SeekBarDialog;
import com.lanmeto.tpjwz.publics.SeekBarDialog.OnSeekBarDialogListener;
import com.lanmeto.tpjwz.publics.TextInputDialog;
import com.lanmeto.tpjwz.publics.TextInputDialog.OnTextInputDialogListener;
import com.lanmeto.tpjwz.publics.TypefaceSelectDialog;
import com.lanmeto.tpjwz.publics.TypefaceSelectDialog.OnTypefaceSelectDialogListener;
import com.lanmeto.tpjwz.publics.Utils;
import com.lanmeto.tpjwz.tzjwz.TzjwzView.OnFinishInitListener;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TzjwzActivity extends GGaoActivity {

	private Context context;
	private TzjwzView tzjwzView;
	private MySeekBar seekBar_dx;
	private MySeekBar seekBar_xz;
	private TextView text_dx;
	private TextView text_xz;
	/**
	 * Picture handed in through ACTION_SEND or the intent data, or null when the editor is opened
	 * normally; it is read only once, inside onViewFinishInit.
	 */
	private Uri uri;
	/**
	 * Stays true until a picture returned under request 11 is loaded, so every failure path before
	 * that reopens the picture-select dialog instead of leaving an empty editor.
	 */
	private Boolean isFirstInit = true;
	/**
	 * Updated only when a picture arrives through request 11; pictures loaded from the uri or
	 * jiagongPath keep the jpeg default, so they save as JPEG.
	 */
	private String pictureType = "image/jpeg";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features and flags are set before setContentView, since features cannot be
		// requested once the content view is in place.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制竖屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置窗口模式全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.activity_tzjwz);
		// Both flags are assigned before super.onCreate, so they already hold these values while
		// GGaoActivity.onCreate runs.
		isChangeChaPingAd = true;
		isNoBanner = true;
		super.onCreate(savedInstanceState);
		tzjwzView = (TzjwzView) findViewById(R.id.tzjwzView);
		context = this;
		seekBar_dx = (MySeekBar) findViewById(R.id.tpjwz_seekBar_dx);
		text_dx = (TextView) findViewById(R.id.tpjwz_text_dx);
		// The size bar runs from 15 to 500 and starts at 70; its listener is attached afterwards,
		// so the label is filled in directly and this starting value is not pushed to the view
		// here.
		seekBar_dx.setMaxProgress(500);
		seekBar_dx.setMinProgress(15);
		seekBar_dx.setMyProgress(70);
		text_dx.setText("70");
		seekBar_dx.setMySeekBarListener(new MySeekBar.OnMySeekBarListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each move writes the same progress to the label and to setWzSize, so label and
				// text size stay equal, e.g. 120 shows "120" and sets size 120.
				text_dx.setText(progress + "");
				tzjwzView.setWzSize(progress);
			}
		});
		seekBar_xz = (MySeekBar) findViewById(R.id.tpjwz_seekBar_xz);
		text_xz = (TextView) findViewById(R.id.tpjwz_text_xz);
		// The second bar runs from 0 to 360 and starts at 0; each move goes to setWzJiaodu and its
		// label in the same way as the size bar.
		seekBar_xz.setMyProgress(0);
		seekBar_xz.setMaxProgress(360);
		seekBar_xz.setMinProgress(0);
		text_xz.setText("0");
		seekBar_xz.setMySeekBarListener(new MySeekBar.OnMySeekBarListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				text_xz.setText(progress + "");
				tzjwzView.setWzJiaodu(progress);
			}
		});
		((Button) findViewById(R.id.tpjwz_ghtp))
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Picking another picture uses the same PhotoActivity path as the first
						// pick, ending in request 11.
						selectPicture();

					}
				});
		((Button) findViewById(R.id.tpjwz_tjwz))
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						wenzidialog(false);
					}
				});
		((Button) findViewById(R.id.tpjwz_ggzt))
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						xuanzezitidialog();
					}
				});
		((Button) findViewById(R.id.tpjwz_ggwz))
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						ggwzdialog();
					}
				});
		((Button) findViewById(R.id.tpjwz_scwz))
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						tzjwzView.DeleteWenzi();
					}
				});
		((Button) findViewById(R.id.tpjwz_wzys))
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						ysdialog();
					}
				});
		((Button) findViewById(R.id.tpjwz_tmd))
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						tmddialog();
					}
				});
		((Button) findViewById(R.id.tpjwz_bc))
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The save format follows the loaded picture. Only "image/png" saves as
						// PNG; every other type, including the default jpeg, saves as JPEG.
						int type=pictureType.equals("image/png")?SavePicAndShow.PNG:SavePicAndShow.JPEG;
						// The view's current bitmap is handed to SavePicAndShow together with the
						// chosen format, which then does the saving.
						new SavePicAndShow(context, tzjwzView.getTupianBitmap(),type).startSave();
					}
				});
		// A uri from ACTION_SEND (EXTRA_STREAM) or from the intent data sets the global
		// Publicdata.isjiagong flag. The flag is only read later, in onViewFinishInit.
		Intent intent = getIntent();
		if (intent != null) {
			if (Intent.ACTION_SEND.equals(intent.getAction())) {
				uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			} else {
				uri = intent.getData();
			}
			if (uri != null) {
				Publicdata.isjiagong = true;
			}
		}
		// The picture is loaded only inside this callback, after the view signals that its
		// initialization has finished.
		tzjwzView.setOnFinishInitListener(new OnFinishInitListener() {

			@Override
			public void onViewFinishInit() {
				if (Publicdata.isjiagong) {
					if (uri != null) {
						// A shared uri wins over jiagongPath; the text dialog opens in its
						// first-run form, so "退出" closes the editor.
						tzjwzView.setTupian(uri);
						wenzidialog(true);
					} else {
						String jiagongPath = Publicdata.jiagongPath;
						File file = new File(jiagongPath);
						// Files of 1024 bytes or less count as missing, e.g. a 1024-byte file
						// fails because the test is strictly greater.
						if (file.exists() && file.isFile()
								&& file.length() > 1024L) {
							try {
								tzjwzView.setTupian(jiagongPath);
								wenzidialog(true);
							} catch (OutOfMemoryError e) {
								System.gc();
								Toast.makeText(context,
										"内存不足,运行异常!", Toast.LENGTH_SHORT)
										.show();
								finish();
							}
						} else {
							Toast.makeText(context, "图片不存在!",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				} else {
					// Without a shared picture the user picks one; the result comes back in
					// onActivityResult under request 1.
					selectPicture();
				}
			}
		});
	}
	/**
	 * The intent from choosePicture gets its action replaced by ACTION_PICK and is started with
	 * request code 0, a code that onActivityResult has no branch for.
	 */
	public void openAlbum() {
		Intent intent = choosePicture();
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(intent,0);
	}
	public Intent choosePicture() {
		Intent intent=null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// 适配android 11以及以上设备
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent = Intent.createChooser(intent, null);
		}
		return intent;
	}
	/**
	 * Transparency runs from 0 to 200 and starts at the view's current getTmd value; each move is
	 * applied live, so both buttons only dismiss and "取消" does not restore the earlier value.
	 */
	public void tmddialog() {
		final SeekBarDialog seekBarDialog = new SeekBarDialog(context);
		seekBarDialog.setRealTimeChanged(true);
		seekBarDialog.setTitle("透明度");
		seekBarDialog.setButton1Name("取消");
		seekBarDialog.setButton2Name("确定");
		seekBarDialog.setMaxprogress(200);
		seekBarDialog.setMinprogress(0);
		seekBarDialog.setProgress(tzjwzView.getTmd());
		seekBarDialog.setSeekBarDialogListener(new OnSeekBarDialogListener() {

			@Override
			public void onRealTimeProgressChanged(int progress) {
				tzjwzView.setTmd(progress);
			}

			@Override
			public void onButton1Click(int progress) {
				seekBarDialog.dismiss();

			}

			@Override
			public void onButton2Click(int progress) {
				seekBarDialog.dismiss();

			}
		});
		seekBarDialog.show();
	}

	/**
	 * Position 0 opens the text color dialog and position 1 the background color dialog; the list
	 * closes after handing off.
	 */
	public void ysdialog() {
		final ListDialog listDialog = new ListDialog(context,
				ListDialog.LinearLayoutType, 0);
		listDialog.setTitle("请选择颜色类型");
		listDialog.setButtonCancelName("取消");
		List<String> datas = new ArrayList<String>();
		datas.add("文字颜色");
		datas.add("文字背景颜色");
		listDialog.setDatas(datas);
		listDialog.setListDialogListener(new OnListDialogListener() {

			@Override
			public void onListDialogSelect(int position) {
				if (position == 0) {
					wzysdialog();
				} else if (position == 1) {
					wzbjysdialog();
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

	/**
	 * Starts from the view's current text color; changes apply live, so both buttons just close
	 * and the last live color stays.
	 */
	private void wzysdialog() {
		final ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(this);
		mColorSelectDialog.setRealTimeSelect(true);
		mColorSelectDialog
				.setOnColorSelectDialogListener(new OnColorSelectDialogListener() {

					@Override
					public void realTimeSelectColor(int red, int green,
							int blue) {
						tzjwzView.setWzColor(red, green, blue);
					}

					@Override
					public void onButton1Click(int red, int green, int blue) {
						mColorSelectDialog.dismiss();
					}

					@Override
					public void onButton2Click(int red, int green, int blue) {
						mColorSelectDialog.dismiss();
					}
				});
		mColorSelectDialog.setColor(tzjwzView.getWzred(),
				tzjwzView.getWzgreen(), tzjwzView.getWzblue());
		mColorSelectDialog.setTitle("文字颜色");
		mColorSelectDialog.setButton1Name("取消");
		mColorSelectDialog.setButton2Name("确定");
		mColorSelectDialog.show();
	}

	private void wzbjysdialog() {
		final ColorSelectDialog mColorSelectDialog = new ColorSelectDialog(this);
		mColorSelectDialog.setRealTimeSelect(true);
		mColorSelectDialog
				.setOnColorSelectDialogListener(new OnColorSelectDialogListener() {

					@Override
					public void realTimeSelectColor(int red, int green,
							int blue) {
						// Live picks pass 255 as the first argument, while the "透明背景" button
						// passes 0 with the color currently shown.
						tzjwzView.setWzBjColor(255, red, green, blue);
					}

					@Override
					public void onButton1Click(int red, int green, int blue) {
						tzjwzView.setWzBjColor(0, red, green, blue);
						mColorSelectDialog.dismiss();
					}

					@Override
					public void onButton2Click(int red, int green, int blue) {
						mColorSelectDialog.dismiss();
					}
				});
		mColorSelectDialog.setColor(tzjwzView.getWzBjred(),
				tzjwzView.getWzBjgreen(), tzjwzView.getWzBjblue());
		mColorSelectDialog.setTitle("文字背景颜色");
		mColorSelectDialog.setButton1Name("透明背景");
		mColorSelectDialog.setButton2Name("确定");
		mColorSelectDialog.show();
	}

	/**
	 * Every call in this activity passes true, so the last argument given to selectPictrueDialog
	 * is false.
	 */
	public void xuanzetupiandialog(boolean isfinish) {
		Publicdata.selectPictrueDialog(this,PhotoActivity.IMAGE,1,1,!isfinish);
	}
	/**
	 * PhotoActivity is configured through its static COUNT and PictureType fields before starting;
	 * its selection is read back from the static resultPhotos list, not from the result intent.
	 */
	private void selectPicture() {
		PhotoActivity.COUNT=1;
		PhotoActivity.PictureType=PhotoActivity.IMAGE;
		Intent intent=new Intent();
		intent.setClass(context,PhotoActivity.class);
		startActivityForResult(intent, 1);
	}
	/**
	 * In first-run form the dialog cannot be cancelled and its "退出" button finishes the activity,
	 * so the user either enters text or leaves; otherwise "取消" just closes it.
	 */
	public void wenzidialog(final boolean iswzFirst) {
		final TextInputDialog textInputDialog = new TextInputDialog(context);
		textInputDialog.setTitle("请输入文字");
		textInputDialog.setButton2Name("确定");
		textInputDialog.setTextForEdit(tzjwzView.getWz());
		if (iswzFirst) {
			textInputDialog.setButton1Name("退出");
			textInputDialog.setCancelable(false);
		} else {
			textInputDialog.setButton1Name("取消");
			textInputDialog.setCancelable(true);
		}
		textInputDialog
				.setTextInputDialogListener(new OnTextInputDialogListener() {

					@Override
					public void onButton1Click(String text) {
						if (iswzFirst) {
							finish();
						}
						textInputDialog.dismiss();
					}

					@Override
					public void onButton2Click(String text) {
						// Empty text keeps the dialog open with a toast, so setWz never receives
						// an empty string from here.
						if (!text.equals("")) {
							tzjwzView.setWz(text);
							textInputDialog.dismiss();
						} else {
							Toast.makeText(context, "您没有输入！",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
		textInputDialog.show();
	}

	/**
	 * Same input rules as wenzidialog, but the confirmed text goes to genghuanWz and the dialog is
	 * always cancelable.
	 */
	public void ggwzdialog() {

		final TextInputDialog textInputDialog = new TextInputDialog(context);
		textInputDialog.setTitle("请编辑文字");
		textInputDialog.setButton1Name("取消");
		textInputDialog.setButton2Name("确定");
		textInputDialog.setTextForEdit(tzjwzView.getWz());
		textInputDialog
				.setTextInputDialogListener(new OnTextInputDialogListener() {
					@Override
					public void onButton1Click(String text) {
						textInputDialog.dismiss();
					}

					@Override
					public void onButton2Click(String text) {
						if (!text.equals("")) {
							tzjwzView.genghuanWz(text);
							textInputDialog.dismiss();
						} else {
							Toast.makeText(context, "您没有输入！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		textInputDialog.show();
	}


	/**
	 * Choosing a typeface applies it and closes the dialog; the three style callbacks call the
	 * view without closing, so several can be applied in one visit.
	 */
	public void xuanzezitidialog() {
		final TypefaceSelectDialog typefaceSelectDialog = new TypefaceSelectDialog(
				context);
		typefaceSelectDialog.setTitle("选择字体");
		typefaceSelectDialog.setButtonCancelName("取消");
		typefaceSelectDialog
				.setOnTypefaceSelectDialogListener(new OnTypefaceSelectDialogListener() {

					@Override
					public void onTypefaceSelect(Typeface typeface) {
						tzjwzView.setWzType(typeface);
						typefaceSelectDialog.dismiss();
					}

					@Override
					public void onMiaobian() {
						tzjwzView.setWzMiaobian();
					}

					@Override
					public void onYinying() {
						tzjwzView.setWzYinYing();
					}

					@Override
					public void onJiacu() {
						tzjwzView.setWzJiacu();
					}

					@Override
					public void onButtonCancel() {
						typefaceSelectDialog.dismiss();
					}
				});
		typefaceSelectDialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array counts as granted, because hasAllPermissionsGranted only returns
		// false on a PERMISSION_DENIED entry.
		if (hasAllPermissionsGranted(grantResults)) {
			Toast.makeText(context, "获取权限成功",Toast.LENGTH_SHORT).show();
		} else {
			// Request 2025 is explained as storage access and 2026 as camera access; other request
			// codes show nothing on denial.
			if(requestCode==2025){
				Permissiondialog("读写存储空间");
			}if(requestCode==2026){
				Permissiondialog("相机拍照");
			}
		}
	}

	/**
	 * Stops at the first denied entry; for an empty array the loop never runs and the method
	 * returns true.
	 */
	private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The message names the missing permission twice; "打开权限" opens this package's system
	 * app-details page so the user can grant it there.
	 */
	private void Permissiondialog(String permissiontype) {

		final MessageShowDialog messageShowDialog = new MessageShowDialog(this);
		messageShowDialog.setCancelable(false);
		messageShowDialog.setTitle("提示");
		messageShowDialog
				.setMessage("应用缺少"+permissiontype+"权限！必须对本应用开启"+permissiontype+"权限才能正常使用本应用");
		messageShowDialog.setButton1Name("取消");
		messageShowDialog.setButton2Name("打开权限");
		messageShowDialog
				.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {

					@Override
					public void onButton1Click() {
						messageShowDialog.dismiss();
					}

					@Override
					public void onButton2Click() {
						Toast.makeText(context,
								"请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent(
								Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.parse("package:" + getPackageName()));
						startActivity(intent);
						messageShowDialog.dismiss();

					}
				});
		messageShowDialog.show();
	}



	/**
	 * Back is never passed on; other keys go on to the views as usual. The confirm
	 * dialog is built only for the non-UP event, so one press shows one dialog. Leaving happens
	 * only through its "确定" button.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() != KeyEvent.ACTION_UP) {
				final MessageShowDialog messageShowDialog = new MessageShowDialog(context);
				messageShowDialog.setTitle("提示");
				messageShowDialog.setMessage("你确定要放弃制作吗");
				messageShowDialog.setButton1Name("取消");
				messageShowDialog.setButton2Name("确定");
				messageShowDialog
						.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {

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
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Request 1 reads PhotoActivity.resultPhotos whatever resultCode is; a null list, null path,
	 * small file or empty list reopens the picture dialog only while isFirstInit is true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									@Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1){
			try{
				ArrayList<Photo> photos= PhotoActivity.resultPhotos;
				if(photos==null){
					Toast.makeText(this,"无图片!", Toast.LENGTH_SHORT).show();
					if(isFirstInit) {
						xuanzetupiandialog(true);
					}
					return;
				}
				if(photos.size()>0){
					// Each valid photo starts its own ShowPictrueActivity under request 11,
					// passing the absolute path in the "path" extra.
					for (Photo photo :
							photos) {
						String path=photo.filePath;
						if(path==null){
							Toast.makeText(this,"图片不存在!", Toast.LENGTH_SHORT).show();
							if(isFirstInit) {
								xuanzetupiandialog(true);
							}
							return;
						}
						File file =new File(path);
						// Same 1024-byte lower limit as the shared-file check in onViewFinishInit.
						if(file.exists()&&file.isFile()&&file.length()>1024L){
							Intent intent = new Intent();
							intent.setClass(TzjwzActivity.this,
									ShowPictrueActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("path", file.getAbsolutePath());
							intent.putExtras(bundle);
							startActivityForResult(intent, 11);
						}else{
							Toast.makeText(this,"图片不存在!", Toast.LENGTH_SHORT).show();
							if(isFirstInit) {
								xuanzetupiandialog(true);
							}
						}
					}
				}else{
					if(isFirstInit) {
						xuanzetupiandialog(true);
					}
				}
			}catch(OutOfMemoryError e){
				System.gc();
				Toast.makeText(this,"内存不足!", Toast.LENGTH_SHORT).show();
				if(isFirstInit) {
					xuanzetupiandialog(true);
				}
			}
		}
		// Request 11 expects the processed picture's path in the "path" extra; a missing or empty
		// value counts as a failed pick.
		if(requestCode==11){
			try{
				if(data!=null){
					String path= data.getStringExtra("path");
					if(path==null||path.equals("")){
						if(isFirstInit) {
							xuanzetupiandialog(true);
						}
						return;
					}
					File file =new File(path);
					if(file.exists()&&file.isFile()&&file.length()>1024L){
						tzjwzView.setTupian(path);
						// The type is read from the new path, so the save button follows the
						// format of the last picture loaded this way.
						pictureType= Utils.getPictrueType(path);
						if(isFirstInit) {
							wenzidialog(true);
						}else {
							wenzidialog(false);
						}
						// Cleared only after a successful load, so later failures leave the
						// current picture in place without reopening the picture dialog.
						isFirstInit=false;
					}else{
						if(isFirstInit) {
							xuanzetupiandialog(true);
						}
					}
				}else{
					if(isFirstInit) {
						xuanzetupiandialog(true);
					}
				}
			}catch(OutOfMemoryError e){
				System.gc();
				Toast.makeText(this,"内存不足!", Toast.LENGTH_SHORT).show();
				if(isFirstInit) {
					xuanzetupiandialog(true);
				}
			}catch (Exception e){
				if(isFirstInit) {
					xuanzetupiandialog(true);
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		// A garbage collection is requested before the normal teardown.
		System.gc();
		super.onDestroy();
	}

}
