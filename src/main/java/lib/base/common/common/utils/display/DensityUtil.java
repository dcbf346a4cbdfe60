package lib.base.common.common.utils.display;

import android.content.Context;

public class DensityUtil {
    /** dp to px for the context's screen density, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
