// Stand-in for the XCLCharts chart base: size and padding, the plot area, click records of what
// was drawn, the focus frame, the cross line and the tool tip. Subclasses draw their data.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import org.xclcharts.event.click.PositionRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class XChart {

    public static class Legend {
        boolean visible = true;

        public void hide() {
            visible = false;
        }
    }

    /** 点击处的十字线 */
    public static class DyLine {
        float x = -1, y = -1;
        boolean pending;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DyLine() {
            paint.setColor(Color.RED);
            paint.setStrokeWidth(2);
        }

        public void setCurrentXY(float x, float y) {
            this.x = x;
            this.y = y;
            pending = true;
        }

        public boolean isInvalidate() {
            return pending;
        }

        /**
         * In this stub the style only sets the stroke width, and render always draws both lines of
         * the cross; in XCLCharts the style decides which lines are drawn.
         */
        public void setDyLineStyle(XEnum.DyLineStyle style) {
            paint.setStrokeWidth(style == XEnum.DyLineStyle.BackwardDiagonal ? 2 : 1);
        }
    }

    /** 画一次即清空的提示框 */
    public static class ToolTip {
        float x, y;
        final List<String> lines = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();

        public void setCurrentXY(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void addToolTip(String text, Paint paint) {
            lines.add(text);
            paints.add(new Paint(paint));
        }
    }

    public static class PlotArea {
        boolean showBackground;
        int backgroundColor = Color.WHITE;
        boolean gradient;
        XEnum.Direction direction = XEnum.Direction.HORIZONTAL;
        int beginColor = Color.WHITE;

        public void setBackgroundColor(boolean visible, int color) {
            showBackground = visible;
            backgroundColor = color;
        }

        public void setApplayGradient(boolean gradient) {
            this.gradient = gradient;
        }

        public void setGradientDirection(XEnum.Direction direction) {
            this.direction = direction;
        }

        public void setBeginColor(int color) {
            beginColor = color;
        }
    }

    protected float width, height;
    protected float paddingLeft, paddingTop, paddingRight, paddingBottom;
    protected final List<PositionRecord> records = new ArrayList<>();
    private final Legend legend = new Legend();
    private final DyLine dyLine = new DyLine();
    private final ToolTip toolTip = new ToolTip();
    private final PlotArea plotArea = new PlotArea();
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean listenClick;
    private boolean showFocus;
    private boolean dyLineVisible;
    private RectF focusRect;

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public Legend getPlotLegend() {
        return legend;
    }

    public PlotArea getPlotArea() {
        return plotArea;
    }

    public void ActiveListenItemClick() {
        listenClick = true;
    }

    public boolean getListenItemClickStatus() {
        return listenClick;
    }

    /**
     * Empty in this stub, so nothing about zooming changes; in XCLCharts this call turns off
     * scaling of the chart.
     */
    public void disableScale() {
    }

    /**
     * Empty in this stub, so nothing about panning changes; in XCLCharts this call turns off
     * panning of the chart.
     */
    public void disablePanMode() {
    }

    public void disableHighPrecision() {
    }

    public void showClikedFocus() {
        showFocus = true;
    }

    public void showFocusRectF(RectF rect) {
        focusRect = rect == null ? null : new RectF(rect);
    }

    public Paint getFocusPaint() {
        return focusPaint;
    }

    public void showDyLine() {
        dyLineVisible = true;
    }

    public boolean getDyLineVisible() {
        return dyLineVisible;
    }

    public DyLine getDyLine() {
        return dyLine;
    }

    public ToolTip getToolTip() {
        return toolTip;
    }

    public List<PositionRecord> getPositionRecordset() {
        return records;
    }

    public PositionRecord getPositionRecord(float x, float y) {
        for (PositionRecord record : records) {
            if (hit(record, x, y)) {
                return record;
            }
        }
        return null;
    }

    protected abstract boolean hit(PositionRecord record, float x, float y);

    protected abstract void drawData(Canvas canvas, RectF plot);

    public void render(Canvas canvas) {
        if (width <= 0 || height <= 0) {
            return;
        }
        RectF plot = new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
        if (plotArea.showBackground) {
            Paint bg = new Paint();
            bg.setColor(plotArea.backgroundColor);
            if (plotArea.gradient) {
                bg.setShader(new LinearGradient(plot.left, plot.top, plot.right, plot.top,
                        plotArea.beginColor, plotArea.backgroundColor, Shader.TileMode.CLAMP));
            }
            canvas.drawRect(plot, bg);
        }
        records.clear();
        drawData(canvas, plot);
        if (showFocus && focusRect != null) {
            canvas.drawRect(focusRect, focusPaint);
        }
        if (dyLineVisible && dyLine.x >= 0) {
            canvas.drawLine(plot.left, dyLine.y, plot.right, dyLine.y, dyLine.paint);
            canvas.drawLine(dyLine.x, plot.top, dyLine.x, plot.bottom, dyLine.paint);
            dyLine.pending = false;
        }
        if (!toolTip.lines.isEmpty()) {
            float y = toolTip.y;
            for (int i = 0; i < toolTip.lines.size(); i++) {
                Paint p = toolTip.paints.get(i);
                y += p.getTextSize() * 1.2f;
                canvas.drawText(toolTip.lines.get(i), toolTip.x, y, p);
            }
            toolTip.lines.clear();
            toolTip.paints.clear();
        }
    }
}
