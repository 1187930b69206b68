/*
 * Shows one comment with its replies and lets a logged-in user answer a reply. onCreate reads
 * globalid and topicid from the Intent. initView wraps the content layout in a StateLayout that
 * starts on its loading view, and initData then fetches the comment. The network callback parses
 * the JSON into the commentbean field and posts a message code to mHandler, which switches the
 * StateLayout to content or failure and calls fillView. fillView adds one row per reply; tapping a
 * row opens an input dialog whose publish action posts the reply and reports the result through
 * mHandler codes 203 and 200.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.bean.CommentBean;
import com.torvolix.zsrm.bean.CommentReplyBean;
import com.torvolix.zsrm.bean.DataFromJs;
import com.torvolix.zsrm.interfac.NetCallback;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.ui.StateLayout;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.CommentUtil;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CommentDetailActivity extends Activity
{

	private ImageView backIv;
	private LinearLayout mLayout, titleLayout, replyLayout;
	private View mView;

	private ImageView userIconIv;
	private TextView userNameTv, userDateTv, userContentTv, showAll, allReply;

	/**
	 * Both come from the launching Intent, default to 0 when absent, and are sent as they are in
	 * the detail request.
	 */
	private int globalid, topicid;
	private Dialog inputComment;
	/**
	 * Message codes for mHandler; the reply-submission results use the literal codes 200 and 203
	 * in handleMessage instead.
	 */
	private final int NODATA = 102;
	private final int GETDATA = 103;
	private final int NOREPLYDATA = 104;
	/**
	 * Sent by the retry button with a 300 ms delay; handling it calls initData again.
	 */
	private final int REQUESTAGAIN = 400;

	private StateLayout stateLayout;

	/**
	 * These three are re-read in every onResume, so a login made in LoginActivity is seen when
	 * this screen returns to the front.
	 */
	private boolean loginstatus;
	private String sessionId;

	private String muserid;
	private SharedPreferences sp;

	/**
	 * Written by the network callback and read by fillView only after GETDATA arrives, so the
	 * message orders the write before the read.
	 */
	private CommentBean commentbean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The root layout is a StateLayout; the real screen layout is attached to it in initView.
		setContentView(R.layout.state_layout);
		sp = SharedPrefsUtil.getInstance(this, "userInfo");

		Intent intent = getIntent();
		globalid = intent.getIntExtra("globalid", 0);
		topicid = intent.getIntExtra("topicid", 0);

		initView();
		initData();
	}

	/**
	 * Returned as an Object and handed to stateLayout.setContentView in initView.
	 */
	private Object getContentView() {
		return R.layout.activity_comment_reply_me_detail;
	}

	@SuppressWarnings("unchecked")
	protected <T> T findView(int id) {
		return (T) stateLayout.findViewById(id);
	}

	private void initView() {

		stateLayout = (StateLayout) findViewById(R.id.state_layout);
		ImageView imageloading = (ImageView) stateLayout.findViewById(R.id.imageloading);
		Glide.with(this)
				.load(R.drawable.loading_gif)
				.asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(imageloading);

		// The retry button first shows the loading view, then re-requests through the handler.
		stateLayout.findViewById(R.id.image_replay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						stateLayout.showLoadingView();
						mHandler.sendEmptyMessageDelayed(REQUESTAGAIN, 300);
					}
				});
		// Must run before the findView calls below, which look up ids inside this content.
		stateLayout.setContentView(getContentView());
		stateLayout.showLoadingView();

		backIv = (ImageView) findView(R.id.img_back_acrmd);

		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mLayout = (LinearLayout) findView(R.id.ll_acrmd);

		TextView tv_register_title_acrmd = (TextView) findView(R.id.tv_register_title_acrmd);
		tv_register_title_acrmd.setText("评论详情页");

		// The header comment is a single inflated item_reply_mine view; reply rows are later
		// appended to its replyLayout.
		mView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_reply_mine, null);

		userIconIv = (ImageView) mView.findViewById(R.id.iv_user_icon_irm);
		userNameTv = (TextView) mView.findViewById(R.id.tv_user_name_irm);
		userDateTv = (TextView) mView.findViewById(R.id.tv_user_date_irm);
		userContentTv = (TextView) mView.findViewById(R.id.tv_comment_irm);
		replyLayout = (LinearLayout) mView
				.findViewById(R.id.ll_reply_mine_irm);
		showAll = (TextView) mView.findViewById(R.id.tv_show_all_irm);
		showAll.setVisibility(View.GONE);
		allReply = (TextView) mView.findViewById(R.id.tv_all_reply_irm);
		titleLayout = (LinearLayout) mView.findViewById(R.id.ll_title_irm);
		titleLayout.setVisibility(View.GONE);

		mLayout.addView(mView);
		// The list stays hidden while loading; fillView makes it visible.
		mLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loginstatus = sp.getBoolean("loginstatus", false);
		sessionId = sp.getString("sessionid", "");
		muserid = sp.getString("userid", "");
	}

	/**
	 * Requests page 1 with up to 100 entries, but only the first element of result.list is shown.
	 */
	public void initData() {
		String url = "http://api.newsportal.example/api/comment_detail_v2.php?globalid="
				+ globalid
				+ "&topicid="
				+ topicid
				+ "&page=1&per_num=100&sitecode=" + DataFromJs.sitecode;
		NetUtil.getNetGet(url, new NetCallback() {
			@Override
			public void onResponse(Call arg0, Response response)
					throws IOException {
				System.out.println("comment commitdetail urlhttp://api.newsportal.example/api/comment_detail_v2.php?globalid="
						+ globalid + "&topicid=" + topicid+ "&page=1&per_num=100&sitecode=" + DataFromJs.sitecode);
				String msg = response.body().string();
				try {
					JSONObject json = new JSONObject(msg);
					// Any nonzero status is handled as success; only 0 leads to NODATA.
					int status = json.getInt("status");
					if (status != 0) {
						JSONObject result = json.getJSONObject("result");
						
						// An empty list makes getJSONObject(0) throw JSONException, which also
						// ends in NODATA, as does any missing key below.
						final JSONObject comment = result.getJSONArray("list")
								.getJSONObject(0);
						JSONArray reply = comment.getJSONArray("reply");
						List<CommentReplyBean> replyListBean = new ArrayList<CommentReplyBean>();
						for (int j = 0; j < reply.length(); j++) {
							JSONObject geshuai = reply.getJSONObject(j);
							// This local shadows the commentbean field; the replies are stored in
							// the order the server returns them.
							final CommentReplyBean commentbean = new CommentReplyBean();
							commentbean
									.setContent_reply(geshuai
											.getString("content"));
							commentbean.setTime(geshuai.getString("date"));
							commentbean.setUsername_reply(geshuai
									.getString("username"));

							commentbean.setId(geshuai.getInt("id"));
							commentbean.setUserid_reply(geshuai
									.getString("userid"));
							commentbean.setTopicid(geshuai.getInt("topicid"));
							commentbean.setTouserid(geshuai.getInt("touserid"));
							commentbean.setParent(geshuai.getInt("parent"));
							replyListBean.add(commentbean);
						}

						commentbean = new CommentBean();
						commentbean.setAvatar(comment.getString("avatar"));
						commentbean.setContent(comment.getString("content"));
						commentbean.setDate(comment.getString("date"));
						commentbean.setUsername(comment.getString("username"));
						commentbean.setId(comment.getInt("id"));
						commentbean.setUserid(comment.getInt("userid"));
						commentbean.setComment_count(comment
								.getInt("comment_count"));
						commentbean.setItem_pic(comment.getString("item_pic"));
						commentbean.setUrl(comment.getString("url"));
						commentbean.setTitle(comment.getString("Title"));
						commentbean.setReply(replyListBean);

						if (commentbean != null) {
							mHandler.sendEmptyMessage(GETDATA);
						}
					} else {
						mHandler.sendEmptyMessage(NODATA);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NODATA);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if(!isConnection){
					mHandler.sendEmptyMessage(NODATA);
				}
			}
			
			@Override
			public void onFailure(Call arg0, Exception arg1) {
				mHandler.sendEmptyMessage(NODATA);
			}
		});

	}

	/**
	 * Created as a field initializer while the activity is built, so its messages are handled on
	 * the main thread, where view changes are allowed.
	 */
	@SuppressLint("HandlerLeak")
	@SuppressWarnings("deprecation")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				MyToast.toast(CommentDetailActivity.this,"提交失败");
				break;

			case 203:
				MyToast.toast(CommentDetailActivity.this,"提交成功");
				// inputComment is set only after a reply row has been tapped, hence the null
				// check.
				if (inputComment != null) {
					inputComment.dismiss();
				}
				break;

			case GETDATA:
				// The content view is shown before fillView fills the header and reply rows.
				stateLayout.showContentView();
				fillView();
				break;

			case NODATA:

				stateLayout.showFailView();
				break;
			case NOREPLYDATA:

				stateLayout.showContentView();
				break;
			case REQUESTAGAIN:
				initData();
				break;
			default:
				break;
			}
		}
	};

	public void fillView() {
		mLayout.setVisibility(View.VISIBLE);
		// Clears rows left by an earlier fill, so a refill after a retry does not duplicate the
		// replies.
		removeAllReplyMe(replyLayout);
		final int replyCount = commentbean.getComment_count();
		String avatarPath = commentbean.getAvatar();
		// Avatars starting with "http" are used as they are; any other value is treated as a path
		// on the API host.
		if (avatarPath.startsWith("http")) {
			ImageLoader.getInstance().displayImage(avatarPath, userIconIv);
		} else {
			ImageLoader.getInstance().displayImage(
					"http://api.newsportal.example" + avatarPath, userIconIv);

		}
		userNameTv.setText(commentbean.getUsername());
		userDateTv.setText(commentbean.getDate());
		userContentTv.setText(commentbean.getContent());
		// The header count uses the server's comment_count, not the number of parsed replies.
		allReply.setText("全部评论（" + replyCount + "条）");
		// Bounded by both counts: comment_count 5 with 3 parsed replies draws 3 rows;
		// comment_count 2 with 3 replies draws only 2.
		for (int i = 0; i < replyCount && i < commentbean.getReply().size(); i++) {
			final CommentReplyBean replyBean = commentbean.getReply().get(i);
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_reply_mine2, null);
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String userNameStr = replyBean.getUsername_reply();
					// Only the dialog prompt is cut at the first "@", so "abc@x" becomes "abc";
					// the row itself shows the full name.
					if (userNameStr.indexOf("@") != -1) {
						userNameStr = userNameStr.split("@")[0];
					}
					if (loginstatus) {
						// User ids are compared as strings, so the user cannot reply to their own
						// reply.
						if (!(replyBean.getUserid_reply().equals(muserid))) {
							inputComment = CommentUtil.showInputComment(CommentDetailActivity.this,
									"回复" + userNameStr +"：",
									new CommentUtil.CommentDialogListener() {
										@Override
										public void onShow(
												int[] inputViewCoordinatesOnScreen) {

										}

										@Override
										public void onDismiss() {

										}

										@Override
										public void onClickPublish(
												Dialog dialog,
												EditText inputText,
												TextView publishText) {

											String comment = inputText
													.getText().toString()
													.trim();
											if (TextUtils.isEmpty(comment)) {
												MyToast.toast(
														CommentDetailActivity.this,
														"输入不能为空");

											} else {
												// The publish button is disabled and greyed before
												// anything is sent, so a second tap cannot send the
												// reply again.
												publishText
														.setClickable(false);
												publishText
														.setBackgroundResource(R.color.huitou);
												// The request is sent only when the reply's author
												// id is not "0" and its parent is positive;
												// otherwise a toast is shown instead.
												if (sessionId != null
														&& globalid >= 0
														&& !replyBean.getUserid_reply().equals("0")
														&& replyBean.getParent() > 0) {

													// The title, item_pic and url come from the header
													// comment; touserid, topicid and parent come from
													// the tapped reply.
													Map<String, String> keyvalue = new HashMap<String, String>();
													keyvalue.put("session",
															sessionId);
													keyvalue.put("title", commentbean.getTitle());
													keyvalue.put("globalid",
															Integer.toString(globalid));
													keyvalue.put("content",comment);
													keyvalue.put("sitecode", DataFromJs.sitecode);
													keyvalue.put("touserid",
															replyBean.getUserid_reply());
													keyvalue.put("item_pic",
															commentbean.getItem_pic());
													keyvalue.put("topicid",Integer.toString(replyBean.getTopicid()));
													keyvalue.put("url", commentbean.getUrl());
													keyvalue.put("parent", Integer.toString(replyBean.getParent()));
													
													NetUtil.getNetPost("https://api.newsportal.example/api/comment_v2.php?",keyvalue,new NetCallback() {

																		@Override
																		public void onResponse(Call arg0,Response response)throws IOException {
																			String msg = response.body().string();
																			try {
																				JSONObject json = new JSONObject(msg);
																				// Status 1 becomes 203 (success toast, dialog
																				// dismissed); any other status or a parse error
																				// becomes 200. onFailure and onNetStatus send no
																				// message.
																				if (json.getInt("status") == 1) {
																					mHandler.sendEmptyMessage(203);
																				}else{
																					mHandler.sendEmptyMessage(200);
																				}
																			} catch (JSONException e) {
																				e.printStackTrace();
																				mHandler.sendEmptyMessage(200);
																			}
																		}
																		@Override
																		public void onNetStatus(boolean isConnection) {
																		}
																		@Override
																		public void onFailure(Call arg0, Exception arg1) {
																		}
																	});

												} else {
													MyToast.toast(
															CommentDetailActivity.this,
															"数据有误");
												}

											}
										}
									});
						} else {
							MyToast.toast(CommentDetailActivity.this, "不能评论自己");
						}

					} else {
						// A user who is not logged in goes to LoginActivity; onResume reloads the
						// login state when this screen returns.
						Intent intent = new Intent(CommentDetailActivity.this,
								LoginActivity.class);
						intent.putExtra("isFrom", true);
						startActivity(intent);
					}

				}
			});
			TextView userName = (TextView) view
					.findViewById(R.id.tv_reply_name_irm2);
			userName.setText(replyBean.getUsername_reply());

			TextView replyContent = (TextView) view
					.findViewById(R.id.tv_reply_content_irm2);
			String contentStr = replyBean.getContent_reply();
			String dateStr = replyBean.getTime();
			// The date follows five spaces, and startIndex marks where it begins: content "hi"
			// (2), 5 spaces and date "10:00" (5) give length 12 and startIndex 7.
			String text = contentStr + "     " + dateStr;
			int startIndex = text.length() - dateStr.length();
			Spannable mSpannable = new SpannableStringBuilder(text);
			// The date part is drawn at 12sp in grey; both spans cover startIndex up to the end.
			AbsoluteSizeSpan size = new AbsoluteSizeSpan(App.sp2px(this, 12f));
			mSpannable.setSpan(size, startIndex, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan color = new ForegroundColorSpan(0xffaaaaaa);
			mSpannable.setSpan(color, startIndex, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			replyContent.setText(mSpannable);
			replyLayout.addView(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back finishes the activity; false is returned for every key, including back.
		return false;
	}

	// Removes the added reply rows, keeping the first three children
	private void removeAllReplyMe(LinearLayout view) {
		// Removes from the last index down to 3 so the remaining indices stay valid: 6 children
		// lose indices 5, 4 and 3, which leaves 3.
		int count = view.getChildCount();
		if (count > 3) {
			for (int i = count - 1; i >= 3; i--) {
				view.removeViewAt(i);
			}

		}
	}
}
