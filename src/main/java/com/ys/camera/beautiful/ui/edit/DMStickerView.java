/*
 * A sticker editor over a fitted picture. Touch handling picks, drags, scales, rotates, flips or
 * deletes entries of the stickers list; onDraw paints them in list order, and getCropBitmap
 * repaints the same list onto a bitmap of the crop rectangle. select keeps one sticker at most
 * editable by switching the previous one off. Each gesture starts at ACTION_DOWN, which sets mode
 * and records the starting values that ACTION_MOVE measures against; any other action ends it.
 */
package com.ys.camera.beautiful.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ys.camera.beautiful.ui.crop.DMCropView;

import java.util.ArrayList;

import app.sticker2.BasicSticker;
import app.sticker2.Sticker;
import lib.base.common.common.utils.display.DensityUtil;

/**
 * The picture fitted in the view (as DMCropView fits it, without the crop frame) with up to ten
 * stickers on it. The selected sticker shows its four handles: delete, scale, flip and rotate; a
 * sticker is dragged by its body. getCropBitmap gives the picture with the stickers as drawn.
 */
public class DMStickerView extends DMCropView {
    /**
     * addSticker refuses the eleventh sticker; removing one through the delete handle frees a
     * place again.
     */
    private static final int MAX_STICKERS = 10;
    private static final int NONE = 0, MOVE = 1, SCALE = 2, ROTATE = 3;

    public final ArrayList<Sticker> stickers = new ArrayList<>();
    public Sticker current;
    private int mode = NONE;
    /**
     * The down values are taken once per gesture, so scale and rotation are set from the gesture's
     * start rather than summed step by step, and rounding does not build up.
     */
    private float lastX, lastY, downDistance, downAngle, downScale, downRotation;
    private final Bitmap deleteIcon, scaleIcon, flipIcon, rotateIcon;

    public DMStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = DensityUtil.dp2px(context, 24);
        deleteIcon = icon(size, Color.RED);
        scaleIcon = icon(size, Color.BLUE);
        flipIcon = icon(size, Color.GREEN);
        rotateIcon = icon(size, Color.rgb(255, 152, 0));
    }

    private static Bitmap icon(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        new Canvas(b).drawCircle(size / 2f, size / 2f, size / 2f, p);
        return b;
    }

    /** A path that does not decode (or "null") leaves the view without a picture. */
    @Override
    public void setImgUris(String path) {
        // Decoding only the bounds reads the size without allocating pixels; a missing or
        // unreadable file leaves width and height non-positive, so the parent is never handed that
        // path.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            super.setImgUris(path);
        }
    }

    /** Adds the drawable in the middle of the picture and selects it; false once ten are placed. */
    public boolean addSticker(int resId) {
        if (stickers.size() >= MAX_STICKERS) {
            return false;
        }
        BasicSticker sticker = new BasicSticker();
        sticker.bitmap = BitmapFactory.decodeResource(getResources(), resId);
        sticker.deleteIcon = deleteIcon;
        sticker.scaleIcon = scaleIcon;
        sticker.flipIcon = flipIcon;
        sticker.rotateIcon = rotateIcon;
        // The sticker starts at the centre of the view, e.g. viewWidth 1080 gives x 540.
        sticker.center.set(viewWidth / 2, viewHeight / 2);
        sticker.updateRadiusAndAngle();
        stickers.add(sticker);
        select(sticker);
        return true;
    }

    private void select(Sticker sticker) {
        if (current != null) {
            current.setEditable(false);
        }
        current = sticker;
        if (sticker != null) {
            sticker.setEditable(true);
        }
        invalidate();
    }

    public void clear() {
        stickers.clear();
        current = null;
        invalidate();
    }

    /** The picture inside the crop frame with the stickers drawn on it; null with no picture. */
    @Override
    public Bitmap getCropBitmap() {
        if (scaledBitmap == null) {
            return null;
        }
        // The output has the crop rectangle's size (cropLeft 40 and cropRight 1040 give 1000 px),
        // and the translate maps view coordinates onto it so picture and stickers land where they
        // appear on screen.
        Bitmap out = Bitmap.createBitmap(cropRight - cropLeft, cropBottom - cropTop, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-cropLeft, -cropTop);
        canvas.drawBitmap(scaledBitmap, imageLeft, imageTop, null);
        // Only drawSticker is called here, so the handles never reach the saved bitmap.
        for (Sticker sticker : stickers) {
            sticker.drawSticker(canvas);
        }
        return out;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only the picture, the stickers and the selected sticker's
        // handles are painted.
        if (scaledBitmap != null) {
            canvas.drawBitmap(scaledBitmap, imageLeft, imageTop, null);
        }
        for (Sticker sticker : stickers) {
            sticker.drawSticker(canvas);
        }
        if (current != null) {
            current.drawControls(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                lastX = x;
                lastY = y;
                if (current != null) {
                    if (current.isTouchingHandle(x, y, Sticker.DELETE)) {
                        stickers.remove(current);
                        select(null);
                        return true;
                    }
                    if (current.isTouchingHandle(x, y, Sticker.FLIP)) {
                        current.flipHorizontal = !current.flipHorizontal;
                        invalidate();
                        return true;
                    }
                    float dx = x - current.center.x;
                    float dy = y - current.center.y;
                    // Distance and angle from the sticker's centre at touch-down are the baselines
                    // for scale and rotate.
                    downDistance = (float) Math.hypot(dx, dy);
                    downAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                    downScale = current.getScale();
                    downRotation = current.getRotation();
                    // Handles are tested before the body, so a handle lying over another sticker
                    // still belongs to the selected one.
                    if (current.isTouchingHandle(x, y, Sticker.SCALE)) {
                        mode = SCALE;
                        return true;
                    }
                    if (current.isTouchingHandle(x, y, Sticker.ROTATE)) {
                        mode = ROTATE;
                        return true;
                    }
                }
                // The topmost sticker under the finger is selected and dragged; empty space
                // deselects.
                Sticker hit = null;
                // Searching from the end finds the sticker drawn last, which is the one on top.
                for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        hit = stickers.get(i);
                    }
                }
                select(hit);
                mode = hit == null ? NONE : MOVE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return true;
                }
                if (mode == MOVE) {
                    // Moves are whole pixels; adding the truncated step to lastX keeps the dropped
                    // fraction, e.g. lastX 10 and x 12.7 move 2 px and leave lastX 12, then x 13.5
                    // moves 1 more.
                    int dx = (int) (x - lastX);
                    int dy = (int) (y - lastY);
                    current.translate(dx, dy);
                    lastX += dx;
                    lastY += dy;
                } else if (mode == SCALE && downDistance > 0) {
                    float distance = (float) Math.hypot(x - current.center.x, y - current.center.y);
                    current.setScale(downScale * distance / downDistance);
                } else if (mode == ROTATE) {
                    // atan2 gives −180 to 180 degrees; downAngle 30, angle 75 and downRotation 10
                    // give rotation 55.
                    float angle = (float) Math.toDegrees(Math.atan2(y - current.center.y, x - current.center.x));
                    current.setRotation(downRotation + angle - downAngle);
                }
                invalidate();
                return true;
            default:
                // Up, cancel and pointer actions set mode to NONE, so later moves change nothing
                // until the next down.
                mode = NONE;
                return true;
        }
    }
}
