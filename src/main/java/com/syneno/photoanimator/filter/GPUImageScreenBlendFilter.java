package com.syneno.photoanimator.filter;

import android.graphics.Bitmap;

/**
 * Screen blend of an overlay bitmap over an image: per channel, result = 1 - (1 - image) x
 * (1 - overlay), with the overlay stretched to the image's size.
 */
public class GPUImageScreenBlendFilter {
    private Bitmap overlay;

    public void setBitmap(Bitmap overlay) {
        this.overlay = overlay;
    }

    /**
     * The overlay must be set first. The input bitmap is left unchanged and a new ARGB_8888 bitmap
     * is returned.
     */
    public Bitmap apply(Bitmap image) {
        int width = image.getWidth(), height = image.getHeight();
        int[] pixels = new int[width * height];
        int[] overlayPixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        // The overlay is scaled to exactly width x height, so its aspect ratio is not kept.
        Bitmap.createScaledBitmap(overlay, width, height, true).getPixels(overlayPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int blended = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int base = (pixels[i] >>> shift) & 0xFF;
                int top = (overlayPixels[i] >>> shift) & 0xFF;
                // Alpha is blended too. For example, base 100 and top 50 give 255 - 155 x 205 /
                // 255 = 255 - 124 = 131.
                blended |= (255 - (255 - base) * (255 - top) / 255) << shift;
            }
            pixels[i] = blended;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
