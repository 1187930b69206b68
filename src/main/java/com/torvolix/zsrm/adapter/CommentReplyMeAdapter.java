/*
 * Adapter for a ListView of comments on articles, where each row shows the commenter, the article
 * image and title, and up to two second-level replies that can be tapped to answer. The
 * constructor reads the user id and session id from the "userInfo" preferences, and both are used
 * later when a reply is sent. Tapping a reply row opens an input dialog, and publishing calls
 * UserUtil.replyComment with mHandler as the callback. The handler treats message 119 as the reply
 * result and, on success, calls UserUtil.getCommentReplyMe with the same handler. Message 118 then
 * replaces mBean and redraws the list. The shared loading dialog stays open from the moment a
 * reply is published until message 118 arrives or message 119 fails.
 */
package com.torvolix.zsrm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.CommentReplyMeDetailActivity;
import com.torvolix.zsrm.activity.DetailActivity;
import com.torvolix.zsrm.bean.CommentReplyMeBean;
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

@SuppressLint("InflateParams")
public class CommentReplyMeAdapter extends BaseAdapter {
    /**
     * Backing data for every row. getCount and getView read its result list without null checks,
     * so it must hold a non-null result and list. A successful reload replaces it.
     */
    private CommentReplyMeBean mBean;
    private Activity activity;
    private ListView mListView;
    /**
     * Loading dialog supplied by the caller. It is shown when a reply is published and removed
     * only by the handler.
     */
    private MyDialog myDialog;
    private String sessionId;
    /**
     * Recipient chosen by the most recent reply-row tap. onClickPublish reads it later, so it
     * holds the value from whichever row opened the input dialog last.
     */
    private String toUserId;
    /**
     * Current user's id, trimmed, or empty when the preference is missing. The reply-row click
     * compares it with the author of the tapped reply.
     */
    private String userId;
    public static final String TAG = "CommentReplyMeAdapter";
    /**
     * Reply input dialog that was opened last. Its onShow callback reaches the dialog through this
     * field to attach the back-key listener.
     */
    private Dialog inputDialog;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // reply list reloaded
                case 118:
                    // Closed first so the spinner goes away whether parsing succeeds, fails or
                    // throws.
                    myDialog.removeDialog();
                    String data = (String) msg.obj;
                    Gson gson = new Gson();
                    try {
                        // A null or malformed payload ends in the catch, which only logs, so the
                        // previous list stays on screen.
                        CommentReplyMeBean tempBean = gson.fromJson(data, CommentReplyMeBean.class);
                        int status = tempBean.getStatus();
                        // Any status other than 1 keeps the old mBean and shows a "no data" toast.
                        if (status == 1) {
                            mBean = tempBean;
                            notifyDataSetChanged();
                        } else {
                            MyToast.toast(activity, "暂无数据");
                        }
                    } catch (Exception e) {
                        PrintUtil.i(TAG, "数据解析异常");
                    }
                    break;
                // reply submitted
                case 119:
                    String replyCommentJson = (String) msg.obj;
                    PrintUtil.i(TAG, replyCommentJson);
                    try {
                        JSONObject jo = new JSONObject(replyCommentJson);
                        int status = jo.optInt("status");
                        // On success the loading dialog stays up. Only the failure paths here and
                        // case 118 remove it.
                        if (status == 1) {
                            // Reloads the list with the same handler, so a successful reply
                            // finishes in case 118.
                            UserUtil.getCommentReplyMe(sessionId, mHandler);
                        } else {
                            myDialog.removeDialog();
                            MyToast.toast(activity, "评论失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response that is not valid JSON is treated the same as a failed
                        // status.
                        myDialog.removeDialog();
                        MyToast.toast(activity, "评论失败");
                    }
                default:
                    break;
            }
        }
    };

    /**
     * The bean passed in must already have a result list, because getCount reads it directly.
     */
    public CommentReplyMeAdapter(Activity activity, CommentReplyMeBean mBean, ListView listView, MyDialog myDialog) {
        this.activity = activity;
        this.mBean = mBean;
        this.mListView = listView;
        this.myDialog = myDialog;
        SharedPreferences sp = SharedPrefsUtil.getInstance(activity, "userInfo");
        userId = sp.getString("userid", "").trim();
        sessionId = sp.getString("sessionid", "").trim();
        // Setting this listener replaces any scroll listener the ListView already had.
        this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public int getCount() {
        return mBean.getResult().getList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views in the convertView tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView userIconIv;
        TextView userNameTv;
        TextView userDateTv;
        TextView userContentTv;
        ImageView articleIv;
        TextView articleTitle;
        TextView allReplyTv;
        TextView showAllTv;
        LinearLayout replyLayout;
        RelativeLayout replyShowLayout;
        LinearLayout titleLayout;
        View line;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up children only when there is no recycled view to reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_reply_mine, parent, false);
            viewHolder.userIconIv = (ImageView) convertView.findViewById(R.id.iv_user_icon_irm);
            viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.tv_user_name_irm);
            viewHolder.userDateTv = (TextView) convertView.findViewById(R.id.tv_user_date_irm);
            viewHolder.userContentTv = (TextView) convertView.findViewById(R.id.tv_comment_irm);
            viewHolder.articleIv = (ImageView) convertView.findViewById(R.id.iv_article_irm);
            viewHolder.articleTitle = (TextView) convertView.findViewById(R.id.tv_article_title_irm);
            viewHolder.allReplyTv = (TextView) convertView.findViewById(R.id.tv_all_reply_irm);
            viewHolder.showAllTv = (TextView) convertView.findViewById(R.id.tv_show_all_irm);
            viewHolder.replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_reply_mine_irm);
            viewHolder.replyShowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_reply_show_irm);
            viewHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title_irm);
            viewHolder.line = (View) convertView.findViewById(R.id.v_line_irm);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Entries in the list may be null, and those rows only produce a toast.
        final CommentReplyMeBean.ResultBean.ListBean mResultBean = mBean.getResult().getList().get(position);
        if (mResultBean != null) {
            // The reply total from the server decides how many reply rows are built, independent
            // of how many entries seclist holds.
            final int replyCount = mResultBean.getSeccommentnum();
            String img = mResultBean.getUserpic();
            // Absolute URLs are used as they are. Any other value is treated as a path and
            // prefixed with the fixed host. img must not be null.
            if (img.startsWith("http")) {
                ImageLoader.getInstance().displayImage(img, viewHolder.userIconIv);
            } else {
                ImageLoader.getInstance().displayImage("http://api.media-host.example" + img, viewHolder.userIconIv);
            }
            viewHolder.userNameTv.setText(mResultBean.getUsername());
            viewHolder.userDateTv.setText(mResultBean.getDate());
            viewHolder.userContentTv.setText(mResultBean.getContent());
            Glide.with(activity).load(mResultBean.getPicurl()).into(viewHolder.articleIv);
            viewHolder.articleTitle.setText(mResultBean.getTitle());
            viewHolder.allReplyTv.setText("全部评论（" + replyCount + "条）");
            // The position is stored as a tag, so the title click looks up the row in mBean at
            // click time, which may be a reloaded list. The "show all" click uses the item
            // captured here instead.
            viewHolder.titleLayout.setTag(position);
            // Listeners are set again on every bind so a recycled view never keeps the previous
            // item's targets.
            viewHolder.showAllTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CommentReplyMeDetailActivity.class);
                    intent.putExtra("globalid", mResultBean.getId());
                    intent.putExtra("sitecode", mResultBean.getSite_code());
                    activity.startActivity(intent);
                }
            });
            viewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("url", mBean.getResult().getList().get(pos).getUrl());
                    activity.startActivity(intent);
                }
            });
            // Trims the layout back to its first three children before this item's reply rows are
            // appended, so a recycled row does not stack the previous item's replies.
            removeAllReplyMe(viewHolder.replyLayout);
            // replyCount 0 or less hides the reply block. A count of 1 or 2 shows every reply.
            // Above 2, only two are built and "show all" appears, so 5 gives count 2 with
            // showAllTv visible. seclist must hold at least count entries.
            if (replyCount <= 0) {
                viewHolder.replyShowLayout.setVisibility(View.GONE);
                viewHolder.line.setVisibility(View.GONE);
            } else {
                int count;
                if (replyCount <= 2) {
                    count = replyCount;
                    viewHolder.replyShowLayout.setVisibility(View.VISIBLE);
                    viewHolder.line.setVisibility(View.VISIBLE);
                    viewHolder.showAllTv.setVisibility(View.GONE);
                } else {
                    count = 2;
                    viewHolder.replyShowLayout.setVisibility(View.VISIBLE);
                    viewHolder.line.setVisibility(View.VISIBLE);
                    viewHolder.showAllTv.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < count; i++) {
                    View childView = LayoutInflater.from(activity).inflate(R.layout.item_reply_mine2, parent, false);
                    // The tag carries the index into seclist, so the shared click handler knows
                    // which reply was tapped.
                    childView.setTag(i);
                    childView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final int index = (int) v.getTag();
                            String replyName = mResultBean.getSeclist().get(index).getSecusername();
                            // If the tapped reply was written by the current user, the answer goes
                            // to that reply's target. Otherwise it goes to the reply's author.
                            if (userId.equals(mResultBean.getSeclist().get(index).getSecuserid())) {
                                toUserId = mResultBean.getSeclist().get(index).getSectouserid();
                            } else {
                                toUserId = mResultBean.getSeclist().get(index).getSecuserid();
                            }
                            // Names of the form "X@Y" are reduced to one side. If X equals the
                            // item's username the part after "@" is used, otherwise X. For
                            // example, with username "Li", "Li@Wang" gives "Wang" and "Wang@Li"
                            // gives "Wang".
                            if (replyName.contains("@")) {
                                String temp = replyName.substring(0, replyName.indexOf("@")).trim();
                                if (temp.equals(mResultBean.getUsername())) {
                                    replyName = replyName.substring(replyName.indexOf("@") + 1).trim();
                                } else {
                                    replyName = temp;
                                }
                            }
                            inputDialog = CommentUtil.showInputComment(activity, "回复 " + replyName, new CommentUtil.CommentDialogListener() {
                                @Override
                                public void onShow(int[] inputViewCoordinatesOnScreen) {
                                    inputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            // The back key closes the input dialog and is
                                            // consumed, so it does not also reach the activity.
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                inputDialog.dismiss();
                                                return true;
                                            }
                                            return false;
                                        }
                                    });
                                }

                                @Override
                                public void onDismiss() {
                                }

                                @Override
                                public void onClickPublish(Dialog dialog, EditText editText, TextView tvPublish) {
                                    String content = editText.getText().toString().trim();
                                    // Text that is empty after trimming only shows a prompt, and
                                    // the input dialog stays open.
                                    if (!TextUtils.isEmpty(content)) {
                                        PrintUtil.i("devlog", "评论回复我的提交："
                                                + mResultBean.getTitle() + "," + mResultBean.getItem_gid()
                                                + "," + content + "," + toUserId + ","
                                                + mResultBean.getTopicid() + "," + mResultBean.getPicurl() + ","
                                                + mResultBean.getSite_code() + "," + mResultBean.getSeclist().get(index).getSecparent()
                                                + "," + mResultBean.getUrl());
                                        // The tapped reply's secparent is sent as the parent, so
                                        // the new reply joins that reply's thread.
                                        UserUtil.replyComment(sessionId, mResultBean.getTitle(),
                                                mResultBean.getItem_gid(), content, toUserId,
                                                mResultBean.getTopicid(), mResultBean.getPicurl(),
                                                mResultBean.getSite_code(), mResultBean.getSeclist().get(index).getSecparent(),
                                                mResultBean.getUrl(), mHandler);
                                        // The input closes before the loading dialog opens. The
                                        // loading dialog stays until the handler removes it in
                                        // case 118 or on a failed 119.
                                        dialog.dismiss();
                                        myDialog.loadDialog("提交审核中...");
                                        MyToast.toast(activity, "正在发送中……");
                                        mHandler.sendEmptyMessageDelayed(1, 2000);
                                    } else {
                                        MyToast.toast(activity, "请输入内容");
                                    }
                                }
                            });
                        }
                    });
                    TextView replyName = (TextView) childView.findViewById(R.id.tv_reply_name_irm2);
                    // Shows the i-th reply's author name. This is separate from the trimmed name
                    // used as the dialog title.
                    replyName.setText(mResultBean.getSeclist().get(i).getSecusername());
                    TextView replyContent = (TextView) childView.findViewById(R.id.tv_reply_content_irm2);
                    String seccontent = mResultBean.getSeclist().get(i).getSeccontent();
                    String secdate = mResultBean.getSeclist().get(i).getSecdate();
                    // Five spaces separate the content from the date. start marks where the date
                    // begins.
                    String newstr = seccontent + "     " + secdate;
                    // start is the index where the date begins. With content of length 2 and a
                    // date of length 5, newstr has length 12 and start is 7.
                    int start = newstr.length() - secdate.length();
                    Spannable mSpannable = new SpannableStringBuilder(newstr);
                    // Only the date part gets the smaller size from App.sp2px and the grey colour.
                    // Exclusive bounds keep both spans off the content text.
                    mSpannable.setSpan(new AbsoluteSizeSpan(App.sp2px(activity, 12)), start, newstr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mSpannable.setSpan(new ForegroundColorSpan(0xffaaaaaa), start,
                            newstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replyContent.setText(mSpannable);
                    viewHolder.replyLayout.addView(childView);
                }
            }
        } else {
            MyToast.toast(activity, "暂无数据");
        }
        return convertView;
    }

    /**
     * Keeps the first three children and removes the rest. Going from the end keeps the remaining
     * indices valid.
     */
    private void removeAllReplyMe(LinearLayout view) {
        int count = view.getChildCount();
        if (count > 3) {
            // Removing from the last index down to 3 leaves indices 0 through 2. With 6 children,
            // indices 5, 4 and 3 are removed.
            for (int i = count - 1; i >= 3; i--) {
                view.removeViewAt(i);
            }
            return;
        }
    }
}
