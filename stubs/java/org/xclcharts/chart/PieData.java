// Stand-in for the XCLCharts pie slice: key, label, share in percent, colour and selection.
package org.xclcharts.chart;

public class PieData {

    private final String key;
    private final String label;
    private final double percentage;
    private final int color;
    private boolean selected;

    public PieData(String key, String label, double percentage, int color) {
        this.key = key;
        this.label = label;
        this.percentage = percentage;
        this.color = color;
    }

    public String getKey() {
        return key;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    String getLabel() {
        return label;
    }

    double getPercentage() {
        return percentage;
    }

    int getColor() {
        return color;
    }
}
