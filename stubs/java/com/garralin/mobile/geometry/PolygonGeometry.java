/*
 * Stand-in for the map SDK's PolygonGeometry (com.garralin.mobile): an outer ring and its holes.
 * The native stand-in asks it to split a polygon along a line (done with JTS).
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.utils.NativeHandles;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;

import java.util.ArrayList;
import java.util.List;

public class PolygonGeometry extends Geometry {
  private final MapPosVector poses;
  private final MapPosVectorVector holes;

  public PolygonGeometry(MapPosVector poses) {
    this(poses, new MapPosVectorVector());
  }

  public PolygonGeometry(MapPosVector poses, MapPosVectorVector holes) {
    this.poses = poses;
    this.holes = holes;
  }

  public static long getCPtr(PolygonGeometry obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }

  public static PolygonGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    return (PolygonGeometry) NativeHandles.take(cPtr);
  }

  public MapPosVector getPoses() {
    return poses;
  }

  public MapPosVectorVector getHoles() {
    return holes;
  }

  @Override
  public MapBounds getBounds() {
    return LineGeometry.boundsOf(poses);
  }

  /**
   * The pieces this polygon falls into when cut along the line: the faces formed by its rings and
   * the line that lie inside it. A line that does not cross it gives one piece or none.
   */
  public PolygonGeometry[] split(LineGeometry line) {
    GeometryFactory factory = new GeometryFactory();
    LinearRing[] holeRings = new LinearRing[(int) holes.size()];
    for (int i = 0; i < holeRings.length; i++) {
      holeRings[i] = factory.createLinearRing(closedRing(holes.get(i)));
    }
    com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(factory.createLinearRing(closedRing(poses)), holeRings);
    MapPosVector linePoses = line.getPoses();
    Coordinate[] lineCoords = new Coordinate[(int) linePoses.size()];
    for (int i = 0; i < lineCoords.length; i++) {
      lineCoords[i] = new Coordinate(linePoses.get(i).getX(), linePoses.get(i).getY());
    }
    List<PolygonGeometry> pieces = new ArrayList<>();
    if (lineCoords.length < 2) {
      return new PolygonGeometry[0];
    }
    Polygonizer polygonizer = new Polygonizer();
    polygonizer.add(polygon.getBoundary().union(factory.createLineString(lineCoords)));
    for (Object face : polygonizer.getPolygons()) {
      com.vividsolutions.jts.geom.Polygon piece = (com.vividsolutions.jts.geom.Polygon) face;
      if (polygon.contains(piece.getInteriorPoint())) {
        MapPosVectorVector pieceHoles = new MapPosVectorVector();
        for (int i = 0; i < piece.getNumInteriorRing(); i++) {
          pieceHoles.add(toPoses(piece.getInteriorRingN(i).getCoordinates()));
        }
        pieces.add(new PolygonGeometry(toPoses(piece.getExteriorRing().getCoordinates()), pieceHoles));
      }
    }
    return pieces.toArray(new PolygonGeometry[0]);
  }

  private static Coordinate[] closedRing(MapPosVector ring) {
    int n = (int) ring.size();
    boolean closed = n > 0 && ring.get(0).getX() == ring.get(n - 1).getX() && ring.get(0).getY() == ring.get(n - 1).getY();
    Coordinate[] coords = new Coordinate[closed ? n : n + 1];
    for (int i = 0; i < n; i++) {
      coords[i] = new Coordinate(ring.get(i).getX(), ring.get(i).getY());
    }
    if (!closed) {
      coords[n] = n > 0 ? coords[0] : new Coordinate(0, 0);
    }
    return coords;
  }

  private static MapPosVector toPoses(Coordinate[] coords) {
    MapPosVector ring = new MapPosVector();
    // The ring's closing point repeats the first and is left out, as in the rings callers build.
    for (int i = 0; i < coords.length - 1; i++) {
      ring.add(new MapPos(coords[i].x, coords[i].y));
    }
    return ring;
  }
}
