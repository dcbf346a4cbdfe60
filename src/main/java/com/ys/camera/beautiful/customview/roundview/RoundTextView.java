/*
 * A text view whose background is managed by an MMDataSource delegate. After every layout it
 * either takes half the height as its corner radius or reapplies the delegate background. When the
 * delegate asks for equal sides, it re-measures into a square sized from the previous layout.
 */
package com.ys.camera.beautiful.customview.roundview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import lib.base.common.common.roundview.roundview.MMDataSource;

public class RoundTextView extends AppCompatTextView {

    public MMDataSource delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public MMDataSource getDelegate() {
        return delegate;
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so this is the one place the delegate is created, and
     * it exists before any layout or measure call.
     */
    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new MMDataSource(this, context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs on every layout, so the radius tracks height changes: a view 48 px tall gets a
        // radius of 24.
        if (delegate.isRadiusHalfHeight()) {
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            delegate.applyBackground();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
            int size = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
