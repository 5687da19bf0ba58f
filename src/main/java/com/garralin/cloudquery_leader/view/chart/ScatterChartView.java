/*
 * Plots each ValueEntity as its own one-point series on an XCL-Charts ScatterChart and shows a
 * tooltip with the series key and coordinates when a point is tapped. Points sit at x = 1…n on a
 * category axis from 0 to n+1 that has blank labels at both ends. excute stores the list, rebuilds
 * labels and series, then sets axes, colours, the dynamic cross line and click listening in
 * chartRender. No animation thread is started, so clicks are live as soon as excute returns.
 */
package com.garralin.cloudquery_leader.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.ScatterChart;
import org.xclcharts.chart.ScatterData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.XEnum;

/**
 * 散点图实现类
 */
public class ScatterChartView extends DemoView {
    private String TAG = "ScatterChartView";
    private ScatterChart chart = new ScatterChart();
    private LinkedList<String> labels = new LinkedList<String>();   //X轴标题
    private List<ScatterData> chartData = new LinkedList<ScatterData>();
    /**
     * Kept by reference from excute.
     */
    private List<ValueEntity> valueEntities = new ArrayList<ValueEntity>(); //数据源
    private Paint mPaintTooltips = new Paint ( Paint.ANTI_ALIAS_FLAG );
    private Context mContext;
    public ScatterChartView(Context context) {
        super(context);
        mContext = context;
    }

    public ScatterChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public ScatterChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 获得ValueEntity所有数据
     */

    private void chartDataSet() {

        chartData.clear();
        for(int index = 0;index < valueEntities.size();index++){
            // Each entity becomes its own series with a single point. x is index + 1 so the first
            // point lines up with the first named label, not the blank label at 0. Example: three
            // entities give points at x = 1, 2 and 3.
            List<PointD> dataset = new ArrayList<PointD>();		//散点暨数据序列
            int position = index + 1;
            dataset.add(new PointD(position,valueEntities.get(index).value));

            ScatterData lineData = new ScatterData(valueEntities.get(index).name, dataset
                    , valueEntities.get(index).colorResId, XEnum.DotStyle.RECT);
            chartData.add(lineData);
        }

    }

    private void chartLabels(){
        labels.clear();
        // The blank labels at both ends line up with axis positions 0 and n+1, so n entities give
        // n+2 labels.
        labels.add("");
        for(ValueEntity entity : valueEntities){
            labels.add(entity.name);
        }
        labels.add("");
    }

    private void chartRender() {
        try {
            //设置绘图区内边距
            int [] ltrb = new int[4];
            ltrb[0] = DensityUtil.dip2px(getContext(), 30);//left
            ltrb[1] = DensityUtil.dip2px(getContext(), 15);//top
            ltrb[2] = DensityUtil.dip2px(getContext(), 30);//right
            ltrb[3] = DensityUtil.dip2px(getContext(), 40);//bottom
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
            chart.setCategories(labels);			//设置X轴标题
            chart.setDataSource(chartData);			//设置散点数据源

            // The Y axis top is fixed at 100 whatever the data values are.
            chart.getDataAxis().setAxisMax(100);  //y轴最大刻度
            chart.getDataAxis().setAxisSteps(10); //y轴刻度间隔

            // n+1 leaves one empty slot after the last point, to match the trailing blank label.
            chart.setCategoryAxisMax(valueEntities.size()+1); //x轴最大终点值
            chart.setCategoryAxisMin(0);
            chart.getDataAxis().setHorizontalTickAlign(Paint.Align.CENTER);
            chart.getDataAxis().getTickLabelPaint().setTextAlign(Paint.Align.CENTER);

            // 设置轴，标签的颜色
            chart.getDataAxis().getAxisPaint().setColor(Color.rgb(127, 204, 204));
            chart.getCategoryAxis().getAxisPaint().setColor(Color.rgb(127, 204, 204));
            chart.getDataAxis().getTickMarksPaint().setColor(Color.rgb(127, 204, 204));
            chart.getCategoryAxis().getTickMarksPaint().setColor(Color.rgb(127, 204, 204));
            chart.getDataAxis().getTickLabelPaint().setTextAlign(Paint.Align.LEFT);
            chart.getCategoryAxis().setTickLabelRotateAngle(45f);

            //数据点之显示的数据格式回调
            chart.setDotLabelFormatter(new IFormatterTextCallBack(){
                @Override
                public String textFormatter(String value) {
                    return ("(" + value + ")");
                }
            });

            // Click listening is turned on here, so each excute turns it on again.
            chart.ActiveListenItemClick();
            /**当点集中两个点挨太近时.可通过该方法使小区域的点能更容易激活，以优化。*/
            chart.extPointClickRange(10);
            chart.getPointPaint().setStrokeWidth(6);

            //激活交叉线
            chart.showDyLine();
            //设置V轴交叉线显示风格
            chart.getDyLine().setDyLineStyle ( XEnum.DyLineStyle.BackwardDiagonal);

            //设置绘图区域背景
            chart.getPlotArea().setBackgroundColor ( true, Color.rgb(83, 182, 203));
            //设置绘图区域背景,渐进模式
            chart.getPlotArea().setApplayGradient(true);
            chart.getPlotArea().setGradientDirection(XEnum.Direction.HORIZONTAL);
            chart.getPlotArea().setBeginColor(Color.WHITE);

            chart.getPlotLegend().hide();
            //不使用精度提升(在性能上优化)
            chart.disableScale();
            chart.disableHighPrecision();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.toString());
        }
    }

    private void triggerClick(float x,float y){
        // Same flow as the bar view. The cross line follows the touch, and with listening off only
        // a visible line that needs redrawing leads to a redraw.
        if(chart.getDyLineVisible()){
            chart.getDyLine().setCurrentXY(x,y);
        }
        if( !chart.getListenItemClickStatus()) {
            if(!chart.getDyLineVisible() || !chart.getDyLine().isInvalidate()){
			/*已激活、触发消失后终止出发的监听*/
                return;
            }
        } else{
            //获得激活的消息PositionRecord
            PositionRecord record = chart.getPositionRecord ( x, y );
            if(null == record)return;

            // Walks the series' points up to the record's child index. Each series built here
            // holds one point, so only index 0 can match.
            ScatterData  s = chartData.get(record.getDataID());
            List<PointD> line =  s.getDataSet();
            int i = 0;
            int ds = record.getDataChildID();
            for(PointD entry : line) {
                if( ds == i ){
                    Double lineEntry = entry.x;
                    Double lineEntryY = entry.y;
                    //在点击处显示tooltip
                    mPaintTooltips.setColor ( Color.RED);
                    chart.getToolTip().setCurrentXY(x,y);
                    // The tooltip shows the series key (the entity name) and the point's x
                    // position and value.
                    chart.getToolTip().addToolTip(" Key:" + s.getKey(),mPaintTooltips);

                    chart.getToolTip().addToolTip(" Current Value:" + Double.toString(lineEntry) +  ","
                            +Double.toString(lineEntryY),mPaintTooltips);
                    invalidate();
                    return;
                }
                else{
                    i++;
                }
            }
            //未找到对应的点时不刷新
            return;
        }

        // Reached only when listening is off and the visible cross line needs redrawing.
        invalidate();
    }

    /**
     * Clears and refills the labels and data lists on each call. Labels and data must exist
     * before chartRender reads them.
     */
    public void excute(List<ValueEntity> valueEntities){
        // chartRender applies all settings again on every call, including the padding and click
        // listening.
        this.valueEntities = valueEntities;
        chartLabels();
        chartDataSet();
        chartRender();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The chart range must follow the view's pixel size so the plot fills the view.
        super.onSizeChanged(w, h, oldw, oldh);
        //图所占范围大小
        chart.setChartRange(w,h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Only a finger lift counts as a click; returning true keeps the rest of the gesture
        // coming to this view.
        if(event.getAction() == MotionEvent.ACTION_UP){
            triggerClick(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public void render(Canvas canvas) {
        try{
            // Render exceptions are logged and not rethrown, so a failure leaves the frame
            // unpainted instead of crashing.
            chart.render(canvas);
        } catch (Exception e){
            LogUtils.e(TAG, e.toString());
        }
    }

}
