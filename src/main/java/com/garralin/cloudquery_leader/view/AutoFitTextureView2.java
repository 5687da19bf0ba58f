/*
 * TextureView that keeps a width-to-height ratio stored as a float. Unlike AutoFitTextureView, it
 * enlarges one side so the view covers the offered space, which can make it larger than its
 * parent.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView2 extends TextureView {

    private float aspectRatio = 0.0f;

    public AutoFitTextureView2(Context context) {
        super(context);
    }

    public AutoFitTextureView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextureView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置宽高比
     *
     * @param width  宽度比例值
     * @param height 高度比例值
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        // For example, 4 and 3 store 1.333.
        aspectRatio = (float)width/height;

        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float ratio = aspectRatio;
        if (0 != ratio)
        {
            // When the offered space is portrait, the ratio is inverted so the long side of the
            // ratio pairs with the long side of the view.
            if(width<=height)
                ratio = 1 / ratio;

            // For example, with 1080x1920 offered and a stored ratio of 4/3, the inverted ratio is
            // 0.75. Since 1080 < 1920*0.75 = 1440, width grows to 1440 and the view measures
            // 1440x1920.
            if (width < height * ratio) {
                width =  (int)(height * ratio);
            } else {
                height =  (int)(width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
