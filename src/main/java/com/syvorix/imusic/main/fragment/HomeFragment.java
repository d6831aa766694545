/*
 * Shows the home screen with two tabs, a live-room grid and a VR video list, each filled page by
 * page from HttpHelper requests. A RadioGroup sets currType and which pull-to-refresh view is
 * visible. Pull-down resets to page 1 and pull-up advances the page, and both record in type
 * whether the next response should replace or extend the data. Each response handler parses the
 * JSON data array with Gson, then either builds a new VRListAdapter over the shared mDataList or
 * appends to it. Taps open a detail or playback activity chosen by the current tab.
 */
package com.syvorix.imusic.main.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvorix.imusic.R;
import com.syvorix.imusic.adapter.VRListAdapter;
import com.syvorix.imusic.entity.LiveEntity;
import com.syvorix.imusic.entity.VREntity;
import com.syvorix.imusic.main.vr.VrDetailActivity;
import com.syvorix.imusic.net.HttpHelper;
import com.syvorix.imusic.ulive.play.VideoActivity;
import com.syvorix.imusic.utils.ToastUtils;
import com.syvorix.imusic.utils.XLog;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

    Context context;
    PullToRefreshListView pullToRefreshListView;
    PullToRefreshGridView pullToRefreshGridView;
    ListView listView;
    GridView gridView;
    RadioGroup radioGroup;
    VRListAdapter vrListAdapter;
    /**
     * Backing list shared by both tabs; a refresh of either tab clears it and wraps it in a new
     * adapter, so it holds only the items of the tab last refreshed.
     */
    List<Object> mDataList = new ArrayList<>();
    private final String TAG = "HomeFragment";
    private final int ZHIBO = 1;
    private final int VR = 2;
    /**
     * Selected tab; response handlers compare against it to drop results that arrive after the
     * user has switched tabs, and onItemClick uses it to choose the entity type.
     */
    int currType = ZHIBO;
    /**
     * Static, so the page number is shared by every instance of this fragment and keeps its value
     * until onCreateView or a tab switch resets it to 1; request handlers roll it back when a load
     * fails or returns nothing.
     */
    static int page = 1;
    final int REFRESH = 0;//刷新
    final int LOADMORE = 1;//加载更多
    /**
     * Mode of the pending request, set just before each request and read in its success callback;
     * REFRESH replaces the list, LOADMORE appends.
     */
    int type = REFRESH;

    public HomeFragment() {
    }

    /**
     * Both refreshable views use this fragment as their item click listener; the first load
     * fetches page 1 of live rooms because currType starts as ZHIBO and type as REFRESH.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        context = getActivity();
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.vr_list_pull_listView);
        pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.live_list_pull_gridView);
        pullToRefreshListView.setOnRefreshListener(new RefreshListener());
        pullToRefreshGridView.setOnRefreshListener(new RefreshListenerGridView());
        listView = pullToRefreshListView.getRefreshableView();
        gridView = pullToRefreshGridView.getRefreshableView();
        gridView.setOnItemClickListener(this);
        listView.setOnItemClickListener(this);
        radioGroup = (RadioGroup) view.findViewById(R.id.main_top_radioGroup);
        radioGroup.setOnCheckedChangeListener(new TabsCheckListener());
        // Resets the static page, which may still hold a value left by an earlier instance.
        page = 1;
        getLiveRooms(page);
        return view;

    }

    //单击条目
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's class depends on the tab: the VR list holds VREntity and the live grid holds
        // LiveEntity, so the cast follows currType. The VR entity is passed whole as an extra,
        // while playback receives only the channel id under the key "id".
        if (currType == VR) {
            VREntity entity =  (VREntity) parent.getItemAtPosition(position);
            Intent intent = new Intent(context, VrDetailActivity.class);
            intent.putExtra("entity", entity);
            startActivity(intent);
        } else if (currType == ZHIBO) {
            LiveEntity entity =  (LiveEntity) parent.getItemAtPosition(position);
            Intent intent = new Intent(context, VideoActivity.class);
            XLog.e(TAG, "live id:"+entity.getChannel_id());
            intent.putExtra("id", entity.getChannel_id());
            startActivity(intent);
        }
    }

    class TabsCheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each tab switch restarts at page 1 in REFRESH mode, swaps which pull-to-refresh view
            // is visible and reloads, so the shared mDataList is replaced with the new tab's
            // items.
            switch (checkedId) {
                case R.id.main_vr_radioButton:
                    page = 1;
                    currType = VR;
                    type = REFRESH;
                    pullToRefreshGridView.setVisibility(View.GONE);
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    getVRList(page);
                    break;
                case R.id.main_live_radioButton:
                    page = 1;
                    currType = ZHIBO;
                    type = REFRESH;
                    pullToRefreshGridView.setVisibility(View.VISIBLE);
                    pullToRefreshListView.setVisibility(View.GONE);
                    getLiveRooms(page);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 直播列表刷新监听
     *
     */
    class RefreshListenerGridView implements PullToRefreshBase.OnRefreshListener2{

        //下拉刷新
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down always restarts at page 1; the request is sent only while the live tab is
            // current.
            page = 1;
            type = REFRESH;
            if (currType == ZHIBO) {
                getLiveRooms(page);
            }
        }

        //上拉加载更多
        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // The page is advanced before the request, and the handler steps it back on an empty
            // page or a failure. For example, from page 2 a pull-up asks for page 3; if page 3 is
            // empty, page returns to 2, so the next pull asks for page 3 again.
            page++;
            type = LOADMORE;
            if (currType == ZHIBO) {
                getLiveRooms(page);
            }
        }
    }

    /**
     * 列表刷新监听
     *
     */
    class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        //下拉刷新
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // This list only sends a request while the VR tab is current.
            page = 1;
            type = REFRESH;
            if (currType == VR) {
                getVRList(page);
            } else if (currType == ZHIBO) {

            }

        }

        //上拉加载更多
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            XLog.e(TAG, "加载更多");
            // Same order as the grid's pull-up: advance first, then let the handler roll back on
            // an empty page or a failure.
            page++;
            type = LOADMORE;
            if (currType == VR) {
                getVRList(page);
            } else if (currType == ZHIBO) {

            }

        }
    }

    /**
     * Requests one page of live rooms. The parameter shadows the static field, so the callbacks
     * name HomeFragment.page explicitly when they roll it back.
     */
    private void getLiveRooms(int page) {
        new HttpHelper().getLiveRooms(page, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Stops the grid's refresh indicator before the tab check, so it also stops when
                // the result is discarded.
                pullToRefreshGridView.onRefreshComplete();
                // Drops a response that arrives after the user has switched to the VR tab, so it
                // cannot overwrite the VR items in mDataList.
                if (currType != ZHIBO) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    XLog.e(TAG, "live response:" + new String(responseBody));
                    // A nonzero error code shows the server's msg and leaves the list as it is.
                    if (jsonObject.getInt("error")==0) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        List<LiveEntity> temp = parseData(array);
                        // A missing adapter forces the replace path even in LOADMORE mode, since
                        // there is no adapter yet to notify.
                        if (type == REFRESH || gridView.getAdapter() == null) {
                            mDataList.clear();
                            mDataList.addAll(temp);
                            vrListAdapter = new VRListAdapter(mDataList, context);
                            gridView.setAdapter(vrListAdapter);
                        } else if (type == LOADMORE) {
                            if (temp.size()>0) {
                                mDataList.addAll(temp);
                                vrListAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page means the end was reached; undoing the earlier
                                // increment keeps page on the last page that had data.
                                --HomeFragment.page;
                                ToastUtils.showMsg("没有啦！");
                            }
                        }
                    } else {
                        ToastUtils.showMsg(jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged; the list stays unchanged and page keeps any
                    // increment made for this request.
                    e.printStackTrace();
                }
            }

            // Converts each element of the data array to a LiveEntity by turning it back into a
            // string and parsing that with Gson, keeping the array's order.
            private List<LiveEntity> parseData(JSONArray jsonArray) throws JSONException{
                List<LiveEntity> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Gson gson = new Gson();
                    LiveEntity entity = gson.fromJson(jsonArray.getJSONObject(i).toString(), LiveEntity.class);
                    list.add(entity);

                }
                return list;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Undoes the increment from a pull-up only while the live tab is current, and
                // never takes page below 1; after a failed refresh, page is already 1 and stays
                // there.
                if (currType == ZHIBO && HomeFragment.page>1) {
                    --HomeFragment.page;
                }
                ToastUtils.showNetErrorMsg(statusCode);
                pullToRefreshGridView.onRefreshComplete();
            }
        });
    }

    /**
     * Same flow as getLiveRooms, applied to the VR list. Here the parameter is named pageIndex, so
     * the plain page in the callbacks refers to the static field.
     */
    private void getVRList(int pageIndex) {
        new HttpHelper().getVrVideoList(pageIndex, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pullToRefreshListView.onRefreshComplete();
                // Discards a response that arrives after the user has switched to the live tab.
                if (currType != VR) {
                    return;
                }
                XLog.i(TAG, "VR:" + new String(responseBody));
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    XLog.i(TAG, "VR error:" + jsonObject.getInt("error"));
                    if (jsonObject.getInt("error")==0) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        List<VREntity> temp = parseData(array);
                        XLog.i(TAG, "VR type:" + type);
                        // Builds a new adapter on refresh or when the list has none yet; otherwise
                        // the new items are appended.
                        if (type == REFRESH || listView.getAdapter() == null) {
                            mDataList.clear();
                            mDataList.addAll(temp);
                            vrListAdapter = new VRListAdapter(mDataList, context);
                            listView.setAdapter(vrListAdapter);
                        } else if (type == LOADMORE) {
                            XLog.i(TAG, "VR:" + temp.size());
                            if (temp.size()>0) {
                                mDataList.addAll(temp);
                                vrListAdapter.notifyDataSetChanged();
                            } else {
                                // No more items, so page steps back to the last page that returned
                                // data.
                                --page;
                                ToastUtils.showMsg("没有啦！");
                            }
                        }
                    } else {
                        ToastUtils.showMsg(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Parses each array element into a VREntity with Gson, preserving order.
            private List<VREntity> parseData(JSONArray jsonArray) throws JSONException{
                List<VREntity> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Gson gson = new Gson();

                    VREntity entity = gson.fromJson(jsonArray.getJSONObject(i).toString(), VREntity.class);
                    list.add(entity);

                }
                return list;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Rolls back the pull-up increment only while the VR tab is current and page is
                // above 1.
                if (currType == VR && page>1) {
                    --page;
                }
                ToastUtils.showNetErrorMsg(statusCode);
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }
}
