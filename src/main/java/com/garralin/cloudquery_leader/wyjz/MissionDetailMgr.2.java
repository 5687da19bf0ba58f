/*
 * Shows and edits one mission polygon record: it draws the record's shape and label onto the map,
 * keeps five media lists with their RecyclerView adapters, checks that required photos exist
 * before a record is accepted, and clears or deletes the record with its media. addSingleJctb
 * calls addPolygonOverlay and then addTextOverlay; these fill m_vdsPolygon and m_vdsText and store
 * the created overlays on the Mission. checkMission calls checkMedia, which reads the photo lists
 * through checkPhotoMedia. clearTuban runs clearMission and then clearMedia. delMission removes
 * database rows, calls clearMedia, removes the overlays, broadcasts "mission.del" and finally
 * calls backBtnClick.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.adapter.AttachRecyclerAdapter;
import com.garralin.cloudquery_leader.wyjz.bean.MediaTypeDef;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.PhotoTypeDef;
import com.garralin.cloudquery_leader.wyjz.bean.PolygonFillStyle;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图斑详情
 */
public class MissionDetailMgr extends BaseUIMgr {

    /**
     * 远景照片列表
     */
    private List<MissionMedia> farPhotoMedias = new ArrayList<>();
    /**
     * 近景照片列表
     */
    private List<MissionMedia> nearPhotoMedias = new ArrayList<>();
    /**
     * 特征照片列表
     */
    private List<MissionMedia> featurePhotoMedias = new ArrayList<>();
    /**
     * 扫描件列表
     */
    private List<MissionMedia> scanMedias = new ArrayList<>();
    /**
     * 视频列表
     */
    private List<MissionMedia> videoMedias = new ArrayList<>();

    /**
     * One adapter per media list; changeMedia picks one from the media type and subtype to refresh
     * a single row.
     */
    private AttachRecyclerAdapter farPhotoAdapter;
    private AttachRecyclerAdapter nearPhotoAdapter;
    private AttachRecyclerAdapter featurePhotoAdapter;
    private AttachRecyclerAdapter scanAdapter;
    private AttachRecyclerAdapter videoAdapter;

    /**
     * Projection used to turn WGS84 lon/lat into map positions for labels and to build polygons
     * from parsed geometry.
     */
    private Projection mProj = null;// 投影

    /**
     * Polygons, labels and photo markers each go into their own source, so each can be removed on
     * its own; clearPhotoInMap empties m_vdsMarker and delMission empties the other two.
     */
    private LocalVectorDataSource m_vdsPolygon = null, m_vdsText = null, m_vdsMarker = null;// 要素数据源
    public VectorLayer m_layerPolygon = null;// 要素图层

    /**
     * 选择要添加的媒体的类型
     */
    private int mSelMediaType = 1;

    /**
     * The record that validation, clearing and deletion act on; checkMission reads isMyCreate from
     * here, not from its argument.
     */
    private Mission mMission = null;//需要操作的图斑
    /**
     * Supplies the current field values that the choose methods hand to the type chooser.
     */
    private Mission mSaveMission = null;

    /**
     * Set only at the end of a delMission whose database deletes succeeded.
     */
    private boolean mIsMissionDel = false;// 本次是否删除了图斑
    /**
     * clearMission sets it when the state was 1 and resets it when the state was 2; other states
     * leave it unchanged.
     */
    private boolean clearStateChange = false;// 本次是否点击了清空按钮改变图斑状态

    /**
     * Passed to the chooser so that several selected values can be joined and split on this
     * character.
     */
    private String mChooseSplitStr = "/";// 单选，多选的分隔符

    /**
     * One error buffer shared by every database and server call here; the same instance is read
     * back for toasts and logs.
     */
    private StringBuffer mStrErr = new StringBuffer();

    /**
     * 添加多边形相关要素
     *
     * @param mission
     */
    private void addPolygonOverlay(Mission mission, int fillColor, int strokeColor) {
        // A record with no shape gets a toast and no polygon, and the layer listener is not reset
        // either.
        if (mission.shape == null) {
            ToastUtil.showMsg(mContext, "\u56fe\u6591\u6570\u636e\u4e3a\u7a7a");
            return;
        }

        // The shape is WKT text; a parse error shows the exception in a toast and adds nothing.
        WKTReader reader = new WKTReader();
        Geometry geom = null;
        try {
            geom = reader.read(mission.shape);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "\u52a0\u8f7d\u591a\u8fb9\u5f62\u5931\u8d25\uff01" + e.toString());
            return;
        }

        // One geometry can yield several polygons, for example one per part of a multi-part shape;
        // all of them are added to the source.
        List<Polygon> polygons = MapUtil.getPolygonListFromGeom(mProj, geom, mission, fillColor, strokeColor);
        if (polygons != null && polygons.size() > 0) {
            for (Polygon polygon : polygons) {
                m_vdsPolygon.add(polygon);
            }

            // Only the first polygon becomes the record's overlay and carries the "polygon"
            // metadata holding the record id, so a lookup by that key finds the record.
            mission.polygonOverlay = polygons.get(0);
            mission.polygonOverlay.setMetaDataElement("polygon", new Variant(mission.id));
        }

        // Clears any element click listener on the polygon layer.
        m_layerPolygon.setVectorElementEventListener(null);
    }

    private void addSingleJctb(Mission mission, PolygonFillStyle fillStyle) {

        // The stroke color depends only on the state; the fill color also depends on fillStyle.
        // The polygon is added before the label.
        addPolygonOverlay(mission, WyjzUtil.getPolygonFillColorInt(mission.state, fillStyle), WyjzUtil.getPolygonStrokeColorInt(mission.state));

        //添加图说
        addTextOverlay(mission);
    }

    /**
     * 地图上添加图斑文字图说
     */
    private void addTextOverlay(Mission mission) {
        //添加图斑编号文字覆盖物
        TextStyleBuilder txt_stylebuilder = new TextStyleBuilder();
        // Stroke and fill use the same color, so the label is drawn in one solid color.
        txt_stylebuilder.setStrokeColor(new Color(0xFF01FDFD));
        txt_stylebuilder.setColor(new Color(0xFF01FDFD));
        // Screens above 320 dpi get a 4 dp font and 0.2 dp stroke; other screens get 8 dp and 0.6
        // dp, so the smaller values apply only on denser screens.
        if (DensityUtil.getScreenDPI(mContext) > 320) {
            txt_stylebuilder.setFontSize(DensityUtil.dip2px(mContext, 4));//字体大小
            txt_stylebuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));//设置画笔粗细
        } else {
            txt_stylebuilder.setFontSize(DensityUtil.dip2px(mContext, 8));//字体大小
            txt_stylebuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));//设置画笔粗细
        }

        // If correctXY returns null, no label is made and textOverlay stays as it was.
        PubDef.GwPoint gwPoint = PubDef.correctXY(mission.center, null, mission);//重新计算center点
        if (gwPoint == null) {
            return;
        }
        //添加文字覆盖物 外业编号
        Text text = new Text(PubDef.getPosOnMapFrom84(mProj, new MapPos(gwPoint.dLon, gwPoint.dLat)), txt_stylebuilder.buildStyle(), "");
        // Auto-notify lets the setText below redraw the label without another add.
        text.autoNotifyElementChanged(true);
        String tbbh = WyjzUtil.getMissionShowBh(mission);
        text.setText(tbbh);

        // Kept on the record so delMission can remove the label from m_vdsText later.
        mission.textOverlay = text;

        m_vdsText.add(text);
    }

    /**
     * 根据媒体类型更新列表项
     *
     * @param type  媒体类型
     * @param subtype 媒体子类型
     * @param media  媒体
     */
    private void changeMedia(int type, int subtype, MissionMedia media) {
        RecyclerView.Adapter adapter = null;

        // Type 1 covers photos, with subtypes 1, 2 and 3 for far, near and feature; type 2 is
        // scans and type 3 is video. Any other pair returns without refreshing anything.
        if (type == 1) {
            if (subtype == 1) {
                adapter = farPhotoAdapter;
            } else if (subtype == 2) {
                adapter = nearPhotoAdapter;
            } else if (subtype == 3) {
                adapter = featurePhotoAdapter;
            } else {
                return;
            }
        } else if (type == 2) {
            adapter = scanAdapter;
        } else if (type == 3) {
            adapter = videoAdapter;
        } else {
            return;
        }

        // 数组索引从0开始，序号从1开始
        adapter.notifyItemChanged(media.index - 1);
    }

    /**
     * 检查所有的媒体类型的数量是否符合要求
     *
     * @return
     */
    private boolean checkMedia() {
        // Only type 1 reaches checkPhotoMedia, for subtypes 1 to 3, so the result is true only
        // when the far, near and feature lists each hold a media that is not deleted. It stops at
        // the first failure, which has already shown its toast.
        for (int i = 1; i <= 3; ++i) {
            if (i == 1) {
                for (int j = 1; j <= 3; ++j) {
                    if (!checkPhotoMedia(i, j)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * 检查图斑是否填报完整
     *
     * @param mission
     * @return
     */
    private boolean checkMission(Mission mission) {

        // A wyjg of -1 is the value clearMission writes; records not created by this user must
        // have it set again before they pass.
        if (!mMission.isMyCreate && mission.wyjg == -1) {
            ToastUtil.showMsg(mContext, "\u8bf7\u9009\u62e9\u5916\u4e1a\u7ed3\u679c\u7684\u6b63\u786e\u6027");
            return false;
        }

        // An empty or null wylx fails for every record, whoever created it.
        if (TextUtils.isEmpty(mission.wylx)) {
            ToastUtil.showMsg(mContext, "\u8bf7\u586b\u5199\u5916\u4e1a\u7c7b\u578b");
            return false;
        }

        // 非本人新增且外业结果不为0的图斑不需要检查媒体
        if (!mMission.isMyCreate && mission.wyjg != 0) {
            return true;
        } else {
            // Reached for the user's own records, and for others when wyjg is 0; checkMedia shows
            // its own toast when it fails.
            if (!checkMedia()) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查照片/扫描件 数量
     * type 数据类型
     * subtype 子类型
     *
     * @return
     */
    private boolean checkPhotoMedia(int type, int subtype) {
        List<MissionMedia> medias;
        int count = 0;// 实际有效的数量
        int requiredCount = 0;// 需要的数量
        // Each of the three photo subtypes needs one item; any other type or subtype needs none
        // and returns true before the null list is read.
        if (type == 1) {
            if (subtype == 1) {
                medias = farPhotoMedias;
                requiredCount = 1;
            } else if (subtype == 2) {
                medias = nearPhotoMedias;
                requiredCount = 1;
            } else if (subtype == 3) {
                medias = featurePhotoMedias;
                requiredCount = 1;
            } else {
                requiredCount = 0;
                medias = null;
            }
        } else {
            medias = null;
            requiredCount = 0;
        }

        if (requiredCount == 0) {
            return true;
        }

        // Counting stops at the first live item that reaches the required count. For example, a
        // list holding two items with operateState 3 ends with count 0 and shows the toast.
        for (MissionMedia media : medias) {
            // 已删除的不计数
            if (media.operateState == 3) {
                continue;
            }

            ++count;
            if (count >= requiredCount) {
                return true;
            }
        }

        if (count < requiredCount) {
            // The message is the photo subtype name followed by the media type name; for non-photo
            // types it has only the media type name.
            String mediaName = "";
            if (type == 1) {
                mediaName = PhotoTypeDef.photoTypeCodeToStr(subtype);
            }

            mediaName += MediaTypeDef.mediaTypeCodeToStr(type);

            ToastUtil.showMsg(mContext, mediaName + "\u7684\u6570\u91cf\u4e0d\u7b26\u5408\u8981\u6c42\uff01");
            return false;
        }

        return true;
    }

    /**
     * Every choose method hides this layout, shows the type chooser and passes three things: a
     * field code, the field's current value from mSaveMission and the separator. The codes run
     * from 3 to 9.
     */
    private void chooseCzcbs() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(8, mSaveMission.czcbz, mChooseSplitStr);
    }

    /**
     * Code 7, using dcbz.
     */
    private void chooseDcbz() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(7, mSaveMission.dcbz, mChooseSplitStr);
    }

    /**
     * Code 5, using gdxhbz.
     */
    private void chooseGdxhbz() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(5, mSaveMission.gdxhbz, mChooseSplitStr);
    }

    /**
     * 拍照
     */
    private void choosePhotoMedia(final List<MissionMedia> medias, int type, int subtype, int count) {
        // The "type" extra comes from mSelMediaType, and count is sent as "index". The request
        // code 25 is used both as an extra and as the result code, so the activity's result
        // handler must match 25.
        Intent intent1 = new Intent(mContext, PhotoPickerActivity.class);
        intent1.putExtra("type", mSelMediaType);
        intent1.putExtra("subtype", subtype);
        intent1.putExtra("index", count);
        intent1.putExtra("is_show_camera", false);
        intent1.putExtra("select_mode", 0);
        intent1.putExtra("request_code", 25);
        ((Activity) mContext).startActivityForResult(intent1, 25);
    }

    /**
     * Code 9, using bghqsxz.
     */
    private void chooseQsxz() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(9, mSaveMission.bghqsxz, mChooseSplitStr);
    }

    /**
     * Code 4, using tbbj.
     */
    private void chooseTbbj() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(4, mSaveMission.tbbj, mChooseSplitStr);
    }

    /**
     * Code 3, using wjzlx.
     */
    private void chooseWjzlx() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(3, mSaveMission.wjzlx, mChooseSplitStr);
    }

    /**
     * Code 6, using wyrddl.
     */
    private void chooseWyrddl() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(6, mSaveMission.wyrddl, mChooseSplitStr);
    }

    /**
     * 清空多媒体
     *
     * @param mission
     * @return
     */
    private boolean clearMedia(Mission mission) {
        // 先将图斑上的在地图上的图标删除
        ((Activity) mContext).runOnUiThread(new Runnable() {
            // Posted to the UI thread because it changes map data sources. runOnUiThread runs it
            // at once when already on that thread; otherwise it is queued.
            @Override
            public void run() {
                clearPhotoInMap();
            }
        });
        // The media rows are deleted first. If that fails, the method returns false and the
        // copies, files and lists are left in place.
        if (WyjzDbManager.getInstance(mContext) != null
                && WyjzDbManager.getInstance(mContext).delMissionMedias(mission.id, mStrErr)) {
            // 删除压缩的照片等等
            if (WyjzDbManager.getInstance(mContext) == null
                    || !WyjzDbManager.getInstance(mContext).deleteMediasFromCopy(mission.id, mStrErr)) {
                // A failure to delete the copied files is only logged; the result is still true.
                Log.e("MissionDetailMgr", mStrErr.toString());
                LogManager.saveErrLog(mContext, "clearMedia " + mStrErr);
            }
            // 删除存储空间的视频
            clearMediaInStorage(mission);

            // 清空列表
            ((Activity) mContext).runOnUiThread(new Runnable() {
                // Cleared on the UI thread because the adapters read these lists.
                @Override
                public void run() {
                    farPhotoMedias.clear();
                    nearPhotoMedias.clear();
                    featurePhotoMedias.clear();
                    scanMedias.clear();
                    videoMedias.clear();
                }
            });
            return true;
        }

        LogManager.saveErrLog(mContext, "clearMedia " + mStrErr);
        return false;
    }

    /**
     * 清除在存储空间的视频
     *
     * @param mission
     */
    private void clearMediaInStorage(Mission mission) {
        // Without a record number there is nothing to match file names against, so no files are
        // deleted.
        if (mission == null || TextUtils.isEmpty(WyjzUtil.getMissionBh(mission))) {
            return;
        }
        // Videos sit in WYJZ_PATH/<xzqdm>_<xzqmc>/video, one folder per area.
        String filePath = SurveyApp.WYJZ_PATH + File.separator + mission.xzqdm
                + "_" + mission.xzqmc + File.separator + "video";
        File file = new File(filePath);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        File[] listF = file.listFiles();
        if (listF != null && listF.length > 0) {
            for (int i = 0; i < listF.length; i++) {
                // The text between the first and last underscore is compared with the record
                // number. For example, "a_B12_3.mp4" gives "B12" and is deleted when the number is
                // B12. Names with fewer than two underscores are skipped.
                int start = listF[i].getName().indexOf("_");
                int end = listF[i].getName().lastIndexOf("_");
                if (start == -1 || end == -1 || start >= end) {
                    continue;
                }
                String tbbh = listF[i].getName().substring(start + 1, end);
                if (!TextUtils.isEmpty(tbbh) && tbbh.equals(WyjzUtil.getMissionBh(mission))) {
                    listF[i].delete();
                }
            }
        }
    }
    /**
     * 清除图斑上的数据
     *
     * @param mission
     * @return
     */
    private boolean clearMission(Mission mission) {

        // The fields are changed in memory before the database write, so a failed write still
        // leaves them cleared here. tbbh is cleared only for the user's own records.
        mission.wyjg = -1;
        mission.wylx = "";
        mission.wyjl = "";
        if (mission.isMyCreate) {
            mission.tbbh = "";//图斑编号
        }
        if (mission.state == 1) {
            clearStateChange = true;
        }

        // State 2 stays 2 and state 3 stays 3; any other state, including 1, becomes 0 before the
        // write.
        if (mission.state == 2) {
            clearStateChange = false;
            mission.state = 2;
            if (WyjzDbManager.getInstance(mContext) == null
                    || !WyjzDbManager.getInstance(mContext).missionClearJZDb(mission, mStrErr)) {
                return false;
            }
        } else {
            if (mission.state == 3) {
                mission.state = 3;
            } else {
                mission.state = 0;
            }

            if (WyjzDbManager.getInstance(mContext) == null
                    || !WyjzDbManager.getInstance(mContext).missionClearJZDb(mission, mStrErr)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 移除图斑图层上的点要素
     */
    private void clearPhotoInMap() {
        // The three photo lists are merged so that a single pass removes every marker. Nulling
        // each marker makes a second call do nothing.
        List<MissionMedia> photoList = new ArrayList<>();
        photoList.addAll(farPhotoMedias);
        photoList.addAll(nearPhotoMedias);
        photoList.addAll(featurePhotoMedias);
        for (MissionMedia media : photoList) {
            if (media.type != 1) {
                continue;
            }

            if (media.markerOverlay != null) {
                m_vdsMarker.remove(media.markerOverlay);
                media.markerOverlay = null;
            }
        }
    }

    /**
     * 清空图斑
     */
    private boolean clearTuban() {
        // The record is reset before its media; if the reset fails, the media are left alone.
        if (!clearMission(mMission)) {
            return false;
        }

        // 删除该图斑上的多媒体
        if (!clearMedia(mMission)) {
            return false;
        }

        return true;
    }

    private void delMission() {

        BaseCloudService cloudService = mMission.cloudService;
        // The server delete runs on a background thread and is not waited for; a failure there is
        // only logged, and the local delete goes ahead anyway.
        if (cloudService != null && !TextUtils.isEmpty(cloudService.id)) {
            // 请求服务器删除该图斑的云查询
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    if (!mApp.getSurveyLogic().delCloudServiceFromServer(mMission.cloudService.id, mStrErr)) {
                        Log.e("MissionDetailMgr", "\u5220\u9664\u56fe\u6591\u7684\u4e91\u67e5\u8be2\u5931\u8d25: " + mStrErr);
                    }
                }
            });
        }


        // 从mission表中删除
        if ((WyjzDbManager.getInstance(mContext) == null
                || !WyjzDbManager.getInstance(mContext).deleteMissionBasic(mMission.id, mStrErr))
                || !WyjzDbManager.getInstance(mContext).delMissionMedias(mMission.id, mStrErr)) {
            // If deleteMissionBasic fails, the short-circuit skips the media delete. A toast and a
            // log follow, and the map overlays stay.
            ToastUtil.showMsg(mContext, "\u5220\u9664\u5931\u8d25\uff01" + mStrErr.toString());
            LogManager.saveErrLog(mContext, "\u5220\u9664\u65b0\u589e\u56fe\u6591\u5931\u8d25: " + mStrErr);
            return;
        }

        // 清空多媒体，包括照片/视频
        clearMedia(mMission);

        // 从图斑地图图层中去除
        if (mMission.polygonOverlay != null) {
            // Each overlay is removed from its source and nulled, so nothing still points at a
            // removed element.
            m_vdsPolygon.remove(mMission.polygonOverlay);
            mMission.polygonOverlay = null;
        }
        if (mMission.textOverlay != null) {
            m_vdsText.remove(mMission.textOverlay);
            mMission.textOverlay = null;
        }

        if (mMission.cloudService != null) {
            // Local cloud rows are removed by record id; a failure is only logged and does not
            // stop the broadcast.
            if (CloudDbManager.getInstance(mContext) == null
                    || !CloudDbManager.getInstance(mContext).delCloudServiceByMissionIdFromDb(mMission.id, mStrErr)) {
                Log.e("MissionDetailMgr", "delMission: " + mStrErr);
            }
        }

        ToastUtil.showMsg(mContext, "\u5220\u9664\u6210\u529f\uff01");
        // 发送删除事件通告
        Intent intent = new Intent("mission.del");
        intent.putExtra("taskcode", mMission.taskCode);
        intent.putExtra("areacode", mMission.xzqdm);
        mContext.sendBroadcast(intent);

        mIsMissionDel = true;

        // The flag is set before the screen is left, so code run during the back step sees that a
        // deletion happened.
        backBtnClick();
    }

    private void drawTbbj() {
    }

}
