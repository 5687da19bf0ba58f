/*
 * Builds the map drawing styles for plotting: points, lines, polygons and text in set colours,
 * sizes and dash patterns, each kept in a private field of a BaseUIMgr subclass. initGeometryStyle
 * reads the inherited mContext for a drawable bitmap and for DensityUtil.dip2px sizes, so it needs
 * that context set first. Every style except the angle text one is built once here; that one stays
 * a builder.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {
    //点样式
    private PointStyle pointStyle;
    //选中点样式
    private PointStyle selectPointStyle;
    /**
     * Blue point of size 1, set up in initGeometryStyle beside the 10-sized points.
     */
    private PointStyle smallSelPointStyle;
    /**
     * Green point of size 10, built in initGeometryStyle.
     */
    private PointStyle lastPointStyle;
    //面样式
    private PolygonStyle polygonStyle;
    //选中面样式
    private PolygonStyle selPolygonStyle;
    //线样式
    private LineStyle lineStyle;
    /**
     * Solid green line of width 2, built in initGeometryStyle.
     */
    private LineStyle selLineStyle;
    /**
     * Blue width-2 line with a 4-on, 4-off dash pattern, built in initGeometryStyle.
     */
    private LineStyle lastLineStyle;

    /**
     * Stored as a builder, not a built style; initGeometryStyle sets white colour, stroke and font
     * size on it but never calls buildStyle.
     */
    private TextStyleBuilder angleTextStyleBuilder;
    private TextStyle textStyle;

    /**
     * The points and lines in this group share the colour 0xFF379CF4.
     */
    private PointStyle twoLengthPointStyle;
    private PointStyle twoLengthCapturedPointStyle;
    private LineStyle twoLengthLineStyle;


    /**
     * Fills every style field except textStyle's sibling, which is left as angleTextStyleBuilder;
     * calling it again replaces each field with a newly built style.
     */
    private void initGeometryStyle() {
        {
            PointStyleBuilder builder = new PointStyleBuilder();
            // Colours are ARGB ints, so the leading FF makes this red point fully opaque.
            builder.setColor(new Color(0xFFBD2828));
            builder.setSize(10.0f);
            pointStyle = builder.buildStyle();
        }

        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        // Uses a drawable bitmap instead of a flat colour, drawn at size 30, three times the plain
        // points.
        pointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        pointStyleBuilder.setSize(30.0f);
        selectPointStyle = pointStyleBuilder.buildStyle();

        {
            PointStyleBuilder builder = new PointStyleBuilder();
            builder.setColor(new Color(0xFF1AFA29));
            builder.setSize(10.0f);
            lastPointStyle = builder.buildStyle();
        }

        {
            PointStyleBuilder builder = new PointStyleBuilder();
            builder.setColor(new Color(0xFF0000FF));
            builder.setSize(1.0f);
            smallSelPointStyle = builder.buildStyle();
        }

        //线
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(0xFF0000FF));
        lineStyle = lineStyleBuilder.buildStyle();

        //选中线样式
        LineStyleBuilder selLineStyleBuild = new LineStyleBuilder();
        selLineStyleBuild.setWidth(2);
        selLineStyleBuild.setColor(new Color(0xFF00FF00));
        selLineStyle = selLineStyleBuild.buildStyle();

        //最后一段虚线样式
        LineStyleBuilder lastLineStyleBuild = new LineStyleBuilder();
        lastLineStyleBuild.setWidth(2);
        lastLineStyleBuild.setColor(new Color(0xFF0000FF));
        FloatVector vector1 = new FloatVector();
        vector1.add(4.0f);
        vector1.add(4.0f);
        // The two entries set 4 units drawn, then 4 units skipped, repeating along the line.
        lastLineStyleBuild.setDasharray(vector1);
        lastLineStyle = lastLineStyleBuild.buildStyle();


        //面样式
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        // The leading 0x66 alpha is 102 of 255, so the fill is about 40% opaque and the map shows
        // through.
        polygonStyleBuilder.setColor(new Color(0x660066CC));
        polygonStyle = polygonStyleBuilder.buildStyle();

        //选中面样式
        PolygonStyleBuilder selPolygonStyleBuilder = new PolygonStyleBuilder();
        selPolygonStyleBuilder.setColor(new Color(0x66B1D85C));
        selPolygonStyle = selPolygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        // Font size comes from 6 passed through DensityUtil.dip2px with the context, so it depends
        // on the device's screen.
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
        textStyleBuilder.setColor(new Color(0xFFFF0000));
        // With this false, labels stay visible even where they overlap others.
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();

        angleTextStyleBuilder = new TextStyleBuilder();
        // Smaller than textStyle's font, since it is 4 passed through dip2px instead of 6.
        angleTextStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        angleTextStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        angleTextStyleBuilder.setStrokeColor(new Color(0xFFFFFFFF));
        angleTextStyleBuilder.setColor(new Color(0xFFFFFFFF));
        angleTextStyleBuilder.setHideIfOverlapped(false);

        {
            PointStyleBuilder builder = new PointStyleBuilder();
            builder.setColor(new Color(0xFF379CF4));
            builder.setSize(10.0f);
            twoLengthPointStyle = builder.buildStyle();
        }

        PointStyleBuilder twoLengthCapturedPointStyleBuilder = new PointStyleBuilder();
        // Same bitmap and size 30 as selectPointStyle, kept as its own field.
        twoLengthCapturedPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        twoLengthCapturedPointStyleBuilder.setSize(30.0f);
        twoLengthCapturedPointStyle = twoLengthCapturedPointStyleBuilder.buildStyle();

        //线
        LineStyleBuilder twoLengthLineStyleBuilder = new LineStyleBuilder();
        twoLengthLineStyleBuilder.setWidth(2);
        twoLengthLineStyleBuilder.setColor(new Color(0xFF379CF4));
        twoLengthLineStyle = twoLengthLineStyleBuilder.buildStyle();

    }

}
