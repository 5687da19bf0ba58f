/*
 * Overlay view that draws a list of screen-space line segments in red. It adds 8 px dots where
 * each segment starts at the previous segment's end, and where the last segment ends at the first
 * one's start. setListLine only stores the list, so the caller has to request a redraw for new
 * lines to appear. A null or empty list draws nothing.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garralin.mobile.core.ScreenPos;

import java.util.ArrayList;
import java.util.List;

public class CameraCoverView extends View {


    /**
     * Each entry's pos1 and pos2 must be non-null when drawn, because drawLine reads both.
     */
    private List<ScreenLine> mListLine = null; //屏幕矢量边界绘图
    private Paint mPaint = null;

    public CameraCoverView(Context context) {
        super(context);
        initPaint();
    }

    public CameraCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CameraCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public CameraCoverView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制矢量边界
        drawLine(canvas,mListLine);
    }

    /**
     * 矢量边界绘图（界址点、线定义等）
     */
    private void drawLine(Canvas canvas,List<ScreenLine> listLine)
    {
        if(listLine == null)
            return;
        if(listLine.size()<=0)
            return;
        float dotX,dotY;
        int dotX1,dotY1;
        int dotX2,dotY2;

        List<ScreenPos> listPos = new ArrayList<>();
        // Each segment takes four floats, packed as x1, y1, x2, y2, in the layout Canvas.drawLines
        // expects.
        float[] pts = new float[listLine.size()*4];
        for(int i=0;i<listLine.size();i++)
        {
            // Coordinates are truncated to whole pixels before drawing.
            dotX1= (int) listLine.get(i).pos1.getX();
            dotY1= (int) listLine.get(i).pos1.getY();
            dotX2= (int) listLine.get(i).pos2.getX();
            dotY2= (int) listLine.get(i).pos2.getY();

            pts[i*4] = dotX1;
            pts[i*4+1] = dotY1;
            pts[i*4+2] = dotX2;
            pts[i*4+3] = dotY2;

            // A joint is marked when this segment's start lies within 1 px of the previous
            // segment's end.
            if(i>0 && isSamePoint(listLine.get(i).pos1,listLine.get(i-1).pos2)) //两线段相连点
            {
                dotX = dotX1;
                dotY = dotY1;
                canvas.drawCircle(dotX,dotY, 8,mPaint);
            }
            // The closing dot needs at least two segments. For example, three segments forming a
            // triangle get two joint dots and one closing dot.
            if(i>0 && i==listLine.size()-1 && isSamePoint(listLine.get(i).pos2,listLine.get(0).pos1))//线段闭合
            {
                dotX = dotX2;
                dotY = dotY2;
                canvas.drawCircle(dotX,dotY, 8,mPaint);
            }
        }

        // All segments are drawn in one call after the loop, so the lines are painted over the
        // joint dots.
        canvas.drawLines(pts, mPaint);
    }

    private boolean isSamePoint(ScreenPos pos1,ScreenPos pos2)
    {
        // Both axes must differ by at most 1 px. For example, (10.4, 20) and (11.2, 20.9) count as
        // the same point.
        if(Math.abs(pos1.getX()-pos2.getX())<=1 && Math.abs(pos1.getY()-pos2.getY())<=1)
            return true;

        return false;
    }

    public void setListLine(List<ScreenLine> listLine)
    {
        mListLine = listLine;
    }

    public static class ScreenLine {
        public ScreenPos pos1 = null; //起点屏幕坐标
        public ScreenPos pos2 = null; //终点屏幕坐标
    }
}
