/*
 * Forces a FrameLayout to measure as a square whose side is the smaller of the width and height it
 * is offered.
 */
package com.meltatia.legend.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AutoSquaredFrameLayout extends FrameLayout {


    public AutoSquaredFrameLayout(Context context) {
        super(context);
    }

    public AutoSquaredFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoSquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // No calcul for certain MeasureSpec mode
        if (heightMeasureSpec == 0) {
            // A spec of 0 is UNSPECIFIED mode with size 0, so the other dimension's spec is reused
            // for both sides; for example, width EXACTLY 300 with height 0 measures 300 by 300.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else if (widthMeasureSpec == 0) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Takes the smaller side: width 400 and height 300 gives 300, which is passed as
            // EXACTLY for both dimensions, so the children get a 300 by 300 box.
            int size = width >= height ? height : width;
            int squareSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(squareSpec, squareSpec);
        }
    }

}
