/*
 * Manages a full-screen map screen for drawing one polygon for a configured task record. setData
 * reads the record's fields into tuBanKeyValue and opens a ConfigTaskDataManager keyed by the
 * first field's table name. It then resets vertex selection and prepares geometry styles and
 * layers. A coordinate popup parses a typed string of number pairs, validates them, feeds each
 * vertex through clickMap and zooms the map to fit the result. hiddenLayout takes the drawing
 * layers off the map and keeps them, while destroyLayout drops all drawing state and stops any
 * pending handler runnable. showDialog shows a distance warning and reports the choice through
 * onCheckListener.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * mContext, mUiContainer and mUiMgr are inherited from BaseUIMgr and used throughout.
 */
public class ConfigTaskPlotAreaMgr extends BaseUIMgr {

    private ViewGroup mPlotAreaLayout;
    private LinearLayout plotAreaOperate;

    private MapView mMapView;
    private Projection m_proj;

    /**
     * Both setData overloads reset this to 2 before styles and layers are initialised.
     */
    private int mType = 2; // 面标绘的样式
    private NewPolygonOverlay mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * Vertex positions handed to zoomToBound once typed coordinates have gone through clickMap;
     * destroyLayout sets it to null.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    /**
     * -1 means no vertex is selected; setData, hiddenLayout and destroyLayout reset it together
     * with selectPoint and selectMapPos.
     */
    private int selectIndex = -1;
    private Point selectPoint;
    private MapPos selectMapPos;

    private ImageView iv_adjust; // 微调

    /**
     * Only the four-argument setData assigns this; the one-argument overload keeps the previous
     * value.
     */
    private int areaUnit = 1;

    ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    ConfigTaskDataManager dataManager;

    private boolean isShape1 = false;

    /**
     * Holds only the keys f_id, f_shape, f_shape1 and f_status, refilled by setData; a key stays
     * absent if the record has no such field.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    private boolean isGoneTipView;
    private boolean isGoneTipView2;

    private ImageView new_plot_point_center_iv;

    private PopupWindow popupWindowGroup;
    private View popViewGroup;
    private View backGroup;
    private View confirmGroup; // 确认
    private EditText et_group;
    /**
     * The popup and its listeners are built once on the first call and reused afterwards. Each
     * call shows the popup and then requests the soft keyboard for et_group after 333 ms.
     */
    private void showPopViewGroup(View v) {
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_input_coordinate_group, null);

            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);

            et_group = popViewGroup.findViewById(R.id.et_group);

            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowGroup.dismiss();
                }
            });
            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty or whitespace-only input is rejected with a toast before any parsing.
                    if (et_group.getText() != null && !et_group.getText().toString().trim().equals("")) {

                        List<Double> values = new ArrayList<>();
                        String str = et_group.getText().toString().trim();

                        // Only unsigned decimal runs are captured, so commas, spaces and other
                        // separators all act as delimiters and a minus sign is dropped. For
                        // example, "116.3,39.9 116.4,39.9" yields 116.3, 39.9, 116.4, 39.9.
                        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?"); // 匹配数字
                        Matcher matcher = pattern.matcher(str);

                        while (matcher.find()) {
                            double value = Double.parseDouble(matcher.group(0));
                            values.add(value);
                        }

                        // Values are read as x,y pairs, so a count of zero or an odd count cannot
                        // form vertices.
                        if (values.size() == 0 || values.size() % 2 == 1) { // 坐标值个数须为偶数
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                            return;
                        } else {
                            // 首尾点相同时去掉尾点
                            if (values.size() > 3) {
                                // With at least two pairs, a last pair exactly equal to the first
                                // is taken as a closing point and removed. For example, 1,2 3,4
                                // 5,6 1,2 gives eight values; because 1,2 matches 1,2, it becomes
                                // six.
                                if (values.get(0).equals(values.get(values.size() - 2)) &&
                                    values.get(1).equals(values.get(values.size() - 1))) {
                                    values.remove(values.size() - 1);
                                    values.remove(values.size() - 1);
                                }
                            }

                            List<MapPos> mapPos = new ArrayList<>();

                            for (int i = 0; i < values.size(); i = i + 2) {

                                // Each x must lie in [70, 140] and each y in [0, 60]. A single
                                // pair out of range rejects the whole string, and no vertex has
                                // been added yet because clickMap runs only after every check.
                                if (values.get(i) < 70 || values.get(i) > 140 ||
                                        values.get(i + 1) < 0 || values.get(i + 1) > 60) {// 84坐标系 校验
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                                    return;
                                }

                                mapPos.add(new MapPos(values.get(i), values.get(i + 1)));
                            }

                            // The shape check runs only after all pairs pass the range test; on
                            // failure nothing is drawn and the popup stays open.
                            if (!WyjzUtil.checkPolygonLegal(mapPos)) {
                                ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                                return;
                            }

                            // Vertices are added in the order typed, so the drawn ring follows the
                            // string's order.
                            for (int i = 0; i < mapPos.size(); i++) {
                                clickMap(mapPos.get(i));
                            }

                            // The popup is dismissed only on success, so its dismiss listener
                            // clears the text only after a valid input.
                            zoomToBound(m_pointList);

                            popupWindowGroup.dismiss();
                        }

                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }

                }
            });

            // The popup is created focusable so et_group can receive typing; it fills the screen.
            popupWindowGroup = new PopupWindow(popViewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing here makes each reopening start empty. The keyboard is hidden at
                    // once and then again 333 ms later through a one-shot Timer that cancels
                    // itself.
                    et_group.getText().clear();

                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                                timer.cancel();

                        }
                    }, 333);
                }
            });

            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // The popup is anchored at the top-left of the window holding v.
        popupWindowGroup.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);

        // The keyboard request waits 333 ms so that et_group is inside a showing window when it is
        // made.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_group, 0);
                timer.cancel();
            }
        }, 333);
    }

    private Map<String, GWMultiPolygon> polygons;
    private MapPos mCenterPos;//地图中心点地理坐标
    private float mZoomLevel;//地图缩放级别;
    private ImageView map_iv_locate_work_area; // 定位到工作区域

    private ImageView map_iv_auto_add_point;

    private Runnable mRunnable;
    private Handler mHandler;

    /**
     * Each position is converted with PubDef.MapPos84ToGeoPoint, MapUtil builds bounds in m_proj,
     * and the map is moved so those bounds fit the screen rectangle built below.
     */
    private void zoomToBound(List<MapPos> list) {
        ArrayList<GeoPoint> points = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            points.add(PubDef.MapPos84ToGeoPoint(list.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, points);

        // The fit area runs from below the status bar down to 90 dp above the screen bottom. For
        // example, a 1080x2340 screen with a 66 px status bar at density 3 gives (0,66) to
        // (1080,2070).
        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);

        mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0);
    }

    /**
     * initUI runs only when the layout is null, as after destroyLayout. If the layout is still
     * attached, as after hiddenLayout, it is only made visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (null == mPlotAreaLayout) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, layoutParams);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drawing state is torn down before the map is reset and the base back handling runs. After
     * that, the last entry in mUiMgr's list is checked, and if it is a SnapDetailMgr it refocuses
     * its gallery.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
        super.backBtnClick();

        // 恢复 地图的中心点和居中
        if (mUiMgr.getUIMgrList().size() != 0) {
            List<BaseUIMgr> baseUIMgrList = mUiMgr.getUIMgrList();
            BaseUIMgr topMgr = baseUIMgrList.get(baseUIMgrList.size() - 1);
            if (topMgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) topMgr).focusAndZoomToGallery();
            }
        }
    }

    /**
     * Unlike hiddenLayout, this sets the layout, overlay, vertex lists and layer fields to null,
     * so the next addLayout rebuilds the view through initUI.
     */
    @Override
    public void destroyLayout() {
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }

        if (mNewPolygonOverlay != null) { // 退出面状态
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }

        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts = null;
        m_polygon = null;
        m_text = null;
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos= null;
        POINTIN = DEFAULT;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);// 移除图层
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);// 移除图层
            m_layerLine = null;
            m_vdsLine = null;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);// 移除图层
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }

        // The map is cleared rather than set to null, so the same instance is kept.
        if (polygons != null) {
            polygons.clear();
        }

        // A non-null mRunnable marks a pending handler task. Removing it stops further runs, and
        // map_iv_auto_add_point is deselected so its state matches.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            map_iv_auto_add_point.setSelected(false);
        }
    }

    /**
     * The layers are removed from the map view but their fields and data sources are kept. The map
     * focus and zoom are saved in mCenterPos and mZoomLevel.
     */
    @Override
    public void hiddenLayout() {
        if (null != mPlotAreaLayout) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }

        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos= null;

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);// 移除图层
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);// 移除图层
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);// 移除图层
        }

        // 记录地图中心点和缩放级别
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        // Reports visible only when the layout exists and is VISIBLE, so a hidden or destroyed
        // screen reads as not visible.
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The record must have at least one task field, because the first field's f_tablename names
     * both the table and the database file. For example, table t1 opens CONFIG_TASK_PATH/t1.db.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());

        tuBanKeyValue.clear();
        // f_id, f_shape and f_shape1 are cast to String, so a non-String value throws
        // ClassCastException. f_status is concatenated with "", so any value, including null,
        // which becomes "null", is stored as text.
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());//解析图斑对应snap的id
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());//解析图斑对应snap的shape
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());//解析图斑对应snap的shape1
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() + "");//解析图斑对应snap的状态
            }
        }

        mType = 2;
        plotAreaOperate.setVisibility(View.VISIBLE);

        initGeometryStyle();
        initLayer();

        new_plot_point_center_iv.setVisibility(View.GONE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos= null;
        isGoneTipView = false;
        isGoneTipView2 = false;

        // The constant is compared first, so a null f_remark is handled. The work-area button
        // appears only when the remark is not "dcwy" and configWorkArea() returns true.
        if (!"dcwy".equals(taskInfo.f_remark) && taskInfo.configWorkArea()) {// 按设定的范围绘制
            map_iv_locate_work_area.setVisibility(View.VISIBLE);
        } else {
            map_iv_locate_work_area.setVisibility(View.GONE);
        }
    }

    /**
     * This overload leaves taskInfo and areaUnit as they were, forces isShape1 to false and does
     * not change the work-area button's visibility.
     */
    public void setData(ConfigTaskTuban configTaskTuban) {
        this.isShape1 = false;
        this.configTaskTuban = configTaskTuban;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());

        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());//解析图斑对应snap的id
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());//解析图斑对应snap的shape
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());//解析图斑对应snap的shape1
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() + "");//解析图斑对应snap的状态
            }
        }

        mType = 2;
        plotAreaOperate.setVisibility(View.VISIBLE);

        new_plot_point_center_iv.setVisibility(View.GONE);

        initGeometryStyle();
        initLayer();

        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos= null;
        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    /**
     * 跳出弹出框
     */
    public AlertDialog showDialog(onCheckListener listener) {
        // 自定义提示框布局
        int layoutId = R.layout.plot_area_tip_dialog_layout;
        // The dialog is shown before its views are looked up, because the layout passed to setView
        // is only inflated once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(layoutId).create();
        dialog.show();
        // 获取提示框的文字和确定按钮
        TextView contentTv = (TextView) dialog.findViewById(R.id.content_tv);
        TextView okTv = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView reWriteTv = (TextView) dialog.findViewById(R.id.reset_write_tv);
        // The distance in the message is the constant 1.
        contentTv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss call sits inside the null check, so with a null listener neither
                // button closes the dialog.
                if (listener != null) {
                    listener.onOk();
                    dialog.dismiss();
                }
            }
        });
        reWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReWrite();
                    dialog.dismiss();
                }
            }
        });

        // The dialog is returned so the caller can dismiss it or check its state.
        return dialog;
    }

    /**
     * onOk and onReWrite are called from the dialog's two buttons, each followed by dismissing the
     * dialog.
     */
    public interface onCheckListener {
        void onOk();
        void onReWrite();
    }

}
