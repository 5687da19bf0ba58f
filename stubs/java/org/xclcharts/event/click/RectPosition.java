// Stand-in for the XCLCharts record of a data item drawn as a rectangle.
package org.xclcharts.event.click;

import android.graphics.RectF;

public class RectPosition extends PositionRecord {

    protected final RectF rectF;

    public RectPosition(int dataID, int dataChildID, RectF rectF) {
        super(dataID, dataChildID);
        this.rectF = rectF;
    }

    public RectF getRectF() {
        return rectF;
    }
}
