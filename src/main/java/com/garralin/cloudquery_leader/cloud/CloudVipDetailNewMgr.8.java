/*
 * Drives a cloud-analysis detail screen that sits over the map in MainActivity. Its largest task
 * builds one tall screenshot: it stacks bitmaps of the title and the secondary analysis header,
 * then one of three bodies (the image scroll list, a crop of the rendered map, or the picture
 * content plus the table). It saves the result as a PNG on a worker thread and reports back
 * through mHandler. It also shows a full-screen grid popup for picking the analysis type, which
 * keeps analyzeList's isSel flags and the selection indexes in step, and a share popup. Map
 * helpers fit a geographic box into the screen band between the header and the table and button.
 */
package com.garralin.cloudquery_leader.cloud;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ScreenShotUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.renderers.RendererCaptureListener;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudVipDetailNewMgr extends BaseUIMgr {

    /**
     * Receives one message with what = 3 after each screenshot attempt; its Bundle carries
     * "isSuccess" and "path".
     */
    private Handler mHandler;

    /**
     * Supplies requestId, requestTime and bh to ShareActivity.start when the gallery share option
     * is tapped.
     */
    private CloudService mBasicCloudService;

    /**
     * Turns geo points into map positions in zoomToBound and map positions back into geo points in
     * zoomToCenter.
     */
    private Projection mProj;

    /**
     * Backs both the type popup grid and the horizontal recycler; the popup click handler keeps
     * exactly the entry at selAnalyzeTypeIndex marked isSel.
     */
    private List<CloudAnalyseEntity> analyzeList;

    /**
     * Whenever the user picks a different analysis type in the popup, this value is copied into
     * selAnalyzeModelIndex.
     */
    private int initAnalyzeModelIndex;
    /**
     * A value of 2, with map_cloud_detail_prof_segcontrol visible, sends screenShotLong down the
     * map-capture branch.
     */
    private int selAnalyzeModelIndex;
    /**
     * A value of 2, with map_cloud_detail_aggr_segcontrol visible, also selects the map-capture
     * branch in screenShotLong.
     */
    private int selAggrAnalyzeModelIndex;
    private int selAnalyzeTypeIndex;
    /**
     * Cleared in the type popup's dismiss listener before refreshOpenView runs.
     */
    private boolean mIsOpen;

    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;


    private View popView;
    private PopupWindow popupWindow;
    PopupWindow popupShareWindow;




    private ViewGroup cloudVipDetailLayout;





//无记录
    private ImageView openView;



//分析
    private ViewGroup tableView;

    private ViewGroup titleView;

    private View secondAnalyzeView;


    private Button btn_query;



    //相册等相关
    private View photo_frame;
    private View map_cloud_detail_pic_content;
    /**
     * When this is visible, screenShotLong captures its whole scroll content and skips the map and
     * table branches.
     */
    private ScrollView imagesLayout;

    /**
     * Collects the stacked screenshot. The UI thread writes it first, then the worker Runnables
     * replace it, so it is shared between threads during a capture.
     */
    private Bitmap resultBitmap;
    private ProgressDialog mProgressDialog;

//SegmentControl
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private SegmentControl map_cloud_detail_aggr_segcontrol;

    private RecyclerView hrv;

    /**
     * Builds a long screenshot whose header is titleView followed by secondAnalyzeView. The body
     * depends on state, checked in this order: the image scroll list if imagesLayout is visible;
     * otherwise a map render crop plus the table if a visible segment control has index 2;
     * otherwise map_cloud_detail_pic_content plus the table. Each branch saves the file off the UI
     * thread and sends the same what = 3 message.
     */
    @SuppressLint("ResourceAsColor")
    private void screenShotLong() {
        // The dialog is created and configured only once and is then reused for later screenshots.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }

        mProgressDialog.setTitle("截图中...");

        mProgressDialog.show();


        // The result of mkdirs is not checked; a failed save shows up later as isSuccess false.
        File dir = new File(SurveyApp.SCREENSHOT_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The current time in milliseconds becomes the file name, so captures taken in different
        // milliseconds never overwrite each other.
        final String path = SurveyApp.SCREENSHOT_PATH + File.separator
                + System.currentTimeMillis() + ".png";


        resultBitmap = ScreenShotUtil.getViewBitmap(titleView);
        secondAnalyzeView.invalidate();
        // secondAnalyzeView is invalidated just before it is captured and stacked under the title
        // bitmap, so the header order is title, then analysis header.
        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,  ScreenShotUtil.getViewBitmap(secondAnalyzeView),true);

        //没打开相册开关，没打开地图开关
        if (imagesLayout.getVisibility() == View.VISIBLE){
            imagesLayout.invalidate();
            // The scroll view's full content is appended to the header, and system_bg is passed as
            // the fill colour.
            final Bitmap bitmap = ScreenShotUtil.getScrollViewBitmapWithMarge(resultBitmap, imagesLayout,
                    mContext.getResources().getColor(R.color.system_bg));

            // A save counts as successful only if saveBitmap returns true and the file then exists
            // on disk; a null merge result gives false.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    resultBitmap = bitmap;
                    boolean succ = false;
                    if (resultBitmap != null) {
                        succ = ScreenShotUtil.saveBitmap(resultBitmap, path);
                        succ = succ && new File(path).exists();
                    }
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle data = new Bundle();
                    data.putBoolean("isSuccess", succ);
                    data.putString("path", path);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            });
            return;
        }
        //打开了地图开关
        else if ((map_cloud_detail_aggr_segcontrol.getVisibility()  == View.VISIBLE && selAggrAnalyzeModelIndex == 2)
            || (map_cloud_detail_prof_segcontrol.getVisibility() == View.VISIBLE && selAnalyzeModelIndex == 2)
        ) {
            MainActivity mainActivity = (MainActivity) mContext;
            // Rendering capture is asynchronous, so the callback moves to the UI thread before it
            // reads layout params or draws views.
            mainActivity.getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
                @Override
                public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                    super.onMapRendered(bitmap);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both the crop origin and the crop height come from fixed layout
                            // heights. Example: screen 1920, status bar 60, table 400, button 120,
                            // title 200 + header 100 gives titleHeight = 300 and mapHeight = 1920
                            // - 60 - 400 - 120 - 300 = 1040, so rows 300 to 1339 of the render are
                            // kept. These heights must be real pixel values, not MATCH_PARENT or
                            // WRAP_CONTENT.
                            int titleHeight = titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height;
                            int mapHeight = DensityUtil.getScreenHeight(mContext) -DensityUtil.getStatusBarHeight(mContext)
                                    - tableView.getLayoutParams().height
                                    - btn_query.getLayoutParams().height
                                    - titleHeight;
                            int mapWidth= DensityUtil.getScreenWidth(mContext);
                            // Bitmap.createBitmap throws IllegalArgumentException if titleHeight +
                            // mapHeight exceeds the rendered bitmap's height or mapWidth exceeds
                            // its width.
                            Bitmap mapBitmap =Bitmap.createBitmap(com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap),0,titleHeight,mapWidth,mapHeight);

                            // The table is drawn on the UI thread, before the hop, because only
                            // the merging and the file write run on the worker.
                            tableView.invalidate();
                            Bitmap tableViewBitmap = ScreenShotUtil.getViewBitmap(tableView);
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    // The final stacking order is header, then the map crop, then
                                    // the table.
                                    resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,mapBitmap,true);

                                    resultBitmap  = BitmapUtils.mergeBitmap_TB(resultBitmap,tableViewBitmap,true);

                                    boolean succ = false;
                                    if (resultBitmap != null) {
                                        succ = ScreenShotUtil.saveBitmap(resultBitmap, path);
                                        succ = succ && new File(path).exists();
                                    }
                                    Message msg = new Message();
                                    msg.what = 3;
                                    Bundle data = new Bundle();
                                    data.putBoolean("isSuccess", succ);
                                    data.putString("path", path);
                                    msg.setData(data);
                                    mHandler.sendMessage(msg);
                                }
                            });

                        }
                    });
                }
            },false);

        }
        //没打开地图开关
        else {
            // Non-map body: the picture content is captured on the UI thread and then, on the
            // worker, stacked under the header with the table below it.
            map_cloud_detail_pic_content.invalidate();
            Bitmap picBitmap = ScreenShotUtil.getViewBitmap(map_cloud_detail_pic_content);
            tableView.invalidate();
            final Bitmap bitmap = ScreenShotUtil.getViewBitmap(tableView);
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,picBitmap,true);
                    resultBitmap  = BitmapUtils.mergeBitmap_TB(resultBitmap,bitmap,true);
                    boolean succ = false;
                    if (resultBitmap != null) {
                        succ = ScreenShotUtil.saveBitmap(resultBitmap, path);
                        succ = succ && new File(path).exists();
                    }
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle data = new Bundle();
                    data.putBoolean("isSuccess", succ);
                    data.putString("path", path);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }


    /**
     * The height used for the album frame background, while the width is always the screen width.
     */
    private int mPrePhotoFrameHeight;

    /**
     * 设置相框背景
     */
    private void setPhotoFrame() {
        int w = DensityUtil.getScreenWidth(mContext);
        int h = mPrePhotoFrameHeight;


        Bitmap bg = BitmapUtils.combinateFrame(mContext, w, h, R.drawable.bg_album_left_top, R.drawable.bg_album_left);

        photo_frame.setBackground(new BitmapDrawable(bg));
    }



    /**
     * Shows a full-screen, focusable popup made of three stacked parts: a transparent strip over
     * the title area, the 3-column type grid, and a dimmed filler below it. Tapping either
     * non-grid part dismisses the popup.
     */
    private void showPopupWindow(View anchorView) {
        GridView grid = new GridView(mContext);
        grid.setNumColumns(3);
        grid.setBackgroundColor(Color.parseColor("#ffffff"));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the type that is already selected changes no state; the popup only
                // scrolls and closes. Any other choice moves the isSel flag, resets the model
                // index, refreshes the recycler and reloads the detail.
                if (position != selAnalyzeTypeIndex){
                    analyzeList.get(selAnalyzeTypeIndex).isSel =false;
                    analyzeList.get(position).isSel =true;
                    selAnalyzeTypeIndex = position;
                    selAnalyzeModelIndex = initAnalyzeModelIndex;

                    //RecyclerView
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                    refreshDetail(selAnalyzeTypeIndex);
                }
                // The horizontal list scrolls to the chosen type even when the selection did not
                // change.
                hrv.scrollToPosition(position);
                popupWindow.dismiss();
            }
        });

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        LinearLayout mPopupLayout = new LinearLayout(mContext);
        mPopupLayout.setLayoutParams(lp);
        mPopupLayout.setOrientation(LinearLayout.VERTICAL);
        // The strip's height is the measured height of titleView plus openView, so the grid
        // appears just below them. Before layout, getHeight returns 0 and the grid would start at
        // the top.
        View v = new View(mContext);
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                titleView.getHeight()+openView.getHeight());
        v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        mPopupLayout.addView(v, vlp);
        ViewGroup.LayoutParams gllp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        mPopupLayout.addView(grid, gllp);
        ViewGroup.LayoutParams llp2 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        View v2 = new View(mContext);
        // A semi-transparent black filler takes the space left below the grid.
        v2.setBackgroundColor(Color.parseColor("#88000000"));
        v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                popupWindow.dismiss();
            }
        });
        mPopupLayout.addView(v2, llp2);


        popupWindow = new PopupWindow(mPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The popup is given a non-null, fully transparent background drawable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popupWindow.setFocusable(true);
        // A new adapter is built each time the popup opens, over the same analyzeList, so it shows
        // the current isSel flags.
        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeList);
        // Every way of closing the popup (a grid tap, the strip, the dim area, or back) passes
        // through here, so mIsOpen and the open indicator are always reset.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsOpen = false;
                //监听窗口关闭事件
                refreshOpenView();
            }
        });
        grid.setAdapter(cloudTypeOpenAdapter);


        //设置菜单位置
        popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 0, 0);


    }

    /**
     * Inflates the share sheet each time it is called. An archive toggle shows or hides the
     * template options, and a gallery option opens ShareActivity.
     */
    private void showSharePopupWindow(View anchorView) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);

        final ImageView iv_share_archive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        final View  ly_share_archive = (View) popView.findViewById(R.id.ly_share_archive);

        final ImageView iv_share_gallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        final View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_change_qualben = popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);

        RecyclerView recycler_view_share = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        //创建默认的线性LayoutManager
        recycler_view_share.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        Button btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);

        // The archive options start unselected; each tap flips the state and shows or hides the
        // four dependent views together.
        ly_share_archive.setSelected(false);
        // 切换归档分享选项的显示
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_share_archive.setSelected(!ly_share_archive.isSelected());
                int visibility = ly_share_archive.isSelected() ? View.VISIBLE : View.GONE;
                ly_change_qualben.setVisibility(visibility);
                ly_template.setVisibility(visibility);
                recycler_view_share.setVisibility(visibility);
                btn_confirm.setVisibility(visibility);
            }
        });

        // The sheet is dismissed before ShareActivity is started with mode 2 and 0 together with
        // the request's id, time and bh.
        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext,2, mBasicCloudService.requestId, 0, mBasicCloudService.requestTime, mBasicCloudService.bh);
            }
        });

        // A tap anywhere on the sheet root closes it; child views with their own click listeners
        // handle their taps first.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupShareWindow.setFocusable(true);

        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置菜单位置
        popupShareWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Expands the points' projected bounds by a tenth of their size on every side, then fits that
     * box into the screen band below the header and above the table and button, without animation.
     * Example: x from 500 to 1500 gives expandw = 100, so the box becomes 400 to 1600.
     */
    private void zoomToBound(ArrayList<GeoPoint> geoBoundaryPts) {
        MapBounds mBoundMapPos = MapUtil.getMapBounds(mProj, geoBoundaryPts);
        MapPos mEquipBoundPos = new MapPos(mBoundMapPos.getMin().getX(), mBoundMapPos.getMin().getY());
        MapPos mEquipBoundPos2 = new MapPos(mBoundMapPos.getMax().getX(), mBoundMapPos.getMax().getY());
        double expandw = (mBoundMapPos.getMax().getX() - mBoundMapPos.getMin().getX()) / 10;
        double expandh = (mBoundMapPos.getMax().getY() - mBoundMapPos.getMin().getY()) / 10;
        mEquipBoundPos = new MapPos(mEquipBoundPos.getX()-expandw, mEquipBoundPos.getY()-expandh);
        mEquipBoundPos2 = new MapPos(mEquipBoundPos2.getX()+expandw, mEquipBoundPos2.getY()+expandh);

        MapBounds mBoundMapPosDelExtent = new MapBounds(mEquipBoundPos, mEquipBoundPos2);
        // The top-left corner of the target screen band sits just under the title and the analysis
        // header.
        ScreenPos mEquipBoundPos3 = new ScreenPos(0, titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height);
        ScreenPos mEquipBoundPos4 = new ScreenPos( DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) -DensityUtil.getStatusBarHeight(mContext)
                        - tableView.getLayoutParams().height
                        - btn_query.getLayoutParams().height);
        ScreenBounds mEquipScreenBoundPos = new ScreenBounds(mEquipBoundPos3, mEquipBoundPos4);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mBoundMapPosDelExtent, mEquipScreenBoundPos, false, 0);


    }

    /**
     * Sets the zoom first, then measures the lat/lon span of the visible band at that zoom and
     * builds a box of the same span centred on centerPoint. zoomToBound then adds its 10% margin,
     * so the final view is slightly wider than the requested zoom. Example: a latitude span of
     * 20000 (E6) puts the corners 10000 above and below the centre; odd spans lose half a unit to
     * integer division.
     */
    private void zoomToCenter(GeoPoint centerPoint,float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom,0);
        ScreenPos mEquipBoundPos3 = new ScreenPos(0, titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height);
        ScreenPos mEquipBoundPos4 = new ScreenPos( DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) -DensityUtil.getStatusBarHeight(mContext)
                        - tableView.getLayoutParams().height
                        - btn_query.getLayoutParams().height);

        MapPos leftUp = ((MainActivity) mContext).getMapView().screenToMap(mEquipBoundPos3);
        MapPos rightDown = ((MainActivity) mContext).getMapView().screenToMap(mEquipBoundPos4);

        GeoPoint leftUpGeoPos=PubDef.getGeoPointFromPosOnMap(mProj, leftUp);
        GeoPoint rightDownGeoPos=PubDef.getGeoPointFromPosOnMap(mProj, rightDown);
        GeoPoint leftUpPos = new GeoPoint(centerPoint.getLatitudeE6()+Math.abs(rightDownGeoPos.getLatitudeE6()-leftUpGeoPos.getLatitudeE6())/2,
                centerPoint.getLongitudeE6()-Math.abs(rightDownGeoPos.getLongitudeE6()-leftUpGeoPos.getLongitudeE6())/2);
        GeoPoint rightDownPos = new GeoPoint(centerPoint.getLatitudeE6()-Math.abs(rightDownGeoPos.getLatitudeE6()-leftUpGeoPos.getLatitudeE6())/2,
                centerPoint.getLongitudeE6()+Math.abs(rightDownGeoPos.getLongitudeE6()-leftUpGeoPos.getLongitudeE6())/2);

        ArrayList<GeoPoint> geoBoundaryPts=new ArrayList<>();
        geoBoundaryPts.add(leftUpPos);
        geoBoundaryPts.add(rightDownPos);

        zoomToBound(geoBoundaryPts);
    }





    /**
     * The layout is built by initUI only while it is still null. It is added to mUiContainer when
     * it is not already attached, and otherwise just made visible again. Both paths then call
     * showMap with all ten flags false.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudVipDetailLayout)) {
            if (cloudVipDetailLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            mUiContainer.addView(cloudVipDetailLayout, lp);

        } else {
            cloudVipDetailLayout.setVisibility(View.VISIBLE);

        }

        MainActivity activity = (MainActivity) (mContext);
        activity.showMap(false, false, false, false, false, false
                , false, false, false, false);
    }


}
