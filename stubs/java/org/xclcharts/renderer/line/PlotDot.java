// Stand-in for the XCLCharts dot style.
package org.xclcharts.renderer.line;

public class PlotDot {
}
