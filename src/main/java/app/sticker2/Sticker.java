/*
 * Holds one bitmap's placement (center, scale, rotation, flip flags) and draws it with four corner
 * control handles. Each handle position comes from getPointAtAngle, which places a point at
 * distance radius from center at rotation plus an offset angle. radius and baseAngle are derived
 * from the scaled bitmap by updateRadiusAndAngle, so until that runs (through setScale, translate
 * or a direct call) the handles all sit on the center. contains tests a point against the polygon
 * of the four handles, and isTouchingHandle tests it against one handle icon.
 */
package app.sticker2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Sticker {

    /**
     * Codes for the where argument of isTouchingHandle; a code matching none of them leaves the
     * offset at zero, so the check returns true.
     */
    public static final int DELETE = 1;
    public static final int ROTATE = 4;
    public static final int FLIP = 3;
    public static final int SCALE = 2;

    // touch radius around a control handle
    public static final float DELETE_SENSITIVITY = 50;

    // minimum width and height of the scaled sticker
    public final static float MIN_STICKER_SIZE = 25;

    /**
     * getPosition and getCenter both return this same mutable object, so moving it moves the
     * sticker and its handles.
     */
    public Point center = new Point();
    public float scale = 1;
    /**
     * Distance from center to every handle, equal to half the scaled bitmap's diagonal.
     */
    public float radius;
    /**
     * Angle in degrees between the horizontal and the half-diagonal, between 0 and 90 for a
     * non-empty bitmap.
     */
    public float baseAngle;
    public float rotation;
    public Paint paint = new Paint();
    public Bitmap bitmap;
    public Bitmap rotateIcon;
    public Bitmap scaleIcon;
    public Bitmap flipIcon;
    public Bitmap deleteIcon;
    /**
     * The flip flags act only in drawSticker; handle positions ignore them.
     */
    public boolean flipHorizontal;
    public boolean flipVertical;
    public boolean editable;
    public boolean locked;

    public Sticker() {

    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Positions of the control handles around the sticker's corners.
     */
    public PointF getDeleteHandle() {
        // With rotation 0 and y growing downward, the offsets put delete top-left, scale
        // top-right, flip bottom-right and rotate bottom-left.
        return getPointAtAngle(baseAngle - 180);
    }

    public PointF getRotateHandle() {
        return getPointAtAngle(-baseAngle + 180);
    }
    public PointF getScaleHandle() {
        return getPointAtAngle(-baseAngle);
    }
    public PointF getFlipHandle() {
        return getPointAtAngle(baseAngle);
    }

    public final PointF getPointAtAngle(float deg) {
        PointF o = new PointF();
        // Example: a 40x30 bitmap at scale 1 gives radius 25 and baseAngle about 36.87; with
        // rotation 0 the flip handle is at center plus (20, 15).
        double angle = (rotation + deg) * Math.PI / 180;

        float cx = (float) getPosition().x;
        float cy = (float) getPosition().y;
        float zx = (float) (radius * Math.cos(angle));
        float zy = (float) (radius * Math.sin(angle));
        o.x = cx + zx;
        o.y = cy + zy;

        return o;
    }


    public void drawControls(Canvas canvas) {

        PointF deleteHandle = getDeleteHandle();
        // Each icon is drawn outside its corner: delete up-left, scale up-right, rotate down-left,
        // flip down-right. The four icons must be set before this runs.
        canvas.drawBitmap(deleteIcon, deleteHandle.x - deleteIcon.getWidth(), deleteHandle.y - deleteIcon.getHeight(), paint);
        
        PointF scaleHandle = getScaleHandle();
        canvas.drawBitmap(scaleIcon, scaleHandle.x,scaleHandle.y - scaleIcon.getHeight(), paint);

        PointF rotateHandle = getRotateHandle();
        canvas.drawBitmap(rotateIcon, rotateHandle.x - rotateIcon.getWidth(), rotateHandle.y, paint);

        PointF flipHandle = getFlipHandle();
        canvas.drawBitmap(flipIcon, flipHandle.x, flipHandle.y, paint);

        // Four segments joining the icons' inner edge midpoints, forming the top, left, bottom and
        // right sides of the frame.
        float[] pts = {
                deleteHandle.x, deleteHandle.y - deleteIcon.getHeight() / 2,
                scaleHandle.x, scaleHandle.y - scaleIcon.getHeight() / 2,

                deleteHandle.x - deleteIcon.getWidth() / 2, deleteHandle.y,
                rotateHandle.x - rotateIcon.getWidth() / 2, rotateHandle.y + rotateIcon.getHeight() / 2,

                rotateHandle.x, rotateHandle.y + rotateIcon.getHeight() / 2,
                flipHandle.x + flipIcon.getWidth() / 2, flipHandle.y + flipIcon.getHeight() / 2,

                scaleHandle.x + scaleIcon.getWidth() / 2, scaleHandle.y,
                flipHandle.x + flipIcon.getWidth() / 2 , flipHandle.y + flipIcon.getHeight() / 2
        };
        // These settings stay on the shared paint, which drawSticker also uses.
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        canvas.drawLines(pts, paint);




    }


    public void drawSticker(Canvas canvas) {
        // The outer save undoes translate and scale even when drawing throws; the inner save
        // limits rotation and flip.
        final int sc = canvas.save();
        try {
            canvas.translate(center.x, center.y);
            canvas.scale(scale, scale);

            final int save = canvas.save();
            canvas.rotate(rotation);
            canvas.scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
            // Drawing at minus half the size centers the bitmap on the origin, so rotation and
            // flips pivot on the center, e.g. a 40x30 bitmap starts at (-20, -15).
            canvas.drawBitmap(bitmap, -getBitmapWidth() / 2, -getBitmapHeight() / 2, paint);

            canvas.restoreToCount(save);
        } catch (Exception e) {
            e.printStackTrace();
        }

        canvas.restoreToCount(sc);
    }

    public int getBitmapWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }


    /**
     * radius: half the diagonal of the scaled bitmap; baseAngle: angle of that diagonal
     *
     */
    public void updateRadiusAndAngle() {
        double bitmapWidth = getBitmapWidth()*scale;
        double bitmapHeight = getBitmapHeight()*scale;
        // With no bitmap both sizes are zero, so radius becomes 0 and the atan of 0/0 makes
        // baseAngle NaN.
        radius = (float) (Math.sqrt(bitmapWidth * bitmapWidth / 4 + bitmapHeight * bitmapHeight / 4));
        baseAngle = (float) Math.toDegrees(Math.atan(bitmapHeight / bitmapWidth));
    }

    /**
     * @param s new scale; ignored if the sticker would get smaller than MIN_STICKER_SIZE
     */
    public void setScale(float s) {
        // set a minimum scale
        if (getBitmapWidth() * s >= MIN_STICKER_SIZE && getBitmapHeight() * s >= MIN_STICKER_SIZE) {
            // Example with a 40x30 bitmap: s = 0.8 gives 32x24 and is rejected, while s = 0.9
            // gives 36x27 and is kept. Without a bitmap, every scale is rejected.
            this.scale = s;
            updateRadiusAndAngle();
        }
    }

    public Point getPosition() {
        return center;
    }

    public Point getCenter() {
        return center;
    }

    public int getBitmapHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    public float getScale() {
        return scale;
    }

    public void translate(int dx, int dy) {
        center.x += dx;
        center.y += dy;
        updateRadiusAndAngle();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float r) {
        // The angle is stored as given, with no wrapping into 0 to 360.
        this.rotation = r;
    }

     public void setEditable(boolean e) {
        this.editable = e;
    }

    public boolean contains(float x1, float y1) {
        List<PointF> pts = new ArrayList<>();
        // The order top-left, top-right, bottom-right, bottom-left walks around the rotated box,
        // so the polygon does not cross itself for LassoPolygon's even-odd ray test.
        pts.add(getDeleteHandle());

            pts.add(getScaleHandle());
            pts.add(getFlipHandle());
            pts.add(getRotateHandle());

        LassoPolygon lasso = new LassoPolygon(pts);
        return lasso.contains(x1,y1);
    }

    public boolean isTouchingHandle(float x1, float y1, int where) {
        float x = 0, y = 0;
        // Each branch measures from the touch to roughly the middle of that handle's icon as drawn
        // by drawControls; a subtraction done the other way round only flips the sign, which the
        // squaring removes.
        if ( DELETE == where) {
            PointF p = getDeleteHandle();
            x = x1 - (p.x - deleteIcon.getWidth() / 2);
            y = y1 - (p.y - deleteIcon.getHeight() / 2);
        }

        if ( SCALE == where) {
            PointF p = getScaleHandle();
            x = (p.x) - (x1 - scaleIcon.getWidth() / 2);
            y = y1 - ((p.y) - scaleIcon.getHeight() / 2);
        }

        if ( FLIP == where) {
            PointF p = getFlipHandle();
            x = x1 - ((p.x + deleteIcon.getWidth() / 2));
            y = y1 - ((p.y + deleteIcon.getWidth() / 2));
        }

        if ( ROTATE == where) {
            PointF p = getRotateHandle();
            x = x1 - (p.x - rotateIcon.getWidth() / 2);
            y = p.y - (y1 - rotateIcon.getHeight() / 2);
        }

        float dist = (float) Math.sqrt(x * x + y * y);
        return Math.abs(dist) <= DELETE_SENSITIVITY;
    }

public void mirrorBitmap() {
    Matrix matrix = new Matrix();
    matrix.postScale(-1f, 1f); // Horizontal flip
    // Unlike flipHorizontal, this changes the pixels themselves; width and height are kept, so
    // radius and baseAngle stay valid.
    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
}
}
