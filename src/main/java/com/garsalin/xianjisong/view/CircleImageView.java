/*
 * ImageView that clips its drawn image to a circle, or to a rounded rectangle once setImageRadius
 * is given a value of zero or more. onDraw rebuilds the clip path on every draw from the current
 * size, so the clip follows layout changes. setImageRadius and setRatio only store their values
 * and request a redraw.
 */
package com.garsalin.xianjisong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）；调用 setImageRadius 后改为圆角矩形，圆角 = radius(dp) × ratio
 */
public class CircleImageView extends ImageView {
    private int imageRadius = -1;//小于0：圆形
    private float ratio = 1f;
    private Path clipPath = new Path();
    private RectF rect = new RectF();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageRadius(int radius) {
        this.imageRadius = radius;
        invalidate();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // The circle uses the shorter side, so a 200×100 view gets a 50-pixel radius centred in
        // the view.
        if (imageRadius < 0) {
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            // The radius is in dp and is scaled by density and ratio, e.g. 5 at density 2 with
            // ratio 1.5 gives 15 pixels.
            float r = imageRadius * getResources().getDisplayMetrics().density * ratio;
            rect.set(0, 0, w, h);
            clipPath.addRoundRect(rect, r, r, Path.Direction.CW);
        }
        // Saving and restoring the canvas keeps the clip from reaching anything drawn after the
        // image. The background is drawn before onDraw, so it is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
