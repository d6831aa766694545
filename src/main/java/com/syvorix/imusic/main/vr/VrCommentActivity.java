/*
 * Posts the typed comment and the RatingBar score through HttpHelper.commentVr. The screen closes
 * only when the backend answers with error 0. The backend's msg is shown as a toast either way,
 * and a transport failure shows the network error for its status code instead.
 */
package com.syvorix.imusic.main.vr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvorix.imusic.R;
import com.syvorix.imusic.base.BaseActivity;
import com.syvorix.imusic.net.HttpHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写评论: a comment and a score on the VR video of the "vrId" extra.
 */
public class VrCommentActivity extends BaseActivity implements View.OnClickListener {

	EditText commentEdit;
	RatingBar ratingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vr_comment);
		findViewById(R.id.btn_img_action_bar_imageView_left).setOnClickListener(this);
		((TextView) findViewById(R.id.btn_img_action_bar_textView_middle)).setText("写评论");
		ImageView submit = (ImageView) findViewById(R.id.btn_img_action_bar_imageView_right);
		submit.setImageResource(R.mipmap.icon_sure);
		submit.setOnClickListener(this);
		commentEdit = (EditText) findViewById(R.id.vr_comment_editText);
		ratingBar = (RatingBar) findViewById(R.id.vr_comment_ratingBar);
	}

	@Override
	public void onClick(View v) {
		// The left arrow finishes; the only other listener is the submit icon.
		if (v.getId() == R.id.btn_img_action_bar_imageView_left) {
			finish();
		} else if (TextUtils.isEmpty(commentEdit.getText().toString())) {
			showShortMsg("您还未输入评论！");
		} else {
			new HttpHelper().commentVr(getIntent().getStringExtra("vrId"), commentEdit.getText().toString(),
					ratingBar.getRating(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						// The body is read as a JSON object with msg and error keys; a body that
						// is not such JSON ends in the catch, with no toast and the screen still
						// open.
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						showShortMsg(jsonObject.getString("msg"));
						// A nonzero error keeps the screen open with the text in place, so the
						// user can edit and send again.
						if (jsonObject.getInt("error") == 0) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showNetError(statusCode);
				}
			});
		}
	}
}
