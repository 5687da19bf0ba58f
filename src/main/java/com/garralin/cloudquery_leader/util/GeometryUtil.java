/*
 * Splits polygon WKT strings with cut lines or cut polygons, and converts between WKT, WKB, JTS
 * geometries, the map SDK's geometries and MapPos lists; it also formats coordinates as
 * degree/minute/second rational strings. The string cut entry points parse with getJtsGeoFromWkt,
 * which strips any SRID prefix first. Polygons with holes are split along their outer ring, and
 * the holes are subtracted afterwards. Each split tries the map SDK's Polygon.split and falls back
 * to a JTS intersection that feeds cut and simpleCutGeometry. Results go into caller-supplied
 * lists, which some methods clear first and others only append to, so the list a caller passes in
 * matters.
 */
package com.garralin.cloudquery_leader.util;

import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.geometry.LineGeometry;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.geometry.WKTGeometryReader;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.VectorElementVector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.TopologyException;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and keeps no state between calls; each call builds its own readers,
 * writers and GeometryFactory.
 */
public class GeometryUtil {

    /**
     * Cuts the geometry given as cutWkt with the parts it shares with originWkt, and appends the
     * resulting WKT pieces to cutedPolys. Nothing is appended when either string fails to parse,
     * and cutWkt itself is appended when the two do not intersect.
     */
    public static void complexCutGeometry(String cutWkt,String originWkt,ArrayList<String> cutedPolys){
        Geometry jtsCut = getJtsGeoFromWkt(cutWkt);//被切
        Geometry jtsOrigin = getJtsGeoFromWkt(originWkt);//用于切的线
        if (jtsCut == null || jtsOrigin == null) {
            return;
        }
        // Only the line parts of this intersection are used below; point or polygon parts of the
        // overlap are ignored.
        Geometry intersection = jtsCut.intersection(jtsOrigin);
        if (intersection == null || intersection.getNumGeometries()==0){
            cutedPolys.add(cutWkt);
            return;
        }
        // Seeded with the whole input so that each line part cuts the pieces left by the previous
        // one.
        List<String> pieces = new ArrayList<>();
        pieces.add(cutWkt);
        int count = intersection.getNumGeometries();
        for (int i = 0; i < count; i++) {
            Geometry child = intersection.getGeometryN(i);
            if (child instanceof LineString) {//与线相交
                //简单切割, 判断是否能切动
                cut(pieces, getJtsGeoWkt(child));
            }
        }
        // If no line part manages to split anything, this still adds the unchanged cutWkt as the
        // single result.
        cutedPolys.addAll(pieces);
    }

    public static List<Geometry> cutGeometry(Polygon polygon, LineString lineString){
        if (polygon == null || lineString == null) {
            return null;
        }
        Geometry intersection = polygon.intersection(lineString);
        if (intersection == null ){
            return null;
        }
        List<Geometry> geometries = new ArrayList<>();
        int count = intersection.getNumGeometries();
        for (int i = 0; i < count; i++) {
            Geometry child = intersection.getGeometryN(i);
            if (!polygon.contains(child)) {
                Log.i("cutTest", "cutGeometry: "+child.getGeometryType());
                Coordinate[] coords = child.getCoordinates();
                if (coords.length >= 2) {
                    Coordinate start = coords[0];
                    Coordinate end = coords[coords.length - 1];
                    Coordinate[] polyCoords = polygon.getCoordinates();
                }
            }
        }
        return geometries;
    }

    /**
     * Replaces every string in polys that simpleCutGeometry can split with its pieces, working in
     * place. Only the first size entries are tried, so pieces appended during this call are not
     * cut again by the same line. The originals are removed afterwards to keep the loop indexes
     * stable, and each remove drops the first equal string.
     */
    private static void cut(List<String> polys, String cutWkt){
        if (CollectionUtil.isEmpty(polys)) {
            return;
        }
        int size = polys.size();
        List<String> removeList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String poly = polys.get(i);
            //简单切割
            List<String> list = simpleCutGeometry(poly, cutWkt);
            if (CollectionUtil.isNotEmpty(list)){
                polys.addAll(list);
                removeList.add(poly);
            }
        }
        if (CollectionUtil.isNotEmpty(removeList)) {
            for (String remove : removeList) {
                polys.remove(remove);
            }
        }
    }

    /**
     * Splits one polygon or multipolygon WKT by one cut line and appends the WKT pieces to
     * cutedList. MultiPolygon members are cut one by one through recursion. A hole-free polygon
     * goes to cutGeometryWithoutHole. A polygon with holes has its outer ring cut alone, and the
     * holes are then subtracted from each piece. Any other geometry type returns true with nothing
     * added.
     */
    public static boolean cutGeometry(String polygon,String cutWkt,List<String> cutedList){
        if (TextUtils.isEmpty(polygon) || TextUtils.isEmpty(cutWkt)) {
            return false;
        }
        Log.i("cutTest", "cutGeometry origin polygon: "+polygon);
        Geometry jtsPolygon = getJtsGeoFromWkt(polygon);
        if (jtsPolygon == null || jtsPolygon.isEmpty()) {
            return false;
        }

        //判断类型，是多多边形的，先分拆处理
        if (jtsPolygon instanceof MultiPolygon) {
            // Each member is cut into a fresh list so that one member's pieces never reach another
            // member's cut.
            MultiPolygon multiPolygon = (MultiPolygon) jtsPolygon;
            int polyNum = multiPolygon.getNumGeometries();
            for (int i = 0; i < polyNum; i++) {
                Geometry child = multiPolygon.getGeometryN(i);
                if (child instanceof Polygon) {
                   List<String> cutedSingle = new ArrayList<>();
                  cutGeometry(getJtsGeoWkt(child), cutWkt, cutedSingle);
                    if (CollectionUtil.isNotEmpty(cutedSingle)) {
                        cutedList.addAll(cutedSingle);
                    }
                }
            }
        }else if(jtsPolygon instanceof Polygon){//中间有洞的，也先分拆再处理
            Polygon polygon1 = (Polygon) jtsPolygon;
            int interiorRingCount = polygon1.getNumInteriorRing();
            // The result comes directly from cutGeometryWithoutHole, which adds the original
            // polygon when it cannot split it and in most cases adds the pieces when it can.
            if (interiorRingCount <= 0) {//单个
               return cutGeometryWithoutHole(polygon, cutWkt, cutedList);
            }else {
                // Collects the pieces of the outer ring alone, treated as a polygon without holes.
                List<String> exterPoly = new ArrayList<>();
                LineString exterStr = polygon1.getExteriorRing();
                Log.i("cutTest", "cutGeometry exter wkt: "+getJtsGeoWkt(exterStr));
                if (exterStr instanceof LinearRing) {
                    LinearRing linearRing = (LinearRing)exterStr;
                    // The ring is rebuilt as a hole-free polygon so that the split never has to
                    // deal with interior rings.
                    Polygon newPolygon = new Polygon(linearRing, null, new GeometryFactory());
                    cutGeometryWithoutHole(getJtsGeoWkt(newPolygon), cutWkt, exterPoly);
                }
                if (CollectionUtil.isEmpty(exterPoly)) {
                    return false;
                }
                // The pieces are added before subtraction because getGeoWithoutInter rewrites
                // cutedList entries in place.
                cutedList.addAll(exterPoly);
                List<String> holes = new ArrayList<>();
                for (int i = 0; i < interiorRingCount; i++) {
                    LineString interStr = polygon1.getInteriorRingN(i);
                    Log.i("cutTest", "cutGeometry inter "+i+" wkt: "+getJtsGeoWkt(interStr));
                    if (interStr instanceof LinearRing){
                        LinearRing linearRing = (LinearRing)interStr;
                        Polygon newPolygon = new Polygon(linearRing, null, new GeometryFactory());
                        holes.add(getJtsGeoWkt(newPolygon));
                    }
                }
                // Each hole ring becomes a polygon, and it is subtracted from every piece in
                // cutedList, including any entries the caller put there before this call.
                if (CollectionUtil.isNotEmpty(holes)) {
                    getGeoWithoutInter(cutedList,holes);
                }
            }
        }
        // Reached for multipolygons and hole polygons whatever the outcome of the inner cuts.
        return true;
    }

    /**
     * Applies several cut lines in turn. cutedList is cleared and seeded with the polygon, and
     * each line is run over every current piece. Example: polygon P and lines L1, L2. L1 gives [A,
     * B]. If L2 splits A into A1 and A2, the list is first [A, B, A1, A2] and then [B, A1, A2]
     * once A is removed.
     */
    public static boolean cutGeometry(String polygon,List<String> cutWkts,List<String> cutedList){
        if (TextUtils.isEmpty(polygon) || CollectionUtil.isEmpty(cutWkts)) {
            return false;
        }
        cutedList.clear();
        cutedList.add(polygon);
        for (String cutWkt : cutWkts) {
            List<String> dianzhui = new ArrayList<>();
            List<String> newList = new ArrayList<>();
            for (String geo : cutedList) {
                List<String> tempCutList = new ArrayList<>();
                cutGeometry(geo,cutWkt,tempCutList);
                // Only a result with more than one entry counts as a split; cutGeometry may return
                // the unchanged piece alone, and that piece stays as it is.
                if (CollectionUtil.isNotEmpty(tempCutList) && tempCutList.size() > 1) {
                    dianzhui.addAll(tempCutList);
                    newList.add(geo);
                }
            }
            // New pieces are added and replaced pieces removed only after the inner loop, because
            // the loop iterates over cutedList itself.
            if (CollectionUtil.isNotEmpty(dianzhui)) {
                cutedList.addAll(dianzhui);
            }
            // removeAll drops every string equal to a replaced piece, including equal strings that
            // came from other pieces.
            if (CollectionUtil.isNotEmpty(newList)) {
                cutedList.removeAll(newList);
            }
        }
        return true;
    }

    /**
     * Runs the multi-line cut on each polygon and gathers all pieces into cutedList. It stops at
     * the first polygon that fails and writes the failure text into error. In that case cutedList
     * still holds the pieces of the polygons before it.
     */
    public static boolean cutGeometry(List<String> polygons,List<String> cutWkts,List<String> cutedList,StringBuffer error){
        error.setLength(0);
        if (CollectionUtil.isEmpty(polygons) || CollectionUtil.isEmpty(cutWkts)) {
            return false;
        }
        //先初始化，全是成功的
        cutedList.clear();
        for (String polygon : polygons) {
            List<String> list = new ArrayList<>();
            boolean ret = cutGeometry(polygon, cutWkts, list);
            if (ret && CollectionUtil.isNotEmpty(list)) {
                cutedList.addAll(list);
            }else {
                // error was emptied on entry, so it only holds a message when false comes from
                // this branch.
                error.append("分割失败");
                return false;
            }
        }
        return true;
    }

    /**
     * Cuts polygon with closed rings instead of lines. Each ring in cutPolys becomes its own
     * result polygon and also a hole in the remainder. The remainder, with the original holes plus
     * all cut rings as holes, is added last. The rings are used as given, with no check that they
     * lie inside the polygon or keep clear of each other.
     */
    public static boolean cutGeometryByPolygon(String polygon,List<List<MapPos>> cutPolys,List<String> cutedList){
        if (TextUtils.isEmpty(polygon) || CollectionUtil.isEmpty(cutPolys)) {
            return false;
        }
        cutedList.clear();
        List<MapPos> posList = new ArrayList<>();
        List<List<MapPos>> subPolys = new ArrayList<>();
        WKTReader reader = new WKTReader();
        Geometry geometry;
        try {
            // The SRID prefix is stripped because WKTReader cannot parse it; any parse error
            // returns false before cutedList is filled.
            geometry = reader.read(wktShapeReplaceSRID(polygon));
        } catch (Exception e) {
            return false;
        }
        // For a MultiPolygon only the first member is read, so the other members are not part of
        // the result.
        getPosList(geometry, posList, subPolys);
        if (CollectionUtil.isEmpty(posList)) {
            return false;
        }
        Coordinate[] shellCoords = new Coordinate[posList.size()];
        for (int i = 0; i < posList.size(); i++) {
            MapPos pos = posList.get(i);
            if (pos != null) {
                shellCoords[i] = new Coordinate(pos.getX(), pos.getY());
            }
        }
        GeometryFactory factory = new GeometryFactory();
        LinearRing shell = factory.createLinearRing(shellCoords);
        //原有的洞和用于切割的多边形都作为洞
        LinearRing[] holes = new LinearRing[subPolys.size() + cutPolys.size()];
        // The original interior rings fill the first subPolys.size() slots, and the cut rings
        // follow at offset subPolys.size().
        for (int i = 0; i < subPolys.size(); i++) {
            List<MapPos> subList = subPolys.get(i);
            Coordinate[] coords = new Coordinate[subList.size()];
            for (int j = 0; j < subList.size(); j++) {
                MapPos pos = subList.get(j);
                coords[j] = new Coordinate(pos.getX(), pos.getY());
            }
            holes[i] = factory.createLinearRing(coords);
        }
        for (int i = 0; i < cutPolys.size(); i++) {
            List<MapPos> cutPoly = cutPolys.get(i);
            if (cutPoly.size() < 2) {
                break;
            }
            MapPos first = cutPoly.get(0);
            MapPos last = cutPoly.get(cutPoly.size() - 1);
            //首尾不同时闭合
            if (first.getX() != last.getX() || first.getY() != last.getY()) {
                // The ring is closed by appending to the caller's own list, so the caller sees its
                // list grow by one point. Example: a square given by four corners gets its first
                // corner appended and becomes five points, which createLinearRing needs to form a
                // closed ring.
                cutPoly.add(first);
            }
            Coordinate[] coords = new Coordinate[cutPoly.size()];
            for (int j = 0; j < cutPoly.size(); j++) {
                MapPos pos = cutPoly.get(j);
                coords[j] = new Coordinate(pos.getX(), pos.getY());
            }
            LinearRing ring = factory.createLinearRing(coords);
            holes[subPolys.size() + i] = ring;
            // JTS Geometry.toString writes WKT, so each cut ring is returned as a polygon string
            // ahead of the remainder.
            cutedList.add(factory.createPolygon(ring).toString());
        }
        cutedList.add(factory.createPolygon(shell, holes).toString());
        return true;
    }

    /**
     * Splits one hole-free polygon WKT by one line WKT and writes into cutedList. The original
     * polygon is added first and removed only once the map SDK split succeeds. On the fallback
     * path the original stays in the list unless cut replaces it. The return value therefore does
     * not tell the caller whether a split happened; callers look at how many entries the list
     * holds.
     */
    private static boolean cutGeometryWithoutHole(String polygon, String cutWkt, List<String> cutedList){
        if (TextUtils.isEmpty(polygon) || TextUtils.isEmpty(cutWkt)) {
            return false;
        }
        Log.i("cutTest", "cutGeometry origin polygon: "+polygon);

        // Only the first polygon the helper returns is split; the color arguments matter only for
        // drawing.
        List<com.garralin.mobile.vectorelements.Polygon> polygonList = MapUtil.getPolygonFromWkt(polygon, Color.RED, Color.GREEN);
        if(polygonList == null){
            return false;
        }
        Line line = MapUtil.getLineFromWkt(cutWkt, 0xFF0000);
        if (line == null) {
            return false;
        }
        // The contains check keeps repeated calls on the same list from adding duplicates.
        if (!cutedList.contains(polygon)) {
            cutedList.add(polygon);
        }
        VectorElementVector newElements = new VectorElementVector();
        StringVector errors = new StringVector();
        com.garralin.mobile.vectorelements.Polygon polygon1 = polygonList.get(0);
        // On success newElements holds the pieces; on failure errors holds the SDK's messages, and
        // the JTS path below is tried.
        boolean cuted = polygon1.split(line, newElements, errors);
        if (cuted) {
            Log.i("cutTest", "cutGeometry cuted count: "+newElements.size());
            for (int i = 0; i < newElements.size(); i++) {
                com.garralin.mobile.geometry.Geometry geometry = newElements.get(i).getGeometry();
                if (geometry != null) {
                    String wkt = getGwGeoWkt(geometry);
                    if (!TextUtils.isEmpty(wkt)) {
                        Log.i("cutTest", "cutGeometry cuted: "+wkt);
                        cutedList.add(wkt);
                    }
                }
            }
            if (cutedList.contains(polygon)) {
                cutedList.remove(polygon);
            }
        }else {
            for (int i = 0; i < errors.size(); i++) {
                String string = errors.get(i);
                Log.e("cutTest", "cutGeometry error: "+string);
            }
            //原来的切割逻辑
            Geometry jtsCut = getJtsGeoFromWkt(polygon);//被切
            // Same approach as complexCutGeometry: every line part of the polygon and line
            // intersection is passed to cut over the whole cutedList.
            Geometry jtsOrigin = getJtsGeoFromWkt(cutWkt);//用于切的线
            if (jtsCut == null || jtsOrigin == null) {
                return false;
            }
            Geometry intersection;
            try {
                // A TopologyException from overlay means no cut, but the polygon added above stays
                // in cutedList.
                intersection = jtsCut.intersection(jtsOrigin);
            }catch (TopologyException e){//拓扑异常，不切割
                return false;
            }
            if (intersection == null || intersection.getNumGeometries()==0 || intersection.isEmpty()){
                return false;
            }else {
                int count = intersection.getNumGeometries();
                for (int i = 0; i < count; i++) {
                    Geometry child = intersection.getGeometryN(i);
                    if (child instanceof LineString) {//与线相交
                        // cut works on every entry in cutedList, so each line part can split
                        // pieces made by the parts before it.
                        cut(cutedList, getJtsGeoWkt(child));
                    }
                }
            }
        }

        return true;
    }

    /**
     * Scales degrees to integer millionths, truncating toward zero. Example: lat 39.9 becomes
     * 39900000 and lon -116.4 becomes -116400000.
     */
    public static GeoPoint getGeoPoint(double lat, double lon) {
        return new GeoPoint((int)(lat * 1E6),(int)(lon * 1E6));
    }

    /**
     * Subtracts every polygon in inter from every polygon in exter, in place. exter.get(i) is read
     * again for each hole, so the subtractions build on one another. A piece that a hole does not
     * touch stays unchanged because of the equals check. A piece that a hole splits can become a
     * MultiPolygon string.
     */
    private static void getGeoWithoutInter(List<String> exter,List<String> inter){
        if (CollectionUtil.isEmpty(exter) || CollectionUtil.isEmpty(inter)) {
            return;
        }
        for (int i = 0; i < exter.size(); i++) {
            for (int j = 0; j < inter.size(); j++) {
                String exerStr = exter.get(i);
                String interStr = inter.get(j);
                Geometry jtsExter = GeometryUtil.getJtsGeoFromWkt(exerStr);
                Geometry jtsInter = GeometryUtil.getJtsGeoFromWkt(interStr);
                if (jtsExter != null  && !jtsExter.isEmpty()
                    && jtsInter != null && !jtsInter.isEmpty()) {
                    try {
                        // The result is kept only when it is non-empty and differs from the piece;
                        // a hole covering the whole piece gives an empty result, so the piece
                        // stays unchanged.
                        Geometry difference = jtsExter.difference(jtsInter);
                        if (difference != null && !difference.isEmpty() && !jtsExter.equals(difference)) {
                            String newWkt = getJtsGeoWkt(difference);
                            if (!TextUtils.isEmpty(newWkt)) {
                                exter.set(i, newWkt);
                            }
                        }
                    }catch (TopologyException e){//拓扑异常，缓冲下再做差值试试
                        // Retries the difference on both shapes after a tiny buffer, which often
                        // gets past the robustness failure. An exception here is not caught.
                        Geometry bufferA = jtsExter.buffer(1e-12);
                        Geometry bufferB = jtsInter.buffer(1e-12);
                        Geometry difference = bufferA.difference(bufferB);
                        if (difference != null && !difference.isEmpty() && !jtsExter.equals(difference)) {
                            String newWkt = getJtsGeoWkt(difference);
                            if (!TextUtils.isEmpty(newWkt)) {
                                exter.set(i, newWkt);
                            }
                        }
                    }

                }

            }
        }
    }

    /**
     * Parses WKT into the map SDK's geometry and returns null on empty input or any parse error.
     * The string goes through unchanged, so no SRID prefix is stripped here.
     */
    public static com.garralin.mobile.geometry.Geometry getGwGeoFromWkt(String wkt){
        if (TextUtils.isEmpty(wkt)) {
            return null;
        }
        try {
            WKTGeometryReader reader = new WKTGeometryReader();
            return reader.readGeometry(wkt);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts SDK polygon and line geometries to JTS WKT through their position lists; any other
     * type gives null. For polygons only getPoses is read, which is the outer ring, so holes are
     * not carried into the WKT.
     */
    public static String getGwGeoWkt(com.garralin.mobile.geometry.Geometry geometry){
        if (geometry == null) {
            return null;
        }
        if (geometry instanceof PolygonGeometry) {
            PolygonGeometry polygonGeometry = (PolygonGeometry) geometry;
            // getWktPolygonByPos appends the first position again, so the ring closes whether or
            // not the SDK repeats it.
            MapPosVector mapPos = polygonGeometry.getPoses();
            List<MapPos> posList = new ArrayList<>();
            for (int i = 0; i < mapPos.size(); i++) {
                MapPos pos = mapPos.get(i);
                posList.add(pos);
                Log.i("cutTest", "getGwGeoWkt polygon: "+pos.getX()+", "+pos.getY());
            }
            Polygon polygon = getWktPolygonByPos(posList);
            if (polygon == null) {
                return null;
            }
            return getJtsGeoWkt(polygon);
        }else if(geometry instanceof LineGeometry){
            // getWktLineByPos also appends the first position, so the written line ends where it
            // started.
            LineGeometry lineGeometry = (LineGeometry)geometry;
            MapPosVector mapPos = lineGeometry.getPoses();
            List<MapPos> posList = new ArrayList<>();
            for (int i = 0; i < mapPos.size(); i++) {
                MapPos pos = mapPos.get(i);
                posList.add(pos);
            }
            LineString lineString = getWktLineByPos(posList);
            if (lineString == null) {
                return null;
            }
            return getJtsGeoWkt(lineString);
        }
        return null;
    }

    /**
     * Converts JTS to the SDK by way of WKT text; null at any step gives null.
     */
    public static com.garralin.mobile.geometry.Geometry getGwGeomFromJtsGeo(Geometry geometry){
        if (geometry == null) {
            return null;
        }
        String wktFromWkb = getJtsGeoWkt(geometry);
        if (TextUtils.isEmpty(wktFromWkb)) {
            return null;
        }
        return getGwGeoFromWkt(wktFromWkb);
    }

    /**
     * The reverse conversion, also through WKT, so it inherits getGwGeoWkt's limits: holes are
     * dropped and only polygons and lines are handled.
     */
    public static Geometry getJtsGeoFromGwGeo(com.garralin.mobile.geometry.Geometry gwGeometry){
        if (gwGeometry == null) {
            return null;
        }
        String wkt = getGwGeoWkt(gwGeometry);
        if (TextUtils.isEmpty(wkt)) {
            return null;
        }
        return getJtsGeoFromWkt(wkt);
    }

    /**
     * Returns null for empty text or a ParseException; the SRID prefix is stripped before parsing.
     */
    public static Geometry getJtsGeoFromWkt(String wkt){
        if (TextUtils.isEmpty(wkt)) {
            return null;
        }
        WKTReader reader = new WKTReader();
        try {
            return reader.read(wktShapeReplaceSRID(wkt));
        } catch (ParseException e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Writes WKT with a new WKTWriter each call and returns null on any exception.
     */
    public static String getJtsGeoWkt(Geometry geometry){
        if (geometry == null)
            return null;
        try {
            WKTWriter mMultiWriter = new WKTWriter();
            return mMultiWriter.write(geometry);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills posList with the outer ring and subPolys with one list per interior ring. Both lists
     * are cleared first, except when geometry is null. A MultiPolygon uses only its first member.
     * Any other type puts all its coordinates into posList and leaves subPolys empty.
     */
    public static void getPosList(Geometry geometry,List<MapPos> posList,List<List<MapPos>> subPolys) {
        if (geometry == null) {
            return;
        }
        posList.clear();
        subPolys.clear();
        String type = geometry.getGeometryType();
        if (type.equalsIgnoreCase("Polygon")) {
            Polygon polygon = (Polygon) geometry;
            Coordinate[] posArray = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < posArray.length; i++) {
                Coordinate point = posArray[i];
                posList.add(new MapPos(point.x, point.y));
            }

            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                List<MapPos> subList = new ArrayList<>();
                posArray = polygon.getInteriorRingN(i).getCoordinates();
                for (int j = 0; j < posArray.length; j++) {
                    Coordinate point = posArray[j];
                    subList.add(new MapPos(point.x, point.y));
                }
                // Interior rings with no coordinates are skipped, so subPolys indexes may not
                // match JTS interior ring indexes.
                if (subList.size() > 0) {
                    subPolys.add(subList);
                }
            }
        } else if (type.equalsIgnoreCase("MultiPolygon")) {
            MultiPolygon mpolygon = (MultiPolygon) geometry;
            if (mpolygon.getNumGeometries() > 0) {
                Geometry subGeo = mpolygon.getGeometryN(0);
                getPosList(subGeo, posList, subPolys);
            }
        } else {
            Coordinate[] posArray = geometry.getCoordinates();
            if (posArray != null) {
                for (int i = 0; i < posArray.length; i++) {
                    Coordinate point = posArray[i];
                    posList.add(new MapPos(point.x, point.y));
                }
            }
        }
    }

    /**
     * Adds one entry per polygon to mapPoss, keyed by its outer ring positions with its hole lists
     * as the value. Unlike the list version, mapPoss is not cleared, and every MultiPolygon member
     * is added through recursion. Other types add their coordinates as the key with an empty hole
     * list.
     */
    public static void getPosList(Geometry geometry,Map<List<MapPos>,List<List<MapPos>>> mapPoss) {
        if (geometry == null) {
            return ;
        }
        if (mapPoss == null) {
            return;
        }
        String type = geometry.getGeometryType();
        if (type.equalsIgnoreCase("Polygon")) {
            List<MapPos> posLists = new ArrayList<>();
            List<List<MapPos>> subPolys = new ArrayList<>();
            Polygon polygon = (Polygon)geometry;
            Coordinate[] posArray = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < posArray.length; i++) {
                Coordinate point = posArray[i];
                posLists.add(new MapPos(point.x, point.y));
            }

            for(int i = 0; i < polygon.getNumInteriorRing(); i++){
                List<MapPos> subList = new ArrayList<>();
                posArray = polygon.getInteriorRingN(i).getCoordinates();
                for(int j = 0; j < posArray.length; j++){
                    Coordinate point = posArray[j];
                    subList.add(new MapPos(point.x, point.y));
                }
                if(subList.size() > 0){
                    subPolys.add(subList);
                }
            }
            mapPoss.put(posLists,subPolys);
        }else if(type.equalsIgnoreCase("MultiPolygon")){
            MultiPolygon mpolygon = (MultiPolygon)geometry;
            int numGeometries = mpolygon.getNumGeometries();
            for (int i = 0; i < numGeometries; i++) {
                Geometry subGeo = mpolygon.getGeometryN(i);
                getPosList(subGeo,mapPoss);
            }
        } else {
            List<MapPos> posLists = new ArrayList<>();
            List<List<MapPos>> subPolys = new ArrayList<>();
            Coordinate[] posArray = geometry.getCoordinates();
            if(posArray != null){
                for(int i = 0; i < posArray.length; i++){
                    Coordinate point = posArray[i];
                    posLists.add(new MapPos(point.x, point.y));
                }
            }
            mapPoss.put(posLists,subPolys);
        }
    }

    /**
     * Turns a position list into WKT by its size. Four or more positions become a polygon, one
     * position becomes a point, and zero, two or three positions give null.
     */
    public static String getWktFromMapPosList(List<MapPos> posList){
        if (posList == null) {
            return null;
        }
        // The polygon path appends the first position again, so four corners become a
        // five-coordinate ring.
        if(posList.size()>=4){
            Polygon polygon = getWktPolygonByPos(posList);
            if (polygon == null) {
                return null;
            }
            return getJtsGeoWkt(polygon);
        }else if(posList.size() == 1){
            Point point = getWktPointByPos(posList.get(0));
            if (point == null) {
                return null;
            }
            return getJtsGeoWkt(point);
        }
        return null;
    }

    /**
     * Parses WKT, with the SRID prefix stripped, and writes it as WKB with the default WKBWriter
     * settings; any failure returns null.
     */
    public static byte[] getWkbFromWkt(String wkt) {
        if (TextUtils.isEmpty(wkt)) {
            return null;
        }
        WKTReader reader = new WKTReader();
        try {
            Geometry geometry = reader.read(wktShapeReplaceSRID(wkt));
            WKBWriter wkbWriter = new WKBWriter();
            return wkbWriter.write(geometry);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverse of getWkbFromWkt; null or zero-length input returns null without parsing.
     */
    public static String getWktFromWkb(byte[] wkb){
        if (wkb == null || wkb.length == 0) {
            return null;
        }
        WKBReader reader = new WKBReader();
        try {
            Geometry geometry = reader.read(wkb);
            WKTWriter mMultiWriter = new WKTWriter();
            return mMultiWriter.write(geometry);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a LineString from the positions and appends the first coordinate at the end. Example:
     * A, B, C gives A, B, C, A. An empty list throws, because coord[0] is read as the closing
     * point.
     */
    public static LineString getWktLineByPos(List<MapPos> geoPoints) {
        Coordinate coord[] = new Coordinate[geoPoints.size() + 1];
        for (int i = 0; i < geoPoints.size(); i++) {
            coord[i] = new Coordinate(geoPoints.get(i).getX(), geoPoints.get(i).getY());
        }
        // keep border and region coordinates same
        coord[geoPoints.size()] = coord[0];
        GeometryFactory fact = new GeometryFactory();
        return fact.createLineString(coord);
    }

    public static Point getWktPointByPos(MapPos geoPoint) {
        Coordinate coord = new Coordinate(geoPoint.getX(), geoPoint.getY());
        GeometryFactory factory = new GeometryFactory();
        return factory.createPoint(coord);
    }

    /**
     * Builds a hole-free polygon whose ring is the positions plus the first one again. If the list
     * is already closed, the first point appears twice at the end. Any factory error, such as a
     * ring too short to close, is logged and returns null.
     */
    public static Polygon getWktPolygonByPos(List<MapPos> geoPoints) {
        Coordinate coord[] = new Coordinate[geoPoints.size() + 1];
        for (int i = 0; i < geoPoints.size(); i++) {
            coord[i] = new Coordinate(geoPoints.get(i).getX(), geoPoints.get(i).getY());
        }
        // keep border and region coordinates same
        coord[geoPoints.size()] = coord[0];
        GeometryFactory factory = new GeometryFactory();
        try {
            LinearRing ring = factory.createLinearRing(coord);
            LinearRing holes[] = null; // use LinearRing[] to represent holes
            return factory.createPolygon(ring, holes);
        }catch (Exception e){
            Log.d("GeometryUtil", "getWktPolygonByPos: "+e.getMessage());
            return null;
        }
    }

    /**
     * Splits a polygon WKT by a line WKT with the map SDK and returns the piece WKTs. It returns
     * null for empty input or when either side cannot be built. It returns an empty list when
     * nothing splits and every polygon has holes. When a split fails on a polygon without holes,
     * the original WKT stands in as that polygon's only result.
     */
    public static List<String> simpleCutGeometry(String polygon,String cutWkt){
        if (TextUtils.isEmpty(polygon) || TextUtils.isEmpty(cutWkt)) {
            return null;
        }
        List<com.garralin.mobile.vectorelements.Polygon> polygonList = MapUtil.getPolygonFromWkt(polygon, Color.RED, Color.GREEN);
        if(polygonList == null || polygonList.size() == 0){
            return null;
        }
        Line line = MapUtil.getLineFromWkt(cutWkt, 0xFF0000);
        if (line == null) {
            return null;
        }
        List<String> wkts = new ArrayList<>();
        // Every polygon the helper returns is split by the same line, and the results are joined
        // in order.
        for (com.garralin.mobile.vectorelements.Polygon polygon1 : polygonList) {
            List<String> subList = new ArrayList<>();
            VectorElementVector newElements = new VectorElementVector();
            StringVector errors = new StringVector();
            // Pieces go through getGwGeoWkt, which keeps only outer rings.
            boolean cuted = polygon1.split(line, newElements, errors);
            if (cuted) {
                Log.i("cutTest", "cutGeometry: "+newElements.size());
                for (int i = 0; i < newElements.size(); i++) {
                    com.garralin.mobile.geometry.Geometry geometry = newElements.get(i).getGeometry();
                    if (geometry != null) {
                        String wkt = getGwGeoWkt(geometry);
                        if (!TextUtils.isEmpty(wkt)) {
                            subList.add(wkt);
                        }
                    }
                }
            }else {
                // A polygon with holes that fails to split adds nothing. This empty result tells
                // cut not to replace the polygon, while a hole-free one returns its own WKT.
                MapPosVectorVector holes = polygon1.getHoles();
                if (holes == null || holes.isEmpty()) {
                    subList.add(polygon);
                }
            }

            if (CollectionUtil.isNotEmpty(subList)) {
                wkts.addAll(subList);
            }
        }
        return wkts;
    }

    /**
     * Strips an EWKT prefix before JTS reads the text, because WKTReader does not accept it.
     * Example: "SRID=N;POINT (1 2)" becomes "POINT (1 2)". The prefix check ignores case. Text
     * without a semicolon is returned unchanged.
     */
    public static String wktShapeReplaceSRID(String wkt){
        //千万不能用JTS读取带SRID的，这写法不兼容，如下是替换掉
        if (!TextUtils.isEmpty(wkt) && wkt.contains(";") && wkt.toUpperCase().startsWith("SRID=")) {
            // Only the second part of the split is kept, so anything after a second semicolon is
            // lost.
            wkt = wkt.split(";")[1];
        }
        return wkt;
    }

    /**
     * Builds a rational degree, minute, second string. f is the whole degrees, d the fraction, f1
     * the whole minutes, and 3600*d - 60*f1 the leftover seconds, each scaled by a fixed
     * denominator. Example: 30.5 gives f=30, d=0.5, f1=30 and leftover 0, so the result is
     * "30000000/1000000,3000000/100000,0/65540".
     */
    public static String convertLatToDMS(double value){
        StringBuilder stringBuilder=new StringBuilder();
        // Math.floor rounds negative input down, so -30.5 yields degrees -31 with fraction 0.5.
        float f = (float) Math.floor(value);
        double d = value-f;
        float f1=(float) Math.floor(d*60);
        int degree=(int)(1000000*f);
        stringBuilder.append(degree);
        stringBuilder.append("/1000000,");
        int minutes=(int)(100000*f1);
        stringBuilder.append(minutes);
        stringBuilder.append("/100000,");
        // The leftover seconds are cast to float before scaling, so sub-second digits are limited
        // to float precision.
        int seconds=(int)(65540.0*(float) (3600*d-60*f1));
        stringBuilder.append(seconds);
        stringBuilder.append("/65540");
        Log.d("exiftest", "convertLatToDMS: origin:"+value+", converted: "+stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Same split into degrees, minutes and seconds as convertLatToDMS, with other fixed
     * denominators. Example: 120.25 gives f=120, d=0.25, f1=15 and leftover 0, so the result is
     * "12000000/100000,983100/65540,0/33685504".
     */
    public static String convertLonToDMS(double value){
        StringBuilder stringBuilder=new StringBuilder();
        float f = (float) Math.floor(value);
        double d = value-f;
        float f1=(float) Math.floor(d*60);
        int degree=(int)(100000*f);
        stringBuilder.append(degree);
        stringBuilder.append("/100000,");
        int minutes=(int)(65540* f1);//minutes
        stringBuilder.append(minutes);
        stringBuilder.append("/65540,");

        // The leftover is below 60, so the scaled value stays under about 2.02e9 and fits in an
        // int.
        int seconds=(int)(33685504.0* (float) (3600*d-60*f1));
        stringBuilder.append(seconds);
        stringBuilder.append("/33685504");
        Log.d("exiftest", "convertLonToDMS: origin:"+value+", converted: "+stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * The sign is dropped with Math.abs, so hemisphere or direction has to be kept elsewhere.
     * Degrees and minutes are written over 1, and seconds are written in hundred-thousandths,
     * truncated. Example: 30.5 gives "30/1,30/1,0/100000".
     */
    public static String convertLonLatToDMS(double coord){
        double coordinate = Math.abs(coord);
        // FORMAT_SECONDS yields "degrees:minutes:seconds", so split(":") gives three parts.
        String stringDms = Location.convert(coordinate, Location.FORMAT_SECONDS);
        String[] splitDegree = stringDms.split(":");

        // Location.convert formats with the default locale, which may use a decimal comma, so the
        // comma is swapped for a dot before parsing.
        double secondValue = Double.parseDouble(splitDegree[2].replace(',', '.'));
        int intSecond = (int)(secondValue*100000);
        stringDms = splitDegree[0] + "/1," + splitDegree[1] + "/1,"+intSecond + "/100000";
        return stringDms;
    }
}
