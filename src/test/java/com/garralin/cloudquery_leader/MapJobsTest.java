/*
 * Checks the main map's tools, logging in as AppDriver.USER before each test: base map and layer
 * switches, measuring, splitting parcels, place search, points of interest, offline layers and a
 * USB location probe. Positions are given in WGS84 around a square field 0.001° on a side at LON,
 * LAT and turned into screen taps through the map projection, so focus and zoom must put the point
 * on screen first. Results are read from the map's vector layers, AppServer rows, static app
 * fields, or activities built by Robolectric. Several tests read private fields by reflection or
 * point static URLs at local servers.
 */
package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.net.NetBaseContanst;

import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.interestpoint.InterestGroupDetailActivity;
import com.garralin.cloudquery_leader.interestpoint.InterestMainActivity;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.db.InterestDbManager;
import com.garralin.cloudquery_leader.interestpoint.mgr.InterestPointShowMap;
import com.garralin.cloudquery_leader.location.GwFixStatus;
import com.garralin.cloudquery_leader.location.GwLocation;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.offline.OfflineLayerActivity;
import com.garralin.cloudquery_leader.offlinemap.TMapType;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.lanlanix.LanlaNixUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElementVector;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;
import com.lanlanix.device.UsbSerialDevice;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.AppServer;
import stubserver.PlaceSearch;

/** The main map, layers, measuring and splitting, offline maps, search, points of interest, the precise location device. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    // 南昌的一块田：经差、纬差各 0.001 度
    private static final double LON = 115.900, LAT = 28.680, D = 0.001;

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        // Each test starts on the main screen of a fresh login.
        main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /** The layer button switches the base map to online imagery and back; the choice is kept. */
    @Test
    public void mainMapSwitchesBaseMap() {
        // The vector map is the starting type.
        assertEquals(TMapType.MAP_TYPE_VEC, main.getCurMapType());
        main.findViewById(R.id.map_layer_iv).performClick();
        View image = main.findViewById(R.id.layerSwitch_image);
        image.performClick();
        assertEquals(TMapType.MAP_TYPE_IMG_ONLINE, main.getCurMapType());
        assertTrue(image.isSelected());
        // Kept in the user preferences under SP_MAP_TYPE, read with 0 as the default when unset.
        assertEquals(TMapType.MAP_TYPE_IMG_ONLINE, SharedPrefrencesUtil.getData(main, "user", Constant_SharedPreference.SP_MAP_TYPE, 0));
        main.findViewById(R.id.layerSwitch_vector).performClick();
        assertEquals(TMapType.MAP_TYPE_VEC, main.getCurMapType());
        assertFalse(image.isSelected());
    }

    /** The layer panel turns the points-of-interest layer off and on. */
    @Test
    public void layerPanelTurnsInterestLayerOffAndOn() {
        main.findViewById(R.id.map_layer_iv).performClick();
        View poi = main.findViewById(R.id.event_intpoint);
        // m_layerIntPoints is static on MapMgr, so its visibility is read without a MapMgr
        // instance.
        assertTrue(MapMgr.m_layerIntPoints.isVisible());
        poi.performClick();
        assertFalse(MapMgr.m_layerIntPoints.isVisible());
        assertFalse(poi.isSelected());
        poi.performClick();
        assertTrue(MapMgr.m_layerIntPoints.isVisible());
    }

    /** Four taps around a field give its true side lengths, area and perimeter. */
    @Test
    public void measureGivesTrueLengthsAndArea() {
        main.findViewById(R.id.map_measure_iv).performClick();
        // Centred on the field at zoom 17 so all four corners are on screen for the taps.
        main.getMapView().setFocusPos(main.getProjection().fromWgs84(new MapPos(LON + D / 2, LAT + D / 2)), 0);
        main.getMapView().setZoom(17, 0);
        tap(LON, LAT);
        tap(LON + D, LAT);
        tap(LON + D, LAT + D);
        tap(LON, LAT + D);
        List<String> texts = mapTexts();
        // WGS84 椭球面上的测地线值：东西边 97.737 米，南北边 110.831 米，面积 10832.25 平方米（差不过万分之一）
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> geodesic(number(t, "^([\\d.]+)米$"), 97.737)));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> geodesic(number(t, "^([\\d.]+)米$"), 110.831)));
        String area = texts.stream().filter(t -> t.startsWith("面积")).findFirst().orElse("");
        assertTrue(area, geodesic(number(area, "面积：([\\d.]+)平方米"), 10832.25));
        // The perimeter is the four sides: 2 × 110.831 for the north-south sides plus the two
        // east-west sides, which sum to about 195.473, the north one a little shorter at the
        // higher latitude.
        assertTrue(area, geodesic(number(area, "周长：([\\d.]+)米"), 417.135));
    }

    /** A line drawn across a parcel splits it in two halves that together make the parcel. */
    @Test
    public void splitCutsParcelInTwo() throws Exception {
        // The field as a closed WKT ring, counter-clockwise from the south-west corner.
        String wkt = "POLYGON((" + LON + " " + LAT + ", " + (LON + D) + " " + LAT + ", " + (LON + D) + " " + (LAT + D) + ", "
                + LON + " " + (LAT + D) + ", " + LON + " " + LAT + "))";
        List<List<String>> result = new ArrayList<>();
        main.uiMgr.getGeometrySplitMgr().showLayout(wkt, result::add);
        // The cut runs at mid-longitude from D/4 below to D/4 above the field, so it crosses both
        // the south and north edges.
        tap(LON + D / 2, LAT - D / 4);
        tap(LON + D / 2, LAT + D * 5 / 4);
        main.findViewById(R.id.geometry_split_finish).performClick();
        // One callback, carrying the WKTs of the two parts.
        assertEquals(1, result.size());
        assertEquals(2, result.get(0).size());
        Geometry parcel = new WKTReader().read(wkt);
        Geometry first = new WKTReader().read(result.get(0).get(0));
        Geometry second = new WKTReader().read(result.get(0).get(1));
        // Areas are in square degrees; each half must be within 0.1 % of the field's area of its
        // true half.
        assertEquals(parcel.getArea() / 2, first.getArea(), parcel.getArea() * 1e-3);
        assertEquals(parcel.getArea() / 2, second.getArea(), parcel.getArea() * 1e-3);
        // The union of the parts differs from the field by under a millionth of its area, which
        // rules out gaps and overlaps.
        assertTrue(first.union(second).symDifference(parcel).getArea() < parcel.getArea() * 1e-6);
    }

    /** The search box finds a place by name and lists it with its address. */
    @Test
    public void searchFindsPlace() throws Exception {
        // 地名搜索的地址指向本机的替身
        PlaceSearch.start();
        // replaceFirst swaps everything before the first '?' for the PlaceSearch base URL and
        // keeps the query string; a URL with no '?' is replaced whole.
        NetBaseContanst.TDTIP_S = NetBaseContanst.TDTIP_S.replaceFirst("^[^?]*", PlaceSearch.url());
        NetBaseContanst.TDT_COMF_IP_S = NetBaseContanst.TDT_COMF_IP_S.replaceFirst("^[^?]*", PlaceSearch.url());
        NetBaseContanst.TDT_DETAILSEARCH_IP_S = NetBaseContanst.TDT_DETAILSEARCH_IP_S.replaceFirst("^[^?]*", PlaceSearch.url());
        try {
            main.findViewById(R.id.map_search_tv).performClick();
            ((TextView) main.findViewById(R.id.searchtitle_et_search)).setText("广场");
            main.findViewById(R.id.searchtitle_tv_confirm).performClick();
            // Waits up to 10 s for the place name followed by its address.
            AppDriver.waitFor(() -> AppDriver.screenText(main).contains("八一广场\n南昌市东湖区八一大道"), 10000);
            assertTrue(AppDriver.screenText(main).contains("总共1条"));
        } finally {
            PlaceSearch.stop();
        }
    }

    /** A new group and a new point are saved, listed, shown on the map and deleted. */
    @Test
    public void interestPointIsCreatedShownAndDeleted() {
        main.findViewById(R.id.map_interest_iv).performClick();
        // The group 田块 must be stored on the server and then listed on screen.
        main.findViewById(R.id.add_new_interest_point_group).performClick();
        ((TextView) main.findViewById(R.id.edit_et)).setText("田块");
        main.findViewById(R.id.ok).performClick();
        AppDriver.waitFor(() -> AppServer.rows("interestGroup").size() == 1, 10000);
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains("田块"), 5000);

        // The point's position comes from a map tap at the field's south-west corner; the server
        // row must keep it to within 1e-6 degrees.
        main.findViewById(R.id.add_new_interest_point).performClick();
        tap(LON, LAT);
        main.findViewById(R.id.new_interest_point_ok_tv).performClick();
        ((TextView) main.findViewById(R.id.edit_et)).setText("井口");
        // star_img only exists once the point's name form is built, hence the wait.
        AppDriver.waitFor(() -> main.findViewById(R.id.star_img) != null, 2000);
        main.findViewById(R.id.star_img).performClick();
        main.findViewById(R.id.ok).performClick();
        AppDriver.waitFor(() -> AppServer.rows("interestPoint").size() == 1, 10000);
        JSONObject saved = AppServer.rows("interestPoint").getJSONObject(0);
        assertEquals("井口", saved.getString("name"));
        assertEquals(LON, saved.getDoubleValue("lon"), 1e-6);
        assertEquals(LAT, saved.getDoubleValue("lat"), 1e-6);
        // One marker on the static interest-point layer.
        AppDriver.waitFor(() -> MapMgr.m_layerIntPoints.getDataSource().getAll().size() == 1, 5000);

        main.findViewById(R.id.map_interest_iv).performClick();
        // 默认组的详情列出组内的收藏点
        main.findViewById(R.id.main_detail).performClick();
        // The group list is its own activity; tapping the first group opens its detail activity,
        // which must list the point.
        InterestMainActivity groups = AppDriver.next(main, InterestMainActivity.class, 5000);
        ((RecyclerView) groups.findViewById(R.id.my_interest_recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(AppDriver.screenText(AppDriver.next(groups, InterestGroupDetailActivity.class, 5000)).contains("井口"));
        // Back on main, expanding group 0 and clicking its first child shows the point and moves
        // the map focus onto it.
        ExpandableListView list = main.findViewById(R.id.expand_list);
        list.expandGroup(0);
        // The packed child position is turned into a flat list position, which performItemClick
        // expects.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertEquals("井口", ((TextView) main.findViewById(R.id.point_name)).getText().toString());
        MapPos focus = main.getProjection().toWgs84(main.getMapView().getFocusPos());
        assertEquals(LON, focus.getX(), 1e-6);
        assertEquals(LAT, focus.getY(), 1e-6);

        // Deleting is confirmed with 是; both the server row and the marker must go.
        main.findViewById(R.id.delete_point).performClick();
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        AppDriver.waitFor(() -> AppServer.rows("interestPoint").isEmpty(), 10000);
        AppDriver.waitFor(() -> MapMgr.m_layerIntPoints.getDataSource().getAll().size() == 0, 5000);

        // 组名里的 # 原样存到服务器
        main.findViewById(R.id.map_interest_iv).performClick();
        main.findViewById(R.id.add_new_interest_point_group).performClick();
        ((TextView) main.findViewById(R.id.edit_et)).setText("田块#2");
        main.findViewById(R.id.ok).performClick();
        AppDriver.waitFor(() -> AppServer.rows("interestGroup").size() == 2, 10000);
        // The second group row, index 1, holds the name with its #.
        assertEquals("田块#2", AppServer.rows("interestGroup").getJSONObject(1).getString("groupName"));
    }

    /**
     * A Beidou probe on USB (CH340) sending recorded NMEA is found by the precise-location
     * screen's scan and connects; the app takes its latest fix and shows it with its state.
     */
    @Test
    public void preciseDeviceShowsProbeFix() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // The probe is registered as attached, with access already granted.
        shadowOf(main.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(probe(), true);
        main.findViewById(R.id.map_precise_loc_iv).performClick();
        main.findViewById(R.id.rl_beidou_bluetooth_scan).performClick();
        // The util's private mDevice is read by reflection; the wait holds until its output
        // channel exists, the port being open.
        UsbSerialDevice device = (UsbSerialDevice) field(LanlaNixUtil.getInstance(main), "mDevice");
        AppDriver.waitFor(() -> device.getOutputChannel() != null, 5000);
        UsbDeviceConnection connection = (UsbDeviceConnection) field(device.getSerialPort(), "mConnection");
        try (InputStream in = getClass().getResourceAsStream("/device/probe.nmea")) {
            // writeIncomingData queues the recorded bytes on the shadow connection as if the probe
            // had sent them.
            shadowOf(connection).writeIncomingData(in.readAllBytes());
        }
        // 最后一条记录：3954.4325N 11623.1238E，浮点解
        double lat = 39 + 54.4325 / 60, lon = 116 + 23.1238 / 60;
        // NMEA gives ddmm.mmmm, so 3954.4325 is 39° plus 54.4325 minutes over 60; waiting for this
        // exact latitude makes sure the last record, not an earlier one, was taken.
        AppDriver.waitFor(() -> main.mApp.getBeidouLocation() != null && Math.abs(main.mApp.getBeidouLocation().getLatitude() - lat) < 1e-9, 5000);
        // Disconnects before the asserts so no later bytes change the location.
        device.disconnect();

        GwLocation fix = main.mApp.getBeidouLocation();
        assertEquals(lon, fix.getLongitude(), 1e-9);
        assertEquals(52.3, fix.getAltitude(), 1e-6);
        // The float status, shown in the device dialog as 浮点定位.
        assertEquals(GwFixStatus.STATUS_FUDIAN, fix.getFixstatus());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_beidou_five_connected).getVisibility());
        main.findViewById(R.id.device_beidou_five).performClick();
        assertTrue(AppDriver.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("定位状态：浮点定位"));
    }

    /** A point shown on the map keeps its marker when its screen is hidden and shown again. */
    @Test
    public void interestPointMarkerReturnsAfterHiding() {
        // A point handed to showLayout directly, not saved anywhere.
        InterestBean.InterestPointBean point = new InterestBean.InterestPointBean();
        point.setName("井口");
        point.setLon(LON);
        point.setLat(LAT);
        InterestPointShowMap shown = main.uiMgr.getInterestPointShowMap();
        shown.showLayout(point);
        shown.hiddenLayout();
        // Showing from the stack after hiding must put the point layer back on the map with its
        // single marker.
        shown.showLayoutFromStack();
        assertTrue(main.getMapView().getLayers().getAll().contains(shown.m_layerPoint));
        assertEquals(1, shown.m_layerPoint.getDataSource().getAll().size());
        shown.hiddenLayout();
        // Showing again must not add a second marker: exactly one element.
        shown.showLayout(point);
        assertTrue(main.getMapView().getLayers().getAll().contains(shown.m_layerPoint));
        assertEquals(1, shown.m_layerPoint.getDataSource().getAll().size());
    }

    /** With GCJ02 on, a point tapped again in the list after going back is shown at the same place. */
    @Test
    public void interestPointShownTwiceKeepsItsPlace() {
        main.mApp.is_gcj02 = true;
        InterestBean.InterestPointBean point = new InterestBean.InterestPointBean();
        point.setName("井口");
        point.setGroupName("");
        point.setLat(LON);
        point.setLon(LAT);
        // Saved straight to the local database as a point with no group, so it is listed under
        // group 0.
        assertTrue(InterestDbManager.getInstance(main).addNoGroupInterestPoint(point, new StringBuffer()));
        main.findViewById(R.id.map_interest_iv).performClick();
        ExpandableListView list = main.findViewById(R.id.expand_list);
        list.expandGroup(0);
        int child = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        // Two showings of the same row must give the same focus to within 1e-6 map units; a
        // position converted a second time would differ.
        list.performItemClick(null, child, 0);
        MapPos first = main.getMapView().getFocusPos();
        // title_back leaves the point screen; the same flat position is then clicked again.
        main.findViewById(R.id.title_back).performClick();
        list.performItemClick(null, child, 0);
        MapPos second = main.getMapView().getFocusPos();
        assertEquals(first.getX(), second.getX(), 1e-6);
        assertEquals(first.getY(), second.getY(), 1e-6);
    }

    /** Two saved split lines stay when a point of one is adjusted; the cut gives three parts. */
    @Test
    public void splitKeepsLinesWhenPointIsMoved() throws Exception {
        String wkt = "POLYGON((" + LON + " " + LAT + ", " + (LON + D) + " " + LAT + ", " + (LON + D) + " " + (LAT + D) + ", "
                + LON + " " + (LAT + D) + ", " + LON + " " + LAT + "))";
        List<List<String>> result = new ArrayList<>();
        main.uiMgr.getGeometrySplitMgr().showLayout(wkt, result::add);
        // First cut line at one third of the width, crossing the field from south to north.
        tap(LON + D / 3, LAT - D / 4);
        tap(LON + D / 3, LAT + D * 5 / 4);
        // geometry_split_iv_multiline after each line keeps it, so a second line can be drawn.
        main.findViewById(R.id.geometry_split_iv_multiline).performClick();
        tap(LON + D * 2 / 3, LAT - D / 4);
        tap(LON + D * 2 / 3, LAT + D * 5 / 4);
        main.findViewById(R.id.geometry_split_iv_multiline).performClick();
        // Adjust-point mode; the tap picks the first line's south end.
        main.findViewById(R.id.iv_adjust_point).performClick();
        tap(LON + D / 3, LAT - D / 4);
        // 右移两次，每次 1 米
        View right = main.findViewById(R.id.iv_move_right);
        // Two down-up presses on iv_move_right; only the touch events are sent, not a click.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
            right.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        main.findViewById(R.id.geometry_split_finish).performClick();
        assertEquals(1, result.size());
        // Both lines still cut after the move: three parts whose union is the field.
        assertEquals(3, result.get(0).size());
        Geometry parcel = new WKTReader().read(wkt);
        Geometry parts = new WKTReader().read(result.get(0).get(0));
        for (int i = 1; i < 3; i++) {
            parts = parts.union(new WKTReader().read(result.get(0).get(i)));
        }
        assertTrue(parts.symDifference(parcel).getArea() < parcel.getArea() * 1e-6);
    }

    /** A layer deleted while it downloads stays deleted, and is not listed under downloads on the next load. */
    @Test
    public void offlineLayerDeletedWhileDownloadingStaysDeleted() throws Exception {
        // 图层文件的地址：先给出长度，再只送出一小段，直到测试结束
        CountDownLatch done = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back through getAddress below.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/layer.mbtiles", exchange -> {
            // HEAD replies with the length only; GET promises 100000 bytes, sends 1000 and holds
            // the exchange until the latch or 20 s, so the download stays running while the layer
            // is deleted.
            exchange.getResponseHeaders().set("Content-Length", "100000");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, 100000);
                exchange.getResponseBody().write(new byte[1000]);
                exchange.getResponseBody().flush();
                try {
                    done.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // 结束
                }
            }
            exchange.close();
        });
        // A cached pool lets other requests be served while a GET handler blocks.
        files.setExecutor(Executors.newCachedThreadPool());
        files.start();
        try {
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/layer.mbtiles";
            JSONObject row = new JSONObject();
            row.put("id", "water");
            row.put("name", "水系");
            row.put("downloadUrl", url);
            // The layer is offered to user id 1001.
            row.put("userIds", new JSONArray(List.of("1001")));
            AppServer.insert("mapServer", row);
            // Gives the shadow StatFs ample space on external storage.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);

            OfflineLayerActivity layers = Robolectric.buildActivity(OfflineLayerActivity.class).setup().get();
            RecyclerView offline = layers.findViewById(R.id.recycler_offline);
            // Two rows in the offline list, one of them the new layer.
            AppDriver.waitFor(() -> offline.getAdapter() != null && offline.getAdapter().getItemCount() == 2, 10000);
            // An activity built this way has no window to lay it out, so the list is measured and
            // laid out by hand to create its row views.
            offline.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            offline.layout(0, 0, 1080, 1920);
            // Picks whichever of the two rows shows 水系.
            int water = AppDriver.screenText(offline.getChildAt(0)).contains("水系") ? 0 : 1;
            offline.getChildAt(water).findViewById(R.id.ly_state).performClick();
            // callIsExecuted means the layer's request has started.
            AppDriver.waitFor(() -> DownloadManager.callIsExecuted(url), 10000);

            RecyclerView manage = layers.findViewById(R.id.recycler_manage);
            // Counts onChanged calls of the manage list's adapter; the one-slot array lets the
            // anonymous observer change it.
            int[] changes = {0};
            manage.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    changes[0]++;
                }
            });
            manage.setVisibility(View.VISIBLE);
            manage.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            manage.layout(0, 0, 1080, 1920);
            View item = AppDriver.screenText(manage.getChildAt(0)).contains("水系") ? manage.getChildAt(0) : manage.getChildAt(1);
            // Tapping the row opens the activity's private popupWindow, read by reflection for its
            // delete button.
            item.performClick();
            ((PopupWindow) field(layers, "popupWindow")).getContentView().findViewById(R.id.btn_del).performClick();
            // 删除刷新一次列表，取消下载的回调再刷新一次
            AppDriver.waitFor(() -> changes[0] >= 2, 10000);

            // A new activity reloads the lists; its manage list must hold one row, without the
            // deleted layer.
            OfflineLayerActivity again = Robolectric.buildActivity(OfflineLayerActivity.class).setup().get();
            RecyclerView manageAgain = again.findViewById(R.id.recycler_manage);
            AppDriver.waitFor(() -> manageAgain.getAdapter() != null, 10000);
            assertEquals(1, manageAgain.getAdapter().getItemCount());
        } finally {
            // Releases the blocked GET handler and stops the server at once.
            done.countDown();
            files.stop(0);
        }
    }

    // ---------------------------------------------------------------- 地图上的操作

    /** Taps the map where the WGS84 position is shown. */
    private void tap(double lon, double lat) {
        MapView mapView = main.getMapView();
        // Converted to the map's projection, then to screen pixels at the current focus and zoom.
        ScreenPos s = mapView.mapToScreen(main.getProjection().fromWgs84(new MapPos(lon, lat)));
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same spot.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) s.getX(), (float) s.getY(), 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) s.getX(), (float) s.getY(), 0);
        mapView.dispatchTouchEvent(down);
        mapView.dispatchTouchEvent(up);
        AppDriver.waitFor(() -> true, 0);
    }

    /** The texts drawn on the map. */
    private List<String> mapTexts() {
        List<String> texts = new ArrayList<>();
        for (Layer layer : main.getMapView().getLayers().getAll()) {
            // Only visible layers count here, so labels of a hidden layer are left out.
            if (layer instanceof VectorLayer && layer.isVisible()) {
                VectorElementVector all = ((VectorLayer) layer).getDataSource().getAll();
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i) instanceof Text) {
                        texts.add(((Text) all.get(i)).getText());
                    }
                }
            }
        }
        return texts;
    }

    /** A Beidou probe on USB: CH340 (1A86:7523) with one bulk in and one bulk out endpoint. */
    private static UsbDevice probe() {
        // One vendor-class interface with two bulk endpoints of 32-byte packets.
        UsbInterface data = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 1, 2);
        // Address 0x82 has the direction bit set, an IN endpoint; 0x02 is OUT, as the USB standard
        // defines.
        data.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
        config.setInterfaces(new Parcelable[]{data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x7523,
                UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0, "wch.cn", "USB Serial", "2.64",
                new UsbConfiguration[]{config}, "", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        // Serial reads give an empty string.
                        return "";
                    }
                });
    }

    private static Object field(Object owner, String name) throws Exception {
        // Searches declared fields from the object's class up through its superclasses, so
        // inherited private fields are found too; setAccessible opens private ones.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // 在父类中找
            }
        }
        // Reached when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    private static double number(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Uses the first match only, and gives NaN when there is none.
        return m.find() ? Double.parseDouble(m.group(1)) : Double.NaN;
    }

    /** Within 0.01 % of the geodesic value on the WGS84 ellipsoid. */
    private static boolean geodesic(double value, double truth) {
        // Relative tolerance: for 110.831 the value may be off by about 0.011.
        return Math.abs(value - truth) <= truth * 0.0001;
    }

    /** Within half a percent of the true value. */
    private static boolean near(double value, double truth) {
        return Math.abs(value - truth) <= truth * 0.005;
    }
}
