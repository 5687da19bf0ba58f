/*
 * Turns two kinds of feature files into JTS geometries: a binary shape file read record by record,
 * and a comma-delimited text file whose header, attribute lines and coordinate lines are assembled
 * into multipolygon WKT. On the binary path, readShpFile reads a 100-byte header, then hands each
 * record's content bytes to a render*Geometry decoder that pulls little-endian counts and doubles
 * out with ByteBuffer. On the text path, readTxtFile groups coordinate lines into features and
 * rings, passing each coordinate through createPoint. getWktList then builds one MULTIPOLYGON
 * string per feature, and StrUtil turns each string into a geometry under a CRS id derived from
 * the header.
 */
package com.garralin.cloudquery_leader.util;

import com.alibaba.fastjson.JSONArray;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jcodec.common.StringUtils;

public class ShpTxtUtils {
    /**
     * 把8个字节的串转换成一个double
     */
    public static double bytes2Double(byte[] arr) {
        // Assembles the first eight bytes little-endian, byte i filling bits 8i to 8i+7, then
        // reinterprets the bits as a double; bytes 00 00 00 00 00 00 F0 3F give
        // 0x3FF0000000000000, which is 1.0.
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= ((long) (arr[i] & 0xff)) << (8 * i);
        }
        return Double.longBitsToDouble(value);
    }

    public static int bytesToInt(byte[] src, int offset) {
        // Little-endian int from offset to offset + 3; the & 0xFF masks stop sign extension, so
        // bytes 01 02 00 00 give 1 + 2*256 = 513.
        return (src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24);
    }

    /**
     * @param isCoord true为高斯坐标,false为经纬度
     */
    public static com.vividsolutions.jts.geom.Point createPoint(double x, double y, Boolean isCoord, int cm) {
        // Converts only when both values exceed geographic range and isCoord is true; isCoord is
        // tested last, so a null value fails on unboxing only once both ranges are exceeded. The
        // zone is x / 1000000 truncated: x = 39512345.6 gives zone 39 and easting 512345.6, handed
        // to GeoTransform.gk2Geographic with y.
        if (x > 180 && y > 90 && isCoord) {
            // 横坐标前两位为带号
            int zone = (int) (x / 1000000);
            Coordinate coordinate = GeoTransform.gk2Geographic(new Coordinate(x - zone * 1000000, y), zone);
            x = coordinate.x;
            y = coordinate.y;
        }
        return new GeometryFactory().createPoint(new Coordinate(x, y));
    }

    /**
     * 面要素
     */
    private static List<String> getWktList(JSONArray entry, String geoType) throws Exception {

        // Any type other than 面 or POLYGON, compared ignoring case, throws before any WKT is
        // built.
        if (StringUtils.isEmpty(geoType) || (!geoType.equalsIgnoreCase("面") && !geoType.equalsIgnoreCase("POLYGON"))) {
            throw new Exception("不支持的几何类型");
        }
        // entry holds one array per feature, each feature holds groups, and each group holds point
        // maps with a Double[] under point and a ring id under region.
        List<String> lst = new ArrayList<>();
        for (int i = 0; i < entry.size(); i++) {
            JSONArray sAry = entry.getJSONArray(i);
            String wkt = "MULTIPOLYGON (";
            for (int j = 0; j < sAry.size(); j++) {
                JSONArray jAry = sAry.getJSONArray(j);
                // Each group becomes one polygon opened with ((, and a region change between
                // neighbouring points closes the ring and opens another in the same polygon.
                // Points (1,2),(3,4) in region a and (5,6) in region b give MULTIPOLYGON (((1.0
                // 2.0,3.0 4.0),(5.0 6.0))).
                String polygon = wkt + "((";
                for (int k = 0; k < jAry.size(); k++) {
                    Map<String, Object> point = (Map<String, Object>) jAry.get(k);

                    // A group's first point gets an empty map as predecessor, so it never starts a
                    // new ring; the cast relies on readTxtFile storing HashMaps.
                    Map<String, Object> lastPoint = new HashMap<>();
                    if (k > 0) {
                        lastPoint = (HashMap<String, Object>) jAry.get(k - 1);
                    }
                    //相邻两个元素的region不同，则是另一个点集
                    if (lastPoint.containsKey("region")) {
                        if (!point.get("region").equals(lastPoint.get("region"))) {
                            polygon = polygon.substring(0, polygon.lastIndexOf(",")) + "),(";
                        }
                    }
                    Double[] coor = (Double[]) point.get("point");
                    polygon += coor[0] + " " + coor[1] + ",";
                }
                // Each group needs at least one point, or the first group has no comma to trim and
                // substring throws.
                wkt = polygon.substring(0, polygon.lastIndexOf(",")) + ")),";
            }
            lst.add(wkt.substring(0, wkt.lastIndexOf(",")) + ")");
        }

        return lst;
    }

    private static byte[] read4(FileInputStream input) {
        // Reads one byte per call; end of stream yields -1, stored as 0xFF, and a byte whose read
        // throws stays 0 after the trace is printed.
        byte[] arr = new byte[4];
        for (int i = 0; i < 4; i++) {
            try {
                arr[i] = (byte) input.read();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }


    private static double read8(DataInputStream input) {
        // Same byte-by-byte read as read4 for eight bytes, decoded little-endian through
        // bytes2Double.
        byte[] arr = new byte[8];
        for (int i = 0; i < 8; i++) {
            try {
                arr[i] = (byte) input.read();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes2Double(arr);
    }

    private static double read8(FileInputStream input) {
        byte[] arr = new byte[8];
        for (int i = 0; i < 8; i++) {
            try {
                arr[i] = (byte) input.read();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes2Double(arr);
    }

    public static List<Geometry> readShpFile(File file, Boolean isCoor) {
        // Every exception below is caught and printed, so the caller gets whatever geometries were
        // added before the failure, possibly none.
        List<Geometry> geometryList = new ArrayList<Geometry>();
        try (FileInputStream inputStream = new FileInputStream(file)) {
            byte[] shpFileHead = new byte[100];
            inputStream.read(shpFileHead);
            //获取文件头之shpFileCode long
            ByteBuffer buffer = ByteBuffer.wrap(shpFileHead, 24, 4);
            long shpFileCode = buffer.order(ByteOrder.BIG_ENDIAN).getInt();
            //获取文件头之文件长度
            buffer = ByteBuffer.wrap(shpFileHead, 28, 4);
            long fileLength = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
            //获取文件头之几何类型
            byte version = shpFileHead[32];
            // The byte at offset 32 picks the decoder; any value but 5 throws here and returns an
            // empty list, so every record goes through renderPolygonGeometry.
            if (version != 5) {
                throw new Exception("不支持的几何类型");
            }
            double[] bounds = new double[4];

            for (int i = 0; i < 4; i++) {
                //获取文件头之边界
                buffer = ByteBuffer.wrap(shpFileHead, 4 * 9 + i * 8, 8);
                bounds[i] = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
            }
            //当开始读取记录时，有一个重要数据recordLength
            int geometryRecordHeaderLength = 8;
            byte[] geometryRecordHeader = new byte[geometryRecordHeaderLength];
            long recordNumber;
            int recordLength;

            //开始读取记录
            GeometryFactory geometryFactory = new GeometryFactory();
            // Each record begins with eight bytes holding two big-endian ints, the record number
            // and the content length; the loop ends at end of stream.
            while (inputStream.read(geometryRecordHeader) != -1) {
                //读取记录头信息
                buffer = ByteBuffer.wrap(geometryRecordHeader, 0, 4);
                recordNumber = buffer.order(ByteOrder.BIG_ENDIAN).getInt();
                buffer = ByteBuffer.wrap(geometryRecordHeader, 4, 4);
                recordLength = buffer.order(ByteOrder.BIG_ENDIAN).getInt();
                //只读取记录内容，包括记录的类型
                if (recordLength < 0 || (long) recordLength * 2 > inputStream.available()) {
                    throw new IOException("记录长度无效");
                }
                byte[] geometryRecordContent = new byte[recordLength * 2];
                inputStream.read(geometryRecordContent);
                Geometry geometry = null;
                switch (version) {
                    case 1://点
                        geometry = renderPointGeometry(geometryRecordContent, geometryFactory);
                        geometryList.add(geometry);
                        geometry = renderPolylineGeometry(geometryRecordContent, geometryFactory);
                        break;
                    case 3://线
                        geometry = renderPolylineGeometry(geometryRecordContent, geometryFactory);
                        break;
                    case 5://面
                        geometry = renderPolygonGeometry(geometryRecordContent, geometryFactory);
                        break;
                    default:
                        continue;
                }
                // A record with no parts decodes to null, and that null is added as is.
                geometryList.add(geometry);

            }
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return geometryList;
    }

    /**
     * Returns null when StrUtil.getCrsId finds no CRS id, an empty map when any step throws, and
     * otherwise a map with crsId, geometryList, featureAttrs and headData.
     */
    public static Map<String, Object> readTxtFile(File file, Boolean isCoord) {
        List<Geometry> geometryList = new ArrayList<Geometry>();
        JSONArray lines = new JSONArray();//存放构成面对象的所有点信息
        Map<String, String> prjKqjb = new HashMap<>();//存放坐标信息
        List<Map<String, String>> shuxing = new ArrayList<>();//存放属性信息
        Map<String, Object> m_returnMap=new HashMap<>();
        Map<String,String> shouttou =new HashMap<>();//存放首文件头信息
        // i counts features, so the current one sits at index i - 1 in both lines and shuxing; j
        // is the current group inside it.
        int i = 0;//面下标
        int j = 0;//面下的分组下标
        // Raised at the first attribute line; after it, header keys are ignored and other
        // non-blank lines are read as points.
        Boolean isGeometryStart=false;
        String cjfs = MulFileUtil.getFileCharSet(file);
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), cjfs))) {
            String line = null;
            String[] row_attributein;
            while ((line = bufferedReader.readLine()) != null) {
                //对首文件头信息进行处理、
                if(!isGeometryStart && line.contains("=")){
                    switch (line.split("=")[0]){
                        case "坐标系":
                            prjKqjb.put("坐标系", line.split("=")[1]);
                            break;
                        case "几度分带":
                            prjKqjb.put("几度分带", line.split("=")[1]);
                            break;
                        case "带号":
                            prjKqjb.put("带号", line.split("=")[1]);
                            break;
                        case "格式版本号":shouttou.put("GSBB",line.split("=")[1]);
                            break;
                        case "数据产生单位":shouttou.put("SJCSDW",line.split("=")[1]);
                            break;
                        case "数据产生日期":shouttou.put("SJCSRQ",line.split("=")[1]);
                            break;

                    }
                }
                // A line with @ starts a feature or another group of the previous one; its first
                // seven comma fields go under fixed keys, and fewer fields throw.
                if (line.contains("@")) {
                    i++;
                    Map<String, String> shuxing_item = new HashMap<>();//当前的属性信息
                    row_attributein = line.split(",");
                    shuxing_item.put("JZDSL", row_attributein[0]);
                    shuxing_item.put("ZMJ", row_attributein[1]);
                    shuxing_item.put("DKMC", row_attributein[2]);
                    shuxing_item.put("XMMC", row_attributein[3]);
                    shuxing_item.put("LX", row_attributein[4]);
                    shuxing_item.put("SJTFH", row_attributein[5]);
                    shuxing_item.put("DLMC", row_attributein[6]);
                    // Consecutive attribute lines equal in all fields but JZDSL are one feature:
                    // counts are summed, an empty group is added, i steps back to that feature and
                    // j moves to the new group. For lines A, A, B: A gives i=1, j=0; the second A
                    // merges, giving j=1; B gives i=2, j=0.
                    if (i > 1) {
                        //与上一条属性比较（不含界址点数量）
                        Map<String, String> shuxingItem = shuxing.get(i - 2);
                        // Removing JZDSL from both maps makes equals compare only the other six
                        // fields.
                        String jzsl = shuxingItem.remove("JZDSL");
                        String jzsl_cur = shuxing_item.remove("JZDSL");
                        if (shuxingItem.equals(shuxing_item)) {
                            try {
                                shuxingItem.put("JZDSL", (Integer.parseInt(jzsl) + Integer.parseInt(jzsl_cur)) + "");
                                shuxing.set(i - 2, shuxingItem);
                                lines.getJSONArray(i - 2).add(new JSONArray());
                                i--;
                                j++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {//不是同一块地的图形，依次插入到列表中
                            // No merge, so both counts are restored before the new feature is
                            // appended.
                            shuxingItem.put("JZDSL", jzsl);
                            shuxing_item.put("JZDSL", jzsl_cur);
                            shuxing.add(shuxing_item);
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.add(new JSONArray());
                            lines.add(jsonArray);
                            j=0;
                        }
                    } else {
                        shuxing.add(shuxing_item);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.add(new JSONArray());
                        lines.add(jsonArray);
                        j=0;
                    }
                }

                // Field 1 is the ring id, field 2 y and field 3 x; a missing 几度分带 key makes
                // parseInt throw. The point map lands in group j of feature i - 1, as getWktList
                // expects.
                if (isGeometryStart && !line.contains("@") && !line.trim().isEmpty()) {
                    Point point = createPoint(Double.parseDouble(line.split(",")[3]), Double.parseDouble(line.split(",")[2]), isCoord, Integer.parseInt(prjKqjb.get("几度分带")));
                    Double[] coord = {point.getX(), point.getY()};
                    Map<String, Object> pointMap = new HashMap<>();
                    pointMap.put("point", coord);
                    pointMap.put("region", line.split(",")[1]);
                    lines.getJSONArray(i - 1).getJSONArray(j).add(pointMap);
                }
                // Set only after the line is handled, so header keys are read up to and including
                // the first @ line.
                if (line.contains("@")) {
                    isGeometryStart=true;
                }
            }
            //关闭文件输入流
            bufferedReader.close();
            // The type comes from the first feature's LX field; with no attribute lines get(0)
            // throws and the empty map is returned.
            List<String> wktList = getWktList(lines, shuxing.get(0).get("LX"));
            Integer wkid = StrUtil.getCrsId(prjKqjb);
            if (wkid == null) {
                return null;
            }
            for (String wkt : wktList) {
                // Features are added to lines and shuxing together, so geometryList and
                // featureAttrs line up by index.
                Geometry geometry = StrUtil.wktToGeometry(wkt, wkid);
                geometryList.add(geometry);
            }
            m_returnMap.put("crsId",wkid);
            m_returnMap.put("geometryList",geometryList);
            m_returnMap.put("featureAttrs",shuxing);
            m_returnMap.put("headData",shouttou);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_returnMap;
    }

    /**
     * 解析多点对象
     */
    static Geometry renderMutilPointGeometry(byte[] content, GeometryFactory geometryFactory) {
        // Reads an int at 0, four bounding doubles from 4 to 35, the point count at 36, then 16
        // bytes per point, x before y.
        int index = 0;
        //几何类型
        ByteBuffer buffer = ByteBuffer.wrap(content, index, 4);
        double xMin = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        index += 4;
        double[] bbox = new double[4];
        for (int i = 0; i < bbox.length; i++) {
            buffer = ByteBuffer.wrap(content, index + i * 8, 8);
            bbox[i] = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
        }
        index += 32;
        //获取点对象的个数
        buffer = ByteBuffer.wrap(content, index, 4);
        int numPoint = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        index += 4;
        byte[] pointXY = new byte[content.length - index];
        System.arraycopy(content, index, pointXY, 0, content.length - index);
        //因为X占8个字节，Y占8个字节，所以每个点有16个字节
        int pointXYIndex = 0;
        // Keeps reads inside the array: 3 points need at least 48 bytes after offset 40.
        if (numPoint < 0 || (long) numPoint * 16 > pointXY.length) {
            throw new IllegalArgumentException("点数量无效");
        }
        Point[] points = new Point[numPoint];
        Coordinate coordinate = null;
        Coordinate[] coordinates = null;
        CoordinateArraySequence coordinateArray = null;
        for (int i = 0; i < numPoint; i++) {
            // For all but the last point the buffer is left on the y bytes for the shared read
            // below; the last point's buffer spans the remainder, but getDouble reads only eight
            // bytes.
            if (i < numPoint - 1) {
                buffer = ByteBuffer.wrap(pointXY, pointXYIndex, 8);
                coordinate = new Coordinate();
                coordinate.x = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
                pointXYIndex += 8;
                buffer = ByteBuffer.wrap(pointXY, pointXYIndex, 8);
                pointXYIndex += 8;
            } else {
                buffer = ByteBuffer.wrap(pointXY, pointXYIndex, 8);
                coordinate = new Coordinate();
                coordinate.x = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
                pointXYIndex += 8;
                buffer = ByteBuffer.wrap(pointXY, pointXYIndex, pointXY.length - pointXYIndex);
            }
            coordinate.y = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
            coordinates = new Coordinate[1];
            coordinates[0] = coordinate;
            coordinateArray = new CoordinateArraySequence(coordinates);
            points[i] = new Point(coordinateArray, geometryFactory);
        }
        return new MultiPoint(points, geometryFactory);
    }


    /**
     * 解析点对象
     */
    static Geometry renderPointGeometry(byte[] content, GeometryFactory geometryFactory) {
        // x sits at offset 4 and y at 12, so content needs at least 20 bytes or ByteBuffer.wrap
        // throws IndexOutOfBoundsException.
        int index = 0;
        ByteBuffer buffer = ByteBuffer.wrap(content, index, 4);
        int enumShapeType = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();

        index += 4;
        buffer = ByteBuffer.wrap(content, index, 8);
        double rx = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
        index += 8;
        buffer = ByteBuffer.wrap(content, index, 8);
        double ry = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();

        Coordinate[] coordinates = new Coordinate[1];
        coordinates[0] = new Coordinate(rx, ry);
        CoordinateArraySequence coordinateArray = new CoordinateArraySequence(coordinates);

        return new Point(coordinateArray, geometryFactory);
    }

    /**
     * 解析多边形对象
     */
    static Geometry renderPolygonGeometry(byte[] content, GeometryFactory geometryFactory) {
        // Layout: int at 0, bounding doubles 4 to 35, part count at 36, point total at 40, one int
        // start index per part from 44, then 16 bytes per point.
        int index = 0;
        //几何类型
        ByteBuffer buffer = ByteBuffer.wrap(content, index, 4);
        double xMin = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        index += 4;
        double[] bbox = new double[4];
        for (int i = 0; i < bbox.length; i++) {
            buffer = ByteBuffer.wrap(content, index + i * 8, 8);
            bbox[i] = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
        }
        index += 32;
        buffer = ByteBuffer.wrap(content, index, 4);
        int numParts = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        index += 4;
        buffer = ByteBuffer.wrap(content, index, 4);
        int numPoints = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        index += 4;

        if (numParts < 0 || (long) numParts * 4 > content.length - index) {
            throw new IllegalArgumentException("部件数量无效");
        }
        int[] parts = new int[numParts];
        for (int i = 0; i < parts.length; i++) {
            buffer = ByteBuffer.wrap(content, index + i * 4, 4);
            parts[i] = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        }
        List<LinearRing> rings = new ArrayList<LinearRing>();
        // index moves past the part table inside the size expression, so pointXY starts at the
        // first x.
        byte[] pointXY = new byte[content.length - (index += 4 * numParts)];
        System.arraycopy(content, index, pointXY, 0, content.length - index);
        //x坐标占8个字节，y坐标占8个字节，每个点占16个字节
        int pointXYIndex = 0;
        for (int i = 0; i < parts.length; i++) {
            int numPointsInPart;
            // A part's count is the next start minus its own, the last part's the total minus its
            // start: starts [0, 5] with 9 points give 5 and 4.
            if (i != parts.length - 1) {
                numPointsInPart = parts[i + 1] - parts[i];
            } else {
                numPointsInPart = numPoints - parts[i];
            }
            // Rejects negative counts from unordered starts and counts needing more bytes than
            // remain.
            if (numPointsInPart < 0 || (long) numPointsInPart * 16 > pointXY.length - pointXYIndex) {
                throw new IllegalArgumentException("点数量无效");
            }
            Coordinate[] coordinates = new Coordinate[numPointsInPart];
            Coordinate coordinate = null;
            for (int j = 0; j < coordinates.length; j++) {
                if (j < coordinates.length - 1) {
                    buffer = ByteBuffer.wrap(pointXY, pointXYIndex, 8);
                    coordinate = new Coordinate();
                    coordinate.x = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
                    pointXYIndex += 8;
                    buffer = ByteBuffer.wrap(pointXY, pointXYIndex, 8);
                    coordinate.y = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
                    pointXYIndex += 8;
                } else {
                    buffer = ByteBuffer.wrap(pointXY, pointXYIndex, 8);
                    coordinate = new Coordinate();
                    coordinate.x = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
                    pointXYIndex += 8;
                    buffer = ByteBuffer.wrap(pointXY, pointXYIndex, pointXY.length - pointXYIndex);
                    coordinate.y = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
                    pointXYIndex += 8;
                }
                coordinates[j] = coordinate;
            }
            CoordinateArraySequence coordinateArray = new CoordinateArraySequence(coordinates);
            rings.add(new LinearRing(coordinateArray, geometryFactory));
        }

        // The first part becomes the shell and later parts holes in file order; zero parts gives
        // null.
        LinearRing outerRing = null;
        if (rings.size() > 0) {
            outerRing = rings.remove(0);
            LinearRing[] holes;
            if (rings.size() > 0) {
                holes = rings.toArray(new LinearRing[rings.size()]);
            } else {
                holes = new LinearRing[0];
            }
            return new Polygon(outerRing, holes, geometryFactory);
        }
        return null;

    }


    /**
     * 解析线对象
     */
    static Geometry renderPolylineGeometry(byte[] content, GeometryFactory geometryFactory) {
        // Same layout and part splitting as renderPolygonGeometry, each part becoming a
        // LineString.
        int index = 0;
        //几何类型
        ByteBuffer buffer = ByteBuffer.wrap(content, index, 4);
        double xMin = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        index += 4;
        double[] bbox = new double[4];
        for (int i = 0; i < bbox.length; i++) {
            buffer = ByteBuffer.wrap(content, index + i * 8, 8);
            bbox[i] = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
        }
        index += 32;
        buffer = ByteBuffer.wrap(content, index, 4);
        int numParts = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        index += 4;
        buffer = ByteBuffer.wrap(content, index, 4);
        int numPoints = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        index += 4;

        if (numParts < 0 || (long) numParts * 4 > content.length - index) {
            throw new IllegalArgumentException("部件数量无效");
        }
        int[] parts = new int[numParts];
        for (int i = 0; i < parts.length; i++) {
            buffer = ByteBuffer.wrap(content, index + i * 4, 4);
            parts[i] = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
        }
        List<LineString> rings = new ArrayList<LineString>();
        byte[] pointXY = new byte[content.length - (index += 4 * numParts)];
        System.arraycopy(content, index, pointXY, 0, content.length - index);
        //x坐标占8个字节，y坐标占8个字节，每个点占16个字节
        int pointXYIndex = 0;
        for (int i = 0; i < parts.length; i++) {
            int numPointsInPart;
            if (i != parts.length - 1) {
                numPointsInPart = parts[i + 1] - parts[i];
            } else {
                numPointsInPart = numPoints - parts[i];
            }
            if (numPointsInPart < 0 || (long) numPointsInPart * 16 > pointXY.length - pointXYIndex) {
                throw new IllegalArgumentException("点数量无效");
            }
            Coordinate[] coordinates = new Coordinate[numPointsInPart];
            Coordinate coordinate = null;
            for (int j = 0; j < coordinates.length; j++) {
                if (j < coordinates.length - 1) {
                    buffer = ByteBuffer.wrap(pointXY, pointXYIndex, 8);
                    coordinate = new Coordinate();
                    coordinate.x = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
                    pointXYIndex += 8;
                    buffer = ByteBuffer.wrap(pointXY, pointXYIndex, 8);
                    coordinate.y = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
                    pointXYIndex += 8;
                } else {
                    buffer = ByteBuffer.wrap(pointXY, pointXYIndex, 8);
                    coordinate = new Coordinate();
                    coordinate.x = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
                    pointXYIndex += 8;
                    buffer = ByteBuffer.wrap(pointXY, pointXYIndex, pointXY.length - pointXYIndex);
                    coordinate.y = buffer.order(ByteOrder.LITTLE_ENDIAN).getDouble();
                }
                coordinates[j] = coordinate;
            }
            CoordinateArraySequence coordinateArray = new CoordinateArraySequence(coordinates);
            rings.add(new LineString(coordinateArray, geometryFactory));
        }

        LineString ringLineString = null;
        if (rings.size() > 0) {
            // Only the first part's LineString is returned.
            ringLineString = rings.remove(0);
            return ringLineString;
        }
        return null;

    }

}
