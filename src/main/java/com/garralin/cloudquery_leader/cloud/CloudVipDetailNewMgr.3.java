/*
 * Wires the click handlers of a cloud-query detail screen and creates the two map layers it draws
 * on. initClick attaches listeners to the back, screenshot, share, query, locate, sort and
 * share-accept controls, to the analysis-type list and to two segment controls. The type list and
 * both segment controls share selAnalyzeTypeIndex, the two mode indexes and each entity's isSel
 * flag, and they choose a refresh method by the selected entity's showAnalyseName. initClick needs
 * every view field and analyzeRecyclerAdapter set first, since it calls methods on each of them.
 * initLayer needs mContext to be a MainActivity.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import java.util.List;

public class CloudVipDetailNewMgr extends BaseUIMgr {

    private Button btn_query;
    private Button btn_share_oper;

    private View backView;
    private View queryView;
    private View shareView;
    private View screenshotView;
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private SegmentControl map_cloud_detail_aggr_segcontrol;

    private ViewGroup cloudVipDetailLayout;

    private ViewGroup titleView;
    private ImageView openView;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;
    private ImageView iv_table_top_right;

    private View map_cloud_detail_pic_content;

    private ImageView iv_focus;
    private ImageView iv_locate;

    private View table_top_right;

    /**
     * Public point and polygon layers, each backed by its own data source; both stay null until
     * initLayer runs.
     */
    public VectorLayer m_layerPoint;
    public VectorLayer m_layerPolygon;
    /**
     * Backing stores of the two layers; both use mProj and a KD-tree spatial index.
     */
    private LocalVectorDataSource m_vdsPolygon;
    private LocalVectorDataSource m_vdsPoint;
    /**
     * While this is null, the focus button does nothing.
     */
    private CloudService mBasicCloudService;
    /**
     * Lists that the sort button passes back to the table refresh methods after it flips the sort
     * direction.
     */
    private List<SpbaEntity> spbaEntities;
    private List<LandGradeEntity> landGrades;
    /**
     * Indexed by selAnalyzeTypeIndex, which comes from adapter row positions, so this list and the
     * adapter data are assumed to have the same order.
     */
    private List<CloudAnalyseEntity> analyzeList;
    /**
     * The multi-year lists go whole to their refresh methods, not the clicked entity.
     */
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList;
    /**
     * Toggled by openView; the popup is shown only on the change from closed to open.
     */
    private boolean mIsOpen;
    private Projection mProj;

    /**
     * Position of the selected analysis type in the right-hand list.
     */
    private int selAnalyzeTypeIndex;
    /**
     * Mode that every change of analysis type resets selAnalyzeModelIndex to.
     */
    private int initAnalyzeModelIndex;
    /**
     * Modes 0 and 1 choose which image variant is refreshed; mode 2 hides the picture area.
     */
    private int selAnalyzeModelIndex;
    /**
     * Same meaning as selAnalyzeModelIndex, but for the aggregate segment control.
     */
    private int selAggrAnalyzeModelIndex;

    /**
     * Decides whether the share button accepts a shared item or cancels the user's own share.
     */
    private boolean mCanAccept;

    /**
     * Passed together with mChatMsgId to both the accept and the cancel share calls.
     */
    private String mShareId;
    private String mChatMsgId;

    /**
     * 点击事件
     */
    private void initClick() {

        // 标题，返回键
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // 截屏
        screenshotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenShotLong();
            }
        });

        // 分享
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopupWindow(cloudVipDetailLayout);
            }
        });

        // 查询更多
        queryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryMore();
            }
        });


        //--------------------------------------------------------------------------------------------
        // 右侧分析类型列表
        analyzeRecyclerAdapter.setOnItemClickListener(new CloudVipDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // A tap on the row that is already selected returns here, so the mode is not reset
                // and nothing reloads.
                if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                    return;
                }
                // Stores the new type and resets the mode to the initial one before any refresh
                // runs.
                selAnalyzeTypeIndex = i;
                selAnalyzeModelIndex = initAnalyzeModelIndex;
                //设置状态
                for (int j = 0; j < analyzeRecyclerAdapter.getData().size(); j++) {
                    CloudAnalyseEntity cloudAnalyseEntity = analyzeRecyclerAdapter.getData().get(j);
                    // Exactly one row ends up with isSel set; the other listeners find the current
                    // entity by scanning for this flag.
                    if (j == i) {
                        cloudAnalyseEntity.isSel = true;
                    } else {
                        cloudAnalyseEntity.isSel = false;
                    }
                }
                // Redraws the rows after all flags have changed.
                analyzeRecyclerAdapter.notifyDataSetChanged();
                CloudAnalyseEntity entity = analyzeRecyclerAdapter.getData().get(i);
                // These four labels share a two-mode refresh. The segment control is also moved to
                // the reset mode so that the visible tab matches; if the initial mode is neither 0
                // nor 1, nothing is refreshed.
                if (entity.showAnalyseName.equals("审批备案") || entity.showAnalyseName.equals("自然保护地") || entity.showAnalyseName.equals("耕地等别") || entity.showAnalyseName.equals("保护区(国情)")) {
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == 0) {
                        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(entity, 0);
                    } else if (selAnalyzeModelIndex == 1) {
                        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(entity, 1);
                    }
                } else if (entity.showAnalyseName.equals("最新影像")) {
                    // The latest-image and multi-year labels take no mode index.
                    refreshRemoteWithoutHlv(entity);
                } else if (entity.showAnalyseName.equals("多年影像")) {
                    refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
                } else if (entity.showAnalyseName.equals("多年现状")) {
                    refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
                } else if (entity.showAnalyseName.equals("多年土地规划")) {
                    refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
                } else if (entity.showAnalyseName.equals("多年基本农田")) {
                    refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
                } else {
                    // Any other label, for example "综合分析", goes to the aggregate refresh with the
                    // same mode reset.
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == 0) {
                        refreshAggregateWithoutHlv(entity, 0);
                    } else if (selAnalyzeModelIndex == 1) {
                        refreshAggregateWithoutHlv(entity, 1);
                    }
                }
            }
        });


        // 打开详单按钮
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only flips the flag; refreshOpenView then runs for both states.
                if (!mIsOpen) {
                    showPopupWindow((RelativeLayout) titleView.getParent());
                }
                mIsOpen = !mIsOpen;
                refreshOpenView();
            }
        });

        // 查询按钮
        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as the query view in the title bar.
                queryMore();
            }
        });

        //--------------------------------------------------------------------------------------------
        // 定位
        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focusing needs a loaded service to zoom to.
                if (mBasicCloudService == null) {
                    return;
                }
                focusAndZoomToCloud();
            }
        });

        iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locate(true);
            }
        });

        //--------------------------------------------------------------------------------------------
        //  专题分析模式切换
        map_cloud_detail_prof_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Tapping the current segment again is ignored.
                if (selAnalyzeModelIndex == index) {
                    return;
                }
                selAnalyzeModelIndex = index;
                // Modes 0 and 1 refresh an image, and mode 2 hides the picture area instead.
                if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                    // The type name is read from analyzeList at the stored index, but the entity
                    // that is refreshed is found by scanning the adapter's isSel flags.
                    String analyzeType = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
                    if (analyzeType.equals("审批备案") || analyzeType.equals("自然保护地") || analyzeType.equals("最新影像")
                            || analyzeType.equals("耕地等别") || analyzeType.equals("保护区(国情)")){
                        // 得到当前选择的分析实体
                        CloudAnalyseEntity analyseEntity = null;
                        for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                            if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }
                        // With no row selected there is nothing to refresh.
                        if (analyseEntity == null) {
                            return;
                        }
                        // 审批备案、自然保护地、耕地等别刷新图片
                        if (analyseEntity.showAnalyseName.equals("审批备案") || analyseEntity.showAnalyseName.equals("自然保护地") || analyseEntity.showAnalyseName.equals("耕地等别") || analyseEntity.showAnalyseName.equals("保护区(国情)")) {
                            // Example: mode 1 with "耕地等别" selected calls the image refresh with
                            // that entity and 1.
                            if (selAnalyzeModelIndex == 0) {
                                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(analyseEntity, 0);
                            } else if (selAnalyzeModelIndex == 1) {
                                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(analyseEntity, 1);
                            }
                        }
                    }else if (analyzeType.equals("综合分析") || analyzeType.equals("违法用地分析")){
                        // 得到当前选择的分析实体
                        CloudAnalyseEntity analyseEntity = null;
                        for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                            if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }
                        if (analyseEntity == null) {
                            return;
                        }
                        // 综合分析、违法用地分析刷新图片
                        if (selAnalyzeModelIndex == 0) {
                            refreshAggregateImage(analyseEntity, 0);
                        } else if (selAnalyzeModelIndex == 1) {
                            refreshAggregateImage(analyseEntity, 1);
                        }
                    }
                } else if (selAnalyzeModelIndex == 2) {
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                }
            }
        });
        //--------------------------------------------------------------------------------------------
        //  聚合分析
        map_cloud_detail_aggr_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Follows the same pattern as the topic control, but the index is passed straight
                // through because only 0 or 1 reach that call.
                if (selAggrAnalyzeModelIndex == index) {
                    return;
                }
                selAggrAnalyzeModelIndex = index;
                if (selAggrAnalyzeModelIndex == 0 || selAggrAnalyzeModelIndex == 1) {
                    String analyzeType = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
                    if (analyzeType.equals("综合分析") || analyzeType.equals("违法用地分析")) {
                        // 得到当前选择的分析实体
                        CloudAnalyseEntity analyseEntity = null;
                        for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                            if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }

                        if (analyseEntity == null) {
                            return;
                        }

                        // 综合分析、违法用地分析刷新图片
                        refreshAggregateImage(analyseEntity, selAggrAnalyzeModelIndex);
                    }
                } else if (selAggrAnalyzeModelIndex == 2)

                {
                    // Mode 2 hides the picture area without touching the selection.
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                }
            }
        });

        //--------------------------------------------------------------------------------------------
        // 表头排序按钮
        table_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Desc becomes Asc with the rise icon. Any other value, Asc or unset, becomes Desc
                // with the drop icon, so the first tap on an unset entity sorts descending.
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    analyzeList.get(selAnalyzeTypeIndex).mjSortType = SortType.Asc;
                    iv_table_top_right.setImageResource(R.mipmap.rise);
                } else {
                    analyzeList.get(selAnalyzeTypeIndex).mjSortType = SortType.Desc;
                    iv_table_top_right.setImageResource(R.mipmap.drop);
                }
                // Only the first selected row is handled because of the break below. Labels not
                // listed here, such as "综合分析", get the new sort type, but nothing is redrawn.
                for (int i = 0; i < analyzeList.size(); i++) {
                    if (!analyzeList.get(i).isSel) {
                        continue;
                    }
                    // 排序
                    if (analyzeList.get(i).showAnalyseName.equals("审批备案")) {
                        // The stored list is redrawn as it is; the only thing the tap changed is
                        // mjSortType on the selected entity.
                        refreshSpbaTable(spbaEntities);
                    }
                    if (analyzeList.get(i).showAnalyseName.equals("自然保护地")) {
                        // These two labels redraw from the entity itself rather than from a stored
                        // list.
                        refreshCommonTypeView(analyzeList.get(i));
                    }
                    if (analyzeList.get(i).showAnalyseName.equals("耕地等别")) {
                        refreshLandGradeTable(landGrades);
                    }
                    if (analyzeList.get(i).showAnalyseName.equals("保护区(国情)")) {
                        refreshCommonTypeView(analyzeList.get(i));
                    }
                    break;
                }
            }
        });


        // 接受或取消分享
        btn_share_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button serves both roles, and mCanAccept picks which call it makes.
                if (mCanAccept) {
                    acceptCloud(mShareId, mChatMsgId);
                } else {
                    cancelMyShareCloud(mShareId, mChatMsgId);
                }
            }


        });
    }

    /**
     * 初始化地图数据图层
     */
    private void initLayer() {
        //实例化 mProj
        mProj = ((MainActivity) mContext).getProjection();

        // Both sources take the projection from the activity, so their coordinates use the map's
        // projection.
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // Each layer wraps one data source. Both layers are then added to the activity's map view,
        // polygons first and points second.
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
    }
}
