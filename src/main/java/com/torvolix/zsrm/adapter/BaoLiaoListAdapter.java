/*
 * Feeds a ListView of posts with one of four row layouts, chosen by each bean's type: 0 shows text
 * only, and 1 to 3 also load that many photos. setData supplies the bean list that getCount,
 * getItemViewType and getView all read by position, so it has to be set before the list first asks
 * for rows. Rows are recycled per type through a ViewHolder kept in the row's tag. Each bind
 * refills every field and replaces the click listeners, so taps act on the bean now shown. Photo
 * taps open a detail screen with that photo's URL, and content taps go through gotoReply.
 */
package com.torvolix.zsrm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.BaoLiaoDetailActivity;
import com.torvolix.zsrm.activity.BaoliaoReplyActivity;
import com.torvolix.zsrm.bean.BaoLiaoItemBean;
import com.torvolix.zsrm.ui.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BaoLiaoListAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows and as the Activity from which the detail and reply screens are
	 * started.
	 */
	public Activity act;
	private ImageLoader loader;
	/**
	 * options1 is used for avatars and options2 for post photos; they differ only in the
	 * placeholder drawable shown while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions options1, options2;
	/**
	 * Held by reference and not copied, so later changes to the caller's list show up once the
	 * list view is told the data changed.
	 */
	private List<BaoLiaoItemBean> mBeanList;
	
	public BaoLiaoListAdapter(Activity act) {
		this.act = act;
		loader = ImageLoader.getInstance();
		// One builder serves both option sets: build() snapshots its current settings, and the
		// second chain overwrites every setting the first one made, so options2 keeps none of the
		// img_moren placeholders.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		options1 = builder.cacheOnDisc(true).cacheInMemory(true)
				.showImageOnLoading(R.drawable.img_moren).showImageOnFail(R.drawable.img_moren)
				.showImageForEmptyUri(R.drawable.img_moren)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		options2 = builder.cacheOnDisc(true).cacheInMemory(true)
				.showImageOnLoading(R.drawable.test).showImageOnFail(R.drawable.test)
				.showImageForEmptyUri(R.drawable.test)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	/**
	 * Replaces the backing list without notifying observers; the caller has to call
	 * notifyDataSetChanged for a visible list to redraw.
	 */
	public void setData(List<BaoLiaoItemBean> list){
		mBeanList = list;
	}
	

	@Override
	public int getCount() {
		// Reads the list directly, so setData must have been called before the adapter is
		// attached.
		return mBeanList.size();
	}
	

	/**
	 * getItem always returns null and getItemId always returns 0, so rows can't be looked up
	 * through the adapter; getView and gotoReply take their beans straight from mBeanList.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Caches the child views of one inflated row so a recycled row skips findViewById. Each case
	 * fills every field whatever layout it inflated, and then uses only the fields for its row
	 * type.
	 */
	class ViewHolder{
		private CircleImageView image_userphoto;
		private TextView tv_username;
		private TextView tv_tag;
		private TextView tv_time;
		private TextView tv_baoliao_content;
		private ImageView photo1;
		private ImageView photo2;
		private ImageView photo3;
		private LinearLayout ll_reply_view;
		private TextView tv_replytime;
		private TextView tv_replynum;
	}
	@Override
	public int getViewTypeCount() {
		// Must match the case branches 0 to 3 in getView, because the list keeps one recycle pool
		// per view type and hands back a convertView of the same type only.
		return 4;
	}
	/**
	 * The bean's type is the view type for values 0 to 3. Any other value is not recycled, and
	 * getView gives it the default row.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = mBeanList.get(position).getType();
		// For example, a bean of type 2 gets view type 2, while type 7 or -1 gets
		// IGNORE_ITEM_VIEW_TYPE.
		return type >= 0 && type < getViewTypeCount() ? type : IGNORE_ITEM_VIEW_TYPE;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaoLiaoItemBean bean = mBeanList.get(position);
		// Because convertView comes from the pool for this same type, a non-null view in a case
		// branch already carries the ViewHolder built for that case's layout.
		int itemType = getItemViewType(position);
		System.out.println("itemViewType>>>>"+itemType);
		ViewHolder holder = null;
		View view = convertView;
		switch(itemType){
		case 0:
			// Inflating with the parent but attachToRoot false keeps the row layout's params and
			// leaves adding the row to the ListView.
			if(view == null){
				holder = new ViewHolder();
				view = LayoutInflater.from(act).inflate(R.layout.item_baoliao_text, parent, false);
				holder.image_userphoto = (CircleImageView) view.findViewById(R.id.image_userphoto);
				holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
				holder.photo1 = (ImageView) view.findViewById(R.id.photo1);
				holder.photo2 = (ImageView) view.findViewById(R.id.photo2);
				holder.photo3 = (ImageView) view.findViewById(R.id.photo3);
				holder.tv_tag = (TextView) view.findViewById(R.id.tv_tag);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_baoliao_content= (TextView) view.findViewById(R.id.tv_baoliao_content);
				holder.ll_reply_view= (LinearLayout) view.findViewById(R.id.ll_reply_view);
				holder.tv_replytime = (TextView) view.findViewById(R.id.tv_replytime);
				holder.tv_replynum = (TextView) view.findViewById(R.id.tv_replynum);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			// Every field is set on each call, recycled rows included, so no text from the
			// previous bean stays behind.
			holder.tv_username.setText(bean.getUsername());
			holder.tv_tag.setText(bean.getTitle());
			// The time is followed by " 发表" ("posted").
			holder.tv_time.setText(bean.getTime()+" 发表");
			holder.tv_baoliao_content.setText(bean.getContent());
			loader.displayImage(bean.getAvatar(), holder.image_userphoto, options1);
			// A blank or whitespace-only reply count, such as "" or "  ", hides the reply strip.
			// Both branches set visibility because a recycled row may still be showing the
			// previous bean's state.
			if(bean.getReplyCount().trim().equals("")){
				System.out.println(">>>>>>>>>>>>>>nul000000000>>");
				holder.ll_reply_view.setVisibility(View.GONE);
			}else{
				holder.ll_reply_view.setVisibility(View.VISIBLE);
				// With a count of "3", the count view reads "回复3", and the time view shows "更新"
				// before the reply time.
				holder.tv_replytime.setText("更新"+bean.getReplyTime());
				holder.tv_replynum.setText("回复"+bean.getReplyCount());
			}
			// The listener is replaced on every bind. The anonymous class captures the final bean,
			// so a tap on a recycled row acts on the bean now shown there.
			holder.tv_baoliao_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					gotoReply(bean);
				}
			});
			break;
		// Same binding as type 0, plus photo1 from the image1 layout.
		case 1:
			if(view == null){
				holder = new ViewHolder();
				view = LayoutInflater.from(act).inflate(R.layout.item_baoliao_image1, parent, false);
				holder.image_userphoto = (CircleImageView) view.findViewById(R.id.image_userphoto);
				holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
				holder.photo1 = (ImageView) view.findViewById(R.id.photo1);
				holder.photo2 = (ImageView) view.findViewById(R.id.photo2);
				holder.photo3 = (ImageView) view.findViewById(R.id.photo3);
				holder.tv_tag = (TextView) view.findViewById(R.id.tv_tag);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_baoliao_content= (TextView) view.findViewById(R.id.tv_baoliao_content);
				holder.ll_reply_view= (LinearLayout) view.findViewById(R.id.ll_reply_view);
				holder.tv_replytime = (TextView) view.findViewById(R.id.tv_replytime);
				holder.tv_replynum = (TextView) view.findViewById(R.id.tv_replynum);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_username.setText(bean.getUsername());
			holder.tv_tag.setText(bean.getTitle());
			holder.tv_time.setText(bean.getTime()+" 发表");
			holder.tv_baoliao_content.setText(bean.getContent());
			loader.displayImage(bean.getAvatar(), holder.image_userphoto, options1);
			// Photos use options2, so each one shows the test drawable until its URL loads, and
			// also when loading fails or the URL is empty.
			loader.displayImage(bean.getPhoto1(), holder.photo1, options2);
			if(bean.getReplyCount().trim().equals("")){
				System.out.println(">>>>>>>>>>>>>>nulllllllll>>");
				holder.ll_reply_view.setVisibility(View.GONE);
			}else{
				holder.ll_reply_view.setVisibility(View.VISIBLE);
				holder.tv_replytime.setText("更新"+bean.getReplyTime());
				holder.tv_replynum.setText("回复"+bean.getReplyCount());
			}
			// Opens the detail screen with this row's photo URL under the "picurl" extra.
			holder.photo1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(act,BaoLiaoDetailActivity.class);
					it.putExtra("picurl", bean.getPhoto1());
					act.startActivity(it);
				}
			});
			holder.tv_baoliao_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					gotoReply(bean);
				}
			});
			break;
		// Like type 1, but photo2 is also loaded and clickable.
		case 2:
			if(view == null){
				holder = new ViewHolder();
				view = LayoutInflater.from(act).inflate(R.layout.item_baoliao_image2, parent, false);
				holder.image_userphoto = (CircleImageView) view.findViewById(R.id.image_userphoto);
				holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
				holder.photo1 = (ImageView) view.findViewById(R.id.photo1);
				holder.photo2 = (ImageView) view.findViewById(R.id.photo2);
				holder.photo3 = (ImageView) view.findViewById(R.id.photo3);
				holder.tv_tag = (TextView) view.findViewById(R.id.tv_tag);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_baoliao_content= (TextView) view.findViewById(R.id.tv_baoliao_content);
				holder.ll_reply_view= (LinearLayout) view.findViewById(R.id.ll_reply_view);
				holder.tv_replytime = (TextView) view.findViewById(R.id.tv_replytime);
				holder.tv_replynum = (TextView) view.findViewById(R.id.tv_replynum);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_username.setText(bean.getUsername());
			holder.tv_tag.setText(bean.getTitle());
			holder.tv_time.setText(bean.getTime()+" 发表");
			holder.tv_baoliao_content.setText(bean.getContent());
			loader.displayImage(bean.getAvatar(), holder.image_userphoto, options1);
			loader.displayImage(bean.getPhoto1(), holder.photo1, options2);
			loader.displayImage(bean.getPhoto2(), holder.photo2, options2);
			if(bean.getReplyCount().trim().equals("")){
				System.out.println(">>>>>>>>>>>>>>nu2222222>>");
				holder.ll_reply_view.setVisibility(View.GONE);
			}else{
				holder.ll_reply_view.setVisibility(View.VISIBLE);
				holder.tv_replytime.setText("更新"+bean.getReplyTime());
				holder.tv_replynum.setText("回复"+bean.getReplyCount());
			}
			holder.photo1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(act,BaoLiaoDetailActivity.class);
					it.putExtra("picurl", bean.getPhoto1());
					act.startActivity(it);
				}
			});
			holder.photo2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(act,BaoLiaoDetailActivity.class);
					it.putExtra("picurl", bean.getPhoto2());
					act.startActivity(it);
				}
			});
			holder.tv_baoliao_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					gotoReply(bean);
				}
			});
			break;
		// Loads all three photos, and each tap passes only its own photo's URL.
		case 3:
			if(view == null){
				holder = new ViewHolder();
				view = LayoutInflater.from(act).inflate(R.layout.item_baoliao_image3, parent, false);
				holder.image_userphoto = (CircleImageView) view.findViewById(R.id.image_userphoto);
				holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
				holder.photo1 = (ImageView) view.findViewById(R.id.photo1);
				holder.photo2 = (ImageView) view.findViewById(R.id.photo2);
				holder.photo3 = (ImageView) view.findViewById(R.id.photo3);
				holder.tv_tag = (TextView) view.findViewById(R.id.tv_tag);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_baoliao_content= (TextView) view.findViewById(R.id.tv_baoliao_content);
				holder.ll_reply_view= (LinearLayout) view.findViewById(R.id.ll_reply_view);
				holder.tv_replytime = (TextView) view.findViewById(R.id.tv_replytime);
				holder.tv_replynum = (TextView) view.findViewById(R.id.tv_replynum);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_username.setText(bean.getUsername());
			holder.tv_tag.setText(bean.getTitle());
			holder.tv_time.setText(bean.getTime()+" 发表");
			holder.tv_baoliao_content.setText(bean.getContent());
			loader.displayImage(bean.getAvatar(), holder.image_userphoto, options1);
			loader.displayImage(bean.getPhoto1(), holder.photo1, options2);
			loader.displayImage(bean.getPhoto2(), holder.photo2, options2);
			loader.displayImage(bean.getPhoto3(), holder.photo3, options2);
			if(bean.getReplyCount().trim().equals("")){
				System.out.println(">>>>>>>>>>>>>>nu333333>");
				holder.ll_reply_view.setVisibility(View.GONE);
			}else{
				holder.ll_reply_view.setVisibility(View.VISIBLE);
				holder.tv_replytime.setText("更新"+bean.getReplyTime());
				holder.tv_replynum.setText("回复"+bean.getReplyCount());
			}
			holder.photo1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(act,BaoLiaoDetailActivity.class);
					it.putExtra("picurl", bean.getPhoto1());
					act.startActivity(it);
				}
			});
			holder.photo2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(act,BaoLiaoDetailActivity.class);
					it.putExtra("picurl", bean.getPhoto2());
					act.startActivity(it);
				}
			});
			holder.photo3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(act,BaoLiaoDetailActivity.class);
					it.putExtra("picurl", bean.getPhoto3());
					act.startActivity(it);
				}
			});
			holder.tv_baoliao_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					gotoReply(bean);
				}
			});
			break;
		default:
			// Rows whose type is outside 0 to 3 get a fresh zero-height TextView, so they take no
			// visible space. It is never reused, because such rows are not recycled.
			view = new TextView(act);
			((TextView)view).setHeight(0);
			break;
		}
		
		return view;
	}
	/**
	 * Does nothing when the reply count is blank, so tapping the content of a post without replies
	 * stays on the list. Otherwise the whole bean goes to the reply screen as a Serializable under
	 * "itembean".
	 */
	public void gotoReply(BaoLiaoItemBean bean){
		if(bean.getReplyCount().trim().equals("")){
			return;
		}else{
			Intent it = new Intent(act,BaoliaoReplyActivity.class);
			Bundle bdl = new Bundle();
			bdl.putSerializable("itembean", bean);
			it.putExtras(bdl);
			act.startActivity(it);
		}
		
	}
}
