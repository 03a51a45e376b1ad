/*
 * Collects a photo of the ID card's back side, plus an email address when the intent's mType is
 * "0". Tapping rl_photo2 checks permissions and then opens CustomerCameraActivity for a result.
 * showImg decodes the returned file at a reduced size, shows it and keeps its Base64 form. bt_next
 * uploads that Base64 string. After a successful upload, type "1" closes the screen and any other
 * type goes on to save the email.
 */
package com.dravadex.xyhs.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.x.util.Base64ImgUtil;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.activity.camera.CustomerCameraActivity;
import com.dravadex.xyhs.ui.activity.camera.Logger;
import com.dravadex.xyhs.ui.view.drabetec.util.CheckPermServer;

import cz.msebera.android.httpclient.Header;

public class IdCardEmailActivity extends BaseActivity {
	@ViewInject(R.id.mPhoto2)
	ImageView mPhoto2; // 身份证反面照片
	@ViewInject(R.id.ll_email)
	LinearLayout ll_email;
	@ViewInject(R.id.ed_email_address)
	EditText ed_email_address;
	/**
	 * Read once in initData. "0" shows the email field and requires it. "1" finishes right after
	 * the upload, and any other value also runs saveemail.
	 */
	private String mType;
	private CheckPermServer mCheckPermServer;
	/**
	 * Request code for CustomerCameraActivity. onActivityResult accepts only results carrying it.
	 */
	public static final int RC_CAMERA_PERM = 200;
	private String backPhotoPath;
	private String backPhotoBase64;

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_id_card_email;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setTopTitle("信息补全");
		setVisibleLeft(true);
		// Handed to CheckPermServer. When invoked, it sets result code 1 and closes this screen.
		mCheckPermServer = new CheckPermServer(this,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(1);
						finish();
					}
				});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mType = getIntent().getStringExtra("mType");
		if (mType.equals("0")) {
			ll_email.setVisibility(View.VISIBLE);
		} else {
			ll_email.setVisibility(View.GONE);
		}
	}

	@OnClick({ R.id.rl_photo2, R.id.bt_next })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.rl_photo2:
			checkPermission();
			break;
		case R.id.bt_next:
			final String email_address = ed_email_address.getText().toString()
					.trim();
			// backPhotoBase64 is only set in showImg, after a photo comes back from
			// CustomerCameraActivity. It must be present before any upload.
			if (TextUtils.isEmpty(backPhotoBase64)) {
				showToast("请拍摄身份证反面照片");
				return;
			}
			// The email is required only for type "0", and the field's hint doubles as the error
			// toast.
			if (mType.equals("0") && TextUtils.isEmpty(email_address)) {
				showToast(ed_email_address.getHint().toString());
				return;
			}

			showProgressDialog();
			// 上传图片
			Api.upload(APP.getToken(), backPhotoBase64, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					hideProgressDialog();
					showToast("请求失败");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					// The isOk result of the parsed BaseEntity decides between moving on and
					// toasting the server's msg.
					BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString,
							BaseEntity.class);
					if (baseEntity.isOk()) {
						if (mType.equals("1")) {
							finish();
						} else {
							// The email is saved only after the upload succeeds, so the two
							// requests run one after the other under the same progress dialog.
							saveemail(email_address);
						}

					} else {
						hideProgressDialog();
						showToast(baseEntity.msg);
					}
				}
			});
			break;
		}
	}

	// 保存email
	private void saveemail(String email_address) {
		Api.saveemail(APP.getToken(), email_address, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				hideProgressDialog();
				showToast("请求失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				hideProgressDialog();
				BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString,
						BaseEntity.class);
				if (baseEntity.isOk()) {
					finish();
				} else {
					showToast(baseEntity.msg);
				}
			}
		});
	}

	// 开始检测权限
	private void checkPermission() {
		// When permissionSet returns false, the camera opens at once. Otherwise nothing more
		// happens here.
		if (!mCheckPermServer
				.permissionSet(this, CheckPermServer.PERMISSION_BODY)) {
			onNext();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only request code 0 with every permission granted opens the camera. Any other outcome
		// shows the missing-permission dialog.
		if (requestCode == 0
				&& mCheckPermServer.hasAllPermissionGranted(grantResults)) {
			onNext();
		} else {
			mCheckPermServer.showMissingPermissionDialog();
		}
	}

	private void onNext() {
		// 拍摄身份证反面照片
		Intent intent = new Intent(this, CustomerCameraActivity.class);
		startActivityForResult(intent, RC_CAMERA_PERM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (CustomerCameraActivity.RESULT_OK == resultCode
				&& RC_CAMERA_PERM == requestCode) {
			// CustomerCameraActivity returns the photo's file path under the extra "data".
			backPhotoPath = data.getStringExtra("data");
			showImg(backPhotoPath, mPhoto2);
		}
	}

	/**
	 * 对图片进行压缩处理
	 */
	private void showImg(String path, ImageView img) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without loading pixels, so the sample
		// size can be chosen first.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		// 得到图片的宽，高
		int width = option.outWidth;
		int height = option.outHeight;
		Logger.myLog("宽度=" + width + "高度=" + height);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Point outPoint = new Point();
		wm.getDefaultDisplay().getSize(outPoint);
		// Only the width sets the sample size. A 4032-wide photo gives 4032 / 640 = 6, while
		// anything under 640 wide gives 0 and is clamped to 1.
		int scalex = width / 640;
		int scaley = height / 450;
		if (scalex < 1) {
			option.inSampleSize = 1;
		} else {
			option.inSampleSize = scalex;
		}
		option.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, option);
		// 进行编码
		backPhotoBase64 = Base64ImgUtil.bitmapToBase64(bitmap);
		Logger.myLog("缩放后的倍数=" + option.inSampleSize);
		// After the full decode, outWidth and outHeight hold the sampled size, not the file's
		// size.
		Logger.myLog("缩放后的宽度=" + option.outWidth + "缩放后的高度="
				+ option.outHeight);
		img.setImageBitmap(bitmap);
	}

}
