/*
 * Shows the personal centre: the user's avatar, name and phone, plus rows that open account,
 * feedback and profile-setting screens, clear the local cache or log out. On creation the view
 * requests fresh user info over HTTP, displays it and saves it through SharedPreferencesUtils.
 * onResume repaints from the saved copy whenever that copy has a non-empty name. Clearing the
 * cache and logging out first ask for confirmation in a dialog, and the dialog's listeners all
 * share the dialog field.
 */
package com.syvorix.imusic.main.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvorix.imusic.R;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.entity.UserEntity;
import com.syvorix.imusic.main.MainActivity;
import com.syvorix.imusic.main.user.AccountActivity;
import com.syvorix.imusic.main.user.FeedBackActivity;
import com.syvorix.imusic.main.user.UserInfoSettingActivity;
import com.syvorix.imusic.net.HttpHelper;
import com.syvorix.imusic.utils.ToastUtils;
import com.syvorix.imusic.utils.Utils;
import com.syvorix.imusic.utils.XLog;
import com.syvorix.imusic.widget.DialogFactoty;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Last profile parsed from the server response; written only in UserInfoResponse.
     */
    UserEntity userEntity;
    private ImageView photoImageView;
    private TextView nickTextView;
    private TextView idTextView;
    /**
     * Confirmation dialog currently shown; set when the cache or logout row is tapped, and
     * dismissed by whichever listener the user presses.
     */
    AlertDialog dialog;

    public MineFragment() {

    }

    /**
     * The profile request is sent before the image and text views are looked up. The handler is
     * created on the main thread, so its callbacks are posted there and can only run after this
     * method has returned and the fields are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // The left action-bar button is made invisible rather than gone, so it keeps its space in
        // the layout.
        view.findViewById(R.id.btn_img_action_bar_imageView_left).setVisibility(View.INVISIBLE);
        ((TextView)view.findViewById(R.id.btn_img_action_bar_textView_middle)).setText("个人中心");
        view.findViewById(R.id.btn_img_action_bar_imageView_right).setOnClickListener(this);
        new HttpHelper().getUserInfo(new UserInfoResponse());
        photoImageView = (ImageView) view.findViewById(R.id.mine_user_photo_imageView);
        nickTextView = (TextView) view.findViewById(R.id.main_nick_textView);
        idTextView = (TextView) view.findViewById(R.id.main_id_textView);
        view.findViewById(R.id.setting_relativeLayout1).setOnClickListener(this);
        view.findViewById(R.id.setting_relativeLayout2).setOnClickListener(this);
        view.findViewById(R.id.setting_relativeLayout3).setOnClickListener(this);
        view.findViewById(R.id.setting_relativeLayout4).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Most rows open their own screen. Rows 3 and 4 instead open a confirmation dialog and
        // store it, so that their listeners can dismiss it.
        switch (v.getId()) {
            case R.id.btn_img_action_bar_imageView_right:
                startActivity(new Intent(getActivity(), UserInfoSettingActivity.class));
                break;
            case R.id.setting_relativeLayout1:
                startActivity(new Intent(getActivity(), AccountActivity.class));
                break;

            case R.id.setting_relativeLayout2:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;

            case R.id.setting_relativeLayout3:
                dialog = DialogFactoty.showDialow(getActivity(), "确认清理本地缓存内容？", new CancelListener(), new CleanCacheListener());
                break;

            case R.id.setting_relativeLayout4:
                dialog = DialogFactoty.showDialow(getActivity(), "确认退出爱音悦？", new CancelListener(), new LogoutListener());
                break;
            default:
                break;
        }
    }



    class LogoutListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Logging out overwrites the saved token, then reopens MainActivity with
            // FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an existing MainActivity
            // in the task. Finally it finishes the host activity.
            SharedPreferencesUtils.saveToken("");
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            dialog.dismiss();
            getActivity().finish();
        }
    }

    class CleanCacheListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Dismisses the dialog first, then deletes the imusic folder under the external
            // storage root; the deletion runs on the click thread, and the toast appears only
            // after it.
            dialog.dismiss();
            Utils.deleteFolder(Environment.getExternalStorageDirectory()+"/imusic/");
            ToastUtils.showMsg("清理完毕！");
        }
    }

    class CancelListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        UserEntity entity = SharedPreferencesUtils.getUserInfo();
        // Repaints from the locally saved profile on each resume, for example after returning from
        // the settings screen; a blank name is taken as no saved profile and leaves the views
        // untouched.
        if (!TextUtils.isEmpty(entity.getName())) {
            ImageLoader.getInstance().displayImage(entity.getAvatar(), photoImageView);
            nickTextView.setText(entity.getName());
            idTextView.setText("ID:"+ entity.getPhone());
        }

    }

    class UserInfoResponse extends AsyncHttpResponseHandler {


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            XLog.i("mine", "info:" + new String(responseBody));
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                // Only error code 0 counts as success; any other code shows the server's msg.
                if (jsonObject.getInt("error")==0) {
                    // optJSONObject returns null when data is missing; the exception that toString
                    // then throws is caught below, leaving the views unchanged.
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    Gson gson = new Gson();
                    userEntity = gson.fromJson(dataObject.toString(),UserEntity.class);
                    ImageLoader.getInstance().displayImage(userEntity.getAvatar(), photoImageView);
                    nickTextView.setText(userEntity.getName());
                    idTextView.setText("ID:"+ userEntity.getPhone());
                    // Persisting the profile lets onResume show it on later visits without waiting
                    // for the network.
                    SharedPreferencesUtils.saveUserInfo(userEntity);
                } else {
                    ToastUtils.showMsg(jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            ToastUtils.showNetErrorMsg(statusCode);
        }
    }
}
