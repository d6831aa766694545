/*
 * Shows the phone number of the stored user and leads to UpdatePhoneActivity; the back arrow
 * closes the screen and the right action-bar icon is hidden.
 */
package com.syvorix.imusic.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvorix.imusic.R;
import com.syvorix.imusic.base.BaseActivity;
import com.syvorix.imusic.db.SharedPreferencesUtils;

/**
 * 账号与安全: the bound phone, whose row opens UpdatePhoneActivity.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        findViewById(R.id.btn_img_action_bar_imageView_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_img_action_bar_textView_middle)).setText("账号与安全");
        findViewById(R.id.btn_img_action_bar_imageView_right).setVisibility(View.GONE);
        phoneText = (TextView) findViewById(R.id.account_phone_textView);
        phoneText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        phoneText.setText("手机号码：" + SharedPreferencesUtils.getUserInfo().getPhone());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_phone_textView) {
            startActivity(new Intent(context, UpdatePhoneActivity.class));
        } else {
            finish();
        }
    }
}
