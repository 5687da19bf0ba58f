/*
 * Serves as the shared base for cloud-query detail screens drawn over the map owned by
 * MainActivity, which every map call here reaches by casting mContext. A subclass receives the
 * current CloudService through setData, then initLayer creates the polygon and point layers that
 * showOverlay fills and focusAndZoomToCloud frames using the subclass's screen boxes. The tag
 * strip built by initTagOperRecycler and initCloudTagData either hands the service to another
 * detail manager through mUiMgr or files a new query on the server. The share popup downloads an
 * archive PDF and passes it to a send intent. Accepting or cancelling a share runs network calls
 * on worker threads, reports through the shared mStrErr and mProgressDialog, and ends by updating
 * the chat message and broadcasting "share.oper".
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.adapter.CloudDetailTagOperAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.ClassificationType;
import com.garralin.mobile.layers.ClassificationVectorLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import app.recycler.CommonAdapter;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.functions.Consumer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Subclasses supply the data entry point, four screen boxes used for framing, the archive file
 * name, and the refresh that runs after a query is added or a share is accepted or cancelled.
 * needDestroyToOthers, getDelayTimeInMs and goH5DownloadPdf have defaults that a subclass may
 * override to change switching, framing delay and download behaviour.
 */
public abstract class CloudBaseDetailMgr extends BaseUIMgr {

    CommonAdapter adapter;

    //根布局
    protected ViewGroup rootLayout;

    /**
     * Backing sources for the two layers below. addPolygonOverlay and addPointOverlay clear them
     * before drawing, so each holds only the current service's shapes. destroyLayout nulls them
     * together with their layers, so initLayer must run again before anything is drawn after a
     * destroy.
     */
    protected LocalVectorDataSource m_vdsPolygon;
    protected LocalVectorDataSource m_vdsPoint;
    protected VectorLayer m_layerPolygon;
    protected VectorLayer m_layerPoint;
    /**
     * Marker size handed to MarkerStyleBuilder; because setScaleWithDPI(true) is set next to it,
     * the on-screen size also follows screen density.
     */
    private final float mPointSize = 18f;
    /**
     * Set by initLayer from MainActivity and used for every conversion between geographic and map
     * coordinates in this class; it stays null until initLayer has run.
     */
    protected Projection mProj = null;

    /**
     * Fetched from the application on the first call to locate and reused after that.
     */
    protected MyLocationOverlay myLocationOverlay;

    //影像数据 id 与唯一编号
    protected String dataid_xc = null;
    /**
     * The id pair decides how a new query carries its geometry: when either id is empty,
     * newAddCloudService copies the service's own WKT and shape, and addPolygonOverlay shows its
     * empty-shape toast. destroyLayout resets all four xc fields to null, while hiddenLayout keeps
     * them.
     */
    protected String unique_xc = null;
    //影像位置
    protected String img_Location_xc = null;
    //本地影像路径
    protected String img_localpath_xc = null;

    //相册名称
    protected String mGalleryName;
    protected boolean mCanAccept = false;
    protected boolean mCanCancel = false;

    /**
     * Archive templates for the current service. commonShareAndDownload replaces this list on each
     * share or download click, and the confirm button acts on its first entry.
     */
    List<ArchiveTemplateBean> beanList = new ArrayList<>();

    /**
     * Tag strip contents. initTagOperRecycler and initCloudTagData both clear and refill this same
     * list object when it already exists, rather than assigning a new list.
     */
    protected List<CloudTag> cloudTagList;
    protected RecyclerView tagOperRecylcerView;
    protected CloudDetailTagOperAdapter tagOperAdapter;

    //云服务根对象
    protected CloudServiceRoot mCloudServiceRoot;

    //云服务
    protected CloudService mBasicCloudService;
    protected CloudMod mCloudMod;

    /**
     * Shared error buffer handed to the database and network calls of every operation here.
     * acceptCloud is the only method that clears it with setLength(0) before its own calls.
     */
    protected StringBuffer mStrErr = new StringBuffer();

    /**
     * Created on first need and reused by downloads, new queries and share actions. The title or
     * message set by one operation stays on the dialog until another operation sets its own.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Written on the worker thread by newAddCloudService with the result of addNewCloudQuery.
     */
    protected boolean m_bResult = false;

    //聊天消息id
    protected String mChatMsgId;

    //分享给我的云查询的分享id
    protected String mShareId;
    
    /**
     * Map focus position and zoom level captured by hiddenLayout just before the screen is hidden.
     */
    protected MapPos mCenterPos;
    protected float mZoomLevel;

    /**
     * Must be assigned by the subclass before a share is accepted or cancelled, because
     * afterAcceptShare and afterCancelShare call setEnabled on it without a null check.
     */
    protected Button btn_share_oper;

    private View popView;
    protected PopupWindow popupWindow;
    /**
     * Full-screen share popup built by showSharePopupWindow. The row handlers and the confirm
     * button dismiss it; they can only fire after the popup is shown, which happens after this
     * field is assigned.
     */
    PopupWindow popupShareWindow;

    /**
     * mContext is cast to MainActivity throughout this class, so the context passed here must be
     * that activity.
     */
    public CloudBaseDetailMgr(Context context, ViewGroup layer, UIManager uiMgr) {
        super(context, layer, uiMgr);
    }

    /**
     * Entry point each subclass implements to load a service. The tag-strip handlers call it on
     * other managers with canAccept and canCancel false and with shareId and msgId null.
     */
    public abstract void setData(CloudServiceRoot cloudServiceRoot, CloudService service, CloudMod cloudMod,
                                 String galleryName, boolean canAccept, boolean canCancel, String shareId, String msgId);

    /**
     * Visible only when the root view exists and is VISIBLE; the GONE set by hiddenLayout and the
     * null set by destroyLayout both make this false.
     */
    @Override
    protected boolean isVisible() {
        return rootLayout != null && rootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * When true, switching to another detail manager from the tag strip destroys and removes this
     * one. The default false only hides it, so its layers, fields and xc ids remain for a later
     * return.
     */
    protected boolean needDestroyToOthers() {
        return false;
    }

    /**
     * Unlike hiddenLayout, this drops the root view, clears the xc ids and image paths, and
     * removes both layers from the map while nulling them and their data sources. A later show
     * must rebuild the layout and call initLayer again.
     */
    @Override
    public void destroyLayout() {
        if (rootLayout != null) {
            mUiContainer.removeView(rootLayout);
            rootLayout = null;
        }

        dataid_xc = null;
        unique_xc = null;
        img_Location_xc=null;
        img_localpath_xc=null;
        // Reset here and again at the start of each new query request in newAddCloudService.
        mNeedQueryTime = 0;

        if (m_layerPolygon != null) {
            MainActivity mainAct = (MainActivity) mContext;
            mainAct.getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerPoint != null) {
            MainActivity mainAct = (MainActivity) mContext;
            mainAct.getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
    }

    /**
     * 设置影像位置与本地影像路径
     * @param img_Location_xc 影像位置
     * @param img_localPath 本地文件路径
     */
    public void setXcLocAndImg(String img_Location_xc, String img_localPath){
        // Values stored here survive hiddenLayout but are cleared by destroyLayout; the
        // history-photo tag copies them to CloudHistoryImgMgr before this screen is hidden or
        // destroyed.
        this.img_localpath_xc = img_localPath;
        this.img_Location_xc=img_Location_xc;
        Log.d("iquery", "setXcLocAndImg: xclocation: " + img_Location_xc + ", imgLocalPath: " + img_localPath);
    }
    public void setXcUnique(String dataid, String unique){
        // Both ids must be non-empty to count as set; newAddCloudService and addPolygonOverlay
        // test them with TextUtils.isEmpty.
        this.dataid_xc=dataid;
        this.unique_xc=unique;
        Log.d("iquery", "setXcUnique: dataid: " + dataid + ", unique: " + unique);
    }

    /**
     * Hides without tearing down: the layers leave the map but keep their references and data, so
     * they can be added back later, and the current focus and zoom are saved into mCenterPos and
     * mZoomLevel.
     */
    @Override
    public void hiddenLayout() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);


        }
        if (m_layerPoint != null) {
            MainActivity mainAct = (MainActivity) mContext;
            mainAct.getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            MainActivity mainAct = (MainActivity) mContext;
            mainAct.getMapView().getLayers().remove(m_layerPolygon);
        }

        // Read after the layers are removed; mContext must be MainActivity here as everywhere else
        // in this class.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    protected abstract void refreshCloudServiceRoot();

    /**
     * Must run before showOverlay, since the overlay methods call clear and add on the two sources
     * without null checks. Calling it again creates new sources and layers and adds them to the
     * map beside any that are already there.
     */
    protected void initLayer() {
        mProj = ((MainActivity) mContext).getProjection();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // Terrain-classified layers are used only when both IS_WGS84 and SHOW_TERRAIN are set;
        // with either flag off, plain vector layers are built over the same sources.
        if (Common.IS_WGS84 && Common.SHOW_TERRAIN) {
            m_layerPolygon = new ClassificationVectorLayer(m_vdsPolygon, ClassificationType.Classification_Terrain);
            m_layerPoint = new ClassificationVectorLayer(m_vdsPoint, ClassificationType.Classification_Terrain);
        } else {
            m_layerPolygon = new VectorLayer(m_vdsPolygon);
            m_layerPoint = new VectorLayer(m_vdsPoint);
        }
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
    }

    /**
     * Each share row follows one pattern: select the row, check the required app, the network and
     * the online login, clear the selection and stop at the first failed check, then reveal
     * ly_refresh and call commonShareAndDownload. The type code passed on (0 for the archive row,
     * 1 and 2 for the two chat rows) later picks the share target in sharePdf.
     */
    protected void showSharePopupWindow(View anchor) {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        popView = popupView;
        ImageView iv_share_archive = (ImageView) popupView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popupView.findViewById(R.id.ly_share_archive);
        // The archive row starts hidden, as does the download row further down, so only the two
        // chat rows and the gallery row can be tapped when the popup opens.
        ly_share_archive.setVisibility(View.GONE);
        View ly_share_weixin = popupView.findViewById(R.id.ly_share_weixin);
        View ly_share_qq = popupView.findViewById(R.id.ly_share_qq);


        ly_share_weixin.setSelected(false);
        ly_share_qq.setSelected(false);

        LinearLayout pop_ll_download = (LinearLayout) popupView.findViewById(R.id.pop_ll_download);
        ImageView iv_share_gallery = (ImageView) popupView.findViewById(R.id.iv_share_gallery);

        View ly_share_gallery = popupView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popupView.findViewById(R.id.ly_refresh);
        View ly_template = popupView.findViewById(R.id.ly_template);
        RecyclerView recycler_view_refresh = (RecyclerView) popupView.findViewById(R.id.recycler_view_share);

        // The list inside the popup scrolls vertically; commonShareAndDownload makes it visible
        // once the templates are ready.
        recycler_view_refresh.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        Button btn_confirm = popupView.findViewById(R.id.btn_confirm);

        ly_share_archive.setSelected(false);

        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_ll_download.setSelected(false);
                ly_share_archive.setSelected(true);
                // Network is checked before login, so an offline device reports the network toast
                // even when the login is also offline.
                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    ly_share_archive.setSelected(false);

                    return;
                }
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    ly_share_archive.setSelected(false);
                    return;
                }

                // Passes when any one of the listed package names is installed; with none
                // installed the row is deselected and no template is fetched.
                if (FileShareDialog.isInstallApp(mContext, "com.tencent.mobileqq") || FileShareDialog.isInstallApp(mContext, "com.tencent.mobileqq")
                        || FileShareDialog.isInstallApp(mContext, "com.tencent.mm") || FileShareDialog.isInstallApp(mContext, "com.tencent.minihd.qq")) {
                    // 已安装
                    ly_refresh.setVisibility(View.VISIBLE);
                    ly_template.setVisibility(View.GONE);
                    // isShare true with type 0, so sharePdf later leaves the intent without an
                    // explicit component and the chooser lists every app that accepts it.
                    commonShareAndDownload(ly_refresh, ly_share_archive, ly_template, recycler_view_refresh, btn_confirm, true, 0);
                } else {
                    // 未安装
                    ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    ly_share_archive.setSelected(false);
                    return;
                }


            }
        });

        ly_share_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The install check comes first and returns without touching any selection, so a
                // missing app leaves the earlier selection in place.
                if (FileShareDialog.isInstallApp(mContext, "com.tencent.mm")) {
                    ly_share_weixin.setSelected(true);
                    ly_share_qq.setSelected(false);
                    pop_ll_download.setSelected(false);

                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "您暂未安装微信，请先下载，再分享");
                    return;
                }

                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    ly_share_weixin.setSelected(false);

                    return;
                }

                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    ly_share_weixin.setSelected(false);
                    return;
                }

                ly_refresh.setVisibility(View.VISIBLE);
                ly_template.setVisibility(View.GONE);

                // isShare true with type 1, which sharePdf maps to one fixed share activity.
                commonShareAndDownload(ly_refresh, ly_share_weixin, ly_template, recycler_view_refresh, btn_confirm, true, 1);
            }
        });

        ly_share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the row above, checked against a different package and passing type
                // 2 to commonShareAndDownload.
                if (FileShareDialog.isInstallApp(mContext, "com.tencent.mobileqq")) {
                    ly_share_weixin.setSelected(false);
                    ly_share_qq.setSelected(true);
                    pop_ll_download.setSelected(false);

                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "您暂未安装QQ，请先下载，再分享");
                    return;
                }

                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    ly_share_qq.setSelected(false);

                    return;
                }

                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    ly_share_qq.setSelected(false);
                    return;
                }

                ly_refresh.setVisibility(View.VISIBLE);
                ly_template.setVisibility(View.GONE);

                commonShareAndDownload(ly_refresh, ly_share_qq, ly_template, recycler_view_refresh, btn_confirm, true, 2);
            }
        });

        pop_ll_download.setVisibility(View.GONE);
        // Passes isShare false, so the confirm button leads to goH5DownloadPdf instead of a file
        // download and send intent.
        pop_ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_share_archive.setSelected(false);
                pop_ll_download.setSelected(true);
                ly_share_weixin.setSelected(false);
                ly_share_qq.setSelected(false);
                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    pop_ll_download.setSelected(false);
                    return;
                }

                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    pop_ll_download.setSelected(false);
                    return;
                }

                ly_refresh.setVisibility(View.VISIBLE);
                ly_template.setVisibility(View.GONE);

                commonShareAndDownload(ly_refresh, pop_ll_download, ly_template, recycler_view_refresh, btn_confirm, false, 0);

            }
        });


        // Dismisses the popup and opens ShareActivity with the service's request id, request time
        // and bh; mBasicCloudService must be set by then.
        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();

                ShareActivity.start(mContext, 2, mBasicCloudService.requestId, 0, mBasicCloudService.requestTime, mBasicCloudService.bh);
            }
        });

        // Tapping anywhere on the popup's root view closes it, since the view fills the whole
        // window.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
            }
        });


        // 创建并显示PopupWindow
        popupShareWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);

        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Sends the file at path through a system chooser; the file is exposed as a FileProvider
     * content URI and the receiver is granted read access to it.
     */
    private void sharePdf(String path) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(mContext, PhotoPickerActivity.FILE_PROVIDER_AUTHORITY, new File(path));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        shareIntent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        Intent chooser = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(chooser);
    }

    /**
     * Maps the type code to an explicit component: 2 and 1 each pick one app's share activity,
     * while any other value, such as 0 from the archive row, leaves the intent open to every
     * matching app in the chooser. A null path sends the intent without EXTRA_STREAM.
     */
    protected void sharePdf(String path, int type) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if (path != null) {
            // 分享资源所在路径
            Uri uri = FileProvider.getUriForFile(mContext, PhotoPickerActivity.FILE_PROVIDER_AUTHORITY, new File(path));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // FLAG_GRANT_READ_URI_PERMISSION lets the target read the content URI, and
        // FLAG_ACTIVITY_NEW_TASK allows the start from a context that may not be an activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("*/*");
        if(type ==2){
            ComponentName comp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
            shareIntent.setComponent(comp);
        }else if(type==1){
            ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
            shareIntent.setComponent(comp);
        }
        Intent qq = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(qq);

    }




    /**
     * Loads the template list on a worker thread, then on the UI thread shows the confirm button
     * whose click downloads with the first template. When the service has no templates, sharing
     * still proceeds with one template built from the service itself, while downloading stops with
     * a toast and resets the tapped row.
     */
    private void commonShareAndDownload(View ly_refresh, View share_view, View ly_template, RecyclerView recyclerView, Button btn_confirm, Boolean isShare, int type) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                beanList = mBasicCloudService.dalist;

                // A null list and an empty list take the same branch.
                if (beanList == null || beanList.size() <= 0) {
                    if(isShare){
                        beanList = new ArrayList<>();
                        ArchiveTemplateBean bean = new ArchiveTemplateBean();
                        // The synthesized template has an empty id, which downloadCloudPdf passes
                        // on to the archive download; bh, tag, WKT and centre come from the
                        // current service, and regionName is copied only when it is present.
                        bean.setId("");

                        bean.setBh(mBasicCloudService.bh);
                        bean.setTag(mBasicCloudService.tag);
                        bean.setGroupName("");
                        bean.setWkt(mBasicCloudService.wkt);

                        bean.setCenterLat(mBasicCloudService.centerLat);
                        bean.setCenterLon(mBasicCloudService.centerLon);

                        if (mBasicCloudService.regionName != null) {
                            bean.setRegionName(mBasicCloudService.regionName);
                        }

                        beanList.add(bean);
                    }else{
                        // UI work is posted back to the main thread because this code runs on the
                        // worker started above.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ly_refresh != null) {
                                    ly_refresh.setVisibility(View.GONE);
                                }
                                if (share_view != null) {
                                    share_view.setSelected(false);
                                }
                                ToastUtil.showMsg(mContext, "暂无生成档案百科的模板");
                            }
                        });
                        return;
                    }
                }

                //直接使用第一个模板
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ly_refresh != null) {
                            ly_refresh.setVisibility(View.GONE);
                        }


                        if(btn_confirm!=null){
                            btn_confirm.setVisibility(View.VISIBLE);
                            // Each call replaces the previous listener, so the confirm button acts
                            // on the row that was tapped last, with that row's isShare and type.
                            btn_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The download starts before the popup is dismissed; its
                                    // progress dialog and toasts are tied to mContext, not to the
                                    // popup.
                                    downloadCloudPdf(beanList.get(0), isShare, type);

                                    popupShareWindow.dismiss();
                                }
                            });
                        }

                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                });


            }
        });
    }

    /**
     * For sharing, the archive is downloaded into a fresh timestamped folder and then handed to
     * sharePdf with the row's type code. Example: for requestId r1 at time t in milliseconds the
     * file is written to CLOUD_PATH/archive/r1/t/ followed by getSharePdfFileName(bean).
     */
    protected void downloadCloudPdf(ArchiveTemplateBean bean, Boolean isShare, int type) {
        if(!isShare){
            goH5DownloadPdf(bean);
            return;
        }
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext);

        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        // Checked after the dialog is configured but before it is shown; if the activity is
        // finishing, no folder is touched and nothing is downloaded.
        if (ActivityUtil.isActivityFinishing(mContext))
            return;
        mProgressDialog.show();
        String fileName = getSharePdfFileName(bean);

        // The request folder path ends with a separator, so the timestamp below can be appended
        // directly.
        final String filePath = SurveyApp.CLOUD_PATH + File.separator + "archive" + File.separator + this.mBasicCloudService.requestId + File.separator;
        File file = new File(filePath);

        // FileUtil.deleteAllFilesOfDir is applied to the request folder before the new timestamped
        // subfolder is made, so the new file is written after that cleanup.
        FileUtil.deleteAllFilesOfDir(file, false);

        if (!file.exists()) {
            file.mkdirs();
        }

        // A subfolder named by the current millisecond time keeps this download's file apart from
        // others in the same request folder.
        String timeStr = filePath + new Date().getTime() + File.separator;
        File time = new File(timeStr);
        if (!time.exists()) {
            time.mkdirs();
        }

        // Any file already at the target path is deleted before the download writes there.
        File pdfFile = new File(timeStr + fileName);
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread; the result flag and the file length are read back on
                // the UI thread below.
                boolean success = mApp.getSurveyLogic().downloadCloudArchiveByRequestId(pdfFile, mBasicCloudService.requestId, bean.getId(), mStrErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed only if it is still showing, since it may have
                        // been closed elsewhere meanwhile.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        if (success) {
                            // A reported success with a zero-length file is shown as an empty
                            // download and is not shared.
                            if(pdfFile.length()==0){
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                            }else{
                                sharePdf(timeStr + fileName, type);
                            }
                        } else {
                            // The failure toast appends whatever mStrErr holds at this point.
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！"+ mStrErr.toString());
                        }

                    }
                });
            }
        });
    }

    /**
     * File name placed inside the timestamped folder; it is appended to the folder path as
     * returned.
     */
    protected abstract String getSharePdfFileName(ArchiveTemplateBean bean);

    /**
     * The default body does nothing, so the download row has no effect unless a subclass overrides
     * this method.
     */
    protected void goH5DownloadPdf(ArchiveTemplateBean bean) {
    }

    /**
     * The _Bound pair gives the screen box that zoomToBound fits the service into; the _Center
     * pair gives the box zoomToCenter measures to size its geographic span.
     */
    protected abstract ScreenPos getMaxScreenPos_Bound();

    protected abstract ScreenPos getMinScreenPos_Bound();

    protected abstract ScreenPos getMaxScreenPos_Center();

    protected abstract ScreenPos getMinScreenPos_Center();
    private int mNeedQueryTime = 0;


    //云查询点位
    protected void showOverlay() {
        // Requires initLayer to have run and mBasicCloudService to be set, because the overlay
        // methods use both directly.
        addCloudOverlay();
        //定位到点位中心区域
        focusAndZoomToCloud();
    }

    /**
     * Prefers framing all of the service's points; only when MapUtil returns null does it recentre
     * on the stored centre, keeping the current zoom and moving with zero duration.
     */
    protected void focusAndZoomToCloud() {
        ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(mBasicCloudService);
        if (pointList != null) {
            zoomToBound(pointList, false);
        } else if (mBasicCloudService != null) {
            // In GCJ-02 mode the WGS84 centre is shifted before it is placed on the map; otherwise
            // the stored latitude and longitude are used as they are.
            if (mApp.is_gcj02) {
                ((MainActivity) mContext).getMapView().setFocusPos(
                        PubDef.getPosOnMapFrom84(mProj, GCJ02Util.gps84ToGcj02(mBasicCloudService.centerLat, mBasicCloudService.centerLon)), 0f);
            } else {
                PubDef.GwPoint centerPoint = new PubDef.GwPoint();
                centerPoint.dLat = mBasicCloudService.centerLat;
                centerPoint.dLon = mBasicCloudService.centerLon;

                ((MainActivity) mContext).getMapView().setFocusPos(
                        PubDef.getPosOnMapFrom84(mProj, PubDef.GwPointToMapPos84(centerPoint)), 0f);
            }
        }
    }

    /**
     * Type 1 draws a marker plus a polygon with one fill value; type 2 draws only a polygon with
     * another fill value. Any other type draws nothing and does not clear the layers, so earlier
     * shapes stay on the map.
     */
    private void addCloudOverlay() {
        if (mBasicCloudService.type == 1) {//点位
            addPointOverlay(mBasicCloudService);
            addPolygonOverlay(mBasicCloudService, 0x00FF0000, 0xFFFFA500);
        } else if (mBasicCloudService.type == 2) {//面
            addPolygonOverlay(mBasicCloudService, 0x00FF0000, 0xFFFF0000);
        }

    }

    /**
     * Clears the polygon source first, so only this service's shape remains. Stored WKB is parsed
     * for areas and for points with isCoorTrans 0, while points with isCoorTrans 1 get a
     * synthesized circle; other combinations leave the layer empty. Every resulting polygon gets
     * metadata "cloud" set to service.id, and the first one becomes service.overlay.
     */
    private void addPolygonOverlay(CloudService service, int lineColor, int fillColor) {
        m_vdsPolygon.clear();

        // With no shape the layer stays empty, except for the circle branch, which never reads
        // shape. The toast appears only when the xc id pair is incomplete; with both ids set, the
        // missing shape is silent.
        if (service.shape == null && !(service.type == 1 && service.isCoorTrans == 1)) {
            if (TextUtils.isEmpty(unique_xc) || TextUtils.isEmpty(dataid_xc)) {
                ToastUtil.showMsg(mContext, "图斑数据为空");
            }
            return;
        }

        if ((service.type == 1 && service.isCoorTrans == 0) || service.type == 2) {
            WKBReader wkbReader = new WKBReader();
            Geometry geo = null;
            try {
                // A shape the WKB reader cannot parse shows the reader's message and leaves the
                // layer empty, since it was cleared above.
                geo = wkbReader.read(service.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            //绘制多边形
            List<Polygon> polyList = null;

            // GCJ-02 mode uses the shifted converter so the polygon lines up with the rest of the
            // map in that mode.
            if (mApp.is_gcj02) {
                polyList = MapUtil.getGcj02PolygonListFromGeom(mProj, geo, null, lineColor, fillColor);
            } else {
                polyList = MapUtil.getPolygonListFromGeom(mProj, geo, null, lineColor, fillColor);
            }

            if (polyList != null && polyList.size() > 0) {
                for (Polygon polygon : polyList) {
                    m_vdsPolygon.add(polygon);
                    // Tags each polygon with the service id under the key "cloud", the same key
                    // addPointOverlay puts on the marker.
                    polygon.setMetaDataElement("cloud", new Variant(service.id));
                }
                // Only the first polygon is kept on the service, even when the geometry yields
                // several.
                service.overlay = polyList.get(0);
            }
        } else if (service.type == 1 && service.isCoorTrans == 1) {
            // The centre becomes integer microdegrees by truncation; for example a latitude of
            // 30.1234567 becomes 30123456.
            GeoPoint centerPoint = new GeoPoint((int) (service.centerLat * 1E6), (int) (service.centerLon * 1E6));
            MapPos mapPoint = PubDef.GeoPointToMapPosMec(centerPoint);

            // The value Spatialcalculate.getDistOnMap returns for this centre and 200 serves as
            // the circle's radius in the coordinates of mapPoint.
            float radius = Spatialcalculate.getDistOnMap(centerPoint, 200f);
            // The step is 0.05π radians, which is 9 degrees, so the loop from one step up to 2π
            // gives about 40 vertices. sin feeds x and cos feeds y, so the first vertex sits 9
            // degrees clockwise from straight up.
            double addedLonLatDelta = Math.PI * 0.05;
            List<MapPos> mapPoints = new ArrayList<MapPos>();
            for (double addedLonLat = addedLonLatDelta; addedLonLat <= Math.PI * 2; addedLonLat += addedLonLatDelta) {
                MapPos mapPos = new MapPos(mapPoint.getX() + Math.sin(addedLonLat) * radius, mapPoint.getY() + Math.cos(addedLonLat) * radius);
                // Each vertex is converted with PubDef.MapPosMecToPos84 before it becomes a JTS
                // coordinate.
                mapPoints.add(PubDef.MapPosMecToPos84(mapPos));
            }

            Coordinate[] coords = new Coordinate[mapPoints.size() + 1];
            for (int i = 0; i < mapPoints.size(); i++) {
                coords[i] = new Coordinate(mapPoints.get(i).getX(), mapPoints.get(i).getY());
            }
            // JTS builds a linear ring only from a closed sequence, so the first coordinate is
            // repeated as the last; 40 vertices give an array of 41.
            coords[mapPoints.size()] = coords[0];

            GeometryFactory gf = new GeometryFactory();
            Geometry geo = gf.createPolygon(gf.createLinearRing(coords), null);
            // The polygon is written as WKT, passed through GeometryUtil.wktShapeReplaceSRID and
            // read back before drawing; a read failure shows its message and leaves the layer
            // empty.
            String wkt = geo.toText();
            WKTReader wktReader = new WKTReader();
            try {
                geo = wktReader.read(GeometryUtil.wktShapeReplaceSRID(wkt));
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            //绘制多边形
            List<Polygon> polyList = null;

            if (mApp.is_gcj02) {
                polyList = MapUtil.getGcj02PolygonListFromGeom(mProj, geo, null, lineColor, fillColor);
            } else {
                polyList = MapUtil.getPolygonListFromGeom(mProj, geo, null, lineColor, fillColor);
            }

            if (polyList != null && polyList.size() > 0) {
                for (Polygon polygon : polyList) {
                    m_vdsPolygon.add(polygon);
                    polygon.setMetaDataElement("cloud", new Variant(service.id));
                }
                service.overlay = polyList.get(0);
            }
        }
    }

    /**
     * Clears the point source first, so a single marker at the service's centre remains; in GCJ-02
     * mode the centre is shifted before it is converted to map coordinates.
     */
    private void addPointOverlay(CloudService service) {
        m_vdsPoint.clear();

        GeoPoint ptCloud = new GeoPoint((int) (service.centerLat * 1E6), (int) (service.centerLon * 1E6));
        if (mApp.is_gcj02)
            ptCloud = GCJ02Util.gps84ToGcj02Geo(ptCloud);
        //构建点标注样式
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        // The marker bitmap comes from a drawable resource converted by PubDef.resIdToGwBitmap.
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(mPointSize);

        MapPos mapPoint = PubDef.getPosOnMapFromGeoPoint(mProj, ptCloud);
        Marker marker = new Marker(mapPoint, markerStyleBuilder.buildStyle());
        m_vdsPoint.add(marker);
        // Carries the same "cloud" key and service id as the polygons drawn for this service.
        marker.setMetaDataElement("cloud", new Variant(service.id));
    }

    /**
     * Delay before zoomToBound applies its fit. The default 0 still defers the move, because the
     * timer fires on another scheduler and the result is observed on the main thread.
     */
    protected long getDelayTimeInMs() {
        return 0;
    }

    /**
     * Frames ptCloud at the given level. The zoom is applied first with no animation, so
     * screenToMap measures the subclass's center box at that level; a box of the same geographic
     * span is then centred on ptCloud and fitted through zoomToBound.
     */
    protected void zoomToCenter(GeoPoint ptCloud, float level, boolean anim) {
        MapView mapView = ((MainActivity) mContext).getMapView();
        mapView.setZoom(level, 0.0f);

        mapView = ((MainActivity) mContext).getMapView();
        ScreenPos screenPos_min = getMinScreenPos_Center();
        ScreenPos screenPos_max = getMaxScreenPos_Center();
        MapPos mapPos_min = mapView.screenToMap(screenPos_min);
        MapPos mapPos_max = mapView.screenToMap(screenPos_max);

        GeoPoint pt_min = PubDef.getGeoPointFromPosOnMap(mProj, mapPos_min);
        GeoPoint pt_max = PubDef.getGeoPointFromPosOnMap(mProj, mapPos_max);

        // Example: if the measured box spans 10000 microdegrees of latitude, the half-span is
        // 5000, so for a centre latitude of 30500000 the corners get 30505000 and 30495000.
        // Longitudes use their own half-span in the same way, and integer division drops an odd
        // remainder.
        GeoPoint newPt_min = new GeoPoint(ptCloud.getLatitudeE6() + Math.abs(pt_max.getLatitudeE6() - pt_min.getLatitudeE6()) / 2, ptCloud.getLongitudeE6() - Math.abs(pt_max.getLongitudeE6() - pt_min.getLongitudeE6()) / 2);
        GeoPoint newPt_max = new GeoPoint(ptCloud.getLatitudeE6() - Math.abs(pt_max.getLatitudeE6() - pt_min.getLatitudeE6()) / 2, ptCloud.getLongitudeE6() + Math.abs(pt_max.getLongitudeE6() - pt_min.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> aList = new ArrayList<>();
        aList.add(newPt_min);
        aList.add(newPt_max);

        zoomToBound(aList, anim);
    }


    /**
     * Fits a list of WGS84 points into the subclass's _Bound screen box, padding the bounds on
     * every side and moving the map on the main thread after getDelayTimeInMs.
     */
    protected void zoomToBound(ArrayList<GeoPoint> aList, boolean anim) {
        // The points are shifted to GCJ-02 first in that mode, so the bounds are computed in the
        // same system as the map.
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> list = new ArrayList<GeoPoint>();
            for (GeoPoint pt : aList) {
                GeoPoint ptTemp = GCJ02Util.gps84ToGcj02Geo(pt);
                list.add(ptTemp);
            }
            aList = list;
        }

        com.garralin.mobile.core.MapBounds mapBounds = MapUtil.getMapBounds(mProj, aList);
        MapPos mapPos_min = mapBounds.getMin();
        MapPos mapPos_max = mapBounds.getMax();

        // Pads by a tenth of the width and height on each side, so each axis grows by 20%. For
        // example, x from 1000 to 2000 gives an offset of 100 and a padded range of 900 to 2100.
        double xOfs = (mapPos_max.getX() - mapPos_min.getX()) / 10;
        double yOfs = (mapPos_max.getY() - mapPos_min.getY()) / 10;
        mapPos_min = new MapPos(mapPos_min.getX() - xOfs, mapPos_min.getY() - yOfs);
        mapPos_max = new MapPos(mapPos_max.getX() + xOfs, mapPos_max.getY() + yOfs);

        LogUtils.i("zoomtest", "min mappos: " + mapPos_min.getX() + ", " + mapPos_min.getY());
        LogUtils.i("zoomtest", "max mappos: " + mapPos_max.getX() + ", " + mapPos_max.getY());

        // Captured as final so the deferred callback uses the padded bounds computed now.
        final MapBounds mapBounds_ex = new MapBounds(mapPos_min, mapPos_max);

        // The screen box is read when the timer fires rather than now, so a subclass layout that
        // settles during the delay is used; anim picks a 0.5 second move, otherwise the map jumps
        // at once.
        Observable.timer(getDelayTimeInMs(), TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                ScreenPos screenPos_min = getMinScreenPos_Bound();
                ScreenPos screenPos_max = getMaxScreenPos_Bound();
                com.garralin.mobile.core.ScreenBounds screenBounds = new ScreenBounds(screenPos_min, screenPos_max);

                LogUtils.i("zoomtest", "min screenpos: " + screenPos_min.getX() + ", " + screenPos_min.getY());
                LogUtils.i("zoomtest", "max screenpos: " + screenPos_max.getX() + ", " + screenPos_max.getY());

                MapView mapView = ((MainActivity) mContext).getMapView();
                mapView.moveToFitBounds(mapBounds_ex, screenBounds, false, anim == true ? 0.5f : 0f);
            }
        });
    }

    /**
     * Returns false only when no position is known (warning type 3), with a toast when
     * showSpeSignal is set. Warning type 1 shows a stale-position toast but still centres the map
     * on the last location at zoom 16.
     */
    protected boolean locate(boolean showSpeSignal) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        // LocUtil.locate writes its warning code into this holder, which is read below.
        AtomicInteger locWarnType = new AtomicInteger();
        LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000, mApp.getGaodedLocationTime(), 200, locWarnType);

        Log.i("setLocate", "locWarnType:" + locWarnType);

        if (locWarnType.get() == 3) {//尚未定位到位置
            if (showSpeSignal)
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            return false;
        } else if (locWarnType.get() == 1) {
            if (showSpeSignal)
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        }

        // Centring goes through zoomToCenter, which frames the location within the subclass's
        // center box rather than just moving the focus.
        zoomToCenter(myLocationOverlay.getMyLocation(), 16.0f, false);

        return true;
    }

    /**
     * 初始化标签数据：排序并插入历史照片标签
     */
    protected void initCloudTagData() {
        // Builds the list from the node tree, ranks it by keyword, inserts the history-photo tag
        // and marks the tag that matches the current service as selected; mBasicCloudService must
        // be set before this runs.
        List<CloudTag> list = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
        if (cloudTagList == null) {
            cloudTagList = new ArrayList<>();
        } else {
            cloudTagList.clear();
        }

        // A null result from CloudUtil leaves the list empty, and the history-photo tag below
        // becomes its only entry.
        if (list != null) {
            cloudTagList.addAll(list);
        }

        // 对 cloudTagList 进行排序：基础、省级高级、历年现状、时序影像、高级查询、多年现状
        Collections.sort(cloudTagList, new Comparator<CloudTag>() {
            @Override
            public int compare(CloudTag tag1, CloudTag tag2) {
                // 如果 tag1 是“基础”，则排在前面
                if (tag1.getTag() != null && tag1.getTag().contains("基础")) {
                    return tag2.getTag() != null && tag2.getTag().contains("基础") ? 0 : -1;
                }
                // 如果 tag2 是“基础”，则排在前面
                if (tag2.getTag() != null && tag2.getTag().contains("基础")) {
                    return 1;
                }

                // 如果 tag1 是“省级高级”，则排在前面
                if (tag1.getTag() != null && tag1.getTag().contains("省级高级")) {
                    return tag2.getTag() != null && tag2.getTag().contains("省级高级") ? 0 : -1;
                }
                // 如果 tag2 是“省级高级”，则排在前面
                if (tag2.getTag() != null && tag2.getTag().contains("省级高级")) {
                    return 1;
                }

                // 如果 tag1 是“历年现状”，则排在前面
                if (tag1.getTag() != null && tag1.getTag().contains("历年现状")) {
                    return tag2.getTag() != null && tag2.getTag().contains("历年现状") ? 0 : -1;
                }
                // 如果 tag2 是“历年现状”，则排在前面
                if (tag2.getTag() != null && tag2.getTag().contains("历年现状")) {
                    return 1;
                }


                // 如果 tag1 是“时序影像”，则排在前面
                if (tag1.getTag() != null && tag1.getTag().contains("时序影像")) {
                    return tag2.getTag() != null && tag2.getTag().contains("时序影像") ? 0 : -1;
                }
                // 如果 tag2 是“时序影像”，则排在前面
                if (tag2.getTag() != null && tag2.getTag().contains("时序影像")) {
                    return 1;
                }

                // 如果 tag1 是“高级查询”，则排在前面
                if (tag1.getTag() != null && tag1.getTag().contains("高级查询")) {
                    return tag2.getTag() != null && tag2.getTag().contains("高级查询") ? 0 : -1;
                }
                // 如果 tag2 是“高级查询”，则排在前面
                if (tag2.getTag() != null && tag2.getTag().contains("高级查询")) {
                    return 1;
                }

                // 如果 tag1 是“多年现状”，则排在前面
                if (tag1.getTag() != null && tag1.getTag().contains("多年现状")) {
                    return tag2.getTag() != null && tag2.getTag().contains("多年现状") ? 0 : -1;
                }
                // 如果 tag2 是“多年现状”，则排在前面
                if (tag2.getTag() != null && tag2.getTag().contains("多年现状")) {
                    return 1;
                }


                // 如果两个元素的 tag 都不含以上关键字，则保持它们的相对顺序不变
                return 0;
            }
        });



        // The history-photo tag goes right after the first tag whose name starts with "时序", or at
        // the end when none does. For [基础, 省级高级, 历年现状, 时序影像, 高级查询] the index is 3, so it is
        // inserted at 4, before 高级查询.
        if(cloudTagList!=null) {
            int imgIndex = getMultiTemproralImgTagIndex(cloudTagList);
            CloudTag lishTag = new CloudTag();
            lishTag.setTag("历史照片");
            if(imgIndex!=-1){
                cloudTagList.add(imgIndex + 1, lishTag);
            }else{
                cloudTagList.add(lishTag);
            }
        }

        if(cloudTagList!=null){
            // Only tags whose name equals the service's tag are selected and the rest are cleared,
            // so a service tag that matches no entry leaves nothing selected.
            for (CloudTag cloudTag : cloudTagList) {
                if(cloudTag.getTag().equals(mBasicCloudService.tag)){
                    cloudTag.setSel(true);
                }else{
                    cloudTag.setSel(false);
                }
            }
        }

    }

    /**
     * Returns the index of the first tag starting with "时序", or -1 for a null or empty list or
     * when no tag matches.
     */
    private int getMultiTemproralImgTagIndex(List<CloudTag> arr) {
        if(CollectionUtil.isEmpty(arr)){
            return -1;
        }

        int index = -1;
        for (int i = 0; i < arr.size(); i++) {
            CloudTag t = arr.get(i);
            if(t.getTag()!=null && t.getTag().startsWith("时序")){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Sets up the horizontal strip with a 7 dp transparent gap and an emptied tag list, then
     * routes clicks. Because it clears the list, it must run before initCloudTagData fills it; run
     * afterwards, it would empty the strip.
     */
    protected void initTagOperRecycler() {
        tagOperRecylcerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        tagOperRecylcerView.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.HORIZONTAL,
                mContext.getResources().getColor(R.color.transpant),
                DensityUtil.dip2px(mContext, 7)));

        if (cloudTagList == null) {
            cloudTagList = new ArrayList<>();
        } else {
            cloudTagList.clear();
        }


        tagOperAdapter = new CloudDetailTagOperAdapter(cloudTagList, new ArrayList<>());
        tagOperAdapter.setOnItemClickListener(new CloudDetailTagOperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CloudTag tag, CloudService cloudService) {
                // Taken before any hide or destroy, so the checks below compare against the screen
                // that was on top when the tag was tapped.
                BaseUIMgr topUIMgr = mUiMgr.getTopUIMgr();

                // The history-photo tag opens CloudHistoryImgMgr with a fresh service that copies
                // geometry and ids from the current one; no server call is made on this path.
                if ("历史照片".equals(tag.getTag())) {
                    if(mBasicCloudService!=null){
                        // Stores the request id through
                        // Constant_SharedPreference.setHistoryImgClicked, then redraws the strip.
                        Constant_SharedPreference.setHistoryImgClicked(mContext, mBasicCloudService.requestId);
                        tagOperAdapter.notifyDataSetChanged();
                    }
                    // 新增历史照片的详情业务
                    CloudService historyImgCloudService = new CloudService();
                    // A random UUID gives the new service its own id, separate from the current
                    // service's id.
                    historyImgCloudService.id = UUID.randomUUID().toString();
                    historyImgCloudService.tag = tag.getTag();

                    if (mBasicCloudService != null) {
                        historyImgCloudService.requestId = mBasicCloudService.requestId;
                        historyImgCloudService.centerLon = mBasicCloudService.centerLon;
                        historyImgCloudService.centerLat = mBasicCloudService.centerLat;
                        historyImgCloudService.bh=mBasicCloudService.bh;
                        historyImgCloudService.shape=mBasicCloudService.shape;
                        historyImgCloudService.wkt=mBasicCloudService.wkt;
                        historyImgCloudService.mj=mBasicCloudService.mj;
                        historyImgCloudService.type=mBasicCloudService.type;
                        historyImgCloudService.mod=mBasicCloudService.mod;
                    }

                    // Copied to locals before destroyLayout can run, because destroyLayout sets
                    // these fields to null and the target manager still needs the values.
                    String dataid = dataid_xc;
                    String unique = unique_xc;

                    String img_Location = img_Location_xc;
                    String img_localpath = img_localpath_xc;
                    if (needDestroyToOthers()) {
                        destroyLayout();
                        removeLayout();
                    } else {
                        // Hiding is skipped when the top screen is already a CloudHistoryImgMgr,
                        // which may be this very manager.
                        if (!(topUIMgr instanceof CloudHistoryImgMgr))
                            hiddenLayout();
                    }

                    // showLayout runs before the xc values and setData are handed over, so the
                    // target screen exists before it receives its data.
                    mUiMgr.getCloudHistoryImgMgr().showLayout();
                    mUiMgr.getCloudHistoryImgMgr().setXcUnique(dataid,unique);
                    mUiMgr.getCloudHistoryImgMgr().setXcLocAndImg(img_Location,img_localpath);

                    mUiMgr.getCloudHistoryImgMgr().setData(mCloudServiceRoot, historyImgCloudService, mCloudMod, mGalleryName, false, false, null, null);
                    return;
                }
                // State 1 loads the stored query by id and opens a detail screen; state 0 only
                // shows a toast; a null service or any other state offers to start a new query for
                // the tag.
                if (cloudService != null && cloudService.state == 1) {
                    CloudService cls = new CloudService();
                    cls.id = cloudService.id;
                    // Fills cls from the local database by id; on failure the method stops with
                    // mStrErr in the toast and no screen changes.
                    boolean ret = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cls, mStrErr);
                    if (!ret) {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + mStrErr.toString());
                        return;
                    }
                    // The tag and exchange analyze type come from the clicked service, and the
                    // display analyze type is derived from the exchange value.
                    cls.tag = cloudService.tag;

                    cls.analyzeType_exchange = cloudService.analyzeType_exchange;
                    cls.analyzeType_choose = CloudDbManager.getInstance(mContext).getDisplayAnalyzeTypeFromExchange(cls.analyzeType_exchange);


                    String tagName = tag.getTag();
                    List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cls.analyzeType_exchange, tagName, mApp.getCloudNodeList());
                    // A repeated display name among the tag's query items selects the advanced
                    // view. Example: names [A, B, A] stop at the third item with isVipDetail true,
                    // while [A, B] leaves it false.
                    boolean isVipDetail = false;
                    if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                        List<String> displays = new ArrayList<>();
                        for (CloudQueryItem item : cloudQueryItems) {
                            String display = item.getDisplayname();
                            if (!displays.contains(display)) {
                                displays.add(display);
                            } else {
                                isVipDetail = true;
                                break;
                            }
                        }
                    }

                    String dataid = dataid_xc;
                    String unique = unique_xc;

                    String img_Location = img_Location_xc;
                    String img_localpath = img_localpath_xc;
                    // Both branches hide or destroy this screen by the same rule as the
                    // history-photo path before showing the target.
                    if (isVipDetail) {
                        //高级分析  CloudVipDetail
                        if (needDestroyToOthers()) {
                            destroyLayout();
                            removeLayout();
                        } else {
                            if (!(topUIMgr instanceof CloudVipDetailNewMgr))
                                hiddenLayout();
                        }
                        mUiMgr.getCloudVipDetailNewMgr2().showLayout();
                        mUiMgr.getCloudVipDetailNewMgr2().setData(mCloudServiceRoot, cls, mCloudMod, mGalleryName, false, false, null, null);
                    } else {
                        //基础分析   cloudServiceDetail
                        if (needDestroyToOthers()) {
                            destroyLayout();
                            removeLayout();
                        } else {
                            if (!(topUIMgr instanceof CloudServiceDetailMgr2))
                                hiddenLayout();
                        }

                        mUiMgr.getCloudServiceDetailMgr2().showLayout();
                        // The basic view receives a null gallery name, whereas the advanced and
                        // history-photo targets receive mGalleryName.
                        mUiMgr.getCloudServiceDetailMgr2().setData(mCloudServiceRoot, cls, mCloudMod, null, false, false, null, null);

                    }

                } else if (cloudService != null && cloudService.state == 0) {
                    ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                } else {
                    showQueryTipDlg(tag);

                }
            }
        });

        tagOperRecylcerView.setAdapter(tagOperAdapter);
    }

    /**
     * 显示提示窗
     */
    private void showQueryTipDlg(CloudTag tag) {
        // A null tag or an empty tag name shows nothing.
        if (tag == null || TextUtils.isEmpty(tag.getTag())) {
            return;
        }

        String strContent = "";

        // Avoids a doubled word: "高级查询" yields "您尚未进行高级查询, 是否查询？", while "历年现状" gets 查询 appended
        // after it.
        if (tag.getTag().endsWith("查询")) {
            strContent = "您尚未进行" + tag.getTag() + ", 是否查询？";
        } else {
            strContent = "您尚未进行" + tag.getTag() + "查询, 是否查询？";
        }

        GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, strContent, null);

        if (ActivityUtil.isActivityFinishing(mContext))
            return;

        // Button texts are set after show(); the finishing check just above keeps show() from
        // running on a closing activity.
        dialog.show();
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");

        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();

                newAddCloudService(tag);
            }
        });
    }

    /**
     * Files a new cloud query for the tag on the server, copying request, geometry and centre data
     * from the current service, then saves it locally with state 0 and refreshes the root.
     */
    private void newAddCloudService(CloudTag tag) {
        CloudService cloudService = CloudUtil.getNationCloudServiceFromTag(tag);

        // A temporary UUID is used until the server returns its own cloud id below.
        cloudService.id = UUID.randomUUID().toString();
        cloudService.requestId = mBasicCloudService.requestId;
        cloudService.bh = mBasicCloudService.bh;
        cloudService.picWidth = mBasicCloudService.picWidth;
        cloudService.picHeight = mBasicCloudService.picHeight;
        cloudService.type = mBasicCloudService.type;
        cloudService.isCoorTrans = mBasicCloudService.isCoorTrans;

        // Geometry is copied only when the xc id pair is incomplete; with both ids set, those ids
        // travel in the request JSON instead. Missing WKT is derived from a non-empty WKB shape.
        if (TextUtils.isEmpty(dataid_xc) || TextUtils.isEmpty(unique_xc)) {
            cloudService.wkt = mBasicCloudService.wkt;
            cloudService.shape = mBasicCloudService.shape;

            if (TextUtils.isEmpty(cloudService.wkt) && cloudService.shape != null && cloudService.shape.length > 0) {
                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
            }
        }

        cloudService.mj = mBasicCloudService.mj;
        cloudService.radius = mBasicCloudService.radius;
        cloudService.centerLat = mBasicCloudService.centerLat;
        cloudService.centerLon = mBasicCloudService.centerLon;
        // The request time is the current time formatted with Constant.SDF_REQUESTTIME_DB.
        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        cloudService.mod = mBasicCloudService.mod;
        cloudService.typeMark = mBasicCloudService.typeMark;

        // Configured once when created; later callers reuse the same dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");

        // When the activity is finishing, nothing is sent to the server.
        if (ActivityUtil.isActivityFinishing(mContext))
            return;

        mProgressDialog.show();
        mNeedQueryTime = 0;

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuffer strCountyCode = new StringBuffer();
                StringBuffer strLocationName = new StringBuffer();
                StringBuffer strCloudId = new StringBuffer();
                // Built on the worker thread from the prepared service plus the xc ids as they
                // stand when the thread runs.
                String strJson = CloudUtil.changeNotArrayDateToJson(cloudService, dataid_xc, unique_xc);
                // On success addNewCloudQuery fills the county code, location name and server-side
                // cloud id buffers.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh, strJson, cloudService.centerLon, cloudService.centerLat,
                        CloudMod.valueOf(cloudService.mod), strCountyCode, strLocationName, strCloudId, mStrErr);

                if (m_bResult) {
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // regionName is set only when the county lookup succeeds, while regionCode and
                    // locationName are copied from the buffers either way.
                    boolean bResult = UserDbManager.getInstance(mContext).getCountyNameByCode(strCountyCode.toString(), countyInfo, mStrErr);
                    if (bResult)
                        cloudService.regionName = countyInfo.name;
                    cloudService.regionCode = strCountyCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    // Removes any local row stored under the temporary UUID before the id is
                    // replaced with the server's, so no row is left under the old id.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, mStrErr))
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, mStrErr);

                    cloudService.id = strCloudId.toString();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The local insert with state 0 happens on the UI thread, after the
                            // server has accepted the query.
                            cloudService.state = 0;
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, mStrErr);

                            mProgressDialog.dismiss();
                            // The success dialog is built with the text "15" from String.valueOf.
                            SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                            successDialog.setCancelable(false);
                            successDialog.setCanceledOnTouchOutside(false);
                            // If the activity is finishing, this returns before the success dialog
                            // and before refreshCloudServiceRoot, although the row is already
                            // saved.
                            if (ActivityUtil.isActivityFinishing(mContext))
                                return;

                            successDialog.show();
                            // The success dialog closes itself after 3.5 seconds on the main
                            // thread.
                            Observable
                                    .timer(3500, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            successDialog.dismiss();
                                        }
                                    });

                            refreshCloudServiceRoot();
                        }
                    });
                } else {
                    // On server failure nothing is written locally; the toast shows mStrErr for
                    // 4000 ms.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "新增云查询请求失败：" + mStrErr, 4000);
                        }
                    });
                }
            }
        });
    }

    private StringBuffer cloudErr = new StringBuffer();

    /**
     * 接受分享
     *
     * @param shareId 分享id
     * @param msgId 消息id
     */
    protected void acceptCloud(String shareId, String msgId) {
        // Checks run in order, each stopping with a toast before any dialog appears: empty share
        // id, offline login, no network.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");

        if (ActivityUtil.isActivityFinishing(mContext))
            return;

        mProgressDialog.show();

        // Cleared here so the failure toast reports only this attempt's errors.
        mStrErr.setLength(0);
        List<CloudService> cloudServices = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                //是否是工作组内消息
                int chatType = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());

                boolean success = chatType == 2 ? mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, cloudServices, mStrErr) :
                        mApp.getSurveyLogic().acceptShareCloud(shareId, cloudServices, mStrErr);

                // Any returned service missing an id or a request id fails the whole accept, as
                // does an empty list.
                boolean success2 = true;

                for (CloudService cloudService : cloudServices) {
                    if (TextUtils.isEmpty(cloudService.id) || TextUtils.isEmpty(cloudService.requestId)) {
                        success2 = false;
                        break;
                    }
                }
                if (success && cloudServices.size() != 0 && success2) {
                    // cloudErr is an instance field collecting one entry per failed service, and
                    // it is cleared only here.
                    cloudErr.setLength(0);

                    for (CloudService cl : cloudServices) {
                        cl.type = 2;//分享的都按面类型处理
                        // Every stored service starts at state 0 and not preview; the download
                        // below moves it to state 1 or 3 on the PDF path.
                        cl.state = 0;
                        cl.isPreview = false;

                        // A failed local insert records an error and skips that service's
                        // download, but the loop continues with the next service.
                        success = CloudDbManager.getInstance(mContext).addNewCloudToDb(cl, mStrErr);
                        if (!success) {
                            cloudErr.append("数据加载失败：").append(mStrErr);
                            continue;
                        }

                        // typeMark 1 takes a PDF into a folder per request id and service id;
                        // other marks download a result database into CLOUD_TEMP_PATH and import
                        // it.
                        if (cl.typeMark == 1) {
                            //需要去下载pdf
                            String downPath = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator
                                    + "pdf" + File.separator + cl.requestId + File.separator + cl.id + File.separator;

                            String bh = cl.bh;
                            // A numeric bh below the last analysed bh plus 2 gets the prefix
                            // "NO.". Example: last bh 5 gives 7, so bh "6" becomes "NO.6" and the
                            // file "NO.6" + tag + "p.pdf"; bh "9" stays bare.
                            if (StringUtil.isNumeric(cl.bh)) {
                                int maxBh = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(mStrErr) + 2;
                                if (Integer.parseInt(cl.bh) < maxBh) {
                                    bh = "NO." + cl.bh;
                                }
                            }
                            String downFileName = bh + cl.tag + "p.pdf";

                            // The second argument to downloadCloudAnalysePdf is the file name
                            // built above, placed inside downPath.
                            success = mApp.getSurveyLogic().downloadCloudAnalysePdf(downPath, downFileName, 1, cl.requestId, cl.tag, mStrErr);
                            if (success) {
                                cl.pdfPath = downPath + downFileName;

                                // A successful call whose file is missing falls through to the
                                // download-failed entry below.
                                if (FileUtil.isFileExist(cl.pdfPath)) {
                                    try {
                                        // An empty PDF marks the service failed with state 3 and
                                        // records an error, but the loop goes on to the next
                                        // service.
                                        if (FileUtil.getFileSize(cl.pdfPath) == 0) {
                                            Log.e("haha", " 获取到的pdf文件大小为0");
                                            cl.state = 3;
                                            success = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cl, mStrErr);
                                            if (!success)
                                                Log.e("haha", "run: " + mStrErr);

                                            cloudErr.append("云分析失败：").append(mStrErr);
                                            continue;
                                        }
                                    } catch (IOException e) {
                                        cloudErr.append("数据读取失败：").append(mStrErr);
                                        continue;
                                    }

                                    // A second check on pdfPath through StringUtil.getString also
                                    // marks the service failed with state 3.
                                    if (TextUtils.isEmpty(StringUtil.getString((cl.pdfPath), "null", ""))) {
                                        cl.state = 3;
                                        success = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cl, mStrErr);
                                        if (!success)
                                            Log.e("haha", "run: " + mStrErr);

                                        cloudErr.append("云分析失败：").append(mStrErr);

                                        continue;
                                    }
                                    // A non-empty file with a usable path marks the service done
                                    // with state 1, and updateCloudAnalyze stores the path.
                                    cl.state = 1;
                                    success = CloudDbManager.getInstance(mContext).updateCloudAnalyze(cl, mStrErr);
                                    if (!success)
                                        Log.e("haha", "run: " + mStrErr);
                                    continue;
                                }
                            }
                            cloudErr.append("数据下载失败：").append(mStrErr);
                            continue;
                        } else {
                            // The result database is expected at CLOUD_TEMP_PATH/<id>.db;
                            // existence and size are checked before importCloudFromDownload reads
                            // it.
                            success = mApp.getSurveyLogic().downloadCloudResult(cl.id, cl.url, mStrErr);
                            if (!success) {
                                cloudErr.append("数据加载失败：");
                            } else {
                                //下载完成后验证成功与否
                                if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cl.id + ".db")) {
                                    cloudErr.append("数据下载失败：");
                                } else {
                                    try {
                                        long length = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cl.id + ".db");
                                        if (length == 0) {
                                            // An empty database marks state 3 and records an error
                                            // without appending mStrErr, then moves to the next
                                            // service.
                                            cl.state = 3;
                                            success = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cl, mStrErr);
                                            if (!success)
                                                Log.e("haha", "run: " + mStrErr);
                                            cloudErr.append("云查询分析失败：");
                                            continue;
                                        }
                                    } catch (IOException e) {
                                        cloudErr.append("数据读取失败：");
                                        continue;
                                    }

                                    //否则 就是正常的数据
                                    success = CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cl.id + ".db", mStrErr);
                                    if (success) {
                                        // A successful import skips the error entry; the other
                                        // failures here fall through to have mStrErr appended
                                        // after their label.
                                        continue;
                                    }
                                    cloudErr.append("数据获取失败：");
                                }
                            }

                            cloudErr.append(mStrErr);
                        }


                    }

                    // Closes the dialog and shows the collected errors; the check that follows
                    // then stops without marking the message, even if some services succeeded.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            if (cloudErr.length() > 0) {
                                ToastUtil.showMsgInCenterLong(mContext, cloudErr.toString());
                            }
                        }
                    });
                    if (cloudErr.length() > 0) {
                        //加载出错
                        return;
                    }


                    //成功
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // The first service's request id is used as the accepted share id.
                            afterAcceptShare(msgId, cloudServices.get(0).requestId);
                        }
                    });

                } else {
                    // Reached on a failed call, an empty list or a service without ids; nothing is
                    // marked on the chat message unless the error says the share was cancelled.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "接收分享失败：" + mStrErr.toString());

                            // A server error mentioning that the share was cancelled marks the
                            // chat message as cancelled.
                            if(mStrErr.toString().contains("分享已被取消")){
                                afterCancelShare(msgId);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * 接受分享之后，发送广播  share.oper
     *
     * @param msgId 消息id
     */
    private void afterAcceptShare(String msgId, String shareAcceptedId) {
        // Disables the share button, stores accept state 1 with the accepted id on the chat
        // message and, only if that save succeeds, broadcasts "share.oper" with msgId, shareoper 1
        // and the id. refreshCloudServiceRoot runs either way.
        btn_share_oper.setEnabled(false);
        //更新本地聊天消息字段
        boolean success = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, shareAcceptedId, msgId, mStrErr);
        if (success) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId", shareAcceptedId);
            // LocalBroadcastManager delivers the intent only to receivers registered within this
            // app process.
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + mStrErr);
        }

        refreshCloudServiceRoot();
    }

    /**
     * 分享被取消之后，发送广播  share.oper
     *
     * @param msgId 消息id
     */
    protected void afterCancelShare(String msgId) {
        // Same flow as afterAcceptShare with state 2, a null accepted id, and no shareAcceptedId
        // extra in the broadcast.
        btn_share_oper.setEnabled(false);
        //更新本地聊天消息字段
        boolean success = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, mStrErr);
        if (success) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + mStrErr);
        }


        refreshCloudServiceRoot();
    }


    /**
     * 取消我分享的云查询
     *
     * @param shareId 服务器端分享id
     */
    protected void cancelMyShareCloud(String shareId, String msgId) {
        // Cancels a share the user made. The server call runs inside the Observable: success emits
        // one value that leads to afterCancelShare, and failure becomes onError carrying mStrErr's
        // text, which is shown as a toast.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");

        if (ActivityUtil.isActivityFinishing(mContext))
            return;

        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // mStrErr is not cleared before this call, so the error text may include earlier
                // content held in the buffer.
                boolean success = mApp.getSurveyLogic().cancelShareCloud(shareId, mStrErr);
                if (success) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(mStrErr.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String o) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                //更新本地聊天消息字段
                afterCancelShare(msgId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
