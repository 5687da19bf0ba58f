package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.view.Camera2Container;
import com.garralin.cloudquery_leader.camera.view.Camera2View;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;

import android.view.TextureView;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/** Jobs 18-25: configured tasks, quick snap, snap to task, upload, cameras and viewers. */
@RunWith(RobolectricTestRunner.class)
public class TaskAndSnapJobsTest {
    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver.startServer();
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /** The device's GPS reports a fix at lon/lat. */
    private static void gpsFix(double lon, double lat) {
        Context c = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(3);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /** Taps the map view where the WGS84 point lies on screen. */
    private static void tapMap(MainActivity main, double lon, double lat) {
        com.garralin.mobile.ui.MapView map = main.getMapView();
        com.garralin.mobile.core.ScreenPos s = map.mapToScreen(main.getProjection().fromWgs84(new com.garralin.mobile.core.MapPos(lon, lat)));
        long t = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, s.getX(), s.getY(), 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, s.getX(), s.getY(), 0));
        AppDriver.waitFor(() -> true, 0);
    }

    /** The fragment of that class the activity holds. */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Lays the view out at the screen's size, as a frame would. */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 470);
    }

    /** A back camera the device offers. */
    private static void backCamera() {
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cm = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera("0", cc);
    }

    /**
     * The camera screen's preview comes up, the shutter is pressed and the camera delivers a JPEG
     * to the screen's image reader callback, as the device would.
     */
    private static void shoot(SelfCameraActivity camera) {
        Camera2Container container = camera.findViewById(R.id.container);
        try {
            TextureView preview = container.findViewById(R.id.cameraView);
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
            AppDriver.waitFor(() -> true, 200);
            camera.findViewById(R.id.btn_shutter_camera).performClick();
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", jpeg);
            Field cb = Camera2Container.class.getDeclaredField("imageReaderCallback");
            cb.setAccessible(true);
            ((Camera2View.ImageReaderCallback) cb.get(container)).onImageLoaded(jpeg.toByteArray(), 4.0f, 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        AppDriver.waitFor(() -> true, 0);
    }

    @Test
    public void quickSnap() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        gpsFix(115.9, 28.68);
        backCamera();
        AppDriver.waitFor(() -> main.mApp.getMyLocationOverlay() != null && main.mApp.getMyLocationOverlay().getMyLocation() != null, 5000);
        main.hideMapShowIntelligentSurvey();
        AppDriver.waitFor(() -> true, 0);
        main.findViewById(R.id.new_add_snap).performClick();
        SnapDetailMgr detail = main.uiMgr.getSnapDetailMgr();
        AppDriver.waitFor(() -> main.findViewById(R.id.desc_tv) != null, 10000);

        // 照片：照片页的拍照格子打开相机，快门拍下一张
        main.findViewById(R.id.photo_snap_detail).performClick();
        RealPhotoFragment photos = fragment(main, RealPhotoFragment.class);
        RecyclerView grid = photos.getView().findViewById(R.id.medies_recycler);
        layout(grid);
        grid.getChildAt(0).findViewById(R.id.item_img).performClick();
        SelfCameraActivity camera = AppDriver.next(main, SelfCameraActivity.class, 5000);
        shoot(camera);
        gpsFix(115.9, 28.68);
        System.out.println("CAMERA toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        camera.findViewById(R.id.activity_selfcamera_back).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        AppDriver.waitFor(() -> true, 0);

        ((android.widget.EditText) main.findViewById(R.id.desc_tv)).setText("林地内新建房屋");

        // 地块：基本信息页的勾绘按钮，在地图上点出一个约 100 米见方的范围
        main.findViewById(R.id.wy_jbxx_detail).performClick();
        main.findViewById(R.id.dikuai_img).performClick();
        AppDriver.waitFor(() -> main.uiMgr.getPlotAreaMgr().isLayoutInStack(), 5000);
        tapMap(main, 115.900, 28.680);
        tapMap(main, 115.901, 28.680);
        tapMap(main, 115.901, 28.681);
        tapMap(main, 115.900, 28.681);
        System.out.println("== PLOT ==\n" + AppDriver.screenText(main));
        main.findViewById(R.id.plot_area_iv_ok).performClick();
        AppDriver.waitFor(() -> !main.uiMgr.getPlotAreaMgr().isLayoutInStack(), 5000);
        System.out.println("== DETAIL ==\n" + AppDriver.screenText(main));
        main.findViewById(R.id.snap_detail_save).performClick();
        AppDriver.waitFor(() -> true, 0);
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.database.Cursor c = android.database.sqlite.SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null, 0)
                .rawQuery("select f_desc, f_shape, f_mj, f_lon, f_lat from basic", null);
        android.database.Cursor m = android.database.sqlite.SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null, 0)
                .rawQuery("select f_galleryid, f_localpath, f_lon, f_lat from media", null);
        while (m.moveToNext()) System.out.println("MEDIA " + m.getString(0) + " | " + m.getString(1) + " | " + m.getDouble(2) + "," + m.getDouble(3) + " " + new java.io.File(m.getString(1)).length());
        while (c.moveToNext()) System.out.println("ROW " + c.getString(0) + " | " + c.getString(1) + " | " + c.getString(2) + " | " + c.getDouble(3) + "," + c.getDouble(4));
    }
}
