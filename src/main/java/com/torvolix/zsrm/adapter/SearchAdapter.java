/*
 * Builds the rows of a search-result list from a SearchBean and marks the search keyword in each
 * title. Each item's getType value is used as the view type: 0 gets a text row, 1 and 2 share the
 * video layout, and 3 gets a three-picture row. onCreateViewHolder inflates the layout for that
 * type, and onBindViewHolder fills the matching holder. The adapter reads the bean's list on every
 * call instead of copying it, so the count, the types and the bound items always come from the
 * bean's current state. Every row, whatever its layout, opens DetailActivity with the item's url
 * under the "url" extra when tapped.
 */
package com.torvolix.zsrm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.DetailActivity;
import com.torvolix.zsrm.bean.SearchBean;

public class SearchAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private SearchBean mSearchBean;
    /**
     * Matched against each title with indexOf, so the match is case-sensitive and only the first
     * occurrence is marked; bind calls indexOf and length on it, so it must not be null.
     */
    private String keyWord;

    public SearchAdapter(Context mContext, SearchBean mSearchBean, String keyWord) {
        this.mContext = mContext;
        this.mSearchBean = mSearchBean;
        this.keyWord = keyWord;
    }

    @Override
    public int getItemCount() {
        // The result and its list must be non-null, since both are dereferenced without a check.
        return mSearchBean.getResult().getList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The raw item type becomes the view type handed to onCreateViewHolder, and only the
        // values 0 to 3 have a case there.
        return mSearchBean.getResult().getList().get(position).getType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listeners created below can capture it.
        final SearchBean.ResultBean.ListBean mListBean = mSearchBean.getResult().getList().get(position);
        String str = mListBean.getTitle();
        // An empty keyword matches at 0, which gives start 0 and end 0, so a pair of empty quotes
        // is added at the front and the span has zero length.
        int start = str.indexOf(keyWord);
        int end = start + keyWord.length();
        SpannableStringBuilder ssb_title;
        // Worked example: title "top news" with keyword "news" gives start 4 and end 8; the first
        // insert makes "top “news", the second insert at 9 makes "top “news”", and the span from 5
        // to 9 covers exactly "news".
        if (start >= 0) {
            // Quote and highlight the keyword inside the title
            StringBuilder sb_title = new StringBuilder(str);
            // The opening quote shifts every later character right by one, so the closing quote
            // goes at end + 1.
            sb_title.insert(start, "“");
            sb_title.insert(end + 1, "”");
            str = sb_title.toString();
            ssb_title = new SpannableStringBuilder(str);
            // The span starts at start + 1 and ends at end + 1, so it covers the keyword but not
            // the quotes. EXCLUSIVE_INCLUSIVE means text inserted right after the keyword would
            // take the colour too.
            ssb_title.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_color)), start + 1, end + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            // With no match, the title is shown unchanged, without quotes or colour.
            ssb_title = new SpannableStringBuilder(str);
        }
        // The branch is chosen by the holder's class, which onCreateViewHolder set from the view
        // type.
        if (holder instanceof TextHolder) {
            ((TextHolder) holder).title.setText(ssb_title);
            ((TextHolder) holder).date.setText(mListBean.getDate());
            ((TextHolder) holder).read.setText(mListBean.getRead_amount() + "阅");
            ((TextHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set again on each bind, so a recycled row always opens the
                    // item it currently shows.
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("url", mListBean.getUrl());
                    mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof VideoHolder) {
            // Both video types share one holder; type 2 hides the time field and loads dphoto,
            // while the other types show the time and load sphoto.
            if (mListBean.getType() == 2) {
                ((VideoHolder) holder).time.setVisibility(View.GONE);
                Glide.with(mContext).load(mListBean.getDphoto()).into(((VideoHolder) holder).picImg);
            } else {
                ((VideoHolder) holder).time.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(mListBean.getSphoto()).into(((VideoHolder) holder).picImg);
            }
            ((VideoHolder) holder).title.setText(ssb_title);
            ((VideoHolder) holder).date.setText(mListBean.getDate());
            ((VideoHolder) holder).read.setText(mListBean.getRead_amount() + "阅");
            ((VideoHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("url", mListBean.getUrl());
                    mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof PicHolder) {
            ((PicHolder) holder).title.setText(ssb_title);
            ((PicHolder) holder).date.setText(mListBean.getDate());
            ((PicHolder) holder).read.setText(mListBean.getRead_amount() + "阅");
            // Each of the three thumbnails is loaded separately into its own ImageView.
            Glide.with(mContext).load(mListBean.getPhoto()).into(((PicHolder) holder).photo_1);
            Glide.with(mContext).load(mListBean.getPhoto2()).into(((PicHolder) holder).photo_2);
            Glide.with(mContext).load(mListBean.getPhoto3()).into(((PicHolder) holder).photo_3);
            ((PicHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("url", mListBean.getUrl());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If the view type is not 0 to 3, no case matches and null is returned.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View v0 = LayoutInflater.from(mContext).inflate(R.layout.item_search_text, parent, false);
                holder = new TextHolder(v0);
                break;
            case 1:
                View v1 = LayoutInflater.from(mContext).inflate(R.layout.item_search_video, parent, false);
                holder = new VideoHolder(v1);
                break;
            // Type 2 uses the same layout and holder as type 1; the two differ only in what
            // onBindViewHolder does with them.
            case 2:
                View v2 = LayoutInflater.from(mContext).inflate(R.layout.item_search_video, parent, false);
                holder = new VideoHolder(v2);
                break;
            case 3:
                View v3 = LayoutInflater.from(mContext).inflate(R.layout.item_search_pic, parent, false);
                holder = new PicHolder(v3);
                break;
        }
        return holder;
    }

    /**
     * Looks up its views once when it is created, so binding does not have to call findViewById
     * again.
     */
    class TextHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView title, date, read;

        public TextHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.rl_ist);
            title = (TextView) itemView.findViewById(R.id.tv_title_ist);
            date = (TextView) itemView.findViewById(R.id.tv_date_ist);
            read = (TextView) itemView.findViewById(R.id.tv_read_ist);
        }
    }

    /**
     * Also holds the time field, which onBindViewHolder shows or hides depending on the item type.
     */
    class VideoHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView picImg;
        TextView title, date, read, time;

        public VideoHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.rl_isv);
            picImg = (ImageView) itemView.findViewById(R.id.iv_video_isv);
            title = (TextView) itemView.findViewById(R.id.tv_title_isv);
            date = (TextView) itemView.findViewById(R.id.tv_date_isv);
            read = (TextView) itemView.findViewById(R.id.tv_read_isv);
            time = (TextView) itemView.findViewById(R.id.tv_time_isv);
        }
    }

    /**
     * Holds three image slots, which onBindViewHolder fills from photo, photo2 and photo3.
     */
    class PicHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView photo_1, photo_2, photo_3;
        TextView title, date, read;

        public PicHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.rl_isp);
            photo_1 = (ImageView) itemView.findViewById(R.id.iv_photo_1_isp);
            photo_2 = (ImageView) itemView.findViewById(R.id.iv_photo_2_isp);
            photo_3 = (ImageView) itemView.findViewById(R.id.iv_photo_3_isp);
            title = (TextView) itemView.findViewById(R.id.tv_title_isp);
            date = (TextView) itemView.findViewById(R.id.tv_date_isp);
            read = (TextView) itemView.findViewById(R.id.tv_read_isp);
        }
    }
}
