/*
 * Thin base class over XCL-Charts ChartView, extended by the bar, pie and scatter views here. It
 * passes all three constructors through and offers two sets of default padding, for bar/line
 * charts and for pie charts, converted from dp to pixels.
 */
package com.garralin.cloudquery_leader.view.chart;

import android.content.Context;
import android.util.AttributeSet;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.view.ChartView;

/*
 * 对于ChartView 的相关扩展,一些通用封装
 * */
public class DemoView extends ChartView{

    public DemoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DemoView(Context context) {
        super(context);
    }

    //条形,折线默认的padding
    protected int[] getBarLnDefaultSpadding(){
        // The order is left, top, right, bottom, matching the argument order of setPadding. Each
        // call returns a new array, so callers may change it.
        int[] ltrb = new int[4];
        ltrb[0] = DensityUtil.dip2px(getContext(), 40);//left
        ltrb[1] = DensityUtil.dip2px(getContext(), 100);//top
        ltrb[2] = DensityUtil.dip2px(getContext(), 20);//right
        ltrb[3] = DensityUtil.dip2px(getContext(), 70);//bottom
        return ltrb;
    }

    //饼图默认的padding
    protected int[] getPieDefaultSpadding(){
        // Same layout and ownership as the bar/line padding, with a smaller top and even sides for
        // a centred pie.
        int[] ltrb = new int[4];
        ltrb[0] = DensityUtil.dip2px(getContext(), 20);//left
        ltrb[1] = DensityUtil.dip2px(getContext(), 65);//top
        ltrb[2] = DensityUtil.dip2px(getContext(), 20);//right
        ltrb[3] = DensityUtil.dip2px(getContext(), 20);//bottom
        return ltrb;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
