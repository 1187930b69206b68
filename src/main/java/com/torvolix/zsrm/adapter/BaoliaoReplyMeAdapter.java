/*
 * Binds each "reply to me" entry into a list row: the author's avatar, name, time and text, up to
 * three photos that open in a shared zoom dialog when tapped, and a nested list of replies that is
 * rebuilt on every bind. Rows are recycled through HolderView, so getView resets every visibility,
 * clickability and child view it touches rather than relying on the recycled state. The count and
 * item methods read the bean passed to the constructor, so its result and list must be non-null
 * before the adapter is attached.
 */
package com.torvolix.zsrm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.bean.BaoliaoReplyMeBean;
import com.torvolix.zsrm.ui.CircleImageView;
import com.torvolix.zsrm.ui.ZoomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 爆料回复我的
 */
public class BaoliaoReplyMeAdapter extends BaseAdapter{

	private Activity activity;
	private BaoliaoReplyMeBean mBean;
	
	public BaoliaoReplyMeAdapter(Activity activity, BaoliaoReplyMeBean mBean) {
		this.activity = activity;
		this.mBean = mBean;
		// One dialog per adapter is shared by all rows; each photo click passes its own URL to
		// show.
		this.zoomImage = new ZoomDialog(activity);
	}
	@Override
	public int getCount() {
		return mBean.getResult().getList().size();
	}

	@Override
	public Object getItem(int position) {
		return mBean.getResult().getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private ZoomDialog zoomImage;
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View mainView, ViewGroup parent) {
		HolderView holderView;
		if (mainView == null) {
			holderView = new HolderView();
			mainView = LayoutInflater.from(activity).inflate(R.layout.item_baoliao_reply_me, parent, false);
			holderView.userIcon = (CircleImageView) mainView.findViewById(R.id.iv_baoliao_user_icon_ibrm);
			holderView.userName = (TextView) mainView.findViewById(R.id.tv_username_ibrm);
			holderView.userDate = (TextView) mainView.findViewById(R.id.tv_date_ibrm);
			holderView.userContent = (TextView) mainView.findViewById(R.id.tv_content_user_ibrm);
			holderView.addLayout = (LinearLayout) mainView.findViewById(R.id.ll_reply_me_ibrm);
			holderView.imgLayout = (LinearLayout) mainView.findViewById(R.id.ll_image_user_ibrm);
			holderView.image1 = (ImageView) mainView.findViewById(R.id.iv_user_img1_ibrm);
			holderView.image2 = (ImageView) mainView.findViewById(R.id.iv_user_img2_ibrm);
			holderView.image3 = (ImageView) mainView.findViewById(R.id.iv_user_img3_ibrm);
			mainView.setTag(holderView);
		}else{
			holderView = (HolderView) mainView.getTag();
		}
		BaoliaoReplyMeBean.ResultBean.ListBean mListBean = mBean.getResult().getList().get(position);
		// The reply count arrives as text. trim drops surrounding spaces, and a non-numeric value
		// makes parseInt throw NumberFormatException, which aborts the bind.
		int replyNum = Integer.parseInt(mListBean.getReplynum().trim());
		// An avatar that already starts with "http" is loaded as is. Any other value is treated as
		// a path and prefixed with the fixed host.
		if (mListBean.getAvatar().startsWith("http")) {
			ImageLoader.getInstance().displayImage(mListBean.getAvatar(),holderView.userIcon);
		}else {
			ImageLoader.getInstance().displayImage("http://api.newsfeed.example"+mListBean.getAvatar(),holderView.userIcon);
		}
		holderView.userName.setText(mListBean.getUsername());
		holderView.userDate.setText(mListBean.getTime());
		holderView.userContent.setText(mListBean.getContent());
		final String photo1 = mListBean.getPhoto();
		final String photo2 = mListBean.getPhoto2();
		final String photo3 = mListBean.getPhoto3();
		// The first photo controls the whole strip. Without it the strip is GONE, so photos 2 and
		// 3 are not shown even when present.
		if (!TextUtils.isEmpty(photo1)&&photo1.startsWith("http")) {
			holderView.imgLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(photo1, holderView.image1);
			holderView.image1.setClickable(true);
			holderView.image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zoomImage.show(photo1);
				}
			});
		}else {
			holderView.image1.setClickable(false);
			holderView.imgLayout.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(photo2)&&photo2.startsWith("http")) {
			holderView.image2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(photo2, holderView.image2);
			holderView.image2.setClickable(true);
			holderView.image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zoomImage.show(photo2);
				}
			});
		}else {
			// INVISIBLE, unlike GONE, keeps the slot's space, so the other photos stay in place.
			holderView.image2.setVisibility(View.INVISIBLE);
			holderView.image2.setClickable(false);
		}
		if (!TextUtils.isEmpty(photo3)&&photo3.startsWith("http")) {
			holderView.image3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(photo3, holderView.image3);
			holderView.image3.setClickable(true);
			holderView.image3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zoomImage.show(photo3);
				}
			});
		}else {
			holderView.image3.setVisibility(View.INVISIBLE);
			holderView.image3.setClickable(false);
		}
		// A recycled row still holds the previous item's reply views. Without this clear, replies
		// from earlier rows would pile up.
		holderView.addLayout.removeAllViews();
		if (replyNum>0) {
			// The loop reads replyNum entries by index, so the reply list must hold at least that
			// many. For example, replyNum 2 inflates two rows, from entries 0 and 1.
			for (int i = 0; i < replyNum; i++) {
				BaoliaoReplyMeBean.ResultBean.ListBean.ReplylistBean mReplylistBean = mListBean.getReplylist().get(i);
				// The view is inflated with a null parent, so the XML root's layout params are
				// dropped and addView supplies defaults.
				View view = LayoutInflater.from(activity).inflate(R.layout.item_baoliao_reply_adapter, null);
				TextView replyName = (TextView) view.findViewById(R.id.tv_reply_username_ibra);
				TextView replyContent = (TextView) view.findViewById(R.id.tv_reply_content_ibra);
				TextView replyDate = (TextView) view.findViewById(R.id.tv_reply_date_ibra);
				replyName.setText(mReplylistBean.getReplyname());
				replyContent.setText(mReplylistBean.getReplycontent());
				replyDate.setText(mReplylistBean.getReplydate());
				holderView.addLayout.addView(view);
			}
		}
		return mainView;
	}
	
	/**
	 * The row keeps its child views here through setTag, so findViewById runs only when a row is
	 * first inflated.
	 */
	class HolderView{
		CircleImageView userIcon;
		TextView userName;
		TextView userDate;
		TextView userContent;
		LinearLayout addLayout;
		LinearLayout imgLayout;
		ImageView image1;
		ImageView image2;
		ImageView image3;
	}
}
