/*
 * Fills the profile from the "userInfo" preferences on every onResume and lists watch history
 * below it. A signed-in user's history is requested by UserUtil.getHistoryAll, which is given
 * handler; the message it reads carries JSON. Otherwise history is read locally from
 * WatchHistoryUtil and reversed. Both paths end in showHistory, which installs a new
 * HistoryAdapter.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.adapter.HistoryAdapter;
import com.torvolix.zsrm.bean.AllHistoryBean;
import com.torvolix.zsrm.ui.CircleImageView;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UserUtil;
import com.torvolix.zsrm.utils.WatchHistoryUtil;

import java.util.Collections;

/**
 * 个人中心：头像、昵称、绑定手机，最近的观看历史
 */
public class UserCenterActivity extends Activity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 122) {
                // Gson throws on malformed JSON; a reply without result or list parses to nulls,
                // which showHistory skips.
                showHistory(new Gson().fromJson((String) msg.obj, AllHistoryBean.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_history_auc);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        findViewById(R.id.img_back_auc).setOnClickListener(this);
        findViewById(R.id.tv_all_history_auc).setOnClickListener(this);
        findViewById(R.id.tv_phone_auc).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on each resume, so values changed while another screen was on top appear on
        // return.
        SharedPreferences sp = SharedPrefsUtil.getInstance(this, "userInfo");
        ((TextView) findViewById(R.id.tv_name_auc)).setText(sp.getString("username", ""));
        ((TextView) findViewById(R.id.tv_phone_auc)).setText(NetUtil.getMiPhone(sp.getString("phone", "")));
        Glide.with(this).load(sp.getString("avatar", "")).dontAnimate().placeholder(R.drawable.img_moren)
                .into((CircleImageView) findViewById(R.id.iv_avatar_auc));
        if (sp.getBoolean("loginstatus", false)) {
            UserUtil.getHistoryAll(sp.getString("userid", ""), sp.getString("sessionid", ""), "0", handler);
        } else {
            AllHistoryBean bean = new WatchHistoryUtil(this).alterAllData();
            // Flips the local list in place, so [a, b, c] is shown as [c, b, a].
            Collections.reverse(bean.getResult().getList());
            showHistory(bean);
        }
    }

    private void showHistory(AllHistoryBean bean) {
        // With no result or list the old adapter stays, so the previous list remains on screen.
        if (bean.getResult() != null && bean.getResult().getList() != null) {
            mRecyclerView.setAdapter(new HistoryAdapter(this, bean));
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes this screen; the other two open AllHistoryActivity and
        // BDPhoneNumberActivity.
        switch (v.getId()) {
            case R.id.img_back_auc:
                finish();
                break;
            case R.id.tv_all_history_auc:
                startActivity(new Intent(this, AllHistoryActivity.class));
                break;
            case R.id.tv_phone_auc:
                startActivity(new Intent(this, BDPhoneNumberActivity.class));
                break;
        }
    }
}
