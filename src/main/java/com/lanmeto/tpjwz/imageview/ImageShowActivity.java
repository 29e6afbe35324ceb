/*
 * Shows one image file full screen. PNG and JPEG files go to a zoomable subsampling view, and GIF
 * files go to an ImageView animated by ShowGif; a text line gives the pixel size, the file size in
 * MB and the format. The static isposition flag picks the mode: when true, the intent's int "path"
 * extra indexes ImageGridActivity.griditems and previous/next buttons step through that list with
 * wrap-around; otherwise the extra is a file path string. Tapping the image opens a menu to share,
 * delete or (static images only) open an editing screen. A confirmed delete reports back to the
 * grid through ImageGridActivity.deletePosition and isdelete.
 */
package com.lanmeto.tpjwz.imageview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.gjjwz.GjjwzActivity;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.publics.ListDialog;
import com.lanmeto.tpjwz.publics.MessageShowDialog;
import com.lanmeto.tpjwz.publics.MyTitleBar;
import com.lanmeto.tpjwz.publics.ShowGif;
import com.lanmeto.tpjwz.publics.Utils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lanmeto.tpjwz.sxjwz.SxjwzActivity;
import com.lanmeto.tpjwz.tzjwz.TzjwzActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片显示界面
 */

public class ImageShowActivity extends GGaoActivity {
	/**
	 * Used for PNG/JPEG files; whenever one of the two image views is made visible, the other is
	 * hidden.
	 */
	private SubsamplingScaleImageView image;
	private String path;
	private ImageView imageView_gif;
	/**
	 * A caller sets this to true before starting the activity to choose grid mode; onCreate resets
	 * it so a later launch defaults to path mode.
	 */
	public static boolean isposition = false;
	/**
	 * Index into ImageGridActivity.griditems in grid mode; it stays 0 in path mode and is handed
	 * to the grid as deletePosition after a delete.
	 */
	private int position;
	private Bitmap bm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after content is added.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏头部TitleBar界面
		setContentView(R.layout.activity_image_show);
		super.onCreate(savedInstanceState);
		// Cleared here so the flag ends up true only if a delete in this screen succeeds.
		ImageGridActivity.isdelete=false;
		MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.activity_image_show_mytitlebar);
		titleBar.setTitle("图片");
		titleBar.setBttonName("分享");
		titleBar.setOnMyTitleBarListener(new MyTitleBar.OnMyTitleBarListener() {
			@Override
			public void onButtonClick(View v) {
				sendPic();
			}
		});

		image = (SubsamplingScaleImageView) findViewById(R.id.image);
		imageView_gif = (ImageView) findViewById(R.id.gifimage);
		TextView imageshowpath = (TextView) findViewById(R.id.showimage_path);
		// Only the caption differs by API level; images are still read from the path given.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			imageshowpath.setText("图片保存位置：Pictures/图片加文字/");
		} else {
			imageshowpath.setText("图片保存位置：图片加文字/图片/");
		}

		boolean ispermission = true;
		// Runtime permission checks exist only from Android M; without the read permission the
		// activity shows a toast and finishes.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			Toast.makeText(this, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
			ispermission = false;
		}
		if (ispermission) {
			// In this mode the "path" extra holds an int list index, not a string.
			if (isposition) {
				isposition = false;
				Bundle bundle = this.getIntent().getExtras();
				position = bundle.getInt("path");
				path = ImageGridActivity.griditems.get(position).mpath;  //绝对地址的获取
				initPicture(path);

				Button buttonshang = (Button) findViewById(R.id.showimage_sahng);
				buttonshang.setVisibility(View.VISIBLE);
				buttonshang.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Previous wraps around: with 5 items, position 0 becomes 4.
						if (position == 0) {
							position = (ImageGridActivity.griditems.size() - 1);
						} else {
							position--;
						}
						path = ImageGridActivity.griditems.get(position).mpath;
						initPicture(path);
					}
				});
				Button buttonxia = (Button) findViewById(R.id.showimage_xia);
				buttonxia.setVisibility(View.VISIBLE);
				buttonxia.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Next wraps around: with 5 items, position 4 becomes 0.
						if (position == (ImageGridActivity.griditems.size() - 1)) {
							position = 0;
						} else {
							position++;
						}
						path = ImageGridActivity.griditems.get(position).mpath;
						initPicture(path);
					}
				});
			} else {
				Bundle bundle = this.getIntent().getExtras();
				// A missing string extra leaves path null, which initPicture handles with a toast
				// and finish.
				path = bundle.getString("path");
				initPicture(path);
			}
		} else {
			finish();
		}

	}

	/**
	 * Chooses the viewer from the file extension, then fills in the info line whatever the
	 * extension.
	 */
	private void initPicture(String path) {
		if (path != null) {
			File file = new File(path);
			String mingnamestr = file.getName().toString();
			// Takes the text after the last dot, so "a.b.JPG" gives "JPG"; a name with no dot
			// gives the whole name, because lastIndexOf returns -1. Only all-lower or all-upper
			// spellings match below, so "Jpg" opens neither viewer.
			String kuozhanming = mingnamestr.substring(mingnamestr.lastIndexOf(".") + 1, mingnamestr.length());

			if (kuozhanming.equals("png") || kuozhanming.equals("jpg") || kuozhanming.equals("jpeg") || kuozhanming.equals("PNG") || kuozhanming.equals("JPG") || kuozhanming.equals("JPEG")) {
				initandshowimage(path);
			}
			if (kuozhanming.equals("gif") || kuozhanming.equals("GIF")) {
				initandshowgif(path);
			}


			// With inJustDecodeBounds, decodeFile reads only the header and fills
			// outWidth/outHeight without allocating pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options); //获得options的属性和参数
			TextView scaleandpath = (TextView) findViewById(R.id.showimage_scale);
			// Bytes to megabytes with two decimals: 1,572,864 bytes gives "1.50".
			double sizeInt = file.length() / 1024.0 / 1024.0;
			String sizestr = String.format("%.2f", sizeInt);
			String pictype = Utils.getPictrueType(path);
			// Only PNG and JPEG MIME types are shortened; any other value is shown as Utils
			// returns it.
			if (pictype.equals("image/png")) {
				pictype = "png";
			} else if (pictype.equals("image/jpeg")) {
				pictype = "jpeg";
			}
			String scaleandpathstr = "分辨率：宽" + options.outWidth + " 高" + options.outHeight + "    大小：" + sizestr + "M     格式：" + pictype;
			scaleandpath.setText(scaleandpathstr);
		} else {
			Toast.makeText(this, "图片不存在！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}


	/**
	 * The click listener sits on the subsampling view, so a tap opens the three-option menu in
	 * caozuodialog.
	 */
	private void initandshowimage(String mpath) {
		image.setVisibility(View.VISIBLE);
		imageView_gif.setVisibility(View.GONE);
		image.setImage(ImageSource.uri(mpath));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				caozuodialog();
			}
		});
	}

	/**
	 * The GIF view's width is set to half the window width; its height stays as the layout defines
	 * it.
	 */
	private void initandshowgif(String path) {
		if (path != null && !path.equals("")) {
			image.setVisibility(View.GONE);
			imageView_gif.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams = imageView_gif.getLayoutParams();
			layoutParams.width = Utils.getWindowWidth(ImageShowActivity.this) / 2;
			imageView_gif.setLayoutParams(layoutParams);
			ShowGif showGif = new ShowGif(ImageShowActivity.this, path, imageView_gif);
			showGif.show();
		} else {
			Toast.makeText(this, "找不到图片了！", Toast.LENGTH_LONG).show();
			finish();
		}
		// The listener is attached even after the empty-path branch has called finish.
		imageView_gif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The GIF menu has only share (0) and delete (1); there is no edit entry here.
				final ListDialog listDialog = new ListDialog(ImageShowActivity.this, ListDialog.LinearLayoutType, 0);
				listDialog.setTitle("提示");
				listDialog.setButtonCancelName("取消");
				List<String> list = new ArrayList<>();
				list.add("分享");
				list.add("删除");
				listDialog.setDatas(list);
				listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
					@Override
					public void onListDialogSelect(int i) {
						if (i == 0) {
							sendPic();
						} else if (i == 1) {
							final MessageShowDialog messageShowDialog = new MessageShowDialog(ImageShowActivity.this);
							messageShowDialog.setTitle("提示");
							messageShowDialog.setMessage("你确定要删除该图片吗？");
							messageShowDialog.setButton1Name("取消");
							messageShowDialog.setButton2Name("确定");
							messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
								@Override
								public void onButton1Click() {
									messageShowDialog.dismiss();
								}

								@Override
								public void onButton2Click() {
									// Success is judged by the file no longer existing rather than
									// by delete()'s return value. On success the media-scanner
									// broadcast asks the system to rescan the path, the grid is
									// told which index went, and the activity closes.
									File file = new File(path);
									if (file.exists()) {
										file.delete();
									}
									if (!file.exists()) {
										Toast.makeText(ImageShowActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
										ImageShowActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
										ImageGridActivity.deletePosition = position;
										ImageGridActivity.isdelete = true;
										ImageShowActivity.this.finish();
									} else {
										Toast.makeText(ImageShowActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
									}
									messageShowDialog.dismiss();
								}
							});
							messageShowDialog.show();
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
		});
	}

	/**
	 * Menu indices are 0 share, 1 edit (opens a second menu), 2 delete.
	 */
	private void caozuodialog() {
		final ListDialog listDialog = new ListDialog(ImageShowActivity.this, ListDialog.LinearLayoutType, 0);
		listDialog.setTitle("提示");
		listDialog.setButtonCancelName("取消");
		List<String> list = new ArrayList<>();
		list.add("分享");
		list.add("加工");
		list.add("删除");
		listDialog.setDatas(list);
		listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
			@Override
			public void onListDialogSelect(int i) {
				if (i == 0) {
					sendPic();
				} else if (i == 1) {
					final ListDialog listDialog1 = new ListDialog(ImageShowActivity.this, ListDialog.LinearLayoutType, 0);
					listDialog1.setTitle("请选择加工方式");
					listDialog1.setButtonCancelName("取消");
					List<String> list1 = new ArrayList<>();
					list1.add("图中加文字");
					list1.add("高级加文字");
					list1.add("上下加文字");
					listDialog1.setDatas(list1);
					listDialog1.setListDialogListener(new ListDialog.OnListDialogListener() {
						@Override
						public void onListDialogSelect(int i) {
							// Each edit choice passes the current path through the static
							// Publicdata fields rather than intent extras, then starts the editor
							// with request code 0.
							if (i == 0) {
								Publicdata.isjiagong = true;
								Publicdata.jiagongPath = path;
								Intent intent = new Intent();
								intent.setClass(ImageShowActivity.this, TzjwzActivity.class);
								startActivityForResult(intent, 0);
							} else if (i == 1) {
								Publicdata.isjiagong = true;
								Publicdata.jiagongPath = path;
								Intent intent = new Intent();
								intent.setClass(ImageShowActivity.this, GjjwzActivity.class);
								startActivityForResult(intent,0);
							} else if (i == 2) {
								Publicdata.isjiagong = true;
								Publicdata.jiagongPath = path;
								Intent intent=new Intent();
								intent.setClass(ImageShowActivity.this, SxjwzActivity.class);
								startActivityForResult(intent,0);
							}
							listDialog1.dismiss();
						}

						@Override
						public void onButtonCancel() {
							listDialog1.dismiss();
						}
					});
					listDialog1.show();
				} else if (i == 2) {
					final MessageShowDialog messageShowDialog = new MessageShowDialog(ImageShowActivity.this);
					messageShowDialog.setTitle("提示");
					messageShowDialog.setMessage("你确定要删除该图片吗？");
					messageShowDialog.setButton1Name("取消");
					messageShowDialog.setButton2Name("确定");
					messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
						@Override
						public void onButton1Click() {
							messageShowDialog.dismiss();
						}

						@Override
						public void onButton2Click() {
							// Same delete sequence as in the GIF menu: the existence check decides
							// success, then a rescan broadcast, the grid flags, and finish.
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
							if (!file.exists()) {
								Toast.makeText(ImageShowActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								ImageShowActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + path)));
								ImageGridActivity.deletePosition = position;
								ImageGridActivity.isdelete=true;
								ImageShowActivity.this.finish();
							} else {
								Toast.makeText(ImageShowActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
							}
							messageShowDialog.dismiss();
						}
					});
					messageShowDialog.show();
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
	 * Shares the path field, so after previous/next it is the image on screen.
	 */
	private void sendPic() {
		systemShare(path);
	}

	/**
	 * 系统自带分享图片
	 */
	private void systemShare(String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", new File(path));
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			uri = Uri.fromFile(new File(path));
		}


		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		Intent chooser = Intent.createChooser(intent, "分享图片");
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(chooser);
		} else {
			Toast.makeText(this, "您的系统不支持分享！请到手机相册或文件管理查看和分享！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 建立一个唯一ID供调用时标识，不做数据存储.
	 * 使用 类型 + 时间戳的方式.
	 *
	 * @param type 传入调用者类型
	 * @return 回传唯一ID
	 */
	private String buildTransaction(final String type) {
		// Appends the current milliseconds to the type: "img" at time 123 gives "img123". Two
		// calls in the same millisecond return the same ID.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 从文件中读取指定偏移量开始的指定长度的数据
	 *
	 * @param filePath 文件路径
	 * @param offset   偏移量
	 * @param len      需要读取的长度，-1 表示整个文件
	 * @return 字节数组，失败返回null
	 */
	public static byte[] readFromFile(String filePath, int offset, int len) {
		// Returns null for a null path, a missing file, a negative offset, a non-positive length
		// or a range past the end of the file.
		if (filePath == null) {
			return null;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		// With -1 the length becomes the file size cast to int, so the whole file is read from
		// offset.
		if (len == -1) {
			len = (int) file.length();
		}
		if (offset < 0) {
			return null;
		}
		if (len <= 0) {
			return null;
		}
		// Example: for a 100-byte file, offset 90 with len 20 reaches byte 110 and returns null.
		if (offset + len > (int) file.length()) {
			return null;
		}
		RandomAccessFile raf = null;
		byte[] b = null;
		try {
			raf = new RandomAccessFile(filePath, "r");
			b = new byte[len];
			// seek then readFully reads exactly len bytes or throws; exceptions are only printed,
			// not rethrown.
			raf.seek(offset);
			raf.readFully(b);
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		// Drops the view reference and recycles bm if set before calling super; System.gc is only
		// a hint to collect.
		image=null;
		if(bm!=null){
			bm.recycle();
		}
		bm=null;
		System.gc();
		super.onDestroy();
	}
}
