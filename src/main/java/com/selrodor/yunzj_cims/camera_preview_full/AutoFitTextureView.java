/*
 * TextureView whose measured size is the largest box of ratioWidth:ratioHeight shape that fits the
 * given width and height, or exactly that width and height while either ratio value is zero.
 */
package com.selrodor.yunzj_cims.camera_preview_full;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} that keeps the ratioWidth:ratioHeight aspect ratio when both are non-zero.
 */
public class AutoFitTextureView extends TextureView {
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Integer math truncates here: with width 1080, height 2400 and ratio 3:4, 2400*3/4 =
            // 1800 exceeds 1080, so the view measures 1080 by 1440.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }

}
