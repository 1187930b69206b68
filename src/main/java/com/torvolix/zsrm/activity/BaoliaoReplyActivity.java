/*
 * Shows one tip-off item, passed in through the intent, as the header of a list and loads that
 * item's replies from the server into the list below it. onCreate builds two image option sets and
 * reads the item. initView then wraps the reply layout in a StateLayout showing its loading view
 * and fills the header, and initData sends the request. The network callback parses replies into
 * replyList, which the adapter also holds, and posts message codes to mHandler, which switches the
 * StateLayout between fail and content views. The retry button posts REQUESTAGAIN, which runs
 * initData again after 300 ms.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.adapter.BaoLiaoReplyListAdapter;
import com.torvolix.zsrm.bean.BaoLiaoItemBean;
import com.torvolix.zsrm.bean.BaoLiaoReplyBean;
import com.torvolix.zsrm.interfac.NetCallback;
import com.torvolix.zsrm.ui.CircleImageView;
import com.torvolix.zsrm.ui.StateLayout;
import com.torvolix.zsrm.utils.NetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类说明：线索爆料回复界面
 *
 */
public class BaoliaoReplyActivity extends Activity {


    /**
     * Switches between loading, fail and content views; every view of the reply layout is looked
     * up through it with findView.
     */
    private StateLayout stateLayout;
    /**
     * Read from the "itembean" extra. fillHeadView skips a null item, but initData reads its
     * content id with no check, so the extra must be present.
     */
    private BaoLiaoItemBean itemBean;

    private CircleImageView image_userphoto_reply;
    private TextView tv_username_reply;
    private TextView tv_time_reply;
    private TextView tv_baoliao_content_reply;
    private LinearLayout ll_image_reply;
    private ImageView photo1_reply;
    private ImageView photo2_reply;
    private ImageView photo3_reply;

    /**
     * options1 is used for the avatar with the img_moren placeholder, and options2 for the tip-off
     * photos with the test placeholder.
     */
    private ImageLoader loader;
    private DisplayImageOptions options1;
    private DisplayImageOptions options2;

    private ListView lv_reply;
    private View headview;

    private BaoLiaoReplyListAdapter adapter;
    /**
     * The adapter is given this same list, so entries added here show after notifyDataSetChanged
     * or a new setAdapter; entries are only appended, never cleared.
     */
    private List<BaoLiaoReplyBean> replyList = new ArrayList<BaoLiaoReplyBean>();


    /**
     * Message codes understood by mHandler; they only need to differ from each other.
     */
    private final int NODATA = 102;
    private final int GETDATA = 103;
    private final int NOREPLYDATA = 104;
    private final int REQUESTAGAIN = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.state_layout);
        loader = ImageLoader.getInstance();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The same builder is reused for options2, so the placeholder setters there replace these
        // while the cache, scale and RGB_565 settings are the same in both.
        options1 = builder.cacheOnDisc(true).cacheInMemory(true).showImageOnLoading(R.drawable.img_moren)
                .showImageOnFail(R.drawable.img_moren).showImageForEmptyUri(R.drawable.img_moren)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
        options2 = builder.cacheOnDisc(true).cacheInMemory(true).showImageOnLoading(R.drawable.test)
                .showImageOnFail(R.drawable.test).showImageForEmptyUri(R.drawable.test)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

        itemBean = (BaoLiaoItemBean) getIntent().getSerializableExtra("itembean");

        initView();
        initData();
    }

    /**
     * Returns a layout id boxed as Object, which StateLayout.setContentView takes.
     */
    private Object getContentView() {
        return R.layout.activity_baoliao_reply;
    }

    /**
     * Unchecked cast to whatever type the caller assigns to, so a wrong target type fails with
     * ClassCastException at the call site.
     */
    protected <T> T findView(int id) {
        @SuppressWarnings("unchecked")
        T view = (T) stateLayout.findViewById(id);
        return view;
    }


    private void initView() {
        stateLayout = (StateLayout) findViewById(R.id.state_layout);
        ImageView imageloading = (ImageView) stateLayout.findViewById(R.id.imageloading);
        // Plays the animated loading image inside the StateLayout's loading view.
        Glide.with(this).load(R.drawable.loading_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageloading);
        stateLayout.findViewById(R.id.image_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stateLayout.showLoadingView();
                // Shows the loading view at once and lets mHandler run initData 300 ms later.
                mHandler.sendEmptyMessageDelayed(REQUESTAGAIN, 300);
            }
        });

        // Must come before the findView calls below, because back and lv_reply live in
        // activity_baoliao_reply, not in state_layout.
        stateLayout.setContentView(getContentView());
        stateLayout.showLoadingView();

        ImageView back = findView(R.id.back);

        lv_reply = findView(R.id.lv_reply);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Inflated with no parent and added before any adapter is set, which ListView requires on
        // older Android releases for a header to appear.
        headview = View.inflate(this, R.layout.item_baoliao_reply_head, null);
        image_userphoto_reply = (CircleImageView) headview.findViewById(R.id.image_userphoto_reply);
        tv_username_reply = (TextView) headview.findViewById(R.id.tv_username_reply);
        tv_time_reply = (TextView) headview.findViewById(R.id.tv_time_reply);
        tv_baoliao_content_reply = (TextView) headview.findViewById(R.id.tv_baoliao_content_reply);
        ll_image_reply = (LinearLayout) headview.findViewById(R.id.ll_image_reply);
        photo1_reply = (ImageView) headview.findViewById(R.id.photo1_reply);
        photo2_reply = (ImageView) headview.findViewById(R.id.photo2_reply);
        photo3_reply = (ImageView) headview.findViewById(R.id.photo3_reply);

        fillHeadView();
        lv_reply.addHeaderView(headview);

    }

    /**
     * @函数说明：填充headview
     */
    private void fillHeadView() {
        if (itemBean != null) {
            loader.displayImage(itemBean.getAvatar(), image_userphoto_reply, options1);
            tv_username_reply.setText(itemBean.getUsername());
            tv_time_reply.setText(itemBean.getTime() + "\u9359\u6223\u3003");
            tv_baoliao_content_reply.setText(itemBean.getContent());
            // The type gives the number of photos: 0 hides the image row, and 1 to 3 load that
            // many photos into the first slots. Any other value loads no photo and leaves the row
            // as the layout has it.
            switch (itemBean.getType()) {
                case 0:
                    ll_image_reply.setVisibility(View.GONE);
                    break;
                case 1:
                    loader.displayImage(itemBean.getPhoto1(), photo1_reply, options2);
                    break;
                case 2:
                    loader.displayImage(itemBean.getPhoto1(), photo1_reply, options2);
                    loader.displayImage(itemBean.getPhoto2(), photo2_reply, options2);
                    break;
                case 3:
                    loader.displayImage(itemBean.getPhoto1(), photo1_reply, options2);
                    loader.displayImage(itemBean.getPhoto2(), photo2_reply, options2);
                    loader.displayImage(itemBean.getPhoto3(), photo3_reply, options2);
                    break;
            }
        }
    }


    private void initData() {
        // The request uses the item's content id; every outcome is reported as a message code, so
        // the view changes all happen in mHandler.
        NetUtil.getNetGet("http://api.newsportal.example/api/baoliao_detail.php?id=" + itemBean.getContentID(), new NetCallback() {
            @Override
            public void onNetStatus(boolean isConnection) {
                // Only a missing connection is handled here; when connected, onResponse or
                // onFailure reports the result.
                if (!isConnection) {
                    mHandler.sendEmptyMessage(NODATA);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String jsonStr = response.body().string();
                    try {
                        JSONObject obj1 = new JSONObject(jsonStr);
                        int status = obj1.getInt("status");
                        // Status 0 means no detail, so the fail view is shown; any other status is
                        // read as result.replylist.
                        if (status == 0) {
                            mHandler.sendEmptyMessage(NODATA);
                        } else {
                            JSONArray jsonArray = obj1.getJSONObject("result").getJSONArray("replylist");
                            // For example, two entries in replylist give two beans and GETDATA; an
                            // empty array gives NOREPLYDATA, which still shows the header.
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    BaoLiaoReplyBean bean = new BaoLiaoReplyBean();
                                    bean.setReplyContent(jsonObject.getString("replyContent"));
                                    bean.setReplyPerson(jsonObject.getString("replyPerson"));
                                    bean.setReplyTime(jsonObject.getString("replyTime"));
                                    replyList.add(bean);
                                }
                                if (replyList.size() > 0) {
                                    mHandler.sendEmptyMessage(GETDATA);
                                }
                            } else {
                                mHandler.sendEmptyMessage(NOREPLYDATA);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(NODATA);
                    }
                } else {
                    mHandler.sendEmptyMessage(NODATA);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                mHandler.sendEmptyMessage(NODATA);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NODATA:
                    stateLayout.showFailView();
                    break;

                case GETDATA:
                    stateLayout.showContentView();
                    // The adapter is created on the first GETDATA only; later ones just refresh it
                    // over the shared list.
                    if (adapter == null) {
                        adapter = new BaoLiaoReplyListAdapter(BaoliaoReplyActivity.this, replyList);
                        lv_reply.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case NOREPLYDATA:
                    stateLayout.showContentView();
                    // 头部只随适配器显示，空列表也设上适配器
                    lv_reply.setAdapter(new BaoLiaoReplyListAdapter(BaoliaoReplyActivity.this, replyList));
                    break;
                // Posted by the retry button; sends the detail request again.
                case REQUESTAGAIN:
                    initData();
                    break;
            }
        }
    };
}
