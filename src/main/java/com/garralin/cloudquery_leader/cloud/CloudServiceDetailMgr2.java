/*
 * Drives a full-screen detail view for one stored cloud query result. It pairs a horizontal strip
 * of analysis types with a ViewPager of result tables and a segmented panel that shows
 * screenshots, an HD image or the live map. The strip, the pager, a grid popup and a local
 * broadcast all share the selection state in selAnalyzeTypeIndex and selAnalyzeModelIndex, and
 * each type switch ends in refreshCloudDetail, which redraws the picture for the current segment.
 * Views exist only after showLayout has run addLayout and initUI, so setData must follow
 * showLayout. New analyses, re-queries, renames and share links go through the app's survey logic
 * in runnables handed to ThreadUtil, with results written to the local cloud database and reloaded
 * on the UI thread.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.cloud.view.CloudExpandTableDialog;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.JtsUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SatelliteImageryUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.datasources.BitmapOverlayRasterTileDataSource;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileSubstitutionPolicy;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.garralin.mobile.utils.BitmapUtils;
import uk.co.senab.photoview.PhotoView;
import app.recycler.CommonAdapter;
import app.recycler.CommonViewHolder;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Detail screen manager for one cloud query. Fields used here but not declared, such as
 * mCloudServiceRoot, mBasicCloudService, mCloudMod, mStrErr, mApp, mProj, rootLayout,
 * btn_share_oper and tagOperRecylcerView, are inherited from CloudBaseDetailMgr or above. Every
 * view field stays null until initUI runs on the first addLayout.
 */
public class CloudServiceDetailMgr2 extends CloudBaseDetailMgr {

    /**
     * Horizontal tab strip of analysis types. Its adapter wraps analyzeTypeList, so position N
     * here matches page N in detailViewPager and the same N held in selAnalyzeTypeIndex.
     */
    private RecyclerView recycleView_analyze_type;
    /**
     * Arrow buttons that scroll recycleView_analyze_type by a fixed 100 pixels per click.
     */
    private ImageView img_analyze_type_left;
    private ImageView img_analyze_type_right;

    /**
     * Container of the tag bar; its layout height is part of the lower bound returned by
     * getMinScreenPos_Bound.
     */
    private View tagLayout;
    /**
     * Row around tagOperRecylcerView. refreshBottomTagOperView and setData hide it for shares that
     * are still waiting to be accepted or cancelled.
     */
    private LinearLayout tagOperLayout;
    private ImageView img_tag_left;
    private ImageView img_tag_right;

    /**
     * Frame around the two photo views. mOnGlobalLayoutListener watches its height; the listener
     * is detached on hide or destroy and reattached in showLayoutFromStack.
     */
    private View photo_frame;
    /**
     * Shows the street or thematic screenshot chosen by showPic. photoview_image below shows the
     * HD image, and each drawing path makes at most one of the two visible.
     */
    private PhotoView photoview_layer;
    private PhotoView photoview_image;
    /**
     * Placeholders shown in place of a picture: view_empty when no image exists, view_long when
     * the polygon is flagged as long and no screenshot is provided.
     */
    private LinearLayout view_empty;
    private LinearLayout view_long;

    private LinearLayout layout_analyze_type;

    private View cloud_detail_total_below_line;
    private View view_analyze_type;
    /**
     * Table area. Its current height sizes the analysis-type grid popup, and its layout height is
     * subtracted when showLink computes the map crop and when the center bound is computed.
     */
    private ViewGroup tableView;
    /**
     * Whole panel drawn into the share image when the segment control is not on the online map.
     */
    private RelativeLayout captureView;
    private View bottom_oper_view;
    private ViewGroup subTypeView;
    private ViewGroup titleView;

    /**
     * Segment control for the picture mode. Its index is mirrored in selAnalyzeModelIndex and
     * reset to initAnalyzeModelIndex whenever the analysis type changes.
     */
    private SegmentControl map_cloud_detail_segcontrol;
    /**
     * Toggle that makes showPic draw the screenshot onto the map as bitmapLayer instead of inside
     * photoview_layer; its selected state follows addPicOnMap.
     */
    private View addPicOnMapView;
    private View map_cloud_detail_pic_content;

    private ImageView iv_cloud_analyse;
    private ImageView ivCloudSatellite;
    private ImageView task_2_task;
    private ImageView iv_nav;
    private ImageView iv_gallery;
    private ImageView iv_edit;

    private TextView cloud_detail_empty_text;
    private TextView cloud_detail_long_text;

    /**
     * Pager adapter over analyzeTypeList. It is recreated on every setData call, so a listener set
     * on an earlier instance does not carry over.
     */
    private ComonCloudDetailTableRecyAdapter tableAdapter;
    private ListView lv_table_detail;
    private ViewPager detailViewPager;

    private TextView tv_cloud_num;
    private TextView tv_cloud_type;

    private TextView tv_source;

    /**
     * Segment positions: 0 street screenshot, 1 thematic screenshot, 2 online map.
     * selAnalyzeModelIndex is compared against these to choose between showPic, showHDImage and
     * the map branch.
     */
    public static final int ANALYZE_MODEL_JT_INDEX = 0;
    public static final int ANALYZE_MODEL_THEMATIC_MAP_INDEX = 1;
    public static final int ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;
    /**
     * Value that routes drawing to showHDImage; being negative, it never equals one of the three
     * segment positions above.
     */
    private static final int ANALYZE_MODEL_IMG_INDEX = -2;
    /**
     * Segment restored on every type switch and in destroyLayout.
     */
    private int initAnalyzeModelIndex = 0;
    private int selAnalyzeModelIndex = 0;    // 0:街道截图  1:专题截图
    /**
     * Previous segment. It is recorded on each real segment click and reset to -1 when the type
     * changes or the layout is destroyed.
     */
    private int preAnalyzeModelIndex = -1;  // 0:街道截图  1:专题截图
    /**
     * Written by refreshPic: 0 when the layer picture is shown, 1 for the image picture, -1 when
     * neither is shown.
     */
    private int selPicIndex = 0;  //  0:底图 1:高清图
    /**
     * Once refreshPic finds a non-empty picture for slot 0 or 1, these flags stay true; no method
     * in this class sets them back to false.
     */
    private boolean hasLayerPic = false;
    private boolean hasImagePic = false;
    /**
     * Picture slots read by refreshPic: index 0 holds the layer screenshot bytes and index 1 the
     * image bytes.
     */
    private List<byte[]> picBytes = new ArrayList<>();
    /**
     * Single list instance shared by analyseAdapter, tableAdapter and cloudTypeOpenAdapter, so it
     * is cleared and refilled in place rather than replaced. Any change to isSel or mjSortType
     * must be followed by a notify call on the adapter that displays it.
     */
    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<>();
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    /**
     * Full-screen chooser built by showAnalysePopupWindow. It is replaced on each call and
     * dismissed by its send and back buttons.
     */
    private PopupWindow popupWindowChoose;
    /**
     * Rename popup, built on first use in showRenameView and reused afterwards together with
     * renameView, tv_cancel, tv_confirm and et_edit.
     */
    private PopupWindow popupWindowRename;
    private TextView tv_cloud_type_choose;
    private TextView tv_table_result;
    private TextView tv_table_mj_draw;
    private TextView tv_table_mj_cal;
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private View table_top_right;
    private TextView tv_table_top_right;
    private ImageView iv_table_top_right;
    private TextView tvTotalAreas; // 合计
    private View table_top_divider_first;
    private View table_top_divider_second;
    private ImageView iv_cloud_type_open;
    private ImageView iv_focus;
    private ImageView iv_locate;
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
    private LinearLayout ll_cloud_detail_table_total;

    private View shareView;

    // 弹出重命名对话框
    private View renameView;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private EditText et_edit;

    private static final int INIT_ANALYZETYPE_SELINDEX = 0;
    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;    // 切换分析类型时恢复的默认排序

    /**
     * Index into analyzeTypeList of the selected type, and also the pager page. Code that indexes
     * the list with it assumes it is in range, so a refilled list needs refreshCloudDetail with a
     * valid index.
     */
    private int selAnalyzeTypeIndex;

    /**
     * Last observed photo_frame height. destroyLayout sets it to 0 so the next layout pass
     * registers as a change.
     */
    private int mPrePhotoFrameHeight = 0;

    /**
     * Set by AnalyzeTypeChangeBroadcastReceiver. If the view was hidden when the broadcast
     * arrived, it stays true until showLayoutFromStack applies the switch and clears it.
     */
    private boolean mIsAnalyzeTypeChange = false;
    private boolean mHasNewVipQuery = false;
    /**
     * Set when NewCloudResultBroadcast finds an id belonging to this query or to its analyses. It
     * is cleared after the refresh, or by showLayoutFromStack if the screen was hidden.
     */
    private boolean mIsVipStateChange = false;

    /**
     * Output buffer handed to uploadShareCloud; the success branch of mHandler appends its content
     * to the share text.
     */
    private StringBuffer strHtml = new StringBuffer();
    private View backView;

    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> farmTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> planTemporals = new ArrayList<>();
    private boolean mNeedAdvJbntbh = true;
    /**
     * When true, the screenshot segments draw on the map instead of in the picture panel;
     * addPicOnMapView flips it.
     */
    private boolean addPicOnMap = false;
    boolean isSatelliteOpen = false;

    /**
     * Only prepares the satellite progress dialog; views are created lazily by initUI when
     * addLayout first runs.
     */
    public CloudServiceDetailMgr2(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);

        mProgressSatelliteDialog = ProgressDilogUtil.getProgressDialog(context);
    }

    // 记录photo_frame的高度变化
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // The height is read before the visibility check, so the log line always records it,
            // while the stored height changes only while the screen is visible.
            int nTempPhotoFrameHeight = photo_frame.getHeight();
            Log.i("haha", "onGlobalLayout: " + nTempPhotoFrameHeight + ", " + mPrePhotoFrameHeight);
            if (!isVisible()) {
                return;
            }
            if (nTempPhotoFrameHeight != mPrePhotoFrameHeight) {
                Log.i("haha", "height changed ");
                mPrePhotoFrameHeight = nTempPhotoFrameHeight;
            }
        }
    };

    /**
     * On first use it inflates the layout and attaches rootLayout to the container at full size.
     * If the root is already attached it is made visible again instead. The MainActivity call runs
     * on every show.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootLayout)) {
            if (rootLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootLayout, lp);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).showMap(false, false, false, false,
                false, false, false, false, false, false);
    }

    /**
     * Uses the title number text as the PDF name and falls back to the fixed default title when
     * that text is empty; a title of NO.12 gives NO.12.pdf.
     */
    @Override
    protected String getSharePdfFileName(ArchiveTemplateBean archiveTemplateBean) {
        return (TextUtils.isEmpty(tv_cloud_num.getText().toString()) ? "国土调查云云查询结果" : tv_cloud_num.getText().toString()) + ".pdf";
    }

    /**
     * Reloads the root's services from the database by request id before the two refreshes,
     * because both the tag bar and the analysis icon read mCloudServiceRoot. The load result is
     * not checked; on failure mStrErr holds the reason.
     */
    @Override
    protected void refreshCloudServiceRoot() {
        CloudDbManager.getInstance(mContext).getNationRootCloudQueryFromDbByRequestId(mCloudServiceRoot, mStrErr);
        refreshBottomTagOperView();
        resetCloudAnalyseIcon();
    }

    /**
     * Writes the bitmap as JPEG at quality 70 to path, replacing any existing file, and returns
     * true on success. errMsg is cleared first and receives the exception text on failure. A null
     * bitmap or empty path returns false with errMsg left empty. A failure while flushing or
     * closing also returns false, even after compress has run.
     */
    private boolean saveScreenBitmap(Bitmap bitmap, String path, StringBuffer errMsg) {

        if (errMsg != null)
            errMsg.setLength(0);

        if (bitmap == null || TextUtils.isEmpty(path))
            return false;

        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
            if (errMsg != null)
                errMsg.append(e.toString());
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (errMsg != null)
                        errMsg.append(e.toString());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Registers two receivers: the type-change one through LocalBroadcastManager and the
     * new-result one directly on the context. unregistBroadcast must use the same two mechanisms,
     * and it nulls both fields so showLayout can call this again.
     */
    private void initBroadcast() {
        mAnalyzeTypeChangeBroadcastReceiver = new AnalyzeTypeChangeBroadcastReceiver();
        LocalBroadcastManager.getInstance(mContext.getApplicationContext())
                .registerReceiver(mAnalyzeTypeChangeBroadcastReceiver, new IntentFilter("analyze.type.change"));

        mNewCloudResultBroadcast = new NewCloudResultBroadcast();
        mContext.registerReceiver(mNewCloudResultBroadcast, new IntentFilter("new.cloud.result"));
    }

    /**
     * Must run after initUI has looked up the views and created analyseAdapter, because the
     * listeners below touch them. It also creates the shared spinner dialog that the request, snap
     * and share flows show.
     */
    private void initClick() {

        Common.SetProgressDialog(mProgressDialog = new ProgressDialog(mContext), ProgressDialog.STYLE_SPINNER);

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showSharePopupWindow(rootLayout);

            }
        });

        btn_share_oper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A share that can be accepted shows an accept action; otherwise the same button
                // cancels the user's own share.
                if (mCanAccept) // 接受
                    acceptCloud(mShareId, mChatMsgId);
                else // 取消分享
                    cancelMyShareCloud(mShareId, mChatMsgId);
            }
        });

        iv_cloud_type_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Swaps the strip for the choice label while the grid popup is open; the popup's
                // dismiss listener restores the strip and the down arrow.
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_up);
                layout_analyze_type.setVisibility(View.GONE);
                recycleView_analyze_type.setVisibility(View.GONE);
                tv_cloud_type_choose.setVisibility(View.VISIBLE);
                showPopupWindow(iv_cloud_type_open);
            }
        });

        analyseAdapter.setOnItemClickListener(new CloudServiceDetailAnalyseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(CloudAnalyseEntity analyseEntity, int index) {

                // The satellite button is hidden on every tab click, even when the same tab is
                // clicked again.
                if ((iv_cloud_analyse != null) && (ivCloudSatellite != null)) {
                    ivCloudSatellite.setVisibility(View.GONE);
                }

                if (index == selAnalyzeTypeIndex)
                    return;

                // A switch follows the same steps as the pager and popup paths: move isSel, store
                // the index, restore the default area sort, redraw the detail, then return the
                // segment control to its initial mode.
                analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                analyzeTypeList.get(index).isSel = true;
                selAnalyzeTypeIndex = index;

                // The table adapter is notified only when the sort actually changes, which avoids
                // rebinding every page.
                if (analyzeTypeList.get(index).mjSortType != DEFAULT_SORT_TYPE) {
                    analyzeTypeList.get(index).mjSortType = DEFAULT_SORT_TYPE;
                    tableAdapter.notifyDataSetChanged();
                }

                // refreshCloudDetail draws the picture for the old segment. The lines after it
                // reset the segment and draw again, so the final picture matches
                // initAnalyzeModelIndex.
                refreshCloudDetail(selAnalyzeTypeIndex);

                selAnalyzeModelIndex = initAnalyzeModelIndex;
                preAnalyzeModelIndex = -1;
                map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                if ((selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX) || (selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX))
                    showPic(selAnalyzeModelIndex);
                else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX)
                    showHDImage();
            }
        });

        map_cloud_detail_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {

            @Override
            public void onSegmentControlClick(int index) {

                // Clicking the active segment does nothing, so preAnalyzeModelIndex records only
                // real changes.
                if (selAnalyzeModelIndex == index)
                    return;

                preAnalyzeModelIndex = selAnalyzeModelIndex;
                selAnalyzeModelIndex = index;

                // On the online map the satellite button appears only when the service shape
                // converts to non-empty WKT; for a missing shape it stays hidden.
                if (index == ANALYZE_MODEL_ONLINE_MAP_INDEX) {
                    if (TextUtils.isEmpty(JtsUtil.wkbToWkt(mBasicCloudService.shape))) {
                        if (ivCloudSatellite != null) {
                            ivCloudSatellite.setVisibility(View.GONE);
                        }
                    } else {
                        iv_locate.setVisibility(View.GONE);
                        iv_focus.setVisibility(View.GONE);
                        if (ivCloudSatellite != null) {
                            ivCloudSatellite.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Leaving the online map removes any satellite overlay so it does not stay on
                    // the map under the screenshots.
                    if (ivCloudSatellite != null) {
                        ivCloudSatellite.setVisibility(View.GONE);
                    }
                    dismissSatelliteImagery();
                }

                // Street and thematic segments show the pin-to-map toggle and draw through
                // showPic, which removes bitmapLayer before drawing again.
                if ((selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX) || (selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX)) {
                    addPicOnMapView.setVisibility(View.VISIBLE);
                    showPic(selAnalyzeModelIndex);
                    if (ivCloudSatellite != null) {
                        ivCloudSatellite.setVisibility(View.GONE);
                    }
                } else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX) {
                    showHDImage();
                    if (ivCloudSatellite != null) {
                        ivCloudSatellite.setVisibility(View.GONE);
                    }
                } else {
                    // Online map branch: hide the picture panel and the analysis button and drop
                    // the screenshot overlay. When an inspection image location and a local path
                    // are both set, that image is overlaid instead.
                    addPicOnMapView.setVisibility(View.GONE);
                    if (iv_cloud_analyse != null)
                        iv_cloud_analyse.setVisibility(View.GONE);
                    iv_focus.setVisibility(View.VISIBLE);
                    if (index == 2) {
                        iv_locate.setVisibility(View.GONE);
                        iv_focus.setVisibility(View.GONE);
                    } else {
                        iv_locate.setVisibility(View.VISIBLE);
                    }
                    map_cloud_detail_pic_content.setVisibility(View.GONE);

                    if (bitmapLayer != null) { // 存在,先移除掉
                        ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
                        bitmapLayer = null;
                    }
                    if (!TextUtils.isEmpty(img_Location_xc) && !TextUtils.isEmpty(img_localpath_xc)) {
                        showIQueryBitmapLayer(img_Location_xc, img_localpath_xc);
                    }
                }
            }
        });

        addPicOnMapView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flips pin-to-map and redraws the current segment. showPic removes the old
                // overlay first, so turning the toggle off leaves only the panel picture.
                addPicOnMap = !addPicOnMap;
                addPicOnMapView.setSelected(addPicOnMap);

                showPic(selAnalyzeModelIndex);
            }
        });

        iv_focus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Focusing needs the basic service, which setData supplies.
                if (mBasicCloudService != null)
                    focusAndZoomToCloud();
            }
        });

        iv_locate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                locate(true);
            }
        });

        if (iv_cloud_analyse != null) {
            iv_cloud_analyse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    cloudAnalyseBtnClick();
                }
            });
        }

        iv_nav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navToMission();
            }
        });

        iv_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Looks up the gallery tied to this request id. An empty id means none exists yet,
                // so a new quick snap is created; otherwise the existing gallery is opened. A
                // database error is shown as a toast.
                Gallery gallery = new Gallery();
                if (GalleryDbManager.getInstance(mContext)
                        .getGalleryByRequestId(mBasicCloudService.requestId, gallery, mStrErr)) {
                    if (TextUtils.isEmpty(gallery.getId())) {
                        newQuickSnap();
                    } else {
                        seeQuickSnap(gallery);
                    }
                } else {
                    ToastUtil.showMsg(mContext, mStrErr.toString());
                }
            }
        });

        iv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showRenameView(rootLayout);
            }
        });

        tv_cloud_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the title texts opens rename only when the edit icon is visible, which
                // setData limits to non-gallery items that are not pending shares.
                if (iv_edit.getVisibility() == View.VISIBLE) { // 有重命名权限
                    iv_edit.callOnClick();
                }
            }
        });

        tv_cloud_num.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (iv_edit.getVisibility() == View.VISIBLE) { // 有重命名权限
                    iv_edit.callOnClick();
                }
            }
        });

        task_2_task.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Conversion needs at least one service. The first one is reloaded from the
                // database to get its shape, and that WKB is turned into WKT before the whole root
                // goes to the snap-to-task screen. A missing shape stops with a toast.
                if ((mCloudServiceRoot == null) || (mCloudServiceRoot.getCloudServices() == null) || (mCloudServiceRoot.getCloudServices().size() <= 0)) {
                    ToastUtil.showMsg(mContext, "云查询内容为空,不可转换任务！" + mStrErr.toString());
                    return;
                }
                CloudService rootCloudService = mCloudServiceRoot.getCloudServices().get(0);
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(rootCloudService, mStrErr)) {
                    ToastUtil.showMsg(mContext, "获取云查询失败！" + mStrErr.toString());
                    return;
                }

                byte[] shape = rootCloudService.shape;
                if (shape != null) {
                    rootCloudService.wkt = GeometryUtil.getWktFromWkb(shape);
                    mUiMgr.getSnapToTaskMgr().showLayout(mCloudServiceRoot);
                } else {
                    ToastUtil.showMsg(mContext, "获取云查询SHAPE图形失败！" + mStrErr.toString());
                }

            }
        });

        img_analyze_type_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each arrow click scrolls the strip by a fixed 100 pixels.
                recycleView_analyze_type.scrollBy(100, 0);
            }
        });

        img_analyze_type_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleView_analyze_type.scrollBy(-100, 0);
            }
        });

        // The same fixed 100-pixel scrolling applies to the tag operation strip.
        img_tag_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tagOperRecylcerView.scrollBy(100, 0);
            }
        });

        img_tag_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tagOperRecylcerView.scrollBy(-100, 0);
            }
        });
    }

    /**
     * Gates run in order: network, online login, analysis permission (a null tag list from the
     * analyse nodes), and not a share awaiting acceptance. It then loads the analyses already
     * stored for this request. None opens the chooser; any with state 1 opens the analysis detail;
     * all with state 3 reopen the chooser; any other mix means work is still running. For states
     * 1, 0, 3 the detail opens, for 3, 3 the chooser opens, and for 0, 3 the waiting toast
     * appears.
     */
    private void cloudAnalyseBtnClick() {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        List<CloudTag> cloudTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
        if (cloudTags == null) {
            ToastUtil.showMsgInCenterLong(mContext, "没有云分析权限，无法进行云分析");
            return;
        }

        if (mCanAccept) {
            ToastUtil.showMsgInCenterLong(mContext, "接收下载后，才能支持云分析！");
            return;
        }

        CloudServiceRoot analyseRoot = new CloudServiceRoot();
        analyseRoot.setRequestId(mCloudServiceRoot.getRequestId());
        CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(analyseRoot, mStrErr);
        if (analyseRoot.getCloudServices().size() == 0) {
            showAnalysePopupWindow(analyseRoot, cloudTags, rootLayout);
            return;
        }

        List<String> successTags = new ArrayList<>();
        List<String> failTags = new ArrayList<>();
        for (CloudService service : analyseRoot.getCloudServices()) {
            // State 1 counts as a success and state 3 as a failure. Other states are neither, and
            // they lead to the waiting message unless a success exists.
            if (service.state == 1) {
                successTags.add(service.tag);
            } else if (service.state == 3) {
                failTags.add(service.tag);
            }
        }

        if (successTags.size() > 0) {
            mUiMgr.getCloudAnalyseDetailMgr().showLayout();
            mUiMgr.getCloudAnalyseDetailMgr().setData(analyseRoot, false, false, null, null);
        } else if (failTags.size() == analyseRoot.getCloudServices().size()) {
            showAnalysePopupWindow(analyseRoot, cloudTags, rootLayout);
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "正在分析中，请等待……");
        }
    }

    /**
     * Hides the tag operation row for pending shares (cancel or accept). When tagOperAdapter
     * exists, it receives the current tag list and the root's services.
     */
    private void refreshBottomTagOperView() {

        if (mCanCancel || mCanAccept) {
            tagOperLayout.setVisibility(View.GONE);
            tagOperRecylcerView.setVisibility(View.GONE);
        } else {
            tagOperLayout.setVisibility(View.VISIBLE);
            tagOperRecylcerView.setVisibility(View.VISIBLE);
        }

        if (tagOperAdapter != null) {
            tagOperAdapter.updateData(cloudTagList, mCloudServiceRoot.getCloudServices());
        }
    }

    /**
     * Chooses the analysis icon using the same classification as cloudAnalyseBtnClick. Shared
     * items and requests without analyses get the plain icon. Any success gets the result icon,
     * all failures get the plain icon, and any other mix gets the in-progress icon.
     */
    private void resetCloudAnalyseIcon() {

        if (mCanCancel || mCanAccept) {
            if (iv_cloud_analyse != null) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
            }
            return;
        }

        // A separate root keyed by the request id is used so the analyses load without overwriting
        // mCloudServiceRoot.
        CloudServiceRoot analyseRoot = new CloudServiceRoot();
        analyseRoot.setRequestId(mCloudServiceRoot.getRequestId());
        CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(analyseRoot, mStrErr);
        if (analyseRoot.getCloudServices().size() == 0) {
            if (iv_cloud_analyse != null) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
            }
            return;
        }

        List<String> successTags = new ArrayList<>();
        List<String> failTags = new ArrayList<>();
        for (CloudService service : analyseRoot.getCloudServices()) {
            if (service.state == 1) {
                successTags.add(service.tag);
            } else if (service.state == 3) {
                failTags.add(service.tag);
            }
        }

        if (iv_cloud_analyse != null) {
            if (successTags.size() > 0) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_result);
            } else if (failTags.size() == analyseRoot.getCloudServices().size()) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
            } else {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_ing);
            }
        }
    }

    /**
     * Inflates the detail layout, looks up every view and sets the default visibilities. The four
     * calls at the end must stay last: initClick uses analyseAdapter and the views found above,
     * and initLayer, initBroadcast and initTagOperRecycler follow it.
     */
    private void initUI() {

        rootLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_service_detail_layout2, null);
        subTypeView = rootLayout.findViewById(R.id.cloud_detail_subtype);
        captureView = rootLayout.findViewById(R.id.cloud_detail_capture);
        titleView = rootLayout.findViewById(R.id.cloud_detail_table_title);

        backView = rootLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = rootLayout.findViewById(R.id.title_cloud_detail_pic_share);
        tv_cloud_num = rootLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = rootLayout.findViewById(R.id.title_cloud_detail_pic_type);
        iv_edit = rootLayout.findViewById(R.id.iv_edit);
        // Edit and share start visible; setData then hides them for shared items and gallery mode.
        iv_edit.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);
        layout_analyze_type = rootLayout.findViewById(R.id.cloud_detail_table_layout);
        img_analyze_type_left = rootLayout.findViewById(R.id.imgleft_detail);
        img_analyze_type_right = rootLayout.findViewById(R.id.imgright_detail);

        tagLayout = rootLayout.findViewById(R.id.cloud_detail_tag_layout);
        tagOperLayout = rootLayout.findViewById(R.id.cloud_detail_tag_oper_layout);
        img_tag_left = rootLayout.findViewById(R.id.imgleft_tag);
        img_tag_right = rootLayout.findViewById(R.id.imgright_tag);

        map_cloud_detail_segcontrol = rootLayout.findViewById(R.id.cloud_detail_map_pic_segcontrol);
        addPicOnMapView = rootLayout.findViewById(R.id.cloud_detail_add_pic_on_map);
        addPicOnMapView.setSelected(addPicOnMap);
        addPicOnMapView.setVisibility(View.VISIBLE);
        map_cloud_detail_pic_content = rootLayout.findViewById(R.id.cloudservice_detail_pic_content);
        photo_frame = rootLayout.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = rootLayout.findViewById(R.id.activity_cloudservice_detail_layer_pic);
        photoview_image = rootLayout.findViewById(R.id.activity_cloudservice_detail_image_pic);
        view_empty = rootLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        view_long = rootLayout.findViewById(R.id.activity_cloudservice_detail_long_pic);
        cloud_detail_empty_text = rootLayout.findViewById(R.id.cloud_detail_empty_text);
        cloud_detail_long_text = rootLayout.findViewById(R.id.cloud_detail_long_text);

        view_analyze_type = rootLayout.findViewById(R.id.cloud_detail_analyze_type);
        recycleView_analyze_type = rootLayout.findViewById(R.id.cloud_detail_table_recycle_view);

        iv_cloud_type_open = rootLayout.findViewById(R.id.cloud_detail_type_open);
        tv_cloud_type_choose = rootLayout.findViewById(R.id.cloud_detail_analysetype_choose_tv);
        tableView = rootLayout.findViewById(R.id.cloud_detail_table_layout);
        tv_table_result = rootLayout.findViewById(R.id.cloud_detail_table_result);
        tv_table_mj_draw = rootLayout.findViewById(R.id.cloud_detail_table_mj_draw);
        tv_table_mj_draw.setVisibility(View.GONE);
        tv_table_mj_cal = rootLayout.findViewById(R.id.cloud_detail_table_mj_cal);
        tv_table_top_left = rootLayout.findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = rootLayout.findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = rootLayout.findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = rootLayout.findViewById(R.id.cloud_detail_table_top_right_tv);
        iv_table_top_right = rootLayout.findViewById(R.id.cloud_detail_table_top_right_iv);
        table_top_divider_first = rootLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = rootLayout.findViewById(R.id.cloud_detail_table_top_divider_second);
        ll_cloud_detail_table_total = rootLayout.findViewById(R.id.ll_cloud_detail_table_total);
        ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        cloud_detail_total_below_line = rootLayout.findViewById(R.id.cloud_detail_total_below_line);
        cloud_detail_total_below_line.setVisibility(View.VISIBLE);
        tvTotalAreas = rootLayout.findViewById(R.id.cloud_detail_table_areas);
        lv_table_detail = rootLayout.findViewById(R.id.cloud_detail_table_content_lv);
        detailViewPager = rootLayout.findViewById(R.id.cloud_detail_viewpager);

        bottom_oper_view = rootLayout.findViewById(R.id.cloud_detail_oper);

        tv_source = rootLayout.findViewById(R.id.cloud_detail_source_tv);

        tagOperRecylcerView = rootLayout.findViewById(R.id.cloud_detail_tag_oper_recyclerview);
        btn_share_oper = rootLayout.findViewById(R.id.cloud_detail_oper_share_btn);

        iv_focus = rootLayout.findViewById(R.id.cloud_detail_iv_focus);
        iv_locate = rootLayout.findViewById(R.id.cloud_detail_iv_locate);

        iv_cloud_analyse = rootLayout.findViewById(R.id.iv_cloud_analyse);
        task_2_task = rootLayout.findViewById(R.id.task_2_task);
        iv_nav = rootLayout.findViewById(R.id.iv_nav);
        iv_gallery = rootLayout.findViewById(R.id.iv_quick_snap);

        // Starts the segment control on the initial mode so it matches selAnalyzeModelIndex.
        map_cloud_detail_segcontrol.setSelectedIndex(initAnalyzeModelIndex);

        final TextView tvHintSwift = rootLayout.findViewById(R.id.hint_swift_right_tv);
        // The swipe hint hides on its first touch and returns false, so the text view's normal
        // touch handling still runs.
        tvHintSwift.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tvHintSwift.setVisibility(View.GONE);
                return false;
            }
        });

        // The list is cleared before the adapter is created because the same list instance is
        // reused across inflations.
        analyzeTypeList.clear();
        recycleView_analyze_type.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        analyseAdapter = new CloudServiceDetailAnalyseRecyclerAdapter(analyzeTypeList);
        recycleView_analyze_type.setAdapter(analyseAdapter);

        detailViewPager.setOffscreenPageLimit(-1);

        // Attached here for the first show; hiddenLayout and destroyLayout detach it, and
        // showLayoutFromStack attaches it again.
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Zero offset and zero pixels mean the pager has settled on a page. Acting only
                // when that page differs from selAnalyzeTypeIndex keeps the strip in step with
                // swipes. It also stops the setCurrentItem call inside refreshCloudDetail from
                // entering this branch again, since the index already matches by then.
                if ((selAnalyzeTypeIndex != position) && (positionOffset == 0) && (positionOffsetPixels == 0)) {

                    if ((iv_cloud_analyse != null) && (ivCloudSatellite != null)) {
                        ivCloudSatellite.setVisibility(View.GONE);
                    }

                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;

                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }

                    refreshCloudDetail(selAnalyzeTypeIndex);

                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if ((selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX) || (selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX))
                        showPic(selAnalyzeModelIndex);
                    else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX)
                        showHDImage();

                    Log.i("haha", "onPageScrolled: " + position + ", " + positionOffset + ", " + positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("haha", "onPageSelected: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("haha", "onPageScrollStateChanged: " + state);
            }
        });

        initClick();

        initLayer();

        initBroadcast();

        initTagOperRecycler();
    }

    /**
     * Splits the stored analysis-type string on the ideographic comma and drops empty pieces; for
     * example A、、B yields A and B. The argument must not be null, because split is called on it
     * directly.
     */
    private String[] getAnalyzeType(String analyzeTypes) {

        List<String> analyzes = new ArrayList<>();
        String[] result = null;
        String[] analyzeTypeArray = analyzeTypes.split("、");
        if (analyzeTypeArray != null && analyzeTypeArray.length > 0) {
            for (int i = 0; i < analyzeTypeArray.length; i++) {
                String analyzeName = analyzeTypeArray[i];
                if (!TextUtils.isEmpty(analyzeName)) {
                    analyzes.add(analyzeName);
                }
            }
        }
        result = new String[analyzes.size()];
        for (int i = 0; i < analyzes.size(); i++) {
            result[i] = analyzes.get(i);
        }
        return result;
    }

    /**
     * Opens a grid of all analysis types below the given anchor view. Picking an item selects that
     * type; dismissing the popup restores the strip.
     */
    private void showPopupWindow(View view) {

        // Four-column grid over the same analyzeTypeList. A pick scrolls the strip, switches the
        // type like a tab click and then closes the popup.
        GridView contentView = new GridView(mContext);
        contentView.setNumColumns(4);
        contentView.setBackgroundColor(Color.parseColor("#ffffff"));
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                recycleView_analyze_type.scrollToPosition(position);
                if (position != selAnalyzeTypeIndex) {

                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    // Unlike the tab and pager paths, the sort is reset and the table is notified
                    // without first checking whether the sort changed.
                    analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                    tableAdapter.notifyDataSetChanged();

                    refreshCloudDetail(selAnalyzeTypeIndex);

                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if ((selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX) || (selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX))
                        showPic(selAnalyzeModelIndex);
                    else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX)
                        showHDImage();

                }
                popupWindow.dismiss();
            }
        });
        // The popup takes tableView's current measured height and is focusable, so back presses
        // and outside touches close it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, tableView.getHeight(), true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeTypeList);

        // Dismissal, by a pick or by an outside touch, restores the strip that the open button
        // hid.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layout_analyze_type.setVisibility(View.VISIBLE);
                recycleView_analyze_type.setVisibility(View.VISIBLE);
                tv_cloud_type_choose.setVisibility(View.GONE);
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_down);
            }
        });

        contentView.setAdapter(cloudTypeOpenAdapter);
        PopupWindowUtil.showAsDropDown(popupWindow, view);
    }

    /**
     * Reads wktStr as a JSON array of [x, y] pairs and skips entries with fewer than two numbers.
     * The image file at imgPath is overlaid only when the file exists, it decodes, and at least
     * two points were read. Any parse or decode exception is printed. The first two points are
     * taken as opposite corners and expanded into the four-corner order that addBitmapOnMap
     * expects.
     */
    private void showIQueryBitmapLayer(String wktStr, String imgPath) {

        if (TextUtils.isEmpty(wktStr))
            return;

        try {
            JSONArray ja = new JSONArray(wktStr);
            if (ja.length() > 0) {
                posList.clear();
                for (int i = 0; i < ja.length(); i++) {
                    JSONArray jaItem = ja.getJSONArray(i);
                    if (jaItem.length() > 1) {
                        double d1 = jaItem.getDouble(0);
                        double d2 = jaItem.getDouble(1);
                        MapPos mp = new MapPos(d1, d2);
                        posList.add(mp);
                    }
                }
                if (CollectionUtil.isNotEmpty(posList) && !TextUtils.isEmpty(imgPath)) {
                    File file = new File(imgPath);
                    if (file.exists()) {
                        Bitmap bitmapImg = BitmapFactory.decodeFile(imgPath);
                        if ((bitmapImg != null) && (posList.size() >= 2)) {
                            MapPos pos0 = posList.get(0);
                            MapPos pos1 = posList.get(1);
                            // Corners go top-left, top-right, bottom-right, bottom-left. With pos0
                            // = (100, 30) and pos1 = (101, 31) the list is (100, 31), (101, 31),
                            // (101, 30), (100, 30).
                            List<MapPos> listNew = new ArrayList<>();
                            listNew.add(new MapPos(pos0.getX(), pos1.getY()));
                            listNew.add(pos1);
                            listNew.add(new MapPos(pos1.getX(), pos0.getY()));
                            listNew.add(pos0);

                            addBitmapOnMap(bitmapImg, listNew);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reused parse buffer for showIQueryBitmapLayer; it is cleared at the start of each non-empty
     * parse.
     */
    private List<MapPos> posList = new ArrayList<>();

    /**
     * Pins a bitmap to the map as a raster overlay, replacing bitmapLayer. boundaryPosList must
     * hold at least four WGS84 corners in top-left, top-right, bottom-right, bottom-left order.
     * Each corner is projected with mProj and also kept as a GeoPoint for the final zoom. Three
     * bitmap pixel corners are anchored to three map points, and the layer covers zoom levels 1 to
     * 18 at 0.8 opacity.
     */
    private void addBitmapOnMap(Bitmap originBitmap, List<MapPos> boundaryPosList) {
        if (bitmapLayer != null) { // 存在,先移除掉
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }
        if (CollectionUtil.isEmpty(boundaryPosList))
            return;

        com.garralin.mobile.graphics.Bitmap bitmapBase = BitmapUtils.createBitmapFromAndroidBitmap(originBitmap);
        MapPosVector upperMapPosVector = new MapPosVector();
        ScreenPosVector upperScreenPosVector = new ScreenPosVector();

        // Pixel anchors put the top-left at (0, height) and the bottom-right at (width, 0), so y
        // counts upward from the bottom edge of the bitmap.
        ScreenPos leftTopScreenPos = new ScreenPos(0, originBitmap.getHeight());
        ScreenPos rightTopScreenPos = new ScreenPos(originBitmap.getWidth(), originBitmap.getHeight());
        ScreenPos rightBottomScreenPos = new ScreenPos(originBitmap.getWidth(), 0);
        upperScreenPosVector.add(leftTopScreenPos);
        upperScreenPosVector.add(rightTopScreenPos);
        upperScreenPosVector.add(rightBottomScreenPos);

        List<MapPos> resultMapPosList = new ArrayList<>();
        final ArrayList<GeoPoint> resultGeoPointList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(boundaryPosList)) {

            for (MapPos mapPos : boundaryPosList) {

                MapPos temp = PubDef.getPosOnMapFrom84(mProj, mapPos);
                resultMapPosList.add(temp);

                GeoPoint gp = PubDef.MapPos84ToGeoPoint(mapPos);
                resultGeoPointList.add(gp);
            }
        }
        // 长宽比
        double boundaryWidth = Math.sqrt(Math.pow(resultMapPosList.get(1).getX() - resultMapPosList.get(0).getX(), 2) + Math.pow(resultMapPosList.get(1).getY() - resultMapPosList.get(0).getY(), 2));
        // Width comes from the top edge (corner 0 to 1) and height from the left edge (corner 0 to
        // 3). originHeight is the map height the bitmap would need at its own aspect ratio. For a
        // 100 by 50 boundary and a 400 by 300 bitmap, originHeight is 75, so the stretch ratio
        // 75/50 is 1.5.
        double boundaryHeight = Math.sqrt(Math.pow(resultMapPosList.get(0).getX() - resultMapPosList.get(3).getX(), 2) + Math.pow(resultMapPosList.get(0).getY() - resultMapPosList.get(3).getY(), 2));
        double originHeight = boundaryWidth * originBitmap.getHeight() / originBitmap.getWidth();
        MapPos leftTopMapPos = resultMapPosList.get(0);
        MapPos rightTopMapPos = resultMapPosList.get(1);
        MapPos rightBottomMapPos = resultMapPosList.get(2);
        MapPos leftBottomMapPos = resultMapPosList.get(3);

        // The three map anchors lie on the left and right edges, centred on each edge's midpoint
        // and stretched by originHeight/boundaryHeight. This keeps the image's aspect ratio and
        // centres it vertically on the boundary. With ratio 1.5 and a 50-unit edge, the anchors
        // sit 37.5 units either side of the midpoint, 12.5 beyond each corner.
        MapPos leftMidPosOnLine = new MapPos(((leftTopMapPos.getX() + leftBottomMapPos.getX()) / 2.0) + (originHeight / boundaryHeight) * (leftTopMapPos.getX() - leftBottomMapPos.getX()) / 2.0,
                ((leftTopMapPos.getY() + leftBottomMapPos.getY()) / 2.0) + (originHeight / boundaryHeight) * (leftTopMapPos.getY() - leftBottomMapPos.getY()) / 2.0);

        MapPos rightTopPosOnLine = new MapPos(((rightTopMapPos.getX() + rightBottomMapPos.getX()) / 2.0) + (originHeight / boundaryHeight) * (rightTopMapPos.getX() - rightBottomMapPos.getX()) / 2.0,
                ((rightTopMapPos.getY() + rightBottomMapPos.getY()) / 2.0) + (originHeight / boundaryHeight) * (rightTopMapPos.getY() - rightBottomMapPos.getY()) / 2.0);

        MapPos rightBottomPosOnLine = new MapPos(((rightTopMapPos.getX() + rightBottomMapPos.getX()) / 2.0) - (originHeight / boundaryHeight) * (rightTopMapPos.getX() - rightBottomMapPos.getX()) / 2.0,
                ((rightTopMapPos.getY() + rightBottomMapPos.getY()) / 2.0) - (originHeight / boundaryHeight) * (rightTopMapPos.getY() - rightBottomMapPos.getY()) / 2.0);

        upperMapPosVector.add(leftMidPosOnLine);
        upperMapPosVector.add(rightTopPosOnLine);
        upperMapPosVector.add(rightBottomPosOnLine);
        // The zoom at the end uses the unprojected corners collected as GeoPoints above.
        BitmapOverlayRasterTileDataSource bitmapOverlay = new BitmapOverlayRasterTileDataSource(1, 18, bitmapBase,
                mProj, upperMapPosVector, upperScreenPosVector);
        bitmapLayer = new RasterTileLayer(bitmapOverlay);
        bitmapLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);
        bitmapLayer.setLayerOpacity(0.8f);

        ((MainActivity) mContext).getMapView().getLayers().add(bitmapLayer);
        zoomToBound(resultGeoPointList, false);
    }

    /**
     * Screenshot overlay field; addBitmapOnMap removes the old layer before assigning a new one.
     * hiddenLayout takes it off the map but keeps the reference so showLayoutFromStack can put it
     * back. destroyLayout and the picture or map switches remove it and null it.
     */
    private RasterTileLayer bitmapLayer;
    /**
     * Separate overlay for satellite imagery. dismissSatelliteImagery removes it when leaving the
     * online map or destroying the layout.
     */
    private RasterTileLayer satelliteImageryLayer;

    /**
     * Turns each permitted tag into a candidate analysis service. With no candidate a toast
     * appears, and exactly one is submitted at once without a dialog. Two or more open a
     * full-screen checklist whose send button submits the checked tags and requires at least one.
     */
    private void showAnalysePopupWindow(final CloudServiceRoot cloudServiceRoot, List<CloudTag> CloudTags, View view) {

        final List<CloudService> CloudServices = new ArrayList<>();
        for (CloudTag cloudTag : CloudTags) {
            CloudService cloudService = CloudUtil.getCloudServiceFromTag(cloudTag);
            if (cloudService != null) {
                CloudServices.add(cloudService);
            }
        }

        if (CollectionUtil.isEmpty(CloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
            return;
        }
        if (CloudServices.size() == 1) {
            List<String> tags = new ArrayList<>();
            tags.add(CloudServices.get(0).tag);
            addCloudAnalyses(cloudServiceRoot, tags);
            return;
        }

        View viewRoot = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
        RecyclerView recyclerAnalyseType = viewRoot.findViewById(R.id.recycler_analyse_type);
        recyclerAnalyseType.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        View dialogBack = viewRoot.findViewById(R.id.dialog_back);
        final ImageView selectAll = viewRoot.findViewById(R.id.iv_choose_analyse_type_all);
        TextView tvAnalyseTypeSend = viewRoot.findViewById(R.id.tv_analyse_type_send);
        final CommonAdapter<CloudService> commonAdapter = new CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {
            @Override
            protected void convert(CommonViewHolder helper, final CloudService item, int position) {
                View itemListLayout = helper.getView(R.id.list_item_layout);
                ImageView checkBox = (ImageView) helper.getView(R.id.iv_select);
                TextView tvName = (TextView) helper.getView(R.id.tv_name);
                checkBox.setImageResource(item.isSelected ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                tvName.setText(item.tag + "");
                itemListLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the row, then recomputes the select-all icon, which is checked
                        // only when every candidate is selected.
                        item.isSelected = !item.isSelected;
                        notifyDataSetChanged();
                        selectAll.setImageResource(R.drawable.icon_select_yes);
                        for (CloudService service : CloudServices) {
                            if (!service.isSelected) {
                                selectAll.setImageResource(R.drawable.icon_select_no);
                            }
                        }
                    }
                });
            }
        };
        commonAdapter.setItems(CloudServices);

        recyclerAnalyseType.setAdapter(commonAdapter);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all only selects; deselecting is done row by row.
                for (CloudService service : CloudServices) {
                    service.isSelected = true;
                }
                selectAll.setImageResource(R.drawable.icon_select_yes);
                commonAdapter.notifyDataSetChanged();
            }
        });
        tvAnalyseTypeSend.setOnClickListener(new View.OnClickListener() {// 开始请求

            @Override
            public void onClick(View v) {

                // Collects the checked candidates in list order and submits their tags against the
                // analysis root passed in.
                List<CloudService> listSel = new ArrayList<>();
                for (CloudService service : CloudServices) {
                    if (service.isSelected) {
                        listSel.add(service);
                    }
                }

                if (listSel.size() > 0) {
                    List<String> tags = new ArrayList<>();
                    for (CloudService service : listSel) {
                        tags.add(service.tag);
                    }
                    addCloudAnalyses(cloudServiceRoot, tags);
                    popupWindowChoose.dismiss();
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                }
            }
        });
        dialogBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowChoose.dismiss();
            }
        });
        // Full-screen and focusable; it closes on outside touches as well as through its own back
        // button.
        popupWindowChoose = new PopupWindow(viewRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        popupWindowChoose.setFocusable(true);
        popupWindowChoose.setOutsideTouchable(true);
        popupWindowChoose.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Gives the base class a 500 ms delay while view_analyze_type still reports a y of 0, and no
     * delay once it has moved.
     */
    @Override
    protected long getDelayTimeInMs() {
        return view_analyze_type.getY() == 0 ? 500 : 0;
    }

    /**
     * Resolves each selected analysis tag to a service for submission. A stored analysis whose tag
     * contains the type name is reloaded and given the tag and analysis-type string from the
     * analyse nodes. Otherwise a new service is built from the first service of this query,
     * copying its geometry and metadata under a fresh UUID with typeMark 1. A database miss or an
     * unknown tag breaks the loop, but whatever was collected before it is still sent: for tags A
     * and B with B failing, only A goes out.
     */
    private void addCloudAnalyses(CloudServiceRoot cloudServiceRoot, List<String> selTypeList) {

        if ((cloudServiceRoot == null) || CollectionUtil.isEmpty(selTypeList)
                || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }

        List<CloudService> selCloudServices = new ArrayList<>();
        for (String cloudType : selTypeList) {
            CloudService serviceTemporal = null;
            for (CloudService cloudServiceTemporal : cloudServiceRoot.getCloudServices()) {
                // Matching uses contains, so the first stored analysis whose tag includes the type
                // name wins.
                if (cloudServiceTemporal.tag.contains(cloudType)) {
                    serviceTemporal = cloudServiceTemporal;
                    break;
                }
            }

            if (serviceTemporal == null) {
                CloudService basicService = new CloudService();
                basicService.id = mCloudServiceRoot.getCloudServices().get(0).id;
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(basicService, mStrErr)) {
                    break;
                }

                // New analyses look up their tag in the analyse node list, while reQuery uses the
                // cloud node list.
                serviceTemporal = CloudUtil.getCloudServiceFromTag(CloudUtil.getCloudTagFromNodes(cloudType, mApp.getAnalyseNodeList()));

                if (serviceTemporal == null)
                    break;

                serviceTemporal.id = UUID.randomUUID().toString();

                serviceTemporal.requestId = basicService.requestId;
                serviceTemporal.bh = basicService.bh;
                // On tablets the screenshot size is fixed at 530 by 426; on other devices the
                // values from the tag-built service remain.
                if (PhoneUtil.isPad(mContext)) {// 平板截图尺寸
                    serviceTemporal.picWidth = 530;
                    serviceTemporal.picHeight = 426;
                }
                serviceTemporal.type = basicService.type;
                serviceTemporal.isCoorTrans = basicService.isCoorTrans;
                serviceTemporal.shape = basicService.shape;
                serviceTemporal.wkt = GeometryUtil.getWktFromWkb(serviceTemporal.shape);
                serviceTemporal.mj = basicService.mj;
                serviceTemporal.radius = basicService.radius;
                serviceTemporal.centerLat = basicService.centerLat;
                serviceTemporal.centerLon = basicService.centerLon;
                serviceTemporal.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                serviceTemporal.mod = basicService.mod;
                serviceTemporal.fromId = basicService.fromId;
                serviceTemporal.shareId = basicService.shareId;
                serviceTemporal.isFavorite = basicService.isFavorite;

                // typeMark 1 marks these as analysis requests; the re-query path builds its new
                // services with 0.
                serviceTemporal.typeMark = 1;

            } else {
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(serviceTemporal, mStrErr)) {
                    break;
                }
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(cloudType, mApp.getAnalyseNodeList());
                serviceTemporal.tag = cloudTag.getTag();
                serviceTemporal.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);

            }
            selCloudServices.add(serviceTemporal);
        }

        if (selCloudServices.size() > 0) {
            addCloudAnalyses(selCloudServices);
        } else {
            ToastUtil.showMsg(mContext, "无法请求：" + mStrErr);
        }
    }

    /**
     * Submits services to the server in two phases. On the calling thread, each entry without WKT
     * is reloaded from the database, and an entry still without WKT is dropped unless both
     * inspection ids (dataid_xc and unique_xc) are set. In the sub-thread runnable each request is
     * sent in order, and the first failure stops the rest. Back on the UI thread, every accepted
     * service is stored as pending (state 0) and the root is reloaded.
     */
    private void addCloudAnalyses(final List<CloudService> cloudServices) {

        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }

        for (int i = 0; i < cloudServices.size(); i++) {

            CloudService cloudService = cloudServices.get(i);
            if (!TextUtils.isEmpty(cloudService.wkt)) {
                continue;
            }
            // wkt为空时先从数据库根据id获取图形
            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, mStrErr)) {
                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
            }
            if (TextUtils.isEmpty(cloudService.wkt)) {
                if (TextUtils.isEmpty(dataid_xc) || TextUtils.isEmpty(unique_xc)) {
                    // Decrementing i after the removal makes the next pass read the element that
                    // shifted into this slot.
                    cloudServices.remove(i);
                    i--;
                }
            }
        }

        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "未获取到查询范围，无法请求！");
            return;
        }

        if (mProgressDialog == null) {
            Common.SetProgressDialog(mProgressDialog = new ProgressDialog(mContext), ProgressDialog.STYLE_SPINNER);
        }
        // If the activity is finishing, nothing is sent and no dialog is shown.
        if (ActivityUtil.isActivityFinishing(mContext))
            return;
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                StringBuffer regionCode = new StringBuffer();
                StringBuffer locationName = new StringBuffer();
                StringBuffer newCloudId = new StringBuffer();
                final List<CloudService> submitted = new ArrayList<>();

                for (CloudService cloudService : cloudServices) {

                    // For inspection requests the geometry is cleared, so the JSON built next has
                    // no shape and the two inspection ids are passed alongside it.
                    if (!TextUtils.isEmpty(dataid_xc) && !TextUtils.isEmpty(unique_xc)) { // 图斑巡查
                        cloudService.wkt = null;
                        cloudService.shape = null;
                    }

                    String json = CloudUtil.changeNotArrayDateToJson(cloudService, dataid_xc, unique_xc);

                    // After a true result, regionCode, locationName and newCloudId are read as the
                    // region, place name and server id for the request; on false, mStrErr is
                    // shown.
                    if (!mApp.getSurveyLogic().addNewCloudQuery(
                            cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag,
                            cloudService.typeMark, cloudService.bh, json,
                            cloudService.centerLon, cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            regionCode, locationName, newCloudId, mStrErr)) {

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "请求失败：" + mStrErr, 4000);
                            }
                        });
                        // Services accepted before a failure stay in submitted and are still saved
                        // by the final UI task. Both that task and this toast task dismiss the
                        // dialog.
                        break;
                    }

                    // The region name comes from the local user database and is left as it was
                    // when the code is not found. The code and place name are always overwritten.
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), countyInfo, mStrErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = regionCode.toString();
                    cloudService.locationName = locationName.toString();

                    // 清除重复云查询数据
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, mStrErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, mStrErr);
                    }

                    // From here on the service is keyed by the server-issued id. Any local row
                    // under the old id was deleted just above, so the request is not stored twice.
                    cloudService.id = newCloudId.toString();
                    submitted.add(cloudService);
                }
                // Database inserts and the refresh run on the UI thread after every submission has
                // been tried. Each accepted service is saved as pending with a fresh request time
                // and cleared result fields.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        for (CloudService cloudService : submitted) {
                            cloudService.state = 0;
                            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            cloudService.resultTime = "";
                            cloudService.analyzeType_choose = "";

                            CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, mStrErr);
                        }

                        refreshCloudServiceRoot();
                    }
                });
            }
        });
    }

    /**
     * Re-sends one service. Missing WKT is restored from the database, and the request is refused
     * when there is still none and the inspection ids are not both set. The sub-thread runnable
     * reloads the service, fills an empty nodeId from its tag, submits it, and on success takes
     * the server id and region data. The UI task then saves it as pending, broadcasts
     * basic.cloud.add and reloads the root.
     */
    private void reQuery(final CloudService cloudService) {

        if (cloudService == null) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        if (TextUtils.isEmpty(cloudService.wkt)) {
            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, mStrErr)) {
                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
            }
            if (TextUtils.isEmpty(cloudService.wkt) && (TextUtils.isEmpty(dataid_xc) || TextUtils.isEmpty(unique_xc))) {
                ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                return;
            }
        }

        if (mProgressDialog == null) {
            Common.SetProgressDialog(mProgressDialog = new ProgressDialog(mContext), ProgressDialog.STYLE_SPINNER);
        }
        if (ActivityUtil.isActivityFinishing(mContext))
            return;
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // nodeId is filled from the cloud node list only when the reload succeeds and the
                // id is empty.
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, mStrErr)
                        && TextUtils.isEmpty(cloudService.nodeId)) {
                    cloudService.nodeId = CloudUtil.getNodeIdByTag(cloudService.tag, mApp.getCloudNodeList());
                }

                StringBuffer regionCode = new StringBuffer();
                StringBuffer locationName = new StringBuffer();
                StringBuffer newCloudId = new StringBuffer();

                if (!TextUtils.isEmpty(dataid_xc) && !TextUtils.isEmpty(unique_xc)) { // 图斑巡查
                    cloudService.wkt = null;
                    cloudService.shape = null;
                }

                String json = CloudUtil.changeNotArrayDateToJson(cloudService, dataid_xc, unique_xc);

                // The outcome goes into the inherited m_bResult field and decides which UI task
                // runs.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
                        cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag,
                        cloudService.typeMark, cloudService.bh, json,
                        cloudService.centerLon, cloudService.centerLat,
                        CloudMod.valueOf(cloudService.mod),
                        regionCode, locationName, newCloudId, mStrErr);

                Runnable runnable;
                if (!m_bResult) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "重新请求失败：" + mStrErr, 4000);
                        }
                    };
                } else {
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), countyInfo, mStrErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = regionCode.toString();
                    cloudService.locationName = locationName.toString();

                    // 清除重复云查询数据
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, mStrErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, mStrErr);
                    }

                    cloudService.id = newCloudId.toString();

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            cloudService.state = 0;
                            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            cloudService.resultTime = "";
                            cloudService.analyzeType_choose = "";
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, mStrErr);

                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            refreshCloudServiceRoot();
                        }
                    };
                }
                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    /**
     * Re-queries one type for this request. A stored service whose tag contains cloudType gets the
     * tag and analysis-type string from the cloud nodes and is re-sent. Otherwise a new service is
     * copied from the first stored service under a fresh UUID with typeMark 0, then sent.
     */
    private void reQuery(CloudServiceRoot cloudServiceRoot, String cloudType) {

        if ((cloudServiceRoot == null) || TextUtils.isEmpty(cloudType) || CollectionUtil.isEmpty(cloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        CloudService serviceTemporal = null;
        for (CloudService cloudServiceTemporal : cloudServiceRoot.getCloudServices()) {
            if (cloudServiceTemporal.tag.contains(cloudType)) {
                serviceTemporal = cloudServiceTemporal;
                break;
            }
        }

        if (serviceTemporal != null) {
            // Unlike addCloudAnalyses, tags here are looked up in the cloud node list.
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(cloudType, mApp.getCloudNodeList());
            serviceTemporal.tag = cloudTag.getTag();
            serviceTemporal.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
            reQuery(serviceTemporal);
            return;
        }

        CloudService basicService = new CloudService();
        basicService.id = cloudServiceRoot.getCloudServices().get(0).id;
        if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(basicService, mStrErr)) {
            ToastUtil.showMsg(mContext, "无法重新请求：" + mStrErr);
            return;
        }

        serviceTemporal = CloudUtil.getCloudServiceFromTag(CloudUtil.getCloudTagFromNodes(cloudType, mApp.getCloudNodeList()));
        serviceTemporal.id = UUID.randomUUID().toString();
        serviceTemporal.requestId = basicService.requestId;
        serviceTemporal.bh = basicService.bh;
        if (PhoneUtil.isPad(mContext)) {// 平板截图尺寸
            serviceTemporal.picWidth = 530;
            serviceTemporal.picHeight = 426;
        }
        serviceTemporal.type = basicService.type;
        serviceTemporal.isCoorTrans = basicService.isCoorTrans;
        serviceTemporal.shape = basicService.shape;
        serviceTemporal.wkt = GeometryUtil.getWktFromWkb(serviceTemporal.shape);
        serviceTemporal.mj = basicService.mj;
        serviceTemporal.radius = basicService.radius;
        serviceTemporal.centerLat = basicService.centerLat;
        serviceTemporal.centerLon = basicService.centerLon;
        serviceTemporal.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        serviceTemporal.mod = basicService.mod;
        serviceTemporal.fromId = basicService.fromId;
        serviceTemporal.shareId = basicService.shareId;
        serviceTemporal.isFavorite = basicService.isFavorite;
        serviceTemporal.typeMark = 0;
        reQuery(serviceTemporal);
    }

    /**
     * Opens the expanded table dialog for one analysis. It needs a non-null entity and at least
     * one row of fields; otherwise only a toast shows. setWidth is called after show.
     */
    private void showExpandTable(CloudAnalyseEntity cloudServiceEntity, List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> fieldsBeanList) {
        if ((cloudServiceEntity == null) || (CollectionUtil.isEmpty(fieldsBeanList))) {
            ToastUtil.showMsgInCenterLong(mContext, "内容为空");
            return;
        }
        CloudExpandTableDialog dialog = new CloudExpandTableDialog(mContext, cloudServiceEntity, fieldsBeanList, mBasicCloudService.tag,
                mApp.getCloudNodeList());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setWidth();
    }

    /**
     * Builds the rename popup on first use and reuses it afterwards. Confirm rejects blank input
     * and the current name. Dismissal clears the text and hides the keyboard at once and again 333
     * ms later. Each show asks for the keyboard 333 ms after the popup appears, and each Timer
     * cancels itself after its single run.
     */
    private void showRenameView(View view) {

        if (popupWindowRename == null) {
            renameView = LayoutInflater.from(mContext).inflate(R.layout.layout_rename_cloud_name, null);
            tv_cancel = renameView.findViewById(R.id.tv_cancel);
            tv_confirm = renameView.findViewById(R.id.tv_confirm);
            et_edit = renameView.findViewById(R.id.et_edit);

            et_edit.setFocusable(true);
            et_edit.setFocusableInTouchMode(true);
            et_edit.requestFocus();

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowRename.dismiss();
                }
            });
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (et_edit.getText() == null || et_edit.getText().toString().trim().equals("")
                            || et_edit.getText().toString().equals(mBasicCloudService.bh)) {
                        ToastUtil.showMsgInCenterLong(mContext, "请输入新的名称！");
                        return;
                    }

                    renameCloudService(et_edit.getText().toString());
                    popupWindowRename.dismiss();
                }
            });

            popupWindowRename = new PopupWindow(renameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            popupWindowRename.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    et_edit.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();
                        }
                    }, 333);
                }
            });
            popupWindowRename.setFocusable(true);
            popupWindowRename.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        popupWindowRename.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Show a soft keyboard
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_edit, 0);
                timer.cancel();
            }
        }, 333);
    }

    /**
     * Renames optimistically: the title changes first, the server rename runs in a sub-thread
     * runnable, and the local rename runs on the UI thread only if the server succeeded. If either
     * step fails, the title reverts to the old bh and the error is shown. In normal mode a success
     * broadcasts cloud.rename with the id, the request id and the new name.
     */
    private void renameCloudService(final String newName) {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        refreshNameTv(newName); // 先修改

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final boolean result = mApp.getSurveyLogic().renameCloudServiceName(mBasicCloudService.requestId, newName, mStrErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The local rename uses the application context and is tried only after
                        // the server call returned true.
                        if (result && CloudDbManager.getInstance(mContext.getApplicationContext()).
                                renameCloudServiceNameByRequestId(mBasicCloudService.requestId, newName, mStrErr)) {

                            mBasicCloudService.bh = newName;

                            if (mCloudMod == CloudMod.Normal) {
                                Intent intentTemp = new Intent("cloud.rename");
                                intentTemp.putExtra("id", mBasicCloudService.id);
                                intentTemp.putExtra("requestId", mBasicCloudService.requestId);
                                intentTemp.putExtra("bh", newName);

                                mContext.sendBroadcast(intentTemp);
                            }
                        } else {
                            refreshNameTv(mBasicCloudService.bh);     // 再恢复（失败）
                            ToastUtil.showMsgInCenterLong(mContext, mStrErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * In normal mode an empty name hides the number. A numeric name below the last stored number
     * plus 2 is shown as NO. plus the name with a type label; any other name is shown as is with
     * the label hidden. With a last number of 40, 41 shows NO.41 and abc shows abc. In gallery
     * mode an empty name falls back to the gallery name, and other modes leave the title
     * untouched.
     */
    private void refreshNameTv(String name) {

        if (mCloudMod == CloudMod.Normal) {
            if (TextUtils.isEmpty(name)) {
                tv_cloud_num.setVisibility(View.GONE);
                return;
            }
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(name)) {
                tv_cloud_num.setVisibility(View.GONE);
                return;
            }
            if (StringUtil.isNumeric(name) && (StringUtil.getInt(name, 0) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2))) {
                tv_cloud_num.setText("NO." + name);
                tv_cloud_type.setVisibility(View.VISIBLE);
                if (mBasicCloudService.tag.contains("基础查询")) {
                    tv_cloud_type.setText("基础查询");
                } else if (mBasicCloudService.tag.contains("专题")) {
                    tv_cloud_type.setText("专题查询");
                } else {
                    tv_cloud_type.setText("");
                }
                return;
            }
            tv_cloud_type.setVisibility(View.GONE);
        } else {
            if (mCloudMod != CloudMod.Gallery) {
                return;
            }
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(name)) {
                tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
                return;
            }
        }
        tv_cloud_num.setText(name);
    }

    /**
     * Fills the two photo views from picBytes, slot 0 for the layer picture and slot 1 for the
     * image, then shows the one matching position. Street mode needs a layer picture and the HD
     * mode needs an image picture; any other case hides both and sets selPicIndex to -1. An empty
     * or null list returns without changes.
     */
    private void refreshPic(int position) {

        if ((picBytes == null) || (picBytes.size() < 1)) {
            return;
        }

        if ((picBytes.get(0) != null) && (picBytes.get(0).length > 0)) {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

            hasLayerPic = true;
            Bitmap layerBitmap = ImageUtil.decodeByteArray(picBytes.get(0));
            photoview_layer.setImageBitmap(layerBitmap);
        }

        // The second slot is read only when the list holds exactly two entries.
        if ((picBytes.size() == 2) && (picBytes.get(1) != null) && (picBytes.get(1).length > 0)) {
            hasImagePic = true;
            Bitmap imageBitmap = ImageUtil.decodeByteArray(picBytes.get(1));
            photoview_image.setImageBitmap(imageBitmap);
        }

        if ((position == ANALYZE_MODEL_JT_INDEX) && hasLayerPic) {
            photoview_layer.setVisibility(View.VISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);

            selPicIndex = 0;

        } else if ((position == ANALYZE_MODEL_IMG_INDEX) && hasImagePic) {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.VISIBLE);

            selPicIndex = 1;
        } else {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            selPicIndex = -1;
        }
    }

    /**
     * 根据index对当前分析类型的截图进行设置
     *
     * @param position
     */
    private void showPic(int position) {

        // Picks the screenshot stored for the selected type: street mode takes imageType 0 and
        // thematic mode imageType 1. Layer bytes take priority over the file path. The picture
        // goes into photoview_layer, or onto the map through addBitmapOnMap when pin-to-map is on.
        // Placeholders cover an empty type list, a missing image and long polygons.
        Bitmap srcBitmap = null;

        // The old overlay is removed before anything else, so switching segments or types never
        // leaves a stale picture on the map.
        if (bitmapLayer != null) { // 存在,先移除掉
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }

        if (iv_cloud_analyse != null)
            iv_cloud_analyse.setVisibility(View.VISIBLE);
        // Map buttons are hidden in the picture modes; the online map branch of the segment
        // listener shows them again.
        iv_focus.setVisibility(View.GONE);
        iv_locate.setVisibility(View.GONE);

        // Guards against both an empty list and a selection index left over from a longer list.
        if (CollectionUtil.isEmpty(analyzeTypeList) || (selAnalyzeTypeIndex >= analyzeTypeList.size())) {
            addPicOnMapView.setVisibility(View.GONE);

            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);

            view_empty.setVisibility(View.VISIBLE);
            view_long.setVisibility(View.INVISIBLE);
            return;
        }

        String cloudAnalyzeName = analyzeTypeList.get(selAnalyzeTypeIndex).analyseName;

        ImageEntity imageEntity = null;
        if (position == ANALYZE_MODEL_JT_INDEX) {
            imageEntity = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 0);
        } else if (position == ANALYZE_MODEL_THEMATIC_MAP_INDEX) {
            imageEntity = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 1);
        }

        // An image counts as missing when it has neither a file path nor layer bytes.
        if ((imageEntity == null) || (TextUtils.isEmpty(imageEntity.imgPath) && ((imageEntity.layerPic == null) || (imageEntity.layerPic.length == 0)))) {
            addPicOnMapView.setVisibility(View.GONE);

            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);

            // Long polygons get a fixed message per segment instead of the type-specific empty
            // text.
            if (mBasicCloudService.isLongPolygon) {// 长多边形
                view_long.setVisibility(View.VISIBLE);
                view_empty.setVisibility(View.INVISIBLE);
                if (position == ANALYZE_MODEL_JT_INDEX) {
                    cloud_detail_long_text.setText("狭长图形，暂不提供截图！");
                } else if (position == ANALYZE_MODEL_THEMATIC_MAP_INDEX) {
                    cloud_detail_long_text.setText("狭长图形，暂不提供专题图！");
                }
            } else {
                view_long.setVisibility(View.INVISIBLE);
                view_empty.setVisibility(View.VISIBLE);
                cloud_detail_empty_text.setText(CloudUtil.getEmptyImgText(cloudAnalyzeName));
            }
            return;
        }

        addPicOnMapView.setVisibility(View.VISIBLE);

        if (addPicOnMap) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);

            if (imageEntity.layerPic != null && imageEntity.layerPic.length > 0) {
                srcBitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
            } else {
                srcBitmap = BitmapFactory.decodeFile(imageEntity.imgPath);
            }
            List<MapPos> wktPoses = imageEntity.getWktPoses();
            // A bitmap that fails to decode returns without a message. Empty bounds get a toast,
            // because addBitmapOnMap needs the four corners.
            if (srcBitmap == null) {
                return;
            }
            if (CollectionUtil.isEmpty(wktPoses)) {
                ToastUtil.showMsg(mContext, "图片四至范围为空");
                return;
            }
            addBitmapOnMap(srcBitmap, wktPoses);
            return;
        }

        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

        photoview_layer.setVisibility(View.VISIBLE);
        photoview_image.setVisibility(View.INVISIBLE);

        view_empty.setVisibility(View.INVISIBLE);
        view_long.setVisibility(View.INVISIBLE);

        // Stored bytes are decoded here directly. Otherwise Glide loads the file path into the
        // view, which is skipped when the activity is already destroyed.
        if (imageEntity.layerPic != null && imageEntity.layerPic.length > 0) {
            photoview_layer.setImageBitmap(ImageUtil.decodeByteArray(imageEntity.layerPic));
            return;
        }

        if (!ActivityUtil.isActivityDestroyed(mContext)) {
            Glide.with(mContext).asBitmap().load(imageEntity.imgPath).into(photoview_layer);
        }
    }

    /**
     * Shows the HD image that setData loaded into mBasicCloudService.imageHDByte, or the empty
     * placeholder when there are no bytes. The long-polygon placeholder is hidden in both cases.
     */
    private void showHDImage() {

        if (iv_cloud_analyse != null)
            iv_cloud_analyse.setVisibility(View.VISIBLE);

        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

        byte[] hdByte = mBasicCloudService.imageHDByte;

        if ((hdByte != null) && (hdByte.length > 0)) {

            Bitmap imageBitmap = ImageUtil.decodeByteArray(hdByte);
            photoview_image.setImageBitmap(imageBitmap);

            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.VISIBLE);

            view_empty.setVisibility(View.INVISIBLE);
        } else {

            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);

            view_empty.setVisibility(View.VISIBLE);
        }
        view_long.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the first image of the given type from the entity's list, or null when the entity,
     * its list or a matching image is absent.
     */
    private ImageEntity getAnalyzeImg(CloudAnalyseEntity cloudAnalyseEntity, int type) {

        if ((cloudAnalyseEntity != null) && (!CollectionUtil.isEmpty(cloudAnalyseEntity.imageList))) {

            for (ImageEntity imageEntity : cloudAnalyseEntity.imageList) {
                if (imageEntity.imageType == type) {
                    return imageEntity;
                }
            }
        }
        return null;
    }

    /**
     * Spinner for satellite imagery; it is created in the constructor and dismissed once the image
     * is placed.
     */
    private ProgressDialog mProgressSatelliteDialog;

    /**
     * Sends plain text through the system share chooser.
     */
    private void shareWord(String content) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        intent.putExtra(Intent.EXTRA_TEXT, content);

        Intent chooser = Intent.createChooser(intent, "分享");
        mContext.startActivity(chooser);
    }

    /**
     * Same chooser flow as shareWord; the success branch of mHandler uses it to send the link
     * message.
     */
    private void shareLink(String content) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        intent.putExtra(Intent.EXTRA_TEXT, content);

        // 分享
        Intent chooser = Intent.createChooser(intent, "分享");
        mContext.startActivity(chooser);
    }

    /**
     * Writes the bitmap to the share folder as <id>.png, encoded as JPEG at quality 70, and
     * returns true. A null bitmap returns false with no message; an exception returns false and
     * appends its text to mStrErrBuffer.
     */
    private Boolean createPicture(Bitmap bitmap, StringBuffer mStrErrBuffer) {
        boolean isPicSave = true;
        try {
            if (bitmap != null) {
                String picPath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
                File file = new File(picPath);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
                fos.close();
            } else {
                isPicSave = false;
            }
        } catch (Exception e) {
            isPicSave = false;
            mStrErrBuffer.append(e.toString());
        }
        return isPicSave;
    }

    /**
     * Capture and upload in one call: it writes the share picture, then uploads it for this cloud
     * id with strHtml as the output buffer. Both steps run on the calling thread, and if either
     * fails it returns false with mStrErr holding the reason.
     */
    private Boolean getLink(Bitmap bitmap) {

        boolean r = createScreenCapture(bitmap, mStrErr);
        if (!r) {
            return false;
        }

        Map<String, String> parameters = new HashMap<>();
        parameters.put("cloudId", mBasicCloudService.id);
        if (!mApp.getSurveyLogic().uploadShareCloud(parameters, new File(SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png"), null, strHtml, mStrErr)) {
            return false;
        }
        return true;
    }

    /**
     * Copies the view's drawing cache into a new bitmap; a null view gives null. The cache is
     * enabled and built first, because getDrawingCache reads from it.
     */
    private Bitmap loadBitmapFromView(View v) {
        if (v == null) {
            return null;
        }
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        return Bitmap.createBitmap(v.getDrawingCache());
    }

    /**
     * Makes sure the share folder exists, then builds the share image. In online-map mode the
     * given map bitmap is stacked above the type strip, the table pager and the bottom bar; in
     * other modes only the capture panel is drawn.
     */
    private Boolean createScreenCapture(Bitmap bitmap, StringBuffer mStrErrBuffer) {
        File file = new File(SurveyApp.SHARE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        Bitmap bitmap_Temp;
        if (selAnalyzeModelIndex == ANALYZE_MODEL_ONLINE_MAP_INDEX) {
            bitmap_Temp = com.garralin.cloudquery_leader.util.BitmapUtils.mergeBitmap_TB(bitmap,
                    com.garralin.cloudquery_leader.util.BitmapUtils.mergeBitmap_TB(
                            com.garralin.cloudquery_leader.util.BitmapUtils.mergeBitmap_TB(loadBitmapFromView(view_analyze_type), loadBitmapFromView(detailViewPager), true),
                            loadBitmapFromView(bottom_oper_view), true), true);
        } else {
            bitmap_Temp = loadBitmapFromView(captureView);
        }

        boolean r = createPicture(bitmap_Temp, mStrErrBuffer);
        if (!r) {
            return false;
        }
        return true;
    }

    /**
     * Builds and saves the share picture, then checks login and network before starting the
     * upload. Each failure along the way is routed to createLinkFailed, which undoes the loading
     * state started by showLink. A null bitmap means the capture panel is used instead of a map
     * composite.
     */
    private void createLink(Bitmap bitmap) {
        String errMsg = null;
        Bitmap bitmap_Temp = createScreenBitmap(bitmap);
        if (bitmap_Temp == null) {
            errMsg = "图片生成失败";
        } else {
            File file = new File(SurveyApp.SHARE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            String picPath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
            if (!saveScreenBitmap(bitmap_Temp, picPath, mStrErr)) {
                errMsg = "图片保存失败：" + mStrErr;
            } else {
                File file_Jpg = new File(picPath);
                if (file_Jpg.exists()) {
                    if (!mApp.isOnlineLogin()) {
                        errMsg = "离线登录状态，不支持使用该功能!";
                    } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                        errMsg = "当前网络连接不可用，请打开网络后再重试！";
                    } else {
                        getLink(picPath);
                        return;
                    }
                } else {
                    errMsg = "图片保存失败";
                }
            }
        }

        createLinkFailed(errMsg);
    }

    /**
     * Undoes the loading state from showLink: brings back the segment control, closes the spinner,
     * cancels the pending timeout check and shows the reason.
     */
    private void createLinkFailed(String errMsg) {
        map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
        mProgressDialog.dismiss();
        mHandler.removeCallbacks(timeout_Runnable);

        ToastUtil.showMsg(mContext, errMsg);
        Log.i("haha", "createLinkFailed: ");
    }

    /**
     * When a map bitmap is given, stacks the pieces top to bottom: map, type strip, table pager,
     * bottom bar. Without a map bitmap the capture panel is drawn alone.
     */
    private Bitmap createScreenBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            Bitmap bitmap_Temp =
                    com.garralin.cloudquery_leader.util.BitmapUtils.mergeBitmap_TB(bitmap,
                            com.garralin.cloudquery_leader.util.BitmapUtils.mergeBitmap_TB(
                                    com.garralin.cloudquery_leader.util.BitmapUtils.mergeBitmap_TB(loadBitmapFromView(view_analyze_type), loadBitmapFromView(detailViewPager), true),
                                    loadBitmapFromView(bottom_oper_view), true), true);
            return bitmap_Temp;
        } else {
            return loadBitmapFromView(captureView);
        }
    }

    /**
     * Uploads the saved picture in a sub-thread runnable and reports through mHandler with
     * Create_Success or Create_Fail; the handler restores the UI in both cases.
     */
    private void getLink(final String picPath) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("cloudId", mBasicCloudService.id);

                int what;
                if (!mApp.getSurveyLogic().uploadShareCloud(parameters, new File(picPath),
                        null, strHtml, mStrErr)) {
                    what = Create_Fail;
                } else {
                    what = Create_Success;
                }

                mHandler.sendEmptyMessage(what);
            }
        });
    }

    /**
     * Starts link creation. After the login and network checks, any old share picture is deleted
     * and the segment control is hidden until the handler or createLinkFailed restores it. Then
     * the timeout check starts and the spinner opens. In online-map mode the rendered map is
     * captured and cropped before createLink; in other modes createLink draws the capture panel.
     */
    private void showLink() {

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        String picPath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        File file = new File(picPath);
        if (file.exists()) {
            file.delete();
        }
        map_cloud_detail_segcontrol.setVisibility(View.GONE);

        // startTime must be set before the timeout runnable's first check, which runs once on a
        // new thread and then repeats through mHandler.
        startTime = System.currentTimeMillis();
        new Thread(timeout_Runnable).start();

        mStrErr.setLength(0);
        mProgressDialog.setTitle("链接生成中…");
        if (ActivityUtil.isActivityFinishing(mContext))
            return;
        mProgressDialog.show();

        if (selAnalyzeModelIndex == ANALYZE_MODEL_ONLINE_MAP_INDEX) {
            ((MainActivity) mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
                @Override
                public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                    super.onMapRendered(bitmap);

                    // The crop drops the title strip from the top and keeps the map area that
                    // remains after the status bar, table, type strip and bottom bar are taken
                    // from the screen height. For a 1920-pixel screen with status bar 60, table
                    // 600, strip 100 and bar 150, mapH is 1010; with a 120-pixel title the crop is
                    // 890 rows starting at y 120.
                    int titleH = titleView.getLayoutParams().height;      // 地图标题高度
                    int mapH = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height
                            - view_analyze_type.getLayoutParams().height - bottom_oper_view.getLayoutParams().height;
                    int mapW = DensityUtil.getScreenWidth(mContext);

                    final Bitmap mapBitmapAndroid = BitmapUtils.createAndroidBitmapFromBitmap(bitmap);
                    final Bitmap mapBitmapScreen = Bitmap.createBitmap(mapBitmapAndroid, 0, titleH, mapW, mapH - titleH);

                    if (mapBitmapScreen == null) {
                        createLinkFailed("获取地图截屏失败！");
                        return;
                    }

                    // createLink touches views and dialogs, so it is posted to the UI thread from
                    // the capture callback.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            createLink(mapBitmapScreen);
                        }
                    });

                }
            }, false);
        } else {
            createLink(null);
        }
    }

    /**
     * Opens navigation to the query's centre. The stored centre is used when both coordinates are
     * non-zero. Otherwise the shape points' E6 values are averaged, truncated to whole
     * micro-degrees and divided by one million: 30000000 and 30000001 average to 30000000.5, which
     * truncates to 30000000, or 30.0 degrees. The point then passes through the survey-logic step
     * for the chosen app, which must succeed before the app's URI is launched.
     */
    private void intoGuideMap(int mapType) {

        PubDef.GwPoint gwPointLocate = new PubDef.GwPoint();

        if ((mBasicCloudService.centerLat != 0) && (mBasicCloudService.centerLon != 0)) {
            gwPointLocate.dLat = mBasicCloudService.centerLat;
            gwPointLocate.dLon = mBasicCloudService.centerLon;
        } else {
            ArrayList<GeoPoint> list = MapUtil.getGeoPointList(mBasicCloudService);
            if (list == null) {
                ToastUtil.showMsg(mContext, "图斑为空");
                return;
            }

            double totalLat = 0d;
            double totalLon = 0d;

            for (int i = 0; i < list.size(); i++) {
                totalLat += list.get(i).getLatitudeE6();
                totalLon += list.get(i).getLongitudeE6();
            }
            totalLat /= list.size();
            totalLon /= list.size();
            totalLat = (int) totalLat;
            totalLon = (int) totalLon;
            totalLat /= 1000000;
            totalLon /= 1000000;
            gwPointLocate.dLat = totalLat;
            gwPointLocate.dLon = totalLon;
        }

        Intent intent;
        // Type 1 builds a navigation URI for the first app; any other value builds a
        // route-planning URI for the second. A failed survey-logic step shows a toast and writes
        // the error log.
        if (mapType == 1) {

            if (!mApp.getSurveyLogic().getBaiDu(gwPointLocate, mStrErr)) {
                ToastUtil.showMsg(mContext, "导航失败" + mStrErr.toString());
                LogManager.saveErrLog(mContext, "百度导航失败" + mStrErr.toString());
                return;
            }
            intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/navi?location=" + gwPointLocate.dLat + "," + gwPointLocate.dLon));

        } else {
            if (!mApp.getSurveyLogic().getGaoDe(gwPointLocate, mStrErr)) {
                ToastUtil.showMsg(mContext, "导航失败" + mStrErr.toString());
                LogManager.saveErrLog(mContext, "高德导航失败" + mStrErr.toString());
                return;
            }
            intent = new Intent();
            // 路线规划
            intent.setData(Uri.parse("androidamap://route?sourceApplication=" + "softname"
                    + "&dlat=" + gwPointLocate.dLat
                    + "&dlon=" + gwPointLocate.dLon
                    + "&dname=" + "目的地"
                    + "&dev=0&m=0&t=2&showType=1"));
        }

        mContext.startActivity(intent);

    }

    /**
     * Shows the app choice dialog, and the chosen type goes to intoGuideMap. Nothing is shown when
     * the activity is finishing.
     */
    private void showGuideDialog() {
        GuideDialog mGuideDialog = new GuideDialog(mContext);
        mGuideDialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {

            @Override
            public void choiceMap(int mapType) {

                intoGuideMap(mapType);
            }

        });

        if (ActivityUtil.isActivityFinishing(mContext))
            return;

        mGuideDialog.show();

        WindowManager.LayoutParams lp = mGuideDialog.getWindow().getAttributes();
        // The width is set after show to 85% of the display width, for example 918 pixels on a
        // 1080-pixel display.
        lp.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        mGuideDialog.getWindow().setAttributes(lp);
    }

    /**
     * Requires online login and a network, then picks the navigation path from the installed
     * packages. If both are installed the choice dialog opens; only the first uses type 1, only
     * the second uses type 2, and neither shows a toast and logs an error.
     */
    private void navToMission() {

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        boolean mBaiduIsInstalled = MapUtil.isInstalled(mContext, "com.baidu.BaiduMap");
        boolean mGuodeIsInstalled = MapUtil.isInstalled(mContext, "com.autonavi.minimap");

        if (mBaiduIsInstalled && mGuodeIsInstalled) {
            showGuideDialog();
        } else if (mBaiduIsInstalled) {
            intoGuideMap(1);
        } else if (mGuodeIsInstalled) {
            intoGuideMap(2);
        } else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
        }
    }

    /**
     * Message codes for mHandler, sent by the upload runnable and by the timeout check.
     */
    private static final int Create_Success = 1;
    private static final int Create_Fail = 2;

    /**
     * Start time of the current link request, read by timeout_Runnable.
     */
    private long startTime = 0L;

    // 链接生成超时检测，超过10秒视为失败
    Runnable timeout_Runnable = new Runnable() {
        @Override
        public void run() {
            // Checks once a second. After more than 10000 ms since startTime it adds a timeout
            // message to mStrErr and sends Create_Fail; otherwise it posts itself again on
            // mHandler one second later. Both handler branches and createLinkFailed remove the
            // pending repost, which ends the loop.
            if (System.currentTimeMillis() - startTime > 10000L) {
                mStrErr.append("连接超时，请重新生成！");
                mHandler.sendEmptyMessage(Create_Fail);
                return;
            }
            mHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Built without a looper argument, so it uses the looper of the thread that constructs this
     * manager. Both branches restore the segment control, stop the timeout loop and close the
     * spinner before sharing the link text or showing the error.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case Create_Success: {

                    map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                    mHandler.removeCallbacks(timeout_Runnable);
                    mProgressDialog.dismiss();

                    // The message ends with the current content of strHtml.
                    String content = "我发起了一次智能云查询，图表清晰，还有截图！复制整段信息，打开【智能管理】看结果。还没安装智能管理？点此查看截图或下载App，" + strHtml.toString();

                    shareLink(content);
                }

                break;

                case Create_Fail: {

                    map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                    mHandler.removeCallbacks(timeout_Runnable);
                    mProgressDialog.dismiss();

                    ToastUtil.showMsg(mContext, "链接生成失败！--" + mStrErr.toString());
                }

                break;
            }
        }
    };


    /**
     * Receives a type change from another screen through the local broadcast. The index extra, 0
     * when absent, becomes the selection. When this screen is visible the switch is applied at
     * once; otherwise mIsAnalyzeTypeChange stays true so showLayoutFromStack applies it later.
     */
    private class AnalyzeTypeChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsAnalyzeTypeChange = true;

            int oldCloudAnalyzeTypeSelIndex = intent.getIntExtra("index", 0);

            // Both the current and the received index must be valid positions in analyzeTypeList.
            analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
            analyzeTypeList.get(oldCloudAnalyzeTypeSelIndex).isSel = true;
            selAnalyzeTypeIndex = oldCloudAnalyzeTypeSelIndex;

            if (isVisible()) {
                analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                tableAdapter.notifyDataSetChanged();

                refreshCloudDetail(selAnalyzeTypeIndex);
                if ((selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX) || (selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX))
                    showPic(selAnalyzeModelIndex);
                else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX)
                    showHDImage();

                mIsAnalyzeTypeChange = false;
            }
        }
    }

    /**
     * One corner of the bounds rectangle given to the base class: x is the screen width, and y is
     * the status bar height plus the subtype view's top.
     */
    @Override
    protected ScreenPos getMaxScreenPos_Bound() {

        return new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext) + subTypeView.getY());
    }

    /**
     * Matching minimum corner for bounds: x is 0, and y lies below the status bar, the title and
     * the tag bar.
     */
    @Override
    protected ScreenPos getMinScreenPos_Bound() {

        return new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext) + titleView.getLayoutParams().height + tagLayout.getLayoutParams().height);
    }

    /**
     * Maximum corner for centring: the screen width, and the screen height minus the status bar,
     * the table and the type strip.
     */
    @Override
    protected ScreenPos getMaxScreenPos_Center() {

        return new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height - recycleView_analyze_type.getLayoutParams().height);
    }

    /**
     * Minimum corner for centring: x is 0 and y is just below the title.
     */
    @Override
    protected ScreenPos getMinScreenPos_Center() {

        return new ScreenPos(0, titleView.getLayoutParams().height);
    }

    /**
     * Full teardown after the base class: detaches the layout listener, removes both overlays from
     * the map, resets the segment state and the stored frame height, unregisters both receivers,
     * and disposes pending Rx work such as the quick-snap name lookup. showLayout calls this
     * before each fresh show.
     */
    @Override
    public void destroyLayout() {
        super.destroyLayout();
        if (photo_frame != null && mOnGlobalLayoutListener != null) {
            photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        if (bitmapLayer != null) { // 存在,先移除掉
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }
        dismissSatelliteImagery();

        selAnalyzeModelIndex = initAnalyzeModelIndex;
        preAnalyzeModelIndex = -1;

        mPrePhotoFrameHeight = 0;

        unregistBroadcast();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();     // 取消所有任务
        }
    }

    /**
     * Takes the screenshot overlay off the map but keeps bitmapLayer so showLayoutFromStack can
     * put it back; the satellite layer is not changed here.
     */
    @Override
    public void hiddenLayout() {
        super.hiddenLayout();
        if (photo_frame != null && mOnGlobalLayoutListener != null) {
            photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
        }
    }

    /**
     * Unregisters each receiver through the same mechanism that registered it and nulls the field,
     * which lets showLayout register again.
     */
    private void unregistBroadcast() {

        if (mAnalyzeTypeChangeBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mAnalyzeTypeChangeBroadcastReceiver);
            mAnalyzeTypeChangeBroadcastReceiver = null;
        }

        if (mNewCloudResultBroadcast != null) {
            mContext.unregisterReceiver(mNewCloudResultBroadcast);
            mNewCloudResultBroadcast = null;
        }
    }

    /**
     * Stores the root, applies the service data, then refreshes the tag state. The tag of the
     * shown service is marked selected and locked; every other tag is unselected and left
     * changeable.
     */
    @Override
    public void setData(CloudServiceRoot cloudServiceRoot, CloudService cloudService, CloudMod
            cloudMod, String galleryName, boolean canAccept, boolean canCancel, String shareID,
                        String messageId) {

        mCloudServiceRoot = cloudServiceRoot;
        setData(cloudService, cloudMod, galleryName, canAccept, canCancel, shareID, messageId);

        initCloudTagData();
        refreshBottomTagOperView();
        resetCloudAnalyseIcon();

        if (CollectionUtil.isNotEmpty(cloudTagList)) {
            for (CloudTag cloudTag : cloudTagList) {
                if (cloudTag.getTag().equals(cloudService.tag)) {
                    cloudTag.setSel(true);
                    cloudTag.setCanChangeSel(false);
                } else {
                    cloudTag.setSel(false);
                    cloudTag.setCanChangeSel(true);
                }
            }
        }
    }

    /**
     * Binds one service to the screen and must run after showLayout, because it uses views created
     * by initUI. It creates a new table adapter, loads the HD image, and refills analyzeTypeList
     * from the service's analysis-type string, keeping only items allowed for its tag, together
     * with their screenshots. It then sorts them by order, sets the share, edit, gallery and task
     * buttons for the mode, draws the overlay and selects the first type.
     */
    public void setData(CloudService cloudService, CloudMod cloudMod, String galleryName, boolean
            canAccept, boolean canCancel, String shareID, String messageId) {

        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;

        mCanAccept = canAccept;
        mCanCancel = canCancel;

        mShareId = shareID;
        mChatMsgId = messageId;

        // Page content width is the screen width minus 16 dp; at density 3 on a 1080-pixel screen
        // that is 1080 - 48 = 1032.
        int wholeContentW = DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 16);
        tableAdapter = new ComonCloudDetailTableRecyAdapter(analyzeTypeList, "", 0.0, mBasicCloudService.tag, mApp.getCloudNodeList(), wholeContentW);
        tableAdapter.setOnItemClickListener(new ComonCloudDetailTableRecyAdapter.OnItemClickListener() {
            @Override
            public void expand(CloudAnalyseEntity entity, List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> fieldsBeans) {
                showExpandTable(entity, fieldsBeans);
            }
        });

        detailViewPager.setAdapter(tableAdapter);

        // Loaded here so showHDImage can draw without another database read.
        mBasicCloudService.imageHDByte = CloudDbManager.getInstance(mContext).getCloudHDImageFromCloud(mBasicCloudService.id, mStrErr);

        analyzeTypeList.clear();

        List<CloudQueryItem> cloudQueryItemList = CloudUtil.getCloudQueryItemsByTag(mBasicCloudService.tag, mApp.getCloudNodeList());

        // Names come from analyzeType_exchange. A name becomes a tab only when it maps to a query
        // item that the tag's own item list also contains.
        String[] cloudAnalyzes = getAnalyzeType(mBasicCloudService.analyzeType_exchange);

        for (int i = 0; i < cloudAnalyzes.length; i++) {

            CloudQueryItem cloudItemUiTemporal = CloudUtil.getCloudQueryItemFromAnalyzeType(cloudAnalyzes[i], mBasicCloudService.tag, mApp.getCloudNodeList());

            if (CollectionUtil.isNotEmpty(cloudQueryItemList) && (cloudItemUiTemporal != null) && cloudQueryItemList.contains(cloudItemUiTemporal)) {
                CloudAnalyseEntity temporal = new CloudAnalyseEntity(cloudItemUiTemporal);

                String imgTableName = CloudUtil.getImgTableName(cloudItemUiTemporal);
                // A failed image load only shows a warning. The type is still added, and showPic
                // then shows the empty placeholder for it.
                if (!CloudDbManager.getInstance(mContext).getCloudImageFromCloud(mBasicCloudService.id, imgTableName, temporal.imageList, mStrErr)) {
                    ToastUtil.showMsg(mContext, "获取" + temporal.showAnalyseName + "结果截图失败：" + mStrErr);
                }

                analyzeTypeList.add(temporal);
            }
        }
        // 按照order排序
        Collections.sort(analyzeTypeList, new Comparator<CloudAnalyseEntity>() {
            @Override
            public int compare(CloudAnalyseEntity o1, CloudAnalyseEntity o2) {
                int order1;
                int order2;
                // Entries without a query item use order 99, so they come after items with lower
                // orders. Subtracting gives ascending order; orders 3 and 1 sort as 1, 3.
                order1 = o1.cloudQueryItem != null ? o1.cloudQueryItem.getOrder() : 99;
                order2 = o2.cloudQueryItem != null ? o2.cloudQueryItem.getOrder() : 99;
                return order1 - order2;
            }
        });
        // Both adapters are told about the in-place refill; tableAdapter also receives the service
        // id and area.
        analyseAdapter.notifyDataSetChanged();

        tableAdapter.updateData(analyzeTypeList, mBasicCloudService.id, mBasicCloudService.mj);

        // Shares awaiting accept or cancel hide the share icon, the tag row and the edit icon, and
        // show the action button instead.
        if (mCanCancel || mCanAccept) {

            shareView.setVisibility(View.INVISIBLE);
            btn_share_oper.setVisibility(View.VISIBLE);

            tagOperLayout.setVisibility(View.GONE);
            tagOperRecylcerView.setVisibility(View.GONE);

            iv_edit.setVisibility(View.GONE);

            btn_share_oper.setText(mCanAccept ? mContext.getResources().getText(R.string.share_cloud_accept_oper) :
                    mContext.getResources().getText(R.string.share_cloud_cancel_oper));

        } else {
            // The share icon shows only for items that did not arrive through a share or a chat
            // message.
            if (TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId)) {
                shareView.setVisibility(View.VISIBLE);
            } else {
                shareView.setVisibility(View.INVISIBLE);
            }
            btn_share_oper.setVisibility(View.GONE);
        }

        // Gallery mode hides the quick-snap and edit buttons; task conversion is hidden in both
        // branches.
        if (mCloudMod == CloudMod.Gallery) {
            iv_gallery.setVisibility(View.GONE);
            task_2_task.setVisibility(View.GONE);

            iv_edit.setVisibility(View.GONE);
        } else {
            iv_gallery.setVisibility(View.VISIBLE);
            task_2_task.setVisibility(View.GONE);

            if (!mCanCancel && !mCanAccept) {
                iv_edit.setVisibility(View.VISIBLE);
            }
        }

        showOverlay();

        // With an empty list, index 0 still works here, because the source and picture refreshes
        // check the list size first.
        refreshCloudDetail(0);
    }

    /**
     * Makes the given index the selected type everywhere: the isSel flags, the strip, the pager,
     * the data source line, the picture for the current segment, the title texts for the mode and
     * the total area. The index is not checked against the list size here.
     */
    public void refreshCloudDetail(int cloudAnalyzeTypeSelIndex) {
        selAnalyzeTypeIndex = cloudAnalyzeTypeSelIndex;

        for (int i = 0; i < analyzeTypeList.size(); i++) {
            CloudAnalyseEntity cloudService = analyzeTypeList.get(i);

            if (i == cloudAnalyzeTypeSelIndex) {
                cloudService.isSel = true;
            } else {
                cloudService.isSel = false;
            }
        }
        analyseAdapter.notifyDataSetChanged();
        detailViewPager.setCurrentItem(cloudAnalyzeTypeSelIndex);
        recycleView_analyze_type.scrollToPosition(cloudAnalyzeTypeSelIndex);

        refreshCloudSource();

        if ((selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX) || (selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX))
            showPic(selAnalyzeModelIndex);
        else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX)
            showHDImage();

        // Normal mode uses the same NO. rule as refreshNameTv and also labels advanced queries. Wy
        // mode shows the number inside the type label. Gallery mode falls back to the gallery name
        // when bh is empty.
        if (mCloudMod == CloudMod.Normal) {
            tv_cloud_type.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setVisibility(View.GONE);
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
                // For a last stored number of 40, bh 41 shows NO.41, while bh 50 shows plain 50
                // with the type label hidden.
                if (StringUtil.isNumeric(mBasicCloudService.bh) && (StringUtil.getInt(mBasicCloudService.bh, 0) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2))) {
                    tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }
            if (mBasicCloudService.tag.contains("基础查询")) {
                tv_cloud_type.setText("基础查询");
            } else if (mBasicCloudService.tag.contains("高级查询")) {
                tv_cloud_type.setText("高级查询");
            } else if (mBasicCloudService.tag.contains("专题")) {
                tv_cloud_type.setText("专题查询");
            } else {
                tv_cloud_type.setText("");
            }
        } else if (mCloudMod == CloudMod.Wy) {
            tv_cloud_num.setVisibility(View.GONE);
            tv_cloud_type.setVisibility(View.VISIBLE);
            tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.VISIBLE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {

                tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
            } else {
                tv_cloud_num.setText(mBasicCloudService.bh);
            }
        }

        // Shows the basic service's area formatted with Constant.DF_CLOUD_RESULT_DISPLAY.
        tvTotalAreas.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    /**
     * Shows the data source of the selected type's query item. The line is hidden when the list is
     * empty, the index is out of range, the item is missing or the source is empty.
     */
    private void refreshCloudSource() {
        String sourceTv = "";
        if (!CollectionUtil.isEmpty(analyzeTypeList) && (selAnalyzeTypeIndex < analyzeTypeList.size())) {
            sourceTv = analyzeTypeList.get(selAnalyzeTypeIndex).cloudQueryItem != null ? analyzeTypeList.get(selAnalyzeTypeIndex).cloudQueryItem.getDatasource() : "";
        }
        if (TextUtils.isEmpty(sourceTv)) {
            tv_source.setVisibility(View.GONE);
        } else {
            tv_source.setVisibility(View.VISIBLE);
            tv_source.setText("数据来源：" + sourceTv);
        }
    }

    /**
     * Maps the three sort states to their header icons: descending, ascending and unsorted.
     */
    private void refreshMjSortTypeView(SortType sortType) {

        switch (sortType) {
            case Desc:
                iv_table_top_right.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_table_top_right.setImageResource(R.mipmap.rise);
                break;
            case None:
                iv_table_top_right.setImageResource(R.mipmap.sort);
                break;
        }
    }

    /**
     * Removes the satellite overlay and clears the field; does nothing when no overlay exists.
     */
    private void dismissSatelliteImagery() {
        if (satelliteImageryLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }
    }

    /**
     * Decodes the file at the analyzeName path, closes the satellite spinner and pins the bitmap
     * to the bounds parsed from locationJson.
     */
    private void showImageGetSatelliteImagery(String cloudId, String analyzeName, String locationJson) {

        Bitmap bitmap = BitmapFactory.decodeFile(analyzeName);
        mProgressSatelliteDialog.dismiss();
        List<MapPos> mapPosList = SatelliteImageryUtil.INSTANCE.getBoundListByJsonLocation(locationJson);
        addBitmapOnMapBySatellite(bitmap, mapPosList);
    }

    /**
     * Uses the same corner and aspect-ratio fitting as addBitmapOnMap, but projects with the map
     * view's base projection, keeps full opacity and stores the result in satelliteImageryLayer.
     * Because the layer has its own field, it can sit on the map alongside bitmapLayer.
     */
    private void addBitmapOnMapBySatellite(Bitmap originBitmap, List<MapPos> boundaryPosList) {
        if (satelliteImageryLayer != null) { // 存在,先移除掉
            ((MainActivity) mContext).getMapView().getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }
        if (CollectionUtil.isEmpty(boundaryPosList))
            return;

        com.garralin.mobile.graphics.Bitmap bitmapBase = BitmapUtils.createBitmapFromAndroidBitmap(originBitmap);
        MapPosVector upperMapPosVector = new MapPosVector();
        ScreenPosVector upperScreenPosVector = new ScreenPosVector();

        ScreenPos leftTopScreenPos = new ScreenPos(0, originBitmap.getHeight());
        ScreenPos rightTopScreenPos = new ScreenPos(originBitmap.getWidth(), originBitmap.getHeight());
        ScreenPos rightBottomScreenPos = new ScreenPos(originBitmap.getWidth(), 0);
        upperScreenPosVector.add(leftTopScreenPos);
        upperScreenPosVector.add(rightTopScreenPos);
        upperScreenPosVector.add(rightBottomScreenPos);

        List<MapPos> resultMapPosList = new ArrayList<>();
        final ArrayList<GeoPoint> resultGeoPointList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(boundaryPosList)) {

            for (MapPos mapPos : boundaryPosList) {

                MapPos temp = PubDef.getPosOnMapFrom84(((MainActivity) mContext).getMapView().getOptions().getBaseProjection(), mapPos);
                resultMapPosList.add(temp);

                GeoPoint gp = PubDef.MapPos84ToGeoPoint(mapPos);
                resultGeoPointList.add(gp);
            }
        }
        // 长宽比
        double boundaryWidth = Math.sqrt(Math.pow(resultMapPosList.get(1).getX() - resultMapPosList.get(0).getX(), 2) + Math.pow(resultMapPosList.get(1).getY() - resultMapPosList.get(0).getY(), 2));
        double boundaryHeight = Math.sqrt(Math.pow(resultMapPosList.get(0).getX() - resultMapPosList.get(3).getX(), 2) + Math.pow(resultMapPosList.get(0).getY() - resultMapPosList.get(3).getY(), 2));
        double originHeight = boundaryWidth * originBitmap.getHeight() / originBitmap.getWidth();
        MapPos leftTopMapPos = resultMapPosList.get(0);
        MapPos rightTopMapPos = resultMapPosList.get(1);
        MapPos rightBottomMapPos = resultMapPosList.get(2);
        MapPos leftBottomMapPos = resultMapPosList.get(3);

        MapPos leftMidPosOnLine = new MapPos(((leftTopMapPos.getX() + leftBottomMapPos.getX()) / 2.0) + (originHeight / boundaryHeight) * (leftTopMapPos.getX() - leftBottomMapPos.getX()) / 2.0,
                ((leftTopMapPos.getY() + leftBottomMapPos.getY()) / 2.0) + (originHeight / boundaryHeight) * (leftTopMapPos.getY() - leftBottomMapPos.getY()) / 2.0);

        MapPos rightTopPosOnLine = new MapPos(((rightTopMapPos.getX() + rightBottomMapPos.getX()) / 2.0) + (originHeight / boundaryHeight) * (rightTopMapPos.getX() - rightBottomMapPos.getX()) / 2.0,
                ((rightTopMapPos.getY() + rightBottomMapPos.getY()) / 2.0) + (originHeight / boundaryHeight) * (rightTopMapPos.getY() - rightBottomMapPos.getY()) / 2.0);

        MapPos rightBottomPosOnLine = new MapPos(((rightTopMapPos.getX() + rightBottomMapPos.getX()) / 2.0) - (originHeight / boundaryHeight) * (rightTopMapPos.getX() - rightBottomMapPos.getX()) / 2.0,
                ((rightTopMapPos.getY() + rightBottomMapPos.getY()) / 2.0) - (originHeight / boundaryHeight) * (rightTopMapPos.getY() - rightBottomMapPos.getY()) / 2.0);

        upperMapPosVector.add(leftMidPosOnLine);
        upperMapPosVector.add(rightTopPosOnLine);
        upperMapPosVector.add(rightBottomPosOnLine);
        BitmapOverlayRasterTileDataSource bitmapOverlay = new BitmapOverlayRasterTileDataSource(1, 18, bitmapBase,
                ((MainActivity) mContext).getMapView().getOptions().getBaseProjection(), upperMapPosVector, upperScreenPosVector);
        satelliteImageryLayer = new RasterTileLayer(bitmapOverlay);
        satelliteImageryLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);

        ((MainActivity) mContext).getMapView().getLayers().add(satelliteImageryLayer);
        zoomToBound(resultGeoPointList, false);
    }

    /**
     * Hides the manager on top of the stack, then rebuilds from scratch. If a layout already
     * exists, destroyLayout resets state and unregisters the receivers; addLayout then attaches
     * the view and the receivers are registered again. A fresh CompositeDisposable replaces a
     * missing or disposed one so newQuickSnap can add to it.
     */
    @Override
    public void showLayout() {
        List<BaseUIMgr> listMgr = mUiMgr.getUIMgrList();
        if (listMgr.size() > 0) {
            listMgr.get(listMgr.size() - 1).hiddenLayout();
        }
        super.showLayout();
        if (rootLayout != null) {

            destroyLayout();
        }

        addLayout();

        if (mAnalyzeTypeChangeBroadcastReceiver == null) {
            initBroadcast();
        }

        if ((compositeDisposable == null) || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    /**
     * Return path from the stack: reattaches the view and the layout listener, applies a type
     * change that arrived while hidden, and clears the result flags. It then re-adds the polygon,
     * point and screenshot layers and restores the saved focus and zoom without animation.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (photo_frame != null && mOnGlobalLayoutListener != null) {
            photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        if (mIsAnalyzeTypeChange) {

            analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
            tableAdapter.notifyDataSetChanged();

            refreshCloudDetail(selAnalyzeTypeIndex);
            if ((selAnalyzeModelIndex == ANALYZE_MODEL_JT_INDEX) || (selAnalyzeModelIndex == ANALYZE_MODEL_THEMATIC_MAP_INDEX))
                showPic(selAnalyzeModelIndex);
            else if (selAnalyzeModelIndex == ANALYZE_MODEL_IMG_INDEX)
                showHDImage();

            mIsAnalyzeTypeChange = false;
        }
        if (mHasNewVipQuery || mIsVipStateChange) {
            mHasNewVipQuery = false;
            mIsVipStateChange = false;
        }
        if ((m_layerPolygon != null)) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if ((m_layerPoint != null)) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(bitmapLayer);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * For an advanced query, back goes to a basic query of the same request that has state 1. That
     * query is reloaded from the database and opened with the same root and mode; a load failure
     * stops with a toast. Otherwise the layout is destroyed and the base back handling runs, and
     * when the stack is then empty the map is shown and the map manager is given state 6.
     */
    @Override
    public void backBtnClick() {

        // 高级查询返回时，切换到已成功的基础查询
        if ((mCloudServiceRoot != null) && (mBasicCloudService != null) && mBasicCloudService.tag.contains("高级查询")) {
            for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                if ((service.tag.contains("基础查询")) && (service.state == 1)) {
                    CloudService advanceQueryService = new CloudService();
                    advanceQueryService.id = service.id;
                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(advanceQueryService, mStrErr)) {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + mStrErr.toString());
                        return;
                    }

                    hiddenLayout();

                    mUiMgr.getCloudServiceDetailMgr2().showLayout();
                    mUiMgr.getCloudServiceDetailMgr2().setData(mCloudServiceRoot, advanceQueryService, mCloudMod, null, false, false, null, null);

                    return;
                }
            }
        }

        destroyLayout();

        ((MainActivity) mContext).showMap();

        ((MainActivity) mContext).hideMap();

        super.backBtnClick();
        if (mUiMgr.getUIMgrList().size() == 0) {
            ((MainActivity) mContext).showMap();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        } else {
            if (mUiMgr.getUIMgrList().size() != 0) {

                List<BaseUIMgr> listMgr = mUiMgr.getUIMgrList();
                if (listMgr.get(listMgr.size() - 1) instanceof SnapDetailMgr) {

                } else if (listMgr.get(listMgr.size() - 1) instanceof DailyTaskPrjTbDetailMgr) {

                } else if (listMgr.get(listMgr.size() - 1) instanceof ConfigTaskTubanDetailMgr) {

                } else if (listMgr.get(listMgr.size() - 1) instanceof ConfigTaskTubanNewDetailMgr) {

                }
            }
        }
    }

    private static final int TAKE_MEDIO = 10003;

    /**
     * Annotated to require camera and fine location permissions under request code 122. Opens the
     * camera screen for the gallery with its folder, ids, current map type and task state. Code 71
     * is passed both as an extra and to startActivityForResult.
     */
    @Permission(value = {android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION}, requestCode = 122)
    public void takeMedia(Gallery gallery) {

        Intent intent = new Intent(mContext, SelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("from_tag", 1);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", gallery.getId());
        intent.putExtra("map_type", ((MainActivity) mContext).getCurMapType());
        intent.putExtra("biz_id", gallery.getBizid());
        intent.putExtra("task_state", gallery.getTaskState());
        intent.putExtra("request_code", 71);
        ((Activity) mContext).startActivityForResult(intent, 71);
    }

    /**
     * Annotated for request code 122; when the permission prompt is cancelled it asks the user to
     * enable the permissions in settings.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照和定位权限，否则该功能无法使用！");
    }

    @PermissionDenied
    public void onDenied() {
    }

    /**
     * Creates a quick snap for this query: a new UUID gallery at the query centre with its WKT
     * shape and request id, a media folder, and creation times in milliseconds. The default name
     * is looked up from the coordinates inside an Observable. On success the gallery is saved and
     * linked to the cloud through missionId, and the camera opens when the old camera flag is set;
     * on error the message is shown. The subscription joins compositeDisposable, so destroyLayout
     * cancels it.
     */
    private void newQuickSnap() {
        final Gallery snap = new Gallery();
        snap.setId(UUID.randomUUID().toString());
        snap.setLon(mBasicCloudService.centerLon);
        snap.setLat(mBasicCloudService.centerLat);
        snap.setShape(JtsUtil.wkbToWkt(mBasicCloudService.shape));
        String vaildRequestId = TextUtils.isEmpty(mBasicCloudService.requestId) ? "" : mBasicCloudService.requestId;
        snap.setRequestId(mBasicCloudService.requestId);
        snap.setEnableDrawShape(false);
        creatSnapDir(snap.getId());

        long time = System.currentTimeMillis();
        snap.setCreatTime(String.valueOf(time));
        snap.setLastModifyTime(String.valueOf(time));

        if (mProgressDialog == null) {
            Common.SetProgressDialog(mProgressDialog = new ProgressDialog(mContext), ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage("请稍后...");

        if (ActivityUtil.isActivityFinishing(mContext))
            return;
        mProgressDialog.show();

        Disposable requestDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                StringBuffer stringBuffer = new StringBuffer();

                boolean hasName = GalleryDbManager.getInstance(mContext).getGalleryName(mApp, snap.getLon(), snap.getLat(), stringBuffer, mStrErr);
                if (hasName) {
                    emitter.onNext(stringBuffer.toString());
                    emitter.onComplete();
                } else {
                    // onError is skipped once the emitter is disposed, for example after
                    // destroyLayout.
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable("获取默认名称失败！" + mStrErr.toString()));
                    }
                }
            }
        }).compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        snap.setName(s);
                        snap.setGalleryName(mBasicCloudService.bh);
                        if (GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(snap, true, mStrErr)) {
                            mBasicCloudService.missionId = snap.getId();
                            CloudDbManager.getInstance(mContext).updateCloud(mBasicCloudService, mStrErr);

                            GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(snap.getBizid(), snap.getId(), snap.getLastModifyTime(), mStrErr);

                            if (Common.IS_OLD_CAMERA) {
                                takeMedia(snap);
                            }

                        } else {
                            ToastUtil.showMsg(mContext, "生成随手拍失败：" + mStrErr.toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, t.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });

        compositeDisposable.add(requestDisposable);
    }

    /**
     * Holds the Rx work tied to this screen. showLayout recreates it when missing or disposed, and
     * destroyLayout disposes it.
     */
    private CompositeDisposable compositeDisposable;

    private NewCloudResultBroadcast mNewCloudResultBroadcast;
    private AnalyzeTypeChangeBroadcastReceiver mAnalyzeTypeChangeBroadcastReceiver;

    /**
     * Creates media/<id> under the gallery folder if it does not exist and makes it the current
     * snap path in FileUtils.
     */
    private void creatSnapDir(String id) {
        File file = new File(SurveyApp.GALLERY_DIR_PATH);
        File fileDate = new File(file.getAbsolutePath() + File.separator + "media" + File.separator + id);
        if (!fileDate.exists()) {
            fileDate.mkdirs();
        }
        FileUtils.setSnap_Path(fileDate.getAbsolutePath());
    }

    /**
     * Points FileUtils at the existing gallery's media folder, creating the folder if absent, then
     * opens the camera when the old camera flag is set.
     */
    private void seeQuickSnap(Gallery snap) {
        File file = new File(SurveyApp.GALLERY_DIR_PATH);
        File fileDate = new File(file.getAbsolutePath() + File.separator + "media" + File.separator + snap.getId());
        if (!fileDate.exists()) {
            fileDate.mkdirs();
        }
        FileUtils.setSnap_Path(fileDate.getAbsolutePath());

        if (Common.IS_OLD_CAMERA) {
            takeMedia(snap);
        }

    }

    /**
     * 接收新云查询结果的广播，涉及当前云查询或其云分析项时刷新
     */
    private class NewCloudResultBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Flags a refresh when any id in the ids extra belongs to a service of this query or,
            // failing that, to an analysis stored under its request id. The refresh runs only
            // while the screen is visible; otherwise the flag stays set until showLayoutFromStack
            // clears it.
            if ((mCloudServiceRoot == null) || (CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices()))) {
                return;
            }
            List<String> cloudIds = intent.getStringArrayListExtra("ids");
            for (CloudService temporalCloudService : mCloudServiceRoot.getCloudServices()) {
                for (String cloudId : cloudIds) {
                    if ((temporalCloudService.id != null) && (cloudId != null) && temporalCloudService.id.equals(cloudId)) {
                        mIsVipStateChange = true;
                    }
                }
            }

            // Analyses are read from the database only when no root service matched.
            if (!mIsVipStateChange) {   // 再从云分析项中查找

                CloudServiceRoot tempralRoot = new CloudServiceRoot();
                tempralRoot.setRequestId(mCloudServiceRoot.getRequestId());
                CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(tempralRoot, mStrErr);

                if (tempralRoot.getCloudServices().size() > 0) {   // 云分析项

                    for (CloudService temporalCloudService : tempralRoot.getCloudServices()) {
                        for (String cloudId : cloudIds) {
                            if ((temporalCloudService.id != null) && (cloudId != null) && temporalCloudService.id.equals(cloudId)) {
                                mIsVipStateChange = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (isVisible() && mIsVipStateChange) {

                refreshCloudServiceRoot();

                mIsVipStateChange = false;
            }
        }
    }
}
