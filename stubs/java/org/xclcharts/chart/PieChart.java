// Stand-in for the XCLCharts pie chart: slices by share over the angle drawn so far (for the
// opening sweep), a chosen slice pulled out, each label outside on a bent line.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends XChart {

    public static class LabelBrokenLine {
        float brokenLine = 30;
        float startPoint = 5;
        final Paint labelLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        XEnum.LabelLinePoint pointStyle;

        LabelBrokenLine() {
            labelLinePaint.setColor(Color.GRAY);
        }

        public void setLinePointStyle(XEnum.LabelLinePoint style) {
            pointStyle = style;
        }

        public void setBrokenLine(float length) {
            brokenLine = length;
        }

        public void setBrokenStartPoint(float distance) {
            startPoint = distance;
        }

        public Paint getLabelLinePaint() {
            return labelLinePaint;
        }
    }

    private static class SlicePosition extends PositionRecord {
        final float cx, cy, radius, start, sweep;

        SlicePosition(int index, float cx, float cy, float radius, float start, float sweep) {
            super(index, 0);
            this.cx = cx;
            this.cy = cy;
            this.radius = radius;
            this.start = start;
            this.sweep = sweep;
        }
    }

    private final LabelBrokenLine labelBrokenLine = new LabelBrokenLine();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PieData> dataSource = new ArrayList<>();
    private float totalAngle = 360;
    private XEnum.SliceLabelStyle labelStyle = XEnum.SliceLabelStyle.BROKENLINE;
    private boolean gradient = true;

    public void setDataSource(List<PieData> dataSource) {
        this.dataSource = dataSource;
    }

    public void setTotalAngle(float angle) {
        totalAngle = angle;
    }

    public void setLabelStyle(XEnum.SliceLabelStyle style) {
        labelStyle = style;
    }

    public LabelBrokenLine getLabelBrokenLine() {
        return labelBrokenLine;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    public void hideGradient() {
        gradient = false;
    }

    @Override
    protected boolean hit(PositionRecord record, float x, float y) {
        SlicePosition s = (SlicePosition) record;
        double dx = x - s.cx, dy = y - s.cy;
        if (Math.hypot(dx, dy) > s.radius) {
            return false;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        double from = (s.start % 360 + 360) % 360;
        double offset = (angle - from + 360) % 360;
        return offset <= s.sweep;
    }

    @Override
    protected void drawData(Canvas canvas, RectF plot) {
        float cx = plot.centerX(), cy = plot.centerY();
        float radius = Math.min(plot.width(), plot.height()) / 2 * 0.8f;
        double total = 0;
        for (PieData d : dataSource) {
            total += d.getPercentage();
        }
        if (total <= 0) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float start = 0;
        for (int i = 0; i < dataSource.size(); i++) {
            PieData d = dataSource.get(i);
            float sweep = (float) (d.getPercentage() / total * totalAngle);
            double mid = Math.toRadians(start + sweep / 2);
            float shift = d.getSelected() ? radius * 0.08f : 0;
            float sx = cx + (float) Math.cos(mid) * shift, sy = cy + (float) Math.sin(mid) * shift;
            paint.setColor(d.getColor());
            canvas.drawArc(new RectF(sx - radius, sy - radius, sx + radius, sy + radius), start, sweep, true, paint);
            records.add(new SlicePosition(i, sx, sy, radius, start, sweep));
            if (labelStyle == XEnum.SliceLabelStyle.BROKENLINE && d.getLabel() != null) {
                float r0 = radius + labelBrokenLine.startPoint;
                float r1 = r0 + labelBrokenLine.brokenLine;
                float x0 = sx + (float) Math.cos(mid) * r0, y0 = sy + (float) Math.sin(mid) * r0;
                float x1 = sx + (float) Math.cos(mid) * r1, y1 = sy + (float) Math.sin(mid) * r1;
                boolean right = Math.cos(mid) >= 0;
                float x2 = x1 + (right ? labelBrokenLine.brokenLine : -labelBrokenLine.brokenLine);
                canvas.drawLine(x0, y0, x1, y1, labelBrokenLine.labelLinePaint);
                canvas.drawLine(x1, y1, x2, y1, labelBrokenLine.labelLinePaint);
                labelPaint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(d.getLabel(), x2, y1 + labelPaint.getTextSize() / 3, labelPaint);
            }
            start += sweep;
        }
    }
}
