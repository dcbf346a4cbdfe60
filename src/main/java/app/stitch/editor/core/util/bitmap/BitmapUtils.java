/*
 * Loads images from content Uris, turns them upright by their EXIF orientation and stacks them top
 * to bottom into one ARGB_8888 bitmap. loadAndStitch drives the chain: each Uri goes through
 * loadOrientedBitmap, failed loads are dropped, the rest go to stitchVertically, and the result
 * goes to the StitchCallback. Everything runs on the calling thread.
 */
package app.stitch.editor.core.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {

    /**
     * Loads a bitmap from the Uri and rotates it according to its EXIF orientation.
     */
    public static Bitmap loadOrientedBitmap(Context context, Uri uri) {
        if (uri == null) return null;

        // Decode
        Bitmap bitmap = null;
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            // If decoding fails, bitmap stays null and rotateByExif hands the null back unchanged.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read orientation from EXIF
        ExifInterface exif = null;
        // A second stream is opened because decoding has already consumed the first.
        try (InputStream exifStream = context.getContentResolver().openInputStream(uri)) {
            if (exifStream != null) {
                exif = new ExifInterface(exifStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (exif == null) return bitmap;
        return rotateByExif(bitmap, exif);
    }

    public static Bitmap rotateByExif(Bitmap bitmap, ExifInterface exif) {
        if (exif == null || bitmap == null) return bitmap;
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        int rotationDegrees = 0;
        // Transpose, flip-vertical and transverse get the same rotation as the case beside them;
        // other orientations, including undefined, fall to the default and the input is returned
        // as is.
        switch (orientation) {
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                rotationDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationDegrees = 270;
                break;
            default:
                break;
        }

        if (rotationDegrees == 0) return bitmap;

        Matrix matrix = new Matrix();
        matrix.setRotate(rotationDegrees);
        // For 90 or 270 degrees, width and height swap, e.g. 400x300 becomes 300x400.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Recycle original if different
        if (rotated != bitmap) recycleBitmap(bitmap);
        return rotated;
    }

    public static void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) b.recycle();
    }

    /**
     * Stitches bitmaps vertically (no blending). Returns a new bitmap.
     * Bitmaps are drawn from the top, each one centered horizontally.
     */
    public static Bitmap stitchVertically(List<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.isEmpty()) return null;

        // Compute final size
        int width = 0;
        int height = 0;
        for (Bitmap b : bitmaps) {
            // Width is the widest input and height the sum. Example: 100x50 and 60x30 give 100x80,
            // with the second bitmap at left 20 and top 50.
            width = Math.max(width, b.getWidth());
            height += b.getHeight();
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int top = 0;
        for (Bitmap b : bitmaps) {
            float left = (width - b.getWidth()) / 2.0F; // center horizontally
            canvas.drawBitmap(b, left, top, null);
            top += b.getHeight();
        }

        return output;
    }

    /**
     * Convenience: loads bitmaps from a list of Uris with orientation fix, stitches them vertically
     * and passes the result to the callback.
     */
    public static void loadAndStitch(Context context, List<Uri> uris, StitchCallback callback) {
        // A null or empty list returns without calling the callback. If every load fails, the
        // callback receives null from stitchVertically.
        if (uris == null || uris.isEmpty()) return;
        List<Bitmap> bitmaps = new ArrayList<>();
        for (Uri uri : uris) {
            Bitmap b = loadOrientedBitmap(context, uri);
            if (b != null) bitmaps.add(b);
        }

        Bitmap result = stitchVertically(bitmaps);
        callback.onStitched(result);
    }


}
