/*
 * After the normal measure pass, fills in a zero dimension from the other one using the ratio
 * given to setRatio; without a ratio, the measure is left as is.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 根据宽高比自适应的图片
 */
public class FixedRatioImageView extends ImageView {
    private int ratioWidth;
    private int ratioHeight;

    public FixedRatioImageView(Context context) {
        this(context, null);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRatio(int ratioWidth, int ratioHeight) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero in either part disables the adjustment and also keeps the divisions below from
        // dividing by zero.
        if (ratioWidth == 0 || ratioHeight == 0) {
            return;
        }

        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();

        // With a 16:9 ratio and a measured width of 320, the height becomes 9*320/16 = 180;
        // integer division truncates.
        if (measuredHeight == 0 && measuredWidth != 0) {
            setMeasuredDimension(measuredWidth, ratioHeight * measuredWidth / ratioWidth);
        }


        // When both sides are zero, or both are non-zero, the measure is kept unchanged.
        if (measuredWidth == 0 && measuredHeight != 0) {
            setMeasuredDimension(ratioWidth * measuredHeight / ratioHeight, measuredHeight);
        }
    }
    
}
