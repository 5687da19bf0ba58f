// Stand-in for the XCLCharts record of where one data item was drawn: its series and index.
package org.xclcharts.event.click;

public class PositionRecord {

    protected final int dataID;
    protected final int dataChildID;

    public PositionRecord(int dataID, int dataChildID) {
        this.dataID = dataID;
        this.dataChildID = dataChildID;
    }

    public int getDataID() {
        return dataID;
    }

    public int getDataChildID() {
        return dataChildID;
    }
}
