package com.syvorix.imusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;
import com.syvorix.imusic.base.App;
import com.syvorix.imusic.main.LoginActivity;
import com.syvorix.imusic.main.RegistActivity;
import com.syvorix.imusic.net.HttpHelper;

import cz.msebera.android.httpclient.Header;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Starts the backend stand-in once, at the address the app is set to, and drives the screens. */
public class TestSupport {
    public static final String PASSWORD = "secret1";
    /** The running backend; a test that stops it sets this to null, and startBackend starts a new one. */
    public static HttpServer server;

    public static void startBackend() throws Exception {
        if (server == null) {
            server = Backend.start(Uri.parse(App.context.getString(R.string.server_url)).getPort());
        }
    }

    /** Runs the main looper until the condition holds, as answers come in from the backend. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger dragged distance pixels down (up when negative) across the view. */
    public static void pull(View view, float distance) {
        long now = SystemClock.uptimeMillis();
        float y = distance > 0 ? 10 : 10 - distance;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, y + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, y + distance, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code the backend sends to the phone, as its text message would bring it. */
    public static String code(String phone) throws Exception {
        String[] code = new String[1];
        new HttpHelper().getVerification(phone, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                code[0] = new Gson().fromJson(new String(responseBody), JsonObject.class)
                        .getAsJsonObject("data").get("proving").getAsString();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
        await(() -> code[0] != null);
        return code[0];
    }

    /** Registers the phone through RegistActivity, which stores the new token. */
    public static void register(String phone) throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.regist_editText, phone);
        type(regist, R.id.regist_password, PASSWORD);
        type(regist, R.id.regist_editText2, code(phone));
        click(regist, R.id.regist_button);
        await(regist::isFinishing);
    }

    /** Logs in by password on the LoginActivity and waits for its result. */
    public static void login(LoginActivity login, String phone) throws Exception {
        type(login, R.id.editText, phone);
        type(login, R.id.editText2, PASSWORD);
        click(login, R.id.button);
        await(login::isFinishing);
    }
}
