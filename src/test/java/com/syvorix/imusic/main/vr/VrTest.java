/*
 * Robolectric tests of VrDetailActivity, reached the way a user reaches it. Each test starts the
 * backend, opens MainActivity, switches to the VR tab, taps the first of its three videos, and
 * builds the detail activity from the intent that tap started. The tests check the data in the
 * detail header and caching through DownloadManager, including its completion broadcasts and the
 * path that gets saved. They also check the play intent to VrPlayerActivity and posting a comment
 * after a login round trip. The controller is kept so that a test can pause and resume the same
 * detail activity to make it reload.
 */
package com.syvorix.imusic.main.vr;

import static com.syvorix.imusic.TestSupport.await;
import static com.syvorix.imusic.TestSupport.awaitToast;
import static com.syvorix.imusic.TestSupport.click;
import static com.syvorix.imusic.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.syvorix.imusic.R;
import com.syvorix.imusic.TestSupport;
import com.syvorix.imusic.db.SharedPreferencesUtils;
import com.syvorix.imusic.entity.VREntity;
import com.syvorix.imusic.entity.VrComment;
import com.syvorix.imusic.main.LoginActivity;
import com.syvorix.imusic.main.MainActivity;
import com.syvorix.imusic.utils.Constant;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VrTest {
    /**
     * Kept past setup so the comment test can pause and resume this same detail activity.
     */
    ActivityController<VrDetailActivity> controller;
    VrDetailActivity detail;
    VREntity video;
    ListView list;

    /** Opens the first video of the home page's VR tab. */
    @Before
    public void openDetail() throws Exception {
        TestSupport.startBackend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_vr_radioButton).performClick();
        ListView videos = ((PullToRefreshBase<ListView>) main.findViewById(R.id.vr_list_pull_listView)).getRefreshableView();
        await(() -> videos.getCount() == 3);
        // A null view is passed, which works only as long as the item click handling uses the
        // position and not the view.
        videos.performItemClick(null, 0, 0);
        // getNextStartedActivity returns the intent the tap started, so the detail is built with
        // exactly the extras the app passes.
        controller = Robolectric.buildActivity(VrDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        detail = controller.get();
        video = (VREntity) videos.getItemAtPosition(0);
        list = ((PullToRefreshBase<ListView>) detail.findViewById(R.id.vr_detail_pull_listView)).getRefreshableView();
    }

    View header(int id) {
        // The header, with title, size, rating and buttons, is the list's first child, so these
        // lookups need the list laid out and scrolled to the top.
        return list.getChildAt(0).findViewById(id);
    }

    @Test
    public void detailShowsTheVideo() {
        assertEquals(video.getTitle(), ((TextView) detail.findViewById(R.id.btn_img_action_bar_textView_middle)).getText());
        assertEquals(video.getTitle(), ((TextView) header(R.id.vr_detial_title)).getText());
        // 45MB and a 4.5 rating are the values the test expects for the first video of the VR tab.
        assertEquals("45MB", ((TextView) header(R.id.vr_detail_vedio_size)).getText());
        assertEquals(4.5f, ((RatingBar) header(R.id.vr_detail_ratingBar)).getRating(), 0);
        // With nothing cached yet, the cache button shows.
        assertEquals(View.VISIBLE, header(R.id.vr_detail_cache_button).getVisibility());
    }

    @Test
    public void cacheDownloadsOnceAndSavesThePath() throws Exception {
        View cacheButton = header(R.id.vr_detail_cache_button);
        cacheButton.performClick();
        // The first click toasts and queues exactly one request with the download manager.
        assertEquals("开始后台缓存...", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        Cursor cursor = manager.query(new DownloadManager.Query());
        cursor.moveToFirst();
        // The only row in the manager is that request; its id is used to match the completion
        // broadcasts below.
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals(video.getVideoUrl(), request.getUri().toString());
        // The request downloads the video's URL into imusic/1.mp4 under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "imusic/1.mp4").getPath(), request.getDestination().getPath());

        // A completion for an id the detail did not queue comes first, so any handling that did
        // not compare ids would act on it.
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100));
        // sendBroadcast only queues delivery; idling the main looper delivers it before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The status is set on the shadow request before the real broadcast, so the detail sees
        // FAILED when it handles the completion.
        request.setStatus(DownloadManager.STATUS_FAILED);
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("缓存失败", ShadowToast.getTextOfLatestToast());
        // After a failure no path is stored; getVrPath gives an empty string for this video.
        assertEquals("", SharedPreferencesUtils.getVrPath(video.getId()));
        cacheButton.performClick();
        cursor = manager.query(new DownloadManager.Query());
        // A fresh cursor starts before its first row, so moveToNext visits every request; the
        // largest id is the one the second click just queued.
        while (cursor.moveToNext()) {
            id = Math.max(id, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        request = shadowOf(downloads.getRequest(id));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        String path = SharedPreferencesUtils.getVrPath(video.getId());
        // On success the saved path is the manager's URI for the downloaded file, not the
        // destination path, and the cache button is then hidden.
        assertEquals(manager.getUriForDownloadedFile(id).toString(), path);
        assertEquals(View.GONE, header(R.id.vr_detail_cache_button).getVisibility());

        // performClick runs the listener even on a GONE view; with a saved path it only toasts and
        // queues nothing, so the request count stays at 2.
        cacheButton.performClick();
        assertEquals("您已经缓存过该视频！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, downloads.getRequestCount());
        header(R.id.vr_detail_play_button).performClick();
        // With a cached copy, play passes the saved path as videoUrl instead of the network URL.
        assertEquals(path, shadowOf(detail).getNextStartedActivity().getStringExtra("videoUrl"));
    }

    @Test
    public void playOpensThePlayerOnTheVideoUrl() {
        header(R.id.vr_detail_play_button).performClick();
        VrPlayerActivity player = TestSupport.next(detail, VrPlayerActivity.class);
        // Without a cache, the player gets the video's network URL.
        assertEquals(video.getVideoUrl(), player.getIntent().getStringExtra("videoUrl"));
        // Idling runs the player's queued work, after which its layer image must be GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, player.findViewById(R.id.vr_play_layer_imageView).getVisibility());
    }

    @Test
    public void commentAfterLoginShowsOnTheDetail() throws Exception {
        TestSupport.register("13900000005");
        // After registering, the stored token is blanked so the detail treats the user as logged
        // out.
        SharedPreferencesUtils.saveToken("");
        click(detail, R.id.vr_detail_reply_button);
        ShadowActivity.IntentForResult toLogin = shadowOf(detail).getNextStartedActivityForResult();
        // The reply button sends a logged-out user to LoginActivity for a result, with request
        // code Constant.LOGIN.
        assertEquals(Constant.LOGIN, toLogin.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        TestSupport.login(login, "13900000005");
        assertEquals(Constant.LOGIN_SUCCESS, shadowOf(login).getResultCode());
        // Robolectric does not pass results between separately built activities, so the login's
        // result is handed to the detail by hand.
        shadowOf(detail).receiveResult(toLogin.intent, Constant.LOGIN_SUCCESS, null);

        // On LOGIN_SUCCESS the detail goes on to VrCommentActivity, with the video's id as vrId.
        VrCommentActivity comment = TestSupport.next(detail, VrCommentActivity.class);
        assertEquals(video.getId(), comment.getIntent().getStringExtra("vrId"));
        click(comment, R.id.btn_img_action_bar_imageView_right);
        // Sending with no text gives the missing-comment toast.
        assertEquals("您还未输入评论！", ShadowToast.getTextOfLatestToast());
        type(comment, R.id.vr_comment_editText, "身临其境");
        ((RatingBar) comment.findViewById(R.id.vr_comment_ratingBar)).setRating(4);
        click(comment, R.id.btn_img_action_bar_imageView_right);
        // The comment activity finishes once the post succeeds, and the success toast follows.
        await(comment::isFinishing);
        awaitToast("评论成功");

        controller.pause().resume();
        // Pausing and resuming reloads the detail; two rows then means the header plus the one new
        // comment.
        await(() -> list.getCount() == 2);
        VrComment posted = (VrComment) list.getItemAtPosition(1);
        assertEquals("身临其境", posted.getComment());
        // The user never set a name, so the comment's author shows as the phone number, and the
        // rating of 4 comes back as scort.
        assertEquals("13900000005", posted.getStu_name());
        assertEquals(4f, posted.getScort(), 0);
    }
}
