/*
 * Hands ImageView's measuring the height spec for both dimensions, so the width is measured under
 * exactly the constraint the height gets.
 */
package com.syneno.photoanimator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose width always equals its height.
 */
public class SquareImageViewH extends ImageView {

    public SquareImageViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
