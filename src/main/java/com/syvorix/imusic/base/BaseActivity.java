/*
 * Base for the app's screens: sets context to the activity itself once created, and sends short
 * messages and network errors through ToastUtils.
 */
package com.syvorix.imusic.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.syvorix.imusic.utils.ToastUtils;

public class BaseActivity extends Activity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so subclass code after its own super call can use
        // context for intents.
        context = this;
    }

    public void showShortMsg(String msg) {
        ToastUtils.showMsg(msg);
    }

    public void showNetError(int statusCode) {
        ToastUtils.showNetErrorMsg(statusCode);
    }
}
