/*
 * Draws one bar series from a list of ValueEntity items on an XCL-Charts BarChart and reports
 * which bar is tapped. execute stores the list, builds shortened X labels, builds one BarData from
 * the entity values and colours while tracking the largest value, and sets up axes and padding. It
 * then binds touch and starts a worker thread that shows the data axis, turns on click listening
 * and posts a redraw. Lifting a finger runs triggerClick, which finds the bar under the point,
 * outlines it in green and passes its label and value to the registered callback. setItemClick
 * outlines a bar chosen by label and value from outside the view.
 */
package com.garralin.cloudquery_leader.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.TextPaintUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.event.click.RectPosition;
import org.xclcharts.renderer.line.PlotDot;

/**
 * 柱形图
 *
 */
public class BarChartView extends DemoView implements Runnable {

    private Context mContext;

    private String TAG = "BarChartView";
    private List<ValueEntity> valueEntities = new ArrayList<ValueEntity>();
    /**
     * Reset in chartDataSet and raised by a tenth in chartRender before it becomes the Y-axis top,
     * so after execute it holds the padded top, not the raw maximum.
     */
    private double max = 0;//最大值，用于Y轴刻度显示
    /**
     * One chart, label list and data list serve the whole view. Both lists are cleared and refilled
     * on each execute call.
     */
    private BarChart chart = new BarChart(); // 柱形图
    private List<String> chartLabels = new ArrayList<String>(); //X轴刻度值
    private List<BarData> chartData = new ArrayList<BarData>(); //数据源

    Paint mPaintToolTip = new Paint(Paint.ANTI_ALIAS_FLAG);
    PlotDot mDotToolTip = new PlotDot();

    /**
     * 色彩相关
     */
    private int colorTitleAxes = Color.rgb(244, 109, 67);		//X、Y轴线 及 坐标刻度值颜色
    private int colorPlotArea = Color.rgb(254, 224, 144);       //内数据区颜色


    public BarChartView(Context context) {
        super(context);
        mContext = context;
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void render(Canvas canvas) {
        try{
            // Render exceptions are logged and not rethrown, so a drawing failure leaves the frame
            // unpainted instead of crashing the view.
            chart.render(canvas);
        } catch (Exception e){
            LogUtils.e(TAG,e.toString());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The chart range must follow the view's pixel size so the plot fills the view after every
        // layout change.
        super.onSizeChanged(w, h, oldw, oldh);
        //图所占范围大小
        chart.setChartRange(w,h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps later events of the gesture coming, so the ACTION_UP arrives; a
        // click is handled only when the finger lifts, not on down or move.
        super.onTouchEvent(event);
        if(event.getAction() == MotionEvent.ACTION_UP) {
            triggerClick(event.getX(),event.getY());
        }
        return true;
    }

    /**
     * 动画
     */
    private void chartAnimation(){
        // Runs on the worker thread started by execute. After a 100 ms pause it turns on click
        // listening and focus; postInvalidate is used rather than invalidate because this is off
        // the UI thread. Any exception, including an interrupt, only sets the thread's interrupt
        // flag.
        try {
            chart.getDataAxis().show();
            chart.getPlotLegend().hide();//无图例
            Thread.sleep(100);
            drawLast();
            postInvalidate();
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 获取ValueEntity中的所有数据
     */
    private void chartDataSet() {
        // Resetting lets a smaller data set, loaded after a larger one, get its own axis top.
        max = 0; //恢复最大值，用于Y轴刻度显示的重新赋值
        chartData.clear();
        List<Double> dataSeriesA  = new ArrayList<Double>();
        // Colours are added in the same order as the values, so index i of both lists describes
        // the same bar.
        List<Integer> dataBarColors = new LinkedList<Integer>();
        Double value = 0.0;
        for(ValueEntity valueEntity : valueEntities){
            dataSeriesA.add(valueEntity.value);
            dataBarColors.add(valueEntity.colorResId);
            value = valueEntity.value;
            // Example: values 12.5, 40 and 7 leave max at 40.
            if(value > max){
                max = value;
            }
        }
        BarData BarDataA;
        // All bars form one unnamed series; triggerClick looks the series up by the record's data
        // ID, and setItemClick reads it as index 0.
        BarDataA = new BarData("", dataSeriesA, dataBarColors, Color.rgb(53, 169, 239));
        chartData.add(BarDataA);
    }

    private void chartLabels() {
        chartLabels.clear();
        for(ValueEntity valueEntity : valueEntities){
            // Names longer than five characters keep their first five characters plus the ellipsis
            // suffix. setItemClick strips that suffix again and matches by prefix.
            if(valueEntity.name.length() > 5){
                chartLabels.add(valueEntity.name.substring(0,5)+ "……");
            }else{
                chartLabels.add(valueEntity.name);
            }

        }
    }

    /**
     *图的渲染;完成图的配置参数
     */
    private void chartRender() {
        try {
            chart.setDataSource(chartData);
            chart.setCategories(chartLabels);
            //Y坐标刻度
            chart.getAxisTitle().setLeftTitle("面积（亩）");		//左坐标轴标题
            // Example: max 40 becomes 44. The step count below is ((int)44)/10 = 4, because the
            // cast is applied before the integer division.
            max = max + max/10; //增加最大值，以保证有相应的空白区域
            chart.getDataAxis().setAxisMax(max);			//内数据区域，Y轴刻度最大值
            chart.getDataAxis().setAxisMin(0);					//最小值
            chart.getDataAxis().setAxisSteps((int)max/10);
            Paint LeftTitle = chart.getAxisTitle().getLeftTitlePaint();

            //轴标签文字格式化回调函数
            chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){
                @Override
                public String textFormatter(String value) {
                    Double tmp= Double.parseDouble(value);
                    DecimalFormat df = new DecimalFormat("#0");
                    return(df.format(tmp).toString());
                }
            });

            //标签柱顶显示值
            chart.getBar().setItemLabelVisible(true);
            // Values on top of the bars use the shared display format from Constant, the same one
            // the pie view uses for its percentages.
            chart.setItemLabelFormatter(new IFormatterDoubleCallBack(){
                @Override
                public String doubleFormatter(Double value) {
                    return(Constant.DF_CLOUD_RESULT_DISPLAY.format(value).toString());
                }
            });

            //设置Y轴坐标线、刻度线、轴标签、轴标题各细项属性配置
            chart.getDataAxis().getAxisPaint().setColor(colorTitleAxes);            //轴线
            chart.getCategoryAxis().getAxisPaint().setColor(colorTitleAxes);        //轴线
            chart.getDataAxis().getTickMarksPaint().setColor(colorTitleAxes);       //刻度线
            chart.getCategoryAxis().getTickMarksPaint().setColor(colorTitleAxes);   //刻度线
            chart.getDataAxis().getTickLabelPaint().setColor(colorTitleAxes);       //轴标签文字颜色
            chart.getCategoryAxis().getTickLabelPaint().setColor(colorTitleAxes);   //轴标签文字颜色
            chart.getAxisTitle().getLeftTitlePaint().setColor(colorTitleAxes);      //轴标题颜色
            chart.getAxisTitle().getLowerTitlePaint().setColor(colorTitleAxes);     //轴标题颜色

            //标签柱顶值显示风格定义
            chart.getBar().getItemLabelPaint().setColor(Color.rgb(246, 133, 39));   //标签文字颜色
            chart.getBar().getItemLabelPaint().setTextSize(15);    //标签文字字号
            chart.getCategoryAxis().setTickLabelRotateAngle(45f);   //分类标签文字倾斜为45度
            chart.getCategoryAxis().setTickLabelMargin(20);//设置轴标签的显示的文字与轴线的间隔；
            chart.getDataAxis().setDetailModeSteps(5);//设置详细图模式时，两个plot间隔多少刻度
            //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
            int [] ltrb = new int[4];
            // The left padding is the title's text height, plus the width of the padded max
            // printed as an integer, plus 10 dp. This leaves room for the rotated left title and
            // the widest Y label.
            ltrb[0] = (int)TextPaintUtil.getTextHeight(LeftTitle) +
                    (int) TextPaintUtil.getTextWidth(chart.getAxisTitle().getLeftTitlePaint(), String.valueOf((int)max)) +
                    DensityUtil.dip2px(getContext(),10);
            ltrb[1] = DensityUtil.dip2px(getContext(),15);
            ltrb[2] = DensityUtil.dip2px(getContext(),30);
            ltrb[3] = DensityUtil.dip2px(getContext(),40);

            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

        } catch (Exception e) {
            // A failure partway through leaves the chart configured only up to that step; it is
            // logged, not rethrown.
            LogUtils.e(TAG,"chartRender():" + e.toString());
        }
    }

    /**
     * 图的最终渲染
     */
    private void drawLast(){
        // Called from the worker thread, so taps only select bars after the animation pause has
        // passed.
        chart.ActiveListenItemClick();//激活点击监听
        chart.showClikedFocus();//显示选中焦点
        chart.disablePanMode();//禁平移
        chart.disableScale();//禁缩放
    }

    /**
     * 用于图表点击监听
     */
    private void triggerClick(float x,float y) {
        // When the dynamic line is visible it is moved to the touch point first. With click
        // listening off, the method returns unless that line needs redrawing; with listening on,
        // it looks up the bar under the point.
        if(chart.getDyLineVisible()){
            chart.getDyLine().setCurrentXY(x,y);
        }
        if( !chart.getListenItemClickStatus()){
            if(!chart.getDyLineVisible() || !chart.getDyLine().isInvalidate()){
			/*已激活、触发消失后终止出发的监听*/
                return;
            }
        } else {
            BarPosition record = chart.getPositionRecord ( x, y );
            if(null == record ){
                // A tap outside every bar redraws only when the dynamic line is shown, so the
                // line's new position appears.
                if(chart.getDyLineVisible()){
                    invalidate();
                }
                return;
            }
            // The record's series and bar indices are checked against the current chartData; an
            // index out of range ends the click with no redraw and no callback.
            if( record.getDataID() >= chartData.size()) {
                return;
            }
            BarData lineData = chartData.get(record.getDataID());

            if( record.getDataChildID() >= lineData.getDataSet ().size()) {
                return;
            }
            Double val = lineData.getDataSet ().get(
                    record.getDataChildID ());
            chart.showFocusRectF(record.getRectF());
            chart.getFocusPaint().setStyle(Paint.Style.STROKE);
            chart.getFocusPaint().setStrokeWidth(3);
            chart.getFocusPaint().setColor(Color.GREEN);

            if(mOnBarClickCallBack != null){
                // The label passed is the X label as displayed, possibly shortened, not the full
                // entity name.
                mOnBarClickCallBack.barClick(chartLabels.get(record.getDataChildID()), val);
            }
        }

        invalidate();
    }

    /**
     * 图表绘制入口
     * @param valueEntities
     */
    public void execute(List<ValueEntity> valueEntities)
    {
        // The list is kept by reference. Labels and data must be built from it before chartRender
        // reads them, so these steps must stay in this order.
        this.valueEntities = valueEntities;
        chartLabels();//计算轴X标签

        chartDataSet();//计算轴Y刻度

        chartRender();//设置图的一些基本渲染属性

        bindTouch(this, chart);//添加触摸响应

        // Every call starts a new worker thread that runs chartAnimation.
        new Thread(this).start();//开始绘图线程
    }

    /**
     * 执行设置点击响应
     * @param label
     * @param value
     */
    public void setItemClick(String label, double value){
        // Position records are filled in when the chart renders, so a bar can only be found after
        // the chart has been drawn at least once. A bar matches when the given label starts with
        // its shown label (with the ellipsis removed) and its value equals value exactly after
        // unboxing.
        List<PositionRecord> lst = chart.getPositionRecordset();
        for(PositionRecord record : lst)
        {
            if(record instanceof org.xclcharts.event.click.BarPosition){
                BarPosition bpRecord = (BarPosition)record;
                if(label.startsWith(chartLabels.get(bpRecord.getDataChildID()).replace("……", ""))){
                    if( chartData.get(0).getDataSet().get(bpRecord.getDataChildID()) == value )
                    {
                        // The centre of the matched bar's rectangle is looked up again to get the
                        // rectangle that gets the focus outline.
                        float x = (bpRecord.getRectF().left + bpRecord.getRectF().right)/2.0f;
                        float y = (bpRecord.getRectF().top + bpRecord.getRectF().bottom)/2.0f;
                        RectPosition rect = chart.getPositionRecord(x, y);
                        chart.showFocusRectF(rect.getRectF());
                        chart.getFocusPaint().setStyle(Paint.Style.STROKE);
                        chart.getFocusPaint().setStrokeWidth(3);
                        chart.getFocusPaint().setColor(Color.GREEN);
                        break;
                    }
                }
            }
        }
        invalidate();
        return;
    }

    @Override
    public void run() {
        try {
            chartAnimation();
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    private OnBarClickCallBack mOnBarClickCallBack;
    public void setonBarClickCallBack(OnBarClickCallBack onBarClickCallBack){
        this.mOnBarClickCallBack = onBarClickCallBack;
    }

    public interface OnBarClickCallBack{
        /**
         * key is the X label as shown under the bar, and value is the bar's value.
         */
        void barClick(String key,double value);
    }

}
