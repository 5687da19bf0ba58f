/*
 * Maps the 坐标系 header entry of a coordinate file to a spatial reference code, and parses WKT text
 * into JTS geometries tagged with a given SRID.
 */
package com.garralin.cloudquery_leader.util;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.Map;

/**
 * 坐标文件（txt）的坐标系与图形
 */
public class StrUtil {
    /**
     * 由首文件头的"坐标系"得到坐标系代码：2000国家大地坐标系为 4490，其它返回 null
     */
    public static Integer getCrsId(Map<String, String> prjKqjb) {
        String crs = prjKqjb.get("坐标系");
        // Any value containing 2000 maps to 4490; a missing entry or any other value gives null,
        // so callers must handle a null code.
        if (crs != null && crs.contains("2000")) {
            return 4490;
        }
        return null;
    }

    public static Geometry wktToGeometry(String wkt, int wkid) throws ParseException {
        // WKTReader throws ParseException on malformed text; setSRID only tags the geometry and
        // does not transform its coordinates.
        Geometry geometry = new WKTReader().read(wkt);
        geometry.setSRID(wkid);
        return geometry;
    }
}
