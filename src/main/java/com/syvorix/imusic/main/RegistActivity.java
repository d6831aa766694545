/*
 * Registers a phone number by sending the SMS code, the password and an empty invitation in a
 * single request. Requesting a code starts the same sixty-second Timer countdown as the login
 * screen, with the Timer thread and its UI-thread runnables sharing the seconds field. A success
 * response has its token saved, after which the screen closes; any other response shows the
 * server's message.
 */
package com.syvorix.imusic.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvorix.imusic.R;
import com.syvorix.imusic.base.BaseActivity;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.net.HttpHelper;
import com.syvorix.imusic.utils.XLog;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen that sends the phone, verification code and password together. On success
 * the token is stored and the screen closes without setting a result, unlike LoginActivity's
 * LOGIN_SUCCESS.
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener{
    Button submitButton;
    EditText phoneEdit,passWordEdit,verficationEdit;
    TextView verficationText;
    /**
     * A new Timer is made on each code request and cancelled at zero or in onDestroy.
     */
    Timer timer;
    /**
     * Counts down from 60 on the Timer thread, shown as 59 on the first immediate tick, and is
     * reset to 60 when it reaches 0.
     */
    int seconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initView();
    }

    private void initView(){
        submitButton = (Button)findViewById(R.id.regist_button);
        phoneEdit = (EditText)findViewById(R.id.regist_editText);
        passWordEdit = (EditText)findViewById(R.id.regist_password);
        verficationEdit = (EditText)findViewById(R.id.regist_editText2);
        verficationText = (TextView)findViewById(R.id.regist_textView4);
        submitButton.setOnClickListener(this);
        verficationText.setOnClickListener(this);
        findViewById(R.id.regist_imageView3).setOnClickListener(this);
        findViewById(R.id.regist_textView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.regist_imageView3 :
                finish();
                break;
            case R.id.regist_textView4:
                // No format check is made here, unlike the login screen: the countdown starts and
                // the request is sent even when the phone field is empty.
                verficationText.setClickable(false);
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer's thread, so label changes are posted to the UI
                        // thread.
                        seconds = seconds -1;
                        if(seconds>0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    verficationText.setText("重新获取("+seconds+")");
                                }
                            });
                        }else{
                            // Stops any further ticks and resets the counter for the next request.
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
                getVerification(phoneEdit.getText().toString());
                break;
            case R.id.regist_button:
                // No fields are checked for emptiness before sending, and the invitation is always
                // the empty string; the argument order is phone, code, then password.
                regist(phoneEdit.getText().toString(),verficationEdit.getText().toString(),passWordEdit.getText().toString(),"");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is null when no code was requested; cancelling it stops posts to a destroyed
        // screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows the server's msg; a body that is not JSON is only printed.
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
     * The fixed "imusic" argument is passed along with the user's input.
     */
    private void regist(String phone,String verficatonCode,String pwd,String invitation){
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.regist(phone, verficatonCode, pwd, invitation, "imusic", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    // An error value of 0 saves the token and then closes the screen; any other
                    // value shows the server's msg and keeps the input.
                    if(object.getInt("error")==0){
                        JSONObject data = object.getJSONObject("data");
                        String token = data.getString("token");
                        SharedPreferencesUtils.saveToken(token);
                        showShortMsg("注册成功");
                        finish();
                    }else{
                        showShortMsg(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or a missing key, ends here. The screen stays open.
                    e.printStackTrace();
                    showShortMsg("注册失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures pass only the status code to showNetError.
                showNetError(statusCode);
            }
        });
    }
}
