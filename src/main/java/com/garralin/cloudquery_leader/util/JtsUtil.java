/*
 * Converts geometries between binary WKB and text WKT using JTS readers and writers, creating new
 * instances on each call. Null or empty input gives null, and so does input that fails to parse,
 * whose error is only printed.
 */
package com.garralin.cloudquery_leader.util;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

public class JtsUtil {

    /**
     * wkb转wkt
     */
    public static final String wkbToWkt(byte[] wkb) {
        if (wkb == null || wkb.length == 0) {
            return null;
        }

        WKBReader wkbr = new WKBReader();
        WKTWriter writer = new WKTWriter();
        try {
            Geometry geom = wkbr.read(wkb);

            if (geom != null) {
                return writer.write(geom);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * wkt转wkb
     */
    public static final byte[] wktToWkb(String wkt) {
        if (wkt == null) {
            return null;
        }

        WKTReader wktr = new WKTReader();
        // The default WKBWriter writes two dimensions, so Z values in the WKT are not carried into
        // the bytes.
        WKBWriter wkbw = new WKBWriter();
        Geometry geom;
        try {
            geom = wktr.read(wkt);

            if (geom != null) {
                return wkbw.write(geom);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }
}
