/*
 * RecyclerView adapter that lists watch-history entries from AllHistoryBean and shows at most the
 * first eight. Each row shows the title, a thumbnail loaded by Glide and a progress label. Tapping
 * a row opens DetailActivity with the entry's url and watch length.
 */
package com.torvolix.zsrm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.DetailActivity;
import com.torvolix.zsrm.bean.AllHistoryBean;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyHolder>{
    private Context mContext;
    /**
     * Source data. onBindViewHolder and getItemCount read its result list without null checks.
     */
    private AllHistoryBean mAllHistoryBean;

    public HistoryAdapter(Context mContext,AllHistoryBean mAllHistoryBean) {
        this.mContext = mContext;
        this.mAllHistoryBean = mAllHistoryBean;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history,parent,false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // The entry is captured as final so the click listener opens the item this holder was
        // bound to.
        final AllHistoryBean.ResultBean.ListBean mListBean = mAllHistoryBean.getResult().getList().get(position);
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("url", mListBean.getUrl());
                // Passes the recorded watch length, letting the detail screen know where viewing
                // stopped.
                intent.putExtra("currentLength",mListBean.getWatch_length());
                mContext.startActivity(intent);
            }
        });
        // progress must be a numeric string, or parseInt throws. 95 or more reads as finished.
        if(Integer.parseInt(mListBean.getProgress()) >= 95){
            holder.progress.setText("观看历史");
        }else{
            // Below the threshold the raw percentage is shown, so a progress of "40" reads
            // "已观看40%".
            holder.progress.setText("已观看" + mListBean.getProgress() + "%");
        }
        holder.videoName.setText(mListBean.getTitle());
        Glide.with(mContext).load(mListBean.getPhoto()).into(holder.videoImage);
    }

    @Override
    public int getItemCount() {
        // A list of 12 returns 8, and a list of 5 returns 5.
        int count = mAllHistoryBean.getResult().getList().size();
        // Only the first eight entries show.
        if(count > 8){
            count = 8;
        }
        return count;
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding only sets their
     * content.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        TextView videoName;
        ImageView videoImage;
        TextView progress;
        LinearLayout linearLayout;

        public MyHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_ih);
            videoName = (TextView)itemView.findViewById(R.id.tv_video_name_ih);
            videoImage = (ImageView)itemView.findViewById(R.id.iv_video_ih);
            progress = (TextView)itemView.findViewById(R.id.tv_progress_ih);
        }
    }
}
