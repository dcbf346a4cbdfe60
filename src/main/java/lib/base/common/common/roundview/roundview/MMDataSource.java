/*
 * Attribute values are read once in the constructor; applyBackground and setCornerRadius turn them
 * into a new GradientDrawable on the view, and the two getters expose the sizing flags to the
 * view.
 */
package lib.base.common.common.roundview.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ys.camera.beautiful.R;

/**
 * The round views' delegate: paints the view's background in rv_backgroundColor with rounded
 * corners (rv_cornerRadius, or half the height when rv_isRadiusHalfHeight) and tells the view
 * whether to stay square (rv_isWidthHeightEqual).
 */
public class MMDataSource {
    private final View view;
    private final int backgroundColor;
    private int cornerRadius;
    private final boolean radiusHalfHeight;
    private final boolean widthHeightEqual;

    public MMDataSource(View view, Context context, AttributeSet attrs) {
        this.view = view;
        // The typed array is recycled right after reading; missing attributes give a transparent
        // fill, radius 0 and both flags false.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        backgroundColor = ta.getColor(R.styleable.RoundView_rv_backgroundColor, Color.TRANSPARENT);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius, 0);
        radiusHalfHeight = ta.getBoolean(R.styleable.RoundView_rv_isRadiusHalfHeight, false);
        widthHeightEqual = ta.getBoolean(R.styleable.RoundView_rv_isWidthHeightEqual, false);
        ta.recycle();
    }

    public boolean isRadiusHalfHeight() {
        return radiusHalfHeight;
    }

    public boolean isWidthHeightEqual() {
        return widthHeightEqual;
    }

    /**
     * Takes effect at once: a radius of half the height, e.g. 40 on an 80 px view, gives fully
     * round ends.
     */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        applyBackground();
    }

    /**
     * A new drawable replaces the background on each call, with fill colour and radius only.
     */
    public void applyBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(backgroundColor);
        bg.setCornerRadius(cornerRadius);
        view.setBackground(bg);
    }
}
