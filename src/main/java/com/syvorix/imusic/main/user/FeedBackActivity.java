/*
 * Feedback screen with a text box and a confirm icon in the action bar. Submitting non-empty text
 * sends it through HttpHelper.applyFeedback, and the inner Response handler closes the screen when
 * the server reports error 0 or shows the server's msg otherwise. Empty input shows a prompt and
 * sends nothing.
 */
package com.syvorix.imusic.main.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvorix.imusic.R;
import com.syvorix.imusic.base.BaseActivity;
import com.syvorix.imusic.net.HttpHelper;
import com.syvorix.imusic.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        findViewById(R.id.btn_img_action_bar_imageView_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_img_action_bar_textView_middle)).setText("意见反馈");
        // The right action-bar image is reused as the submit button with the confirm icon.
        ImageView submit = (ImageView) findViewById(R.id.btn_img_action_bar_imageView_right);
        submit.setImageResource(R.mipmap.icon_sure);
        submit.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.feed_back_editText);
    }

    EditText editText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_img_action_bar_imageView_left:
                finish();
                break;
            case R.id.btn_img_action_bar_imageView_right:
                String content = editText.getText().toString();
                // TextUtils.isEmpty does not trim, so text made only of spaces is still sent.
                if(!TextUtils.isEmpty(content)){
                    HttpHelper helper = new HttpHelper();
                    helper.applyFeedback(content, new Response());
                }else{
                    showShortMsg("您还未输入宝贵建议！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inner class so the callbacks can call the activity's finish and the BaseActivity message
     * helpers directly.
     */
    class Response extends AsyncHttpResponseHandler{
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                // Success needs both an HTTP success and error 0 in the body; other error values
                // keep the screen open with the server's message.
                if(jsonObject.getInt("error") == 0){
                    showShortMsg("感谢您的宝贵建议！");
                    finish();
                }else{
                    ToastUtils.showMsg(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                // A body that is not valid JSON only prints the trace; no message is shown and the
                // screen stays open.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            showNetError(statusCode);
        }
    }
}
