// Stand-in for the XCLCharts bar chart: one slot per category, the bars of each series side by
// side in it, each bar's value written over it.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.AxesChart;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends AxesChart {

    public static class Bar {
        boolean itemLabelVisible;
        final Paint itemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public void setItemLabelVisible(boolean visible) {
            itemLabelVisible = visible;
        }

        public Paint getItemLabelPaint() {
            return itemLabelPaint;
        }
    }

    private final Bar bar = new Bar();
    private List<BarData> dataSource = new ArrayList<>();
    private IFormatterDoubleCallBack itemLabelFormatter;

    public void setDataSource(List<BarData> dataSource) {
        this.dataSource = dataSource;
    }

    public Bar getBar() {
        return bar;
    }

    public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
        itemLabelFormatter = formatter;
    }

    @Override
    public BarPosition getPositionRecord(float x, float y) {
        return (BarPosition) super.getPositionRecord(x, y);
    }

    @Override
    protected boolean hit(PositionRecord record, float x, float y) {
        return ((BarPosition) record).getRectF().contains(x, y);
    }

    private int slots() {
        int n = categories.size();
        for (BarData data : dataSource) {
            n = Math.max(n, data.getDataSet().size());
        }
        return Math.max(n, 1);
    }

    @Override
    protected float categoryX(int index, RectF plot) {
        float slot = plot.width() / slots();
        return plot.left + slot * (index + 0.5f);
    }

    @Override
    protected void drawData(Canvas canvas, RectF plot) {
        drawAxes(canvas, plot);
        float slot = plot.width() / slots();
        int series = Math.max(dataSource.size(), 1);
        float barWidth = slot * 0.6f / series;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bar.itemLabelPaint.setTextAlign(Paint.Align.CENTER);
        float zero = baseY(plot);
        for (int s = 0; s < dataSource.size(); s++) {
            List<Double> values = dataSource.get(s).getDataSet();
            for (int i = 0; i < values.size(); i++) {
                Double value = values.get(i);
                if (value == null) {
                    continue;
                }
                float left = plot.left + slot * i + slot * 0.2f + barWidth * s;
                float top = Math.max(plot.top, valueY(value, plot));
                RectF rect = new RectF(left, Math.min(top, zero), left + barWidth, Math.max(top, zero));
                paint.setColor(dataSource.get(s).colorAt(i));
                canvas.drawRect(rect, paint);
                records.add(new BarPosition(s, i, rect));
                if (bar.itemLabelVisible) {
                    String text = itemLabelFormatter != null ? itemLabelFormatter.doubleFormatter(value) : String.valueOf(value);
                    if (bar.itemLabelPaint.getColor() == 0) {
                        bar.itemLabelPaint.setColor(Color.BLACK);
                    }
                    canvas.drawText(text, rect.centerX(), rect.top - 4, bar.itemLabelPaint);
                }
            }
        }
    }
}
