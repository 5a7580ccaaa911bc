package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Stand-in for support-v4's RoundedBitmapDrawableFactory (newer than the support-v4 that is
 * served).
 */
public final class RoundedBitmapDrawableFactory {

    /**
     * Only the Bitmap overload exists here.
     */
    public static RoundedBitmapDrawable create(Resources res, Bitmap bitmap) {
        return new RoundedBitmapDrawable(res, bitmap);
    }
}
