/*
 * Lists the replies to one comment. Each row shows the replier's name and the reply text followed
 * by its time, and spans on the same text draw the time smaller and grey.
 */
package com.torvolix.zsrm.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.bean.CommentReplyBean;
import com.torvolix.zsrm.utils.App;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyListAdapter extends BaseAdapter{

	private Activity act;
	private List<CommentReplyBean> replyListBean =new ArrayList<CommentReplyBean>();
	
	public CommentReplyListAdapter(Activity activity,List<CommentReplyBean> list){
		act=activity;
		// The field now points at the caller's own list, so later changes to it appear after
		// notifyDataSetChanged. A null list fails in getCount.
		replyListBean=list;
	}
	
	@Override
	public int getCount() {
		return replyListBean.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentReplyBean commentReplyBean = replyListBean.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_comment_reply, parent,false);
			holder.tv_username_comment_reply = (TextView) convertView.findViewById(R.id.tv_username_comment_reply);
			holder.tv_comment_content_reply = (TextView) convertView.findViewById(R.id.tv_comment_content_reply);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String content = commentReplyBean.getContent_reply()+"     "+commentReplyBean.getTime();
		Spannable mSpannable = new SpannableStringBuilder(content);
		// The styled range covers exactly the appended time.
		int startIndex = content.length()-commentReplyBean.getTime().length();
		// For example, reply "Nice" and time "10:05" give "Nice", five spaces and "10:05", length
		// 14. startIndex is 14 − 5 = 9, so both spans cover 9 to 14. The size is 12sp converted to
		// pixels, and EXCLUSIVE_EXCLUSIVE keeps the spans from growing over text inserted at their
		// edges.
		mSpannable.setSpan(new AbsoluteSizeSpan(App.sp2px(act, 12)), startIndex, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpannable.setSpan(new ForegroundColorSpan(0xFFAAAAAA), startIndex, content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tv_username_comment_reply.setText(commentReplyBean.getUsername_reply());
		holder.tv_comment_content_reply.setText(mSpannable);
		return convertView;
	}
	class ViewHolder{
		private TextView tv_username_comment_reply;
		private TextView tv_comment_content_reply;

	}
}
