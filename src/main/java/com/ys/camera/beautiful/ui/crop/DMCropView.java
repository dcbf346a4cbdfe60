/*
 * Shows a picture decoded from a file path, scaled to fit the view, and lets the user drag the
 * four edges of a crop box over it. It then cuts the whole box, or a 3x3 grid of tiles, out of the
 * scaled picture. setImgUris needs the size stored by onMeasure, and it sets both the image bounds
 * and the starting crop box to the full centred picture. onTouchEvent picks an edge on press and
 * moves it within the image bounds. All positions are view pixels; the crop methods subtract the
 * image origin to get bitmap pixels.
 */
package com.ys.camera.beautiful.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import lib.base.common.common.utils.display.DensityUtil;

public class DMCropView extends View {
    /**
     * Crop box edges in view pixels; they start at the image bounds and only move inside them.
     */
    public int cropBottom;
    public int cropLeft;
    public int cropRight;
    public int cropTop;
    public Bitmap croppedBitmap;
    /**
     * Set to 1 in the constructor; 9 adds grid lines in onDraw. Only drawing reads it, not
     * getCrop9Bitmap.
     */
    public int cropType;
    public Bitmap originalBitmap;
    public Bitmap scaledBitmap;
    /**
     * Saved on press; the bottom, left and right hit tests read these copies.
     */
    public int touchDownX;
    public int touchDownY;
    public ArrayList<Bitmap> crop9Bitmaps;
    /**
     * The edge being dragged: 0 none, 1 top, 2 bottom, 3 left, 4 right.
     */
    public int dragMode = 0;
    /**
     * Set to 10 dp in pixels in initPaints. Handles are drawn at half this value and hit zones
     * reach two or four times it. setImgUris leaves twice it as margin, and it is also the minimum
     * gap between opposite edges.
     */
    public int handleRadius;
    public int viewWidth;
    public int viewHeight;
    /**
     * Bounds of the scaled picture in view pixels, fixed by setImgUris; they serve as drag limits
     * and as the offset into scaledBitmap.
     */
    public int imageTop;
    public int imageBottom;
    public int imageLeft;
    public int imageRight;
    public Paint borderPaint;
    public Paint gridPaint;
    public Paint handlePaint;

    public DMCropView(Context context) {
        this(context, null);
    }

    public DMCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DMCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.cropType = 1;
        initPaints();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec sizes, not the measured size, are stored; setImgUris and onDraw centre the picture
        // with them.
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    public Bitmap getCropBitmap() {
        // Subtracting the image origin maps view pixels to bitmap pixels: with imageLeft 30 and
        // cropLeft 130, the cut starts at x 100. scaledBitmap must be set and not yet recycled.
        this.croppedBitmap = Bitmap.createBitmap(this.scaledBitmap, this.cropLeft - this.imageLeft, this.cropTop - this.imageTop, this.cropRight - this.cropLeft, this.cropBottom - this.cropTop);
        return this.croppedBitmap;
    }

    public ArrayList<Bitmap> getCrop9Bitmap() {
        this.crop9Bitmaps = new ArrayList<>();
        // Integer steps drop the remainder: a box 301 wide gives steps of 100, so the tiles cover
        // 300 pixels.
        int stepX = (this.cropRight - this.cropLeft) / 3;
        int stepY = (this.cropBottom - this.cropTop) / 3;
        // Tiles are added row by row, left to right: index 0 is top-left, 4 the centre, 8
        // bottom-right.
        this.crop9Bitmaps.add(Bitmap.createBitmap(this.scaledBitmap, this.cropLeft - this.imageLeft, this.cropTop - this.imageTop, stepX, stepY));
        this.crop9Bitmaps.add(Bitmap.createBitmap(this.scaledBitmap, this.cropLeft - this.imageLeft + stepX, this.cropTop - this.imageTop, stepX, stepY));
        this.crop9Bitmaps.add(Bitmap.createBitmap(this.scaledBitmap, this.cropLeft - this.imageLeft + (stepX * 2), this.cropTop - this.imageTop, stepX, stepY));
        this.crop9Bitmaps.add(Bitmap.createBitmap(this.scaledBitmap, this.cropLeft - this.imageLeft, this.cropTop - this.imageTop + stepY, stepX, stepY));
        this.crop9Bitmaps.add(Bitmap.createBitmap(this.scaledBitmap, this.cropLeft - this.imageLeft + stepX, this.cropTop - this.imageTop + stepY, stepX, stepY));
        this.crop9Bitmaps.add(Bitmap.createBitmap(this.scaledBitmap, this.cropLeft - this.imageLeft + (stepX * 2), this.cropTop - this.imageTop + stepY, stepX, stepY));
        this.crop9Bitmaps.add(Bitmap.createBitmap(this.scaledBitmap, this.cropLeft - this.imageLeft, this.cropTop - this.imageTop + (stepY * 2), stepX, stepY));
        this.crop9Bitmaps.add(Bitmap.createBitmap(this.scaledBitmap, this.cropLeft - this.imageLeft + stepX, this.cropTop - this.imageTop + (stepY * 2), stepX, stepY));
        this.crop9Bitmaps.add(Bitmap.createBitmap(this.scaledBitmap, this.cropLeft - this.imageLeft + (stepX * 2), this.cropTop - this.imageTop + (stepY * 2), stepX, stepY));
        return this.crop9Bitmaps;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.scaledBitmap != null) {
            // Same centring formula as the image bounds in setImgUris, so the drawn picture lines
            // up with imageLeft and imageTop.
            canvas.drawBitmap(this.scaledBitmap, (this.viewWidth / 2) - (this.scaledBitmap.getWidth() / 2), (this.viewHeight / 2) - (this.scaledBitmap.getHeight() / 2), this.handlePaint);
            canvas.drawRect(this.cropLeft, this.cropTop, this.cropRight, this.cropBottom, this.borderPaint);
            // Handles sit at each edge's midpoint, and each half is truncated separately: left 101
            // and right 301 give 50 + 150 = 200.
            canvas.drawCircle((this.cropLeft / 2) + (this.cropRight / 2), this.cropTop, this.handleRadius / 2, this.handlePaint);
            canvas.drawCircle(this.cropRight, (this.cropTop / 2) + (this.cropBottom / 2), this.handleRadius / 2, this.handlePaint);
            canvas.drawCircle((this.cropLeft / 2) + (this.cropRight / 2), this.cropBottom, this.handleRadius / 2, this.handlePaint);
            canvas.drawCircle(this.cropLeft, (this.cropTop / 2) + (this.cropBottom / 2), this.handleRadius / 2, this.handlePaint);
            if (this.cropType == 9) {
                // Grid lines fall at one and two thirds of the box in each direction.
                canvas.drawLine(this.cropLeft + ((this.cropRight - this.cropLeft) / 3), this.cropTop, this.cropLeft + ((this.cropRight - this.cropLeft) / 3), this.cropBottom, this.gridPaint);
                canvas.drawLine(this.cropLeft + (((this.cropRight - this.cropLeft) * 2) / 3), this.cropTop, this.cropLeft + (((this.cropRight - this.cropLeft) * 2) / 3), this.cropBottom, this.gridPaint);
                canvas.drawLine(this.cropLeft, this.cropTop + ((this.cropBottom - this.cropTop) / 3), this.cropRight, this.cropTop + ((this.cropBottom - this.cropTop) / 3), this.gridPaint);
                canvas.drawLine(this.cropLeft, this.cropTop + (((this.cropBottom - this.cropTop) * 2) / 3), this.cropRight, this.cropTop + (((this.cropBottom - this.cropTop) * 2) / 3), this.gridPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int action = event.getAction();
        // The checks run top, bottom, left, right,
        // so overlapping zones on a small crop favour the earlier handle.
        if (action == MotionEvent.ACTION_DOWN) {
            // The press point is saved and the mode cleared before the hit tests. A press that
            // hits no handle reaches the final return with mode 0, so later moves change nothing.
            this.touchDownX = touchX;
            this.touchDownY = touchY;
            this.dragMode = 0;
            // The top handle's zone spans 2 radii on each side of the top-edge midpoint: with a
            // radius of 30 and a midpoint at 540, x must lie strictly between 480 and 600.
            if (touchX > (this.cropLeft / 2) + (this.cropRight / 2) - (this.handleRadius * 2) && touchX < (this.cropLeft / 2) + (this.cropRight / 2) + (this.handleRadius * 2) && touchY > this.cropTop - (this.handleRadius * 2) && touchY < this.cropTop + (this.handleRadius * 2)) {
                this.dragMode = 1;
                return true;
            }
            if (this.touchDownX > (this.cropLeft / 2) + (this.cropRight / 2) - (this.handleRadius * 2) && this.touchDownX < (this.cropLeft / 2) + (this.cropRight / 2) + (this.handleRadius * 2) && this.touchDownY > this.cropBottom - (this.handleRadius * 2) && this.touchDownY < this.cropBottom + (this.handleRadius * 2)) {
                this.dragMode = 2;
                return true;
            }
            // Left and right zones reach 4 radii horizontally but only 2 vertically.
            if (this.touchDownX > this.cropLeft - (this.handleRadius * 4) && this.touchDownX < this.cropLeft + (this.handleRadius * 4) && this.touchDownY > (this.cropTop / 2) + (this.cropBottom / 2) - (this.handleRadius * 2) && this.touchDownY < (this.cropTop / 2) + (this.cropBottom / 2) + (this.handleRadius * 2)) {
                this.dragMode = 3;
                return true;
            }
            if (this.touchDownX > this.cropRight - (this.handleRadius * 4) && this.touchDownX < this.cropRight + (this.handleRadius * 4) && this.touchDownY > (this.cropTop / 2) + (this.cropBottom / 2) - (this.handleRadius * 2) && this.touchDownY < (this.cropTop / 2) + (this.cropBottom / 2) + (this.handleRadius * 2)) {
                this.dragMode = 4;
                return true;
            }
        } else {
            // Up, cancel and other actions are consumed without changing any state.
            if (action != MotionEvent.ACTION_MOVE) {
                return true;
            }
            switch (this.dragMode) {
                case 1:
                    touchY = (int) event.getY();
                    // An edge follows the finger only while in range and otherwise stays put,
                    // without clamping. With a radius of 30 and the bottom at 500, the top accepts
                    // imageTop through 469.
                    if (touchY >= this.imageTop && touchY < this.cropBottom - this.handleRadius) {
                        this.cropTop = touchY;
                        invalidate();
                    }
                    break;
                case 2:
                    touchY = (int) event.getY();
                    // The bottom mirrors the top: it stays more than one radius below the top and
                    // no lower than imageBottom.
                    if (touchY > this.cropTop + this.handleRadius && touchY <= this.imageBottom) {
                        this.cropBottom = touchY;
                        invalidate();
                    }
                    break;
                case 3:
                    touchX = (int) event.getX();
                    // Left and right follow the same rule horizontally, bounded by imageLeft and
                    // imageRight.
                    if (touchX >= this.imageLeft && touchX < this.cropRight - this.handleRadius) {
                        this.cropLeft = touchX;
                        invalidate();
                    }
                    break;
                case 4:
                    touchX = (int) event.getX();
                    if (touchX > this.cropLeft + this.handleRadius && touchX <= this.imageRight) {
                        this.cropRight = touchX;
                        invalidate();
                    }
                    break;
            }
            Log.e("123:", "location:" + this.dragMode + "===top:" + this.cropTop + "===bottom:" + this.cropBottom + "===left:" + this.cropLeft + "===right:" + this.cropRight);
        }
        return true;
    }

    /**
     * There is no invalidate here, so grid lines appear or vanish at the next draw.
     */
    public void setCropType(int type) {
        this.cropType = type;
    }

    public void setImgUris(String path) {
        Log.e("123:。。。", "width:" + this.viewWidth + "===height:" + this.viewHeight);
        // decodeFile returns null for a path it cannot decode, and then the next line throws.
        this.originalBitmap = BitmapFactory.decodeFile(path);
        int originalWidth = this.originalBitmap.getWidth();
        int originalHeight = this.originalBitmap.getHeight();
        // The picture is fitted into the view minus one radius of margin per side, keeping its
        // aspect ratio. Example: a 1080x1500 view with a radius of 30 leaves 1020x1440. A
        // 4000x3000 picture gives ratios of 0.255 and 0.48, so the min of 0.255 yields 1020x765.
        double ratioWidth = ((this.viewWidth - (this.handleRadius * 2)) * 1.0d) / originalWidth;
        double ratioHeight = ((this.viewHeight - (this.handleRadius * 2)) * 1.0d) / originalHeight;
        double scaleFactor = Math.min(ratioWidth, ratioHeight);
        int scaledWidth = (int) (originalWidth * scaleFactor);
        int scaledHeight = (int) (originalHeight * scaleFactor);
        this.scaledBitmap = Bitmap.createScaledBitmap(this.originalBitmap, scaledWidth, scaledHeight, true);
        // The crop box starts equal to the image bounds, so the whole picture is selected.
        this.cropTop = (this.viewHeight / 2) - (this.scaledBitmap.getHeight() / 2);
        this.cropBottom = (this.viewHeight / 2) + (this.scaledBitmap.getHeight() / 2);
        this.cropLeft = (this.viewWidth / 2) - (this.scaledBitmap.getWidth() / 2);
        this.cropRight = (this.viewWidth / 2) + (this.scaledBitmap.getWidth() / 2);
        this.imageTop = (this.viewHeight / 2) - (this.scaledBitmap.getHeight() / 2);
        this.imageBottom = (this.viewHeight / 2) + (this.scaledBitmap.getHeight() / 2);
        this.imageLeft = (this.viewWidth / 2) - (this.scaledBitmap.getWidth() / 2);
        this.imageRight = (this.viewWidth / 2) + (this.scaledBitmap.getWidth() / 2);
        invalidate();
    }

    /**
     * Afterwards scaledBitmap is null, so onDraw draws nothing and the crop methods cannot run
     * until setImgUris loads again. The nine tiles are dropped from the list but not recycled
     * here.
     */
    public void recycleBitmaps() {
        if (this.croppedBitmap != null) {
            this.croppedBitmap.recycle();
            this.croppedBitmap = null;
        }
        if (this.scaledBitmap != null) {
            this.scaledBitmap.recycle();
            this.scaledBitmap = null;
        }
        if (this.originalBitmap != null) {
            this.originalBitmap.recycle();
            this.originalBitmap = null;
        }
        if (this.crop9Bitmaps != null) {
            this.crop9Bitmaps.clear();
            this.crop9Bitmaps = null;
        }
    }

    /**
     * Called from the constructor, so handleRadius is set before setImgUris reads it. The border
     * and handles share one colour; the border is 2 dp and the grid 1 dp.
     */
    public final void initPaints() {
        this.borderPaint = new Paint();
        this.borderPaint.setColor(Color.parseColor("#288DFF"));
        this.borderPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 2));
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint = new Paint();
        this.gridPaint.setColor(Color.parseColor("#FFFFFF"));
        this.gridPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 1));
        this.gridPaint.setAntiAlias(true);
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.handlePaint = new Paint();
        this.handlePaint.setColor(Color.parseColor("#288DFF"));
        this.handlePaint.setAntiAlias(true);
        this.handlePaint.setStyle(Paint.Style.FILL);
        this.handleRadius = DensityUtil.dp2px(getContext(), 10);
    }
}
