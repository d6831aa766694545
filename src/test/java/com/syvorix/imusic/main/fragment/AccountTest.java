/*
 * Drives the account screens end to end with Robolectric against a local backend: registration,
 * login by password and by code, profile edits, avatar upload, phone rebinding, feedback, cache
 * clearing and logout. Each test starts a fresh MainActivity and uses its own phone number. The
 * backend is started once and keeps its users between tests, so a reused number would hit the
 * already-registered path. A click runs the main looper once, and awaitToast or await poll until
 * the backend's answer has been handled, so steps follow the order of the requests.
 */
package com.syvorix.imusic.main.fragment;

import static com.syvorix.imusic.TestSupport.await;
import static com.syvorix.imusic.TestSupport.awaitToast;
import static com.syvorix.imusic.TestSupport.click;
import static com.syvorix.imusic.TestSupport.code;
import static com.syvorix.imusic.TestSupport.next;
import static com.syvorix.imusic.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import com.syvorix.imusic.R;
import com.syvorix.imusic.TestSupport;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.entity.UserEntity;
import com.syvorix.imusic.main.LoginActivity;
import com.syvorix.imusic.main.MainActivity;
import com.syvorix.imusic.main.RegistActivity;
import com.syvorix.imusic.main.user.AccountActivity;
import com.syvorix.imusic.main.user.FeedBackActivity;
import com.syvorix.imusic.main.user.UpdateIntroActivity;
import com.syvorix.imusic.main.user.UpdateNickActivity;
import com.syvorix.imusic.main.user.UpdatePhoneActivity;
import com.syvorix.imusic.main.user.UserInfoSettingActivity;
import com.syvorix.imusic.utils.Constant;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    MainActivity main;

    /**
     * Runs before each test; startBackend reuses a running server, so only the first test in the
     * JVM starts it.
     */
    @Before
    public void openApp() throws Exception {
        TestSupport.startBackend();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null while the view is absent, such as before the Mine fragment is laid out, so
     * await conditions can poll without throwing.
     */
    static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Registers the phone, opens the Mine tab and waits for its user info. */
    void openMine(String phone) throws Exception {
        TestSupport.register(phone);
        click(main, R.id.main_mine_tab);
        // The ID line reads "ID:" plus the phone once the Mine page has its user info, e.g.
        // ID:13900000004.
        await(() -> ("ID:" + phone).equals(text(main, R.id.main_id_textView)));
    }

    @Test
    public void registerChecksTheCodeAndThePhone() throws Exception {
        // No token is stored yet in this test, so the Mine tab leads to LoginActivity instead of
        // opening.
        click(main, R.id.main_mine_tab);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.textView);
        RegistActivity regist = next(login, RegistActivity.class);
        type(regist, R.id.regist_editText, "13900000001");
        type(regist, R.id.regist_password, TestSupport.PASSWORD);
        // Requests a code for the typed phone; the real code is only read later through code(), so
        // the first submit with "wrong" takes the mismatch path.
        click(regist, R.id.regist_textView4);
        awaitToast("验证码已发送");
        type(regist, R.id.regist_editText2, "wrong");
        click(regist, R.id.regist_button);
        awaitToast("验证码错误");
        // code() asks the backend for a new code, so the submit carries the latest one issued for
        // this phone.
        type(regist, R.id.regist_editText2, code("13900000001"));
        click(regist, R.id.regist_button);
        awaitToast("注册成功");
        assertTrue(regist.isFinishing());
        assertFalse(SharedPreferencesUtils.getToken().isEmpty());

        // A second registration of the same phone, even with a valid code, must be refused.
        RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(again, R.id.regist_editText, "13900000001");
        type(again, R.id.regist_password, TestSupport.PASSWORD);
        type(again, R.id.regist_editText2, code("13900000001"));
        click(again, R.id.regist_button);
        awaitToast("该手机号已注册");
    }

    @Test
    public void loginByPasswordOpensMine() throws Exception {
        TestSupport.register("13900000002");
        // Clearing the token logs the user out while the account stays on the backend.
        SharedPreferencesUtils.saveToken("");
        click(main, R.id.main_mine_tab);
        // MainActivity asked for a result with Constant.LOGIN, and the LoginActivity below is
        // built from that same intent.
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constant.LOGIN, toLogin.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        // Both fields are empty, so the check happens before any request and the toast is there
        // without awaiting.
        click(login, R.id.button);
        assertEquals("数据未填写完整", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editText, "13900000099");
        type(login, R.id.editText2, TestSupport.PASSWORD);
        click(login, R.id.button);
        awaitToast("该手机号未注册");
        type(login, R.id.editText, "13900000002");
        type(login, R.id.editText2, "wrong");
        click(login, R.id.button);
        awaitToast("密码错误");
        // Logs in with the right password and waits until LoginActivity finishes with
        // LOGIN_SUCCESS.
        TestSupport.login(login, "13900000002");
        assertEquals(Constant.LOGIN_SUCCESS, shadowOf(login).getResultCode());

        // The result is delivered by hand with the original request intent, and MainActivity then
        // opens the pending Mine tab.
        shadowOf(main).receiveResult(toLogin.intent, Constant.LOGIN_SUCCESS, null);
        await(() -> "ID:13900000002".equals(text(main, R.id.main_id_textView)));
        assertEquals("13900000002", SharedPreferencesUtils.getUserInfo().getPhone());
    }

    @Test
    public void loginByCode() throws Exception {
        TestSupport.register("13900000003");
        SharedPreferencesUtils.saveToken("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the screen to code login, which shows the send-code link textView4.
        click(login, R.id.textView3);
        assertEquals(View.VISIBLE, login.findViewById(R.id.textView4).getVisibility());
        // A three-digit number fails the format check before any request, so the toast is checked
        // at once.
        type(login, R.id.editText, "139");
        click(login, R.id.textView4);
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editText, "13900000003");
        click(login, R.id.textView4);
        awaitToast("验证码已发送");
        type(login, R.id.editText2, "wrong");
        click(login, R.id.button);
        awaitToast("验证码错误");
        type(login, R.id.editText2, code("13900000003"));
        click(login, R.id.button);
        await(login::isFinishing);
        assertEquals(Constant.LOGIN_SUCCESS, shadowOf(login).getResultCode());
        assertFalse(SharedPreferencesUtils.getToken().isEmpty());
    }

    @Test
    public void profileChangesAreKeptByTheBackend() throws Exception {
        openMine("13900000004");
        click(main, R.id.btn_img_action_bar_imageView_right);
        // Kept as a controller so the screen can be paused and resumed after each sub-screen, as
        // returning to it would.
        ActivityController<UserInfoSettingActivity> settingController = Robolectric.buildActivity(
                UserInfoSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        UserInfoSettingActivity setting = settingController.get();
        click(setting, R.id.user_info_setting_relativelayout2);
        UpdateNickActivity nick = next(setting, UpdateNickActivity.class);
        type(nick, R.id.update_nick_editText, "小悦");
        click(nick, R.id.btn_img_action_bar_imageView_right);
        await(nick::isFinishing);
        settingController.pause().resume();
        click(setting, R.id.user_info_setting_relativelayout4);
        UpdateIntroActivity intro = next(setting, UpdateIntroActivity.class);
        type(intro, R.id.update_intro_editText, "爱音乐");
        click(intro, R.id.btn_img_action_bar_imageView_right);
        await(intro::isFinishing);
        settingController.pause().resume();
        click(setting, R.id.user_info_setting_relativelayout3);
        // Picks item 1 of the sex dialog; the wait below shows it is saved as 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await(() -> "女".equals(SharedPreferencesUtils.getUserInfo().getSex()));
        settingController.pause().resume();
        assertEquals("小悦", text(setting, R.id.user_info_nick_textView));
        assertEquals("爱音乐", text(setting, R.id.user_info_intro_textView));

        // Wiping the stored user makes the Mine tab fetch it again, so the asserts below check
        // what the backend kept rather than the local copy.
        SharedPreferencesUtils.saveUserInfo(new UserEntity());
        click(main, R.id.main_mine_tab);
        await(() -> "小悦".equals(text(main, R.id.main_nick_textView)));
        UserEntity saved = SharedPreferencesUtils.getUserInfo();
        assertEquals("女", saved.getSex());
        assertEquals("爱音乐", saved.getIntro());

        // A token the backend does not know: each of the three saves below must answer 请先登录, leave
        // its screen open and keep the stored profile.
        SharedPreferencesUtils.saveToken("expired");
        nick = Robolectric.buildActivity(UpdateNickActivity.class).setup().get();
        type(nick, R.id.update_nick_editText, "改名");
        click(nick, R.id.btn_img_action_bar_imageView_right);
        awaitToast("请先登录");
        // Reset so the next awaitToast cannot match the toast left from the previous save.
        ShadowToast.reset();
        intro = Robolectric.buildActivity(UpdateIntroActivity.class).setup().get();
        type(intro, R.id.update_intro_editText, "改签名");
        click(intro, R.id.btn_img_action_bar_imageView_right);
        awaitToast("请先登录");
        ShadowToast.reset();
        click(setting, R.id.user_info_setting_relativelayout3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        awaitToast("请先登录");
        assertFalse(nick.isFinishing() || intro.isFinishing());
        saved = SharedPreferencesUtils.getUserInfo();
        // The stored profile still holds the values saved before the token went bad.
        assertEquals("小悦 爱音乐 女", saved.getName() + " " + saved.getIntro() + " " + saved.getSex());
    }

    @Test
    public void avatarFromTheAlbumIsUploaded() throws Exception {
        openMine("13900000006");
        click(main, R.id.btn_img_action_bar_imageView_right);
        UserInfoSettingActivity setting = next(main, UserInfoSettingActivity.class);
        click(setting, R.id.user_info_setting_relativelayout1);
        // Item 0 of the avatar dialog opens the document picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult album = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, album.intent.getAction());
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/me.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // Utils.getPath splits the id primary:Pictures/me.jpg at the colon and puts
        // Pictures/me.jpg under external storage, which is the file written above.
        Uri document = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Pictures/me.jpg");
        shadowOf(setting).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(document));

        // The picked file goes on to a crop request whose data is that file's Uri.
        ShadowActivity.IntentForResult crop = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picture), crop.intent.getData());
        // This result comes back before anything is written to the crop output, and the screen
        // reports 头像上传失败.
        shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, null);
        awaitToast("头像上传失败");
        byte[] cropped = {4, 5, 6, 7};
        // The crop's output extra names the file the screen uploads; four bytes are written there
        // and the same result is replayed.
        Files.write(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()).toPath(), cropped);
        shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The stored avatar becomes a URL under the local backend's files path, and reading it
        // back must give the same four bytes.
        await(() -> SharedPreferencesUtils.getUserInfo().getAvatar().startsWith("http://localhost:8090/files/"));
        assertArrayEquals(cropped, new URL(SharedPreferencesUtils.getUserInfo().getAvatar()).openStream().readAllBytes());
    }

    @Test
    public void changePhoneChecksBothCodes() throws Exception {
        // A second account takes 13900000008, so binding it later must fail.
        TestSupport.register("13900000008");
        openMine("13900000007");
        click(main, R.id.setting_relativeLayout1);
        AccountActivity account = next(main, AccountActivity.class);
        assertEquals("手机号码：13900000007", text(account, R.id.account_phone_textView));
        click(account, R.id.account_phone_textView);
        UpdatePhoneActivity update = next(account, UpdatePhoneActivity.class);
        // The first step's fragment is kept so the test can read the code it received in
        // verification.
        UpdatePhoneFragment1 first = (UpdatePhoneFragment1) update.getFragmentManager().findFragmentById(R.id.update_phone_container);
        type(update, R.id.account_fragment1_editText, "13900000008");
        click(update, R.id.account_fragment1_textView);
        // The first step accepts only the currently bound number, checked on the device.
        assertEquals("输入手机号与绑定手机号不一致", ShadowToast.getTextOfLatestToast());
        type(update, R.id.account_fragment1_editText, "13900000007");
        click(update, R.id.account_fragment1_textView);
        // first.verification stays null until the backend's answer for the code arrives.
        await(() -> first.verification != null);
        type(update, R.id.account_fragment1_editText2, "wrong");
        click(update, R.id.account_fragment1_next_btn);
        // The typed code is compared with verification on the device, so the toast is there at
        // once.
        assertEquals("验证码不正确，请重新获取", ShadowToast.getTextOfLatestToast());
        // Asks for a new code, and the right one is typed next.
        click(update, R.id.account_fragment1_textView);
        await(() -> first.verification != null);
        type(update, R.id.account_fragment1_editText2, first.verification);
        click(update, R.id.account_fragment1_next_btn);

        UpdatePhoneFragment2 second = (UpdatePhoneFragment2) update.getFragmentManager().findFragmentById(R.id.update_phone_container);
        type(update, R.id.account_fragment2_editText, "13900000008");
        click(update, R.id.account_fragment2_textView);
        // The second fragment's verification starts as an empty string rather than null, so the
        // wait checks for content.
        await(() -> !second.verification.isEmpty());
        type(update, R.id.account_fragment2_editText2, second.verification);
        click(update, R.id.account_fragment2_next_btn);
        // Even with a valid code, 13900000008 is refused because the other account holds it.
        awaitToast("该手机号已被绑定");
        type(update, R.id.account_fragment2_editText, "13900000009");
        click(update, R.id.account_fragment2_textView);
        awaitToast("验证码已发送");
        // The code was sent for 13900000009 but is submitted with 13900000012, so the backend
        // rejects the pair.
        type(update, R.id.account_fragment2_editText2, second.verification);
        type(update, R.id.account_fragment2_editText, "13900000012");
        click(update, R.id.account_fragment2_next_btn);
        awaitToast("验证码错误");
        type(update, R.id.account_fragment2_editText, "13900000009");
        // Back to the number the code was sent to, the bind succeeds and the stored phone follows.
        click(update, R.id.account_fragment2_next_btn);
        awaitToast("绑定成功");
        assertTrue(update.isFinishing());
        assertEquals("13900000009", SharedPreferencesUtils.getUserInfo().getPhone());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        openMine("13900000010");
        click(main, R.id.setting_relativeLayout2);
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        click(feedback, R.id.btn_img_action_bar_imageView_right);
        // Empty feedback is rejected before any request, so the toast is checked without waiting.
        assertEquals("您还未输入宝贵建议！", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feed_back_editText, "希望多一些现场");
        click(feedback, R.id.btn_img_action_bar_imageView_right);
        awaitToast("感谢您的宝贵建议！");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void clearCacheThenLogOut() throws Exception {
        openMine("13900000011");
        // A file in the imusic folder, where Utils.downLoadVedio saves videos; clearing the cache
        // must remove the whole folder.
        File cached = new File(Environment.getExternalStorageDirectory(), "imusic/1.mp4");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        click(main, R.id.setting_relativeLayout3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // button5 in the dialog confirms, as the toast and the removed folder below show; the
        // logout dialog uses the same id.
        dialog.findViewById(R.id.button5).performClick();
        assertEquals("清理完毕！", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.getParentFile().exists());

        click(main, R.id.setting_relativeLayout4);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button5).performClick();
        // Logout leaves an empty token, finishes MainActivity and starts a new MainActivity.
        assertEquals("", SharedPreferencesUtils.getToken());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
