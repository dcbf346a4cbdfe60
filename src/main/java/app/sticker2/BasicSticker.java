/*
 * Sticker subclass whose constructor creates a Paint without keeping any reference.
 */
package app.sticker2;

import android.graphics.Paint;

public class BasicSticker extends Sticker {

    public BasicSticker() {
        new Paint();
    }
}
