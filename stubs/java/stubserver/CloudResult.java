package stubserver;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateFilter;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Part of the app server stand-in (see AppServer): the result database of a cloud query, in the
 * form the app downloads and imports (CloudDbManager.importCloudFromDownload): a "Summary" table
 * (id, analyze_type, isSuccess, finish_time, long_ploygon) and, for each query item of the
 * query's node, the item's vector table with the columns of its fields. Each item is computed
 * from the parcel in the query's param ("range", WKT in lon/lat): an item whose datasource is
 * "parcel" gets the parcel's area mj (square metres), perimeter zc (metres) and centroid zxjd,
 * zxwd; any other datasource names a collection of polygons (wkt and attributes), and the item
 * gets one row per polygon the parcel overlaps, with the polygon's attributes, the overlap area mj
 * and its share bl (percent of the parcel). An item with a time (one year of a multi-year
 * analysis) is named in Summary as name_yyyyMMdd and also gets a picture of those overlaps in its
 * image table (id, date, layer_pic, an empty image_path). The rows written are also kept as text in
 * the query's "report" (each item's name, fields and rows), from which AppServer's export of a cloud
 * analysis (type 1) makes its PDF report. The database is written with Android's
 * SQLite, as the app reads it, so this part runs where the app runs (Robolectric).
 */
class CloudResult {

    /** 为云查询记录 row 写出结果库，row 记下其下载地址；图形无效时不写 */
    static void build(JSONObject row, File dir) {
        try {
            JSONObject param = JSON.parseObject(row.getString("param"));
            Geometry parcel = new WKTReader().read(param.getString("range"));
            List<String> names = AppServer.isEmpty(param.getString("analyzetype")) ? new ArrayList<String>()
                    : Arrays.asList(param.getString("analyzetype").split("[、,]"));
            List<JSONObject> nodes = AppServer.find("cloudItem", Legacy.where("id", row.get("nodeId")));
            if (nodes.isEmpty()) {
                nodes = AppServer.find("cloudItem", new JSONObject());
            }
            File file = new File(dir, row.getString("id") + ".db");
            file.delete();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            String finishTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
            StringBuilder report = new StringBuilder(row.getString("name") + " " + row.getString("tag") + "\n");
            try {
                db.execSQL("create table Summary (id text, analyze_type text, isSuccess integer, finish_time text, long_ploygon integer)");
                for (JSONObject node : nodes) {
                    for (Object o : node.getJSONArray("items")) {
                        JSONObject item = (JSONObject) o;
                        if (names.isEmpty() || names.contains(exchange(item))) {
                            writeItem(db, item, parcel, report.append(item.getString("displayname")).append('\n'));
                            db.execSQL("insert into Summary values (?, ?, 1, ?, 0)",
                                    new Object[]{row.getString("id"), exchange(item), finishTime});
                        }
                    }
                }
            } finally {
                db.close();
            }
            row.put("result", "/files/" + file.getName());
            row.put("dbUrl", row.getString("result"));
            row.put("replyTime", finishTime);
            row.put("report", report.toString());
        } catch (Exception | LinkageError e) {
            // 图形无效，或没有 Android 的 SQLite（单独启动服务时）
            e.printStackTrace();
        }
    }

    /** 一个查询项的结果表 */
    private static void writeItem(SQLiteDatabase db, JSONObject item, Geometry parcel, StringBuilder report) throws Exception {
        JSONObject table = item.getJSONObject("tableContentApp").getJSONObject("vectorTable");
        JSONArray fields = table.getJSONArray("fields");
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            String type = fields.getJSONObject(i).getString("type");
            columns.append(i == 0 ? "" : ", ").append('"').append(fields.getJSONObject(i).getString("name")).append("\" ")
                    .append("int".equals(type) ? "integer" : "double".equals(type) || "number".equals(type) ? "real" : "text");
            marks.append(i == 0 ? "?" : ", ?");
            report.append(i == 0 ? "" : "  ").append(fields.getJSONObject(i).getString("display"));
        }
        report.append('\n');
        db.execSQL("create table \"" + table.getString("name") + "\" (" + columns + ")");
        double area = metres(parcel).getArea();
        List<JSONObject> rows = new ArrayList<>();
        List<Geometry> parts = new ArrayList<>();
        if ("parcel".equals(item.getString("datasource"))) {
            Coordinate centroid = parcel.getCentroid().getCoordinate();
            rows.add(Legacy.where("mj", round(area), "zc", round(metres(parcel).getLength()), "zxjd", centroid.x, "zxwd", centroid.y));
        } else {
            for (JSONObject polygon : AppServer.find(item.getString("datasource"), new JSONObject())) {
                Geometry shape = new WKTReader().read(polygon.getString("wkt"));
                if (shape.intersects(parcel)) {
                    double overlap = metres(shape.intersection(parcel)).getArea();
                    JSONObject values = polygon.clone();
                    values.put("mj", round(overlap));
                    values.put("bl", area > 0 ? round(overlap * 100 / area) : 0);
                    rows.add(values);
                    Geometry part = shape.intersection(parcel);
                    part.setUserData(polygon.getString("dlbm"));
                    parts.add(part);
                }
            }
        }
        if (!AppServer.isEmpty(item.getString("time"))) {
            writeImage(db, item, parts, parcel);
        }
        for (JSONObject values : rows) {
            Object[] args = new Object[fields.size()];
            for (int i = 0; i < fields.size(); i++) {
                args[i] = values.get(fields.getJSONObject(i).getString("name"));
                report.append(i == 0 ? "" : "  ").append(args[i]);
            }
            report.append('\n');
            db.execSQL("insert into \"" + table.getString("name") + "\" values (" + marks + ")", args);
        }
    }

    /** 分析类型：查询项名，有时相（毫秒）的后接"_"与时相日期，与 app 拼出的一致 */
    private static String exchange(JSONObject item) {
        return AppServer.isEmpty(item.getString("time")) ? item.getString("name") : item.getString("name") + "_" + date(item);
    }

    private static String date(JSONObject item) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(item.getLongValue("time")));
    }

    /** 时相项的截图写入其影像表：地块内该年各图斑按地类编码着色，外加地块轮廓 */
    private static void writeImage(SQLiteDatabase db, JSONObject item, List<Geometry> parts, Geometry parcel) throws Exception {
        String table = item.getJSONObject("tableContentApp").getJSONObject("imageTable").getString("name");
        db.execSQL("create table if not exists \"" + table + "\" (id text, date text, layer_pic blob, image_path text)");
        Envelope box = parcel.getEnvelopeInternal();
        double scale = 256 / Math.max(box.getWidth(), box.getHeight());
        AffineTransform toImage = new AffineTransform(scale, 0, 0, -scale, -box.getMinX() * scale, box.getMaxY() * scale);
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (Geometry part : parts) {
            g.setColor(new Color(Color.HSBtoRGB(Math.floorMod(String.valueOf(part.getUserData()).hashCode(), 12) / 12f, 0.6f, 0.9f)));
            g.fill(toImage.createTransformedShape(path(part)));
        }
        g.setColor(Color.RED);
        g.draw(toImage.createTransformedShape(path(parcel)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        db.execSQL("insert into \"" + table + "\" values (?, ?, ?, null)",
                new Object[]{item.getString("id"), date(item), out.toByteArray()});
    }

    /** 图形各面的外环连成的路径 */
    private static Path2D path(Geometry geometry) {
        Path2D path = new Path2D.Double();
        for (int i = 0; i < geometry.getNumGeometries(); i++) {
            if (geometry.getGeometryN(i) instanceof Polygon) {
                Coordinate[] ring = ((Polygon) geometry.getGeometryN(i)).getExteriorRing().getCoordinates();
                path.moveTo(ring[0].x, ring[0].y);
                for (int j = 1; j < ring.length; j++) {
                    path.lineTo(ring[j].x, ring[j].y);
                }
                path.closePath();
            }
        }
        return path;
    }

    /** 经纬度图形换到以其中心为原点的平面（米），用于算面积和长度 */
    static Geometry metres(Geometry geometry) {
        final Coordinate center = geometry.getEnvelopeInternal().centre();
        final double kx = 111320 * Math.cos(Math.toRadians(center.y));
        Geometry copy = (Geometry) geometry.clone();
        copy.apply(new CoordinateFilter() {
            @Override
            public void filter(Coordinate c) {
                c.x = (c.x - center.x) * kx;
                c.y = (c.y - center.y) * 110574;
            }
        });
        copy.geometryChanged();
        return copy;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
