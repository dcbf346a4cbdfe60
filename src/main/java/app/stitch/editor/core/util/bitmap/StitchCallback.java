/*
 * Subclasses override onStitched to receive the stitched bitmap, which may be null.
 */
package app.stitch.editor.core.util.bitmap;

import android.graphics.Bitmap;

public abstract class StitchCallback {
    public void onStitched(Bitmap result) { }
}
