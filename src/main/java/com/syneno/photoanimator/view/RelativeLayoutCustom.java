package com.syneno.photoanimator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The video list row's container, hidden on the trailing ad row.
 */
public class RelativeLayoutCustom extends RelativeLayout {

    public RelativeLayoutCustom(Context context, AttributeSet attrs) {
        // Only the inflation constructor exists, so layouts create it from XML.
        super(context, attrs);
    }
}
