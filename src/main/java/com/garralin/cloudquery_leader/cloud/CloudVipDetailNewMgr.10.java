/*
 * Fills a detail screen for one cloud query record: setData sets header labels according to the
 * CloudMod, then loads analysis states from the database. It keeps only analyses whose query item
 * tag matches the record's tag, grouping them into profession, multi-temporal and aggregate lists.
 * Multi-temporal entries are split into four categories by display name, and only the
 * lowest-ordered entry of each category joins the shown list, alongside every profession and
 * aggregate entry, all sorted by query item order. The first entry is selected and refreshed, or
 * the screen closes when none remain, and the share controls are toggled from the accept and
 * cancel flags and the two ids. The XC setters only store and log values, and showLayoutFromStack
 * re-adds the kept map layers and restores focus and zoom.
 */
package com.garralin.cloudquery_leader.cloud;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.VectorLayer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * State set by setData and the derived analysis lists live in fields, so repeated setData calls
 * must clear them first, which it does.
 */
public class CloudVipDetailNewMgr extends BaseUIMgr {
    private TextView tv_cloud_type;
    private TextView tv_cloud_num;

    /**
     * Visible only when the record can be accepted or cancelled; accept wins the label when both
     * flags are true.
     */
    private Button btn_share_oper;
    private View shareView;

    private CloudMod mCloudMod;
    private String mGalleryName;
    private CloudServiceRoot mCloudServiceRoot;
    private CloudService mBasicCloudService;
    /**
     * Either id being non-empty hides shareView when neither accept nor cancel applies.
     */
    private String mShareId;
    private String mChatMsgId;
    //是否可授权
    private boolean mCanAccept;
    //是否可撤销
    private boolean mCanCancel;

    /**
     * Mode 2 entries from setData, excluding the one named 最新影像.
     */
    private List<CloudAnalyseEntity> professionAnalyzeEntityList;
    /**
     * Mode 3 entries in state 1 or 2, at most one per analyseName because a later duplicate
     * replaces the earlier one.
     */
    private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList;
    /**
     * Mode 4 entries in state 1 or 2 whose names lack 违法用地分析; filled only when mNeedAdvJbntbh is
     * true.
     */
    private List<CloudAnalyseEntity> aggregateAnalyzeEntityList;

    /**
     * Split of the sorted multi-temporal list by showAnalyseName, so index 0 of each holds the
     * lowest order in that category.
     */
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList;


    /**
     * Final list setData builds; only the entry at selAnalyzeTypeIndex gets isSel true.
     */
    private List<CloudAnalyseEntity> analyzeList;
    private int selAnalyzeTypeIndex;
    /**
     * Passed to the CloudDbManager calls to collect error text, which is logged when loading
     * analysis state fails.
     */
    StringBuffer mStrErr;

    protected String img_localpath_xc;
    protected String img_Location_xc;
    protected String dataid_xc;
    protected String unique_xc;

    /**
     * When non-null, re-added to the map view by showLayoutFromStack; m_layerPolygon is handled
     * the same way.
     */
    public VectorLayer m_layerPoint;

    public VectorLayer m_layerPolygon;
    /**
     * When non-null, showLayoutFromStack restores this focus and mZoomLevel, each with a second
     * argument of 0.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    private boolean mNeedAdvJbntbh;

    public void setData(CloudServiceRoot cloudServiceRoot,
                        CloudService cloudService,
                        CloudMod cloudMod,
                        String galleryName,
                        boolean canAccept,
                        boolean canCancel,
                        String shareId,
                        String chatMsgId) {
        mCloudServiceRoot = cloudServiceRoot;
        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;
        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = shareId;
        mChatMsgId = chatMsgId;
        // With a null service the header keeps its previous text and showOverlay is skipped, yet
        // the lists below are still cleared and end up empty, so the screen closes.
        if (mBasicCloudService != null) {
            if (mCloudMod == CloudMod.Normal){
                // A tag such as "X高级查询Y" shows just 高级查询; a null tag shows an empty string.
                tv_cloud_type.setText(mBasicCloudService.tag != null && mBasicCloudService.tag.contains("高级查询") ? "高级查询" : StringUtil.getString(mBasicCloudService.tag, ""));
                tv_cloud_type.setVisibility(View.VISIBLE);
                tv_cloud_num.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText("");
                } else {
                    // Example: if the last stored bh is 10, a bh of "12" passes 12 >= 12 and shows
                    // raw with the type label hidden, while "11" shows as NO.11; any non-numeric
                    // bh also shows raw.
                    if (!StringUtil.isNumeric(mBasicCloudService.bh) ||
                            Integer.valueOf(mBasicCloudService.bh) >= (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2)) {
                        tv_cloud_num.setText(mBasicCloudService.bh);
                        tv_cloud_type.setVisibility(View.GONE);
                    } else {
                        tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                    }
                }
            } else if (mCloudMod == CloudMod.Wy) {
                tv_cloud_num.setVisibility(View.GONE);
                tv_cloud_type.setVisibility(View.VISIBLE);
                // In Wy mode the number goes into the type label with a 编号： prefix and the number
                // label is hidden.
                tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            } else if (mCloudMod == CloudMod.Gallery) {
                tv_cloud_type.setVisibility(View.GONE);
                tv_cloud_num.setVisibility(View.VISIBLE);

                // Gallery mode falls back to the gallery name, or an empty string, when there is
                // no bh.
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText(StringUtil.getString(mGalleryName,""));
                } else {
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }
            showOverlay();
        }

        // Cleared before rebuilding so a second setData call does not keep entries from the
        // previous record.
        professionAnalyzeEntityList.clear();
        multiTemporalAnalyzeEntityList.clear();
        aggregateAnalyzeEntityList.clear();

        if (mBasicCloudService != null) {
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(mBasicCloudService.tag, mApp.getCloudNodeList());
            if (cloudTag != null && CollectionUtil.isNotEmpty(cloudTag.getItems())) {
                // Fills mBasicCloudService.analyseEntityList from the database; on failure the
                // lists stay empty and only mStrErr is logged.
                boolean isSuccess = CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(mBasicCloudService.id, mBasicCloudService.state, mBasicCloudService.analyzeType_choose, mBasicCloudService.analyseEntityList, mApp.getCloudNodeList(), mStrErr);
                if (!isSuccess) {
                    Log.e("haha", "setData: " + mStrErr);
                } else {
                    if (CollectionUtil.isNotEmpty(mBasicCloudService.analyseEntityList)) {
                        for (CloudAnalyseEntity analyseEntity : mBasicCloudService.analyseEntityList) {
                            CloudQueryItem currentQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyseEntity.analyseName, mApp.getCloudNodeList());
                            if (currentQueryItem != null) {
                                // Analyses whose query item belongs to another tag, or that have
                                // no query item, are skipped; so are modes other than 2, 3 and 4.
                                if (cloudTag.getTag().equals(currentQueryItem.getTag())) {
                                    CloudAnalyseEntity toRemoveEntity = null;
                                    if (analyseEntity.mode == 2) {//2: 跳过“最新影像”
                                        if (analyseEntity.showAnalyseName.equals("最新影像")) {
                                            continue;
                                        } else {
                                            professionAnalyzeEntityList.add(analyseEntity);
                                        }
                                    } else if (analyseEntity.mode == 3) {
                                        if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                            // Finds the last entry with the same non-null
                                            // analyseName; removing it and appending the new one
                                            // moves that analysis to the end, e.g. [A, B] plus a
                                            // new A gives [B, A].
                                            for (CloudAnalyseEntity entity : multiTemporalAnalyzeEntityList) {
                                                if (entity.analyseName != null && analyseEntity.analyseName != null && entity.analyseName.equals(analyseEntity.analyseName)){
                                                    toRemoveEntity = entity;
                                                }
                                            }
                                            if (toRemoveEntity != null){
                                                multiTemporalAnalyzeEntityList.remove(toRemoveEntity);
                                            }
                                            multiTemporalAnalyzeEntityList.add(analyseEntity);
                                        } else{
                                            continue;
                                        }
                                    } else if (analyseEntity.mode == 4) {
                                        if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                            if (analyseEntity.analyseName.contains("违法用地分析")) {
                                                continue;
                                            }
                                            if (mNeedAdvJbntbh) {
                                                aggregateAnalyzeEntityList.add(analyseEntity);
                                            }
                                        } else {
                                            continue;
                                        }
                                    }
                                }
                            }
                        }

                        if (multiTemporalAnalyzeEntityList != null) {
                            // Iterating backwards keeps the remaining indexes valid while removing
                            // by index.
                            for (int i = multiTemporalAnalyzeEntityList.size() - 1; i >= 0; i--) {
                                CloudAnalyseEntity entity = multiTemporalAnalyzeEntityList.get(i);
                                if (entity.state == 3) {
                                    multiTemporalAnalyzeEntityList.remove(i);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Entries without a query item sort as order 99; orders 3, none and 1 become 1, 3, none,
        // and Collections.sort is stable, so equal orders keep insertion order.
        Collections.sort(multiTemporalAnalyzeEntityList, new Comparator<CloudAnalyseEntity>() {
            @Override
            public int compare(CloudAnalyseEntity entity1, CloudAnalyseEntity entity2) {
                return (entity1.cloudQueryItem!=null?entity1.cloudQueryItem.getOrder():99)-
                        (entity2.cloudQueryItem!=null?entity2.cloudQueryItem.getOrder():99);
            }
        });
        multiTemporalRemoteAnalyseList.clear();
        multiTemporalLandAnalyseList.clear();
        multiTemporalFarmAnalyseList.clear();
        multiTemporalPlanAnalyseList.clear();
        // Entries whose showAnalyseName matches none of the four names are left out of the shown
        // list.
        for (CloudAnalyseEntity cloudAnalyseEntty : multiTemporalAnalyzeEntityList) {
            if (cloudAnalyseEntty.showAnalyseName.equals("多年影像")) {
                multiTemporalRemoteAnalyseList.add(cloudAnalyseEntty);
            } else if (cloudAnalyseEntty.showAnalyseName.equals("多年现状")) {
                multiTemporalLandAnalyseList.add(cloudAnalyseEntty);
            } else if (cloudAnalyseEntty.showAnalyseName.equals("多年基本农田")) {
                multiTemporalFarmAnalyseList.add(cloudAnalyseEntty);
            } else if (cloudAnalyseEntty.showAnalyseName.equals("多年土地规划")) {
                multiTemporalPlanAnalyseList.add(cloudAnalyseEntty);
            }
        }

        analyzeList.clear();
        // Only the first, lowest-ordered entry of each category is shown, so one item stands for
        // each multi-temporal category.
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
        analyzeList.addAll(professionAnalyzeEntityList);
        analyzeList.addAll(aggregateAnalyzeEntityList);

        // Re-sorted because the category heads and the appended profession and aggregate entries
        // come from separate lists.
        Collections.sort(analyzeList, new Comparator<CloudAnalyseEntity>() {
            @Override
            public int compare(CloudAnalyseEntity entity1, CloudAnalyseEntity entity2) {
                return (entity1.cloudQueryItem!=null?entity1.cloudQueryItem.getOrder():99)
                        -(entity2.cloudQueryItem!=null?entity2.cloudQueryItem.getOrder():99);
            }
        });

        // Selection always resets to the first entry, clearing isSel on every other entry from
        // earlier runs.
        selAnalyzeTypeIndex = 0;
        for (int i = 0; i < analyzeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {
                analyzeList.get(i).isSel = true;
            } else {
                analyzeList.get(i).isSel = false;
            }
        }

        // With an empty list a 无内容 toast is shown and backBtnClick runs, yet the share setup below
        // still executes.
        if (analyzeList.size() > 0) {
            refreshDetail(selAnalyzeTypeIndex);
        } else {
            ToastUtil.showMsg(mContext, "无内容");
            backBtnClick();
        }

        // With no accept or cancel action, shareView shows only when both shareId and chatMsgId
        // are empty; otherwise it is made INVISIBLE, which keeps its space.
        if (!mCanCancel && !mCanAccept) {
            if (TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId)) {
                shareView.setVisibility(View.VISIBLE);
            } else {
                shareView.setVisibility(View.INVISIBLE);
            }
            btn_share_oper.setVisibility(View.GONE);
        } else {
            shareView.setVisibility(View.INVISIBLE);
            btn_share_oper.setVisibility(View.VISIBLE);
            // Accept takes priority when both mCanAccept and mCanCancel are true.
            if (mCanAccept) {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
            } else {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
            }
        }
    }

    /**
     * 设置协查任务的现场位置、照片路径
     */
    public void setXcLocAndImg(String imgLocation, String imgLocalPath) {
        // Only stores and logs; nothing here checks the values.
        this.img_localpath_xc = imgLocalPath;
        this.img_Location_xc = imgLocation;
        Log.d("iquery", "setXcLocAndImg: xclocation: " + imgLocation + ", imgLocalPath: " + imgLocalPath);
    }

    /**
     * 设置现场的dataid和unique
     */
    public void setXcUnique(String dataId, String unique) {
        // Stores the pair as given and logs both.
        this.dataid_xc = dataId;
        this.unique_xc = unique;
        Log.d("iquery", "setXcUnique: dataid: " + dataId + ", unique: " + unique);
    }

    @Override
    public void showLayout() {
        // Unlike showLayoutFromStack, this path calls the superclass before adding the layout.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Skips the superclass call and requires mContext to be a MainActivity, since the map view
        // is reached by casting it.
        addLayout();

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    public void showOverlay() {
        // Called from setData after the header is set, and only when a service is present.
        addCloudOverlay();
        focusAndZoomToCloud();
    }
}
