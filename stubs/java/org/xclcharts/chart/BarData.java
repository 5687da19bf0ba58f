// Stand-in for the XCLCharts bar series: key, values, one colour per bar and the series colour.
package org.xclcharts.chart;

import java.util.List;

public class BarData {

    private final String key;
    private final List<Double> dataSet;
    private final List<Integer> dataColor;
    private final int color;

    public BarData(String key, List<Double> dataSet, List<Integer> dataColor, int color) {
        this.key = key;
        this.dataSet = dataSet;
        this.dataColor = dataColor;
        this.color = color;
    }

    public List<Double> getDataSet() {
        return dataSet;
    }

    int colorAt(int index) {
        return dataColor != null && index < dataColor.size() && dataColor.get(index) != null ? dataColor.get(index) : color;
    }
}
