/*
 * Runs a map screen for drawing plot areas on one configured-task record. It keeps the record's
 * key fields, the map layers and the selection state, and it attaches picked photos to the record.
 * Call setData first: it fills tuBanKeyValue and opens dataManager on a database for the record's
 * table, and pickPhoto and takeMediaFinish depend on both. Each photo is copied into a media
 * folder named by f_id and stored as a Media row tagged 202 or 203 depending on who. The info
 * popup is then reloaded with the same query. Clicking a drawn polygon group in the default state
 * removes all of its elements.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dialog.ConfigZjdMeasurePop;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The screen manager casts mContext to MainActivity in select, showLayout and showLayoutFromStack,
 * so it must be created with that activity.
 */
public class ConfigZjdPlotAreaMgr extends BaseUIMgr {
    /**
     * Sentinel value for POINTIN; PolygonClickListener removes polygons only while POINTIN equals
     * it.
     */
    private static int DEFAULT = 113;

    /**
     * Saved zoom and focus that showLayoutFromStack restores with zero duration, and only when
     * mCenterPos is non-null.
     */
    private float mZoomLevel;
    private MapPos mCenterPos;
    private LinearLayout plotAreaOperate;
    private ImageView iv_adjust;
    private ImageView new_plot_point_center_iv;
    ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    // 专题数据库管理类
    ConfigTaskDataManager dataManager;


    /**
     * Selected fields of the current record, keyed by field name and rebuilt on each setData; f_id
     * names both the media folder and the media owner, and a key whose field is absent returns
     * null.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    // 信息弹窗当前位置：0 或 1，默认为0
    private int who;


    /**
     * Each data source is paired with a layer below; on a click, vertices leave m_vdsPoint, edge
     * lines and their labels leave m_vdsLine, and the polygon, area label and delete marker leave
     * m_vdsPolygon.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * Layers that showLayoutFromStack adds back to the map view, skipping any that are null.
     */
    public VectorLayer m_layerCenter = null;

    /**
     * Passed to every dataManager call here to collect error text.
     */
    StringBuffer strErr = new StringBuffer();

    // 多边形集合
    private Map<String, GWMultiPolygon> polygons;
    /**
     * -1 means nothing is selected; both setData overloads reset it together with selectPoint and
     * selectMapPos.
     */
    private int selectIndex = -1;
    private boolean isGoneTipView = false;

    private int POINTIN = DEFAULT;

    /**
     * Overwritten by the mAreaUnit argument of the six-argument setData.
     */
    private int areaUnit = 1; // 面积单位

    private boolean isShape1;
    private boolean isGoneTipView2 = false;
    private ConfigZjdMeasurePop infoPop;
    private boolean hasZs;

    /**
     * Reset to 1 by the six-argument setData before refreshStepView; needStep comes from the
     * caller.
     */
    private int step = 1;
    private int needStep;

    private MapPos selectMapPos;
    private Point selectPoint;

    /**
     * A null or empty list skips copying but still refreshes the popup. Each source that exists
     * becomes one new Media row, even when its file name was picked before.
     */
    public void pickPhoto(ArrayList<String> photos) {
        if (photos != null && photos.size() > 0) {
            // 新建媒体图片目录
            String mediaPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get("f_id");
            // Paths whose file does not exist are skipped silently and produce no row.
            for (String fromPath : photos) {
                File fromF = new File(fromPath);
                boolean isPhoto = fromF.exists();
                if (isPhoto) {
                    // The folder is created only when a real source is found, so an all-missing
                    // pick creates nothing.
                    if (!new File(mediaPath).exists()) {
                        new File(mediaPath).mkdirs();
                    }
                    String toPath = mediaPath + File.separator + fromF.getName();
                    File toF = new File(toPath);
                    // An existing file of the same name is kept and reused rather than
                    // overwritten, so two picks named a.jpg share the first copy.
                    if (!toF.exists()) {
                        try {
                            // A failure here is only printed; the copy is still attempted.
                            toF.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // 将图片复制到文件夹下面
                        FileUtil.copyFile(fromPath, toPath);
                    }
                    // Recompresses at quality 40 until the copy is under 10 MiB (10 * 1024 * 1024
                    // = 10,485,760 bytes) or a pass no longer shrinks it. Each pass decodes
                    // the current file again, so a 12 MiB copy is rewritten at least once.
                    long lastLength = Long.MAX_VALUE;
                    while (toF.length() >= 10 * 1024 * 1024 && toF.length() < lastLength) {
                        lastLength = toF.length();
                        ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(toPath), toF, 40);
                    }

                    // Rows get a random UUID id, so even a reused file produces a new row.
                    Media media = new Media();
                    media.setId(UUID.randomUUID().toString());
                    media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                    media.setLocalPath(toPath);
                    // Epoch milliseconds as text; the same value goes into the server path and
                    // drives the "order by f_time desc" sort.
                    media.setTime(String.valueOf(System.currentTimeMillis()));
                    media.setType(1);
                    // Builds media/<user id>/<f_id>/<time>/1/<uuid>.jpg; the extension is always
                    // jpg.
                    media.setServerpath(String.format(Locale.getDefault(),
                            "media/%s/%s/%s/%s/%s.%s",
                            ((SurveyApp) mContext.getApplicationContext()).getUserID(),
                            tuBanKeyValue.get("f_id"), media.getTime(), media.getType(), media.getId(), "jpg"
                    ));
                    // who 0 gives 202, and any other value gives 203; the popup queries below map
                    // who the same way, so they find the rows written here.
                    int code = 202;
                    if (who == 0) {
                        code = 202;
                    } else {
                        code = 203;
                    }
                    media.setTypeType(code);
                    // The check code is computed from the app key's text, or from an empty string
                    // when the key is null.
                    media.calAndSetCheckCode(mApp.m_AppKey == null ? "" : mApp.m_AppKey.toString());
                    // The insert result is not checked; failures only reach strErr.
                    dataManager.insertMedia(media, strErr);

                }


            }
        }
        // 刷新信息弹窗中的媒体列表
        if (infoPop != null) {
            // Reloads only the active side's list; an empty result leaves the popup's previous
            // list in place.
            String conditions = "f_galleryid=? and f_typetype = ? ";
            String[] valus = new String[]{tuBanKeyValue.get("f_id"), who == 0 ? String.valueOf(202) : String.valueOf(203)};
            List<Media> tempMedias = dataManager.selectMedias(conditions, valus, "order by f_time desc", null, strErr);
            if (CollectionUtil.isNotEmpty(tempMedias)) {
                infoPop.setMedias(who, tempMedias);
            }
        }
    }

    /**
     * Opens the picker with the camera hidden and select_mode 1; the result comes back to
     * MainActivity under request code 1112.
     */
    public void select() {
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        ((MainActivity) mContext).startActivityForResult(intent, 1112);
    }


    /**
     * Loads a record and resets the screen. get(0) throws on an empty field list, and that first
     * field's f_tablename names both the table and the file, e.g. "zjd" gives
     * CONFIG_TASK_PATH/zjd.db.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban mConfigTaskTuban, boolean isShape1, int mAreaUnit, int mNeedStep, boolean mHasZs) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        configTaskTuban = mConfigTaskTuban;
        areaUnit = mAreaUnit;
        needStep = mNeedStep;
        hasZs = mHasZs;

        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db";
        String tablename = configTaskTuban.getTaskFields().get(0).f_tablename;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, tablename, configTaskTuban.getTaskFields());
        // Clearing stops keys from the previous record from surviving when the new record lacks
        // those fields.
        tuBanKeyValue.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                // A direct cast, so a non-String value throws; the numeric-looking fields below
                // use concatenation instead.
                tuBanKeyValue.put("f_id", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_status")) {
                // Concatenation turns a null value into the text "null", as String.valueOf does
                // for f_zdkzxx.
                tuBanKeyValue.put("f_status", field.getValue() + "");
            } else if (field.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", field.getValue() + "");
            } else if (field.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", field.getValue() + "");
            } else if (field.f_fieldname.equals("f_zdkzxx")) {
                tuBanKeyValue.put("f_zdkzxx", String.valueOf(field.getValue()));
            }
        }
        // Returns the widgets to their start state: operate panel hidden, centre pin shown, adjust
        // button hidden and unselected.
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.GONE);
        iv_adjust.setSelected(false);
        initGeometryStyle();
        initLayer();
        // Selection and both tip flags are cleared so the new record starts with nothing selected.
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        locate();
        // Set before refreshStepView so the step view reads step 1.
        step = 1;
        refreshStepView();
    }

    /**
     * A lighter reload: it forces isShape1 false and loads only f_id, f_shape, f_shape1 and
     * f_status. It leaves taskInfo, areaUnit, needStep, hasZs and step as they were and does not
     * call locate or refreshStepView.
     */
    public void setData(ConfigTaskTuban mConfigTaskTuban) {
        isShape1 = false;
        configTaskTuban = mConfigTaskTuban;

        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db";
        String tablename = configTaskTuban.getTaskFields().get(0).f_tablename;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) field.getValue());
            } else if (field.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", field.getValue() + "");
            }
        }

        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();
        iv_adjust.setVisibility(View.GONE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    /**
     * show() must come before findViewById because an AlertDialog inflates its view only when
     * first shown. The text reports that the drawn range is over 1 km from the photo point.
     */
    public AlertDialog showDialog(final onCheckListener onCheckListener) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.plot_area_tip_dialog_layout)
                .create();
        dialog.show();
        TextView contentTv = dialog.findViewById(R.id.content_tv);
        TextView okTv = dialog.findViewById(R.id.ok_tv);
        TextView reWriteTv = dialog.findViewById(R.id.reset_write_tv);
        contentTv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button does nothing and the dialog stays open; the
                // dialog is returned so the caller can dismiss it.
                if (onCheckListener != null) {
                    onCheckListener.onOk();
                    dialog.dismiss();
                }
            }
        });
        reWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null) {
                    onCheckListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Adds the layout after the base class, configures the map through MainActivity's boolean
     * flags and sets the scale bar padding to 10 dp by 60 dp converted to pixels.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Does not call super.showLayout; instead it adds back the stored layers and restores the
     * saved view without animation.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }
        if (null != mCenterPos) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0f);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0f);
        }
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }


    /**
     * Runs the same reload as the end of pickPhoto for media captured by other paths.
     */
    public void takeMediaFinish() {
        if (infoPop != null) {
            String conditions = "f_galleryid=? and f_typetype = ? ";
            String[] valus = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(who == 0 ? 202 : 203)};
            List<Media> tempMedias = dataManager.selectMedias(conditions, valus, "order by f_time desc", null, strErr);
            if (CollectionUtil.isNotEmpty(tempMedias)) {
                infoPop.setMedias(who, tempMedias);
            }
        }
    }


    /**
     * Called when the permission request with code 12 is refused; it only shows a toast asking the
     * user to allow video recording.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }


    /**
     * Forwards a signature path to the popup only when REQUESTCODE is present (not -1) and a popup
     * exists; path is null if the sign extra is missing.
     */
    class SignResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String path;
                path = intent.getStringExtra("sign");
                if (requestCode != -1) {
                    if (infoPop != null) {
                        infoPop.setSign(requestCode, path);
                    }

                }
            }
        }

    }

    /**
     * Groups every map element of one drawn polygon under its uuid, so a click can remove them
     * together. Coordinates and the JTS polygon are computed once in the constructor.
     */
    class GWMultiPolygon {
        private String uuid;        // 面Id
        private Polygon polygon;    // 图形信息
        private List<Line> lines;   // 矢量线信息
        private List<Text> texts;   // 文字信息
        private List<Point> points; // 顶点信息
        private Text areaTx;        // 面积信息
        private List<MapPos> posList;   // 地图点集合信息
        private List<Double> posListX = new ArrayList<>();
        private List<Double> posListY = new ArrayList<>();
        private Marker delelteMarker;   // 删除按钮信息
        private com.vividsolutions.jts.geom.Polygon wktPolygon;

        public GWMultiPolygon(String uuid, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points, Text areaTx, List<MapPos> posList, Marker delelteMarker) {
            this.uuid = uuid;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.areaTx = areaTx;
            this.posList = posList;
            this.delelteMarker = delelteMarker;
            // X and Y are kept in two lists in the order of posList, so index i refers to the same
            // vertex in both; later changes to posList are not reflected.
            for (MapPos mapPos : posList) {
                posListX.add(mapPos.getX());
                posListY.add(mapPos.getY());
            }
            wktPolygon = getWktPolygonByPos(posList);
        }

        public Text getAreaTx() {
            return areaTx;
        }

        public Marker getDelelteMarker() {
            return delelteMarker;
        }

        public List<Line> getLines() {
            return lines;
        }

        public List<Point> getPoints() {
            return points;
        }

        public Polygon getPolygon() {
            return polygon;
        }

        public List<MapPos> getPosList() {
            return posList;
        }

        public List<Double> getPosListX() {
            return posListX;
        }

        public List<Double> getPosListY() {
            return posListY;
        }

        public List<Text> getTexts() {
            return texts;
        }

        public String getUuid() {
            return uuid;
        }

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return wktPolygon;
        }
    }


    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo info) {
            // 非默认状态时不允许移除图斑
            if (POINTIN != DEFAULT) {
                return false;
            }

            // The clicked element's "ID" metadata is the key into polygons, so each drawn element
            // must carry its group's uuid.
            String id = info.getVectorElement().getMetaDataElement("ID").getString();
            if (null != polygons) {
                GWMultiPolygon groupPolygon = polygons.get(id);
                if (null != groupPolygon) {
                    // Removes the whole group from the three sources and then from polygons;
                    // returns true only when a group matched, otherwise false so the click is not
                    // consumed.
                    m_vdsPolygon.remove(groupPolygon.getDelelteMarker());
                    m_vdsPolygon.remove(groupPolygon.getPolygon());
                    m_vdsPolygon.remove(groupPolygon.getAreaTx());
                    List<Line> lines = groupPolygon.getLines();
                    List<Text> texts = groupPolygon.getTexts();
                    for (Line line : lines) {
                        m_vdsLine.remove(line);
                    }
                    for (Text text : texts) {
                        m_vdsLine.remove(text);
                    }
                    List<Point> points = groupPolygon.getPoints();
                    for (Point point : points) {
                        m_vdsPoint.remove(point);
                    }
                    polygons.remove(id);
                    return true;
                }
            }

            return false;
        }
    }


    /**
     * Callbacks for the two buttons of showDialog: keep the drawing (onOk) or redraw (onReWrite).
     */
    public interface onCheckListener {
        void onOk();

        void onReWrite();
    }

}
