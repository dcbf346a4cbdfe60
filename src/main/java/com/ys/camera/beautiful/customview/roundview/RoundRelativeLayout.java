/*
 * A RelativeLayout that hands its rounded-background work to an MMDataSource delegate made from
 * the view, context and attributes. Each layout either sets the corner radius to half the height
 * or reapplies the delegate's background. Measuring can be redone as a square.
 */
package com.ys.camera.beautiful.customview.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import lib.base.common.common.roundview.roundview.MMDataSource;

public class RoundRelativeLayout extends RelativeLayout {

    public MMDataSource delegate;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public MMDataSource getDelegate() {
        return delegate;
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new MMDataSource(this, context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (delegate.isRadiusHalfHeight()) {
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            delegate.applyBackground();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The given specs are measured first. If the delegate wants equal sides and an earlier
        // layout left a nonzero size, a second pass forces a square of the larger side: 200x90
        // becomes EXACTLY 200 both ways.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
            int size = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
