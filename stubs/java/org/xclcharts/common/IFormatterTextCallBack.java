// Stand-in for the XCLCharts label formatter.
package org.xclcharts.common;

public interface IFormatterTextCallBack {
    String textFormatter(String value);
}
