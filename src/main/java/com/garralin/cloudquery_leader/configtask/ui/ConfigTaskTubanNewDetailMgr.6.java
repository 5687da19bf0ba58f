/*
 * Backs the map-patch detail screen with five jobs. It checks required fields under TAB-group
 * linkage rules evaluated as JEXL expressions. It reads flags from the task's JSON config
 * arguments and decides whether a media type is shown. It re-centres the map on the device
 * location. It nudges or rotates one media item's direction arrow on a vector layer. The patch
 * (configTaskTuban), task (taskInfo) and group helper must be set before validation or config
 * reads. m_proj, m_vdsPolygon and moveMedia must be set before any map or arrow method runs. The
 * step and rotation counters are shared between moveArrowPoint and moveReset, and only moveReset
 * zeroes them.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.NewConnection;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.MediaCondition;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.JEXLUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * Layer that holds the arrow markers; moveArrowPoint and moveReset remove and add markers here
     * without a null check, so it must be assigned first.
     */
    LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Built once when the object is constructed; every arrow marker drawn by moveArrowPoint and
     * moveReset uses this one style.
     */
    MarkerStyle selMSBStyle = getSelMSB().buildStyle();
    /**
     * Arrow markers keyed by media id, so each media item has at most one arrow on the layer.
     * Being a Hashtable, a null media id would throw on lookup.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private Media moveMedia;
    /**
     * Step counters for the arrow: each move adds one to its own direction and subtracts one from
     * the opposite, so from a reset disTOP always equals -disBOTTOM and disLEFT equals -disRIGHT.
     * A move is refused once its counter would pass 20.
     */
    private int disTOP;
    private int disBOTTOM;
    private int disLEFT;
    private int disRIGHT;
    /**
     * Pixel height used by moveToCenter; 44dp of it is subtracted to get the covered strip at the
     * bottom of the screen.
     */
    private int maxOffset;
    /**
     * Rotation counters, paired like the step counters; a turn is refused once its own counter has
     * reached 10.
     */
    private int roateRIGHT;
    private int roateLEFT;
    /**
     * Receives "f_status" = "6" when the required-field check fails.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;
    private ConfigTaskGroupHelper groupHelper;
    private MyLocationOverlay myLocationOverlay;
    /**
     * Map centre recorded at the end of the last successful locate, not the raw GPS fix.
     */
    private GeoPoint lastLoca;
    private Projection m_proj;

    /**
     * 图斑必录的字段是否都有值
     */
    private boolean isAllNotNullableFieldHasValue() {
        // Returns true when no patch or no field list exists. Otherwise it first rewrites each
        // field's f_nullable from the linkage rules, then scans for an empty required field.
        // f_nullable 0 means required in the final scan.
        if (this.configTaskTuban == null) {
            return true;
        }
        List list = this.configTaskTuban.getTaskFields();
        if (list == null) {
            return true;
        }
        // Each TAB rule first copies its f_notnull onto the same-named field, unless an earlier
        // effect already set that field (tracked in taskFiledSet). Only the first match is
        // changed.
        List<TaskGroupInfo> groupInfoList = groupHelper.getTaskGroupInfosByGroupCode(GroupCode.TAB);
        if (CollectionUtil.isNotEmpty(groupInfoList)) {// 处理联动的情况
            Set<String> taskFiledSet = new HashSet<>();// 已处理的联动字段
            for (TaskGroupInfo filed : groupInfoList) {
                for (TaskField taskField : ((List<TaskField>) list)) {
                    if (!taskFiledSet.contains(taskField.f_fieldname)) {
                        if (filed.f_filedname.equals(taskField.f_fieldname)) {
                            taskField.f_nullable = filed.f_notnull;
                            break;
                        }
                    }
                }
                // Conditions of a connection are tried in order and the first one whose JEXL
                // expression holds stops the search. Effects are applied only if some condition
                // held, using the effect list of that condition.
                if (filed.hasNotnullConnection()) {
                    List<NewConnection> connections = filed.getNewConnection();// 联动结果
                    for (NewConnection connection : connections) {// 每一个联动关系
                        String targetFiled = connection.getTargetFiled();
                        List<NewConnection.ConditionsBean> conditions = connection.getConditions();
                        if (!TextUtils.isEmpty(targetFiled) && CollectionUtil.isNotEmpty(conditions)) {//没有关联字段 不处理
                            boolean parseResultTmp = false;
                            List<NewConnection.ConditionsBean.EffectsBean> mselectFiledsShowPropertysFinal = null;
                            for (NewConnection.ConditionsBean obj : conditions) {
                                mselectFiledsShowPropertysFinal = obj.getEffects();
                                if (CollectionUtil.isNotEmpty(mselectFiledsShowPropertysFinal)) {//没有效果（visible，required）不处理
                                    String fields = obj.getFields();
                                    // An empty field list ends the search for this connection, so
                                    // later conditions are not tried.
                                    if (TextUtils.isEmpty(fields)) {
                                        break;
                                    }
                                    String[] fieldArr;
                                    // "a,b" splits into ["a","b"]; a single name becomes a
                                    // one-element array.
                                    if (fields.contains(",")) {
                                        fieldArr = fields.split(",");
                                    } else {
                                        fieldArr = new String[]{fields};
                                    }
                                    // Maps each named field to its raw value; names with no
                                    // matching field are simply absent from the map.
                                    Map<String, Object> conditionVars = new HashMap<>();// 判断条件变量
                                    for (String field : fieldArr) {
                                        for (TaskField f : this.configTaskTuban.getTaskFields()) {
                                            if (field.equals(f.f_fieldname)) {
                                                conditionVars.put(field, f.value);
                                                break;
                                            }
                                        }
                                    }
                                    if (JEXLUtil.parseResult(obj.getCondition(), conditionVars)) {// 判断条件是否满足
                                        parseResultTmp = true;
                                        break;
                                    }
                                }
                            }
                            //执行effect visible:required
                            if (mselectFiledsShowPropertysFinal != null) {
                                for (NewConnection.ConditionsBean.EffectsBean effect : mselectFiledsShowPropertysFinal) {
                                    // required 1 makes the target mandatory (f_nullable 0) and any
                                    // other value makes it optional (1). The field is recorded so
                                    // a later rule's plain f_notnull copy won't override it.
                                    if (parseResultTmp) {//属性并不是真正的必须输，是否为必须输取决于条件是否满足
                                        int required = effect.getRequired();
                                        String ftr = effect.getTargetFiled();
                                        for (TaskField taskField : ((List<TaskField>) list)) {
                                            if (ftr.equals(taskField.f_fieldname)) {
                                                taskField.f_nullable = required == 1 ? 0 : 1;
                                                taskFiledSet.add(taskField.f_fieldname);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The first mandatory text field that is not f_shape or f_shape1 and whose value is null
        // or prints as empty fails the check. Non-text fields never fail.
        for (TaskField taskField : ((List<TaskField>) list)) {
            if (taskField.f_nullable == 0 && !"f_shape".equals(taskField.f_fieldname)
                    && !"f_shape1".equals(taskField.f_fieldname)
                    && taskField.isTextInDb() && TextUtils.isEmpty(taskField.getValue() == null ? "" : String.valueOf(taskField.getValue()))) {
                // Before returning false, status is set to 6 both on the f_status field and in
                // tuBanKeyValue.
                for (TaskField taskField1 : this.configTaskTuban.getTaskFields()) {
                    if (taskField1.f_fieldname.equals("f_status")) {
                        taskField1.setValue(6);
                        tuBanKeyValue.put("f_status", String.valueOf(6));
                        break;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 配置参数中 submitType 为 0 时允许提交未验证的图斑
     */
    private boolean isAllowUnverifiedTB() {
        // Needs taskInfo non-null. Only an explicit submitType of 0 allows unverified patches; a
        // missing key, empty args or unparsable JSON (the exception is caught) give false.
        if (!TextUtils.isEmpty(taskInfo.f_configargs)) {
            try {
                JSONObject jo = new JSONObject(taskInfo.f_configargs);
                if (jo.has("submitType")) {
                    int submitType = jo.getInt("submitType");
                    if (submitType == 0) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 是否现实多媒体种类
     */
    private boolean isMediaConfigVisiable(AutoMediaConfig mediaConfig) {
        boolean disp = false;
        // A media type with no conditions is always shown.
        if (CollectionUtil.isEmpty(mediaConfig.getCondition())) {
            return true;
        }
        boolean parseResult = false;
        STOP:
        for (MediaCondition condition : mediaConfig.getCondition()) {
            String field = condition.getFields();
            // An empty field list stops the loop and returns whatever has been decided so far,
            // false unless an earlier condition made it visible.
            if (TextUtils.isEmpty(field)) {
                break;
            }
            String[] fieldArr;
            if (field.contains(",")) {
                fieldArr = field.split(",");
            } else {
                fieldArr = new String[]{field};
            }
            Map<String, Object> conditionVars = new HashMap<>();// 判断条件变量
            for (String s : fieldArr) {
                for (TaskField f : configTaskTuban.getTaskFields()) {
                    if (s.equals(f.f_fieldname)) {
                        //给变量赋值时过滤特殊字符
                        conditionVars.put(s, StringUtil.getString(String.valueOf(f.value),"null",""));
                        break;
                    }
                }
            }
            parseResult = JEXLUtil.parseResult(condition.getCondition(), conditionVars);// 判断条件是否满足
            //执行effect visible:required
            List<MediaCondition.MediaEffect> mediaEffects = condition.getEffects();
            // Visible when the condition holds and an effect has visiable 1, or when it fails and
            // an effect has any other value. The first such effect returns true through the
            // labelled break. Example: condition true with effect visiable 0 proves nothing, so
            // the loop goes on.
            if (CollectionUtil.isNotEmpty(mediaEffects)) {
                for (MediaCondition.MediaEffect effect : mediaEffects) {
                    if (parseResult && effect.getVisiable() == 1) {
                        disp = true;
                        break STOP;
                    } else if (!parseResult && effect.getVisiable() != 1) {
                        disp = true;
                        break STOP;
                    }

                }
            }
        }
        return disp;
    }

    /**
     * 配置参数中 projectPhoto 为 1 时不显示拍照详情
     */
    private boolean isShowPhotoSnapDetail() {
        // Defaults to showing; only projectPhoto equal to 1 hides it, and parse errors keep the
        // default.
        boolean show = true;
        if (!TextUtils.isEmpty(taskInfo.f_configargs)) {
            try {
                JSONObject jo = new JSONObject(taskInfo.f_configargs);
                if (jo.has("projectPhoto")) {
                    int isshow = jo.getInt("projectPhoto");
                    if (isshow == 1) {
                        show = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return show;
    }

    final boolean locate(boolean tipAlreadyLocationed) {
        // The location overlay is fetched lazily from the application on first use.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        AtomicInteger locWarnType = new AtomicInteger();
        // LocUtil.locate stores a warning code in locWarnType. Code 3 means no fix, so the method
        // returns false. Code 1 only warns and continues. Toasts appear only when
        // tipAlreadyLocationed is true.
        LocUtil.locate(
                myLocationOverlay,
                Common.IS_LOCATE_BY_CELL,
                mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (tipAlreadyLocationed) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        }
        // 未获取到最新位置时进行提醒
        else if (locWarnType.get() == 1) {
            if (tipAlreadyLocationed) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }

        MapPos centerPos = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint currentMapCenter = PubDef.getGeoPointFromPosOnMap(m_proj, centerPos);
        // Centres are compared in E6 units. If both axes differ from the recorded centre by at
        // most 10 (0.00001°), nothing is done. So while the map stays where the last call left it,
        // later calls skip re-centring even if the fix has moved.
        if (lastLoca != null) {
            if (Math.abs(lastLoca.getLongitudeE6() - currentMapCenter.getLongitudeE6()) <= 10 && Math.abs(lastLoca.getLatitudeE6() - currentMapCenter.getLatitudeE6()) <= 10) {
                // 上次定位点与地图中心偏差不超过10，则视作相同，此时不做任何操作
                return true;
            } else {
                // Zooms to the fix at level 16 and records the resulting map centre, so the next
                // call compares against it.
                zoomToCenter(myLocationOverlay.getMyLocation(), 16f);
                MapPos centerPos2 = ((MainActivity) mContext).getMapView().getFocusPos();
                currentMapCenter = PubDef.getGeoPointFromPosOnMap(m_proj, centerPos2);
            }
        } else {
            zoomToCenter(myLocationOverlay.getMyLocation(), 16f);
            MapPos centerPos2 = ((MainActivity) mContext).getMapView().getFocusPos();
            currentMapCenter = PubDef.getGeoPointFromPosOnMap(m_proj, centerPos2);
        }
        lastLoca = currentMapCenter;
        return true;
    }

    /**
     * move codes: 1 adds latitude, 2 subtracts it, 3 subtracts longitude, 4 adds it, 5 turns the
     * azimuth by -1°, 6 by +1°. Other codes only rewrite the current values.
     */
    private void moveArrowPoint(int move) {
        // With no selected media there is nothing to move.
        if (moveMedia == null) {
            return;
        }

        double lon = moveMedia.getLon();
        double lat = moveMedia.getLat();
        String az = moveMedia.getAzimuth();

        JSONObject moveInfo = new JSONObject();
        // An earlier adjustment stored in f_modify_info is the starting point, so moves build on
        // each other. If the JSON can't be parsed, the media's own coordinates and azimuth are
        // used.
        if (!TextUtils.isEmpty(moveMedia.getF_modify_info())) {
            try {
                JSONObject jo = new JSONObject(moveMedia.getF_modify_info());
                lon = jo.optDouble("Longitude", moveMedia.getLon());
                lat = jo.optDouble("Latitude", moveMedia.getLat());
                az = jo.optString("PSJD", moveMedia.getAzimuth());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        switch (move) {
            case 1:
                // Example: after 20 upward moves disTOP is 20 and a 21st is refused. A downward
                // move is still allowed and brings disTOP back to 19.
                if (disTOP + 1 > 20) {
                    ToastUtil.showMsg(mContext, "已调整到最大范围！");
                    return;
                }
                lat += getMoveLat(1);
                disTOP += 1;
                disBOTTOM -= 1;
                break;
            case 2:
                if (disBOTTOM + 1 > 20) {
                    ToastUtil.showMsg(mContext, "已调整到最大范围！");
                    return;
                }
                lat -= getMoveLat(1);
                disBOTTOM += 1;
                disTOP -= 1;
                break;
            case 3:
                if (disLEFT + 1 > 20) {
                    ToastUtil.showMsg(mContext, "已调整到最大范围！");
                    return;
                }
                lon -= getMoveLng(lat, .5);
                disLEFT += 1;
                disRIGHT -= 1;
                break;
            case 4:
                if (disRIGHT + 1 > 20) {
                    ToastUtil.showMsg(mContext, "已调整到最大范围！");
                    return;
                }
                lon += getMoveLng(lat, .5);
                disRIGHT += 1;
                disLEFT -= 1;
                break;
            case 5:
                // Rotation happens only when an azimuth string exists; otherwise the counters stay
                // unchanged and only the values are rewritten.
                if (!TextUtils.isEmpty(az)) {
                    double azimuth = StringUtil.getDouble(az, 0.0);
                    if (roateLEFT >= 10) {
                        ToastUtil.showMsg(mContext, "已调整到最大范围！");
                        return;
                    }
                    roateRIGHT -= 1;
                    roateLEFT += 1;
                    azimuth -= 1;
                    // Wraps below zero: 0.50 - 1 = -0.5 becomes 359.5. Locale.US keeps "." as the
                    // decimal separator so the string parses back.
                    if (azimuth < 0) {
                        azimuth += 360;
                    }
                    az = String.format(Locale.US, "%.2f", azimuth);
                }
                break;
            case 6:
                if (!TextUtils.isEmpty(az)) {
                    double azimuth = StringUtil.getDouble(az, 0.0);
                    if (roateRIGHT >= 10) {
                        ToastUtil.showMsg(mContext, "已调整到最大范围！");
                        return;
                    }
                    roateRIGHT += 1;
                    roateLEFT -= 1;
                    azimuth += 1;
                    // Wraps above 360: 359.5 + 1 = 360.5 becomes 0.5. A result of exactly 360 is
                    // kept as 360.
                    if (azimuth > 360) {
                        azimuth -= 360;
                    }
                    az = String.format(Locale.US, "%.2f", azimuth);
                }
                break;
        }
        // PSJD is stored truncated to an int ("359.50" becomes 359), so the next call starts from
        // a whole degree. Latitude and longitude keep full precision, and PSFYJ and PSHGJ are
        // copied unchanged. Codes outside 1–6 reach here and just rewrite the current values.
        try {
            moveInfo.put("Latitude", lat);
            moveInfo.put("Longitude", lon);
            if (!TextUtils.isEmpty(az)) {
                moveInfo.put("PSJD", (int) Double.parseDouble(az));
            }
            moveInfo.put("PSFYJ", moveMedia.getF_psfyj());
            moveInfo.put("PSHGJ", moveMedia.getF_pshgj());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        moveMedia.setF_modify_info(moveInfo.toString());
        Marker marker = null;
        // 删掉之前的marker
        if (arrowMarkers != null && arrowMarkers.containsKey(moveMedia.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(moveMedia.getId()));
            arrowMarkers.remove(moveMedia.getId());
        }
        // Whether an arrow is drawn depends on the media's original azimuth, not on the adjusted
        // value.
        if (!TextUtils.isEmpty(moveMedia.getAzimuth())) {
            MapPos mapPos = null;
            // Coordinates are converted from WGS-84 to GCJ-02 when the app's map uses GCJ-02.
            if (mApp.is_gcj02) {
                mapPos = GCJ02Util.gps84ToGcj02(lat, lon);
            } else {
                mapPos = new MapPos(lon, lat);
            }
            if (mapPos != null) {
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), selMSBStyle);
                // Rotation is mirrored: an azimuth of 90 gives 270, and 0 gives 0.
                marker.setRotation((360 - StringUtil.getFloat(az, 0)) % 360);
            }
        }

        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(moveMedia.getId(), marker);
        }
    }

    private void moveReset() {
        // Clears the stored adjustment and redraws the arrow at the media's original position and
        // azimuth. moveMedia must be non-null here because it is not checked.
        moveMedia.setF_modify_info("");
        Marker marker = null;
        // 删掉之前的marker
        if (arrowMarkers != null && arrowMarkers.containsKey(moveMedia.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(moveMedia.getId()));
            arrowMarkers.remove(moveMedia.getId());
        }
        if (!TextUtils.isEmpty(moveMedia.getAzimuth())) {
            MapPos mapPos = null;
            if (mApp.is_gcj02) {
                mapPos = GCJ02Util.gps84ToGcj02(moveMedia.getLat(), moveMedia.getLon());
            } else {
                mapPos = new MapPos(moveMedia.getLon(), moveMedia.getLat());
            }
            if (mapPos != null) {
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), selMSBStyle);
                marker.setRotation((360 - StringUtil.getFloat(moveMedia.getAzimuth(), 0)) % 360);
            }
        }

        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(moveMedia.getId(), marker);
        }
        // Zeroing all six counters restores the full 20-step and 10-degree ranges in every
        // direction.
        disTOP = 0;
        disBOTTOM = 0;
        disLEFT = 0;
        disRIGHT = 0;
        roateRIGHT = 0;
        roateLEFT = 0;
    }

    /**
     * 移动地图使其中心到指定点
     */
    private void moveToCenter(GeoPoint position) {
        // The target is given in WGS-84 and converted to GCJ-02 when the map uses GCJ-02.
        if (mApp.is_gcj02) {
            position = GCJ02Util.gps84ToGcj02Geo(position);
        }
        // Reads the latitude at the top of the map (just below the status bar), at the
        // bottom-right corner, and at a point maxOffset minus 44dp above the bottom edge.
        ScreenPos screenPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenBottemPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
        MapPos centerPos = ((MainActivity) mContext).getMapView().screenToMap(screenPos);
        MapPos bottemPos = ((MainActivity) mContext).getMapView().screenToMap(screenBottemPos);

        GeoPoint gtop = PubDef.getGeoPointFromPosOnMap(m_proj, centerPos);
        GeoPoint gbuttom = PubDef.getGeoPointFromPosOnMap(m_proj, bottemPos);
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), (DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44))));
        MapPos bottemPos2 = ((MainActivity) mContext).getMapView().screenToMap(screenPos2);
        GeoPoint gbuttom2 = PubDef.getGeoPointFromPosOnMap(m_proj, bottemPos2);

        int lon = position.getLongitudeE6();
        // Simplifies to target + (bottom - bottom2) / 2. Example in E6: top 30000000, bottom
        // 29990000, bottom2 29994000 gives an offset of -2000, so the focus sits 0.002° south and
        // the target shows above the bottom strip. The int cast truncates.
        int lat = (int) (position.getLatitudeE6() + (gbuttom.getLatitudeE6() - gtop.getLatitudeE6()) * 1f / 2 - (gbuttom2.getLatitudeE6() - gtop.getLatitudeE6()) * 1f / 2);
        GeoPoint newCenter = new GeoPoint(lat, lon);
        ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, newCenter), 0.5f);
    }
}
