/*
 * Turns ValueEntity items into pie slices that show each item's share as a percentage, and reports
 * taps on slices by key. execute adds up the values, creates a new PieChart and slice list, works
 * out each item's key, percentage label and colour, applies label-line and padding styles, and
 * starts a thread that sweeps the pie open. Only when the sweep finishes does click listening turn
 * on. After that, a finger lift selects the touched slice, notifies the callback with its key and
 * refreshes. setItemClick selects a slice by key from outside. The chart and the slice list are
 * null until execute has run.
 */
package com.garralin.cloudquery_leader.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.XEnum;

/**
 *饼图
 */
public class PieChartView extends DemoView implements Runnable{
    private String TAG = "PieChartView";

    /**
     * Replaced with a new chart on every execute, so slice selection and click listening start
     * over each time.
     */
    private PieChart chart = null;

    private LinkedList<PieData> chartData;					//数据源
    private int[] colors;
    private String[] key;
    private String[] labels;

    Paint mPaintToolTip = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reset and summed again on every execute call.
     */
    private double totalValue = 0;//数据总和
    private double [] percent;//百分比
    private Context context;

    public PieChartView(Context context) {
        super(context);
        this.context = context;
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**反馈饼图选中改变的事件**/
    public interface onClickPieCallBack{
        /**
         * key is the ZrbhqEntity id for such entities and the entity name for all others.
         */
        void picClick(String key);
    }

    private onClickPieCallBack mCallBack;

    public void setOnClikePieCallBack(onClickPieCallBack callBack){
        this.mCallBack = callBack;
    }

    @Override
    public void render(Canvas canvas) {
        try{
            chart.render(canvas);
        } catch (Exception e){
            LogUtils.e(TAG ,e.toString());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //图所占范围大小
        chart.setChartRange(w,h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if(event.getAction() == MotionEvent.ACTION_UP){
            triggerClick(event.getX(), event.getY());
        }
        return true;
    }

    /**
     * Runs on the thread started by execute. It draws 35 frames 40 ms apart (about 1.4 s), growing
     * the angle from 10 to 350 degrees. Taps before the last frame are ignored because click
     * listening is off until then.
     */
    private void chartAnimation(){
        try {
            //饼图数据源
            chart.setDataSource(chartData);
            /**请注意：由于要产生饼图动画每次都需要对所有扇区进行刷新绘制.
             * 当饼图的sector个数较多时，界面就会有明显卡顿感*/
            for(int i=1; i<36 ;i++){
                Thread.sleep(40);
                chart.setTotalAngle(10*i);

                //最后一帧补足整圆并激活点击
                if(35 == i){
                    chart.setTotalAngle(360f);
                    chart.ActiveListenItemClick();//激活点击监听
                }
                postInvalidate();
            }
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 获得所有的数据
     */
    private void chartDataSet(String[] key,String[] labels,
                              double[] percent,int[] colors){
        // The four arrays are aligned by index. One PieData per item is appended to chartData,
        // which execute has just replaced with an empty list.
        for(int i = 0;i < key.length;i++){
            PieData pData = new PieData(key[i],labels[i],percent[i],colors[i]);
            chartData.add(pData);
        }
    }

    /**
     * 图的渲染;完成图的配置参数
     */
    private void chartRender(){
        try {
            //设置绘图区
            chart.setLabelStyle(XEnum.SliceLabelStyle.BROKENLINE);
            chart.getLabelBrokenLine().setLinePointStyle(XEnum.LabelLinePoint.NONE);
            chart.getLabelBrokenLine().setBrokenLine(10);//设置折线的长度
            chart.getLabelBrokenLine().setBrokenStartPoint(3);//设置折线距饼图的距离
            // Label-line and label colours come from app resources; the label text size is in
            // pixels.
            chart.getLabelBrokenLine().getLabelLinePaint().setColor(getResources().getColor(R.color.color_black_ff666666));
            chart.getLabelPaint().setColor(getResources().getColor(R.color.normal_text_color));
            chart.getLabelPaint().setTextSize(25);
            int[] ltrb = new int[4];
            ltrb[0] = DensityUtil.dip2px(getContext(), 10);//left
            ltrb[1] = DensityUtil.dip2px(getContext(), 40);//top
            ltrb[2] = DensityUtil.dip2px(getContext(), 10);//right
            ltrb[3] = DensityUtil.dip2px(getContext(), 40);//bottom
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2],
                    ltrb[3]);
            //不使用渐变
            chart.hideGradient();
            chart.getPlotLegend().hide();

        } catch (Exception e) {
            LogUtils.e(TAG,e.toString());
        }
    }

    private void triggerClick(float x,float y){
        // Ignores taps until the opening sweep has turned click listening on.
        if( !chart.getListenItemClickStatus()) return;

        //获得激活的消息PositionRecord
        PositionRecord record = chart.getPositionRecord(x, y);
        if(null == record) return;
        //获得数据源。饼图就一个数据源
        PieData pData = chartData.get(record.getDataID());
        // Marks the tapped slice as selected and clears the others. If the tapped slice is already
        // selected the loop stops there, but the callback and the refresh still run.
        for(int i=0;i<chartData.size();i++){
            PieData pd = chartData.get(i);//从一个数据源中
            if(i == record.getDataID()){
                //没改变时退出
                if( pd.getSelected() == true) break;
                pd.setSelected(true);
            }else{
                pd.setSelected(false);
            }
        }

        if(mCallBack !=null){
            mCallBack.picClick(pData.getKey());
        }

        refreshChart();
    }

    /**
     * 饼图入口
     */
    public void execute(List<ValueEntity> valueEntities){

        totalValue = 0;
        // Example: values 30 and 10 give a total of 40.
        for(int i = 0;i < valueEntities.size();i++){
            // A total of 0 gives every share 0.
            totalValue += valueEntities.get(i).value;
        }

        chart = new PieChart();
        chartData = new LinkedList<PieData>();
        key = new String[valueEntities.size()];
        percent = new double[valueEntities.size()];
        labels = new String[valueEntities.size()];
        colors = new int[valueEntities.size()];
        for(int i = 0; i < valueEntities.size();i++){
            ValueEntity entity = valueEntities.get(i);
            // ZrbhqEntity items are keyed by their id, and all others by name; this key goes to
            // picClick and is matched by setItemClick.
            if(entity instanceof ZrbhqEntity){
                ZrbhqEntity zr = (ZrbhqEntity) entity;
                key[i] = zr.id;
            }else {
                key[i] = valueEntities.get(i).name;
            }
            colors[i] = valueEntities.get(i).colorResId;
            // The share is value / total × 100, rounded through the shared display format and
            // parsed back. Example: 30 of 40 gives 75 before formatting.
            percent[i] = totalValue == 0 ? 0 : Double.parseDouble(Constant.
                    DF_CLOUD_RESULT_DISPLAY.format((valueEntities.get(i).value/totalValue)*100));
            // A double always prints with at least one decimal, so a share of 75 shows as "75.0%".
            labels[i] = String.valueOf(percent[i] + "%");
        }

        chartDataSet(key,labels,percent,colors);//计算饼图百分比与内容
        chartRender();

        //渲染图表
        new Thread(this).start();

    }

    /**
     * 执行设置点击响应
     */
    public void setItemClick(String key){
        // Only the slice whose key equals the argument stays selected; an unknown key clears every
        // selection.
        for(PieData pd : chartData){
            pd.setSelected(pd.getKey().equals(key));
        }
        refreshChart();
    }

    @Override
    public void run() {
        try {
            chartAnimation();
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }
}
