/*
 * Handles requests raised from a task polygon's detail screen: a cloud query for the polygon, a
 * video request for its project, and sharing a link. sendNewCloudQuery turns the polygon's WKT
 * into a center, an area and a radius, and fills every configured CloudService with them. Its
 * subscribe callback submits each service to the survey logic, and its success callback stores the
 * queries, tags the polygon with the batch request id, and saves and updates the polygon locally.
 * sendVideo submits a VideoInfo through ThreadUtil.runOnSubThreadC and posts the outcome back with
 * ThreadUtil.runOnUiThread. Both methods share the progress dialog, the error buffers and the
 * current taskPrj and gallery fields.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.video.bean.VideoInfo;
import com.garralin.cloudquery_leader.video.db.VideoDbManager;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import o5.i_2;
import o5.j_2;
import o5.k_2;

import q5.a_2;

import u5.f_2;

/**
 * Keeps the current project and polygon, the video button views and the buffers that the request
 * methods read and write.
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private List<CloudService> cloudServices;//云查询集合

    /**
     * Created lazily by whichever request method runs first, then reused, so both methods show and
     * dismiss the same dialog.
     */
    private ProgressDialog mProgressDialog;
    private TaskPrj taskPrj; // 所属项目
    /**
     * sendVideo dereferences this field and taskPrj without null checks, so both must be set
     * before it runs.
     */
    private Gallery gallery; // 图斑信息

    /**
     * These three views are changed only after a video request succeeds, to show the waiting
     * state.
     */
    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    private ImageView snapDetailIvCloud; //快照图斑详情-云查询

    /**
     * Receives error text from the local polygon table writes in the cloud-query success callback,
     * which logs or toasts it.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Shared by the cloud request, county lookup and video request calls as their error
     * out-parameter, and is echoed in failure messages.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Set by the background runnable and read by the UI runnable it posts; true only if both the
     * server request and the local save succeed.
     */
    private boolean m_bVideoResult = false;

    // ================================ 云查询 ===========================

    private boolean m_bResult = false;
    private StringBuffer strCloudAreaCode = new StringBuffer(); // 云查询所在区
    private StringBuffer strLocationName = new StringBuffer(); // 云查询所在乡镇
    /**
     * Passed as out-parameters to each addNewCloudQuery call and read right after it; the returned
     * id replaces the locally generated one.
     */
    private StringBuffer returnId = new StringBuffer(); // 云查询返回id

    /**
     * Guards run in order (online login, network, at least one cloud service, parseable WKT), and
     * each failure shows a toast and returns before any dialog or request starts.
     */
    private void sendNewCloudQuery(Gallery gallery) {
        // 离线模式，不支持使用该功能
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        // 判断当前是否有可用网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Rebuilt from the app's node list on every call, so the loop and callbacks below work on
        // this fresh list via the field.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

        // shape1 takes priority; shape is used only when shape1 is null or empty.
        String strWKT = null;
        if (TextUtils.isEmpty(gallery.getShape1())) {
            strWKT = gallery.getShape();
        } else {
            strWKT = gallery.getShape1();
        }

        //初始化wkt reader对象用来读取wkt字符串生成Geometry对象
        WKTReader wktReader = new WKTReader();
        //定义wkb writer对象，用来写wkb数据
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geometry = null;
        byte[] bShapeBuffer = null;
        // The geometry is kept both as WKT text and as WKB bytes, and both are copied into every
        // service; a parse error aborts the whole request.
        try {
            geometry = wktReader.read(strWKT);
            bShapeBuffer = wkbWriter.write(geometry);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (null == geometry) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        List<GeoPoint> pointList = MapUtil.getGeoPointList(geometry);
        double dLongtiude = 0.0;
        double dLatitude = 0.0;
        // 取各顶点坐标（1E6 倍整数）的平均值作为中心点
        if (pointList != null && pointList.size() != 0) {
            long lat = 0;
            long lng = 0;
            for (GeoPoint gp : pointList) {
                lat += (long) gp.mLat;
                lng += (long) gp.mLon;
            }
            // Integer division truncates: two points with lat 30000000 and 30000003 sum to
            // 60000003, divide to 30000001 and become 30.000001 after the 1e6 scaling. An empty or
            // null point list leaves the center at 0,0.
            int counts = pointList.size();
            lng /= counts;
            lat /= counts;

            dLongtiude = (double)lng / 1e6;
            dLatitude = (double)lat / 1e6;
        }

        // The area is divided by 666.66 and rounded half-up to two decimals, e.g. 1333.32 becomes
        // 2.00.
        double dArea = MapUtil.getArea(strWKT);
        BigDecimal parea = new BigDecimal(dArea / 666.66d);
        parea = parea.setScale(2, BigDecimal.ROUND_HALF_UP);

        // One requestId and one request time are shared by the whole batch, while each service
        // gets its own random id that the server later replaces.
        String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        for (CloudService cloudService : this.cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";

            // Picture size is set only on pads; on phones the services keep whatever size they
            // already carry.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = bShapeBuffer;
            cloudService.mj = parea.doubleValue();
            // Radius is the square root of the rounded area over pi, e.g. 2.00 gives sqrt(2.00 /
            // 3.14159) ≈ 0.798.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(parea)) / Math.PI);
            cloudService.centerLat = dLatitude;
            cloudService.centerLon = dLongtiude;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }

        // 展示加载对话框
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();


        // The subscribe callback submits the services one by one; the first failure emits an error
        // with strErr's text and stops the loop, so later services are never sent and onNext is
        // never called.
        i_2.f(new k_2<List<CloudService>>() {
            @Override
            public void subscribe(final j_2<List<CloudService>> e) throws Exception {
                boolean isSuccess = true;
                for (CloudService cloudService : DailyTaskPrjTbDetailMgr.this.cloudServices) {
                    String realContentJson = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic()
                            .addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId,
                                    cloudService.tag, cloudService.typeMark, cloudService.bh, realContentJson,
                                    cloudService.centerLon, cloudService.centerLat,
                                    CloudMod.valueOf(cloudService.mod), strCloudAreaCode,
                                    strLocationName, returnId, strErr);

                    if (!m_bResult) {
                        e.onError(new Throwable("新增云查询请求失败：" + strErr));
                        isSuccess = false;
                        break;
                    }

                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // If the area code matches no county, regionName keeps its earlier value, but
                    // regionCode and locationName are still overwritten from the buffers.
                    boolean bOrgNameExit = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                    if (bOrgNameExit) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    // 新增时如果ID存在，删除已存在的ID
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }

                    // 将获得返回的ID号赋给id
                    cloudService.id = returnId.toString();
                }
                // Emitting only when every submission succeeded keeps the success callback from
                // seeing a partly submitted list.
                if (isSuccess)
                {
                    e.onNext(DailyTaskPrjTbDetailMgr.this.cloudServices);
                    e.onComplete();
                }
            }
        }).c(RxJavaUtil.transformerToMain()).C(new f_2<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                // Each returned service is saved with state 0 under its server-assigned id; save
                // failures only go to strErr and do not stop the loop.
                for (CloudService cloudService1 : cloudServices) {
                    cloudService1.state = 0;

                    // 将该次云查询加入到数据库
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService1, strErr);
                }

                mProgressDialog.dismiss();
                final SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                // The success dialog cannot be cancelled by the user; the callback given with the
                // 3000 ms arguments dismisses it.
                i_2.G(3000L, TimeUnit.MILLISECONDS).y(a_2.a()).B(new f_2<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        successDialog.dismiss();
                    }
                });

                // Every service carries the same batch requestId, so the first non-empty one links
                // the polygon to the whole batch.
                for (BaseCloudService cloudService : cloudServices) {
                    if (!TextUtils.isEmpty(cloudService.requestId)) {
                        gallery.setRequestId(cloudService.requestId);
                        break;
                    }
                }

                //保存任务图斑信息到本地库
                boolean isSaveSuccess = true;
                // The insert method depends on the polygon's runtime type; for TaskXcJgTb the
                // project's bizId picks it, "3" or "4", and any other bizId saves nothing.
                if (gallery instanceof TaskXcJgTb) {
                    if (taskPrj.getBizId().equals("3")) {
                        isSaveSuccess = GalleryDbManager.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);
                    } else if (taskPrj.getBizId().equals("4")) {
                        isSaveSuccess = GalleryDbManager.getInstance(mContext).insertXmjgTbToDb((TaskXcJgTb) gallery, error);
                    } else {
                        isSaveSuccess = false;
                    }
                } else if (gallery instanceof TaskWjbsTb) {
                    isSaveSuccess = GalleryDbManager.getInstance(mContext).insertWjbsTbToDb((TaskWjbsTb) gallery, error);
                } else if (gallery instanceof TaskXfjbTb) {
                    isSaveSuccess = GalleryDbManager.getInstance(mContext).insertXfjbTbToDb((TaskXfjbTb) gallery, error);
                }else if (gallery instanceof TaskDczfTb) {
                    // The three inserts for TaskDczfTb, TaskLzgdTb and TaskJflzFw take an extra
                    // true flag that the other inserts don't have.
                    isSaveSuccess = GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery,true, error);
                }else if (gallery instanceof TaskLzgdTb) {
                    isSaveSuccess = GalleryDbManager.getInstance(mContext).insertLzgdTbToDb((TaskLzgdTb) gallery, true, error);
                }else if (gallery instanceof TaskJflzFw) {
                    isSaveSuccess = GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery, true, error);
                } else {
                    // Any polygon type not matched above goes to the general task table.
                    isSaveSuccess = GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, error);
                }
                // A failed insert is only logged; the icon, isApply and timestamp updates below
                // still run.
                if (!isSaveSuccess) Log.e("haha", "accept: " + error);
                //任务图斑更新
                if (snapDetailIvCloud != null) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
                // The polygon's isApply flag is set to false after the query; the list is
                // refreshed only if that update succeeds, otherwise the error is toasted.
                boolean upIsApply = GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(),
                        false, error);
                if (!upIsApply) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    refreshListDatas();
                }
                // The modify time is stored as epoch milliseconds in text, keyed by both bizid and
                // id.
                gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                boolean timeSave = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(
                        gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);
                if (!timeSave)
                    Log.e("haha", "accept: " + error);
            }

        }, new f_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                // A server message about the cloud query permission scope gets a centered hint to
                // work inside the user's own area; any other error shows its message in a long
                // toast.
                if (!throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());
                } else {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
                }
            }
        });

    }

    /**
     * 发送视频请求
     */
    private void sendVideo() {
        // 离线模式，不支持使用该功能
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        // 判断当前是否有可用网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // 展示加载对话框
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            // The dialog style is applied only when this method creates the dialog; if the cloud
            // query created it first, this step is skipped.
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();

        // The request and the local save run in this runnable, and the UI changes are posted back
        // only after both finish.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.tbId = gallery.getId();
                videoInfo.bizId = taskPrj.getBizId();
                // The number shown for the video depends on the project type: the address for
                // TaskDczfPrj, the project name for TaskXcJgPrj, otherwise the polygon's tbbh.
                if (taskPrj instanceof TaskDczfPrj) {
                    videoInfo.tbbh = ((TaskDczfPrj) taskPrj).getAddress();
                } else if (taskPrj instanceof TaskXcJgPrj) {
                    videoInfo.tbbh = taskPrj.getPrjName();
                } else {
                    videoInfo.tbbh = gallery.getTbbh();
                }
                videoInfo.proId = taskPrj.getId();
                videoInfo.name = GalleryDbManager.getInstance(mContext)
                        .getBizNameByBizId(taskPrj.getBizId(), strErr);
                videoInfo.requestTime = String.valueOf(System.currentTimeMillis());
                // Each request is recorded with state 1 and the current time in epoch
                // milliseconds.
                videoInfo.state = 1;

                StringBuffer videoId = new StringBuffer();
                // videoId is an out-parameter filled by the server call; the VideoInfo is saved
                // locally under that id only when the call succeeds.
                m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(videoInfo, videoId, strErr);
                if (m_bVideoResult) {
                    videoInfo.id = videoId.toString();
                    m_bVideoResult =
                            VideoDbManager.getInstance(mContext).saveVideoInfoToDb(videoInfo, strErr);
                }

                // On success the video button switches to the waiting background, icon and label;
                // on failure only a toast with strErr is shown and the button stays as it was.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            task_detail_video_ll.setBackgroundResource(
                                    R.drawable.selector_audio_record_round_y);
                            task_detail_video_iv.setImageDrawable(
                                    mContext.getResources().getDrawable(R.drawable.video_wait));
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
     * Builds a plain-text ACTION_SEND intent carrying the link as its text and lets the user pick
     * the target app through a chooser.
     */
    private void shareLink(String sSelectLink) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");

        intent.putExtra(Intent.EXTRA_TEXT, sSelectLink);
        Intent chooser = Intent.createChooser(intent, "分享");
        mContext.startActivity(chooser);
    }
}
