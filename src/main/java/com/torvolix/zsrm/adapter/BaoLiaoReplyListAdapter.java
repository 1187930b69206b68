/*
 * Shows each reply of a post as a row with name, content and time. It reads beans by position from
 * the list given to the constructor and reuses rows through a ViewHolder kept in the row's tag.
 */
package com.torvolix.zsrm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.bean.BaoLiaoReplyBean;

import java.util.List;

public class BaoLiaoReplyListAdapter extends BaseAdapter{
	
	private Activity mActivity;
	/**
	 * The caller's own list object; getCount reads its size directly, so it must not be null.
	 */
	private List<BaoLiaoReplyBean> replyList;
	
	public BaoLiaoReplyListAdapter(Activity activity,List<BaoLiaoReplyBean> list){
		mActivity = activity;
		replyList = list;
	}

	@Override
	public int getCount() {
		return replyList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaoLiaoReplyBean bean = replyList.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated with no parent, so the root layout params of item_baoliao_reply are not
			// applied; the SuppressLint annotation silences lint's warning about this.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_baoliao_reply, null);
			holder.tv_replyname = (TextView) convertView.findViewById(R.id.tv_replyname);
			holder.tv_replycontent = (TextView) convertView.findViewById(R.id.tv_replycontent);
			holder.tv_replytime = (TextView) convertView.findViewById(R.id.tv_replytime);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is followed by a full-width colon, so a reply person "A" shows as "A：".
		holder.tv_replyname.setText(bean.getReplyPerson()+"："); 
		holder.tv_replycontent.setText(bean.getReplyContent());
		holder.tv_replytime.setText(bean.getReplyTime());
		return convertView;
	}
	
	class ViewHolder{
		private TextView tv_replyname;
		private TextView tv_replycontent;
		private TextView tv_replytime;
	}

}
