/*
 * Lets the user name a live room, optionally choose a cover image, and create the room before
 * opening the publishing screen with the returned channel id. A cover comes from the gallery or
 * the camera. It goes through the system crop activity, is uploaded to Qiniu with a token fetched
 * from the server, and the returned URL is kept in coverUrl. The steps run in order across
 * activity results and async callbacks: selectImage, onActivityResult for the photo or camera
 * request, startPhotoZoom, onActivityResult for the crop, TokenResponse, uploadMedia, then
 * MyUpCompletionHandler. They pass state through the mCurrentPhotoFile, mCacheFile, cropPath,
 * token and coverUrl fields.
 */
package com.syvorix.imusic.ulive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.syvorix.imusic.R;
import com.syvorix.imusic.base.BaseActivity;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.net.HttpHelper;
import com.syvorix.imusic.ulive.upload.PublishDemo4X264;
import com.syvorix.imusic.utils.ToastUtils;
import com.syvorix.imusic.utils.Utils;
import com.syvorix.imusic.utils.XLog;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLiveActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the file the camera writes into, or the file resolved from a gallery pick;
	 * onActivityResult reads it back to start cropping.
	 */
	private File mCurrentPhotoFile;
	private String FileName;
	ImageView photoImage;
	EditText roomName;
	
	String token;
	String cropPath;
	String coverUrl;
	/**
	 * Crop output target, recreated in each startPhotoZoom call; the CROP_PHOTO branch reads its
	 * path, so a crop must have been started first.
	 */
	private File mCacheFile;


	/**
	 * Request codes that onActivityResult switches on to tell the three started activities apart;
	 * they must stay distinct from each other.
	 */
	private final int SELECT_PHOTO = 100;
	private final int SELECT_CAMERA = 101;
	private final int CROP_PHOTO = 102;
	/**
	 * Shared folder on external storage for camera shots and crop outputs, created on demand
	 * before each write.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/CameraCache");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_live);
		findViewById(R.id.close_button_imageView).setOnClickListener(this);
		findViewById(R.id.create_room_button).setOnClickListener(this);
		roomName=(EditText) findViewById(R.id.create_room_editText);
		photoImage=(ImageView) findViewById(R.id.create_room_user_photo_imageView);
		findViewById(R.id.change_title_page_imageButton).setOnClickListener(this);
		// The user's avatar serves as the preview until a cropped cover replaces it.
		if (!TextUtils.isEmpty(SharedPreferencesUtils.getUserInfo().getAvatar())) {
			ImageLoader.getInstance().displayImage(
					SharedPreferencesUtils.getUserInfo().getAvatar(), photoImage);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_button_imageView:
			finish();
			break;
		case R.id.change_title_page_imageButton:
			selectImage();
			break;
		case R.id.create_room_button:
			// Only a zero-length name is rejected; a name of spaces still passes this check.
			if(!TextUtils.isEmpty(roomName.getText().toString())){
				// coverUrl is set only in MyUpCompletionHandler, so until the cover upload
				// completes this passes null.
				createLiveRoom(roomName.getText().toString(),coverUrl);
			}else {
				showShortMsg("您还没给房间命名！");
			}
			break;
		}

	}
	/**
	 * Dialog item 0 opens a document picker and item 1 the camera; both results return through
	 * onActivityResult.
	 */
	public void selectImage() {
		String[] items = { "相册", "拍照" };
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: {
					Intent intent = new Intent();
					// 开启Pictures画面Type设定为image
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// 低版本用ACTION_GET_CONTENT，否则用ACTION_OPEN_DOCUMENT
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
						
						intent.setAction(Intent.ACTION_GET_CONTENT);
					}else{
						intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
					}
					// 取得相片后返回本画面
					startActivityForResult(intent, SELECT_PHOTO);
					break;
				}
				case 1:
					// 开启照相机
					// 先验证手机是否有sdcard
					String status = Environment.getExternalStorageState();
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						if (!PHOTO_DIR.exists()) {
							PHOTO_DIR.mkdirs();// 创建照片的存储目录
						}
						// A millisecond timestamp gives each capture its own file name in
						// PHOTO_DIR.
						FileName = System.currentTimeMillis() + ".jpg";
						mCurrentPhotoFile = new File(PHOTO_DIR, FileName);

						final Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE, null);
						// 把文件地址转换成Uri格式
						Uri uri = Uri.fromFile(mCurrentPhotoFile);
						// 设置系统相机拍摄照片完成后图片文件的存放地址
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

						startActivityForResult(intent, SELECT_CAMERA);
					} else {
						showShortMsg("没有SD卡");
					}
					break;
				}
			}
		}).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_CANCELED is filtered out; any other result code goes on to the branches
		// below.
		if(resultCode!=RESULT_CANCELED){
			switch (requestCode) {
			case SELECT_PHOTO: // 相册
				Uri originalUri = data.getData();
				// The picked content Uri is turned into a file path so that cropping can be handed
				// a file Uri.
				String selectedImagePath = Utils.getPath(context, originalUri);
				mCurrentPhotoFile = new File(selectedImagePath);
						startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
				break;
				
			case SELECT_CAMERA: // 相机，要先保存到本地
				// If the field is null, as it is after the activity has been recreated, a fresh
				// timestamped name is made before cropping.
				if (mCurrentPhotoFile == null || !mCurrentPhotoFile.exists()) {
					FileName = System.currentTimeMillis() + ".jpg";
					mCurrentPhotoFile = new File(PHOTO_DIR, FileName);
					}
					XLog.e("imusic","my uri:"+Uri.fromFile(mCurrentPhotoFile));
					startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
				break;
	
			case CROP_PHOTO: // 剪切图片返回
				// 从缓存文件取裁剪后的图片路径
				cropPath = mCacheFile.getAbsolutePath();
				XLog.i("imusic", "image url:" + cropPath);
				ImageLoader.getInstance().displayImage("file://" + cropPath, photoImage);
				// Starts the chain: token request, then uploadMedia, then MyUpCompletionHandler
				// sets coverUrl.
				new HttpHelper().getQiNiuToken(new TokenResponse());
				break;
	
			}
		}
	}
	/**
	 * Each call makes a new cache file and starts the system crop activity, which writes its
	 * result to that file rather than returning it in the intent.
	 */
	public void startPhotoZoom(Uri uri) {
		String fileName = System.currentTimeMillis() + ".jpg";
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
		}
		mCacheFile = new File(PHOTO_DIR, fileName);
		XLog.e("imusic", "cache file:" + mCacheFile.getAbsolutePath());
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String path = Utils.getPath(context, uri);
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		intent.setDataAndType(uri, "image/*");
		// 裁剪参数，结果写入缓存文件
		intent.putExtra("crop", "true");
		// An aspect of 2 by 2 is a square crop, scaled to a 100 by 100 pixel output.
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCacheFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(intent, CROP_PHOTO);
	}
	/**
	 * Shows a notice, then uploads the file with the given token and no key or options; the
	 * outcome arrives in MyUpCompletionHandler.
	 */
	private void uploadMedia(String path, String token) {
		UploadManager uploadManager = new UploadManager();
		ToastUtils.showLongMsg("正在保存封面！");
		uploadManager.put(path, null, token, new MyUpCompletionHandler(), null);
	}
	
	/**
	 * Sends action code 1 with the name and thumbnail URL. This reply signals success with error
	 * equal to 0 under the key "error", whereas the token reply uses "status".
	 */
	private void createLiveRoom(String channelName,String channelThumbnailUrl){
		new HttpHelper().liveRoomManage(1, channelName, channelThumbnailUrl,new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showNetError(statusCode);
				
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					JSONObject jsonObject=new JSONObject(new String(responseBody));
					XLog.e("IMUSIC_CHANNEL", "create  channelId:"+jsonObject.toString());
					// A missing "error" or "data" field throws JSONException, which is only
					// logged, so the user sees no message.
					if(jsonObject.getInt("error")==0){
						String channelId=jsonObject.getJSONObject("data").getString("channel_id");
						Intent intent=new Intent();
						intent.setClass(context,PublishDemo4X264.class);
						intent.putExtra("channelId" ,channelId);
						startActivity(intent);
						// Finishing removes this screen, so going back from the publishing screen
						// skips it.
						finish();
					}else {
						showShortMsg(jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	

	/**
	 * Handles the upload token reply. On status 0 it uploads the cropped file at cropPath.
	 */
	class TokenResponse extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			XLog.i("pic_upload", "get upload token");
			try {
				JSONObject jsonObject = new JSONObject(new String(responseBody));
				int status = jsonObject.getInt("status");
				if (status == 0) {
					token = jsonObject.getJSONObject("data").optString("token");
					uploadMedia(cropPath, token);
				} else {
					showShortMsg(jsonObject.optString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			XLog.i("pic_upload", "get upload token failure:" + statusCode);
			showNetError(statusCode);

		}

	}
	/**
	 * On failure it shows a message and leaves coverUrl as it was; on success it stores the URL
	 * and shows the uploaded image in place of the local preview.
	 */
	class MyUpCompletionHandler implements UpCompletionHandler {
		
		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			if (!info.isOK()) {
				showShortMsg("封面上传失败");
				return;
			}
			XLog.e("IMUSIC_CHANNEL", "封面保存成功");
			// This is the only place coverUrl is assigned. It becomes an empty string if the
			// response has no "url".
			coverUrl=response.optString("url");
			ImageLoader.getInstance().displayImage(coverUrl,photoImage);
		}

	}
	
	
}
