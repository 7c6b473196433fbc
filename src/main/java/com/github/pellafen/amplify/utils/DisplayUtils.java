package com.github.pellafen.amplify.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

/**
 * Static helpers only; the private constructor prevents instantiation.
 */
public final class DisplayUtils {

    private DisplayUtils() { }

    /**
     * Convert the given dp (device independent pixels) to a pixel value which can be used to set
     * the size of a view. The resulting value will always be >= 1 when the given dp value is > 0.
     *
     * @param dp The value to convert.
     * @return The converted value in pixels.
     */
    public static int dpToPx(@NonNull final Context c, final int dp) {
        // Negative input is rejected outright, and zero short-circuits so that the minimum of one
        // pixel below applies only to positive values.
        if (dp < 0) {
            throw new IllegalStateException("Dimension must be > 0.");
        } else if (dp == 0) {
            return 0;
        }

        @NonNull final Resources r = c.getResources();
        @NonNull final DisplayMetrics displayMetrics = r.getDisplayMetrics();

        // Scales by densityDpi over 160, so 10 dp at 480 dpi gives 30 px; Math.max keeps tiny
        // positive results such as 1 dp at 120 dpi (0.75) from rounding to zero.
        return Math.max(1, Math.round(dp * (displayMetrics.densityDpi / (float) DisplayMetrics
                .DENSITY_DEFAULT)));
    }

}
