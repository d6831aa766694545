/*
 * Host for the phone-change flow: it reads the stored user once and puts UpdatePhoneFragment1 in
 * the container when a phone is already saved, or UpdatePhoneFragment2 to enter a number directly
 * when none is.
 */
package com.syvorix.imusic.main.user;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvorix.imusic.R;
import com.syvorix.imusic.base.BaseActivity;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.entity.UserEntity;
import com.syvorix.imusic.main.fragment.UpdatePhoneFragment1;
import com.syvorix.imusic.main.fragment.UpdatePhoneFragment2;

/**
 * 更换手机号码
 */
public class UpdatePhoneActivity extends BaseActivity {

    public static final int NO_PHONE = 1;
    public static final int HAVE_PHONE = 2;
    /**
     * Records which branch onCreate took; it starts as NO_PHONE and is set on both branches.
     */
    int PHONE_STATE = NO_PHONE;

    UserEntity entity;

    Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        entity = SharedPreferencesUtils.getUserInfo();
        if(!TextUtils.isEmpty(entity.getPhone())){
            PHONE_STATE = HAVE_PHONE;
            mFragment = new UpdatePhoneFragment1();
            replaceView(mFragment);
        }else{
            PHONE_STATE = NO_PHONE;
            mFragment = new UpdatePhoneFragment2();
            replaceView(mFragment);
        }

    }

    /**
     * Replaces the container content without adding to the back stack, so this first fragment is
     * not popped by back; commit schedules the transaction rather than running it at once.
     */
    private void replaceView(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.update_phone_container, fragment);
        fragmentTransaction.commit();
    }
}
