/*
 * Manages a task parcel's detail screen: it sends a cloud query for the parcel's shape, sends a
 * video request, recomputes the parcel's area field, pushes field values into the tab fragments
 * and switches to the child-parcel fragment. The parcel's raw values live in tuBanKeyValue and its
 * editable fields in configTaskTuban; both flows write results back into these and persist them
 * through dataManager or local databases. The cloud-query and video flows share one progress
 * dialog, one error buffer and one result flag each. The methods read taskInfo, configTaskTuban,
 * dataManager, tuBanKeyValue and the view fields without assigning them, so those need values
 * before any call.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.video.bean.VideoInfo;
import com.garralin.cloudquery_leader.video.db.VideoDbManager;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import o5.i_2;
import o5.j_2;
import o5.k_2;

import q5.a_2;

import u5.f_2;

public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Runs while the object is being built and casts mContext, so the context must already be set
     * and must be a MainActivity, or construction fails with a ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    ProgressDialog mProgressDialog;
    /**
     * Parcel values keyed by field name: the cloud query reads f_shape1, f_shape and f_id and
     * writes f_requestid, and the video request reads f_id.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    ConfigTaskInfo taskInfo;
    ConfigTaskDataManager dataManager;
    ConfigTaskTuban configTaskTuban;
    private ConfigChildTaskTubenFragment childTaskTubenFragment;

    private LinearLayout bottomAction;
    private View splitView;
    private LinearLayout tab2;
    private LinearLayout tabChid;
    private LinearLayout tabCloudServices;

    private View view_draw;


    /**
     * Shared by both request flows: the survey-logic and database calls append their error text
     * here, and it is shown in toasts and error messages.
     */
    private StringBuffer strErr = new StringBuffer();


    private LinearLayout tabScreenshot;
    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    /**
     * Written on the worker thread in sendVideo and read afterwards in the UI runnable, so it
     * carries the combined outcome of the request and the database save.
     */
    private boolean m_bVideoResult = false;
    private LinearLayout wjbsJbxxDetail;
    private ImageView snapDetailIvCloud;
    private Button bottomCancelShareBtn, bottomSaveShareBtn;

    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;

    private ScrollLayout scrollLayout;
    private View dikuaiImg;
    private List<CloudService> cloudServices;
    private boolean m_bResult = false;

    /**
     * A Hashtable accepts no null keys or values, so each registered tab fragment needs a non-null
     * key.
     */
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();

    /**
     * Checks online login, network and configured cloud services, turns the parcel shape into a
     * polygon (a point becomes a circle), and works out its centre and area. It then submits one
     * request for all services, stores the services locally, writes the first returned request id
     * back into the parcel and saves it. Each early exit shows a toast before the progress dialog
     * appears, so nothing is left to dismiss.
     */
    private void sendNewCloudQuery2(final ConfigTaskTuban tuban) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Kept in a field because the subscribe callback reads this same list, sets each service's
        // state to 0 and saves it to the local database.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

        //优先取 f_shape1，为空时取 f_shape
        String wkt;
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            wkt = tuBanKeyValue.get("f_shape");
        } else {
            wkt = tuBanKeyValue.get("f_shape1");
        }
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geometry;
        try {
            geometry = wktReader.read(wkt);
            wkbWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        //取中心点及面积
        ArrayList<GeoPoint> polyPts = MapUtil.getGeoPointList(geometry);
        double dTBMJ;
        double centerLon;
        double centerLat;
        if (polyPts != null && polyPts.size() != 0) {
            // Coordinates are degrees times one million, so they are summed in long: 20 longitudes
            // of 120000000 already total 2.4e9, past the int maximum.
            long latSum = 0, lonSum = 0;
            for (GeoPoint pt : polyPts) {
                latSum += pt.mLat;
                lonSum += pt.mLon;
            }
            // The long division truncates before the conversion to degrees: latitudes 30000001 and
            // 30000002 sum to 60000003, divide to 30000001, and give 30.000001.
            centerLat = latSum / polyPts.size() / 1E06;
            centerLon = lonSum / polyPts.size() / 1E06;
            dTBMJ = MapUtil.getArea(wkt);
        } else {
            // With no vertices the centre falls back to 0,0 and the area to 0, and the request is
            // still sent with these values.
            dTBMJ = 0.0;
            centerLon = 0.0;
            centerLat = 0.0;
        }

        // Any WKT containing POINT takes this branch; the circle replaces both wkt and dTBMJ, so
        // everything after this uses the polygon rather than the point.
        if (wkt.contains("POINT")) {
            //点图斑：以中心点画半径 200 的圆形面
            GeoPoint centerPt = new GeoPoint((int) (centerLat * 1E06), (int) (centerLon * 1E06));
            float radius = Spatialcalculate.getDistOnMap(centerPt, 200.0f);
            MapPos centerPos = PubDef.GeoPointToMapPosMec(centerPt);
            ArrayList<MapPos> circlePos = new ArrayList<>();
            // Starts at π/20 and steps by π/20 up to 2π, adding one vertex per step around the
            // projected centre before converting back to longitude and latitude.
            for (double angle = 0.15707963267948966; angle <= 6.283185307179586; angle += 0.15707963267948966) {
                double x = centerPos.getX() + Math.sin(angle) * radius;
                double y = radius * Math.cos(angle) + centerPos.getY();
                circlePos.add(PubDef.MapPosMecToPos84(new MapPos(x, y)));
            }
            Geometry polygon = getWktPolygonByPos(circlePos);
            dTBMJ = com.garralin.cloudquery_leader.app.Spatialcalculate.toAreaMapPos(circlePos);
            wkt = polygon.toString();
            try {
                wkbWriter.write(wktReader.read(wkt));
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "绘制点云查询失败：" + e.getMessage());
                return;
            }
        }

        final String finalWkt = wkt;
        // The area is divided by 666.66 and rounded half-up to two places: 1000 gives 1.50002...,
        // stored as 1.50.
        BigDecimal mu = new BigDecimal(dTBMJ / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        // Captured as finals so the callback can use them; the WKB is rebuilt from finalWkt, which
        // is the circle polygon in the point case.
        final byte[] shape = GeometryUtil.getWkbFromWkt(finalWkt);
        final float tbmj = (float) mu.doubleValue();
        final double finalCenterLon = centerLon;
        final double finalCenterLat = centerLat;
        i_2.f(new k_2<List<CloudService>>() {
            @Override
            public void subscribe(j_2<List<CloudService>> emitter) throws Exception {
                // The request covers every service in one call; a false result becomes an error
                // carrying strErr, so the error handler reports it.
                m_bResult = mApp.getSurveyLogic().addNewCloudQueryAll(cloudServices, 2, shape, tbmj,
                        finalWkt, 530, 426, finalCenterLon, finalCenterLat, CloudMod.Normal, "", 0,
                        taskInfo.f_bizid, strErr);
                if (!m_bResult) {
                    emitter.onError(new Throwable("新增云查询请求失败：" + strErr.toString()));
                } else {
                    boolean saved = true;
                    for (CloudService service : cloudServices) {
                        service.state = 0;
                        // saved turns false if any write fails, and every service is still
                        // written.
                        saved &= CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                    }
                    if (!saved) {
                        emitter.onError(new Throwable("数据写入本地数据库失败：" + String.valueOf(strErr)));
                        return;
                    }
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).c(RxJavaUtil.transformerToMain()).C(new f_2<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> services) throws Exception {
                // Guarded because the dialog may already be closed; the success dialog then shows
                // without being cancellable and closes itself after the delay below.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                final SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                //3 秒后自动关闭
                i_2.G(3000L, TimeUnit.MILLISECONDS).y(a_2.a()).B(new f_2<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        successDialog.dismiss();
                    }
                });
                //取第一个有请求号的服务回写到图斑
                for (CloudService service : services) {
                    if (!TextUtils.isEmpty(service.requestId)) {
                        tuBanKeyValue.put("f_requestid", service.requestId);
                        // The request id is set on the tuban argument, while updateData below
                        // saves configTaskTuban; the saved fields get it only when the caller
                        // passes configTaskTuban itself.
                        for (TaskField field : tuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_requestid")) {
                                field.setValue(service.requestId);
                                break;
                            }
                        }
                        break;
                    }
                }
                // Saves the row matched by the parcel's f_id; a failure only shows a toast, and
                // the icon and list still refresh.
                if (!dataManager.updateData(configTaskTuban, "f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
                    ToastUtil.showMsg(mContext, "更新云查询错误!");
                }
                if (snapDetailIvCloud != null) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
                refreshListDatas();
            }
        }, new f_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Errors whose message mentions the query permission range get a centred
                // jurisdiction prompt; any other error is shown with the request-failure prefix.
                if (!throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());
                    return;
                }
                ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
            }
        });
    }


    /**
     * Same login and network checks as the cloud query, then builds a video request from the
     * parcel id, its first f_tbbh field and the task's biz id and name, sends it and saves it
     * locally before the UI shows the waiting state.
     */
    private void sendVideo() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Common.SetProgressDialog is applied only when the dialog is created here; a dialog first
        // made by the cloud query is reused unchanged.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.tbId = tuBanKeyValue.get("f_id");
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbbh")) {
                        // Concatenating with an empty string turns a null field value into the
                        // text "null" rather than leaving tbbh null.
                        videoInfo.tbbh = taskField.getValue() + "";
                        break;
                    }
                }
                videoInfo.proId = taskInfo.f_bizid;
                videoInfo.name = taskInfo.f_bizname;

                videoInfo.requestTime = String.valueOf(System.currentTimeMillis());
                videoInfo.state = 1;
                StringBuffer requestId = new StringBuffer();
                // The call fills requestId; only on success is the id copied and the record saved,
                // so the flag ends true only if both the request and the save succeed.
                m_bVideoResult = mApp.getSurveyLogic()
                        .addVideoRequest(videoInfo, requestId, strErr);
                if (m_bVideoResult) {
                    videoInfo.id = requestId.toString();
                    //视频请求成功 保存到视频记录数据库
                    m_bVideoResult = VideoDbManager.getInstance(mContext).saveVideoInfoToDb(videoInfo, strErr);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread after the worker finishes, turning the video
                        // button into its waiting-for-call look on success.
                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
                            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
                            task_detail_video_tv.setText("等待呼叫");
                        } else {
                            ToastUtil.showMsg(mContext, "请求失败！" + strErr.toString());
                        }
                    }
                });

            }
        });

    }

    /**
     * Pushes one field value into every registered tab fragment so that each of them refreshes the
     * same field.
     */
    private void setTabRefreashField(String fieldName, Object value) {
        if (tabFragments.size() == 0)
            return;
        for (String key : tabFragments.keySet()) {
            ConfigTaskTab3Fragment subFG = tabFragments.get(key);
            subFG.setFieldValueAndRefresh(fieldName, value);

        }
    }

    /**
     * Reads the WKT as WKB to check that it parses; only a parsed geometry gets an area from
     * Spatialcalculate.toArea, otherwise the area stays 0. Every f_tbmj field then gets the area
     * divided by 666.66.
     */
    private void setTubanArea(String tbwh) {
        byte[] wkb = GeometryUtil.getWkbFromWkt(tbwh);
        WKBReader wkbReader = new WKBReader();
        Geometry objGeometry = null;
        try {
            objGeometry = wkbReader.read(wkb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        double dTBMJ = 0.0f;
        if (objGeometry != null) {
            //取中心点
            ArrayList<GeoPoint> polyPts = MapUtil
                    .getGeoPointList(objGeometry);
            if (CollectionUtil.isNotEmpty(polyPts)) {
                long xMin = 0, yMin = 0;
                for (GeoPoint pt : polyPts) {
                    xMin += pt.mLat;
                    yMin += pt.mLon;
                }
                xMin = xMin / polyPts.size();
                yMin = yMin / polyPts.size();
            }

            dTBMJ = Spatialcalculate.toArea(tbwh);
        }
        // The loop has no break, so every field named f_tbmj gets the value.
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if ("f_tbmj".equals(field.f_fieldname)) {
                // Locale.US keeps the decimal point a dot so parseDouble can read the text back:
                // 1000 becomes "1.50" and then 1.5.
                DecimalFormat decimalFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                double mj = Double.parseDouble(decimalFormat.format(dTBMJ / 666.66));
                field.setValue(mj);
            }
        }
    }

    /**
     * Shows the child-parcel fragment, marks only the child tab as selected and, while the scroll
     * layout is open, hides the bottom action views.
     */
    private void showChildFG() {
        FragmentTransaction transaction = this.supportFragmentManager
                .beginTransaction();
        List<Fragment> fragments = supportFragmentManager
                .getFragments();
        // Every fragment, the child one included, is hidden and the child is then shown in the
        // same transaction, so only it stays visible.
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
        transaction.show(childTaskTubenFragment)
                .i();
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        tabChid.setSelected(true);
        tabScreenshot.setSelected(false);
        tabCloudServices.setSelected(false);
        // The bottom action views are hidden only when the scroll layout exists and is not in EXIT
        // status; otherwise they keep their visibility.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            view_draw.setVisibility(View.GONE);

            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }
}
