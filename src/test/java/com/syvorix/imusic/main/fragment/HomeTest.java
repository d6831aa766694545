/*
 * Robolectric tests of the home screen of MainActivity, run against the HTTP backend that
 * TestSupport.startBackend() brings up before each test. They cover the live-room grid, its paging
 * by pulling up and refreshing by pulling down, the switch to the VR video list, and how a late
 * live reply is handled after that switch. They also check that tapping a room opens its player.
 * Each test starts from openHome, which builds the activity and waits until the grid has an
 * adapter. The helpers scrollTo and refreshing drive the list and the pull view directly, and
 * HomeFragment.page is read as static state that paging updates.
 */
package com.syvorix.imusic.main.fragment;

import static com.syvorix.imusic.TestSupport.await;
import static com.syvorix.imusic.TestSupport.awaitToast;
import static com.syvorix.imusic.TestSupport.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sun.net.httpserver.HttpServer;
import com.syvorix.imusic.R;
import com.syvorix.imusic.TestSupport;
import com.syvorix.imusic.base.App;
import com.syvorix.imusic.entity.LiveEntity;
import com.syvorix.imusic.entity.VREntity;
import com.syvorix.imusic.main.MainActivity;
import com.syvorix.imusic.main.vr.VrDetailActivity;
import com.syvorix.imusic.ulive.play.VideoActivity;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    MainActivity activity;
    /**
     * Pulls are sent to this wrapper, while counts and items are read from the GridView it wraps
     * (grid).
     */
    PullToRefreshBase<GridView> pullGrid;
    GridView grid;

    @Before
    public void openHome() throws Exception {
        TestSupport.startBackend();
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // home fragment's views exist before findViewById.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pullGrid = (PullToRefreshBase<GridView>) activity.findViewById(R.id.live_list_pull_gridView);
        grid = pullGrid.getRefreshableView();
        // The first page arrives asynchronously, so the tests wait for an adapter rather than
        // reading the grid at once.
        await(() -> grid.getAdapter() != null);
    }

    static void scrollTo(AbsListView list, int position) {
        list.setSelection(position);
        // Idling the main looper runs what setSelection queued, such as layout, so the list's
        // first and last visible positions are current before a pull that needs the list to be at
        // an edge.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The README's start command: the launcher opens on the first page of live rooms. */
    @Test
    public void startShowsLiveRooms() {
        assertNotNull(App.context);
        // Six is the size of a full first page as these tests expect it; the paging test below
        // relies on the same number.
        assertEquals(6, grid.getCount());
        for (int i = 0; i < grid.getCount(); i++) {
            // getView with a null convertView inflates a fresh row, so printing titles and browse
            // counts does not touch the rows on screen.
            View item = grid.getAdapter().getView(i, null, grid);
            System.out.println("直播 " + ((TextView) item.findViewById(R.id.vr_list_item_title)).getText()
                    + " | " + ((TextView) item.findViewById(R.id.vr_list_item_browseCount)).getText());
        }
        LiveEntity first = (LiveEntity) grid.getItemAtPosition(0);
        // Compares the model at position 0 with the laid-out first child, so the title must be
        // bound to the row actually shown, not only to a row built by getView.
        assertEquals(first.getTitle(), ((TextView) grid.getChildAt(0).findViewById(R.id.vr_list_item_title)).getText());
    }

    @Test
    public void liveRoomsLoadNextPagesAndRefresh() throws Exception {
        scrollTo(grid, 5);
        // After scrolling to the last of six rooms, a negative distance is used as the pull up
        // that asks for the next page; the asserts on page below bear out which sign loads more
        // and which refreshes.
        pull(pullGrid, -200);
        await(() -> grid.getCount() > 6);
        int count = grid.getCount();
        scrollTo(grid, count - 1);
        pull(pullGrid, -200);
        awaitToast("没有啦！");
        // The pull past the last page shows the toast, leaves the count as it was and keeps page
        // at 2, so an empty third page does not advance the counter.
        assertEquals(count, grid.getCount());
        assertEquals(2, HomeFragment.page);
        scrollTo(grid, 0);
        pull(pullGrid, 200);
        await(() -> grid.getCount() == 6);
        // Pulling down at the top goes back to the first page: the count drops back to 6 and page
        // to 1, so refresh replaces the rows instead of appending.
        assertEquals(1, HomeFragment.page);

        scrollTo(grid, 5);
        pull(pullGrid, -200);
        await(() -> grid.getCount() > 6);
        // With a second page loaded again, tapping the home tab must bring the grid, looked up
        // afresh below, back to just the first six rooms.
        TestSupport.click(activity, R.id.main_home_tab);
        GridView fresh = ((PullToRefreshBase<GridView>) activity.findViewById(R.id.live_list_pull_gridView)).getRefreshableView();
        await(() -> fresh.getAdapter() != null);
        assertEquals(6, fresh.getCount());
    }

    @Test
    public void pullUpAfterAFailedFirstPageShowsRooms() throws Exception {
        InetSocketAddress address = TestSupport.server.getAddress();
        // The failing server has to bind the same address the app calls, so the normal one is
        // stopped first; stop(0) does not wait for open exchanges.
        TestSupport.server.stop(0);
        HttpServer failing = HttpServer.create(address, 0);
        failing.createContext("/", exchange -> {
            // A length of -1 tells HttpExchange that no body follows, so the app gets a bare 500.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitToast("服务器故障");
        failing.stop(0);
        TestSupport.server = null;
        TestSupport.startBackend();
        PullToRefreshBase<GridView> pull = (PullToRefreshBase<GridView>) offline.findViewById(R.id.live_list_pull_gridView);
        // The test passes only if this pull up, on a grid that never received rooms, brings rooms
        // in once the backend is back.
        pull(pull, -200);
        await(() -> pull.getRefreshableView().getCount() > 0);
    }

    @Test
    public void vrTabListsVideos() throws Exception {
        activity.findViewById(R.id.main_vr_radioButton).performClick();
        PullToRefreshBase<ListView> pullList = (PullToRefreshBase<ListView>) activity.findViewById(R.id.vr_list_pull_listView);
        ListView list = pullList.getRefreshableView();
        await(() -> list.getAdapter() != null && list.getCount() == 3);
        // Choosing the VR tab hides the live grid and shows the VR list in its place.
        assertEquals(View.GONE, pullGrid.getVisibility());
        assertEquals(View.VISIBLE, pullList.getVisibility());
        assertEquals("交响乐厅全景", ((VREntity) list.getItemAtPosition(0)).getTitle());
        scrollTo(list, 2);
        pull(pullList, -200);
        // There are only three videos, so pulling up at the last one finds an empty second page
        // and gives the toast; page stays at 1.
        awaitToast("没有啦！");
        assertEquals(1, HomeFragment.page);
    }

    /** Whether the pull view still waits for its reply, so that a pull is not taken. */
    static boolean refreshing(PullToRefreshBase<?> pull) {
        // A DOWN at y=10 followed by a MOVE to y=210 is a 200-pixel downward drag; a pull view
        // that is free to start a pull intercepts it, so a false return is read as still
        // refreshing.
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        return !pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 210, 0));
    }

    @Test
    public void liveReplyAfterSwitchToVrIsDropped() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // This context is more specific than "/", so it takes /live/list requests. Each exchange
        // is handed to a new thread that waits on the latch, so the live reply is held back while
        // the handler returns at once and other requests can still be answered.
        TestSupport.server.createContext("/live/list", exchange -> new Thread(() -> {
            try {
                release.await();
                // The held reply carries one room; if it reached the list on screen, the VR list's
                // count of 3 would change.
                byte[] body = "{\"error\":0,\"data\":[{}]}".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start());
        ListView list = ((PullToRefreshBase<ListView>) activity.findViewById(R.id.vr_list_pull_listView)).getRefreshableView();
        try {
            // Pull down starts a live refresh whose reply is held back by the latch.
            pull(pullGrid, 200);
            activity.findViewById(R.id.main_vr_radioButton).performClick();
            await(() -> list.getAdapter() != null && list.getCount() == 3);
            // The live reply is released only after the VR list shows its three videos; waiting
            // until the grid's pull view takes a drag again shows that the late reply has been
            // handled.
            release.countDown();
            await(() -> !refreshing(pullGrid));
        } finally {
            // countDown on a latch already at zero does nothing, so this only unblocks the handler
            // thread when an await above failed. Removing the context returns /live/list to the
            // root handler for later tests.
            release.countDown();
            TestSupport.server.removeContext("/live/list");
        }
        // The VR list still has three items, and its first row still opens VrDetailActivity, so
        // the late live reply did not replace the VR adapter.
        assertEquals(3, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.next(activity, VrDetailActivity.class);
    }

    @Test
    public void tapOnRoomPlaysItsChannel() {
        LiveEntity room = (LiveEntity) grid.getItemAtPosition(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        VideoActivity video = TestSupport.next(activity, VideoActivity.class);
        // The room's channel id reaches VideoActivity as the "id" extra.
        assertEquals(room.getChannel_id(), video.getIntent().getStringExtra("id"));
        // The player's VideoView is the first child of the content frame; its URI joins the rtmp
        // base with the channel id.
        VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("rtmp://localhost:1935/live/" + room.getChannel_id(), shadowOf(view).getVideoURIString());
    }
}
