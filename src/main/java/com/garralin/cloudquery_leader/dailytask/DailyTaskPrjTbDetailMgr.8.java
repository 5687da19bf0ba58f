/*
 * Saves the project and patch (gallery) being edited to the local database, and submits a cloud
 * analysis query for a patch's geometry. saveTemp writes the project row first. It then lets the
 * situation form write into the gallery, and only then writes the patch row, picking each
 * GalleryDbManager insert by the runtime type of taskPrj and gallery and, for the TaskXcJg types,
 * by the project bizId. sendCloudQuery checks login and network and builds a CloudService from the
 * patch shape, then hands it to SurveyLogic; on success it records the query, links the patch to
 * it, rewrites the patch and advances its state and modify time. Both methods share the error
 * buffer and taskPrj and report failures through toasts or logs rather than exceptions.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import o5.i_2;
import o5.j_2;
import o5.k_2;

import q5.a_2;

import u5.f_2;

/**
 * 包含 项目、图斑 的统一管理
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Basic-info form; saveTemp gives it the project as its new origin after every save.
     */
    private BaseJbxxFragment jbxxFragment;
    /**
     * Situation form; saveTemp calls save(gallery) on it before the patch insert, so whatever it
     * puts into gallery is part of that write, and afterwards makes gallery its original.
     */
    private BaseWithAudioFragment situationFragment;
    /**
     * Photo form whose change tracking is reset at the end of each saveTemp.
     */
    private BasePhotoFragment photoFragment;
    /**
     * Patch being edited; its concrete subclass selects the patch insert in saveTemp, with
     * insertYbrwTbToDb for any other type.
     */
    private Gallery gallery;
    /**
     * Project owning the patch; its subclass picks the project insert, and for TaskXcJgPrj the
     * bizId "3" or "4" also picks the project and patch inserts.
     */
    private TaskPrj taskPrj;


    /**
     * Error text handed to every database and cloud call in this class, including the asynchronous
     * success handler; its contents are toasted or logged when a call returns false.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Created on the first cloud query and reused afterwards; both the success and the error
     * callback dismiss it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Cloud icon on the detail view; it may be null, so it is checked before being switched to the
     * in-progress image after a successful query.
     */
    private ImageView snapDetailIvCloud;
    /**
     * 临时保存项目和图斑，并更新图斑状态
     */
    private void saveTemp(){
        //先保存 项目
        if(taskPrj instanceof TaskXcJgPrj){
            // The project row is written before the patch. A TaskXcJgPrj goes to insertRcxcPrjToDb
            // for bizId "3" and insertXmjgPrjToDb for "4"; any other bizId writes no project row
            // and shows no message. A failed project insert only toasts, and saving continues.
            if(taskPrj.getBizId().equals("3")){
                if(!GalleryDbManager.getInstance(mContext).insertRcxcPrjToDb((TaskXcJgPrj) taskPrj,error)){
                    Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
                }
            }else if(taskPrj.getBizId().equals("4")){
                if(!GalleryDbManager.getInstance(mContext).insertXmjgPrjToDb((TaskXcJgPrj) taskPrj,error)){
                    Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
                }
            }

        }else if(taskPrj instanceof TaskWjbsPrj){
            if(!GalleryDbManager.getInstance(mContext).insertWjbsPrjToDb((TaskWjbsPrj) taskPrj,error)){
                Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
            }
        }else if(taskPrj instanceof TaskXfjbPrj){
            if(!GalleryDbManager.getInstance(mContext).insertXfjbPrjToDb((TaskXfjbPrj) taskPrj,error)){
                Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
            }
        }else if(taskPrj instanceof TaskDczfPrj){
            // The DCZF project is flagged as the user's own task before the insert, so the written
            // row carries that flag.
            taskPrj.setMyTask(true);
            if(!GalleryDbManager.getInstance(mContext).insertDczfPrjToDb((TaskDczfPrj) taskPrj,true,error)){
                Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
            }
        }else if(taskPrj instanceof TaskLzgdPrj){
            if(!GalleryDbManager.getInstance(mContext).insertLzgdPrjToDb((TaskLzgdPrj) taskPrj,true,error)){
                Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
            }
        }else if(taskPrj instanceof TaskJflzPrj){
            if(!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj,true,error)){
                Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
            }
        }
        //更新界面记录原始数据，以便检查是否修改
        jbxxFragment.setOriginPrj(taskPrj);
        // Must come before the patch insert so the situation form's values are already in gallery
        // when it is written.
        situationFragment.save(gallery);
        //再保存图斑
        boolean tag_tb_save = true;
        // A TaskXcJgTb whose project bizId is neither "3" nor "4" runs no insert, and the flag
        // stays true.
        if(gallery instanceof TaskXcJgTb){
            if(taskPrj.getBizId().equals("3")){
                if(GalleryDbManager.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery,error)){
                }else {
                    tag_tb_save =false;
                }
            }else if(taskPrj.getBizId().equals("4")){
                if(GalleryDbManager.getInstance(mContext).insertXmjgTbToDb((TaskXcJgTb) gallery,error)){
                }else {
                    tag_tb_save =false;
                }
            }
        }else if(gallery instanceof TaskWjbsTb){

            if(GalleryDbManager.getInstance(mContext).insertWjbsTbToDb((TaskWjbsTb) gallery,error)){
            }else {
                tag_tb_save =false;
            }
        }else if(gallery instanceof TaskXfjbTb){
            if(GalleryDbManager.getInstance(mContext).insertXfjbTbToDb((TaskXfjbTb) gallery,error)){
            }else {
                tag_tb_save =false;
            }

        }else if(gallery instanceof TaskDczfTb){
            if(GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery,true,error)){
            }else {
                tag_tb_save =false;
            }
        }else if(gallery instanceof TaskLzgdTb){
            if(GalleryDbManager.getInstance(mContext).insertLzgdTbToDb((TaskLzgdTb) gallery,true,error)){
            }else {
                tag_tb_save =false;
            }
        }else if(gallery instanceof TaskJflzFw){
            if(GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery,true,error)){
            }else {
                tag_tb_save =false;
            }
        }else{
            //其他任务图斑
            if(GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery,error)){
            }else {
                tag_tb_save =false;
            }
        }


        // On a failed patch insert only the error is toasted; the modify time and task state are
        // left as they were.
        if(!tag_tb_save){
            Toast.makeText(mContext,error.toString(),Toast.LENGTH_SHORT).show();
        }else {
            // Stamps the patch row with the current epoch milliseconds; a failure is only logged
            // and does not block the state change below.
            if(!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),gallery.getId(), String.valueOf(System.currentTimeMillis()),error)){
                Log.e("haha","backBtnClick: " + error );
            }

            // State 2 becomes 3 in the database first; the in-memory gallery and the list refresh
            // follow only if that call succeeds. Here every bizId gets 3, unlike the success
            // handler of sendCloudQuery.
            if(gallery.getTaskState() == 2){
                //修改为调查中状态
                if(GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(),gallery.getBizid(),error)){
                    gallery.setTaskState(3);
                    refreshListDatas();
                }else {
                    Log.e("haha","修改图斑调查状态失败: " + error );
                }
            }
        }

        // Both baselines are reset after every save attempt, including one where the patch insert
        // failed.
        situationFragment.setOrginGallery(gallery);
        photoFragment.resetChange();
    }

    /**
     * 发起云查询请求
     * @param gallery
     */
    private void sendCloudQuery(final  Gallery gallery){
        // Returns with a toast, before any dialog or request, when the login was offline or no
        // network is connected.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            //无网络时提示
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        //优先使用 shape1 坐标，为空时使用 shape
        String shapeWkt = "";
        // A null or empty shape1 falls back to shape; the chosen WKT is also the one measured for
        // area below.
        if(TextUtils.isEmpty(gallery.getShape1())){
            shapeWkt = gallery.getShape();
        }else {
            shapeWkt = gallery.getShape1();
        }

        WKTReader wktReader = new WKTReader();
        Geometry jtsGeometry = null;
        WKBWriter wkbWriter = new WKBWriter();

        //构造图斑
        byte[] shapeWkb = null;
        // The WKT is parsed into a JTS geometry and encoded as WKB for the request; a parse error
        // toasts its message and stops the query.
        try {
            jtsGeometry = wktReader.read(shapeWkt);
            shapeWkb = wkbWriter.write(jtsGeometry);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        // Covers a null geometry from the reader, which would otherwise fail at toText below.
        if (jtsGeometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        //构造云查询数据
        final CloudService cloudService = new CloudService();
        // missionId ties the query to the patch; id is a fresh random UUID that the success
        // handler later stores on the patch as its cloud id.
        cloudService.missionId = gallery.getId();
        cloudService.id = UUID.randomUUID().toString();
        //计算中心点坐标（微度形式）
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(jtsGeometry);
        // The centre is the plain mean of the vertices, held as integer microdegrees. The sums are
        // long and the division by the count is integer, and only then does /1e6 give degrees:
        // lats 30000000 and 30000003 sum to 60000003, /2 gives 30000001, then 30.000001. With no
        // points the centre is not set here.
        if(points != null && points.size() != 0){
            long totalLat = 0,totalLon = 0;
            for(GeoPoint point:points){
                totalLat = totalLat + point.mLat;
                totalLon = totalLon + point.mLon;
            }
            cloudService.centerLat = (totalLat/points.size()) / 1e6;
            cloudService.centerLon = (totalLon/points.size()) / 1e6;
        }
        // When no analysis types are stored, the four defaults are used and written back to mApp,
        // so later queries start from them.
        String analyzeTypes = mApp.getAnalyzeTypes();
        if(TextUtils.isEmpty(analyzeTypes)){
            //默认四种分析类型
            analyzeTypes = "地类分析、权属分析、基本农田分析、规划分析";
            mApp.setAnalyzeTypes(analyzeTypes);
        }
        //分析类型 选项
        cloudService.analyzeType_choose = getDistplayAnalyzeTypeJson(analyzeTypes);
        //分析类型 交换
        cloudService.analyzeType_exchange = analyzeTypes;
        // One timestamp serves both as the request time here and as the patch's modify time in the
        // success handler.
        final long time = System.currentTimeMillis();
        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date(time));
        cloudService.wkt = jtsGeometry.toText();
        cloudService.shape = shapeWkb;
        cloudService.type = 2;
        //计算亩
        double mjm = MapUtil.getArea(shapeWkt) / 666.66;

        // mj is the area divided by 666.66 and rounded half-up to two places: an area of 1000
        // gives 1.500015..., stored as 1.5.
        BigDecimal srcDatebd = new BigDecimal(mjm);
        BigDecimal dateNewbd = srcDatebd.setScale(2, BigDecimal.ROUND_HALF_UP);
        cloudService.mj = dateNewbd.doubleValue();

        //计算外包矩形长宽
        ArrayList<GeoPoint> points_for_wkbd = MapUtil.getGeoPointList(gallery);
        GeoBound gb = new GeoBound(points_for_wkbd);
        double width = Spatialcalculate.toMeters(
                new GeoPoint(gb.getTop(), gb.getLeft()),
                new GeoPoint(gb.getTop(), gb.getRight())
        );
        double length = Spatialcalculate.toMeters(
                new GeoPoint(gb.getTop(), gb.getLeft()),
                new GeoPoint(gb.getBottom(), gb.getLeft())
        );


        // The dialog is created once and reused by later queries.
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        // mod must be set before the JSON is built, because it is part of the serialized service
        // and is read back through CloudMod.valueOf in the request.
        cloudService.mod = CloudMod.Gallery.getValue();

        //转换为请求 JSON
        final String finalJson = CloudUtil.changeNotArrayDateToJson(cloudService);

        // The subscribe body submits the JSON to SurveyLogic.addNewCloudQuery, with the service id
        // filling both id arguments. On true it emits the service and completes; on false it emits
        // an error whose message is the error buffer's text.
        i_2.f(new k_2<CloudService>() {

            @Override
            public void subscribe(j_2<CloudService> emitter) throws Exception {

                SurveyLogic surveyLogic = mApp.getSurveyLogic();
                //提交云查询
                if (surveyLogic.addNewCloudQuery(
                        cloudService.id,
                        cloudService.bh,
                        finalJson,
                        cloudService.centerLon,
                        cloudService.centerLat,
                        cloudService.id,
                        CloudMod.valueOf(cloudService.mod),
                        false,
                        new StringBuffer(),
                        new StringBuffer(),
                        error)) {

                    emitter.onNext(cloudService);
                    emitter.onComplete();

                } else {
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        })
                .c(RxJavaUtil.<CloudService>transformerToMain())
                .C(new f_2<CloudService>() {
                    @Override
                    public void accept(CloudService service) throws Exception {
                        // Success path: closes the progress dialog and shows a SuccessDialog that
                        // neither back nor an outside touch can cancel; the Long callback set up
                        // with the 3000 ms value below is what dismisses it.
                        mProgressDialog.dismiss();
                        final SuccessDialog sd = new SuccessDialog(mContext);
                        sd.setCancelable(false);
                        sd.setCanceledOnTouchOutside(false);
                        sd.show();

                        i_2.G(3000L, TimeUnit.MILLISECONDS)
                                .y(a_2.a())
                                .B(new f_2<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        sd.dismiss();
                                    }
                                });
                        // The query is stored locally with state 0; a failed write is toasted, but
                        // the patch is still linked and rewritten.
                        service.state = 0 ;
                        if(!CloudDbManager.getInstance(mContext).addNewCloudToDb(service,error)){
                            ToastUtil.showMsg(mContext,"将云查询记录写入数据库失败："+ String.valueOf(error));
                        }

                        // Setting the cloud id and rewriting the patch row makes the link to this
                        // query persist.
                        gallery.setCloudId(service.id);
                        // Each known type gets its dedicated re-insert here. Any other type
                        // falls through to insertYbrwTbToDb.
                        if(gallery instanceof TaskXcJgTb){
                            // A TaskXcJgTb whose project bizId is neither "3" nor "4" is only
                            // logged, not rewritten.
                            if(taskPrj.getBizId().equals("3")){
                                if(!GalleryDbManager.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery,error)){
                                    Log.e("haha","accept: " + String.valueOf(error));
                                }
                            }else if(taskPrj.getBizId().equals("4")){
                                if(!GalleryDbManager.getInstance(mContext).insertXmjgTbToDb((TaskXcJgTb) gallery,error)){
                                    Log.e("haha","accept: "+ String.valueOf(error));
                                }
                            }else {
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }else if(gallery instanceof TaskWjbsTb){
                            if(!GalleryDbManager.getInstance(mContext).insertWjbsTbToDb((TaskWjbsTb) gallery,error)){
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }else if(gallery instanceof TaskXfjbTb){
                            if(!GalleryDbManager.getInstance(mContext).insertXfjbTbToDb((TaskXfjbTb) gallery,error)){
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }else if(gallery instanceof TaskDczfTb){
                            if(!GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery,true,error)){
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }else if(gallery instanceof TaskLzgdTb){
                            if(!GalleryDbManager.getInstance(mContext).insertLzgdTbToDb((TaskLzgdTb) gallery,true,error)){
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }else if(gallery instanceof TaskJflzFw){
                            if(!GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery,true,error)){
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }else {
                            if(!GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery,error)){
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }

                        if(snapDetailIvCloud!=null){
                            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                        }
                        // As in saveTemp, state 2 advances only after the database change
                        // succeeds. A patch with bizId "6" becomes state 4 with tjState 0; every
                        // other patch becomes 3.
                        if(gallery.getTaskState() == 2){
                            //修改为调查中状态
                            if(GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(),gallery.getBizid(),error)){
                                if("6".equals(gallery.getBizid())){
                                    gallery.setTaskState(4);
                                    gallery.setTjState(0);
                                }else {
                                    gallery.setTaskState(3);
                                }
                                refreshListDatas();
                            }else {
                                Log.e("haha","修改图斑调查状态失败: " + error );
                            }
                        }

                        // Uses the time captured before the request, so the patch's modify time
                        // equals the query's request time.
                        gallery.setLastModifyTime(String.valueOf(time));
                        if(!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),gallery.getId(), gallery.getLastModifyTime(),error)){
                            Log.e("haha","accept: "+ String.valueOf(error));
                        }
                        // Runs last, after all local writes, with the same service object that was
                        // stored.
                        newAddAdvCloudInfo(service);
                    }
                }, new f_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Error path: dismisses the progress dialog and toasts the message. No
                        // local record is written, so the patch keeps its previous cloud id and
                        // state.
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "云查询请求失败：" + throwable.getMessage());

                    }
                });

    }
}
