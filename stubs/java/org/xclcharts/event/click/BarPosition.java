// Stand-in for the XCLCharts record of one drawn bar.
package org.xclcharts.event.click;

import android.graphics.RectF;

public class BarPosition extends RectPosition {

    public BarPosition(int dataID, int dataChildID, RectF rectF) {
        super(dataID, dataChildID, rectF);
    }
}
