/*
 * Binds a watch-history list to a RecyclerView, picking a text, picture or video row layout from
 * each item's numeric type. It marks the first row dated today and the first older row with a
 * header and a colored dot. Header placement is adapter state: onBindViewHolder claims the header
 * slots as rows bind, and setmAllHistoryBean recomputes them from a new list. A selection mode,
 * switched by setShowSel, changes each row's click from opening DetailActivity to flipping a
 * checkbox. The checked state lives in each list item's sel flag, which setSellectAll sets for all
 * items at once.
 */
package com.torvolix.zsrm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.DetailActivity;
import com.torvolix.zsrm.bean.AllHistoryBean;
import com.torvolix.zsrm.utils.TimeUtil;

/**
 * Suppresses the lint warning raised by the row holders' OnTouchListeners, which consume events
 * without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class AllHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate layouts, load the dot drawables, start DetailActivity and give Glide its
     * context.
     */
    private Context mContext;
    /**
     * Holds the rows in display order: adapter positions index its list directly, and its items'
     * sel flags are the selection state.
     */
    private AllHistoryBean mAllHistoryBean;
    /**
     * The header flags and indices record the first "今天" row and the first "更早" row bound since
     * construction, or the first ones of a list set later. Only those positions show a header;
     * every other row with the same date class hides it.
     */
    private boolean isTodayShow = false;
    private boolean isSoonShow = false;
    private int todayIndex = -1;
    private int soonIndex = -1;
    /**
     * Today's date string, captured once at construction and never refreshed while the adapter
     * lives. Each item's date is compared to it with equals, so only an exact string match counts
     * as today.
     */
    private String today;
    /**
     * When true, rows show their checkbox and a row click toggles selection instead of opening
     * DetailActivity.
     */
    private boolean isShowSel = false;

    /**
     * Leaves both header flags false and both indices at -1, so the header slots are claimed
     * during binding rather than computed from the list.
     */
    public AllHistoryAdapter(Context context, AllHistoryBean allHistoryBean) {
        mContext = context;
        mAllHistoryBean = allHistoryBean;
        today = TimeUtil.getShortTime();
    }

    /**
     * Returns the bean the adapter is showing, whose items carry the sel flags set by checkboxes
     * and setSellectAll.
     */
    public AllHistoryBean getmAllHistoryBean() {
        return mAllHistoryBean;
    }

    /**
     * The header indices are set to the first "今天" row and the first "更早" row of the new list, so
     * the headers follow the rows, for example after rows are deleted.
     */
    public void setmAllHistoryBean(AllHistoryBean allHistoryBean) {
        mAllHistoryBean = allHistoryBean;
        // Both flags are set true so that onBindViewHolder does not claim the slots again. A date
        // class with no rows keeps index -1, so no row shows that header.
        isTodayShow = isSoonShow = true;
        todayIndex = soonIndex = -1;
        // Scanning from the end means the last write lands on the lowest index. For example, with
        // dates [today, old, today, old], i=3 sets soonIndex 3, i=2 sets todayIndex 2, i=1 sets
        // soonIndex 1 and i=0 sets todayIndex 0, so the headers sit on rows 0 and 1. Any date that
        // differs from today, including null, counts as earlier.
        for (int i = allHistoryBean.getResult().getList().size() - 1; i >= 0; i--) {
            if (today.equals(allHistoryBean.getResult().getList().get(i).getDate())) {
                todayIndex = i;
            } else {
                soonIndex = i;
            }
        }
        // Rebinds every row so that headers left on recycled holders are hidden or moved.
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows because checkbox visibility and row click behavior are chosen only at bind
     * time.
     */
    public void setShowSel(boolean showSel) {
        isShowSel = showSel;
        notifyDataSetChanged();
    }

    public boolean isShowSel() {
        return isShowSel;
    }

    /**
     * Sets every item's sel flag to the given value, then rebinds so the visible checkboxes show
     * it. With no bean set it does nothing; an empty list only triggers the rebind.
     */
    public void setSellectAll(boolean flag) {
        if (mAllHistoryBean != null) {
            int size = mAllHistoryBean.getResult().getList().size();
            if (flag) {
                for (int i = 0; i < size; i++) {
                    mAllHistoryBean.getResult().getList().get(i).setSel(true);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    mAllHistoryBean.getResult().getList().get(i).setSel(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types come from getItemViewType: 0 and 1 both use the text layout, 2 uses the picture
        // layout and 3 uses the video layout; any other value leaves holder null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new TextHolder(LayoutInflater.from(mContext).inflate(R.layout.item_history_text, parent, false));
                break;
            case 1:
                holder = new TextHolder(LayoutInflater.from(mContext).inflate(R.layout.item_history_text, parent, false));
                break;
            case 2:
                holder = new PictureHolder(LayoutInflater.from(mContext).inflate(R.layout.item_history_pic, parent, false));
                break;
            case 3:
                holder = new VideoHolder(LayoutInflater.from(mContext).inflate(R.layout.item_history_video, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Final so that the click listeners below capture this position's item. Each bind replaces
        // the row listener on a recycled holder, so a row click acts on the item currently bound.
        final AllHistoryBean.ResultBean.ListBean mListBean = mAllHistoryBean.getResult().getList().get(position);
        // The three branches repeat the same header and selection logic for each holder type. Only
        // the video branch adds progress text, and only video and picture rows load an image.
        if (holder instanceof VideoHolder) {
            // A today row shows the 今天 header if no today slot is claimed yet (it then claims it)
            // or if it sits at the claimed index. Otherwise its header is set GONE, which is
            // needed because a recycled holder may still show a header from an earlier row.
            if (today.equals(mListBean.getDate())) {
                if (!isTodayShow) {
                    ((VideoHolder) holder).dateTv.setText("今天");
                    ((VideoHolder) holder).dateTv.setVisibility(View.VISIBLE);
                    // setCompoundDrawables draws with the drawable's own bounds, which start
                    // empty, so setBounds to the minimum size is what makes the dot visible. The
                    // dot is set on each bind because a recycled view may still carry the other
                    // color.
                    Drawable dateTvLeft = mContext.getResources().getDrawable(R.drawable.point_red);
                    dateTvLeft.setBounds(0, 0, dateTvLeft.getMinimumWidth(), dateTvLeft.getMinimumHeight());
                    ((VideoHolder) holder).dateTv.setCompoundDrawables(dateTvLeft, null, null, null);
                    todayIndex = position;
                    isTodayShow = true;
                } else {
                    if (position == todayIndex) {
                        ((VideoHolder) holder).dateTv.setText("今天");
                        ((VideoHolder) holder).dateTv.setVisibility(View.VISIBLE);
                        Drawable dateTvLeft = mContext.getResources().getDrawable(R.drawable.point_red);
                        dateTvLeft.setBounds(0, 0, dateTvLeft.getMinimumWidth(), dateTvLeft.getMinimumHeight());
                        ((VideoHolder) holder).dateTv.setCompoundDrawables(dateTvLeft, null, null, null);
                    } else {
                        ((VideoHolder) holder).dateTv.setVisibility(View.GONE);
                    }
                }
            } else {
                // Rows with any other date follow the same rule, using the green dot, 更早,
                // isSoonShow and soonIndex.
                if (!isSoonShow) {
                    ((VideoHolder) holder).dateTv.setText("更早");
                    ((VideoHolder) holder).dateTv.setVisibility(View.VISIBLE);
                    Drawable dateTvLeft = mContext.getResources().getDrawable(R.drawable.point_green);
                    dateTvLeft.setBounds(0, 0, dateTvLeft.getMinimumWidth(), dateTvLeft.getMinimumHeight());
                    ((VideoHolder) holder).dateTv.setCompoundDrawables(dateTvLeft, null, null, null);
                    isSoonShow = true;
                    soonIndex = position;
                } else {
                    if (soonIndex == position) {
                        ((VideoHolder) holder).dateTv.setText("更早");
                        ((VideoHolder) holder).dateTv.setVisibility(View.VISIBLE);
                        Drawable dateTvLeft = mContext.getResources().getDrawable(R.drawable.point_green);
                        dateTvLeft.setBounds(0, 0, dateTvLeft.getMinimumWidth(), dateTvLeft.getMinimumHeight());
                        ((VideoHolder) holder).dateTv.setCompoundDrawables(dateTvLeft, null, null, null);
                    } else {
                        ((VideoHolder) holder).dateTv.setVisibility(View.GONE);
                    }
                }
            }
            if (isShowSel) {
                ((VideoHolder) holder).selCb.setVisibility(View.VISIBLE);
                // The checked state is restored from the item because the holder may last have
                // been bound to a different row.
                if (mListBean.isSel()) {
                    ((VideoHolder) holder).selCb.setChecked(true);
                } else {
                    ((VideoHolder) holder).selCb.setChecked(false);
                }
                ((VideoHolder) holder).selCb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // By the time onClick runs, the CheckBox has already toggled itself, so
                        // isChecked gives the new state, which is copied into the item's sel flag.
                        boolean flag = ((VideoHolder) holder).selCb.isChecked();
                        if (flag) {
                            ((VideoHolder) holder).selCb.setChecked(true);
                            mListBean.setSel(true);
                        } else {
                            ((VideoHolder) holder).selCb.setChecked(false);
                            mListBean.setSel(false);
                        }
                    }
                });
                ((VideoHolder) holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row click does not touch the checkbox, so the code flips its current
                        // state by hand and stores the flipped value in the item.
                        boolean flag = ((VideoHolder) holder).selCb.isChecked();
                        if (flag) {
                            ((VideoHolder) holder).selCb.setChecked(false);
                            mListBean.setSel(false);
                        } else {
                            ((VideoHolder) holder).selCb.setChecked(true);
                            mListBean.setSel(true);
                        }
                    }
                });
            } else {
                ((VideoHolder) holder).selCb.setVisibility(View.GONE);
                ((VideoHolder) holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outside selection mode, a row click opens DetailActivity with the item's
                        // url. The video row also passes the watch length as currentLength.
                        Intent intent = new Intent(mContext, DetailActivity.class);
                        intent.putExtra("url", mListBean.getUrl());
                        intent.putExtra("currentLength", mListBean.getWatch_length());
                        mContext.startActivity(intent);
                    }
                });
            }
            // Progress must be a numeric string, or parseInt throws. At 95 or above the row reads
            // "观看历史".
            if (Integer.parseInt(mListBean.getProgress()) >= 95) {
                ((VideoHolder) holder).progress.setText("观看历史");
            } else {
                ((VideoHolder) holder).progress.setText("已观看" + mListBean.getProgress() + "%");
            }
            // Glide loads the item's photo into the thumbnail asynchronously; a new load into a
            // recycled ImageView replaces that view's earlier request.
            Glide.with(mContext).load(mListBean.getPhoto()).into(((VideoHolder) holder).picture);
            ((VideoHolder) holder).titleTv.setText(mListBean.getTitle());
        } else if (holder instanceof PictureHolder) {
            // Same header rule as the video branch, using the same shared flags, so a today row of
            // any type can claim the single 今天 slot.
            if (today.equals(mListBean.getDate())) {
                if (!isTodayShow) {
                    ((PictureHolder) holder).dateTv.setText("今天");
                    ((PictureHolder) holder).dateTv.setVisibility(View.VISIBLE);
                    Drawable dateTvLeft = mContext.getResources().getDrawable(R.drawable.point_red);
                    dateTvLeft.setBounds(0, 0, dateTvLeft.getMinimumWidth(), dateTvLeft.getMinimumHeight());
                    ((PictureHolder) holder).dateTv.setCompoundDrawables(dateTvLeft, null, null, null);
                    todayIndex = position;
                    isTodayShow = true;
                } else {
                    if (position == todayIndex) {
                        ((PictureHolder) holder).dateTv.setText("今天");
                        ((PictureHolder) holder).dateTv.setVisibility(View.VISIBLE);
                        Drawable dateTvLeft = mContext.getResources().getDrawable(R.drawable.point_red);
                        dateTvLeft.setBounds(0, 0, dateTvLeft.getMinimumWidth(), dateTvLeft.getMinimumHeight());
                        ((PictureHolder) holder).dateTv.setCompoundDrawables(dateTvLeft, null, null, null);
                    } else {
                        ((PictureHolder) holder).dateTv.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!isSoonShow) {
                    ((PictureHolder) holder).dateTv.setText("更早");
                    ((PictureHolder) holder).dateTv.setVisibility(View.VISIBLE);
                    Drawable dateTvLeft = mContext.getResources().getDrawable(R.drawable.point_green);
                    dateTvLeft.setBounds(0, 0, dateTvLeft.getMinimumWidth(), dateTvLeft.getMinimumHeight());
                    ((PictureHolder) holder).dateTv.setCompoundDrawables(dateTvLeft, null, null, null);
                    isSoonShow = true;
                    soonIndex = position;
                } else {
                    if (soonIndex == position) {
                        ((PictureHolder) holder).dateTv.setText("更早");
                        ((PictureHolder) holder).dateTv.setVisibility(View.VISIBLE);
                        Drawable dateTvLeft = mContext.getResources().getDrawable(R.drawable.point_green);
                        dateTvLeft.setBounds(0, 0, dateTvLeft.getMinimumWidth(), dateTvLeft.getMinimumHeight());
                        ((PictureHolder) holder).dateTv.setCompoundDrawables(dateTvLeft, null, null, null);
                    } else {
                        ((PictureHolder) holder).dateTv.setVisibility(View.GONE);
                    }
                }
            }
            if (isShowSel) {
                ((PictureHolder) holder).selCb.setVisibility(View.VISIBLE);
                if (mListBean.isSel()) {
                    ((PictureHolder) holder).selCb.setChecked(true);
                } else {
                    ((PictureHolder) holder).selCb.setChecked(false);
                }
                ((PictureHolder) holder).selCb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean flag = ((PictureHolder) holder).selCb.isChecked();
                        if (flag) {
                            ((PictureHolder) holder).selCb.setChecked(true);
                            mListBean.setSel(true);
                        } else {
                            ((PictureHolder) holder).selCb.setChecked(false);
                            mListBean.setSel(false);
                        }
                    }
                });
                ((PictureHolder) holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean flag = ((PictureHolder) holder).selCb.isChecked();
                        if (flag) {
                            ((PictureHolder) holder).selCb.setChecked(false);
                            mListBean.setSel(false);
                        } else {
                            ((PictureHolder) holder).selCb.setChecked(true);
                            mListBean.setSel(true);
                        }
                    }
                });
            } else {
                ((PictureHolder) holder).selCb.setVisibility(View.GONE);
                ((PictureHolder) holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picture row passes only the url, with no watch length.
                        Intent intent = new Intent(mContext, DetailActivity.class);
                        intent.putExtra("url", mListBean.getUrl());
                        mContext.startActivity(intent);
                    }
                });
            }
            Glide.with(mContext).load(mListBean.getPhoto()).into(((PictureHolder) holder).picture);
            ((PictureHolder) holder).titleTv.setText(mListBean.getTitle());
        } else if (holder instanceof TextHolder) {
            // Text rows have no image or progress; their header and selection follow the same
            // shared rules.
            if (today.equals(mListBean.getDate())) {
                if (!isTodayShow) {
                    ((TextHolder) holder).dateTv.setText("今天");
                    ((TextHolder) holder).dateTv.setVisibility(View.VISIBLE);
                    Drawable dateTvLeft = mContext.getResources().getDrawable(R.drawable.point_red);
                    dateTvLeft.setBounds(0, 0, dateTvLeft.getMinimumWidth(), dateTvLeft.getMinimumHeight());
                    ((TextHolder) holder).dateTv.setCompoundDrawables(dateTvLeft, null, null, null);
                    todayIndex = position;
                    isTodayShow = true;
                } else {
                    if (position == todayIndex) {
                        ((TextHolder) holder).dateTv.setText("今天");
                        ((TextHolder) holder).dateTv.setVisibility(View.VISIBLE);
                        Drawable dateTvLeft = mContext.getResources().getDrawable(R.drawable.point_red);
                        dateTvLeft.setBounds(0, 0, dateTvLeft.getMinimumWidth(), dateTvLeft.getMinimumHeight());
                        ((TextHolder) holder).dateTv.setCompoundDrawables(dateTvLeft, null, null, null);
                    } else {
                        ((TextHolder) holder).dateTv.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!isSoonShow) {
                    ((TextHolder) holder).dateTv.setText("更早");
                    ((TextHolder) holder).dateTv.setVisibility(View.VISIBLE);
                    Drawable dateTvLeft = mContext.getResources().getDrawable(R.drawable.point_green);
                    dateTvLeft.setBounds(0, 0, dateTvLeft.getMinimumWidth(), dateTvLeft.getMinimumHeight());
                    ((TextHolder) holder).dateTv.setCompoundDrawables(dateTvLeft, null, null, null);
                    isSoonShow = true;
                    soonIndex = position;
                } else {
                    if (soonIndex == position) {
                        ((TextHolder) holder).dateTv.setText("更早");
                        ((TextHolder) holder).dateTv.setVisibility(View.VISIBLE);
                        Drawable dateTvLeft = mContext.getResources().getDrawable(R.drawable.point_green);
                        dateTvLeft.setBounds(0, 0, dateTvLeft.getMinimumWidth(), dateTvLeft.getMinimumHeight());
                        ((TextHolder) holder).dateTv.setCompoundDrawables(dateTvLeft, null, null, null);
                    } else {
                        ((TextHolder) holder).dateTv.setVisibility(View.GONE);
                    }
                }
            }
            if (isShowSel) {
                ((TextHolder) holder).selCb.setVisibility(View.VISIBLE);
                if (mListBean.isSel()) {
                ((TextHolder) holder).selCb.setChecked(true);
                } else {
                    ((TextHolder) holder).selCb.setChecked(false);
                }
                ((TextHolder) holder).selCb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean flag = ((TextHolder) holder).selCb.isChecked();
                        if (flag) {
                            ((TextHolder) holder).selCb.setChecked(true);
                            mListBean.setSel(true);
                        } else {
                            ((TextHolder) holder).selCb.setChecked(false);
                            mListBean.setSel(false);
                        }
                    }
                });
                ((TextHolder) holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean flag = ((TextHolder) holder).selCb.isChecked();
                        if (flag) {
                            ((TextHolder) holder).selCb.setChecked(false);
                            mListBean.setSel(false);
                        } else {
                            ((TextHolder) holder).selCb.setChecked(true);
                            mListBean.setSel(true);
                        }
                    }
                });
            } else {
                ((TextHolder) holder).selCb.setVisibility(View.GONE);
                ((TextHolder) holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Like the picture row, the text row passes only the url.
                        Intent intent = new Intent(mContext, DetailActivity.class);
                        intent.putExtra("url", mListBean.getUrl());
                        mContext.startActivity(intent);
                    }
                });
            }
            ((TextHolder) holder).titleTv.setText(mListBean.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the bean, its result and its list must be non-null
        // whenever the RecyclerView queries the adapter.
        return mAllHistoryBean.getResult().getList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type string must parse as an integer, or parseInt throws
        // NumberFormatException. The value reaches onCreateViewHolder as viewType.
        return Integer.parseInt(mAllHistoryBean.getResult().getList().get(position).getType());
    }

    /**
     * 图文
     */
    class PictureHolder extends RecyclerView.ViewHolder {

        /**
         * Row container; onBindViewHolder sets its click to open the detail page or to toggle
         * selection.
         */
        LinearLayout linearLayout;
        HorizontalScrollView horizontalScrollView;
        /**
         * Date header, hidden except on the row that holds the 今天 or 更早 slot.
         */
        TextView dateTv;
        ImageView picture;
        TextView titleTv;
        CheckBox selCb;

        /**
         * Finds the views by the _ihp ids of the picture layout. Each cast assumes that id exists
         * in the layout with that view type.
         */
        public PictureHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_ihp);
            horizontalScrollView = (HorizontalScrollView) itemView.findViewById(R.id.hsv_ihp);
            // Returning true consumes every touch the scroll view itself receives, so its own
            // onTouchEvent never runs and a drag cannot scroll it.
            horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            dateTv = (TextView) itemView.findViewById(R.id.tv_time_text_ihp);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title_ihp);
            selCb = (CheckBox) itemView.findViewById(R.id.cb_ihp);
            picture = (ImageView) itemView.findViewById(R.id.iv_image_ihp);
        }
    }

    /**
     * 文本
     */
    class TextHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        HorizontalScrollView horizontalScrollView;
        TextView dateTv;
        CheckBox selCb;
        TextView titleTv;

        public TextHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_iht);
            horizontalScrollView = (HorizontalScrollView) itemView.findViewById(R.id.hsv_iht);
            // Same touch handling as in PictureHolder: the scroll view cannot be scrolled by
            // dragging.
            horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            dateTv = (TextView) itemView.findViewById(R.id.tv_time_text_iht);
            selCb = (CheckBox) itemView.findViewById(R.id.cb_iht);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title_iht);
        }
    }

    /**
     * 视频
     */
    class VideoHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        HorizontalScrollView horizontalScrollView;
        TextView dateTv;
        ImageView picture;
        TextView titleTv;
        /**
         * Shows the watch progress text that onBindViewHolder sets from the item.
         */
        TextView progress;
        CheckBox selCb;

        public VideoHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_ihv);
            horizontalScrollView = (HorizontalScrollView) itemView.findViewById(R.id.hsv_ihv);
            // Same touch handling as in PictureHolder: the scroll view cannot be scrolled by
            // dragging.
            horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            dateTv = (TextView) itemView.findViewById(R.id.tv_time_text_ihv);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title_ihv);
            progress = (TextView) itemView.findViewById(R.id.tv_progress_ihv);
            selCb = (CheckBox) itemView.findViewById(R.id.cb_ihv);
            picture = (ImageView) itemView.findViewById(R.id.iv_image_ihv);
        }
    }
}
