/*
 * Pinch, drag and double-tap all edit the shared m_matrix, and every edit goes through
 * applyMatrix. applyMatrix corrects the translation against the view bounds and then hands the
 * matrix to the view. onTouchEvent feeds the pinch detector first and the scroll and double-tap
 * detector only when no pinch is running. fitImage rebuilds the matrix from the view and drawable
 * sizes on each new drawable, on each size change and on double-tap.
 */
package com.dalvenix.gogotalk.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Full-screen image with pinch zoom, drag and double-tap reset. Every new drawable (Glide sets it
 * through setImageDrawable) starts fitted and centred; zoom goes from that fit up to MAX_ZOOM
 * times, and the image is kept centred or edge to edge while moved.
 */
public class ViewTouchImage extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private Matrix m_matrix;
    /**
     * Scale at which the whole drawable fits the view. It is also the lowest zoom; it stays 1
     * until a fit succeeds.
     */
    private float m_fFitScale = 1f;
    private ScaleGestureDetector m_scaleDetector;
    private GestureDetector m_gestureDetector;

    public ViewTouchImage(Context context) {
        this(context, null);
    }

    public ViewTouchImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTouchImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_matrix = new Matrix();
        // Without the MATRIX scale type, setImageMatrix would have no effect on drawing.
        setScaleType(ScaleType.MATRIX);
        m_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // For example, with fit 0.5, current scale 1.8 and factor 1.5, the product 2.7 is
                // capped at 0.5 * 4 = 2.0. postScale then applies 2.0 / 1.8 around the pinch
                // focus.
                float target = Math.max(m_fFitScale, Math.min(scale * detector.getScaleFactor(), m_fFitScale * MAX_ZOOM));
                m_matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll distances are the previous position minus the current one, so they
                // are negated to make the image follow the finger.
                m_matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                fitImage();
                return true;
            }
        });
        // The width is still 0 here, so this call returns early; the real fit comes from
        // onSizeChanged.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null)
            return super.onTouchEvent(event);
        m_scaleDetector.onTouchEvent(event);
        // Dragging is skipped during a pinch so that the moving fingers do not also pan the image.
        if (!m_scaleDetector.isInProgress())
            m_gestureDetector.onTouchEvent(event);
        return true;
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // The super constructor may set a drawable before m_matrix exists.
        if (m_matrix == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        // With a 1080x1920 view and a 2000x1000 image, the ratios are 0.54 and 1.92. The smaller
        // one, 0.54, fits both axes.
        m_fFitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        // setScale drops any earlier translation; applyMatrix then centres the image.
        m_matrix.setScale(m_fFitScale, m_fFitScale);
        applyMatrix();
    }

    private float currentScale() {
        float[] values = new float[9];
        m_matrix.getValues(values);
        // Only uniform scaling is ever applied, so the X scale stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    /** Centres the image on an axis where it is smaller than the view, else closes edge gaps. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // The drawable bounds are mapped into view coordinates so they can be compared with
            // the view size.
            m_matrix.mapRect(r);
            m_matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        }
        setImageMatrix(m_matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size)
            return (size - (end - start)) / 2 - start;
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }
}
