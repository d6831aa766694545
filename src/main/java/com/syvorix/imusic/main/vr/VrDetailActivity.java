/*
 * Shows one VR item with its comments in a pull-to-refresh list and lets the user reply. The item
 * arriving in the "entity" extra stays the first element of mDataList, with server comments after
 * it, and VRDetialAdapter renders that mixed list. Replying needs a saved token. Without one, the
 * login screen opens first, and a LOGIN_SUCCESS result leads straight to the comment screen. The
 * comment list is fetched again on every resume, so a new comment shows after returning.
 */
package com.syvorix.imusic.main.vr;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvorix.imusic.R;
import com.syvorix.imusic.adapter.VRDetialAdapter;
import com.syvorix.imusic.base.BaseActivity;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.entity.VREntity;
import com.syvorix.imusic.entity.VrComment;
import com.syvorix.imusic.main.LoginActivity;
import com.syvorix.imusic.net.HttpHelper;
import com.syvorix.imusic.utils.Constant;
import com.syvorix.imusic.utils.XLog;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VrDetailActivity extends BaseActivity implements View.OnClickListener {
	PullToRefreshListView pullToRefreshListView;
	ListView listView;
	/**
	 * Typed as Object so the VREntity header and the VrComment rows share one list. Index 0 is the
	 * header.
	 */
	List<Object> mDataList = new ArrayList<Object>();
	VREntity mEntity;
	VRDetialAdapter vrDetialAdapter;
	int page = 1;

	private final String TAG = "VrDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vr_detail);

		findViewById(R.id.btn_img_action_bar_imageView_left)
				.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.btn_img_action_bar_textView_middle);

		Intent intent = getIntent();
		// The caller supplies the VREntity under "entity". Its title and id feed the action bar
		// and every comment request.
		mEntity = (VREntity) intent.getSerializableExtra("entity");

		findViewById(R.id.vr_detail_reply_button).setOnClickListener(this);

		titleText.setText(mEntity.getTitle());

		findViewById(R.id.btn_img_action_bar_imageView_right).setVisibility(
				View.GONE);

		// Added before the adapter is built, so the item shows even before comments load.
		mDataList.add(mEntity);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.vr_detail_pull_listView);

		listView = pullToRefreshListView.getRefreshableView();

		vrDetialAdapter = new VRDetialAdapter(mDataList, context);
		listView.setAdapter(vrDetialAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vr_detail_reply_button:
			// A non-empty saved token counts as logged in.
			if (!TextUtils.isEmpty(SharedPreferencesUtils.getToken())) {
				Intent intent = new Intent(context, VrCommentActivity.class);
				intent.putExtra("vrId", mEntity.getId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				// Not logged in, so open login for Constant.LOGIN. onActivityResult takes
				// Constant.LOGIN_SUCCESS to mean success.
				startActivityForResult(intent, Constant.LOGIN);
			}
			break;

		case R.id.btn_img_action_bar_imageView_left:
			finish();
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constant.LOGIN && resultCode == Constant.LOGIN_SUCCESS) {
			Intent intent = new Intent(context, VrCommentActivity.class);
			intent.putExtra("vrId", mEntity.getId());
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// Runs on first show and on each return, requesting comments for this item's id with the
		// current page value.
		new HttpHelper().getVrCommentList(mEntity.getId(), page,
				new CommentListResponse());
		super.onResume();
	}

	class CommentListResponse extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			XLog.e(TAG, "comment:" + new String(responseBody));
			try {
				JSONObject jsonObject = new JSONObject(new String(responseBody));
				// Only "error" 0 replaces the list. It is cleared and the header re-added at index
				// 0, then each array element is parsed by Gson into a VrComment and appended. Any
				// other error value keeps the current list.
				if (jsonObject.getInt("error") == 0) {
					JSONArray array = jsonObject.getJSONArray("data");
					VrComment entity = null;
					Gson gson = new Gson();
					mDataList.clear();
					mDataList.add(mEntity);
					for (int i = 0; i < array.length(); i++) {
						entity = gson.fromJson(array.getJSONObject(i).toString(),
								VrComment.class);
						mDataList.add(entity);
						vrDetialAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			showNetError(statusCode);
		}
	}
}
