/*
 * Connects pull-to-refresh gestures to a data callback given at construction. Each pull down or
 * pull up records the layout that raised it and calls refreshData or loadMoreData. A pull down
 * also posts a message with what 1 and obj 0. The handler receives it two seconds later and passes
 * 0 to the recorded layout's refreshFinish. A message with what 2 would reach loadmoreFinish the
 * same way.
 */
package EvteVex;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.torvolix.zsrm.interfac.RefreshAndLoadMore;

@SuppressLint("HandlerLeak")
public class MyListener implements PullToRefreshLayout.OnRefreshListener{
    /**
     * Set by every gesture before any message is posted, so it is in place when the handler reads
     * it after the delay.
     */
    public PullToRefreshLayout mPullToRefreshLayout;
    public RefreshAndLoadMore mRefreshAndLoadMore;
    public MyListener(RefreshAndLoadMore refreshAndLoadMore){
        this.mRefreshAndLoadMore = refreshAndLoadMore;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        // 下拉刷新操作
        this.mPullToRefreshLayout  = pullToRefreshLayout;
        Message message = Message.obtain();
        message.what = 1;
        message.obj = 0;
        mHandler.sendMessageDelayed(message, 2000);

        mRefreshAndLoadMore.refreshData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        this.mPullToRefreshLayout  = pullToRefreshLayout;

        mRefreshAndLoadMore.loadMoreData();
    }



    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    int refreshMessage = (int) msg.obj;
                    mPullToRefreshLayout.refreshFinish(refreshMessage);
                    break;
                case 2:
                    int loadmoreMessage = (int) msg.obj;
                    mPullToRefreshLayout.loadmoreFinish(loadmoreMessage);
                    break;
            }
        }
    };

}
