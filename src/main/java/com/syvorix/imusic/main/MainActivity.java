/*
 * Hosts the tabs in main_container. The home tab always swaps in a new HomeFragment. The live and
 * Mine tabs first check the stored token. A click without a token records the tab in pendingTab
 * and starts login for a result. onActivityResult then replays that tab through openTab, the same
 * path a logged-in click takes.
 */
package com.syvorix.imusic.main;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syvorix.imusic.R;
import com.syvorix.imusic.base.BaseActivity;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.main.fragment.HomeFragment;
import com.syvorix.imusic.main.fragment.MineFragment;
import com.syvorix.imusic.ulive.CreateLiveActivity;
import com.syvorix.imusic.utils.Constant;

/**
 * Opens on the home page. Going live and the Mine page need a user: without a token, LoginActivity
 * is started for Constant.LOGIN, and the chosen tab opens when Constant.LOGIN_SUCCESS comes back.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id of the last tab clicked while logged out; it is read only when the login result returns,
     * so a later logged-out click overwrites it.
     */
    int pendingTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_home_tab).setOnClickListener(this);
        findViewById(R.id.main_live_tab).setOnClickListener(this);
        findViewById(R.id.main_mine_tab).setOnClickListener(this);
        showFragment(new HomeFragment());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_home_tab) {
            showFragment(new HomeFragment());
        } else if (TextUtils.isEmpty(SharedPreferencesUtils.getToken())) {
            pendingTab = v.getId();
            startActivityForResult(new Intent(context, LoginActivity.class), Constant.LOGIN);
        } else {
            openTab(v.getId());
        }
    }

    private void openTab(int tabId) {
        if (tabId == R.id.main_mine_tab) {
            showFragment(new MineFragment());
        } else {
            startActivity(new Intent(context, CreateLiveActivity.class));
        }
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment is in main_container, so each tab click shows a freshly
        // built fragment.
        getFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of login, opens no tab and leaves pendingTab
        // unused.
        if (requestCode == Constant.LOGIN && resultCode == Constant.LOGIN_SUCCESS) {
            openTab(pendingTab);
        }
    }
}
