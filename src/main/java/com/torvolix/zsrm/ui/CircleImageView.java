/*
 * Shows its image center-cropped and clipped to the largest circle that fits the view. The circle
 * path is rebuilt on each size change, and onDraw clips to it around the normal image drawing.
 */
package com.torvolix.zsrm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：按中心裁剪后只画出内切圆内的部分
 */
public class CircleImageView extends ImageView {
    private final Path mCirclePath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset first so the path holds only the circle for the current size; a 200x120 view gets
        // center (100,60) and radius 60.
        mCirclePath.reset();
        mCirclePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mCirclePath);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so later drawing on the same canvas is
        // not limited to the circle.
        canvas.restoreToCount(save);
    }
}
