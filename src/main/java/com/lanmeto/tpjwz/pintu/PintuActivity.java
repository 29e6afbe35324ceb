/*
 * Menu screen that opens two picture-joining screens, PinJieChangTuActivity and
 * LeftRightPinTuActivity. Each has two launchers that differ only in the value written to the
 * target's static jiange0 field before launch, 0 or 40. A launcher starts its screen only when
 * Publicdata.isPermission returns true and Utils.isFastClick(1000) returns false. The permission
 * result for request code 1024 either calls Publicdata.makedirs or records the refusal in
 * preferences and shows a dialog.
 */
package com.lanmeto.tpjwz.pintu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.lanmeto.tpjwz.Publicdata;
import com.lanmeto.tpjwz.R;
import com.lanmeto.tpjwz.guanggao.GGaoActivity;
import com.lanmeto.tpjwz.publics.Utils;

/**
 * 拼图
 */
public class PintuActivity extends GGaoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both flags and the layout are set before super.onCreate, so they are already in place
		// when the superclass's onCreate runs.
		isChangeBannerAd = true;
		isChangeChaPingAd = true;
		setContentView(R.layout.activity_pintu);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 长拼短拼
	 * @param v
	 */
	public void chantuPinjie1(View v) {
		if (Publicdata.isPermission(PintuActivity.this)) {
			if (! Utils.isFastClick(1000)) {
				// jiange0 is a static field of the started screen, so it has to be written before
				// startActivityForResult; this launcher uses 0 and chantuPinjie2 uses 40.
				PinJieChangTuActivity.jiange0=0;
				Intent intent = new Intent();
				intent.setClass(PintuActivity.this, PinJieChangTuActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}
	public void chantuPinjie2(View v) {
		if (Publicdata.isPermission(PintuActivity.this)) {
			if (! Utils.isFastClick(1000)) {
				PinJieChangTuActivity.jiange0=40;
				Intent intent = new Intent();
				intent.setClass(PintuActivity.this, PinJieChangTuActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * 左右拼图
	 * @param v
	 */
	public void lrPintu1(View v) {
		if (Publicdata.isPermission(PintuActivity.this)) {
			if (! Utils.isFastClick(1000)) {
				// Follows the same pattern as chantuPinjie1, for LeftRightPinTuActivity: jiange0
				// is 0 here and 40 in lrPintu2.
				LeftRightPinTuActivity.jiange0=0;
				Intent intent = new Intent();
				intent.setClass(PintuActivity.this, LeftRightPinTuActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}
	public void lrPintu2(View v) {
		if (Publicdata.isPermission(PintuActivity.this)) {
			if (! Utils.isFastClick(1000)) {
				LeftRightPinTuActivity.jiange0=40;
				Intent intent = new Intent();
				intent.setClass(PintuActivity.this, LeftRightPinTuActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}


	/**
	 * 处理动态权限申请的回调
	 *
	 * @param requestCode  请求码
	 * @param permissions  权限
	 * @param grantResults 结果
	 */
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1024 is handled here; any other code goes to the superclass alone.
		if (requestCode == 1024) {
			if (hasAllPermissionsGranted(grantResults)) {
				//同意了全部权限
				Publicdata.makedirs(PintuActivity.this);
			} else {
				// When fsYindao is null, nothing is stored and no dialog is shown. Otherwise
				// isJujueQxian is saved as true with a synchronous commit before the dialog opens.
				if(Publicdata.fsYindao!=null) {
					Publicdata.editorfsYindao=Publicdata.fsYindao.edit();
					Publicdata.editorfsYindao.putBoolean("isJujueQxian", true);
					Publicdata.editorfsYindao.commit();
					//未同意全部权限
					Publicdata.Permissiondialog(PintuActivity.this);
				}
			}

		}
	}

	/**
	 * 判断所有权限是否被同意
	 *
	 * @param grantResults 授权结果
	 * @return 是否全部同意
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		// Returns false at the first denied entry, so an empty results array yields true.
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
}
