/*
 * Edits the user's signature. The box is prefilled from the locally stored UserEntity, and confirm
 * sends only the intro through changeUserInfo. On error 0 the Response handler writes the new
 * intro into that same entity, saves it back to preferences and closes the screen.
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
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.entity.UserEntity;
import com.syvorix.imusic.net.HttpHelper;
import com.syvorix.imusic.utils.XLog;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入签名
 */
public class UpdateIntroActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_intro);
        findViewById(R.id.btn_img_action_bar_imageView_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_img_action_bar_textView_middle)).setText("输入签名");
        ImageView submit = (ImageView) findViewById(R.id.btn_img_action_bar_imageView_right);
        submit.setImageResource(R.mipmap.icon_sure);
        submit.setOnClickListener(this);

        // Loaded once here and reused by Response to save the change, so it must be set before any
        // submit can happen.
        entity = SharedPreferencesUtils.getUserInfo();
        introEdit = (EditText) findViewById(R.id.update_intro_editText);
        introEdit.setText(entity.getIntro());
    }

    UserEntity entity;
    EditText introEdit;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_img_action_bar_imageView_left:
                finish();
                break;
            case R.id.btn_img_action_bar_imageView_right:
                String intro = introEdit.getText().toString();
                // An empty box makes confirm do nothing, with no message.
                if(!TextUtils.isEmpty(intro)){
                    HttpHelper helper = new HttpHelper();
                    // Intro goes in the sixth argument with null for the other five; the nickname
                    // screen uses the first position of the same call.
                    helper.changeUserInfo(null, null, null, null, null, intro, new Response());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inner class so the callbacks can reach entity, introEdit and the activity's helpers.
     */
    class Response extends AsyncHttpResponseHandler{

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            showNetError(statusCode);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            XLog.i("change", "intro result:" + new String(responseBody));
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                if (jsonObject.getInt("error") == 0) {
                    // The saved value is read from the edit box when the response arrives, and the
                    // whole entity is written back so other stored fields are kept.
                    entity.setIntro(introEdit.getText().toString());
                    SharedPreferencesUtils.saveUserInfo(entity);
                    finish();
                } else {
                    // Non-zero error shows the server's msg and leaves the screen open for another
                    // try.
                    showShortMsg(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                // Unparseable bodies only print the trace; nothing is saved and the screen stays
                // open.
                e.printStackTrace();
            }
        }
    }
}
