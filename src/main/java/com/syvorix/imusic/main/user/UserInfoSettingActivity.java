/*
 * Shows the signed-in user's profile and lets them change the avatar, nickname, sex and intro.
 * Nickname and intro open their own screens. Sex is picked in a dialog and posted right away. The
 * avatar takes a longer path: pick or shoot a photo, run the system cropper, request an upload
 * token, upload through the Qiniu UploadManager, then post a profile update with the returned URL.
 * entity is reloaded from SharedPreferencesUtils on each onResume, and Response writes confirmed
 * changes back into it and saves it. The request codes tie each onActivityResult branch to the
 * intent that started it.
 */
package com.syvorix.imusic.main.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.syvorix.imusic.R;
import com.syvorix.imusic.base.BaseActivity;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.entity.UserEntity;
import com.syvorix.imusic.net.HttpHelper;
import com.syvorix.imusic.utils.ToastUtils;
import com.syvorix.imusic.utils.Utils;
import com.syvorix.imusic.utils.XLog;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoSettingActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView photoImageView;// 头像

	TextView nickTextView, introTextView, sexTextView;

	/**
	 * The cached profile. Response changes and saves this same object. onResume fills it before
	 * any click can start a request, so it is set by the time a reply arrives.
	 */
	UserEntity entity;
	/**
	 * cropPath is the local path of the cropped avatar. avatarUrl is the remote address returned by
	 * the upload. sexStr holds the chosen sex until the server confirms it, and only then is it
	 * copied into entity.
	 */
	String token, cropPath, avatarUrl, sexStr;

	/**
	 * Only wires clicks and finds views. The labels are filled in onResume, which runs after this
	 * and again on every return to the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_setting);

		findViewById(R.id.btn_img_action_bar_imageView_left)
				.setOnClickListener(this);

		((TextView) findViewById(R.id.btn_img_action_bar_textView_middle))
				.setText("个人资料");

		findViewById(R.id.btn_img_action_bar_imageView_right).setVisibility(
				View.GONE);

		findViewById(R.id.user_info_setting_relativelayout1)
				.setOnClickListener(this);
		findViewById(R.id.user_info_setting_relativelayout2)
				.setOnClickListener(this);
		findViewById(R.id.user_info_setting_relativelayout3)
				.setOnClickListener(this);
		findViewById(R.id.user_info_setting_relativelayout4)
				.setOnClickListener(this);

		photoImageView = (ImageView) findViewById(R.id.user_info_setting_imageView);// 头像

		nickTextView = (TextView) findViewById(R.id.user_info_nick_textView);

		introTextView = (TextView) findViewById(R.id.user_info_intro_textView);

		sexTextView = (TextView) findViewById(R.id.user_info_sex_textView);

	}

	@Override
	public void onClick(View v) {
		// Rows 1 to 4 map to avatar, nickname, sex and intro. The nickname and intro screens are
		// started without a result; their edits appear because onResume rereads the saved profile.
		switch (v.getId()) {
		case R.id.user_info_setting_relativelayout1:
			selectImage();
			break;
		case R.id.user_info_setting_relativelayout2:
			startActivity(new Intent(context, UpdateNickActivity.class));
			break;
		case R.id.user_info_setting_relativelayout3:
			selectSex();
			break;
		case R.id.user_info_setting_relativelayout4:
			startActivity(new Intent(context, UpdateIntroActivity.class));
			break;
		case R.id.btn_img_action_bar_imageView_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The label changes at once, before the server replies. The first item (男) is sent as code "1"
	 * and the second (女) as "2". Response(3) copies sexStr into entity only when "error" is 0, so
	 * the saved profile changes only on success.
	 */
	public void selectSex() {
		String[] items = { "男", "女" };
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					sexTextView.setText("男");
					sexStr = "男";
					new HttpHelper().changeUserInfo(null, null, "1", null,
							null, null, new Response(3));
					break;
				case 1:
					sexTextView.setText("女");
					sexStr = "女";
					new HttpHelper().changeUserInfo(null, null, "2", null,
							null, null, new Response(3));
					break;
				default:
					break;
				}

			}
		};

		new AlertDialog.Builder(context).setItems(items, listener).show();
	}

	/**
	 * 拍照保存地方
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/CameraCache");
	/**
	 * Request codes 100, 101 and 102 tell onActivityResult which step finished: gallery pick,
	 * camera shot or crop.
	 */
	private final int SELECT_PHOTO = 100;
	private final int SELECT_CAMERA = 101;
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * Millis-based name of the camera photo, for example 1500000000000.jpg.
	 */
	private String FileName;
	/**
	 * The file the cropper writes into. startPhotoZoom sets it fresh each time, and the CROP_PHOTO
	 * branch reads it back.
	 */
	private File mCacheFile;
	private final int CROP_PHOTO = 102;

	/**
	 * The gallery choice uses ACTION_GET_CONTENT before KitKat and ACTION_OPEN_DOCUMENT from
	 * KitKat on, both limited to openable images. The camera choice first checks that external
	 * storage is mounted. It then names the photo after the current millis in PHOTO_DIR and passes
	 * that file as EXTRA_OUTPUT, so the shot lands at mCurrentPhotoFile.
	 */
	public void selectImage() {
		String[] items = { "相册", "拍照" };
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent();
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						intent.setAction(Intent.ACTION_GET_CONTENT);
					} else {
						intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
					}
					startActivityForResult(intent, SELECT_PHOTO);
					break;
				case 1:
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						if (!PHOTO_DIR.exists()) {
							PHOTO_DIR.mkdirs();// 创建照片的存储目录
						}
						FileName = System.currentTimeMillis() + ".jpg";
						mCurrentPhotoFile = new File(PHOTO_DIR, FileName);// 给新照的照片文件命名
						final Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE, null);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mCurrentPhotoFile));
						startActivityForResult(cameraIntent, SELECT_CAMERA);
					} else {
						showShortMsg("没有SD卡");
					}
					break;
				default:
					break;
				}

			}
		};

		new AlertDialog.Builder(context).setItems(items, listener).show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result from any step stops the chain here. Otherwise the gallery and camera
		// branches hand a file Uri to startPhotoZoom, whose result comes back as CROP_PHOTO.
		if (resultCode == RESULT_CANCELED)// 取消
			return;

		switch (requestCode) {
		case SELECT_PHOTO:
			Uri uri = data.getData();
			// Utils.getPath turns the picked content Uri into a file path, which is then wrapped
			// back into a file Uri for the cropper.
			String selectedImagePath = Utils.getPath(context, uri);
			mCurrentPhotoFile = new File(selectedImagePath);
			startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
			break;
		case SELECT_CAMERA:
			// The camera writes to the file chosen in selectImage. If that reference is gone or no
			// file exists there, a new millis-named file in PHOTO_DIR is used instead.
			if (mCurrentPhotoFile == null || !mCurrentPhotoFile.exists()) {
				FileName = System.currentTimeMillis() + ".jpg";
				mCurrentPhotoFile = new File(PHOTO_DIR, FileName);
			}
			XLog.e("imusic",
					"my uri:" + Uri.fromFile(mCurrentPhotoFile));
			startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
			break;
		// The cropper wrote into mCacheFile. Show it locally right away, then fetch an upload
		// token. TokenResponse uploads the file at cropPath.
		case CROP_PHOTO:
			cropPath = mCacheFile.getAbsolutePath();
			XLog.i("imusic", "image url:" + cropPath);
			ImageLoader.getInstance().displayImage("file://" + cropPath,
					photoImageView);
			new HttpHelper().getQiNiuToken(new TokenResponse());
			break;
		default:
			break;
		}
	}

	/**
	 * Each crop gets its own millis-named output file in PHOTO_DIR, and the folder is recreated if
	 * it is missing. aspectX 2 and aspectY 2 ask for a 1:1 selection, which is scaled to 100 by
	 * 100 pixels and written as JPEG to mCacheFile.
	 */
	public void startPhotoZoom(Uri uri) {
		String fileName = System.currentTimeMillis() + ".jpg";
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
		}
		mCacheFile = new File(PHOTO_DIR, fileName);
		XLog.e("imusic",
				"cache file:" + mCacheFile.getAbsolutePath());

		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String path = Utils.getPath(context, uri);
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("output", Uri.fromFile(mCacheFile));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, CROP_PHOTO);
	}

	/**
	 * Shows a long toast, then uploads the file at path with the given token and a null key.
	 * MyUpCompletionHandler receives the outcome.
	 */
	private void uploadMedia(String path, String token) {
		UploadManager uploadManager = new UploadManager();
		ToastUtils.showLongMsg("正在保存头像！");
		uploadManager.put(path, null, token, new MyUpCompletionHandler(), null);
	}

	/**
	 * On "error" 0, updateType 1 saves the avatar (avatarUrl) and 3 saves the sex (sexStr). Any
	 * other type is accepted without saving anything; a rejection shows the server's "msg".
	 */
	class Response extends AsyncHttpResponseHandler {

		/**
		 * 1 for the avatar and 3 for sex, as passed by the callers in this class.
		 */
		int updateType;

		public Response(int type) {
			super();
			updateType = type;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			XLog.i("change", "result:" + new String(responseBody));
			try {
				JSONObject response = new JSONObject(new String(responseBody));
				// A body that is not JSON, or that lacks "error", ends in the catch and changes
				// nothing.
				if (response.getInt("error") != 0) {
					showShortMsg(response.getString("msg"));
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			switch (updateType) {
			case 1:
				entity.setAvatar(avatarUrl);
				SharedPreferencesUtils.saveUserInfo(entity);
				break;
			case 3:// 性别
				entity.setSex(sexStr);
				SharedPreferencesUtils.saveUserInfo(entity);
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			showNetError(statusCode);
		}
	}

	/**
	 * After a successful upload, the reply's "url" becomes avatarUrl, is shown at once and is
	 * posted as the new avatar. Response(1) saves it into entity once the server accepts. If "url"
	 * is absent, optString yields an empty string.
	 */
	class MyUpCompletionHandler implements UpCompletionHandler {

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			if (!info.isOK()) {
				showShortMsg("头像上传失败");
				return;
			}
			avatarUrl = response.optString("url");
			ImageLoader.getInstance().displayImage(avatarUrl, photoImageView);
			new HttpHelper().changeUserInfo(null, avatarUrl, null, null, null, null,
					new Response(1));
		}
	}

	/**
	 * Here success means "status" 0, not "error" 0 as in Response. The token from "data" is
	 * stored, and the cropped file at cropPath is uploaded with it. Any other status shows "msg".
	 */
	class TokenResponse extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			XLog.i("pic_upload", "get upload token");
			try {
				JSONObject response = new JSONObject(new String(responseBody));
				int status = response.getInt("status");
				if (status == 0) {
					JSONObject data = response.getJSONObject("data");
					token = data.optString("token");
					uploadMedia(cropPath, token);// 上传的图片文件地址
				} else {
					showShortMsg(response.optString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {// 失败
			XLog.i("pic_upload",
					"get upload token failure:" + statusCode);
			showNetError(statusCode);
		}
	}

	@Override
	protected void onResume() {
		// Rereads the profile on every resume, so edits saved by the nickname and intro screens or
		// by Response appear here. An empty name, sex or intro leaves its label as the layout set
		// it.
		entity = SharedPreferencesUtils.getUserInfo();
		ImageLoader.getInstance().displayImage(entity.getAvatar(),
				photoImageView);
		if (!TextUtils.isEmpty(entity.getName())) {
			nickTextView.setText(entity.getName());
		}

		if (!TextUtils.isEmpty(entity.getSex())) {
			sexTextView.setText(entity.getSex());
		}

		if (!TextUtils.isEmpty(entity.getIntro())) {
			introTextView.setText(entity.getIntro());
		}
		super.onResume();
	}

}
