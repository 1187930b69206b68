/*
 * Shows a paged list fetched over HTTP in a pull-to-refresh list, and shows or hides the host
 * activity's bottom view as the list scrolls or is touched. getData requests one page of 36 rows,
 * parses each JSON row into a BaoLiaoItemBean and posts the page, or NODATA, to MyHandler. On the
 * handler's thread, handlerBack merges the page into loadmoreList and updates the adapter.
 * refreshType and currentPager are shared between refreshData and loadMoreData, which start
 * background threads, and handlerBack, which reads them to choose between the empty view and a
 * delayed report to MyListener. The host activity must be a BaoLiaoListActivity, because
 * getActivity() is cast to it.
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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaoLiaoFragmentAll extends BaseFragment implements RefreshAndLoadMore {

	private static final String TAG = "BaoLiaoFragmentAll";
	private PullableListView lv_baoliao_list;
	private List<BaoLiaoItemBean> loadmoreList = new ArrayList<>();
	private BaoLiaoListAdapter adapter;
	private MyListener myListener;
	private PullToRefreshLayout refresh_view;
	
	/**
	 * Message codes for handlerBack: one carries a fetched page and the other carries no payload.
	 */
	private final int LOADMOREDATA = 101;
	private final int NODATA = 102;
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that creates the
	 * fragment, so handlerBack runs there and not on the network threads.
	 */
	private Handler handler = new MyHandler(this);
	
	/**
	 * -1 before the first load, 0 for the initial load or a refresh, 1 for load more. Whether a
	 * page replaces or extends the list goes by the page number in its message.
	 */
	private int refreshType = -1;
	/**
	 * The page the last request asked for: loadMoreData raises it by one, and a NODATA result
	 * during load-more lowers it again.
	 */
	private int currentPager = 1;
	
	/**
	 * Vertical touch position and delta kept across touch events by the list's touch listener.
	 */
	private float mMotionY;
    private int mDeltaY;
    
    private boolean bIsMoved;
    private boolean bIsDown;

	/**
	 * The weak reference keeps queued messages from holding the fragment alive, and a message that
	 * arrives after the fragment is collected is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<BaoLiaoFragmentAll> mWeakReference;
		public MyHandler(BaoLiaoFragmentAll fragmentAll) {
			mWeakReference = new WeakReference<>(fragmentAll);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWeakReference.get() != null) {
				mWeakReference.get().handlerBack(msg);
			}
		}
	}



	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		
		// The refresh layout's pull events go through MyListener, which is given this fragment as
		// its RefreshAndLoadMore.
		myListener = new MyListener(this);
		refresh_view.setOnRefreshListener(myListener);
	}

    @SuppressLint("ClickableViewAccessibility")
	@Override
	public void initListener() {	
		lv_baoliao_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				showBottomViewOnScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		lv_baoliao_list.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent ev) {
                float y = ev.getY();
                final int action = ev.getAction();
                // Masking drops the pointer-index bits, so multi-touch variants of an action still
                // match these cases.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        action_down(y);
                        break;
                    case MotionEvent.ACTION_UP:
                        bIsMoved = false;
                        bIsDown = false;
                        if (!bIsMoved) {
                        }
                        // In both directions the bottom view is shown unless the last row is on
                        // screen.
                        if (mDeltaY < 0) {
                        	if(lv_baoliao_list.getLastVisiblePosition() != lv_baoliao_list.getCount()-1){
                        		BaoLiaoListActivity blact = (BaoLiaoListActivity) getActivity();
                        		blact.showView();
                        	}
                       } else {
                    	   if(lv_baoliao_list.getLastVisiblePosition() != lv_baoliao_list.getCount()-1){
                    		   BaoLiaoListActivity blact = (BaoLiaoListActivity) getActivity();
                    		   blact.showView();
                   		   }	
                       }
                        bIsMoved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // action_down then resets mMotionY, so the delta covers only the latest
                        // move step and not the whole gesture: a down at y=500 and a move to 480
                        // give -20, and the next step is measured from 480.
                        mDeltaY = (int) (y - mMotionY);
                        bIsMoved = true;
                        handler.removeCallbacks(showBottomBarRunnable);
                        action_down(y);
                        break;
                }
                // Returning false leaves the event to the list, so scrolling and clicks still
                // work.
                return false;
            }
        });

	}
	
	/**
	 * When the last row is visible (for example, 36 rows with last visible position 35) the bottom
	 * view is hidden, and otherwise it is shown. A null view changes nothing.
	 */
	private void showBottomViewOnScrollStateChanged(AbsListView view, int scrollState) {
		BaoLiaoListActivity blact = (BaoLiaoListActivity) getActivity();
		if(null != view) {
			int position = view.getLastVisiblePosition();
			// 如果当前位置等于Adapter的结束位置则不显示
			if(position == (view.getCount() - 1)){
				handler.removeCallbacks(showBottomBarRunnable);
				blact.hideView();
			}else {
				blact.showView();
			}
		}
	}
	
	private void action_down(float y){
         mMotionY = y;
         bIsDown = true;
         handler.removeCallbacks(showBottomBarRunnable);
    }
	
	private Runnable showBottomBarRunnable = new Runnable() {
		  public void run() {
		    
		  }
	};

	@Override
	public void initData() {
		// Each call starts over from page 1, and refreshType 0 makes a NODATA result show the
		// empty view.
		stateLayout.showContentView();
		refreshType = 0;
		currentPager = 1;
		getData(1);
	}

	private void getData(final int page) {
		// per_num fixes the page size at 36 rows, and the page argument picks which page comes
		// back.
		String url = "http://api.newsportal.example/api/baoliao_list_info.php?page=" + page + "&per_num=36&sitecode=" + App.SITECODE;
		NetUtil.getNetGet(url, new NetCallback() {
			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(NODATA);
				}
			}
			
			@Override
			public void onFailure(Call call,  Exception e) {
				handler.sendEmptyMessage(NODATA);
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A failed request, a non-successful HTTP response or a reply that cannot be parsed
				// is handled as NODATA.
				if (response.isSuccessful()) {
					// The response body can be read only once, so its text is kept in jsonStr for
					// parsing.
					String jsonStr = response.body().string();
					try {
						JSONObject obj1 = new JSONObject(jsonStr);
						int status = obj1.getInt("status");
						if (status != 0) {
							JSONObject resultObj = obj1.getJSONObject("result");
							JSONArray jsonArray = resultObj.getJSONArray("list");
							// beanList holds only the page just fetched and goes to handlerBack in
							// the message, with the page, so no list is shared across threads.
							List<BaoLiaoItemBean> beanList = new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								BaoLiaoItemBean bean = new BaoLiaoItemBean();
								JSONObject jsonObject = jsonArray.getJSONObject(i);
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
								// Type counts the leading non-empty photos, capped at 3.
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
							// A non-zero status with an empty list is handled as NODATA.
							if(beanList.size() > 0){
								// arg1 carries the page number so that handlerBack can tell a
								// first page from a later one.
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
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BaoLiaoFragmentAll");
		MobclickAgent.onResume(getActivity());
		// Each resume reloads page 1, so returning to this screen replaces any rows that load-more
		// had added.
		initData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BaoLiaoFragmentAll"); 
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void judgeNetWork() {
		initData();
	}

	@Override
	public void refreshData() {
		// The state is set on the calling thread before the request starts, so handlerBack already
		// sees refreshType 0 when the reply arrives.
		refreshType = 0;
		currentPager = 1;
		new Thread() {
			public void run() {
				getData(1);
			}
		}.start();
	}

	@Override
	public void loadMoreData() {
		refreshType = 1;
		new Thread() {
			public void run() {
				// The counter moves forward on the background thread: after page 1, a load-more
				// asks for page 2, and a NODATA result steps it back to 1.
				currentPager++;
				getData(currentPager);
			}
		}.start();
	}

	
	private void handlerBack(Message msg) {
		switch (msg.what) {
		case LOADMOREDATA:
			// Page 1 (initial load or refresh) discards the accumulated rows. Later pages keep them
			// and append the new page.
			if (msg.arg1 == 1) {
				loadmoreList.clear();
			}
			// The cast holds because getData puts only a List<BaoLiaoItemBean> into LOADMOREDATA
			// messages.
			loadmoreList.addAll((List<BaoLiaoItemBean>) msg.obj);
			if (adapter == null) {
				adapter = new BaoLiaoListAdapter(getActivity());
				// The adapter always receives the same loadmoreList object, so later pages only
				// change its contents before notifyDataSetChanged.
				adapter.setData(loadmoreList);
				lv_baoliao_list.setAdapter(adapter);
			} else {
				adapter.setData(loadmoreList);
				adapter.notifyDataSetChanged();
			}
			// Only load-more reports to MyListener: after 2000 ms it sends what 2 with obj 0,
			// while the NODATA branch sends obj 1.
			if (refreshType == 1) {
				Message succeedMessage = Message.obtain();
				succeedMessage.what = 2;
				succeedMessage.obj = 0;
				myListener.mHandler.sendMessageDelayed(succeedMessage, 2000);
			}
			break;

		case NODATA:
			// With no data on the initial load or a refresh, the empty view is shown. During
			// load-more the result goes through the listener instead, and the page counter steps
			// back so the next load-more asks for the same page again.
			if (refreshType == 0) {
				// refreshType is 0 for both the initial load and a pull refresh, so an empty reply
				// in either case shows the empty view.
				stateLayout.showEmptyView();
			} else {
				currentPager--;
				Message failMessage = Message.obtain();
				failMessage.what = 2;
				failMessage.obj = 1;
				myListener.mHandler.sendMessageDelayed(failMessage, 2000);
			}
			break;
		}
	}



}
