/*
 * Lists the user's watch history and lets entries be picked and deleted. For logged-in users,
 * UserUtil.getHistoryAll posts JSON text to the handler as message 122, which parses it into
 * allHistoryBean. For logged-out users, initData reads local storage through WatchHistoryUtil,
 * reverses it and posts an empty 122, so the same code displays it. The edit button toggles the
 * adapter's selection mode. Delete joins the selected global IDs with commas and either removes
 * them locally at once or sends them to the server. The server's reply arrives as message 124 and
 * triggers a fresh fetch.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.adapter.AllHistoryAdapter;
import com.torvolix.zsrm.bean.AllHistoryBean;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UserUtil;
import com.torvolix.zsrm.utils.WatchHistoryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllHistoryActivity extends Activity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private TextView editTv;
    private RelativeLayout relativeLayout;
    private AllHistoryAdapter mAdapter;
    private ImageView noDataIv;
    private MyDialog mDialog;
    private AllHistoryBean allHistoryBean;
    /**
     * True only while a non-empty list is shown; a true value also means mAdapter exists, since
     * only message 122 sets it, right after creating the adapter.
     */
    private boolean haveData;
    /**
     * Read once in initData; chooses server or local storage for both loading and deleting.
     */
    private boolean isLogin;
    private String sessionId;
    private String userId;
    private WatchHistoryUtil watchHistoryUtil;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // From the server, obj is JSON text; when logged out, initData has already filled
                // allHistoryBean and obj is unused, so parsing happens only when logged in.
                case 122:
                    mDialog.removeDialog();
                    if (isLogin) {
                        String text = (String) msg.obj;
                        Gson gson = new Gson();
                        allHistoryBean = gson.fromJson(text, AllHistoryBean.class);
                    }
                    // A result with at least one entry shows the list and the edit button,
                    // creating the adapter on first use and swapping its data afterwards.
                    if (allHistoryBean.getResult() != null && allHistoryBean.getResult().getList().size() > 0) {
                        editTv.setVisibility(View.VISIBLE);
                        if (mAdapter == null) {
                            mAdapter = new AllHistoryAdapter(AllHistoryActivity.this, allHistoryBean);
                            mRecyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter.setmAllHistoryBean(allHistoryBean);
                        }
                        mAdapter.notifyDataSetChanged();
                        haveData = true;
                    } else {
                        if (mAdapter != null) {
                            // Gives the adapter an empty list so rows left from earlier data
                            // disappear; before the adapter exists there is nothing to clear.
                            AllHistoryBean.ResultBean resultBean = new AllHistoryBean.ResultBean();
                            List<AllHistoryBean.ResultBean.ListBean> list = new ArrayList<>();
                            resultBean.setList(list);
                            allHistoryBean.setResult(resultBean);
                            mAdapter.setmAllHistoryBean(allHistoryBean);
                        }
                        editTv.setVisibility(View.GONE);
                        noDataIv.setVisibility(View.VISIBLE);
                        haveData = false;
                    }
                    break;
                case 124:
                    // Reply to a server delete: status 1 means success and refetches the list,
                    // which comes back as message 122; any other status, or text that is not JSON,
                    // leaves the list as it is.
                    mDialog.removeDialog();
                    String text1 = (String) msg.obj;
                    JSONObject object = null;
                    try {
                        object = new JSONObject(text1);
                        int status = object.optInt("status");
                        if (status == 1) {
                            UserUtil.getHistoryAll(userId, sessionId, "0", handler);
                            Toast.makeText(AllHistoryActivity.this, "删除已完成", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AllHistoryActivity.this, "删除失败", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * True while selection mode is on; the edit button flips it, and the back key and delete reset
     * it.
     */
    private boolean isClick = false;
    /**
     * Flips on each tap of select-all, choosing whether the next tap selects or clears every
     * entry.
     */
    private boolean isSel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_history);
        initView();
        initData();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_aah);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        editTv = (TextView) findViewById(R.id.tv_edit_aah);
        editTv.setOnClickListener(this);

        relativeLayout = (RelativeLayout) findViewById(R.id.rl_cb_aah);
        relativeLayout.setVisibility(View.GONE);

        TextView deleteTv = (TextView) findViewById(R.id.tv_delete_aah);
        deleteTv.setOnClickListener(this);

        noDataIv = (ImageView) findViewById(R.id.img_null_aah);

        mDialog = new MyDialog(this);
        // The loading dialog shows at once and is removed when message 122 or 124 is handled, or
        // when delete finds nothing selected.
        mDialog.loadDialog("");
    }

    private void initData() {
        SharedPreferences sp = SharedPrefsUtil.getInstance(this, "userInfo");
        // Missing values mean logged out, with empty session and user IDs.
        isLogin = sp.getBoolean("loginstatus", false);
        sessionId = sp.getString("sessionid", "");
        userId = sp.getString("userid", "");
        if (isLogin) {
            UserUtil.getHistoryAll(userId, sessionId, "0", handler);
        } else {
            watchHistoryUtil = new WatchHistoryUtil(this);
            allHistoryBean = watchHistoryUtil.alterAllData();
            // Reverses the stored order for display: entries stored A, B, C are shown C, B, A.
            Collections.reverse(allHistoryBean.getResult().getList());
            // The empty message has a null obj, which the 122 branch reads only when logged in.
            handler.sendEmptyMessage(122);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // With no data there is no selection mode to leave, so back simply closes the screen.
            if (!haveData) {
                finish();
                return true;
            }
            boolean flag = mAdapter.isShowSel();
            // In selection mode, the first back press only leaves that mode and returns false
            // instead of calling the default handling.
            if (flag){
                mAdapter.setShowSel(false);
                editTv.setText("编辑");
                relativeLayout.setVisibility(View.GONE);
                isClick = false;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_aah:
                finish();
                break;
            case R.id.tv_edit_aah:
                // Entering selection mode always clears earlier picks; leaving it hides the select
                // and delete bar.
                if (isClick) {
                    editTv.setText("编辑");
                    mAdapter.setShowSel(false);
                    relativeLayout.setVisibility(View.GONE);
                    isClick = false;
                } else {
                    editTv.setText("取消");
                    mAdapter.setShowSel(true);
                    mAdapter.setSellectAll(false);
                    relativeLayout.setVisibility(View.VISIBLE);
                    isClick = true;
                }
                break;
            case R.id.tv_sel_all_aah:
                if (isSel) {
                    mAdapter.setSellectAll(false);
                    isSel = false;
                } else {
                    mAdapter.setSellectAll(true);
                    isSel = true;
                }
                break;
            case R.id.tv_delete_aah:
                mDialog.loadDialog("");
                // Reads the data back from the adapter, whose entries carry the selection flags
                // set in selection mode.
                allHistoryBean = mAdapter.getmAllHistoryBean();
                int size = allHistoryBean.getResult().getList().size();
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    AllHistoryBean.ResultBean. ListBean listBean = allHistoryBean.getResult().getList().get(i);
                    if (listBean.isSel()) {
                        // Each picked ID is followed by a comma; picking IDs 7 and 9 builds
                        // "7,9,".
                        stringBuffer.append(listBean.getGlobalId() + ",");
                    }
                }
                String globals = stringBuffer.toString();
                // 没有选中任何条目
                if (globals.length() == 0) {
                    mDialog.removeDialog();
                    break;
                }
                // Drops the trailing comma, turning "7,9," into "7,9".
                globals = globals.substring(0, globals.length() - 1);
                if (!isLogin) {
                    // When logged out, each ID is deleted from local storage; the list is then
                    // reloaded, reversed as in initData and handed to the adapter.
                    String[] tempGlobal = globals.split(",");
                    watchHistoryUtil = new WatchHistoryUtil(this);
                    for (int j = 0; j < tempGlobal.length; j++) {
                        watchHistoryUtil.deteleDataFromGlobalid(tempGlobal[j]);
                    }
                    allHistoryBean = watchHistoryUtil.alterAllData();
                    Collections.reverse(allHistoryBean.getResult().getList());
                    mAdapter.setmAllHistoryBean(allHistoryBean);
                    // An emptied list hides the edit button and shows the empty image.
                    if (mAdapter.getmAllHistoryBean().getResult().getList().size() == 0) {
                        editTv.setVisibility(View.GONE);
                        noDataIv.setVisibility(View.VISIBLE);
                        haveData = false;
                    }
                    mDialog.removeDialog();
                    Toast.makeText(this, "删除已完成", Toast.LENGTH_LONG).show();
                } else {
                    // Server delete; the dialog stays until the reply arrives as message 124.
                    UserUtil.deteleHistory(sessionId, userId, globals, handler);
                }
                // Both paths leave selection mode at once, before any server reply arrives.
                if (mAdapter != null) {
                    mAdapter.setShowSel(false);
                    relativeLayout.setVisibility(View.GONE);
                    isClick = false;
                    editTv.setText("编辑");
                }
                break;
        }
    }
}
