package com.syneno.photoanimator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The video list row's inline player surface.
 */
public class TextureViewCustom extends TextureView {

    public TextureViewCustom(Context context, AttributeSet attrs) {
        // Only the inflation constructor is defined, so layouts create it from XML.
        super(context, attrs);
    }
}
