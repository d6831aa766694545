/*
 * Lets the user set a new phone number after proving it with a verification code: tapping the
 * get-code view disables it, starts a countdown on it and asks the server for a code.
 * getVerification's success handler stores the code the server returns in verification. The submit
 * button compares that stored code with the typed one and calls changePhone only when they match.
 * On error 0, changePhone saves the phone locally and finishes the hosting activity. Timer ticks
 * run off the UI thread, post label changes back to it, and onDestroy cancels the timer.
 */
package com.syvorix.imusic.main.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvorix.imusic.R;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.entity.UserEntity;
import com.syvorix.imusic.net.HttpHelper;
import com.syvorix.imusic.utils.ToastUtils;
import com.syvorix.imusic.utils.XLog;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新号码，验证码下一步
 */
public class UpdatePhoneFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public UpdatePhoneFragment2() {
    }

    EditText phoneEdit;
    EditText verificationEdit;
    TextView getVerificationBtn;
    Button submitBtn;

    UserEntity entity;
    /**
     * Shared by the click handler and the timer thread; the timer is created on each get-code tap
     * and cancelled when the countdown ends or the fragment is destroyed.
     */
    Timer timer;
    /**
     * Counts down from 60 and is reset to 60 when it reaches zero, so the next request starts a
     * full countdown.
     */
    int seconds = 60;

    /**
     * Empty until a code response arrives, and cleared again after a mismatch, so a wrong entry
     * forces a new request.
     */
    String verification = "";   //获取的验证码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_phone_fragment2, container, false);
        view.findViewById(R.id.btn_img_action_bar_imageView_left).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.btn_img_action_bar_textView_middle)).setText("更换手机号码");
        view.findViewById(R.id.btn_img_action_bar_imageView_right).setVisibility(View.GONE);

        phoneEdit = (EditText) view.findViewById(R.id.account_fragment2_editText);
        verificationEdit = (EditText) view.findViewById(R.id.account_fragment2_editText2);
        getVerificationBtn = (TextView) view.findViewById(R.id.account_fragment2_textView);
        getVerificationBtn.setOnClickListener(this);
        submitBtn = (Button) view.findViewById(R.id.account_fragment2_next_btn);
        submitBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // If the saved user already has a phone, this pops the fragment back stack; otherwise
            // it finishes the activity, since UpdatePhoneActivity shows this fragment as its first
            // screen when no phone is saved.
            case R.id.btn_img_action_bar_imageView_left:
                entity = SharedPreferencesUtils.getUserInfo();
                if(!TextUtils.isEmpty(entity.getPhone())){
                    getFragmentManager().popBackStack();
                }else{
                    getActivity().finish();
                }
                break;
            case R.id.account_fragment2_textView:
                String phone = phoneEdit.getText().toString();
                // Disabling the view before scheduling stops a second tap from starting another
                // timer during the countdown; the last tick re-enables it.
                getVerificationBtn.setClickable(false);
                timer = new Timer();
                // Delay 0 and period 1000 ms: the first tick runs at once and turns 60 into 59, so
                // the label shows 59 immediately; the 60th tick brings seconds to 0 and takes the
                // else branch.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        seconds--;
                        if (seconds > 0) {
                            // Tick runs on the Timer's background thread, so view updates are
                            // posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getVerificationBtn.setText("重新获取(" + seconds + ")");
                                }
                            });
                        } else {
                            timer.cancel();
                            seconds = 60;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getVerificationBtn.setText(R.string.get_verification_num);
                                    getVerificationBtn.setClickable(true);
                                }
                            });
                        }
                    }
                }, 0, 1000);
                // The request is sent right after the countdown starts, and the countdown runs
                // whatever the request's outcome.
                getVerification(phone);
                break;
            case R.id.account_fragment2_next_btn:
                // The isEmpty check matters because an empty input would otherwise equal the empty
                // initial code and pass.
                if (!TextUtils.isEmpty(verification) && verification.equals(verificationEdit.getText().toString())) {
                    changePhone(phoneEdit.getText().toString(), verificationEdit.getText().toString());
                } else {
                    ToastUtils.showMsg("验证码不正确，请重新获取");
                    verification = "";
                }
                break;

            default:
                break;
        }
    }

    private void getVerification(String phone) {
        XLog.i("DATA", "Phone:" + phone);
        HttpHelper helper = new HttpHelper();
        helper.getVerification(phone, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                XLog.i("DATA", new String(responseBody));
                try {
                    // Expects a "msg" string and a "data" object holding "proving"; a
                    // JSONException only prints the trace and leaves verification unchanged.
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    ToastUtils.showMsg(jsonObject.getString("msg"));
                    verification = jsonObject.getJSONObject("data").getString("proving");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showNetErrorMsg(statusCode);
            }
        });
    }


    @Override
    public void onDestroy() {
        // Null until the first get-code tap; cancelling stops ticks that would otherwise touch the
        // views of a destroyed fragment.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * phone is final because the anonymous handler reads it to save the number after success.
     */
    private void changePhone(final String phone, String code){
        HttpHelper helper = new HttpHelper();
        helper.changePhone(phone, code, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // error 0 means success: the phone is saved to preferences so later
                    // getUserInfo calls see it, then the activity closes; any other value only
                    // shows the server's msg.
                    if(jsonObject.getInt("error") == 0){
                        ToastUtils.showMsg(jsonObject.getString("msg"));
                        SharedPreferencesUtils.savePhone(phone);
                        getActivity().finish();
                    }else{
                        ToastUtils.showMsg(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showNetErrorMsg(statusCode);
            }
        });
    }
}
