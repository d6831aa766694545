/*
 * Wraps one shared AsyncHttpClient. Each public method packs its arguments into RequestParams and
 * hands them to post. post adds the token and joins the server_url resource with the path. Nothing
 * is parsed here; each caller's handler receives the raw body or the failure status.
 */
package com.syvorix.imusic.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syvorix.imusic.R;
import com.syvorix.imusic.base.App;
import com.syvorix.imusic.db.SharedPreferencesUtils;

/**
 * Every request of the app to its backend, whose address is the server_url string resource. Each
 * request carries the stored token, if any; null values are left out.
 */
public class HttpHelper {
	/**
	 * Static, so the short-lived HttpHelper instances that callers create per request all share
	 * one client.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Needs App.context, which App.onCreate sets; the path is appended directly, so a server_url
	 * ending in /api/ with live/list gives /api/live/list.
	 */
	private void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		// Put last, so it replaces any token key a caller may have put in params.
		params.put("token", SharedPreferencesUtils.getToken());
		client.post(App.context.getString(R.string.server_url) + path, params, handler);
	}

	public void getLiveRooms(int page, AsyncHttpResponseHandler handler) {
		// page is sent as text, like every number passed to the key-value constructor.
		post("live/list", new RequestParams("page", page), handler);
	}

	public void getVrVideoList(int page, AsyncHttpResponseHandler handler) {
		post("vr/list", new RequestParams("page", page), handler);
	}

	public void getVrCommentList(String vrId, int page, AsyncHttpResponseHandler handler) {
		// The constructor takes alternating keys and values: here vrId, then page.
		post("vr/comments", new RequestParams("vrId", vrId, "page", page), handler);
	}

	public void commentVr(String vrId, String comment, float score, AsyncHttpResponseHandler handler) {
		// score is the RatingBar value as a float, sent as its text form, e.g. 3.5.
		post("vr/comment", new RequestParams("vrId", vrId, "comment", comment, "score", score), handler);
	}

	public void getVerification(String phone, AsyncHttpResponseHandler handler) {
		// Asks the backend to send a code to the phone; registration, code login and phone
		// rebinding use the code it sends.
		post("user/code", new RequestParams("phone", phone), handler);
	}

	public void regist(String phone, String code, String password, String invitation, String alias,
			AsyncHttpResponseHandler handler) {
		post("user/register", new RequestParams("phone", phone, "code", code, "password", password,
				"invitation", invitation, "alias", alias), handler);
	}

	public void pwdLogin(String phone, String password, String alias, AsyncHttpResponseHandler handler) {
		post("user/login", new RequestParams("phone", phone, "password", password, "alias", alias), handler);
	}

	public void verificationLogin(String phone, String code, String alias, AsyncHttpResponseHandler handler) {
		post("user/login_code", new RequestParams("phone", phone, "code", code, "alias", alias), handler);
	}

	public void getUserInfo(AsyncHttpResponseHandler handler) {
		// Carries only the token, so the backend can tell the user from the token alone.
		post("user/info", new RequestParams(), handler);
	}

	public void changeUserInfo(String name, String avatar, String sex, String hobby, String education,
			String intro, AsyncHttpResponseHandler handler) {
		// Built with put calls, one per profile field, and sent with the token to user/update.
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("avatar", avatar);
		params.put("sex", sex);
		params.put("hobby", hobby);
		params.put("education", education);
		params.put("intro", intro);
		post("user/update", params, handler);
	}

	public void changePhone(String phone, String code, AsyncHttpResponseHandler handler) {
		post("user/phone", new RequestParams("phone", phone, "code", code), handler);
	}

	public void applyFeedback(String content, AsyncHttpResponseHandler handler) {
		post("feedback", new RequestParams("content", content), handler);
	}

	public void getQiNiuToken(AsyncHttpResponseHandler handler) {
		post("upload/token", new RequestParams(), handler);
	}

	/**
	 * type 1 creates a room named channelName with the cover at channelThumbnailUrl.
	 */
	public void liveRoomManage(int type, String channelName, String channelThumbnailUrl,
			AsyncHttpResponseHandler handler) {
		// type goes through the constructor; name and the cover URL are added after it, and post
		// adds the token.
		RequestParams params = new RequestParams("type", type);
		params.put("name", channelName);
		params.put("thumbnail", channelThumbnailUrl);
		post("live/manage", params, handler);
	}
}
