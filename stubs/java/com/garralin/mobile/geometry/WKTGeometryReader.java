/*
 * Stand-in for the map SDK's WKTGeometryReader (com.garralin.mobile): reads well-known text into
 * map geometries (parsing done with JTS).
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.List;

public class WKTGeometryReader {

  public Geometry readGeometry(String wkt) {
    try {
      return convert(new WKTReader().read(wkt));
    } catch (ParseException e) {
      throw new IllegalArgumentException("WKTGeometryReader: " + e.getMessage(), e);
    }
  }

  private static Geometry convert(com.vividsolutions.jts.geom.Geometry geometry) {
    if (geometry instanceof Point) {
      Coordinate c = geometry.getCoordinate();
      return new PointGeometry(new MapPos(c.x, c.y, Double.isNaN(c.z) ? 0 : c.z));
    }
    if (geometry instanceof LineString) {
      return new LineGeometry(toPoses(geometry.getCoordinates(), false));
    }
    if (geometry instanceof Polygon) {
      Polygon polygon = (Polygon) geometry;
      MapPosVectorVector holes = new MapPosVectorVector();
      for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
        holes.add(toPoses(polygon.getInteriorRingN(i).getCoordinates(), true));
      }
      return new PolygonGeometry(toPoses(polygon.getExteriorRing().getCoordinates(), true), holes);
    }
    List<Geometry> parts = new ArrayList<>();
    for (int i = 0; i < geometry.getNumGeometries(); i++) {
      parts.add(convert(geometry.getGeometryN(i)));
    }
    return new MultiGeometry(parts);
  }

  private static MapPosVector toPoses(Coordinate[] coords, boolean ring) {
    MapPosVector poses = new MapPosVector();
    // A ring's last point repeats its first and is left out.
    int n = ring && coords.length > 1 ? coords.length - 1 : coords.length;
    for (int i = 0; i < n; i++) {
      poses.add(new MapPos(coords[i].x, coords[i].y, Double.isNaN(coords[i].z) ? 0 : coords[i].z));
    }
    return poses;
  }
}
