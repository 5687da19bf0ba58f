/*
 * Fills a cloud-query detail screen and manages its map layers and its place in the app's stack of
 * UI managers. setData is the entry point. It sets the header labels according to the CloudMod,
 * then gathers analysis entities into profession, multi-year and aggregate buckets, builds the
 * combined analyzeList, selects its first entry and calls refreshDetail. If nothing qualifies, it
 * shows a toast and goes back. backBtnClick, destroyLayout and hiddenLayout undo this work: the
 * first two tear down the view and the layers, while hiddenLayout only hides them and saves the
 * camera. setData dereferences tv_cloud_type and the analysis lists without null checks, so these
 * must already exist when it is called.
 */
package com.garralin.cloudquery_leader.cloud;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import java.util.ArrayList;
import java.util.List;

public class CloudVipDetailNewMgr extends BaseUIMgr {
    /**
     * Map sources and layers for this detail. destroyLayout removes each layer from the map view
     * and nulls both the layer and its data source, so they must be rebuilt before the detail is
     * drawn again.
     */
    private LocalVectorDataSource m_vdsPolygon,m_vdsPoint;
    public VectorLayer m_layerPolygon,m_layerPoint;
    /**
     * Buckets filled by setData from each entity's mode: 2 goes to profession, 3 to multi-year and
     * 4 to aggregate. All three are cleared at the start of every setData call.
     */
    private List<CloudAnalyseEntity> professionAnalyzeEntityList, multiTemporalAnalyzeEntityList, aggregateAnalyzeEntityList;
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList;     //多年遥感解译
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList;       //多年现状分析
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList;       //多年基本农田分析
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList;       //多年土地规划分析

    /**
     * Combined list handed to refreshDetail. It holds the first entry of each multi-year category,
     * then all profession entities, then all aggregate entities.
     */
    private List<CloudAnalyseEntity> analyzeList;
    private List<MultiLandTypeDataEntity> multiLandTypeDataList;
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList;
    private List<ImageEntity> imageList;

    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    private ViewGroup cloudVipDetailLayout;

    /**
     * Index of the selected entry in analyzeList. setData resets it to 0 and marks only that entry
     * with isSel.
     */
    private int selAnalyzeTypeIndex = 0;

    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;

    private CloudVipImageAdapter imageAdapter;
    private CloudVipMultiLandAdapter multiLandAdapter;
    /**
     * Reset to 0 by destroyLayout so the next layout does not reuse a stale frame height.
     */
    private int mPrePhotoFrameHeight;  //上一个图片框高度
    private String mGalleryName;

    @Override
    public void backBtnClick() {
        // The layout and layers are destroyed before super.backBtnClick, so the map is clean
        // before the manager stack changes.
        destroyLayout();
        ((MainActivity)(mContext)).showMap();
        ((MainActivity)(mContext)).hideMap();

        super.backBtnClick();
        // With no manager left on the stack, the map itself is shown and its state is set to 6.
        if(mUiMgr.getUIMgrList().size()==0)
        {
            ((MainActivity)(mContext)).showMap();
            ((MainActivity)(mContext)).getMapMgr().setStateShow(6);
        }
        else {
            if(mUiMgr.getUIMgrList().size()!=0)
            {
                List<BaseUIMgr> list =  mUiMgr.getUIMgrList();
                // The manager now on top of the stack decides how the map is restored.
                BaseUIMgr curUiMgr = list.get(list.size() - 1);
                // Snap, cloud VIP and daily-task details get showMap with every flag false.
                // ConfigTaskTubanDetailMgr only gets the layer refresh below.
                if(curUiMgr instanceof SnapDetailMgr||curUiMgr instanceof CloudVipDetailNewMgr||curUiMgr instanceof DailyTaskPrjTbDetailMgr) {
                    ((MainActivity) (mContext)).showMap(false,false,false,false,false,false,false,false,false,false);
                }
                // The exposed detail manager reloads its layer data through its own getter on
                // mUiMgr.
                if( curUiMgr instanceof SnapDetailMgr)
                {
                    mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                }
                else if(curUiMgr instanceof DailyTaskPrjTbDetailMgr)
                {
                    mUiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(false);
                }
                else if(curUiMgr instanceof ConfigTaskTubanDetailMgr)
                {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        }
    }

    @Override
    public void destroyLayout() {
        // View state is cleared only when a layout exists, but layer removal below runs in either
        // case.
        if (cloudVipDetailLayout != null) {
            mUiContainer.removeView(cloudVipDetailLayout);
            cloudVipDetailLayout = null;
            mPrePhotoFrameHeight = 0;
            if (analyzeList != null) analyzeList.clear();
            analyzeRecyclerAdapter = null;
            imageAdapter = null;
            multiLandAdapter = null;
            // Resetting mNeedAdvJbntbh to true lets aggregate analyses pass the filter again on
            // the next setData. mIsOpen returns to false.
            mNeedAdvJbntbh = true;
            mIsOpen = false;
            if (analyzeList != null) {
                analyzeList.clear();
            }
            if (imageList != null) {
                imageList.clear();
            }
            if (multiLandTypeDataList != null) {
                multiLandTypeDataList.clear();
            }
            if (multiPlanFarmDataList != null) {
                multiPlanFarmDataList.clear();
            }
        }
        // Removal from the map view plus nulling means a later hiddenLayout or destroyLayout skips
        // these layers.
        if(m_layerPolygon!=null)
        {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if(m_layerPoint!=null)
        {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
    }

    private MapPos mCenterPos;
    private float mZoomLevel;
    @Override
    public void hiddenLayout() {
        // Unlike destroyLayout, this keeps the layout and the layer fields, so the same layers can
        // be shown again later.
        if (cloudVipDetailLayout != null) {
            cloudVipDetailLayout.setVisibility(View.GONE);
        }
        if(m_layerPoint!=null)
        {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPoint);
        }
        if(m_layerPolygon!=null)
        {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPolygon);
        }
        // The current focus position and zoom are saved in mCenterPos and mZoomLevel while the
        // detail is hidden.
        mCenterPos = ((MainActivity) (mContext)).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) (mContext)).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        // Returns false when the layout is null, GONE or INVISIBLE.
        if (cloudVipDetailLayout != null && cloudVipDetailLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    private CloudService mBasicCloudService;
    private CloudMod mCloudMod;
    /**
     * Error buffer passed to the CloudDbManager calls and written to the log when one of them
     * returns false.
     */
    StringBuffer mStrErr;
    /**
     * When false, no mode-4 aggregate entity enters the list. destroyLayout sets it back to true.
     */
    private boolean mNeedAdvJbntbh;
    private boolean mIsOpen;

    public void setData(CloudService cloudService, CloudMod cloudMod, String galleryName) {
        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;

        // A tag containing "高级查询" anywhere, for example "高级查询-A", shows just "高级查询". Any other tag
        // goes through StringUtil.getString with an empty default.
        String tag = mBasicCloudService != null ? mBasicCloudService.tag : null;
        tv_cloud_type.setText(tag != null && tag.contains("高级查询")?"高级查询":StringUtil.getString(tag,""));
        if(mBasicCloudService!=null){
            if(mCloudMod == CloudMod.Normal){
                tv_cloud_type.setVisibility(View.VISIBLE);
                tv_cloud_num.setVisibility(View.VISIBLE);
                // Normal mode: an empty bh gives a blank label. A numeric bh below the last stored
                // cloud bh plus 2 gets a "NO." prefix. For example, with a last bh of 10, "11"
                // shows "NO.11". "12" or a non-numeric bh hides the type label and shows the raw
                // bh instead.
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText("");
                } else if (StringUtil.isNumeric(mBasicCloudService.bh)
                        && Integer.valueOf(mBasicCloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2) {
                    tv_cloud_num.setText("NO."+mBasicCloudService.bh);
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }else if(mCloudMod == CloudMod.Wy){
                // Wy mode hides the number label and reuses the type label for "编号：" plus bh.
                tv_cloud_num.setVisibility(View.GONE);
                tv_cloud_type.setVisibility(View.VISIBLE);
                tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            }else if(mCloudMod == CloudMod.Gallery){
                // Gallery mode shows bh, or the gallery name when bh is empty.
                tv_cloud_type.setVisibility(View.GONE);
                tv_cloud_num.setVisibility(View.VISIBLE);
                tv_cloud_num.setText(TextUtils.isEmpty(mBasicCloudService.bh) ? StringUtil.getString(mGalleryName, "") : mBasicCloudService.bh);
            }
            // The overlay is drawn only when a service was passed.
            showOverlay();
        }

        // The sub-service list is emptied or created on every call, so repeated setData calls do
        // not accumulate entries.
        if (mBasicCloudService.vipCloudServiceList == null) {
            mBasicCloudService.vipCloudServiceList = new ArrayList<>();
        } else {
            mBasicCloudService.vipCloudServiceList.clear();
        }

        professionAnalyzeEntityList.clear();
        multiTemporalAnalyzeEntityList.clear();
        aggregateAnalyzeEntityList.clear();
        boolean b;
        // For a service not requested from the app, one BaseCloudService is built in memory
        // instead of being read from the database. Its id and parentId are both the service id,
        // and it copies the state and times.
        if(!mBasicCloudService.isRequestFromApp(mContext)) {
            BaseCloudService cs = new BaseCloudService();
            cs.id = mBasicCloudService.id;
            cs.parentId = mBasicCloudService.id;
            cs.state = mBasicCloudService.state;
            StringBuilder localeType = new StringBuilder();
            String[] analyzeTypeArr;
            String allAnalyzeType = mBasicCloudService.analyzeType_exchange;
            if (allAnalyzeType != null) {
                // analyzeType_exchange is split on "、". Only types whose CloudQueryItem tag equals
                // the service tag are kept and rejoined with "、". For example, with "A、B" where
                // only A's item matches, the result is "A".
                analyzeTypeArr = allAnalyzeType.split("、");
                if (analyzeTypeArr.length > 0) {
                    for (int i = 0; i < analyzeTypeArr.length; i++) {
                        String analyzeType = analyzeTypeArr[i];
                        CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeType, mApp.getCloudNodeList());
                        if (item != null && item.getTag().equals(mBasicCloudService.tag)) {
                            if (localeType.length() > 0) localeType.append("、");
                            localeType.append(analyzeType);
                        }
                    }
                }
            }
            cs.analyzeType_exchange = localeType.toString();
            // The display form of the kept types is looked up from the exchange string through
            // CloudDbManager.
            cs.analyzeType_choose = CloudDbManager.getInstance(mContext).getDisplayAnalyzeTypeFromExchange(cs.analyzeType_exchange);
            cs.resultTime = mBasicCloudService.resultTime;
            cs.requestTime = mBasicCloudService.requestTime;
            mBasicCloudService.vipCloudServiceList.add(cs);
            b = true;
        }else {
            // App-requested services load their sub-services from the database by parent id into
            // vipCloudServiceList.
            b = CloudDbManager.getInstance(mContext).getVipCloudQuerysFromDb(mBasicCloudService.id, mBasicCloudService.vipCloudServiceList, mStrErr);
        }
        if (!b) {
            Log.e("haha", "getVipCloudQuerysFromDb error: " + mStrErr);
        } else {
            if (mBasicCloudService.vipCloudServiceList != null && mBasicCloudService.vipCloudServiceList.size() > 0) {
                for (int i = 0; i < mBasicCloudService.vipCloudServiceList.size(); i++) {
                    BaseCloudService cs = mBasicCloudService.vipCloudServiceList.get(i);
	            // Fills each sub-service's analyseEntityList from the database. A failure logs the
	            // error and skips only that sub-service.
	            b= CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(cs.id, cs.state,
                            cs.analyzeType_choose, cs.analyseEntityList, mApp.getCloudNodeList(), mStrErr);
                    if (!b) {
                        Log.e("haha", "setData: " + mStrErr);
                        continue;
                    }
                    if (cs.analyseEntityList != null && cs.analyseEntityList.size() > 0) {
                        int size = cs.analyseEntityList.size();
                        for (int j = 0; j < size; j++) {
                            CloudAnalyseEntity cae = cs.analyseEntityList.get(j);
                            if (cae.mode == 2) {    //专项分析
                                // Profession entities are also filtered by showAnalyseName and
                                // state before being added.
                                if (cae.showAnalyseName.equals("最新影像")) {        //去掉最新影像
                                    continue;
                                }
                                if (cae.state == 1 || cae.state == 2) {     //只显示状态为1或2的分析
                                    professionAnalyzeEntityList.add(cae);
                                }
                            } else if (cae.mode == 3) {     //多年分析
                                if (cae.state == 1 || cae.state == 2) {     //只显示状态为1或2的分析
                                    //先找有没有相同的，有相同的就替换
                                    CloudAnalyseEntity same = null;
                                    // Entities are matched by analyseName. A later entity replaces
                                    // an earlier one of the same name and moves to the end of the
                                    // list.
                                    for (CloudAnalyseEntity analyseEntity : multiTemporalAnalyzeEntityList) {
                                        if (analyseEntity.analyseName != null && cae.analyseName != null && analyseEntity.analyseName.equals(cae.analyseName)) {
                                            same = analyseEntity;
                                        }
                                    }
                                    if (same != null) {
                                        multiTemporalAnalyzeEntityList.remove(same);
                                    }
                                    multiTemporalAnalyzeEntityList.add(cae);
                                }
                            } else if (cae.mode == 4) {     //综合分析
                                if (cae.state == 1 || cae.state == 2) {     //只显示状态为1或2的分析
                                    // An aggregate entity is kept only if its name lacks "违法用地分析"
                                    // and mNeedAdvJbntbh is true.
                                    if (!cae.analyseName.contains("违法用地分析") && mNeedAdvJbntbh) {
                                        aggregateAnalyzeEntityList.add(cae);
                                    }
                                }
                            }
                        }
                        if (multiTemporalAnalyzeEntityList != null) {        //剔除状态为3的多年分析
                            // The loop runs backwards so each removal does not shift the indices
                            // still to be visited.
                            for (int j = multiTemporalAnalyzeEntityList.size() - 1; j >= 0; j--) {
                                if (multiTemporalAnalyzeEntityList.get(j).state == 3) {
                                    multiTemporalAnalyzeEntityList.remove(j);
                                }
                            }
                        }
                    }
                }
            }
        }

        //整理多年数据
        multiTemporalRemoteAnalyseList.clear();
        multiTemporalLandAnalyseList.clear();
        multiTemporalFarmAnalyseList.clear();
        multiTemporalPlanAnalyseList.clear();
        // Multi-year entities are sorted by exact showAnalyseName into four categories. Any other
        // name is dropped from the display.
        for (CloudAnalyseEntity cae : multiTemporalAnalyzeEntityList) {
            if (cae.showAnalyseName.equals("多年影像")) {
                multiTemporalRemoteAnalyseList.add(cae);
            } else if (cae.showAnalyseName.equals("多年现状")) {
                multiTemporalLandAnalyseList.add(cae);
            } else if (cae.showAnalyseName.equals("多年基本农田")) {
                multiTemporalFarmAnalyseList.add(cae);
            } else if (cae.showAnalyseName.equals("多年土地规划")) {
                multiTemporalPlanAnalyseList.add(cae);
            }
        }

        analyzeList.clear();
        // Only the first entity of each category is shown, always in the order imagery, current
        // status, basic farmland, land planning.
        if (multiTemporalRemoteAnalyseList != null && multiTemporalRemoteAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
        }
        if (multiTemporalLandAnalyseList != null && multiTemporalLandAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalLandAnalyseList.get(0));
        }
        if (multiTemporalFarmAnalyseList != null && multiTemporalFarmAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalFarmAnalyseList.get(0));
        }
        if (multiTemporalPlanAnalyseList != null && multiTemporalPlanAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalPlanAnalyseList.get(0));
        }
        // Profession entities follow the multi-year entries, and aggregate entities come last.
        analyzeList.addAll(professionAnalyzeEntityList);
        analyzeList.addAll(aggregateAnalyzeEntityList);

        selAnalyzeTypeIndex = 0;
        //设置默认选中
        for (int i = 0; i < analyzeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {
                analyzeList.get(i).isSel = true;
            } else {
                analyzeList.get(i).isSel = false;
            }
        }

        // An empty list shows the "无内容" toast and runs backBtnClick, which destroys this detail
        // and pops it from the stack.
        if (analyzeList.size() > 0) {
            refreshDetail(selAnalyzeTypeIndex);
        } else {
            ToastUtil.showMsg(mContext, "无内容");
            backBtnClick();
        }
    }
}
