/*
 * A FrameLayout that hands its rounded-background work to an MMDataSource delegate built in the
 * two-argument constructor. After each layout it either passes half its height as the corner
 * radius or asks the delegate to apply its background. When the delegate reports equal width and
 * height, it measures itself as a square.
 */
package com.ys.camera.beautiful.customview.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import lib.base.common.common.roundview.roundview.MMDataSource;

public class RoundFrameLayout extends FrameLayout {

    public MMDataSource delegate;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public MMDataSource getDelegate() {
        return delegate;
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new MMDataSource(this, context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (delegate.isRadiusHalfHeight()) {
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            delegate.applyBackground();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth and getHeight hold the size from the previous layout, so the first pass is
        // measured normally; after a 120x80 layout, both specs become EXACTLY 120.
        if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
            int size = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
