/*
 * Shows comments, each with avatar, name, date, text and a preview of at most two replies, and
 * handles two taps per row. setData stores the list and the id that is passed on to the next
 * screens. getCount reads that list, so setData must run before the list view asks for a count.
 * Tapping the "all replies" text opens the detail screen for that comment. Tapping the reply area
 * checks the stored login flag and opens either the comment editor or the login screen.
 */
package com.torvolix.zsrm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.CommentActivity;
import com.torvolix.zsrm.activity.CommentDetailActivity;
import com.torvolix.zsrm.activity.LoginActivity;
import com.torvolix.zsrm.bean.CommentBean;
import com.torvolix.zsrm.bean.CommentReplyBean;
import com.torvolix.zsrm.ui.CircleImageView;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 评论列表
 */
public class CommentListAdapter extends BaseAdapter {
	private Activity act;
	private List<CommentBean> beanList;
	private ImageLoader loader; 
	private DisplayImageOptions options;
	/**
	 * Only the "loginstatus" flag of the "userInfo" preferences is read, and only when a row is
	 * tapped.
	 */
	private SharedPreferences sp;
	/**
	 * The listeners read this field when tapped, so a later setData changes the id sent even from
	 * rows that are already bound.
	 */
	private int mglobalid;

	public CommentListAdapter(Activity act) {
		this.act = act;
		loader=ImageLoader.getInstance();
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// One placeholder covers loading, failure and an empty URI. RGB_565 uses 2 bytes per pixel
		// against 4 for ARGB_8888.
		options = builder.cacheOnDisc(true).cacheInMemory(true)
				.showImageOnLoading(R.drawable.img_moren)
				.showImageOnFail(R.drawable.img_moren)
				.showImageForEmptyUri(R.drawable.img_moren)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		sp=SharedPrefsUtil.getInstance(act,"userInfo");
	}

	/**
	 * The list is replaced by reference without notifyDataSetChanged, so the caller must refresh
	 * the view. A null list throws at the size log.
	 */
	public void setData(List<CommentBean> beanList,int globalid) {
		this.beanList = beanList;
		this.mglobalid = globalid;
		System.out.println("数据长度》》》》"+beanList.size());
	}
	@Override
	public int getCount() {
		return beanList.size();
	}

	/**
	 * This and getItemId return fixed values, so neither can identify the comment behind a row.
	 */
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
		final CommentBean commentBean = beanList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_comment, parent,false);
			holder.image_userphoto = (CircleImageView) convertView.findViewById(R.id.image_userphoto);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tv_comment_data = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			
			holder.image_userphoto_comm_reply = (CircleImageView) convertView.findViewById(R.id.image_userphoto_comm_reply);
			holder.image_userphoto_comm_reply2 = (CircleImageView) convertView.findViewById(R.id.image_userphoto_comm_reply2);
			holder.tv_username_comm_reply = (TextView) convertView.findViewById(R.id.tv_username_comm_reply);
			holder.tv_username_comm_reply2 = (TextView) convertView.findViewById(R.id.tv_username_comm_reply2);
			holder.tv_comment_content_reply = (TextView) convertView.findViewById(R.id.tv_comment_content_reply);
			holder.tv_comment_content_reply2 = (TextView) convertView.findViewById(R.id.tv_comment_content_reply2);
			holder.tv_reply_all = (TextView) convertView.findViewById(R.id.tv_reply_all);
			holder.ll_reply_all = (LinearLayout) convertView.findViewById(R.id.ll_reply_all);
			holder.ll_repley = (LinearLayout) convertView.findViewById(R.id.ll_repley);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		System.out.println("地址》》》"+commentBean.getAvatar());
		loader.displayImage(commentBean.getAvatar(), holder.image_userphoto,options);
		holder.tv_username.setText(commentBean.getUsername());
		holder.tv_comment_data.setText(commentBean.getDate());
		holder.tv_comment_content.setText(commentBean.getContent());
		
		// reply must be non-null, because its size is read right away.
		List<CommentReplyBean> reply = commentBean.getReply();
		System.out.println(">>>>>>>>"+reply.size());
		// The switch fills two fixed reply slots. With 0 replies the block is hidden, and with 1
		// the second slot is hidden. With 2 or more, both slots show the first two replies, so
		// with 5 replies entries 2 to 4 are reachable only through the detail screen.
		switch (reply.size()) {
		case 0:
			holder.ll_reply_all.setVisibility(View.GONE);
			break;
		case 1:
			holder.ll_reply_all.setVisibility(View.VISIBLE);
			CommentReplyBean commentReplyBean = reply.get(0);
			loader.displayImage(commentReplyBean.getAvatar_reply(), holder.image_userphoto_comm_reply,options);
			holder.tv_username_comm_reply.setText(commentReplyBean.getUsername_reply());
			holder.tv_comment_content_reply.setText(commentReplyBean.getContent_reply());
			// A recycled row may still show a second reply from an earlier item, so these views
			// must be hidden explicitly.
			holder.image_userphoto_comm_reply2.setVisibility(View.GONE);
			holder.tv_username_comm_reply2.setVisibility(View.GONE);
			holder.tv_comment_content_reply2.setVisibility(View.GONE);
			break;
		case 2:
			holder.ll_reply_all.setVisibility(View.VISIBLE);
			CommentReplyBean commentReplyBean1 = reply.get(0);
			loader.displayImage(commentReplyBean1.getAvatar_reply(), holder.image_userphoto_comm_reply,options);
			holder.tv_username_comm_reply.setText(commentReplyBean1.getUsername_reply());
			holder.tv_comment_content_reply.setText(commentReplyBean1.getContent_reply());
			CommentReplyBean commentReplyBean2 = reply.get(1);
			holder.image_userphoto_comm_reply2.setVisibility(View.VISIBLE);
			holder.tv_username_comm_reply2.setVisibility(View.VISIBLE);
			holder.tv_comment_content_reply2.setVisibility(View.VISIBLE);
			loader.displayImage(commentReplyBean2.getAvatar_reply(), holder.image_userphoto_comm_reply2,options);
			holder.tv_username_comm_reply2.setText(commentReplyBean2.getUsername_reply());
			holder.tv_comment_content_reply2.setText(commentReplyBean2.getContent_reply());
			break;
		// This branch fills the same two slots as case 2, and replies past index 1 are ignored
		// here.
		default:
			holder.ll_reply_all.setVisibility(View.VISIBLE);
			CommentReplyBean commentReplyBeanMore1 = reply.get(0);
			loader.displayImage(commentReplyBeanMore1.getAvatar_reply(), holder.image_userphoto_comm_reply,options);
			holder.tv_username_comm_reply.setText(commentReplyBeanMore1.getUsername_reply());
			holder.tv_comment_content_reply.setText(commentReplyBeanMore1.getContent_reply());
			CommentReplyBean commentReplyBeanMore2 = reply.get(1);
			holder.image_userphoto_comm_reply2.setVisibility(View.VISIBLE);
			holder.tv_username_comm_reply2.setVisibility(View.VISIBLE);
			holder.tv_comment_content_reply2.setVisibility(View.VISIBLE);
			loader.displayImage(commentReplyBeanMore2.getAvatar_reply(), holder.image_userphoto_comm_reply2,options);
			holder.tv_username_comm_reply2.setText(commentReplyBeanMore2.getUsername_reply());
			holder.tv_comment_content_reply2.setText(commentReplyBeanMore2.getContent_reply());
			break;
		}
		// The listeners are set again on each bind so they capture this row's commentBean and not
		// one from an earlier use of the recycled view.
		holder.tv_reply_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//查看回复  点击跳转到评论详情界面，
				Intent intent = new Intent(act, CommentDetailActivity.class);
				intent.putExtra("globalid", mglobalid);
				intent.putExtra("topicid", commentBean.getId());
				act.startActivity(intent);
			}
		});
		holder.ll_repley.setOnClickListener(new View.OnClickListener() {  //回复
			
			@Override
			public void onClick(View v) {
				// The flag is read at tap time, so logging in after the row was drawn takes effect
				// without rebinding.
				Boolean loginstatus = sp.getBoolean("loginstatus", false);
				if (loginstatus) {   //登录了
					Intent intent = new Intent(act, CommentActivity.class);
					intent.putExtra("parent", commentBean.getId());
					intent.putExtra("globalid",mglobalid);
					// The value 2 is sent with the parent comment id. What it means is decided by
					// CommentActivity.
					intent.putExtra("from", 2);
					act.startActivity(intent);
				} else {
					Intent intent = new Intent(act, LoginActivity.class);
					act.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	/**
	 * The slot 1 and slot 2 fields mirror the two reply previews that the switch in getView fills.
	 */
	class ViewHolder{
		private  CircleImageView image_userphoto;
		private  TextView tv_username;
		private  TextView tv_comment_data;
		private  TextView tv_comment_content;
		private  TextView tv_reply_all;
		private LinearLayout ll_reply_all;
		private LinearLayout ll_repley;
		
		private TextView tv_username_comm_reply;
		private TextView tv_comment_content_reply;
		private CircleImageView image_userphoto_comm_reply;
		
		private TextView tv_username_comm_reply2;
		private TextView tv_comment_content_reply2;
		private CircleImageView image_userphoto_comm_reply2;
	}
}
