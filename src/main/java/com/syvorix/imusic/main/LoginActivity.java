/*
 * Logs a user in by phone with either a password or an SMS code, switching modes in place on the
 * same input field. A Timer thread counts down sixty seconds after each code request and posts
 * label updates to the UI thread, sharing the seconds field with those posted runnables. Both
 * login modes send their result to one LoginResponse handler, which either stores the token and
 * closes the screen or shows the server's message.
 */
package com.syvorix.imusic.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvorix.imusic.R;
import com.syvorix.imusic.base.BaseActivity;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.net.HttpHelper;
import com.syvorix.imusic.utils.Constant;
import com.syvorix.imusic.utils.XLog;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen with two modes that share one input. passWordEdit holds the password in password
 * mode and the verification code in the other mode. On success the token is stored and
 * Constant.LOGIN_SUCCESS is returned to the caller.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Label that switches modes; its text names the mode the next tap will switch to, not the
     * current one.
     */
    TextView loginType;
    EditText phoneEdit,passWordEdit;
    TextView verficationText;
    /**
     * A new Timer is created for each code request and cancelled either when the countdown reaches
     * zero or in onDestroy.
     */
    Timer timer;

    final int TYPE_VERIFICATION = 0;
    final int TYPE_PASSWORD = 1;
    /**
     * The screen starts in password mode; only a tap on textView3 changes LOGIN_TYPE, and login
     * reads it to pick the endpoint.
     */
    int LOGIN_TYPE = TYPE_PASSWORD;

    /**
     * Written by the Timer thread and read by the UI runnables. The first tick runs at once and
     * shows 59, and on the sixtieth tick it reaches 0, so the timer is cancelled and the value
     * goes back to 60.
     */
    int seconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView(){
        findViewById(R.id.textView2).setOnClickListener(this);
        loginType = (TextView)findViewById(R.id.textView3);
        loginType.setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
        phoneEdit = (EditText)findViewById(R.id.editText);
        passWordEdit = (EditText)findViewById(R.id.editText2);
        verficationText = (TextView)findViewById(R.id.textView4);
        verficationText.setOnClickListener(this);
        findViewById(R.id.imageView3).setOnClickListener(this);
        findViewById(R.id.textView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageView3 :
                finish();
                break;
            case R.id.textView :
                startActivity(new Intent(context,RegistActivity.class));
                break;
            case R.id.textView4 :
                // Only the length is checked: any 11 characters pass, digits or not, and anything
                // shorter or longer shows the format error.
                if(!TextUtils.isEmpty(phoneEdit.getText().toString()) && phoneEdit.getText().toString().length()==11){
                    // Disabling the label stops a second tap from starting another Timer while one
                    // is running; it is enabled again on the UI thread when the countdown ends.
                    verficationText.setClickable(false);
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the Timer's background thread, so every change to the
                            // view is posted with runOnUiThread.
                            seconds = seconds -1;
                            if(seconds>0){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        verficationText.setText("重新获取("+seconds+")");
                                    }
                                });
                            }else{
                                // Cancel stops any further ticks, and the reset makes the next
                                // request count down from 60 again.
                                timer.cancel();
                                seconds = 60;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        verficationText.setText(R.string.get_verification_num);
                                        verficationText.setClickable(true);
                                    }
                                });
                            }
                        }
                    },0,1000);
                    // The countdown is started before the request is sent and keeps running
                    // whether or not the request succeeds.
                    getVerification(phoneEdit.getText().toString());
                }else{
                    showShortMsg("手机号格式错误");
                }
                break;
            case R.id.button :
                // The second field's text goes to login as a password or as a code, depending on
                // LOGIN_TYPE at the moment of the tap.
                if(!TextUtils.isEmpty(phoneEdit.getText().toString()) && !TextUtils.isEmpty(passWordEdit.getText().toString())){
                    login(LOGIN_TYPE,phoneEdit.getText().toString(),passWordEdit.getText().toString());
                }else{
                    showShortMsg("数据未填写完整");
                }
                break;
            case R.id.textView2 :
                startActivity(new Intent(context,RegistActivity.class));
                break;
            case R.id.textView3 :
                // Each switch clears the field so that text typed for one mode is never sent in
                // the other, and it changes the input type between masked text and numbers.
                if(LOGIN_TYPE == TYPE_VERIFICATION){
                    LOGIN_TYPE = TYPE_PASSWORD;
                    verficationText.setVisibility(View.GONE);
                    passWordEdit.setText("");
                    passWordEdit.setHint(R.string.input_password);
                    passWordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    loginType.setText("验证码登录");
                }else{
                    LOGIN_TYPE = TYPE_VERIFICATION;
                    verficationText.setVisibility(View.VISIBLE);
                    passWordEdit.setText("");
                    passWordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    passWordEdit.setHint(R.string.input_verification_num);
                    loginType.setText("密码登录");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is still null if no code was ever requested; cancelling it stops ticks from
        // posting updates after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows the server's msg whatever its content; a body that is not valid JSON is only printed,
     * and the user sees nothing.
     */
    private void getVerification(String phone){
        XLog.i("DATA","Phone:"+phone);
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.getVerification(phone, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                XLog.i("DATA",new String(responseBody));
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    showShortMsg(jsonObject.getString("msg"));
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

    /**
     * The same "imusic" argument goes to both endpoints; a loginType that matches neither constant
     * sends no request at all.
     */
    private void login(int loginType,String phone,String code){
        if(loginType == TYPE_VERIFICATION){
            HttpHelper httpHelper = new HttpHelper();
            httpHelper.verificationLogin(phone,code,"imusic",new LoginResponse());
        }else if(loginType == TYPE_PASSWORD){
            HttpHelper httpHelper = new HttpHelper();
            httpHelper.pwdLogin(phone,code,"imusic",new LoginResponse());
        }
    }

    class LoginResponse extends AsyncHttpResponseHandler{
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // the body carries the session token, so only the status is logged
            XLog.e("DATA","登录："+statusCode);
            try {
                JSONObject object = new JSONObject(new String(responseBody));
                // An error value of 0 means success; any other value shows the server's msg and
                // leaves the entered text in place.
                if(object.getInt("error")==0){
                    JSONObject data = object.getJSONObject("data");
                    String token = data.getString("token");
                    // The token is saved before setResult and finish, so it is already stored when
                    // the caller receives LOGIN_SUCCESS.
                    SharedPreferencesUtils.saveToken(token);
                    showShortMsg("登录成功");
                    setResult(Constant.LOGIN_SUCCESS);
                    finish();
                }else{
                    showShortMsg(object.getString("msg"));
                }
            } catch (Exception e) {
                // Every exception, including a missing key, ends here. The screen stays open.
                e.printStackTrace();
                showShortMsg("登录失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // HTTP or network failures pass only the status code to showNetError.
            showNetError(statusCode);
        }
    }
}
