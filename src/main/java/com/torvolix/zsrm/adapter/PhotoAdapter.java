/*
 * Shows the caller's list of local image paths as square cells, and appends an add cell while
 * fewer than MAX_COUNT paths are held. The adapter keeps the list reference, not a copy, so a
 * change to the list shows only after a notify call.
 */
package com.torvolix.zsrm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * 已选图片（本地文件）的方格，少于 3 张时末尾有一个“添加”格
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private static final int MAX_COUNT = 3;
    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_ADD = 1;

    private Context mContext;
    private ArrayList<String> photoPaths;

    public PhotoAdapter(Context context, ArrayList<String> photoPaths) {
        this.mContext = context;
        this.photoPaths = photoPaths;
    }

    @Override
    public int getItemCount() {
        int count = photoPaths.size();
        // Example: 2 paths give 3 items, two photos and the add cell; 3 paths give 3 items and no
        // add cell.
        return count < MAX_COUNT ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell is the one just past the last photo; with 3 paths no position reaches 3, so
        // it never appears.
        return position == photoPaths.size() ? TYPE_ADD : TYPE_PHOTO;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 正方形格子：高度取宽度
        ImageView imageView = new ImageView(mContext) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Passing the width spec as the height spec makes each cell as tall as it is wide.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        // 4 dp, which is 8 px at density 2.
        int padding = (int) (4 * mContext.getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_ADD) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(android.R.drawable.ic_menu_add);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return new PhotoViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // The add cell needs no binding, because its icon is set when it is created; separate view
        // types keep it from being recycled as a photo cell.
        if (getItemViewType(position) == TYPE_PHOTO) {
            Glide.with(mContext).load(new File(photoPaths.get(position))).centerCrop().into(holder.imageView);
        }
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        PhotoViewHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
