// Stand-in for the XCLCharts scatter chart: each point drawn as a square dot at (x on the
// category range, y on the value axis), with its value written beside it.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.event.click.RectPosition;
import org.xclcharts.renderer.AxesChart;

import java.util.ArrayList;
import java.util.List;

public class ScatterChart extends AxesChart {

    private List<ScatterData> dataSource = new ArrayList<>();
    private double categoryMax = 1;
    private double categoryMin = 0;
    private IFormatterTextCallBack dotLabelFormatter;
    private int clickRange;
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setDataSource(List<ScatterData> dataSource) {
        this.dataSource = dataSource;
    }

    public void setCategoryAxisMax(double max) {
        categoryMax = max;
    }

    public void setCategoryAxisMin(double min) {
        categoryMin = min;
    }

    public void setDotLabelFormatter(IFormatterTextCallBack formatter) {
        dotLabelFormatter = formatter;
    }

    /** 点的点击范围向外扩出的像素 */
    public void extPointClickRange(int range) {
        clickRange = range;
    }

    public Paint getPointPaint() {
        return pointPaint;
    }

    private float toX(double value, RectF plot) {
        double range = categoryMax - categoryMin;
        return (float) (plot.left + (range <= 0 ? 0 : (value - categoryMin) / range * plot.width()));
    }

    @Override
    protected float categoryX(int index, RectF plot) {
        return toX(categoryMin + index, plot);
    }

    @Override
    protected boolean hit(PositionRecord record, float x, float y) {
        RectF r = ((RectPosition) record).getRectF();
        return new RectF(r.left - clickRange, r.top - clickRange, r.right + clickRange, r.bottom + clickRange).contains(x, y);
    }

    @Override
    protected void drawData(Canvas canvas, RectF plot) {
        drawAxes(canvas, plot);
        float half = Math.max(pointPaint.getStrokeWidth(), 6);
        Paint dot = new Paint(pointPaint);
        dot.setStyle(Paint.Style.FILL);
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setTextSize(20);
        for (int s = 0; s < dataSource.size(); s++) {
            ScatterData data = dataSource.get(s);
            dot.setColor(data.getColor());
            label.setColor(data.getColor());
            for (int i = 0; i < data.getDataSet().size(); i++) {
                PointD p = data.getDataSet().get(i);
                float x = toX(p.x, plot), y = valueY(p.y, plot);
                RectF rect = new RectF(x - half, y - half, x + half, y + half);
                // Every dot here is a filled square whatever the series' dot style, which this
                // stub never reads; XCLCharts draws the shape that the series' XEnum.DotStyle
                // names.
                canvas.drawRect(rect, dot);
                records.add(new RectPosition(s, i, rect));
                String text = p.x + "," + p.y;
                if (dotLabelFormatter != null) {
                    text = dotLabelFormatter.textFormatter(text);
                }
                canvas.drawText(text, rect.right + 4, rect.top, label);
            }
        }
    }
}
