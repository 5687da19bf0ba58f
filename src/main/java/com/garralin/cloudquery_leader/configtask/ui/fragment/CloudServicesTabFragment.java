/*
 * Builds one tab that shows the cloud-query analysis results stored for a request ID. onCreateView
 * binds the views, then initData reads the root query through CloudDbManager, picks one service
 * and gathers its displayable analysis types with their images, sorted by item order. initRecycler
 * then wires a horizontal list of those types and a ViewPager of tables over that same list.
 * selAnalyzeTypeIndex is the shared selection: list clicks, settled pager swipes and
 * refreshCloudDetail all update it, and refreshCloudDetail then syncs the list highlight, pager
 * page, data-source label and picture, while the segment control switches between the selected
 * type's two images.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import uk.co.senab.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Both adapters are constructed with the same analyzeTypeList, so flag changes made here (isSel,
 * mjSortType) reach them once they are notified.
 */
public class CloudServicesTabFragment extends Fragment {

    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;//首次点击面积排序后的默认排序类型

    private SurveyApp mApp;

    private View rootView;
    private RelativeLayout view_pic;
    private Context mContext;
    private ScrollLayout scrollLayout;
    private ScrollView scroll;
    private RecyclerView recycleView_analyze_type;//分析类型
    private SegmentControl map_cloud_detail_segcontrol;//图片切换控件
    private View map_cloud_detail_pic_content;//图片所在View
    private ViewPager detailViewPager;//表格所在ViewPager
    private ComonCloudDetailTableRecyAdapter tableAdapter;//表格适配器
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;//分析类型适配器

    private View photo_frame = null;//带外框的图片所在View
    private PhotoView photoview_layer;//专题图
    private PhotoView photoview_image;//卫星影像图

    private LinearLayout view_empty;//空View
    private TextView cloud_detail_empty_text;//空文字
    private LinearLayout view_long;
    private TextView cloud_detail_long_text;//狭长文字
    private TextView tv_source;//数据来源

    /**
     * Starts at 0 and is shared by the list click handler, the pager listener, refreshCloudSource
     * and showPic; both readers check it against the list size before indexing.
     */
    private int selAnalyzeTypeIndex;//当前选择的分析类型索引
    private String requestId;//请求ID

    /**
     * Passed to every CloudDbManager call to collect error text, which is appended to the failure
     * toasts.
     */
    private StringBuffer strErr = new StringBuffer();

    private CloudServiceRoot cloudServiceRoot;
    /**
     * Stays null until initData loads a service with state 1; showPic and initRecycler read its
     * id, mj and isLongPolygon.
     */
    private CloudService cloudService;
    /**
     * Filled and sorted in initData, then used as the backing data for both the type list and the
     * table pager.
     */
    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<CloudAnalyseEntity>();

    private View view_content;
    private View view_empty_tips;

    public CloudServicesTabFragment() {

    }

    /**
     * These fields are not restored when the system recreates the fragment through the empty
     * constructor; such a fragment removes itself in onCreateView instead of building a view.
     */
    @SuppressLint("ValidFragment")
    public CloudServicesTabFragment(Context mContext, ScrollLayout scrollLayout, String requestId) {
        this.mContext = mContext;
        this.scrollLayout = scrollLayout;
        this.requestId = requestId;
        // The application object supplies the cloud node list that initData and the table adapter
        // match analysis items against.
        mApp = (SurveyApp) mContext.getApplicationContext();
    }

    /**
     * Returns the first image whose imageType equals the requested type, or null when the entity
     * is null, has no images or has no match.
     */
    private ImageEntity getAnalyzeImg(CloudAnalyseEntity selAnalyzeEntity, int imageType) {
        if (selAnalyzeEntity != null && !CollectionUtil.isEmpty(selAnalyzeEntity.imageList)) {
            for (ImageEntity imgEntity : selAnalyzeEntity.imageList) {
                if (imgEntity.imageType == imageType) {
                    return imgEntity;
                }
            }
        }
        return null;
    }

    /**
     * Splits on the enumeration comma and drops empty pieces, so "A、、B" gives {"A", "B"} and an
     * empty string gives an empty array.
     */
    private String[] getAnalyzeType(String analyzeTypeStr) {
        List<String> analyzeTypeList = new ArrayList<>();
        String[] analyzeStr = analyzeTypeStr.split("、");
        if (analyzeStr.length > 0) {
            for (int i = 0; i < analyzeStr.length; i++) {
                if (!TextUtils.isEmpty(analyzeStr[i])) {
                    analyzeTypeList.add(analyzeStr[i]);
                }
            }
        }
        return analyzeTypeList.toArray(new String[analyzeTypeList.size()]);
    }

    private void initClick() {
        map_cloud_detail_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                showPic(index);
            }
        });

        // The listener does nothing, but setting it makes the tips view clickable, so taps on it
        // are consumed there.
        view_empty_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * With no request ID the content is hidden and only the empty tips view is shown; the list
     * then stays empty and initRecycler returns early.
     */
    private void initData() {
        if (TextUtils.isEmpty(requestId)) {
            view_content.setVisibility(View.GONE);
            view_empty_tips.setVisibility(View.VISIBLE);
            return;
        }

        view_content.setVisibility(View.VISIBLE);
        view_empty_tips.setVisibility(View.GONE);

        cloudServiceRoot = new CloudServiceRoot();
        cloudServiceRoot.setRequestId(requestId);

        // If the root query cannot be read, only a toast is shown and analyzeTypeList stays empty,
        // so no adapters are created.
        if (CloudDbManager.getInstance(mContext)
                .getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr)) {
            //取基础云查询
            List<CloudService> cloudServiceList = cloudServiceRoot.getCloudServices();
            // Only services with state 1 are loaded, each into a fresh CloudService; the loop
            // stops at the first whose tag contains "基础", otherwise cloudService ends as the last
            // state-1 service loaded. A failed load toasts and returns with the list still empty.
            for (CloudService tempService : cloudServiceList) {
                if (tempService.state != 1) {
                    continue;
                }
                cloudService = new CloudService();
                cloudService.id = tempService.id;
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                    ToastUtil.showMsg(mContext, "获取失败！" + strErr.toString());
                    return;
                }
                if (cloudService.tag.contains("基础")) {
                    break;
                }
            }
            // Null here only when no service has state 1 on this run.
            if (cloudService == null) {
                view_content.setVisibility(View.GONE);
                view_empty_tips.setVisibility(View.VISIBLE);
                return;
            }

            // Cleared so a repeated call does not append duplicates.
            analyzeTypeList.clear();
            //根据服务类型获取分析项集合
            List<CloudQueryItem> itemList = CloudUtil.getCloudQueryItemsByTag(cloudService.tag, mApp.getCloudNodeList());
            String[] stringAnalyse = getAnalyzeType(cloudService.analyzeType_exchange);
            for (int i = 0; i < stringAnalyse.length; i++) {
                //根据分析名称获取分析项
                CloudQueryItem cloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(stringAnalyse[i], mApp.getCloudNodeList());
                //在可以显示的类型集合中才显示
                if (CollectionUtil.isNotEmpty(itemList) && cloudQueryItem != null && itemList.contains(cloudQueryItem)) {
                    CloudAnalyseEntity analyseEntity = new CloudAnalyseEntity(cloudQueryItem);
                    String analyseType = CloudUtil.getImgTableName(cloudQueryItem);
                    // A failed image read only shows a toast; the entity is still added, so the
                    // type is still listed.
                    if (!CloudDbManager.getInstance(mContext)
                            .getCloudImageFromCloud(cloudService.id, analyseType, analyseEntity.imageList, strErr)) {
                        ToastUtil.showMsg(mContext, "获取" + analyseEntity.showAnalyseName + "结果截图失败：" + strErr);
                    }
                    analyzeTypeList.add(analyseEntity);
                }
            }
            // Orders ascending by item order, with a missing item counted as 99; orders 3 and 1
            // give 3 - 1 = 2, so the order-1 entity comes first.
            Collections.sort(
                    analyzeTypeList,
                    new Comparator<CloudAnalyseEntity>() {
                        @Override
                        public int compare(CloudAnalyseEntity analyseEntity1, CloudAnalyseEntity analyseEntity2) {
                            int order1 = analyseEntity1.cloudQueryItem != null ? analyseEntity1.cloudQueryItem.getOrder() : 99;
                            int order2 = analyseEntity2.cloudQueryItem != null ? analyseEntity2.cloudQueryItem.getOrder() : 99;
                            return order1 - order2;
                        }
                    });
        } else {
            ToastUtil.showMsg(mContext, "查询失败！" + strErr.toString());
        }
    }

    private void initRecycler() {
        // Nothing is wired when there is no data or no service, leaving analyseAdapter and
        // tableAdapter null.
        if (CollectionUtil.isEmpty(analyzeTypeList) || cloudService == null) {
            return;
        }

        analyseAdapter = new CloudServiceDetailAnalyseRecyclerAdapter(analyzeTypeList);
        analyseAdapter.setOnItemClickListener(new CloudServiceDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CloudAnalyseEntity bean, int position) {
                // Re-clicking the current type does nothing; otherwise the flags move to the new
                // position before the refresh.
                if (position != selAnalyzeTypeIndex) {
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    //取消排序
                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);
                }
            }
        });

        recycleView_analyze_type.setAdapter(analyseAdapter);
        detailViewPager.setOffscreenPageLimit(-1);

        // The table adapter is built after the click handler that references it, but before any
        // click can run, because both are set up within this method.
        tableAdapter = new ComonCloudDetailTableRecyAdapter(analyzeTypeList, cloudService.id, cloudService.mj, mApp.getCloudNodeList());
        detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //滚动当前item时，selAnalyzeTypeIndex = position
                //滚动下面的item时，selAnalyzeTypeIndex = position + 1
                if (!(selAnalyzeTypeIndex == position || positionOffset != 0 || positionOffsetPixels != 0)) {
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    //取消排序
                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Page selection is handled in onPageScrolled; these two callbacks only log.
                Log.i("haha", "onPageSelected: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("haha", "onPageScrollStateChanged: " + state);
            }
        });

        detailViewPager.setAdapter(tableAdapter);
        // Selects the first type in the list and shows its first picture.
        refreshCloudDetail(0);
    }

    private void initView() {
        scroll = rootView.findViewById(R.id.tab_scroll);
        scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The outer ScrollLayout may be dragged only while this tab's scroll view is at
                // its top; any inner scroll offset disables it.
                if (scrollY == 0) {
                    scrollLayout.setEnable(true);
                } else {
                    scrollLayout.setEnable(false);
                }
            }
        });

        view_content = rootView.findViewById(R.id.view_content);
        view_empty_tips = rootView.findViewById(R.id.view_empty_tips);

        view_pic = rootView.findViewById(R.id.view_pic);
        map_cloud_detail_segcontrol = rootView.findViewById(R.id.cloud_detail_map_pic_segcontrol);
        map_cloud_detail_pic_content = rootView.findViewById(R.id.cloudservice_detail_pic_content);
        photo_frame = rootView.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = rootView.findViewById(R.id.activity_cloudservice_detail_layer_pic);
        photoview_image = rootView.findViewById(R.id.activity_cloudservice_detail_image_pic);
        view_empty = rootView.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        view_long = rootView.findViewById(R.id.activity_cloudservice_detail_long_pic);
        cloud_detail_empty_text = rootView.findViewById(R.id.cloud_detail_empty_text);
        cloud_detail_long_text = rootView.findViewById(R.id.cloud_detail_long_text);
        recycleView_analyze_type = rootView.findViewById(R.id.tab_table_recycler_view);
        recycleView_analyze_type.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        detailViewPager = rootView.findViewById(R.id.tab_viewpager);
        tv_source = rootView.findViewById(R.id.tab_source_tv);
        // The picture area's height is set to the screen width, making it square across the full
        // width.
        view_pic.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.getScreenWidth(mContext)));
    }

    private void refreshCloudSource() {
        // The label is hidden when no type is selected or the selected item has no data source.
        if (CollectionUtil.isEmpty(analyzeTypeList) || selAnalyzeTypeIndex >= analyzeTypeList.size()) {
            tv_source.setVisibility(View.GONE);
            return;
        }
        String source = "";
        CloudQueryItem cloudQueryItem = analyzeTypeList.get(selAnalyzeTypeIndex).cloudQueryItem;
        if (cloudQueryItem != null) {
            source = cloudQueryItem.getDatasource();
        }
        if (TextUtils.isEmpty(source)) {
            tv_source.setVisibility(View.GONE);
            return;
        }
        tv_source.setVisibility(View.VISIBLE);
        tv_source.setText("数据来源：" + source);
    }

    /**
     * Index 0 and 1 pick the image with that imageType; any other value is treated as having no
     * image.
     */
    private void showPic(int isLayer) {
        if (CollectionUtil.isEmpty(analyzeTypeList) || selAnalyzeTypeIndex >= analyzeTypeList.size()) {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
            view_long.setVisibility(View.INVISIBLE);
            return;
        }
        String showAnalyseName = analyzeTypeList.get(selAnalyzeTypeIndex).analyseName;
        ImageEntity curImgEntity;
        if (isLayer == 0) {
            curImgEntity = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 0);
        } else if (isLayer == 1) {
            curImgEntity = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 1);
        } else {
            curImgEntity = null;
        }
        // An image counts as missing when the entity is absent or has neither a path nor stored
        // bytes; the placeholder shown then depends on whether the service polygon is long.
        if (curImgEntity == null ||
                (TextUtils.isEmpty(curImgEntity.imgPath)
                        && (curImgEntity.layerPic == null || curImgEntity.layerPic.length == 0))) {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            // For long polygons the text states that no picture of the chosen kind is provided,
            // instead of using the per-type empty text.
            if (cloudService.isLongPolygon) {
                view_long.setVisibility(View.VISIBLE);
                view_empty.setVisibility(View.INVISIBLE);
                //狭长图形，不显示缩略图
                if (isLayer == 0) {
                    cloud_detail_long_text.setText("狭长图形，暂不提供截图！");
                } else if (isLayer == 1) {
                    cloud_detail_long_text.setText("狭长图形，暂不提供专题图！");
                }
            } else {
                view_long.setVisibility(View.INVISIBLE);
                view_empty.setVisibility(View.VISIBLE);
                String emptyText = CloudUtil.getEmptyImgText(showAnalyseName);
                cloud_detail_empty_text.setText(emptyText);
            }

        } else {
            // Both kinds of image are drawn into photoview_layer; photoview_image is kept
            // invisible.
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.VISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.INVISIBLE);
            view_long.setVisibility(View.INVISIBLE);
            //使用数据库本地存储的图片
            if (curImgEntity.layerPic != null && curImgEntity.layerPic.length > 0) {
                Bitmap bitmap = ImageUtil.decodeByteArray(curImgEntity.layerPic);
                photoview_layer.setImageBitmap(bitmap);
                return;
            }
            //使用网络图片
            Glide.with(mContext).asBitmap().load(curImgEntity.imgPath).into(photoview_layer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system without its context; the host builds a new one when the tab opens.
        if (mContext == null) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_cloud_service_tab, container, false);
        // Views must be bound before initClick attaches listeners, and initData must fill the list
        // before initRecycler builds adapters from it.
        initView();
        initClick();
        initData();
        initRecycler();
        return rootView;
    }

    /**
     * 云查询详情界面刷新调用
     *
     * @param index 当前选择的分析类型索引
     */
    public void refreshCloudDetail(int index) {
        // Requires initRecycler to have created analyseAdapter; calling this before that, or when
        // initRecycler returned early, fails on the null adapter.
        selAnalyzeTypeIndex = index;
        for (int i = 0; i < analyzeTypeList.size(); i++) {
            CloudAnalyseEntity bean = analyzeTypeList.get(i);
            if (i == selAnalyzeTypeIndex) {
                bean.isSel = true;
            } else {
                bean.isSel = false;
            }
        }
        // All entities are re-flagged before notifying, so exactly the index-th entity is marked
        // selected.
        analyseAdapter.notifyDataSetChanged();
        detailViewPager.setCurrentItem(selAnalyzeTypeIndex);
        recycleView_analyze_type.scrollToPosition(selAnalyzeTypeIndex);
        refreshCloudSource();
        // Every refresh resets the segment control to its first segment and shows image type 0 for
        // the new selection.
        map_cloud_detail_segcontrol.setSelectedIndex(0);
        showPic(0);
    }
}
