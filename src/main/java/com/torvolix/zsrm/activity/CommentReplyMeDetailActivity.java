/*
 * Shows one comment by the signed-in user with the replies under it, and lets the user answer any
 * reply. onCreate inflates a detail card and hides it behind a loading dialog. It then asks
 * UserUtil for the detail, using the session id from the "userInfo" preferences and the globalid
 * and sitecode intent extras. Results arrive as messages on mHandler and go to handlerBack. There,
 * what 120 parses the detail JSON and rebuilds the card and reply rows, and what 119 checks a
 * posted reply; on success it requests the detail again so the rows are rebuilt with the new
 * reply.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.bean.ReplyCommentListBean;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.CommentUtil;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyMeDetailActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "CommentReplyMeDetailActivity";
    private ImageView backIv;
    private String sessionId;
    private String userId;
    private String globalId;
    private MyDialog myDialog;
    private ImageView userIconIv, articleIv;
    private TextView userNameTv, userDateTv, userContentTv, articleTitle, showAll, allReply;
    private LinearLayout replyLayout;
    private View mView;
    private LinearLayout mLayout;
    private String sitecode;
    /**
     * Created on the main thread with no looper argument, so it is bound to the main looper. Every
     * message reaches handlerBack there, whatever thread posts it, and the views can be touched
     * safely from it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlerBack(msg);
        }
    };
    private LinearLayout titleLayout;

    /**
     * Last parsed detail, set on every 120 message and null when parsing fails. The title click
     * and each reply row's publish callback read it later.
     */
    private ReplyCommentListBean mReplyCommentListBean;
    /**
     * Scratch value overwritten on every pass of the reply loop; each row captures its own copy in
     * a final local.
     */
    private String toUserId;
    /**
     * Most recent input dialog; the back-key listener set in onShow refers to this field.
     */
    private Dialog inputDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_reply_me_detail);
        initView();
        initData();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        backIv = (ImageView) findViewById(R.id.img_back_acrmd);
        backIv.setOnClickListener(this);
        mLayout = (LinearLayout) findViewById(R.id.ll_acrmd);
        myDialog = new MyDialog(this);
        myDialog.loadDialog("加载中...");
        // Inflated with no parent so it can be added to mLayout below. Its child views are looked
        // up once here and refilled on each load.
        mView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_reply_mine, null);
        userIconIv = (ImageView) mView.findViewById(R.id.iv_user_icon_irm);
        userNameTv = (TextView) mView.findViewById(R.id.tv_user_name_irm);
        userDateTv = (TextView) mView.findViewById(R.id.tv_user_date_irm);
        userContentTv = (TextView) mView.findViewById(R.id.tv_comment_irm);
        articleIv = (ImageView) mView.findViewById(R.id.iv_article_irm);
        articleTitle = (TextView) mView.findViewById(R.id.tv_article_title_irm);
        replyLayout = (LinearLayout) mView.findViewById(R.id.ll_reply_mine_irm);
        showAll = (TextView) mView.findViewById(R.id.tv_show_all_irm);
        showAll.setVisibility(View.GONE);
        allReply = (TextView) mView.findViewById(R.id.tv_all_reply_irm);
        // 文章标题
        titleLayout = (LinearLayout) mView.findViewById(R.id.ll_title_irm);
        mLayout.addView(mView);
        // The card stays hidden until a detail response arrives in handlerBack.
        mLayout.setVisibility(View.GONE);
    }

    private void initData() {
        SharedPreferences sp = SharedPrefsUtil.getInstance(this, "userInfo");
        sessionId = sp.getString("sessionid", "");
        // Trimmed because it is compared with each reply's author id to choose who an answer goes
        // to.
        userId = sp.getString("userid", "").trim();
        globalId = getIntent().getStringExtra("globalid");
        sitecode = getIntent().getStringExtra("sitecode");

        // Built only for logging; the request itself is made by getCommentReplyDetail on the next
        // line with the same session, globalid and sitecode values.
        String url = "http://api.newsapp.example/api/my_comment_all.php?" + "session=" + sessionId + "&globalid="
                + globalId + "&page=" + 1 + "&per_num=" + 99 + "&sitecode=" + sitecode;
        PrintUtil.i(TAG, url);
        UserUtil.getCommentReplyDetail(sessionId, globalId, sitecode, mHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_back_acrmd:
            finish();
            break;
        // This listener is attached only in the successful 120 branch, so mReplyCommentListBean is
        // set when it runs. It opens the article url in DetailActivity.
        case R.id.ll_title_irm:
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("url", mReplyCommentListBean.getResult().getUrl());
            startActivity(intent);
            break;
        }
    }

    @SuppressLint("InflateParams")
    private void handlerBack(Message msg) {
        switch (msg.what) {
        // Detail response, with msg.obj holding the raw JSON string. The loading dialog is removed
        // and the card shown before parsing, so a failed parse hides the card again in the else
        // branch below.
        case 120:
            mLayout.setVisibility(View.VISIBLE);
            myDialog.removeDialog();
            Gson gson = new Gson();
            try {
                mReplyCommentListBean = gson.fromJson((String) msg.obj, ReplyCommentListBean.class);
            } catch (JsonSyntaxException e) {
                mReplyCommentListBean = null;
            }
            // Status stays 0 when Gson throws or yields null, which sends both cases to the
            // no-data toast.
            int status = mReplyCommentListBean != null ? mReplyCommentListBean.getStatus() : 0;
            if (status == 1) {
                // Clears the reply rows added by an earlier response so that a reload after
                // posting does not duplicate them.
                removeAllReplyMe(replyLayout);
                int replyCount = mReplyCommentListBean.getResult().getTotal();

                // A value starting with http is used as is; anything else is treated as a path and
                // prefixed with the API host.
                String url = mReplyCommentListBean.getResult().getUserpic();
                if (url.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(url, userIconIv);
                } else {
                    ImageLoader.getInstance().displayImage("http://api.newsapp.example" + url, userIconIv);
                }

                userNameTv.setText(mReplyCommentListBean.getResult().getUsername());
                userDateTv.setText(mReplyCommentListBean.getResult().getDate());
                userContentTv.setText(mReplyCommentListBean.getResult().getContent());
                Glide.with(this).load(mReplyCommentListBean.getResult().getPicurl()).into(articleIv);
                articleTitle.setText(mReplyCommentListBean.getResult().getTitle());
                // Uses the server's total, which can differ from the number of list entries
                // actually returned.
                allReply.setText("全部评论（" + replyCount + "条）");
                // 文章标题，点击事件跳转到DetailActivity
                titleLayout.setOnClickListener(this);

                // The loop bound is the smaller of total and list size. For total 5 with 3 entries
                // it builds 3 rows; for total 2 with 3 entries it builds 2.
                for (int i = 0; i < replyCount && i < mReplyCommentListBean.getResult().getList().size(); i++) {
                    ReplyCommentListBean.ResultBean.ListBean mListBean = mReplyCommentListBean.getResult().getList()
                            .get(i);
                    View view = LayoutInflater.from(this).inflate(R.layout.item_reply_mine2, null);
                    // The row's position is stored in its tag so the click handler can find the
                    // matching list entry, whose topic id and parent are sent with the answer.
                    view.setTag(i);
                    String userNameStr = mListBean.getSecusername();
                    // If the signed-in user wrote this reply, an answer goes to the user it was
                    // addressed to; otherwise it goes to the reply's author.
                    if (userId.equals(mListBean.getSecuserid())) {
                        toUserId = mListBean.getSectouserid();
                    } else {
                        toUserId = mListBean.getSecuserid();
                    }
                    // Copied into a final local because toUserId is overwritten on the next pass,
                    // and each row's publish callback must keep its own target.
                    final String replyToUserId = toUserId;

                    // Names shaped like "A@B" are shortened for the dialog prompt: if A equals the
                    // comment owner's name the prompt uses B, otherwise A. With owner "A" the
                    // prompt reads B; with owner "C" it reads A.
                    if (userNameStr.contains("@")) {
                        String temp = userNameStr.substring(0, userNameStr.indexOf("@")).trim();
                        if (temp.equals(mReplyCommentListBean.getResult().getUsername())) {
                            userNameStr = userNameStr.substring(userNameStr.indexOf("@") + 1).trim();
                        } else {
                            userNameStr = temp;
                        }
                    }

                    final String tempStr = userNameStr;

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (int) v.getTag();
                            // The returned dialog is kept in inputDialog so that the key listener
                            // set in onShow can dismiss it.
                            inputDialog = CommentUtil.showInputComment(CommentReplyMeDetailActivity.this,
                                    "回复 " + tempStr, new CommentUtil.CommentDialogListener() {
                                @Override
                                public void onShow(int[] inputViewCoordinatesOnScreen) {
                                    // 监听回退键
                                    inputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            boolean isConsume = false;
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                inputDialog.dismiss();
                                                isConsume = true;
                                            }
                                            return isConsume;
                                        }
                                    });
                                }

                                @Override
                                public void onDismiss() {
                                }

                                @Override
                                public void onClickPublish(Dialog dialog, EditText input, TextView btn) {
                                    String inputStr = input.getText().toString().trim();
                                    // An empty or blank input keeps the dialog open and only shows
                                    // a prompt toast.
                                    if (!TextUtils.isEmpty(inputStr)) {
                                        dialog.dismiss();
                                        // The loading dialog stays up until the 119 branch removes
                                        // it on failure, or the 120 branch removes it after the
                                        // refresh.
                                        myDialog.loadDialog("正在发送中……");
                                        MyToast.toast(CommentReplyMeDetailActivity.this, "正在发送中……");
                                        // 回复评论
                                        UserUtil.replyComment(sessionId,
                                                mReplyCommentListBean.getResult().getTitle(),
                                                mReplyCommentListBean.getResult().getItem_gid(), inputStr, replyToUserId,
                                                mReplyCommentListBean.getResult().getList().get(index).getSectopicid(),
                                                mReplyCommentListBean.getResult().getPicurl(), sitecode,
                                                mReplyCommentListBean.getResult().getList().get(index).getSectparent(),
                                                mReplyCommentListBean.getResult().getUrl(), mHandler);
                                    } else {
                                        MyToast.toast(CommentReplyMeDetailActivity.this, "请输入内容");
                                    }
                                }
                            });
                        }
                    });

                    TextView userName = (TextView) view.findViewById(R.id.tv_reply_name_irm2);
                    // The row shows the raw sender name, not the shortened name used in the dialog
                    // prompt.
                    userName.setText(mListBean.getSecusername());

                    TextView replyContent = (TextView) view.findViewById(R.id.tv_reply_content_irm2);
                    String contentStr = mListBean.getSeccontent();
                    String dateStr = mListBean.getSecdate();
                    String replyText = contentStr + "     " + dateStr;
                    // The date span starts after the content and five spaces. For "Nice" and
                    // "10:30" the text is 14 characters and the span covers 9 to 14, drawing the
                    // date smaller and grey.
                    int startIndex = replyText.length() - dateStr.length();
                    Spannable mSpannable = new SpannableStringBuilder(replyText);
                    mSpannable.setSpan(new AbsoluteSizeSpan(App.sp2px(this, 12)), startIndex, replyText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mSpannable.setSpan(new ForegroundColorSpan(0xffaaaaaa), startIndex, replyText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replyContent.setText(mSpannable);
                    replyLayout.addView(view);
                }
            } else {
                MyToast.toast(this, "暂无数据");
                mLayout.setVisibility(View.GONE);
            }
            break;
        // Reply result: on status 1 the detail is fetched again, and the refreshed 120 response
        // rebuilds the rows. Any other status, or unparseable JSON, removes the loading dialog and
        // shows a failure toast.
        case 119:
            String replyCommentJson = (String) msg.obj;
            PrintUtil.i(TAG, replyCommentJson);
            try {
                JSONObject jsonObject = new JSONObject(replyCommentJson);
                int statusReplyComment = jsonObject.optInt("status");
                if (statusReplyComment == 1) {
                    UserUtil.getCommentReplyDetail(sessionId, globalId, sitecode, mHandler);
                } else {
                    myDialog.removeDialog();
                    MyToast.toast(this, "评论失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                myDialog.removeDialog();
                MyToast.toast(this, "评论失败");
            }
            break;
        }

    }

    /**
     * Removes children from the end down to index 3, keeping the first three children of the
     * layout. With 7 children it removes indices 6, 5, 4 and 3; with 3 or fewer it does nothing.
     */
    private void removeAllReplyMe(LinearLayout view) {
        int count = view.getChildCount();
        if (count > 3) {
            for (int i = count - 1; i >= 3; i--) {
                view.removeViewAt(i);
            }
        }
    }
}
