/*
 * Static wrappers over two private preference files reached through App.context, which must be
 * non-null before any call. "vrCache" maps video ids to downloaded-file URIs. "config" holds the
 * clean-login flag, the stored version code, the user profile fields and the token. Every method
 * fetches the file anew and writes with commit, which is synchronous, so a read right after a save
 * sees the new value.
 */
package com.syvorix.imusic.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.syvorix.imusic.base.App;
import com.syvorix.imusic.entity.UserEntity;

public class SharedPreferencesUtils {

	private static final String VR_CACHE = "vrCache";
	private static final String CONFIG = "config";

	/**
	 * The raw video id is the key, so each id holds one path and saving again overwrites it.
	 */
	public static void saveVrPath(String id, String path) {
		SharedPreferences config = App.context.getSharedPreferences(VR_CACHE, Context.MODE_PRIVATE);
		Editor editor = config.edit();
		editor.putString(id, path);
		editor.commit();
	}

	public static String getVrPath(String id) {
		SharedPreferences config = App.context.getSharedPreferences(VR_CACHE, Context.MODE_PRIVATE);
		// Returns "" rather than null when the id is absent, so callers test with
		// TextUtils.isEmpty.
		return config.getString(id, "");
	}

	public static Boolean getCleanLoginSign() {
		SharedPreferences config = App.context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		// Returns false when the flag has never been saved.
		return config.getBoolean("cleanSign", false);
	}

	public static void saveCleanLoginSign(boolean signed) {
		SharedPreferences config = App.context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		Editor editor = config.edit();
		editor.putBoolean("cleanSign", signed);
		editor.commit();
	}

	// 保存当前程序版本码
	public static void saveVersionCode(int versionCode) {
		SharedPreferences config = App.context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		Editor editor = config.edit();
		editor.putInt("versionCode", versionCode);
		editor.commit();
	}

	// 获取已保存的程序版本码
	public static int getNativeVersionCode() {
		SharedPreferences config = App.context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		// Returns 0 when no version code has been stored yet.
		return config.getInt("versionCode", 0);
	}

	/**
	 * All profile fields go into one editor and are written in a single commit, replacing any
	 * earlier values under the same keys.
	 */
	public static void saveUserInfo(UserEntity user) {
		SharedPreferences config = App.context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		Editor editor = config.edit();
		editor.putString("phone", user.getPhone());
		editor.putBoolean("have_pass", user.isHave_pass());
		editor.putInt("education", user.getEducation());
		editor.putString("hobby", user.getHobby());
		editor.putString("sex", user.getSex());
		editor.putString("avatar", user.getAvatar());
		editor.putString("name", user.getName());
		editor.putString("intro", user.getIntro());
		editor.putString("invitation", user.getInvitation());
		editor.putBoolean("invitation_code", user.isInvitation_code());
		editor.putString("invitation_str", user.getInvitation_str());
		editor.putString("qrhref", user.getQrhref());
		editor.putString("wxshare_title", user.getWxshare_title());
		editor.putString("wxshare_desc", user.getWxshare_desc());
		editor.putString("wxshare_img", user.getWxshare_img());
		editor.putString("wxshare_href", user.getWxshare_href());
		editor.commit();
	}

	/**
	 * Writes only the "phone" key that saveUserInfo also writes, leaving the other profile fields
	 * as they were.
	 */
	public static void savePhone(String phone) {
		SharedPreferences config = App.context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		Editor editor = config.edit();
		editor.putString("phone", phone);
		editor.commit();
	}

	/**
	 * Defaults when a key is absent: phone is null, education is -1, both booleans are false, and
	 * every other string is "".
	 */
	public static UserEntity getUserInfo() {
		SharedPreferences config = App.context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		UserEntity user = new UserEntity();
		user.setPhone(config.getString("phone", null));
		user.setHave_pass(config.getBoolean("have_pass", false));
		user.setEducation(config.getInt("education", -1));
		user.setHobby(config.getString("hobby", ""));
		user.setSex(config.getString("sex", ""));
		user.setAvatar(config.getString("avatar", ""));
		user.setName(config.getString("name", ""));
		user.setIntro(config.getString("intro", ""));
		user.setInvitation(config.getString("invitation", ""));
		user.setInvitation_code(config.getBoolean("invitation_code", false));
		user.setInvitation_str(config.getString("invitation_str", ""));
		user.setQrhref(config.getString("qrhref", ""));
		user.setWxshare_title(config.getString("wxshare_title", ""));
		user.setWxshare_desc(config.getString("wxshare_desc", ""));
		user.setWxshare_img(config.getString("wxshare_img", ""));
		user.setWxshare_href(config.getString("wxshare_href", ""));
		return user;
	}

	public static void saveToken(String token) {
		SharedPreferences config = App.context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		Editor editor = config.edit();
		editor.putString("token", token);
		editor.commit();
	}

	public static String getToken() {
		SharedPreferences config = App.context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		// Returns null when no token has been saved.
		return config.getString("token", null);
	}
}
