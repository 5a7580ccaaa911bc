package com.syneno.photoanimator.filter.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.syneno.photoanimator.filter.GPUImageScreenBlendFilter;

/**
 * Applies a filter to an image and returns the result as a new bitmap. The filter is computed on
 * the bitmap's pixels, so no GL context is needed.
 */
public class GPUImage {
    private Bitmap image;
    private GPUImageScreenBlendFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * This only drops the reference; the bitmap itself is not recycled here.
     */
    public void deleteImage() {
        image = null;
    }

    public void setFilter(GPUImageScreenBlendFilter filter) {
        this.filter = filter;
    }

    /**
     * Both setImage and setFilter must come first. After deleteImage there is no image to filter.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
