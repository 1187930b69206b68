/*
 * Common base for the app's fragments: onCreateView wraps the subclass layout in a StateLayout
 * that switches between loading, empty and content views, then calls initView, initData and
 * initListener in that order. The retry image shows the loading view and posts message 400, which
 * MyHandler passes to handlerBack to call initData again 300 ms later. findView looks views up
 * inside the StateLayout, so it works only after onCreateView has built it.
 */
package com.torvolix.zsrm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.ui.StateLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/*
  所有fragment通用的父类
 */
public abstract  class BaseFragment extends Fragment{
    private static  final String TAG = BaseFragment.class.getSimpleName();
    protected Activity context;
    public StateLayout stateLayout;

    private MyHandler handler = new MyHandler(this);

    /**
     * 绘制Fragment布局时候调用。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is assigned here, so subclasses can rely on it only from onCreateView onward.
        context = getActivity();
        //判断网络状态的页面  StateLayout
        stateLayout = (StateLayout) View.inflate(context, R.layout.state_layout, null);
        ImageView imageloading= (ImageView) stateLayout.findViewById(R.id.imageloading);
        // Plays the loading animation as a GIF and caches its source data on disk.
        Glide.with(getActivity()).load(R.drawable.loading_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageloading);
        stateLayout.findViewById(R.id.image_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 给加载提示设置点击事件，重新加载
                stateLayout.showLoadingView();
                // The 300 ms delay lets the loading view appear before initData runs again.
                handler.sendEmptyMessageDelayed(400, 300);
            }
        });
        // getContentView returns Object; the subclass shown here returns a layout resource id.
        stateLayout.setContentView(getContentView());
        // 展示加载中
        stateLayout.showLoadingView();
        // 初始化
        initView();
        // initView runs first so initData can use the views; listeners are attached only after the
        // first data request starts.
        initData();
        initListener();
        return stateLayout;
    }
    public abstract Object getContentView();
    public abstract CharSequence getTitle();
    public abstract void judgeNetWork();
    public abstract void initView();//控件初始化代码
    public abstract void initData();//请求数据
    public abstract void initListener();//添加监听事件
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //友盟统计页面
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(getContext());

    }

    protected <T>T findView(int id){
        // Unchecked cast: a wrong T fails with a ClassCastException where the caller assigns the
        // result.
        T view =(T) stateLayout.findViewById(id);
        return view;
    }
    private void handlerBack(Message msg) {
        switch (msg.what) {
            // Only code 400, from the retry click, is handled; any other code is ignored.
            case 400:
                initData();
                break;
            default:
                break;
        }
    }
    private static class MyHandler extends Handler {
        WeakReference<BaseFragment> mWeakReference;
        public MyHandler(BaseFragment baseFragment) {
            mWeakReference = new WeakReference<BaseFragment>(baseFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() != null){
                mWeakReference.get().handlerBack(msg);
            }
        }
    }


}
