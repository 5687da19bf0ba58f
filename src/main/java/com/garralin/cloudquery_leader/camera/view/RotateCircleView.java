/*
 * Draws one dot on an invisible circle of radius 50 dp around the view's centre, at the angle
 * returned by AzimuthData.getDifAzimuth(). The angle is read only inside onDraw, so the dot moves
 * only when the view is invalidated. The setters change the single shared Paint used by later
 * draws.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.camera.entity.AzimuthData;
import com.garralin.cloudquery_leader.util.DensityUtil;

public class RotateCircleView extends View {

    private float centerX; //圆心x坐标
    private float centerY; //圆心y坐标

    private float radius;//点的半径
    private float Radius;//圆的半径
    private float angle;

    private Paint paint = null;

    public RotateCircleView(Context context) {
        super(context);
        init();
    }

    public RotateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Radius = DensityUtil.dip2px(getContext(), 50);
        radius = DensityUtil.dip2px(getContext(), 4);
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.red));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is recomputed on every draw, so it follows size changes.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        angle = AzimuthData.getDifAzimuth();
        float radAngle = angle;
        // The angle is in degrees clockwise from the top: 0 puts the dot straight above the
        // centre. In a 100x100 px view with Radius at 50 px, 90 degrees gives (100, 50). The minus
        // in the y term is needed because screen y grows downward.
        float currentX = (float) (centerX + Radius * Math.sin(Math.toRadians(radAngle)));
        float currentY = (float) (centerY - Radius * Math.cos(Math.toRadians(radAngle)));
        canvas.drawCircle(currentX, currentY, radius, paint);
    }

    /**
     * 设置颜色
     *
     * @param color
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * 设置是否实心
     *
     * @param fill
     */
    public void setFill(boolean fill) {
        if (fill) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * 设置边界线大小
     *
     * @param strokeWidth
     */
    public void setStrokeWidth(float strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
    }
}
