/*
 * App-wide constants: an alias type string, WeChat app ID and secret strings, and integer request
 * codes for city selection and login.
 */
package com.syvorix.imusic.utils;

public class Constant {
public static final String ALIAS_TYPE="imusic";
public static final String appID="YOUR_WECHAT_APP_ID";
public static final String appSecret="YOUR_WECHAT_APP_SECRET";

public static final int SELECT_CITY=100;
public static final int LOGIN=101;
public static final int LOGIN_SUCCESS=102;
}
