package com.dalvenix.gogotalk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Round image view: whatever is set (Glide fills it through setImageDrawable) is drawn clipped to
 * the largest circle that fits inside the padding. Without a scaleType in XML it crops to fill.
 */
public class CircleImageView extends AppCompatImageView {

    private final Path m_path = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getScaleType() == ScaleType.FIT_CENTER)
            setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(circlePath(this, m_path));
        super.onDraw(canvas);
        canvas.restore();
    }

    /** The circle inside the view's padding, shared with CircledNetworkImageView. */
    static Path circlePath(android.view.View v, Path path) {
        int w = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
        int h = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
        path.reset();
        path.addCircle(v.getPaddingLeft() + w / 2f, v.getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        return path;
    }
}
