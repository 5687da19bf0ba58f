/*
 * Lets a user re-attach media (photos, videos and flight imagery) from one tuban to another tuban
 * that was split from the same parent. showLayout(tableName, parentTuban, groupInfos) adds three
 * vector layers to the main map and builds the UI. initData then opens a data manager on the
 * table's .db file and loads the parent plus every record whose split-id equals the parent's f_id,
 * along with the media whose gallery id matches. One list of tubans and a two-column media grid
 * share tubanList and mediaList; selections there redraw media markers through setArrowMSEL and
 * recentre the map through moveToCenter. The mount button opens a picker of the unchosen tubans,
 * and changeMedia rewrites gallery ids on a worker thread before reloading the grid on the UI
 * thread.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTbStatusDef;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dialog.ConfigTubanChooseBottomPop;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayoutNew;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：影像挂接
 */
public class MountMediaMgr extends BaseUIMgr {

    /**
     * Inflated lazily by initUI; destroyLayout sets it back to null, so the next addLayout
     * inflates a fresh view tree.
     */
    private ViewGroup rootView;
    private TextView titleTv;
    private ScrollLayoutNew scScroll;
    private LinearLayoutCompat llContent;
    private View title_layout;
    private TextView tv_mount;
    private RecyclerView recycler_tuban;
    private RecyclerView recycler_media;
    /**
     * Set by initData and nulled by destroyLayout; changeMedia reads it from a worker thread,
     * which is why that code checks it for null before and after its update loop.
     */
    private ConfigTaskDataManager dataManager;
    private String tableName;
    /**
     * Becomes the first entry of tubanList and starts out chosen, so until the user picks another
     * row it is the source of any mount.
     */
    private ConfigTaskTuban parentTuban;
    /**
     * initData puts the parent at index 0 and the split records after it; fewer than two entries
     * means nothing has been split yet, and mounting is refused.
     */
    private List<ConfigTaskTuban> tubanList;
    private List<TaskGroupInfo> groupInfos;
    /**
     * The one list instance behind the media grid and setArrowMSEL; every refresh clears and
     * refills it in place instead of assigning a new list.
     */
    private List<Media> mediaList = new ArrayList<>();

    /**
     * Passed as the error sink to each select query; this class never reads or clears it.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Half the real screen height plus 154 dp; it is both the panel's maximum scroll offset and
     * the panel height that moveToCenter subtracts when it positions the map.
     */
    int maxOffset;
    private int exitOffset;

    /**
     * Holds the outlines of the split tubans drawn by initRecycler.
     */
    private LocalVectorDataSource m_vdsPolygonNear = null;
    private VectorLayer m_layerPolygonNear = null;

    //文字图层
    private LocalVectorDataSource m_vdsText = null;
    /**
     * Holds the tuban labels that addTextOverlay creates.
     */
    public VectorLayer m_layerText = null;

    /**
     * Taken from MainActivity in showLayout and used for every conversion between geographic
     * points and map positions in this class.
     */
    Projection m_proj;
    private app.recycler.CommonAdapter<ConfigTaskTuban> tubanAdapter;
    private app.recycler.CommonAdapter<Media> mediaAdapter;
    //图斑文字标注
    TextStyle textStyle;

    /**
     * Maps a media id to its marker in m_vdsPolygon; showMediaLayer removes any existing entry
     * before adding a new one, so each id has at most one marker on the map.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * These three styles are built once per instance as part of object construction, after the
     * BaseUIMgr constructor returns, and they use the context that constructor stored.
     */
    MarkerStyle selMSBStyle = getSelMSB().buildStyle();
    MarkerStyle nomalMSBStyle = getNomalMSB().buildStyle();
    MarkerStyle planeMSBNormalStyle = getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle();

    /**
     * Data source of the media marker layer; showMediaLayer returns early while it is null.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    //播放器的位置标识对象
    private Marker playingVideoMaker;
    /**
     * Set by setArrowMSEL to the footprint computed for a selected TYPE_2DFLY media; each later
     * selection of that type overwrites it.
     */
    private Polygon playingPolygon;

    /**
     * Created on the first mount and reused for later mounts.
     */
    private ProgressDialog mProgressDialog;

    public MountMediaMgr(Context context, ViewGroup uiContainer, UIManager uiManager) {
        super(context, uiContainer, uiManager);
    }


    /**
     * On first use this inflates the UI and attaches it full-size to the container. If the view is
     * already attached it is only made visible again. Either way it ends by calling
     * MainActivity.showMap with all ten flags false.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * The UI and map layers are torn down before the base class handles navigation, so none of
     * this screen's layers stay on the map.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
    }

    /**
     * Detaches the view, drops all loaded data and removes the layers from the map. A later
     * showLayout(tableName, ...) must rebuild everything, including the data manager through
     * initData.
     */
    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        // With this null, a changeMedia still running on its worker thread stops at its null check
        // and reports failure instead of writing.
        dataManager = null;
        tableName = null;
        parentTuban = null;
        tubanList = null;
        mediaList.clear();

        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
            m_layerText = null;
        }
        if (m_layerPolygonNear != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygonNear);
            m_layerPolygonNear = null;
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Looks up the views and sets up the draggable panel: the title is the drag handle and
     * llContent is resized as the panel moves. The panel starts open, supports drag-to-exit, and
     * blocks horizontal scrolling.
     */
    @SuppressLint("InflateParams")
    private void initUI() {
        rootView = (ViewGroup) mInflater.inflate(R.layout.layout_mount_media, null);
        title_layout = rootView.findViewById(R.id.title_layout);
        titleTv = rootView.findViewById(R.id.title_tv);
        llContent = rootView.findViewById(R.id.ll_content);
        scScroll = rootView.findViewById(R.id.sc_scroll);
        titleTv.setText("附件挂接");

        tv_mount = rootView.findViewById(R.id.tv_mount);
        recycler_tuban = rootView.findViewById(R.id.recycler_tuban);
        recycler_media = rootView.findViewById(R.id.recycler_media);

        View iv_close = rootView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        scScroll.setTouchView(titleTv);
        scScroll.addChangeSizeView(llContent);
        scScroll.setViewMaxHeight(300);
        scScroll.setViewMaxCenter(120);
        // For a screen whose real height is 2000 px, this gives 1000 px plus the pixel value of
        // 154 dp.
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 154);
        scScroll.setMaxOffset(maxOffset);
        exitOffset = DensityUtil.dip2px(mContext, 64);
        scScroll.setExitOffset(exitOffset);
        scScroll.setIsSupportExit(true);
        scScroll.setAllowHorizontalScroll(false);
        scScroll.setToOpen();
        initClick();
    }

    /**
     * The mount button gathers every media whose selected flag is set, in grid order, and passes
     * that possibly empty list to the picker step, which does the validation.
     */
    private void initClick() {
        tv_mount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Media> selMedias = new ArrayList<>();
                if (CollectionUtil.isNotEmpty(mediaList)) {
                    for (Media media : mediaList) {
                        if (media.isSelected()) {
                            selMedias.add(media);
                        }
                    }
                }
                showConfigTubanChooseBottomPop(selMedias);
            }
        });
    }

    /**
     * The checks run in a fixed order: first that a split exists (at least two tubans), then that
     * at least one media is selected, then that some tuban is marked chosen. The first check that
     * fails shows a toast and stops.
     */
    private void showConfigTubanChooseBottomPop(List<Media> selMedias) {
        if (tubanList == null || tubanList.size() < 2) {
            ToastUtil.showMsgInCenterLong(mContext, "请先分割图斑");
            return;
        }

        if (CollectionUtil.isEmpty(selMedias)) {
            ToastUtil.showMsgInCenterLong(mContext, "请先选择附件");
            return;
        }

        // The chosen tuban becomes the source and every other tuban becomes a candidate target. If
        // several were marked chosen, the last one in the list would win, but the row click
        // handler keeps only one marked.
        ConfigTaskTuban originTuan = null;
        List<ConfigTaskTuban> tabans = new ArrayList<>();
        for (ConfigTaskTuban t : tubanList) {
            if (!t.isChose()) {
                tabans.add(t);
            } else {
                originTuan = t;
            }
        }

        if (originTuan == null) {
            ToastUtil.showMsgInCenterLong(mContext, "请先选择图斑");
            return;
        }

        ConfigTubanChooseBottomPop pop = new ConfigTubanChooseBottomPop(mContext, tabans, groupInfos, false);
        final ConfigTaskTuban finalOriginTuan = originTuan;
        // Only single choice is handled: the pop closes and the move starts. Both multi-choice
        // callbacks do nothing.
        pop.setOnChooseListener(new ConfigTubanChooseBottomPop.OnChooseListener() {
            @Override
            public void OnChoose(ConfigTaskTuban tuban) {
                pop.dismiss();
                changeMedia(finalOriginTuan, tuban, selMedias);
            }

            @Override
            public void OnMultiChoose(List<ConfigTaskTuban> tubans) {

            }

            @Override
            public void OnMultiChoose(List<ConfigTaskTuban> tubans, double area) {

            }
        });
        pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the progress dialog, then on a worker thread gives every selected media that belongs
     * to the source a new gallery id equal to the target's f_id and saves it. Afterwards the grid
     * is reloaded with the media still attached to the source.
     */
    private void changeMedia(final ConfigTaskTuban originTuan, final ConfigTaskTuban tuban, final List<Media> selMedias) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在挂接中 请稍后");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // If the source has no fid field, originId stays empty and no media will match it,
                // because the comparison below is against the empty string.
                String originId = "";
                for (TaskField field : originTuan.getTaskFields()) {
                    if (BaseField.fid.equals(field.f_fieldname)) {
                        originId = String.valueOf(field.value);
                        break;
                    }
                }
                String newId = "";
                for (TaskField field : tuban.getTaskFields()) {
                    if (BaseField.fid.equals(field.f_fieldname)) {
                        newId = String.valueOf(field.value);
                        break;
                    }
                }
                // Media selected in the grid but already attached to a different id are skipped
                // without any message. Each update is keyed by the media's own f_id.
                for (Media media : selMedias) {
                    if (originId.equals(media.getGalleryOrDailyTaskId())) {
                        media.setGalleryOrDailyTaskId(newId);
                        // The field is copied into a local once per media, so the null check and
                        // the update act on the same reference even if destroyLayout clears the
                        // field in the meantime.
                        ConfigTaskDataManager dm = dataManager;
                        if (dm != null) {
                            dm.updateMedia(media, " f_id = ? ", new String[]{media.getId()});
                        } else {
                            ((MainActivity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsgInCenterShort(mContext, "挂接失败，ConfigTaskDataManager为空！");
                                }
                            });
                            // Leaving here means media updated earlier in the loop stay moved
                            // while the rest stay with the source. The dialog is dismissed on the
                            // UI thread.
                            return;
                        }
                    }
                }
                final ConfigTaskDataManager manager = dataManager;
                if (manager == null) {
                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mediaList.clear();
                            mProgressDialog.dismiss();
                            ToastUtil.showMsgInCenterShort(mContext, "挂接失败，ConfigTaskDataManager为空！");
                        }
                    });
                } else {
                    // The reload uses the source id, so media that moved disappear from the grid.
                    // For example, if four media were shown and two were moved, two remain.
                    final List<Media> list = manager.selectMedias("f_galleryid = ?", new String[]{originId}, null, null, strErr);
                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            mediaList.clear();
                            if (CollectionUtil.isNotEmpty(list)) {
                                mediaList.addAll(list);
                            }
                            // Markers are rebuilt from the new list before the grid is told to
                            // redraw, so the map and the grid show the same set.
                            setArrowMSEL();
                            mediaAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * The no-argument showLayout runs first because initData needs the map layers and recycler
     * views it creates. The fields are set before initData, which reads them.
     */
    public void showLayout(String tableName, ConfigTaskTuban parentTuban, List<TaskGroupInfo> groupInfos) {
        showLayout();
        this.tableName = tableName;
        this.parentTuban = parentTuban;
        this.groupInfos = groupInfos;
        initData();
    }

    /**
     * Each call creates three new data sources and layers and adds them to the map, then attaches
     * the UI through addLayout.
     */
    @Override
    public void showLayout() {
        super.showLayout();

        m_proj = ((MainActivity) mContext).getProjection();
        m_vdsPolygonNear = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygonNear = new VectorLayer(m_vdsPolygonNear);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygonNear);

        //文字
        m_vdsText = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerText = new VectorLayer(m_vdsText);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);


        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);

        addLayout();
    }

    /**
     * Returns silently when the table name is empty, when there is no parent, or when the parent
     * has no non-empty fid. In those cases no adapters are built.
     */
    private void initData() {
        if (TextUtils.isEmpty(tableName) || parentTuban == null) {
            return;
        }

        String id = "";
        for (TaskField field : parentTuban.getTaskFields()) {
            if (BaseField.fid.equals(field.f_fieldname)) {
                id = String.valueOf(field.value);
                break;
            }
        }

        if (TextUtils.isEmpty(id)) {
            return;
        }

        // For a table named "t1" this opens CONFIG_TASK_PATH/t1.db, using the parent's field list
        // to describe the columns.
        String db = SurveyApp.CONFIG_TASK_PATH + File.separator + tableName + ".db";
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, db, tableName, parentTuban.getTaskFields());
        // Loads the tubans split from this parent, which are the records whose split-id column
        // equals the parent's id.
        List<ConfigTaskTuban> datas = dataManager.selectDatas(BaseField.fsplitedid + " = ? ", new String[]{id}, null, null, strErr);
        // The parent is marked chosen before any row is shown, so it is the default source for a
        // mount.
        parentTuban.setChose(true);
        tubanList = new ArrayList<>();
        tubanList.add(parentTuban);
        if (CollectionUtil.isNotEmpty(datas)) {
            tubanList.addAll(datas);
        }
        mediaList.clear();
        // Markers are rebuilt only when the parent has media. With an empty result the grid simply
        // stays empty.
        List<Media> list = dataManager.selectMedias("f_galleryid = ?", new String[]{id}, null, null, strErr);
        if (CollectionUtil.isNotEmpty(list)) {
            mediaList.addAll(list);
            setArrowMSEL();
        }
        initRecycler();
    }

    /**
     * Builds the tuban list adapter and the media grid adapter, centres the map on the first
     * tuban, and draws an outline and a label for each split tuban.
     */
    private void initRecycler() {
        recycler_tuban.setLayoutManager(new LinearLayoutManager(mContext));
        tubanAdapter = new app.recycler.CommonAdapter<ConfigTaskTuban>(mContext, ConfigTaskTuban.class, R.layout.item_mount_tuban) {
            @Override
            protected void convert(CommonViewHolder holder, final ConfigTaskTuban tuban, final int position) {
                View view_sel = holder.getView(R.id.view_sel);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                // The chosen row shows its selection bar, darker text and the system background
                // color. Every other row gets an invisible bar, grey text and a white background.
                if (tuban.isChose()) {
                    view_sel.setVisibility(View.VISIBLE);
                    tv_name.setTextColor(android.graphics.Color.parseColor("#333333"));
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(MountMediaMgr.this.mContext, R.color.system_bg));
                } else {
                    view_sel.setVisibility(View.INVISIBLE);
                    tv_name.setTextColor(android.graphics.Color.parseColor("#666666"));
                    holder.itemView.setBackgroundColor(android.graphics.Color.parseColor("#ffffff"));
                }

                // A field only sets the row label if it is F_TBBH and has a matching group info at
                // an even index. For example, with group infos [f_tbbh, f_qlr], f_tbbh matches at
                // index 0 and labels the row. The outer loop ends at the first non-empty label.
                fieldLoop:
                for (TaskField field : tuban.getTaskFields()) {
                    if (groupInfos != null && groupInfos.size() > 0) {
                        for (int i = 0; i < groupInfos.size(); i++) {
                            TaskGroupInfo info = groupInfos.get(i);
                            if (info.f_filedname.equals(field.f_fieldname)) {
                                String val = field.getShowText();
                                if (F_TBBH.equals(field.f_fieldname) && i % 2 == 0) {
                                    tv_name.setText(val);
                                    if (!TextUtils.isEmpty(val)) {
                                        break fieldLoop;
                                    }
                                }
                            }
                        }
                    }
                }

                // Tapping a row that is not chosen makes it the only chosen row, redraws the list,
                // and swaps the grid to that tuban's media. Any tap, including on the already
                // chosen row, recentres the map on that tuban.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选中项目
                        if (!tuban.isChose()) {
                            for (ConfigTaskTuban t : tubanList) {
                                t.setChose(false);
                            }
                            tuban.setChose(true);
                            // RecyclerView rejects adapter notifications while it is computing a
                            // layout, so in that case the refresh is posted to run after the
                            // current pass.
                            if (recycler_tuban.isComputingLayout()) {
                                recycler_tuban.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            } else {
                                notifyDataSetChanged();
                            }
                            String id = "";
                            for (TaskField field : tuban.getTaskFields()) {
                                if (BaseField.fid.equals(field.f_fieldname)) {
                                    id = String.valueOf(field.value);
                                    break;
                                }
                            }
                            //请求当前图斑的附件
                            mediaList.clear();
                            // This query runs synchronously in the click handler and uses the
                            // tapped tuban's f_id.
                            List<Media> list = dataManager.selectMedias("f_galleryid = ?", new String[]{id}, null, null, strErr);
                            if (CollectionUtil.isNotEmpty(list)) {
                                mediaList.addAll(list);
                            }
                            // initRecycler creates the tuban adapter before the media adapter, so
                            // this guard covers a click arriving before the media adapter exists.
                            if (mediaAdapter != null) {
                                if (recycler_media.isComputingLayout()) {
                                    recycler_media.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setArrowMSEL();
                                            mediaAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    setArrowMSEL();
                                    mediaAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        getTubenInfo(position);
                    }
                });
            }
        };
        // Centres the map on the parent, which is at index 0, before any adapter is attached.
        if (tubanList.size() > 0) {
            getTubenInfo(0);
        }
        // Only tuban with a non-empty F_SPLITEDID value get an outline and a label. The geometry
        // is read from the "shape" entry, and the "isGoogle" entry only decides whether it is
        // converted.
        for (ConfigTaskTuban tuban : tubanList) {
            Map<String, String> shape = getShape(tuban);
            String f_splitedid = shape.get(F_SPLITEDID);
            if (!TextUtils.isEmpty(f_splitedid)) {
                String strShape = shape.get("shape");
                boolean isGoogle = Boolean.parseBoolean(shape.get("isGoogle"));
                if (!TextUtils.isEmpty(strShape)) {
                    // 从wkt转换几何对象
                    Geometry geometry = null;
                    WKTReader reader = new WKTReader();
                    try {
                        geometry = reader.read(strShape);
                    } catch (Exception e1) {
                        ToastUtil.showMsg(mContext, "加载多边形失败！" + e1.toString());
                        // A WKT parse failure skips this tuban; the adapters are still set up.
                        continue;
                    }
                    List<Polygon> polys;
                    // Geometry is converted to GCJ-02 only when the app works in GCJ-02 and the
                    // shape came from f_shape. A shape taken from f_shape_g is drawn without
                    // conversion.
                    if (mApp.is_gcj02 && !isGoogle) {
                        polys = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0x00ff0000, ConfigTbStatusDef.getColorInt(tuban.getStatus()));
                    } else {
                        polys = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0x00ff0000, ConfigTbStatusDef.getColorInt(tuban.getStatus()));
                    }
                    if (polys != null && polys.size() > 0) {
                        for (Polygon polygon : polys) {
                            // The check guards against the layer having been dropped while this
                            // loop runs.
                            if (m_vdsPolygonNear != null)
                                m_vdsPolygonNear.add(polygon);
                        }
                    }
                }
                // If either f_lon or f_lat is 0 or missing, getCenterPoint gives null and
                // addTextOverlay then returns without adding a label.
                GeoPoint geoPoint = getCenterPoint(tuban);
                if (mApp.is_gcj02) {
                    geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                }
                addTextOverlay(tuban, geoPoint, m_vdsText, shape.get(F_TBBH));
            }
        }
        tubanAdapter.setItems(tubanList);
        recycler_tuban.setAdapter(tubanAdapter);


        // The grid has two columns, but each cell below is sized to one third of the screen width.
        recycler_media.setLayoutManager(new GridLayoutManager(mContext, 2));
        mediaAdapter = new app.recycler.CommonAdapter<Media>(mContext, Media.class, R.layout.item_mount_media) {
            @Override
            protected void convert(CommonViewHolder holder, final Media media, int position) {
                // On a screen 1080 px wide, each cell is a 360 × 360 px square.
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(MountMediaMgr.this.mContext) / 3, DensityUtil.getScreenWidth(MountMediaMgr.this.mContext) / 3));
                final ImageView iv_sel = (ImageView) holder.getView(R.id.iv_sel);
                ImageView item_img = (ImageView) holder.getView(R.id.item_img);
                // The image source is picked in priority order: local path, then download URL,
                // then fly-view URL. If all three are empty, Glide gets an empty string and shows
                // its fallback image.
                String url = "";
                if (!TextUtils.isEmpty(media.getLocalPath())) {
                    url = media.getLocalPath();
                } else if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                    url = media.getDownloadUrl();
                } else if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                    url = media.getFlyViewUrl();
                }
                Glide.with(MountMediaMgr.this.mContext)
                        .asBitmap()
                        .load(url)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.default_pic)
                                .error(R.drawable.error_pic))
                        .into(item_img);

                iv_sel.setSelected(media.isSelected());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选中
                        media.setSelected(!media.isSelected());
                        if (recycler_media.isComputingLayout()) {
                            recycler_media.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            notifyDataSetChanged();
                        }

                        // Besides restyling the markers, this recentres the map on the selected
                        // media.
                        setArrowMSEL();
                    }
                });
            }
        };
        mediaAdapter.setItems(mediaList);
        recycler_media.setAdapter(mediaAdapter);
    }

    /**
     * Collects the tuban's key fields into a map, but only f_lon and f_lat are used: the map is
     * centred on that point. Missing or unparseable values count as 0.
     */
    private void getTubenInfo(int position) {
        List<TaskField> feildList = tubanList.get(position).getTaskFields();
        Map<String, String> f_info = new HashMap<>();
        for (TaskField feild : feildList) {
            if (feild.f_fieldname.equals(F_ID)) {
                f_info.put(F_ID, feild.getValue() == null ? null : (String) feild.getValue());
            } else if (feild.f_fieldname.equals(F_SHAPE)) {
                f_info.put(F_SHAPE, feild.getValue() == null ? null : (String) feild.getValue());
            } else if (feild.f_fieldname.equals(F_REQUESTID)) {
                f_info.put(F_REQUESTID, feild.getValue() == null ? null : (String) feild.getValue());
            } else if (feild.f_fieldname.equals(F_STATUS)) {
                f_info.put(F_STATUS, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_LAT)) {
                f_info.put(F_LAT, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_LON)) {
                f_info.put(F_LON, String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_ISMYCREATE)) {
                f_info.put(F_ISMYCREATE, String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_TBBH)) {
                f_info.put(F_TBBH, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_QLR)) {
                f_info.put(F_QLR, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_SFYDJZL)) {
                f_info.put(F_SFYDJZL, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_ZDWZ)) {
                f_info.put(F_ZDWZ, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_DJID)) {
                f_info.put(F_DJID, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_SPLITEDID)) {
                f_info.put(F_SPLITEDID, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals("f_xzqdm")) {
                f_info.put("f_xzqdm", feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals("f_xzqdmsys")) {
                f_info.put("f_xzqdmsys", feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            }
        }
        // With no coordinates this becomes (0, 0). Unlike getCenterPoint, there is no null return
        // here.
        GeoPoint parentGp = PubDef.MapPos84ToGeoPoint(new MapPos(StringUtil.getDouble(f_info.get(F_LON), 0), StringUtil.getDouble(f_info.get(F_LAT), 0)));
        moveToCenter(parentGp);
    }

    /**
     * Field-name keys used to read TaskField lists. F_SPLITEDID links a split tuban to its
     * parent's f_id.
     */
    private static final String F_SPLITEDID = BaseField.fsplitedid;
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_STATUS = "f_status";
    private static final String F_LAT = "f_lat";
    private static final String F_LON = "f_lon";
    private static final String F_ISMYCREATE = "f_ismycreate";
    /**
     * 图斑标识编码
     */
    private static final String F_TBBH = "f_tbbh";
    /**
     * 权利人
     */
    private static final String F_QLR = "f_qlr";
    private static final String F_SFYDJZL = "f_sfydjzl";
    /**
     * 坐落位置
     */
    private static final String F_ZDWZ = "f_zdwz";
    private static final String F_DJID = "f_djid";


    /**
     * 获取几何
     *
     * @param tuban
     * @return
     */
    private Map<String, String> getShape(ConfigTaskTuban tuban) {
        List<TaskField> fieldList = tuban.getTaskFields();
        Map<String, String> f_info = new HashMap<>();
        String shapgG84 = null;
        for (TaskField feild : fieldList) {
            if (feild.f_fieldname.equals(F_ID)) {
                f_info.put(F_ID, feild.getValue() == null ? null : (String) feild.getValue());
            } else if (feild.f_fieldname.equals(F_SHAPE)) {
                f_info.put(F_SHAPE, feild.getValue() == null ? null : (String) feild.getValue());
            } else if (feild.f_fieldname.equals(F_SHAPE1)) {
                // Only the f_shape1 value is passed through getStringDisposeOf4490 before it is
                // stored.
                f_info.put(F_SHAPE1, feild.getValue() == null ? null : StringUtil.getStringDisposeOf4490((String) feild.getValue()));
            } else if (feild.f_fieldname.equals(F_REQUESTID)) {
                f_info.put(F_REQUESTID, feild.getValue() == null ? null : (String) feild.getValue());
            } else if (feild.f_fieldname.equals(F_STATUS)) {
                f_info.put(F_STATUS, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_LAT)) {
                f_info.put(F_LAT, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_LON)) {
                f_info.put(F_LON, String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_ISMYCREATE)) {
                f_info.put(F_ISMYCREATE, String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_TBBH)) {
                f_info.put(F_TBBH, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_QLR)) {
                f_info.put(F_QLR, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_SFYDJZL)) {
                f_info.put(F_SFYDJZL, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_ZDWZ)) {
                f_info.put(F_ZDWZ, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_DJID)) {
                f_info.put(F_DJID, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            } else if (feild.f_fieldname.equals(F_SPLITEDID)) {
                f_info.put(F_SPLITEDID, feild.getValue() == null ? null : String.valueOf(feild.getValue()));
            }
            // This check is separate from the if-else chain above, so f_shape_g is looked for on
            // every field regardless of which branch matched.
            if ("f_shape_g".equals(feild.f_fieldname)) {
                shapgG84 = feild.getValue() == null ? null : (String) feild.getValue();
            }
        }
        // 判断是否加载谷歌的地图标记
        boolean isGoogle = false;
        // Not in GCJ-02 mode: use f_shape, isGoogle false. GCJ-02 mode with an empty f_shape_g:
        // use f_shape, isGoogle false. GCJ-02 mode with a non-empty f_shape_g: use f_shape_g,
        // isGoogle true.
        if (!mApp.is_gcj02 || TextUtils.isEmpty(shapgG84)) {
            shapgG84 = f_info.get(F_SHAPE);
        } else {
            isGoogle = true;
        }
        f_info.put("shape", shapgG84);
        f_info.put("isGoogle", String.valueOf(isGoogle));
        return f_info;
    }

    /***
     * 添加图斑的文字标注
     *
     * @param tuban
     * @param gp     中心点位置
     * @param vdsTxt
     */
    private void addTextOverlay(ConfigTaskTuban tuban, GeoPoint gp, final LocalVectorDataSource vdsTxt, String tbbh) {
        if (gp == null || tuban == null) {
            return;
        }

        // The style is built only once. Screens above 350 dpi get a 6 dp font with a 0.2 dp
        // stroke; all others get 10 dp with 0.6 dp.
        if (textStyle == null) {
            TextStyleBuilder textstyleBuild = new TextStyleBuilder();

            textstyleBuild.setStrokeColor(new Color(0xFF01FDFD));
            textstyleBuild.setColor(new Color(0xFF01FDFD));
            if (MainActivity.DensityDpi > 350) {
                textstyleBuild.setFontSize(DensityUtil.dip2px(mContext, 6f));
                textstyleBuild.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
            } else {
                textstyleBuild.setFontSize(DensityUtil.dip2px(mContext, 10f));
                textstyleBuild.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
            }
            textstyleBuild.setHideIfOverlapped(false);
            textStyle = textstyleBuild.buildStyle();
        }

        // The label starts with the passed tbbh text, which is replaced below before the label is
        // added to the data source.
        Text text = new Text(PubDef.getPosOnMapFromGeoPoint(m_proj, gp), textStyle, TextUtils.isEmpty(tbbh) ? "" : tbbh);
        text.autoNotifyElementChanged(false);

        String id = null;
        String txt = null, tuban99txt = "";
        String name = null, code = null, ywbh = null;
        List<TaskField> items = tuban.getTaskFields();
        // This first pass takes the first non-null f_id. The next loop assigns id again for every
        // f_id field, so the last f_id field decides.
        for (TaskField item : items) {
            if ("f_id".equals(item.f_fieldname)) {
                if (item.getValue() != null) {
                    id = (String) item.getValue();
                    break;
                }
            }
        }

        for (TaskField item : items) {
            if (item.f_fieldname.equals("f_tbmc")) {
                name = item.getValue() == null ? null : (String) item.getValue();
            } else if (item.f_fieldname.equals("f_tbbh")) {
                code = item.getValue() == null ? null : (String) item.getValue();
            } else if (item.f_fieldname.equals("f_ywbh")) {
                ywbh = item.getValue() == null ? null : (String) item.getValue();
            } else if ("f_id".equals(item.f_fieldname)) {
                id = item.getValue() == null ? null : (String) item.getValue();
            }
            if (!TextUtils.isEmpty(tuban99txt) && item.f_fieldname.equals(tuban99txt)) {
                txt = String.valueOf(item.getValue());
            }
        }


        if (!TextUtils.isEmpty(txt)) {
            text.setText(txt);
            if (vdsTxt != null)
                vdsTxt.add(text);
            // 设置id
            text.setMetaDataElement("GRALLER_KEY", new Variant(id));
            return;
        }
        // The label text is f_tbmc when that is non-empty, otherwise f_tbbh. If both are empty the
        // label is never added. For example, with f_tbmc empty and f_tbbh "A-01", the label reads
        // "A-01".
        txt = TextUtils.isEmpty(name) ? code : name;
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        text.setText(txt);
        if (vdsTxt != null)
            vdsTxt.add(text);
        // 设置id
        text.setMetaDataElement("GRALLER_KEY", new Variant(id));
    }

    /**
     * 获取中点位置
     *
     * @param tuban
     * @return
     */
    public static GeoPoint getCenterPoint(ConfigTaskTuban tuban) {
        if (tuban == null) {
            return null;
        }
        double lon = 0;
        double lat = 0;
        int count = 0;
        for (TaskField taskField : tuban.getTaskFields()) {
            if (F_LON.equals(taskField.f_fieldname)) {
                lon = StringUtil.getDouble(String.valueOf(taskField.getValue()), 0);
                count++;
            } else if (F_LAT.equals(taskField.f_fieldname)) {
                lat = StringUtil.getDouble(String.valueOf(taskField.getValue()), 0);
                count++;
            }
            if (count == 2) {
                break;
            }
        }

        if (lon == 0 || lat == 0) {
            return null;
        }

        return PubDef.MapPos84ToGeoPoint(new MapPos(lon, lat));
    }

    /**
     * Moves the map focus so the point appears halfway between the top of the map (below the
     * status bar) and the panel's top edge, instead of at the true screen centre. Only latitude is
     * shifted; longitude is kept.
     */
    private void moveToCenter(GeoPoint ptLocalCenter) {
        if (mApp.is_gcj02) {
            // 转为国测局WGS编码
            ptLocalCenter = GCJ02Util.gps84ToGcj02Geo(ptLocalCenter);
        }

        ScreenPos pos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));// 屏幕左上角

        ScreenPos pos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));// 屏幕右下角

        MapPos mapPos1 = ((MainActivity) mContext).getMapView().screenToMap(pos1);
        MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(pos2);

        GeoPoint geoGPS1 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos1);
        GeoPoint geoGPS2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos2);
        ScreenPos mapPos3 = null;
        // This screen row is the panel's upper edge, measured from the bottom as maxOffset minus
        // 44 dp.
        mapPos3 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - maxOffset + DensityUtil.dip2px(mContext, 44));
        MapPos mapMapPos3 = ((MainActivity) mContext).getMapView().screenToMap(mapPos3);

        GeoPoint geoGPS3 = PubDef.getGeoPointFromPosOnMap(m_proj, mapMapPos3);

        // The focus latitude is the point's latitude + ½(bottom − top) − ½(panel edge − top), in
        // E6 units. Example: top 40,000,000, bottom 39,900,000, panel edge 39,950,000, point
        // 39,920,000. That gives 39,920,000 − 50,000 + 25,000 = 39,895,000, which puts the point
        // 25,000 above the screen centre, exactly midway between the top and the panel edge.
        GeoPoint gps = new GeoPoint((int) (ptLocalCenter.getLatitudeE6() + 1f / 2 * (geoGPS2.getLatitudeE6() - geoGPS1.getLatitudeE6()) - 1f / 2 * (geoGPS3.getLatitudeE6() - geoGPS1.getLatitudeE6())), ptLocalCenter.getLongitudeE6());

        MapPos pos = PubDef.getPosOnMapFromGeoPoint(m_proj, gps);

        ((MainActivity) mContext).getMapView().setFocusPos(pos, 0);
    }

    /**
     * Works in three passes over mediaList: rebuild every media's marker, reset every marker to
     * its normal style, then highlight each selected media. The map is recentred on each selected
     * media in list order, so the last selected one with a position decides the final view.
     */
    public void setArrowMSEL() {
        //箭头
        for (Media media : mediaList) {
            // showMediaLayer may replace list entries at the same index while this loop runs, but
            // it does not add entries here, because each media passed in is already in the list.
            showMediaLayer(media);
        }

        arrowMarkers.keySet();

        // The selected style for flight media is built fresh on each call, unlike the three styles
        // held in fields.
        MarkerStyleBuilder planeMSBSel = getPlaneMSB(R.drawable.icon_photopoint_sel);
        MarkerStyle selZJMS = planeMSBSel.buildStyle();
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setColor(new Color(0xFF0000FF));
        lineStyleBuilder.setWidth(2f);
        LineStyle lineStyle = lineStyleBuilder.buildStyle();
        for (Media media : mediaList) {
            // Flight images and plane videos go back to the plane icon; every other type goes back
            // to the normal arrow.
            if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_PLANE_VEDIO) {
                if (arrowMarkers.containsKey(media.getId())) {
                    Marker markerArrow = arrowMarkers.get(media.getId());
                    markerArrow.setStyle(planeMSBNormalStyle);
                }
            } else {
                if (arrowMarkers.containsKey(media.getId())) {
                    Marker markerArrow = arrowMarkers.get(media.getId());
                    markerArrow.setStyle(nomalMSBStyle);
                }
            }
        }
        for (Media media : mediaList) {
            if (media.isSelected() && media.getType() == Media.TYPE_PHOTO) {
                if (arrowMarkers.containsKey(media.getId())) {
                    Marker markerArrow = arrowMarkers.get(media.getId());
                    markerArrow.setStyle(selMSBStyle);
                    markerArrow.setVisible(true);
                }
                MapPos moveTo = null;
                // A longitude or latitude of exactly 0 means no position, so the map is not moved.
                if (media.getLon() != 0 && media.getLat() != 0) {
                    moveTo = new MapPos(media.getLon(), media.getLat());
                }
                if (moveTo != null) {
                    moveToCenter(PubDef.MapPos84ToGeoPoint(moveTo));
                }
            } else if (media.isSelected() && media.getType() == Media.TYPE_VIDEO) {
                if (arrowMarkers.containsKey(media.getId())) {
                    Marker markerArrow = arrowMarkers.get(media.getId());
                    markerArrow.setStyle(selMSBStyle);
                    markerArrow.setVisible(true);
                }
                MapPos moveTo = null;
                // Videos are centred on the first point of the parsed track. That track exists
                // only if showMediaLayer parsed the video record successfully.
                if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                    moveTo = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                }
                if (moveTo != null) {
                    moveToCenter(PubDef.MapPos84ToGeoPoint(moveTo));
                }
            } else if (media.isSelected() && media.getType() == Media.TYPE_2DFLY) {
                if (arrowMarkers.containsKey(media.getId())) {
                    Marker markerArrow = arrowMarkers.get(media.getId());
                    markerArrow.setStyle(selZJMS);
                    markerArrow.setVisible(true);
                }
                MapPos moveTo = null;
                if (media.getLon() != 0 && media.getLat() != 0) {
                    moveTo = new MapPos(media.getLon(), media.getLat());
                }
                // Folds negative azimuths into 0–360; −30 becomes 330. Azimuth text that does not
                // parse as a number counts as 0.
                double azimuth = StringUtil.getDouble(media.getAzimuth(), 0);
                double dbDirection = azimuth < 0 ? azimuth + 360 : azimuth;
                new MapPosVectorVector();
                PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                polygonStyleBuilder.setColor(new Color(0x33ff0000));
                polygonStyleBuilder.setLineStyle(lineStyle);
                // The footprint is computed from the media's altitude, the normalised direction,
                // its yuntai value and its longitude and latitude, and is drawn with a translucent
                // fill and a 2 px line.
                playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, media.getAltitude(), dbDirection, media.getYuntai(), 77, media.getLon(), media.getLat(), polygonStyleBuilder.buildStyle());
                if (moveTo != null) {
                    moveToCenter(PubDef.MapPos84ToGeoPoint(moveTo));
                }
            } else if (media.isSelected() && media.getType() == Media.TYPE_PLANE_VEDIO) {
                if (arrowMarkers.containsKey(media.getId())) {
                    Marker markerArrow = arrowMarkers.get(media.getId());
                    markerArrow.setStyle(selZJMS);
                    markerArrow.setVisible(true);
                }
                MapPos moveTo = null;
                if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                    moveTo = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                }
                if (moveTo != null) {
                    moveToCenter(PubDef.MapPos84ToGeoPoint(moveTo));
                }
            }
        }
    }

    /**
     * Arrow style used for selected photos and videos, 18 units, scaled with screen DPI.
     */
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18f);
        return markerStyleBuilder;
    }

    /**
     * Same size and scaling as the selected arrow, but using the unselected bitmap.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18f);
        return markerStyleBuilder;
    }

    /**
     * Plane icon style for the given drawable, 26 units and scaled with DPI, anchored at (0, 1)
     * rather than the default anchor that the arrow styles use.
     */
    private MarkerStyleBuilder getPlaneMSB(int resID) {
        MarkerStyleBuilder planeMSBNormal = new MarkerStyleBuilder();
        planeMSBNormal.setBitmap(PubDef.resIdToGwBitmap(mContext, resID));
        planeMSBNormal.setScaleWithDPI(true);
        planeMSBNormal.setSize(26f);
        planeMSBNormal.setAnchorPoint(0f, 1f);
        return planeMSBNormal;
    }


    /**
     * Replaces the media's marker on the map. Any old marker for the id is removed, then a new one
     * is built according to the media type. The media is also written into mediaList by id,
     * replacing a matching entry or appending a new one.
     */
    public void showMediaLayer(Media media) {
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            arrowMarkers.remove(media.getId());
        }
        Marker marker = null;
        MapPos moveTo = null;
        // Photos get a marker only when they have azimuth text. Without it the old marker is
        // removed and nothing takes its place.
        if (media.getType() == Media.TYPE_PHOTO && !TextUtils.isEmpty(media.getAzimuth())) {
            if (mApp.is_gcj02) {
                // gps84ToGcj02 takes latitude first, while MapPos takes longitude first.
                moveTo = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
            } else {
                moveTo = new MapPos(media.getLon(), media.getLat());
            }
            if (moveTo != null) {
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, moveTo), nomalMSBStyle);
                // The rotation is (360 − azimuth) mod 360, so azimuth 90 gives 270 and azimuth 0
                // gives 0. Azimuth text that does not parse counts as 0.
                marker.setRotation((360f - StringUtil.getFloat(media.getAzimuth(), 0)) % 360);
            }
        } else if (media.getType() == Media.TYPE_2DFLY) {
            // Flight images also skip the literal text "null" as an azimuth.
            if (!TextUtils.isEmpty(media.getAzimuth()) && !"null".equals(media.getAzimuth())) {
                if (mApp.is_gcj02) {
                    moveTo = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                } else {
                    moveTo = new MapPos(media.getLon(), media.getLat());
                }
                if (moveTo != null) {
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, moveTo), planeMSBNormalStyle);
                    marker.setRotation((360f - StringUtil.getFloat(media.getAzimuth(), 0)) % 360);
                }
            }
        } else if ((media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) && !TextUtils.isEmpty(media.getVideorecord())) {
            // The video record is JSON. The start time may be under "starttime" or "startime", and
            // each item may give x/y or lon/lat, while altitude and yuntai are optional. Any other
            // missing key throws JSONException, which leaves the media with no track and no
            // marker.
            VideoLocation videoLocation = null;
            try {
                JSONObject jsonObject = new JSONObject(media.getVideorecord());
                videoLocation = new VideoLocation();
                if (jsonObject.has("starttime")) {
                    videoLocation.starttime = jsonObject.getDouble("starttime");
                } else {
                    videoLocation.starttime = jsonObject.getDouble("startime");
                }
                videoLocation.endtime = jsonObject.getDouble("endtime");
                videoLocation.timeinterval = jsonObject.getInt("timeinterval");

                JSONArray itemsArray = jsonObject.getJSONArray("items");
                videoLocation.itemsList = new ArrayList<>();
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject item = (JSONObject) itemsArray.get(i);
                    VideoLocation.Item itemS = videoLocation.new Item();
                    itemS.position = item.getInt("position");
                    if (item.has("x")) {
                        itemS.x = item.getDouble("x");
                    } else {
                        itemS.x = item.getDouble("lon");
                    }
                    if (item.has("y")) {
                        itemS.y = item.getDouble("y");
                    } else {
                        itemS.y = item.getDouble("lat");
                    }
                    itemS.angel = item.getDouble("angel");
                    if (item.has("altitude")) {
                        itemS.altitude = item.getDouble("altitude");
                    }
                    if (item.has("yuntai")) {
                        itemS.yuntai = item.getDouble("yuntai");
                    }
                    videoLocation.itemsList.add(itemS);
                }
                // The parsed track is stored on the media only after every item parsed, so
                // setArrowMSEL never sees a partial track.
                media.setVideoLocation(videoLocation);
            } catch (JSONException e) {
                e.printStackTrace();
                videoLocation = null;
            }
            if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0) {
                if (mApp.is_gcj02) {
                    moveTo = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x);
                } else {
                    moveTo = new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                }
                if (moveTo != null) {
                    if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                        marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, moveTo), planeMSBNormalStyle);
                    } else {
                        marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, moveTo), nomalMSBStyle);
                    }
                    // The rotation comes from the first track point's angel, for example 45 gives
                    // 315.
                    marker.setRotation((float) (360f - videoLocation.itemsList.get(0).angel) % 360);
                }
            }
        }

        // Before showLayout creates the data source, this returns without adding a marker or
        // touching mediaList, although any old marker has already been dropped from arrowMarkers.
        if (m_vdsPolygon == null) {
            return;
        }

        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }
        // Plane videos are left out of this upsert. Ids are compared with equals, so every entry
        // with the same id is replaced, and the media is appended only if no entry matched.
        if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_2DFLY) {
            boolean containMedia = false;
            for (int i = 0; i < mediaList.size(); i++) {
                Media localMedia = mediaList.get(i);
                if (media.getId().equals(localMedia.getId())) {
                    containMedia = true;
                    mediaList.set(i, media);
                }
            }
            if (!containMedia) {
                mediaList.add(media);
            }
        }
    }
}
