package com.dalvenix.gogotalk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView drawn round. setDefaultImageResId and setImageUrl(url, ImageLoader)
 * come from NetworkImageView; the default image and the loaded photo are both clipped to the
 * circle inside the padding.
 */
public class CircledNetworkImageView extends NetworkImageView {

    private final Path m_path = new Path();

    public CircledNetworkImageView(Context context) {
        this(context, null);
    }

    public CircledNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircledNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER)
            setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(CircleImageView.circlePath(this, m_path));
        super.onDraw(canvas);
        canvas.restore();
    }
}
