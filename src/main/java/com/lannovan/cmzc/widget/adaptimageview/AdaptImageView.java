/*
 * Sizes itself to the full width offered and a height scaled by the picture's own height-to-width
 * ratio. It falls back to normal measuring when there is no drawable or the drawable has no size.
 */
package com.lannovan.cmzc.widget.adaptimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the full given width and a height that keeps the picture's aspect ratio.
 */
public class AdaptImageView extends ImageView {

    public AdaptImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_XY stretches the picture to the measured box, and the box already has the picture's
        // ratio, so nothing is distorted.
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic truncates, e.g. width 1080 with a 400×300 picture gives 1080 × 300 /
        // 400 = 810.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
