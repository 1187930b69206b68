/*
 * Shows the signed-in user's own list of items, fetched page by page from a web service, with
 * pull-to-refresh and load-more, and shows or hides a bottom view in the hosting activity as the
 * list scrolls or is dragged. initData, refreshData and loadMoreData set refreshType and
 * currentPager, then getData requests a page of 36 items and parses each JSON entry into a
 * BaoLiaoItemBean. Each parsed page, or a NODATA signal, goes through MyHandler to handlerBack,
 * which replaces or extends loadmoreList, updates the adapter and tells MyListener of success or
 * failure after a delay. The hosting activity must be a BaoLiaoListActivity, since it is cast to
 * one.
 */
package com.torvolix.zsrm.fragment;

import EvteVex.MyListener;
import EvteVex.PullToRefreshLayout;
import EvteVex.PullableListView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.BaoLiaoListActivity;
import com.torvolix.zsrm.adapter.BaoLiaoListAdapter;
import com.torvolix.zsrm.bean.BaoLiaoItemBean;
import com.torvolix.zsrm.interfac.NetCallback;
import com.torvolix.zsrm.interfac.RefreshAndLoadMore;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class BaoLiaoFragmentMy extends BaseFragment implements RefreshAndLoadMore {
    private static final String TAG = "BaoLiaoFragmentMy";
    private String sessionId;
    /**
     * Backing list shared with the adapter; only handlerBack changes it, clearing it for page 1
     * and appending for later pages.
     */
    private List<BaoLiaoItemBean> loadmoreList = new ArrayList<>();
    private BaoLiaoListAdapter adapter;
    /**
     * Message code for a parsed page; arg1 carries the page number and obj the list of beans.
     */
    private final int LOADMOREDATA = 101;
    /**
     * 0 means a first load or refresh and 1 means load-more; it stays -1 until one of those runs.
     * handlerBack reads it to choose between the empty view and a failure notice.
     */
    private int refreshType = -1;
    /**
     * Last page requested; loadMoreData increments it before the request, and handlerBack
     * decrements it on NODATA during load-more.
     */
    private int currentPager = 1;
    private PullToRefreshLayout refresh_view;
    private PullableListView lv_baoliao_list;
    /**
     * Message code sent for no connection, an HTTP error, status 0, an empty list or a parse
     * error.
     */
    private final int NODATA = 102;
    private MyListener myListener;
    /* 手指按下Y坐标 */
    private float mMotionY;
    /* 滑动距离 */
    private int mDeltaY;
    /**
     * Network callbacks post their results here, so adapter and view updates run in handleMessage
     * rather than on the callback's thread.
     */
    private Handler handler = new MyHandler(this);
    private Runnable showBottomBarRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };
    private boolean bIsMoved = false;
    private boolean bIsDown = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have arguments; initData later overwrites this value with the
        // one stored in preferences.
        sessionId = getArguments().getString("sessionId");
    }

    @Override
    public Object getContentView() {
        return R.layout.fragment_bao_liao_test;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public void initView() {
        lv_baoliao_list = findView(R.id.content_view);
        refresh_view = findView(R.id.refresh_view);
        // The fragment is passed in as the RefreshAndLoadMore target; handlerBack later sends its
        // results to this listener's mHandler.
        myListener = new MyListener(this);
        refresh_view.setOnRefreshListener(myListener);
    }

    @Override
    public void initListener() {

        // When the scroll state changes, the bottom view is shown or hidden depending on whether
        // the last row is visible.
        lv_baoliao_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                showBottomViewOnScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lv_baoliao_list.setOnTouchListener(new View.OnTouchListener() {//监听控件的触摸事件
            @Override
            public boolean onTouch(View v, MotionEvent ev) {//为触摸控件设置触摸监听事件
                float y = ev.getY();
                int action = ev.getAction();
                switch (action & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        action_down(y);//记录手指按下的y坐标值
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Negative means the finger moved up; for example, a move from y=400 to
                        // y=380 gives -20.
                        mDeltaY = (int) (y - mMotionY);
                        bIsMoved = true;
                        handler.removeCallbacks(showBottomBarRunnable);
                        // 以当前位置作为新的起点，下次移动时按增量计算滑动距离
                        action_down(y);
                        break;
                    case MotionEvent.ACTION_UP:
                        bIsMoved = false;
                        bIsDown = false;
                        if (!bIsMoved) {

                        }
                        // Both branches act the same: if the last row is not visible when the
                        // finger lifts, the bottom view is shown. mDeltaY holds the value from the
                        // last move event only.
                        if (mDeltaY < 0) {
                            //上拉
                            if (lv_baoliao_list.getLastVisiblePosition() != lv_baoliao_list.getCount() - 1) {
                                BaoLiaoListActivity bll = (BaoLiaoListActivity) getActivity();
                                bll.showView();
                            }
                        } else {
                            //下拉
                            if (lv_baoliao_list.getLastVisiblePosition() != lv_baoliao_list.getCount() - 1) {
                                BaoLiaoListActivity bll = (BaoLiaoListActivity) getActivity();
                                bll.showView();
                            }
                        }
                        bIsMoved = false;
                        break;
                }
                // Returning false leaves the event unconsumed, so the list and the pull-to-refresh
                // layout still handle the touch.
                return false;
            }
        });

    }

    /**
     * Example: with 36 rows, a last visible position of 35 equals count minus 1, so the bottom
     * view hides; at 30 it is shown.
     */
    private void showBottomViewOnScrollStateChanged(AbsListView view, int scrollState) {
        BaoLiaoListActivity bll = (BaoLiaoListActivity) getActivity();
        if (view != null) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {//如果滚动到最后一行
                handler.removeCallbacks(showBottomBarRunnable);
                bll.hideView();
            } else {

                bll.showView();
            }
        }
    }

    //记录按下位置
    private void action_down(float y) {
        mMotionY = y;
        bIsDown = true;
        handler.removeCallbacks(showBottomBarRunnable);
    }

    //获取数据
    private void getData(final int page) {
        // Asks for 36 items per page for the current session and site code; with no connection,
        // NODATA is sent.
        NetUtil.getNetGet("https://api.portal.example/api/baoliao_list_info.php?session=" + sessionId + "" +
                "&page=" + page + "&per_num=36&sitecode=" + App.SITECODE, new NetCallback() {
            @Override
            public void onNetStatus(boolean isConnection) {
                if (!isConnection) {
                    handler.sendEmptyMessage(NODATA);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("baoliaomyhttps://api.portal.example/api/baoliao_list_info.php?session=***" +
                        "&page=" + page + "&per_num=36&sitecode=" + App.SITECODE);
                if (response.isSuccessful()) {
                    // The response body can be read only once, so its text is kept in jsonStr.
                    String jsonStr = response.body().string();
                    try {
                        JSONObject obj1 = new JSONObject(jsonStr);
                        int status = obj1.getInt("status");
                        // A status of 0 is treated as no data; any other value means the result
                        // list is read.
                        if (status != 0) {
                            JSONObject result = obj1.getJSONObject("result");
                            JSONArray jsonArray = result.getJSONArray("list");
                            // 本页数据随消息交给 handlerBack，不与主线程共用列表
                            List<BaoLiaoItemBean> beanList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                BaoLiaoItemBean bean = new BaoLiaoItemBean();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // getString and getInt throw when a key is missing, so a single
                                // incomplete entry sends the whole page to NODATA through the
                                // catch.
                                bean.setAvatar(jsonObject.getString("avatar"));
                                bean.setContent(jsonObject.getString("content"));
                                bean.setContentID(jsonObject.getInt("contentID"));
                                bean.setPhoto1(jsonObject.getString("photo1"));
                                bean.setPhoto2(jsonObject.getString("photo2"));
                                bean.setPhoto3(jsonObject.getString("photo3"));
                                bean.setPhoto4(jsonObject.getString("photo4"));
                                bean.setPhoto5(jsonObject.getString("photo5"));
                                bean.setTime(jsonObject.getString("time"));
                                bean.setTitle(jsonObject.getString("title"));
                                bean.setUsername(jsonObject.getString("username"));
                                bean.setVideo(jsonObject.getString("video"));
                                bean.setReplyCount(jsonObject.getString("replyCount"));
                                bean.setReplyTime(jsonObject.getString("replyTime"));
                                // Type counts the leading non-empty photos, up to three: empty
                                // photo1 gives 0, photo1 set but photo2 empty gives 1, photo1 and
                                // photo2 set but photo3 empty gives 2, and otherwise 3, whatever
                                // photo4 and photo5 hold.
                                if (jsonObject.getString("photo1").equals("")) {
                                    bean.setType(0);
                                } else if (jsonObject.getString("photo2").equals("")) {
                                    bean.setType(1);
                                } else if (jsonObject.getString("photo3").equals("")) {
                                    bean.setType(2);
                                } else {
                                    bean.setType(3);
                                }
                                beanList.add(bean);
                            }
                            if (beanList.size() > 0) {
                                // The page number travels in arg1 so handlerBack can tell page 1,
                                // which replaces the list, from later pages, which are appended.
                                handler.obtainMessage(LOADMOREDATA, page, 0, beanList).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(NODATA);
                            }
                        } else {
                            handler.sendEmptyMessage(NODATA);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(NODATA);
                    }
                } else {
                    handler.sendEmptyMessage(NODATA);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                handler.sendEmptyMessage(NODATA);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BaoLiaoFragmentMy"); //统计页面
        MobclickAgent.onResume(getActivity());          //统计时长
        // Every resume reloads page 1, in addition to the load that onCreateView starts through
        // initData.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BaoLiaoFragmentMy");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void judgeNetWork() {

    }

    @Override
    public void initData() {
        // An empty or missing session shows the empty view without sending any request.
        sessionId = SharedPrefsUtil.getInstance(context, "userInfo").getString("sessionid", "");
        if (!TextUtils.isEmpty(sessionId)) {
            judgeData();
        } else {
            stateLayout.showEmptyView();
        }

    }

    /**
     * Used for the first load: it shows the content view and calls getData directly, while
     * refreshData calls it from a new thread.
     */
    public void judgeData() {
        stateLayout.showContentView();
        refreshType = 0;
        currentPager = 1;
        getData(1);
    }

    @Override
    public void refreshData() {
        refreshType = 0;
        currentPager = 1;
        // The request is started from a new thread; its results still reach handlerBack through
        // the handler.
        new Thread() {
            @Override
            public void run() {
                getData(1);
            }
        }.start();
    }

    @Override
    public void loadMoreData() {
        refreshType = 1;
        new Thread() {
            @Override
            public void run() {
                // The page counter is advanced on the worker thread, for example from 1 to 2
                // before page 2 is requested.
                currentPager += 1;
                getData(currentPager);
            }
        }.start();
    }

    private void handlerBack(Message msg) {
        switch (msg.what) {

            case LOADMOREDATA:
                // 第 1 页（首次加载或刷新）替换列表，之后的页追加
                if (msg.arg1 == 1) {
                    loadmoreList.clear();
                }
                // obj is the beanList built in getData, the only sender of LOADMOREDATA here.
                loadmoreList.addAll((List<BaoLiaoItemBean>) msg.obj);
                if (adapter == null) {
                    adapter = new BaoLiaoListAdapter(getActivity());
                    adapter.setData(loadmoreList);
                    lv_baoliao_list.setAdapter(adapter);
                } else {
                    adapter.setData(loadmoreList);
                    adapter.notifyDataSetChanged();
                }
                // Only load-more reports here: message code 2, with obj 0 on success and 1 on
                // failure, delivered after 2000 ms.
                if (refreshType == 1) {
                    Message succeedMessage = Message.obtain();
                    succeedMessage.what = 2;
                    succeedMessage.obj = 0;
                    myListener.mHandler.sendMessageDelayed(succeedMessage, 2000);
                }
                break;
            case NODATA:
                // For a first load or a refresh, no data shows the empty view over the content.
                if (refreshType == 0) {
                    stateLayout.showEmptyView();
                } else {
                    // 加载失败时页码退回，下次上拉重新请求这一页
                    currentPager--;
                    Message failMessage = Message.obtain();
                    failMessage.what = 2;
                    failMessage.obj = 1;
                    myListener.mHandler.sendMessageDelayed(failMessage, 2000);
                }
                break;
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; a message that arrives
     * after the fragment has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BaoLiaoFragmentMy> mWeakReference;

        public MyHandler(BaoLiaoFragmentMy fragmentMy) {
            mWeakReference = new WeakReference<BaoLiaoFragmentMy>(fragmentMy);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() != null) {
                mWeakReference.get().handlerBack(msg);
            }
        }
    }
}
