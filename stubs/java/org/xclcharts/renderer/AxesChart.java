// Stand-in for the XCLCharts charts with axes: a value axis on the left with its ticks and title,
// and a category axis at the bottom with (possibly slanted) labels.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterTextCallBack;

import java.util.ArrayList;
import java.util.List;

public abstract class AxesChart extends XChart {

    public static class DataAxis {
        boolean visible = true;
        double max = 100, min = 0, steps;
        IFormatterTextCallBack formatter;
        Paint.Align tickAlign = Paint.Align.RIGHT;
        final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int detailModeSteps = 1;

        DataAxis() {
            axisPaint.setColor(Color.BLACK);
            tickMarksPaint.setColor(Color.BLACK);
            tickLabelPaint.setColor(Color.DKGRAY);
            tickLabelPaint.setTextSize(22);
        }

        public void show() {
            visible = true;
        }

        public void setAxisMax(double max) {
            this.max = max;
        }

        public void setAxisMin(double min) {
            this.min = min;
        }

        public void setAxisSteps(double steps) {
            this.steps = steps;
        }

        public void setDetailModeSteps(int steps) {
            detailModeSteps = steps;
        }

        public void setLabelFormatter(IFormatterTextCallBack formatter) {
            this.formatter = formatter;
        }

        public void setHorizontalTickAlign(Paint.Align align) {
            tickAlign = align;
        }

        public Paint getAxisPaint() {
            return axisPaint;
        }

        public Paint getTickMarksPaint() {
            return tickMarksPaint;
        }

        public Paint getTickLabelPaint() {
            return tickLabelPaint;
        }

        float toY(double value, RectF plot) {
            double range = max - min;
            return (float) (plot.bottom - (range <= 0 ? 0 : (value - min) / range * plot.height()));
        }
    }

    public static class CategoryAxis {
        final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float rotateAngle;
        float labelMargin = 10;

        CategoryAxis() {
            axisPaint.setColor(Color.BLACK);
            tickMarksPaint.setColor(Color.BLACK);
            tickLabelPaint.setColor(Color.DKGRAY);
            tickLabelPaint.setTextSize(22);
        }

        public Paint getAxisPaint() {
            return axisPaint;
        }

        public Paint getTickMarksPaint() {
            return tickMarksPaint;
        }

        public Paint getTickLabelPaint() {
            return tickLabelPaint;
        }

        public void setTickLabelRotateAngle(float angle) {
            rotateAngle = angle;
        }

        public void setTickLabelMargin(float margin) {
            labelMargin = margin;
        }
    }

    public static class AxisTitle {
        String leftTitle;
        final Paint leftTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint lowerTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        AxisTitle() {
            leftTitlePaint.setTextSize(24);
            lowerTitlePaint.setTextSize(24);
        }

        public void setLeftTitle(String title) {
            leftTitle = title;
        }

        public Paint getLeftTitlePaint() {
            return leftTitlePaint;
        }

        public Paint getLowerTitlePaint() {
            return lowerTitlePaint;
        }
    }

    protected final DataAxis dataAxis = new DataAxis();
    protected final CategoryAxis categoryAxis = new CategoryAxis();
    private final AxisTitle axisTitle = new AxisTitle();
    protected List<String> categories = new ArrayList<>();

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public AxisTitle getAxisTitle() {
        return axisTitle;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    /** 数值在绘图区里的纵坐标 */
    protected float valueY(double value, RectF plot) {
        return dataAxis.toY(value, plot);
    }

    /** 柱子的底：0，或大于 0 的轴最小值 */
    protected float baseY(RectF plot) {
        return dataAxis.toY(Math.max(dataAxis.min, 0), plot);
    }

    /** 第 index 个分类标签的横坐标 */
    protected abstract float categoryX(int index, RectF plot);

    protected void drawAxes(Canvas canvas, RectF plot) {
        if (dataAxis.visible) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, dataAxis.axisPaint);
            double step = dataAxis.steps > 0 ? dataAxis.steps : (dataAxis.max - dataAxis.min) / 5;
            Paint label = dataAxis.tickLabelPaint;
            label.setTextAlign(dataAxis.tickAlign);
            if (step > 0) {
                for (double v = dataAxis.min; v <= dataAxis.max + step / 1000; v += step) {
                    float y = dataAxis.toY(v, plot);
                    canvas.drawLine(plot.left - 6, y, plot.left, y, dataAxis.tickMarksPaint);
                    String text = Double.toString(v);
                    if (dataAxis.formatter != null) {
                        text = dataAxis.formatter.textFormatter(text);
                    }
                    float x = dataAxis.tickAlign == Paint.Align.RIGHT ? plot.left - 8
                            : dataAxis.tickAlign == Paint.Align.CENTER ? plot.left - label.measureText(text) / 2 - 8
                            : plot.left - label.measureText(text) - 8;
                    canvas.drawText(text, x, y + label.getTextSize() / 3, label);
                }
            }
        }
        if (axisTitle.leftTitle != null) {
            canvas.save();
            float x = axisTitle.leftTitlePaint.getTextSize();
            float y = plot.centerY();
            canvas.rotate(-90, x, y);
            axisTitle.leftTitlePaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(axisTitle.leftTitle, x, y, axisTitle.leftTitlePaint);
            canvas.restore();
        }
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, categoryAxis.axisPaint);
        Paint label = categoryAxis.tickLabelPaint;
        for (int i = 0; i < categories.size(); i++) {
            float x = categoryX(i, plot);
            canvas.drawLine(x, plot.bottom, x, plot.bottom + 6, categoryAxis.tickMarksPaint);
            float y = plot.bottom + categoryAxis.labelMargin + label.getTextSize();
            canvas.save();
            canvas.rotate(categoryAxis.rotateAngle, x, y);
            label.setTextAlign(categoryAxis.rotateAngle == 0 ? Paint.Align.CENTER : Paint.Align.LEFT);
            canvas.drawText(categories.get(i), x, y, label);
            canvas.restore();
        }
    }
}
