/*
 * Static toast helpers that use the application context App.context, so they need no activity;
 * callers choose a short or long message, or map an HTTP status code to a message.
 */
package com.syvorix.imusic.utils;

import android.widget.Toast;

import com.syvorix.imusic.base.App;

public class ToastUtils {
    public static void showMsg(String msg){
        Toast.makeText(App.context, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Only 500 and 404 get their own messages; every other code falls to the generic network error
     * text.
     */
    public static void showNetErrorMsg(int stateCode){
        switch (stateCode){
            case 500:
                Toast.makeText(App.context,"服务器故障",Toast.LENGTH_SHORT).show();
                break;
            case 404:
                Toast.makeText(App.context,"服务器未找到",Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(App.context,"网络异常",Toast.LENGTH_SHORT).show();
        }
    }
    public static void showLongMsg(String msg){
        Toast.makeText(App.context, msg, Toast.LENGTH_LONG).show();
    }
}
