// Stand-in for the XCLCharts style choices the app names.
package org.xclcharts.renderer;

public class XEnum {

    public enum SliceLabelStyle { BROKENLINE }

    public enum LabelLinePoint { NONE }

    public enum DotStyle { RECT }

    public enum DyLineStyle { BackwardDiagonal }

    public enum Direction { HORIZONTAL }
}
