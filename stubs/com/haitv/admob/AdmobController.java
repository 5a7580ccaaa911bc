package com.haitv.admob;

import android.content.Context;

import com.google.android.gms.ads.AdView;

/**
 * Stand-in for the ad helper library: no ad service runs here, so it requests and shows nothing.
 */
public class AdmobController {

    public static void adBanner(AdView adView, String appId, Context context) {
    }

    public static void adFullScreen(String appId, String unitId, Context context, int first, int every) {
    }
}
