/*
 * Loads the gpuimage-library native library on first use and exposes two native
 * YUV-frame-to-int-pixel conversions.
 */
package com.syneno.photoanimator.filter;

public class GPUImageNativeLibrary {

    static {
        System.loadLibrary("gpuimage-library");
    }

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);
}
