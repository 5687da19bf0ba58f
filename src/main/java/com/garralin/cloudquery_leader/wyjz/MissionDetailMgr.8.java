/*
 * Runs the parts of a mission detail screen shown here: switching the header and attachment tabs,
 * loading a mission's photos, scans and videos into five lists and their grids, saving the edited
 * fields, and sending the mission's polygon as a cloud query. Saving and the cloud query both do
 * their slow work on a background thread. Each writes its outcome into the shared m_bResult and
 * mStrErr, then posts a message to mHandler (3 after a save, 5 after a query).
 * setMissionAttachInfo can set isChangeMission, which saveTuban later reads to decide whether an
 * unchanged mission still has to be saved.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.GridSpacingItemDecoration;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.adapter.AttachRecyclerAdapter;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MissionDetailMgr extends BaseUIMgr {
    private ViewGroup head_basic, head_jz, head_attach;
    /**
     * These fields are read by saveTuban, which copies their trimmed text into mSaveMission.
     * et_info_new_bianhao is read only when the mission was created by the user.
     */
    private EditText et_info_wylx, et_info_wyjl, et_info_jzsm, et_info_wybz,
            et_info_qsdwmc, et_info_xxtbkd, et_info_new_bianhao;
    private RelativeLayout rl_attach_pic, rl_attach_scan, rl_attach_video;
    private RecyclerView recyclerView_attach_photo_far;
    private RecyclerView recyclerView_attach_photo_near;
    private RecyclerView recyclerView_attach_photo_feature;
    private RecyclerView recyclerView_attach_scan;
    private RecyclerView recyclerView_attach_video;
    private AttachRecyclerAdapter farPhotoAdapter;
    private AttachRecyclerAdapter nearPhotoAdapter;
    private AttachRecyclerAdapter featurePhotoAdapter;
    private AttachRecyclerAdapter scanAdapter;
    private AttachRecyclerAdapter videoAdapter;
    /**
     * The five media lists below are handed by reference to their adapters when the adapters are
     * first built. They must be refilled in place, never reassigned, or the adapters will keep
     * showing the old list objects.
     */
    private List<MissionMedia> farPhotoMedias = new ArrayList<>();
    private List<MissionMedia> nearPhotoMedias = new ArrayList<>();
    private List<MissionMedia> featurePhotoMedias = new ArrayList<>();
    private List<MissionMedia> scanMedias = new ArrayList<>();
    private List<MissionMedia> videoMedias = new ArrayList<>();
    /**
     * Holds only the far, near and feature photos, and feeds the map marks overlay. Scans and
     * videos are kept out of it.
     */
    private List<MissionMedia> mMissionMediaList = new ArrayList<>();
    private int mSelMediaType = 1;//1=照片，2=扫描件，3=视频
    private Mission mMission = null;
    /**
     * Working copy that collects the edited values. It is compared against mMission to detect
     * changes, and checked before anything is written.
     */
    private Mission mSaveMission = null;
    private boolean isTakePicture = false;
    /**
     * Once set to true, it stays true for the rest of the screen's use. saveTuban only ORs into
     * it, and setMissionAttachInfo only ever sets it to true.
     */
    private boolean isChangeMission = false;
    /**
     * Written by the background threads in saveTuban and sendCloudQuery. It is read after the
     * matching mHandler message arrives.
     */
    private boolean m_bResult = true;
    /**
     * One shared buffer that the database and query calls append their error text to. Because it
     * is shared, later errors pile up after earlier ones.
     */
    private StringBuffer mStrErr = new StringBuffer();
    private ProgressDialog mProgressDialog;

    /**
     * Expects mMission, mSaveMission and mProgressDialog to be set up already; all three are used
     * without null checks.
     */
    private void saveTuban() {
        mSaveMission.wylx = et_info_wylx.getText().toString().trim();
        mSaveMission.wyjl = et_info_wyjl.getText().toString().trim();
        mSaveMission.jzsm = et_info_jzsm.getText().toString().trim();
        mSaveMission.wybz = et_info_wybz.getText().toString().trim();
        mSaveMission.bghqsdwmc = et_info_qsdwmc.getText().toString().trim();
        mSaveMission.xxtbkd = et_info_xxtbkd.getText().toString().trim();
        //自建图斑的图斑编号由用户输入
        if (mMission.isMyCreate){
            mSaveMission.tbbh = et_info_new_bianhao.getText().toString().trim();
        }

        //任务状态为1且未拍照时，举证信息未变更则无需保存
        if(mMission.state == 1) {
            if (!isTakePicture) {
                // The OR keeps a change found earlier (for example by setMissionAttachInfo) even
                // when the fields now match. So if isChangeMission was already true, the
                // comparison cannot turn it back to false.
                isChangeMission = isChangeMission || !mMission.contrastJzinfoWithAnother(mSaveMission);
                if (!isChangeMission) {
                    ToastUtil.showMsg(mContext, "举证信息未更改，无需保存！");
                    return;
                }
            }
        }


        // Validation runs before the progress dialog is shown, so a rejected mission never brings
        // up the dialog.
        if (!checkMission(mSaveMission)) {
            return;
        }

        //数据保存
        mProgressDialog.setTitle("保存中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The && chain short-circuits. If getInstance returns null, or copying the media
                // from the copy store fails, saveMission is never called and m_bResult becomes
                // false.
                m_bResult = WyjzDbManager.getInstance(mContext) != null
                        && WyjzDbManager.getInstance(mContext).saveMediaFromCopyToMedia(mMission.id, mMission.tbbh, mMission.xzqdm, mStrErr)
                        && saveMission();

                Message message = new Message();
                // Code 3 tells mHandler that a save has finished. m_bResult and mStrErr hold its
                // outcome.
                message.what = 3;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 发起云查询
     */
    private void sendCloudQuery(final Mission mission) {

        //1.离线登录时，不支持该功能
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //2.判断网络是否连接正常
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The mission's WKT shape is parsed once. It is then kept in two forms: as WKT text in
        // cloudService.wkt, and as WKB bytes in cloudService.shape.
        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        Geometry geo;
        byte[] geobuffer;
        try {
            geo = reader.read(mission.shape);
            geobuffer = writer.write(geo);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        if (geo == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        final CloudService cloudService = new CloudService();
        //3.1 基本信息
        cloudService.missionId = mission.id;
        // A fresh random UUID is made for every call. So sending the same mission twice creates
        // two separate query records.
        cloudService.id = UUID.randomUUID().toString();
        //3.2 中心坐标
        PubDef.GwPoint mCenter = mission.center;
        cloudService.centerLat = mCenter.dLat;
        cloudService.centerLon = mCenter.dLon;
        //3.3 分析类型
        String analyzeType = mApp.getAnalyzeTypes();
        // When no analysis types are configured, the default four are both used here and saved
        // back to mApp. Later queries then find them already set.
        if (TextUtils.isEmpty(analyzeType)) {
            mApp.setAnalyzeTypes("地类分析、权属分析、基本农田分析、规划分析");
            analyzeType = "地类分析、权属分析、基本农田分析、规划分析";
        }
        // The same type string is stored twice: once converted for display through
        // getDistplayAnalyzeTypeJson, and once unchanged in analyzeType_exchange.
        cloudService.analyzeType_choose = this.getDistplayAnalyzeTypeJson(analyzeType);
        cloudService.analyzeType_exchange = analyzeType;
        //3.4 请求时间
        cloudService.requestTime = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new Date());
        //3.5 多边形信息
        cloudService.wkt = geo.toText();
        cloudService.shape = geobuffer;
        //3.6 类型
        cloudService.type = 2;
        //3.7 面积
        double mj = MapUtil.getArea(mission);
        // The area from MapUtil.getArea is divided by 666.66, then rounded half-up to two
        // decimals. For example, 1000 gives 1.50002…, which is stored as 1.5.
        mj = mj / 666.66;
        cloudService.mj = new BigDecimal(mj).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(mission);
        GeoBound gb = new GeoBound(points);
        Spatialcalculate.toMeters(new GeoPoint(gb.getTop(), gb.getLeft()),
                new GeoPoint(gb.getTop(),gb.getRight()));
        Spatialcalculate.toMeters(new GeoPoint(gb.getTop(), gb.getLeft()),
                new GeoPoint(gb.getBottom(),gb.getLeft()));
        //3.9 区划信息
        cloudService.regionCode = mission.xzqdm;
        cloudService.regionName = mission.xzqmc;
        //3.10模式
        cloudService.mod = CloudMod.Wy.getValue();

        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // The request is turned into JSON on the calling thread, before the worker starts. The
        // thread then only passes on the finished string.
        final String finalJson = CloudUtil.changeNotArrayDateToJson(cloudService);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The two new StringBuffer arguments are thrown away after the call. Only errors
                // written to mStrErr are kept for the handler.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, finalJson,
                        cloudService.centerLon, cloudService.centerLat, cloudService.id, CloudMod.valueOf(cloudService.mod), false,
                        new StringBuffer(), new StringBuffer(), mStrErr);
                Message message = new Message();
                // Code 5 carries the built CloudService in message.obj, so the handler receives
                // the request that was sent along with m_bResult.
                message.what = 5;
                message.obj = cloudService;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Works as a three-way tab switch for the attachment type. All three tabs are reset, then the
     * chosen view is marked selected and disabled, so tapping the active tab again does nothing.
     */
    private void setAttachView(View view){
        rl_attach_pic.setSelected(false);
        rl_attach_scan.setSelected(false);
        rl_attach_video.setSelected(false);

        rl_attach_pic.setEnabled(true);
        rl_attach_scan.setEnabled(true);
        rl_attach_video.setEnabled(true);

        view.setSelected(true);
        view.setEnabled(false);

    }
    /**
     * The same reset-then-select pattern, applied to the basic, evidence and attachment headers.
     * The current header is disabled until another one is chosen.
     */
    private void setDetailHeaderSelView(View view){
        head_basic.setSelected(false);
        head_jz.setSelected(false);
        head_attach.setSelected(false);

        head_basic.setEnabled(true);
        head_jz.setEnabled(true);
        head_attach.setEnabled(true);

        view.setSelected(true);
        view.setEnabled(false);
    }

    /*
    设置图斑附件相关信息
     */
    private void setMissionAttachInfo(final Mission _mission) {
        //附件相关信息查询
        MissionMedia _copy = new MissionMedia();
        _copy.jctbid = _mission.id;
        if(WyjzDbManager.getInstance(mContext) == null ||
                !WyjzDbManager.getInstance(mContext).getCopyMissionMediaChange(_copy, mStrErr)) {
            // A failed lookup is only logged. isChangeMission stays as it was, and the media
            // loading below still runs.
            LogManager.saveErrLog(mContext, "updateJctbAttachInfo " + mStrErr);
        } else {
            // When the copy store reports type -2, the mission counts as changed. saveTuban will
            // then save it even if no field was edited.
            if(_copy.type == -2) {
                isChangeMission = true;
            }
        }
        // Each list is loaded by a pair of numbers. Type 1 with kinds 1, 2 and 3 fills far, near
        // and feature photos; type 2 kind 1 fills scans; type 3 kind 1 fills videos. Every call
        // uses the MD5 of Common.getKey as its last value.
        if (WyjzDbManager.getInstance(mContext) == null ||
                !WyjzDbManager.getInstance(mContext).getMissionMediaByMissionIdFromCopy(_mission.id, 1, 1, farPhotoMedias, PubDef.getMD5(Common.getKey()), mStrErr)){
            LogManager.saveErrLog(mContext, "updateJctbAttachInfo 远景 " + mStrErr);
            // On failure the list is emptied, so a failed load shows no items instead of entries
            // left from an earlier mission.
            farPhotoMedias.clear();
        }
        if (WyjzDbManager.getInstance(mContext) == null ||
                !WyjzDbManager.getInstance(mContext).getMissionMediaByMissionIdFromCopy(_mission.id, 1, 2, nearPhotoMedias, PubDef.getMD5(Common.getKey()), mStrErr)){
            LogManager.saveErrLog(mContext, "updateJctbAttachInfo 近景" + mStrErr);
            nearPhotoMedias.clear();
        }
        if (WyjzDbManager.getInstance(mContext) == null ||
                !WyjzDbManager.getInstance(mContext).getMissionMediaByMissionIdFromCopy(_mission.id, 1, 3, featurePhotoMedias, PubDef.getMD5(Common.getKey()), mStrErr)){
            LogManager.saveErrLog(mContext, "updateJctbAttachInfo 特征" + mStrErr);
            featurePhotoMedias.clear();
        }
        if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager.getInstance(mContext).getMissionMediaByMissionIdFromCopy(_mission.id, 2, 1, scanMedias, PubDef.getMD5(Common.getKey()), mStrErr)){
            LogManager.saveErrLog(mContext, "updateJctbAttachInfo 扫描件 " + mStrErr);
            scanMedias.clear();
        }
        if (WyjzDbManager.getInstance(mContext) == null ||
                !WyjzDbManager.getInstance(mContext).getMissionMediaByMissionIdFromCopy(_mission.id, 3, 1, videoMedias, PubDef.getMD5(Common.getKey()), mStrErr)){
            LogManager.saveErrLog(mContext, "updateJctbAttachInfo 视频 " + mStrErr);
            videoMedias.clear();
        }
        // The combined photo list is rebuilt from scratch on every call, so map marks from an
        // earlier call are not carried over.
        mMissionMediaList.clear();
        if (null != farPhotoMedias) {
            mMissionMediaList.addAll(farPhotoMedias);
        }
        if (null != nearPhotoMedias) {
            mMissionMediaList.addAll(nearPhotoMedias);
        }
        if (null != featurePhotoMedias) {
            mMissionMediaList.addAll(featurePhotoMedias);
        }

        addMissionMediaMarksOverlay(mMissionMediaList);

        refreshAttachView(mSelMediaType);
        // The adapter is built only on the first call. Later calls just notify it, since it
        // already holds the same list object that was refilled above.
        if(null == farPhotoAdapter) {
            farPhotoAdapter = new AttachRecyclerAdapter(farPhotoMedias, 1, 1);
            farPhotoAdapter.setOnItemClickListener(new AttachRecyclerAdapter.OnItemClickListener() {
                @Override
                public void TakePhoto(int type, int fxg, int fdqkind) {
                    takePhotoMedia(farPhotoMedias, type, fxg, fdqkind);
                }

                @Override
                public void choosePhoto(int type, int viewpos, int fdqkind) {
                }

                @Override
                public void RecordVideo(int type, int position, int ldj) {

                }

                @Override
                public void previewPhoto(int type, int viewpos, int fdqkind) {
                    previewPhotoMedia(farPhotoMedias, type, viewpos, fdqkind);
                }

                @Override
                public void previewVideo(int type, int position, int ldj) {
                }
            });
            recyclerView_attach_photo_far.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView_attach_photo_far.setAdapter(farPhotoAdapter);
        } else {
            farPhotoAdapter.notifyDataSetChanged();
        }


        if(null == nearPhotoAdapter) {
            nearPhotoAdapter = new AttachRecyclerAdapter(nearPhotoMedias, 1, 2);
            nearPhotoAdapter.setOnItemClickListener(new AttachRecyclerAdapter.OnItemClickListener() {
                @Override
                public void TakePhoto(int type, int fxg, int fdqkind) {
                    takePhotoMedia(nearPhotoMedias, type, fxg, fdqkind);
                }

                @Override
                public void choosePhoto(int type, int viewpos, int fdqkind) {
                }

                @Override
                public void RecordVideo(int type, int position, int ldj) {

                }

                @Override
                public void previewPhoto(int type, int viewpos, int fdqkind) {
                    previewPhotoMedia(nearPhotoMedias, type, viewpos, fdqkind);
                }

                @Override
                public void previewVideo(int type, int position, int ldj) {
                }
            });
            recyclerView_attach_photo_near.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView_attach_photo_near.setAdapter(nearPhotoAdapter);
        } else {
            nearPhotoAdapter.notifyDataSetChanged();
        }


        if(null == featurePhotoAdapter) {
            featurePhotoAdapter = new AttachRecyclerAdapter(featurePhotoMedias, 1, 3);
            featurePhotoAdapter.setOnItemClickListener(new AttachRecyclerAdapter.OnItemClickListener() {
                @Override
                public void TakePhoto(int type, int fxg, int fdqkind) {
                    takePhotoMedia(featurePhotoMedias, type, fxg, fdqkind);
                }

                @Override
                public void choosePhoto(int type, int viewpos, int fdqkind) {
                }

                @Override
                public void RecordVideo(int type, int position, int ldj) {

                }

                @Override
                public void previewPhoto(int type, int viewpos, int fdqkind) {
                    previewPhotoMedia(featurePhotoMedias, type, viewpos, fdqkind);
                }

                @Override
                public void previewVideo(int type, int position, int ldj) {
                }
            });
            recyclerView_attach_photo_feature.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView_attach_photo_feature.setAdapter(featurePhotoAdapter);
        } else {
            featurePhotoAdapter.notifyDataSetChanged();
        }


        // The scan adapter is the only one that also handles choosePhoto, so existing pictures can
        // be picked as well as taken.
        if(null == scanAdapter) {
            scanAdapter = new AttachRecyclerAdapter(scanMedias, 2, 1);
            scanAdapter.setOnItemClickListener(new AttachRecyclerAdapter.OnItemClickListener() {
                @Override
                public void TakePhoto(int type, int fxg, int fdqkind) {
                    takePhotoMedia(scanMedias, type, fxg, fdqkind);
                }

                @Override
                public void choosePhoto(int type, int viewpos, int fdqkind) {
                    choosePhotoMedia(scanMedias, type, viewpos, fdqkind);
                }

                @Override
                public void RecordVideo(int type, int position, int ldj) {

                }

                @Override
                public void previewPhoto(int type, int viewpos, int fdqkind) {
                    previewPhotoMedia(scanMedias, type, viewpos, fdqkind);
                }

                @Override
                public void previewVideo(int type, int position, int ldj) {
                }
            });
            recyclerView_attach_scan.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
            int spanCount = 3; // 3 columns
            // The free width is screen width, minus three item widths, minus the left padding
            // counted twice. It is then split across the two gaps between columns. For example,
            // 1080 − 3×300 − 2×30 = 120, which gives 60 px per gap. The cast needs mContext to be
            // an Activity.
            int spacing = DensityUtil.getScreenPixel((Activity) mContext).x - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_width) * spanCount - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_paddingLeft) * 2;
            int dividerCount = 2;
            spacing /= dividerCount;
            boolean includeEdge = false;
            // The decoration is added only when the adapter is first built. Adding it on every
            // refresh would stack the spacing again each time.
            recyclerView_attach_scan.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
            recyclerView_attach_scan.setAdapter(scanAdapter);
        } else {
            scanAdapter.notifyDataSetChanged();
        }

        // Video items respond only to record and preview. Their photo callbacks are empty.
        if(null == videoAdapter) {
            videoAdapter = new AttachRecyclerAdapter(videoMedias, 3, 1);
            videoAdapter.setOnItemClickListener(new AttachRecyclerAdapter.OnItemClickListener() {
                @Override
                public void TakePhoto(int type, int fxg, int fdqkind) {

                }

                @Override
                public void choosePhoto(int type, int viewpos, int fdqkind) {
                }

                @Override
                public void RecordVideo(int type, int position, int ldj) {
                    recordVideoMedia(videoMedias, type, position, ldj);
                }

                @Override
                public void previewPhoto(int type, int viewpos, int fdqkind) {
                }

                @Override
                public void previewVideo(int type, int position, int ldj) {
                    previewVideoMedia(videoMedias, type, position, ldj);
                }
            });
            // The video grid uses the same three-column spacing formula as the scan grid. The
            // result stays correct only while both grids share the same item width and padding
            // dimensions.
            recyclerView_attach_video.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
            int spanCount = 3; // 3 columns
            int spacing = DensityUtil.getScreenPixel((Activity) mContext).x - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_width) * spanCount - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_paddingLeft) * 2;
            int dividerCount = 2;
            spacing /= dividerCount;
            boolean includeEdge = false;
            recyclerView_attach_video.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
            recyclerView_attach_video.setAdapter(videoAdapter);
        } else {
            videoAdapter.notifyDataSetChanged();
        }
    }
}
