/*
 * Robolectric test of going live from the home screen. A logged-out tap on the live tab goes
 * through LoginActivity, and CreateLiveActivity then takes a cover through the camera and crop
 * steps and uploads it. Creating the room opens PublishDemo4X264 with a push URL for the new
 * channel, and a fresh home screen then lists that room first. Activity results are handed back by
 * hand with receiveResult, and writeOutput plays the camera or cropper by writing bytes to the
 * file URI the app put in its request.
 */
package com.syvorix.imusic.ulive;

import static com.syvorix.imusic.TestSupport.await;
import static com.syvorix.imusic.TestSupport.awaitToast;
import static com.syvorix.imusic.TestSupport.click;
import static com.syvorix.imusic.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.syvorix.imusic.R;
import com.syvorix.imusic.TestSupport;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.entity.LiveEntity;
import com.syvorix.imusic.main.LoginActivity;
import com.syvorix.imusic.main.MainActivity;
import com.syvorix.imusic.ulive.upload.PublishDemo4X264;
import com.syvorix.imusic.utils.Constant;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    static void writeOutput(ShadowActivity.IntentForResult request, String extra, byte[] bytes) throws Exception {
        // The extra must hold a file URI; its path is written directly, so its folder has to exist
        // already.
        Uri output = request.intent.getParcelableExtra(extra);
        Files.write(new File(output.getPath()).toPath(), bytes);
    }

    @Test
    public void goLiveWithACoverFromTheCamera() throws Exception {
        TestSupport.startBackend();
        TestSupport.register("13900000021");
        // The token is blanked after registering, so the live tab treats the user as logged out
        // and asks for a login.
        SharedPreferencesUtils.saveToken("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_live_tab);
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constant.LOGIN, toLogin.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        TestSupport.login(login, "13900000021");
        shadowOf(main).receiveResult(toLogin.intent, Constant.LOGIN_SUCCESS, null);

        CreateLiveActivity create = TestSupport.next(main, CreateLiveActivity.class);
        click(create, R.id.create_room_button);
        assertEquals("您还没给房间命名！", ShadowToast.getTextOfLatestToast());
        // Storage must read as mounted before the cover dialog is opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(create, R.id.change_title_page_imageButton);
        // Item 1 of the cover dialog is the camera choice, as the ACTION_IMAGE_CAPTURE check below
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writeOutput(camera, MediaStore.EXTRA_OUTPUT, new byte[]{1, 2});
        shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
        // The crop result is first delivered before any crop output has been written, so the
        // upload fails, the failure toast shows and coverUrl stays null.
        shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, null);
        awaitToast("封面上传失败");
        assertNull(create.coverUrl);
        // Once the crop output exists, delivering the same result again must upload the cover and
        // set coverUrl.
        writeOutput(crop, MediaStore.EXTRA_OUTPUT, new byte[]{3, 4});
        shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, null);
        await(() -> create.coverUrl != null);

        type(create, R.id.create_room_editText, "我的直播间");
        click(create, R.id.create_room_button);
        // Creating the room finishes this activity and starts the publisher, which is built here
        // from the intent it started.
        await(create::isFinishing);
        ActivityController<PublishDemo4X264> publish = Robolectric.buildActivity(
                PublishDemo4X264.class, shadowOf(create).getNextStartedActivity()).setup();
        String channelId = publish.get().getIntent().getStringExtra("channelId");
        // The push URL joins the rtmp base with the channel id from the intent; tearing the
        // activity down clears it to null.
        assertEquals("rtmp://localhost:1935/live/" + channelId, publish.get().publisher.getPushUrl());
        publish.pause().stop().destroy();
        assertNull(publish.get().publisher.getPushUrl());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = ((PullToRefreshBase<GridView>) home.findViewById(R.id.live_list_pull_gridView)).getRefreshableView();
        await(() -> grid.getAdapter() != null);
        LiveEntity room = (LiveEntity) grid.getItemAtPosition(0);
        // A new home screen shows the new room first, with the typed title and the uploaded cover.
        assertEquals(channelId, room.getChannel_id());
        assertEquals("我的直播间", room.getTitle());
        assertEquals(create.coverUrl, room.getIntroImageUrl());
    }
}
