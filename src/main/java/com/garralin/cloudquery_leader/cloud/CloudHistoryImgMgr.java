/*
 * Shows a cloud query's history imagery. setData fills the title by query mode, then a background
 * thread loads the request's media records: a paged spatial query plus a third-party query.
 * Entries sharing an image URL (query string ignored) are dropped, and the rest are grouped by
 * year-month on a horizontal timeline. The selected group feeds a ViewPager of photos, and each
 * selected photo moves one sector marker to its position and azimuth. selTimeIndex and
 * selPhotoIndex are shared by the click handlers, the page listener and showSelTimeInfo. setData
 * relies on views that initUI creates when addLayout first runs.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.adapter.CloudHistoryPhotoAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.HistoryTimeLineAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.GroupHistoryImg;
import com.garralin.cloudquery_leader.cloud.bean.HistoryImageEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

/**
 * 云查询的影像采集界面（历史影像）
 */
public class CloudHistoryImgMgr extends CloudBaseDetailMgr {

    private View backView;
    private View shareView;//分享按钮
    private TextView tv_cloud_num;//云查询编号
    private TextView tv_cloud_type;//云查询类型
    private ImageView iv_edit;//编辑按钮
    private View tagLayout;//批注工具的布局
    private LinearLayout tagOperLayout;//包含了点线面批注操作
    private ImageView img_tag_left;//左边的按钮
    private ImageView img_tag_right;//右边的按钮
    private ImageView ivToPreview, ivToNext;//上一张， 下一张

    private View noneView;
    private RecyclerView timeLineRecylerView;
    private ViewPager viewPager;
    private HistoryTimeLineAdapter timeLineAdapter;
    private CloudHistoryPhotoAdapter photoAdapter;

    private List<GroupHistoryImg> groupHistoryImgList;
    private ViewGroup titleView;

    /**
     * Index of the highlighted timeline group; -1 until a load produces data, after which the
     * newest group (index 0) is selected.
     */
    private int selTimeIndex = -1;
    /**
     * Index of the current ViewPager page, which the previous/next buttons step from; -1 when the
     * selected group has no photos.
     */
    private int selPhotoIndex = -1;

    /**
     * 叠加的影像图层
     */
    private RasterTileLayer bitmapLayer;
    /**
     * 当前历史影像位置的marker
     */
    private Marker photoMarker;

    public CloudHistoryImgMgr(Context context, ViewGroup container, UIManager uiMgr) {
        super(context, container, uiMgr);
    }

    /**
     * 获取真实的图片url,不包含?token
     *
     * @param src
     * @return
     */
    private String getPureUrl(String src) {

        // Strips everything from the first "?", e.g. "a/b.jpg?token=x" gives "a/b.jpg". A "?" at
        // position 0 is not stripped because pos must be above 0, and null or empty input is
        // returned unchanged.
        if (!TextUtils.isEmpty(src)) {
            int pos = src.indexOf("?");

            if (pos > 0)
                return src.substring(0, pos);
        }

        return src;
    }

    /**
     * 将imgloc中的两个角点转换成矩形的wkt
     *
     * @param imgLoc
     * @return
     */
    private String getWktFromXcImgLoc(String imgLoc) {

        List<MapPos> polygon = new ArrayList<>();

        try {
            // imgLoc is read as a JSON array of coordinate pairs; an inner array with fewer than
            // two numbers is skipped.
            JSONArray arr = new JSONArray(imgLoc);

            int count = arr.length();
            if (count > 0) {

                for (int i = 0; i < count; i++) {
                    JSONArray pos = arr.getJSONArray(i);
                    if (pos.length() > 1) {
                        MapPos tmp = new MapPos(pos.getDouble(0), pos.getDouble(1));
                        polygon.add(tmp);
                    }
                }

                // Only the first two parsed points are used, as opposite corners of an
                // axis-aligned rectangle.
                if (CollectionUtil.isNotEmpty(polygon) && polygon.size() >= 2) {

                    MapPos p1 = polygon.get(0);
                    MapPos p2 = polygon.get(1);

                    List<MapPos> points = new ArrayList<>();
                    // Example: p1=(1,2), p2=(5,8) give the corners (1,8), (5,8), (5,2), (1,2).
                    points.add(new MapPos(p1.getX(), p2.getY()));
                    points.add(p2);
                    points.add(new MapPos(p2.getX(), p1.getY()));
                    points.add(p1);

                    return GeometryUtil.getWktFromMapPosList(points);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached when parsing throws or fewer than two valid points were found, so callers get
        // null.
        return null;
    }

    /**
     * 将历史影像按年月进行分组
     *
     * @param list
     * @return
     */
    private List<GroupHistoryImg> groupHistoryImgs(List<HistoryImageEntity> list) {

        // Empty input yields null rather than an empty list; the UI callback treats both as "no
        // imagery".
        if (CollectionUtil.isEmpty(list))
            return null;

        // Groups are keyed by year and month as six digits, e.g. a timestamp in March 2021 gives
        // "202103". Entities whose time does not convert to a key are dropped.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        // HashMap iteration order is unspecified, so the groups are sorted explicitly below.
        Map<String, List<HistoryImageEntity>> map = new HashMap<>();
        String key;
        for (HistoryImageEntity entity : list) {

            key = TimeUtil.stampToDate(entity.time, sdf);
            if (TextUtils.isEmpty(key))
                continue;

            if (!map.containsKey(key)) {
                List<HistoryImageEntity> values = new ArrayList<>();
                values.add(entity);
                map.put(key, values);
            } else {
                map.get(key).add(entity);
            }
        }

        List<GroupHistoryImg> resultList = new ArrayList<>();
        for (Map.Entry<String, List<HistoryImageEntity>> entry : map.entrySet()) {
            GroupHistoryImg temp = new GroupHistoryImg();
            temp.setDate(entry.getKey());
            temp.setImgs(entry.getValue());

            resultList.add(temp);
        }

        //年月降序
        Collections.sort(resultList, new Comparator<GroupHistoryImg>() {
            @Override
            public int compare(GroupHistoryImg groupHistoryImg, GroupHistoryImg t1) {
                // The keys are fixed-width digit strings, so string order is chronological. The
                // arguments are swapped to sort descending, e.g. "202405" comes before "202312".
                return t1.getDate().compareTo(groupHistoryImg.getDate());
            }
        });

        for (GroupHistoryImg group : resultList) {
            //每一组中的历史影像按时间倒序排列
            Collections.sort(group.getImgs(), new Comparator<HistoryImageEntity>() {
                @Override
                public int compare(HistoryImageEntity historyImageEntity, HistoryImageEntity t1) {

                    // Newest first within a group. Equal times compare as 0, and Collections.sort
                    // is stable, so such entities keep their query order.
                    if (historyImageEntity.time > t1.time)
                        return -1;
                    else if (historyImageEntity.time < t1.time) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

        }

        return resultList;
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share popup is anchored to the whole panel.
                showSharePopupWindow(rootLayout);
            }
        });

        ivToPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous button is hidden on the first page (see onPageSelected), so in
                // normal use this index does not go below 0.
                viewPager.setCurrentItem(selPhotoIndex - 1);
            }
        });

        ivToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Likewise, the next button is hidden on the last page.
                viewPager.setCurrentItem(selPhotoIndex + 1);
            }
        });
    }

    //查询历史影像数据
    private void initHistoryImgData() {

        // The dialog is created once and reused on later loads.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        // When the activity is finishing, this returns before the dialog is shown and before any
        // query starts, so nothing is loaded.
        if (ActivityUtil.isActivityFinishing(mContext))
            return;
        mProgressDialog.show();

        // Both queries run on a worker thread, and only the UI update below goes back to the main
        // thread.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {

                List<HistoryImageEntity> pageResults = new ArrayList<>();
                List<HistoryImageEntity> finalList = new ArrayList<>();

                //分页查询
                AtomicInteger outTotalPage = new AtomicInteger(1);
                int pageIndex = 0;
                int pageSize = 10;
                boolean queryResult;

                // Requests pages 1, 2, ... until the reported total is reached or a page fails.
                // With a total of 3, pages 1 to 3 are fetched. After a failed page, results
                // already collected are kept.
                do {
                    pageIndex++;
                    queryResult = mApp.getSurveyLogic().querySpatialMediasByRequestId(pageIndex, pageSize,
                            mBasicCloudService.requestId, pageResults, outTotalPage, mStrErr);
                    if (queryResult) {
                        finalList.addAll(pageResults);
                    }
                } while ((pageIndex < outTotalPage.intValue() && queryResult));

                Log.d("lszp", "run1: " + queryResult + ", " + finalList.size());

                //查询三方实况
                List<HistoryImageEntity> thirdResults = new ArrayList<>();
                // Third-party results are queried whether or not the paged query succeeded. They
                // are appended after the spatial ones, and a failed call just contributes nothing.
                queryResult = mApp.getSurveyLogic().queryThirdIntesectMediasByrequestId(mBasicCloudService.requestId,
                        thirdResults, mStrErr);
                Log.d("lszp", "run2: " +queryResult + ", "+ thirdResults.size());
                if(queryResult){
                    finalList.addAll(thirdResults);
                }

                // Duplicates are removed before grouping. Because spatial results come first in
                // finalList, they win over third-party entries with the same URL. This replaces
                // the list instance the timeline adapter was built with, so updateData below hands
                // over the new one.
                groupHistoryImgList = groupHistoryImgs(removeDuplicateUrlData(finalList));

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before either branch, so it closes even when
                        // nothing was found.
                        mProgressDialog.dismiss();

                        if(CollectionUtil.isEmpty(groupHistoryImgList)){
                            noneView.setVisibility(View.VISIBLE);
                            timeLineRecylerView.setVisibility(View.GONE);
                            viewPager.setVisibility(View.GONE);
                            return;
                        }

                        noneView.setVisibility(View.GONE);
                        timeLineRecylerView.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);

                        if (CollectionUtil.isNotEmpty(groupHistoryImgList)) {
                            // The newest group is preselected and its photos loaded before the
                            // timeline adapter receives the data, so the first item draws as
                            // selected.
                            selTimeIndex = 0;

                            groupHistoryImgList.get(selTimeIndex).setSel(true);
                            showSelTimeInfo(groupHistoryImgList.get(selTimeIndex), false);
                        }

                        timeLineAdapter.updateData(groupHistoryImgList);
                    }
                });
            }
        });
    }

    private void initHistoryPhotoViewPager() {
        // The adapter starts empty; showSelTimeInfo fills it whenever a timeline group is chosen.
        photoAdapter = new CloudHistoryPhotoAdapter(new ArrayList<HistoryImageEntity>());

        viewPager.setAdapter(photoAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int pixel) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("lszp", "onPageSelected: " + position + ", total: " + (photoAdapter == null ? 0 : photoAdapter.getCount()));
                // Stored so the previous/next buttons know where to move from.
                selPhotoIndex = position;

                // Both arrows are shown first and then hidden at the ends, so a group with one
                // photo hides both. When the adapter has items, the marker is then moved to this
                // page's photo without zooming.
                ivToPreview.setVisibility(View.VISIBLE);
                ivToNext.setVisibility(View.VISIBLE);

                if (photoAdapter != null && photoAdapter.getCount() > 0) {

                    if (selPhotoIndex == 0) {
                        ivToPreview.setVisibility(View.GONE);
                    }

                    if (selPhotoIndex == (photoAdapter.getCount() - 1)) {
                        ivToNext.setVisibility(View.GONE);
                    }

                    //定位到指定的点
                    showHistoryImgLocOnMap(photoAdapter.getDatas().get(selPhotoIndex), false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initTimeLineRecylcer() {
        // Horizontal list of year-month groups.
        timeLineRecylerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        timeLineRecylerView.addItemDecoration(new ItemDecorationPowerful(0, mContext.getResources().getColor(R.color.transpant), 0));
        // The adapter is bound to this exact list instance, so it is emptied in place when it
        // already exists.
        if (groupHistoryImgList == null) {
            groupHistoryImgList = new ArrayList<>();
        } else {
            groupHistoryImgList.clear();
        }

        timeLineAdapter = new HistoryTimeLineAdapter(groupHistoryImgList);
        timeLineAdapter.setOnItemClickListener(new HistoryTimeLineAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int index) {
                // Clicking the current group does nothing, which avoids reloading the pager.
                if (selTimeIndex == index) {
                    return;
                }

                // Moves the selected flag and redraws only the old and new positions instead of
                // the whole list.
                groupHistoryImgList.get(selTimeIndex).setSel(false);
                groupHistoryImgList.get(index).setSel(true);
                timeLineAdapter.notifyItemChanged(selTimeIndex);
                timeLineAdapter.notifyItemChanged(index);

                selTimeIndex = index;
                showSelTimeInfo(groupHistoryImgList.get(index), false);
            }
        });

        timeLineRecylerView.setAdapter(timeLineAdapter);
    }

    private void initUI() {
        // Inflated without a parent; addLayout supplies match-parent layout params when adding it
        // to the container.
        rootLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.cloud_service_history_img_layout, null);
        titleView = rootLayout.findViewById(R.id.cloud_history_img_title);
        backView = rootLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = rootLayout.findViewById(R.id.title_cloud_detail_pic_share);
        tv_cloud_num = rootLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = rootLayout.findViewById(R.id.title_cloud_detail_pic_type);
        iv_edit = rootLayout.findViewById(R.id.iv_edit);
        // The edit button is always hidden here. The share button starts visible, and setData
        // makes it invisible when there is no root.
        iv_edit.setVisibility(View.GONE);
        shareView.setVisibility(View.VISIBLE);
        tagLayout = rootLayout.findViewById(R.id.cloud_history_img_tag_layout);
        tagOperLayout = rootLayout.findViewById(R.id.cloud_history_img_tag_oper_layout);
        img_tag_left = rootLayout.findViewById(R.id.imgleft_tag);
        img_tag_right = rootLayout.findViewById(R.id.imgright_tag);
        tagOperRecylcerView = rootLayout.findViewById(R.id.cloud_history_img_tag_oper_recyclerview);
        ivToPreview = rootLayout.findViewById(R.id.left_img);
        ivToNext = rootLayout.findViewById(R.id.right_img);

        noneView = rootLayout.findViewById(R.id.none);
        noneView.setVisibility(View.GONE);
        timeLineRecylerView = rootLayout.findViewById(R.id.cloud_history_img_timeline);
        viewPager = rootLayout.findViewById(R.id.cloud_history_img_viewpager);

        //初始化图层
        initLayer();

        // The timeline and pager adapters are created before the click handlers, and
        // showSelTimeInfo needs photoAdapter to exist.
        initTimeLineRecylcer();
        initHistoryPhotoViewPager();
        //初始化点击事件
        initClick();
        initTagOperRecycler();
    }

    /**
     * 刷新底部的批注操作列表
     */
    private void refreshBottomTagOperView() {

        // The tag operation list shows only when the user can neither accept nor cancel.
        tagOperRecylcerView.setVisibility((!mCanCancel && !mCanAccept) ? View.VISIBLE : View.GONE);
        // Refills the tag operations from cloudTagList and the root's services, skipped until both
        // the adapter and the root exist.
        if (tagOperAdapter != null && mCloudServiceRoot != null) {
            tagOperAdapter.updateData(cloudTagList, mCloudServiceRoot.getCloudServices());
        }
    }

    /**
     * 根据url的去重
     *
     * @param list
     * @return
     */
    private List<HistoryImageEntity> removeDuplicateUrlData(List<HistoryImageEntity> list) {
        // Keeps the first entity for each URL with its query string stripped, so "x.jpg?token=1"
        // and "x.jpg?token=2" count as one. Entities with an empty path are dropped.
        List<HistoryImageEntity> finalList = new ArrayList<>();

        List<String> urlList = new ArrayList<>();
        for (HistoryImageEntity temp : list) {
            String key = getPureUrl(temp.imgPath);
            if (TextUtils.isEmpty(key))
                continue;

            if (urlList.contains(key)) {
                continue;
            }

            urlList.add(key);
            finalList.add(temp);
        }

        return finalList;
    }


    /**
     * 将当前查询的历史照片的marker隐藏
     */
    private void removeHistoryImgLocOnMap() {
        // The marker is hidden rather than removed, so showHistoryImgLocOnMap can move and reuse
        // it.
        if (photoMarker != null) {
            photoMarker.setVisible(false);
        }
    }

    /**
     * 在mapView上显示当前选中的历史影像的位置
     *
     * @param entity
     * @param zoomto
     */
    private void showHistoryImgLocOnMap(HistoryImageEntity entity, boolean zoomto) {
        Log.d("lszp", "showHistoryImgLocOnMap: " + entity);
        if (entity == null) {
            removeHistoryImgLocOnMap();
            return;
        }

        // The photo's lat/lon is converted into the map projection mProj before being used as a
        // marker position.
        GeoPoint geoPoint = GeometryUtil.getGeoPoint(entity.lat, entity.lon);
        MapPos mapPos = PubDef.getPosOnMapFromGeoPoint(mProj, geoPoint);
        // Only one marker exists per panel. It is created on first use and added to m_vdsPoint,
        // and later calls only move it. destroyLayout drops the reference so a fresh one is made
        // next time.
        if (photoMarker == null) {
            MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
            markerStyleBuilder.setAnchorPoint(0f, 0f);
            markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_sector_orange));
            markerStyleBuilder.setSize(60);
            markerStyleBuilder.setScaleWithDPI(true);

            photoMarker = new Marker(mapPos, markerStyleBuilder.buildStyle());
            m_vdsPoint.add(photoMarker);
        } else {
            photoMarker.setPos(mapPos);
        }
        // The icon is rotated by the negated azimuth, e.g. an azimuth of 90 gives a rotation of
        // -90.
        photoMarker.setRotation((float) (-entity.azimuth));

        photoMarker.setVisible(true);

        // Zooms to level 16 around the photo only on request; every call in this class passes
        // false.
        if (zoomto) {
            zoomToCenter(geoPoint, 16f, true);
        }

    }

    /**
     * 选中时间轴中的某个，应该更新图片集合
     *
     * @param info
     * @param zoomto
     */
    private void showSelTimeInfo(GroupHistoryImg info, boolean zoomto) {

        // Replaces the pager's photos with the chosen group's images.
        List<HistoryImageEntity> photoList = info.getImgs();

        photoAdapter.clearData();
        photoAdapter.updateData(photoList);

        //自动选中第一个
        if (CollectionUtil.isNotEmpty(photoList)) {
            // The pager is reset to the first photo. If it was already on page 0, onPageSelected
            // may not fire, so the arrow visibility and marker are set directly here as well.
            selPhotoIndex = 0;
            viewPager.setCurrentItem(selPhotoIndex);
            //初始状态的时候，最前面的不显示
            ivToPreview.setVisibility(View.VISIBLE);
            ivToNext.setVisibility(View.VISIBLE);
            if (photoAdapter != null && photoAdapter.getCount() > 0) {

                if (selPhotoIndex == 0) {
                    ivToPreview.setVisibility(View.GONE);
                }

                if (selPhotoIndex == (photoAdapter.getCount() - 1)) {
                    ivToNext.setVisibility(View.GONE);
                }

                showHistoryImgLocOnMap(photoAdapter.getDatas().get(selPhotoIndex), zoomto);
            }
        } else {
            // An empty group leaves no current photo and hides the marker.
            selPhotoIndex = -1;
            removeHistoryImgLocOnMap();
        }
    }

    /**
     * 增加该界面的ui
     */
    @Override
    protected void addLayout() {

        // The UI is inflated only on first use. A panel already in the container is just made
        // visible again instead of being added twice.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootLayout)) {
            if (rootLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootLayout, lp);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * 点击返回按钮执行操作
     */
    @Override
    public void backBtnClick() {
        // This panel's own cleanup runs before the base class handles the back action.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // After the base cleanup, the image layer is taken off the map and the marker reference is
        // cleared.
        super.destroyLayout();

        // 移除叠加的影像
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }

        photoMarker = null;
    }

    @Override
    protected ScreenPos getMaxScreenPos_Bound() {
        // Lower-right limit of the visible map area: screen height minus the status bar, the photo
        // pager and the timeline. For example, 1920 - 60 - 600 - 150 leaves 1110 pixels. The
        // heights come from layout params, not measured sizes.
        return new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - viewPager.getLayoutParams().height - timeLineRecylerView.getLayoutParams().height);
    }

    @Override
    protected ScreenPos getMaxScreenPos_Center() {
        return new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - viewPager.getLayoutParams().height - timeLineRecylerView.getLayoutParams().height);
    }

    @Override
    protected ScreenPos getMinScreenPos_Bound() {
        // The top limit sits below the title bar and the annotation bar, using their layout-param
        // heights.
        return new ScreenPos(0, titleView.getLayoutParams().height + tagLayout.getLayoutParams().height);
    }

    @Override
    protected ScreenPos getMinScreenPos_Center() {
        return new ScreenPos(0, titleView.getLayoutParams().height + tagLayout.getLayoutParams().height);
    }

    @Override
    protected String getSharePdfFileName(ArchiveTemplateBean bean) {
        // A numeric number below the last stored number plus 2 gives a fixed title prefix;
        // otherwise the number itself is used. The result continues with "_", the template id and
        // ".pdf". For example, with a last number of 20, "15" gives the fixed title followed by
        // "_" and the id.
        return (StringUtil.isNumeric(mBasicCloudService.bh) && Integer.parseInt(mBasicCloudService.bh) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2) ? "国土调查云云查询结果" : mBasicCloudService.bh) + "_" + bean.getId() + ".pdf";
    }

    /**
     * 隐藏该界面
     */
    @Override
    public void hiddenLayout() {
        // The image layer is removed from the map but its reference is kept, so
        // showLayoutFromStack can add it again.
        super.hiddenLayout();
        //移除图层
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
        }
    }

    @Override
    protected boolean needDestroyToOthers() {
        return true;
    }

    @Override
    protected void refreshCloudServiceRoot() {

        // Reloads the root from the database by request id into the same object, then refreshes
        // the tag operation list from it.
        if (mCloudServiceRoot != null) {
            CloudDbManager.getInstance(mContext).getNationRootCloudQueryFromDbByRequestId(mCloudServiceRoot, mStrErr);
            refreshBottomTagOperView();
        }
    }

    @Override
    public void setData(CloudServiceRoot root, CloudService basicCloudService, CloudMod mod, String galleryName, boolean canAccept,
                        boolean canCancel, String shareId, String chatMsgId) {
        // All incoming state is stored first, because the annotation setup and title code below
        // read these fields. The method then ends by showing the overlay and starting the
        // asynchronous history query.
        mBasicCloudService = basicCloudService;
        mCloudServiceRoot = root;
        mCloudMod = mod;
        mGalleryName = galleryName;
        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = shareId;
        mChatMsgId = chatMsgId;

        // A root enables annotations. Without one, the annotation bar is removed and the share
        // button made invisible, which keeps its space in the title.
        if (root != null) {//更新批注信息
            tagLayout.setVisibility(View.VISIBLE);
            initCloudTagData();
            refreshCloudServiceRoot();
        } else {//不显示批注选项
            tagLayout.setVisibility(View.GONE);
            shareView.setVisibility(View.INVISIBLE);
        }

        if (mCloudMod == CloudMod.Normal) {
            // Any tag containing the advanced-query marker is shown as just that marker; other
            // tags are shown whole, or as empty when null.
            tv_cloud_type.setText((mBasicCloudService.tag.contains("高级查询") ? "高级查询" : StringUtil.getString(mBasicCloudService.tag, "")));
            tv_cloud_type.setVisibility(View.VISIBLE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setText("");
            } else {
                // A numeric number below the last stored number plus 2 is shown as "NO." plus the
                // number. For example, with a last number of 20, "21" shows "NO.21". A larger or
                // non-numeric number is shown raw, and the type label is hidden.
                if (StringUtil.isNumeric(mBasicCloudService.bh) && Integer.parseInt(mBasicCloudService.bh) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2)) {
                    tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }
        } else if (mCloudMod == CloudMod.Wy) {
            // In this mode only the type label shows, holding the number after a fixed prefix.
            tv_cloud_num.setVisibility(View.GONE);
            tv_cloud_type.setVisibility(View.VISIBLE);
            tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.GONE);
            // Gallery mode shows the number, or the gallery name when the number is empty.
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
            } else {
                tv_cloud_num.setText(mBasicCloudService.bh);
            }
        }

        //显示overlay
        showOverlay();
        //查询历史数据
        initHistoryImgData();
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // After the base show, the view is attached or made visible again.
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Returning from the stack re-attaches the view, adds back the point, polygon and image
        // layers that exist, and restores the saved center and zoom.
        addLayout();

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(bitmapLayer);
        }

        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }
}
