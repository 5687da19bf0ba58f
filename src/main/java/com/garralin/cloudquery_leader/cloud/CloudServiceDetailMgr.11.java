/*
 * Drives the detail screen for one cloud-analysis service. It tracks the selected analysis type
 * (an index into analyzeTypeList) and the display mode (the segment index), and shows the matching
 * screenshot or layer image, or else an empty or long-shape placeholder. Pop-ups let the user pick
 * an analysis type, rename the service and share it. Link creation checks login and network, then
 * for mode 2 captures and crops the map before calling createLink on the UI thread. Three
 * broadcast receivers live in fields and are released together by unregistBroadcast.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CloudServiceDetailMgr extends BaseUIMgr {

    /**
     * Each analysis type picked from the grid gets this as its mjSortType, so its table starts in
     * descending order.
     */
    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;

    private ComonCloudDetailTableRecyAdapter tableAdapter;
    private ImageView iv_cloud_analyse;
    private ImageView iv_cloud_type_open;
    private View bottom_oper_view;
    /**
     * Supplies id, bh, requestId, requestTime and isLongPolygon to the link file name, rename
     * check, share call and placeholder choice. It is read without null checks, so it must be set
     * before any of these run.
     */
    private CloudService mBasicCloudService;
    private ViewGroup tableView;
    private ViewGroup titleView;
    private View view_analyze_type;
    private TextView tv_cloud_type_choose;

    private View popView;
    PopupWindow popupShareWindow;
    /**
     * Its selected index mirrors selAnalyzeModelIndex. showLink hides it, and nothing here shows
     * it again.
     */
    private SegmentControl map_cloud_detail_segcontrol;
    private View map_cloud_detail_pic_content;
    /**
     * The type picker; showPopupWindow builds a new one on every call.
     */
    private PopupWindow popupWindow;
    /**
     * The rename pop-up is built on first use and reused afterwards, along with its views and
     * listeners.
     */
    private PopupWindow popupWindowRename;
    private NewVipCloudQueryBroadcastReceiver mNewVipCloudQueryBroadcastReceiver;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private ProgressDialog mProgressDialog;

    private RecyclerView recycleView_analyze_type;

    private TextView cloud_detail_empty_text;
    private TextView cloud_detail_long_text;
    private LinearLayout view_empty;
    private LinearLayout view_long;
    private PhotoView photoview_image, photoview_layer;

    /**
     * Mode restored whenever a new analysis type is chosen. Modes 0 and 1 go to showPic, -2 goes
     * to showHDImage, and 2 makes showLink capture the map.
     */
    private int initAnalyzeModelIndex;
    private int selAnalyzeModelIndex;
    /**
     * Reset to -1 on every analysis-type change.
     */
    private int preAnalyzeModelIndex;
    /**
     * Feeds both the horizontal recycler and the grid pop-up. Each entry's isSel flag marks the
     * selected one, which must be the entry at selAnalyzeTypeIndex.
     */
    private List<CloudAnalyseEntity> analyzeTypeList;

    /**
     * Sets mHasNewVipQuery first, so a query that arrives while the screen is hidden stays
     * pending. When visible, it refreshes at once and clears the flag.
     */
    private class NewVipCloudQueryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHasNewVipQuery = true;
            if (isVisible()) {
                refreshHighQuery();
                mHasNewVipQuery = false;
            }
        }
    }

    /**
     * Offline login and missing network each end with only a toast. Otherwise it removes the old
     * share image, shows the progress dialog and starts a timeout thread, then produces the link
     * with or without a map capture.
     */
    private void showLink() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else {
            if (ConnectUtil.isNetworkConnected(mContext)) {
                // The file is named by the service id, for example SHARE_PATH/42.png for id 42.
                // Any file already there is deleted before a new one can be produced.
                String path = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                map_cloud_detail_segcontrol.setVisibility(View.GONE);
                // startTime and the cleared strErr buffer give the timeout runnable a fresh start
                // for this attempt. setLength(0) empties the same buffer object rather than
                // replacing it.
                startTime = System.currentTimeMillis();
                new Thread(timeout_Runnable).start();
                strErr.setLength(0);
                mProgressDialog.setTitle("链接生成中…");
                mProgressDialog.show();

                // Only mode 2 needs a map image. Every other mode goes straight to
                // createLink(null).
                if(selAnalyzeModelIndex == 2){
                    ((MainActivity) mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {

                        @Override
                        public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                            // Logs whether this callback runs on the main looper. The createLink
                            // call below is posted to the UI thread in either case.
                            Log.i("haha","onMapRendered: "+(Looper.getMainLooper()==Looper.myLooper()));

                            super.onMapRendered(bitmap);
                            int t_head = titleView.getLayoutParams().height;
                            // The map area is the screen minus the status bar, table, type bar and
                            // bottom bar. For example, 2000-60-500-100-140 gives 1200; with a 120
                            // px title the crop starts at y=120 and is 1080 px tall. The region
                            // must fit inside the captured bitmap, or Bitmap.createBitmap throws.
                            int height = (DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height
                                    - view_analyze_type.getLayoutParams().height - bottom_oper_view.getLayoutParams().height);
                            int width = DensityUtil.getScreenWidth(mContext);

                            Bitmap tmp = com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap);
                            Bitmap mapBitmap = Bitmap.createBitmap(tmp, 0,
                                    t_head, width, height-t_head);

                            // A missing crop ends the attempt through createLinkFailed, so
                            // createLink is never called.
                            if (mapBitmap == null) {
                                createLinkFailed("获取地图截屏失败！");
                                return;
                            }
                            // The render callback's thread is not assumed to be the UI thread, so
                            // createLink is posted through ThreadUtil.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createLink(mapBitmap);
                                }
                            });

                        }
                    }, false);

                }else{
                    createLink(null);
                }
            } else {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            }
        }
    }

    /**
     * Run on a new thread for each link attempt, after startTime is set.
     */
    Runnable timeout_Runnable;

    /**
     * Collects error text for the current link attempt; showLink empties it at the start.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Index of the selected analysis type. showPic checks it against the list size; the grid
     * listener uses it directly.
     */
    private int selAnalyzeTypeIndex;
    private long startTime;
    private AnalyzeTypeChangeBroadcastReceiver mAnalyzeTypeChangeBroadcastReceiver;
    private NewCloudResultBroadcast mNewCloudResultBroadcast;

    /**
     * type 0 and 1 pick the matching image from the selected analysis type. Any other value leaves
     * imgObj null, which leads to the placeholder branch.
     */
    private void showPic(int type) {

        iv_cloud_analyse.setVisibility(View.VISIBLE);

        if (!CollectionUtil.isEmpty(analyzeTypeList)
                && selAnalyzeTypeIndex < analyzeTypeList.size()) {

            String analyzeName = analyzeTypeList.get(selAnalyzeTypeIndex).analyseName;
            ImageEntity imgObj = null;
            if (type == 0) {
                imgObj = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 0);
            } else if (type == 1) {
                imgObj = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 1);
            }

            // An entry counts as having an image if it has either a non-empty path or non-empty
            // layer bytes.
            if (imgObj != null && (!TextUtils.isEmpty(imgObj.imgPath)
                    || (imgObj.layerPic != null && imgObj.layerPic.length > 0))) {
                map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

                photoview_layer.setVisibility(View.VISIBLE);
                photoview_image.setVisibility(View.INVISIBLE);
                view_empty.setVisibility(View.INVISIBLE);
                view_long.setVisibility(View.INVISIBLE);

                // Embedded bytes win over the path. Glide loads the path asynchronously into the
                // same PhotoView.
                if (imgObj.layerPic != null
                        && imgObj.layerPic.length > 0) {
                    Bitmap bm = ImageUtil.decodeByteArray(imgObj.layerPic);

                    photoview_layer.setImageBitmap(bm);

                } else {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(imgObj.imgPath)
                            .into(photoview_layer);
                }
            } else {
                map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

                photoview_layer.setVisibility(View.INVISIBLE);
                photoview_image.setVisibility(View.INVISIBLE);

                // Long shapes get their own message, chosen by type. For a type other than 0 or 1,
                // the previous text stays.
                if (mBasicCloudService.isLongPolygon) {
                    view_long.setVisibility(View.VISIBLE);
                    view_empty.setVisibility(View.INVISIBLE);
                    if (type == 0) {
                        cloud_detail_long_text.setText("狭长图形，暂不提供截图！");
                    } else if (type == 1) {
                        cloud_detail_long_text.setText("狭长图形，暂不提供专题图！");
                    }
                } else {
                    view_long.setVisibility(View.INVISIBLE);
                    view_empty.setVisibility(View.VISIBLE);
                    // The empty-state text comes from CloudUtil, based on the analysis name.
                    String strTips = CloudUtil.getEmptyImgText(analyzeName);
                    cloud_detail_empty_text.setText(strTips);
                }
            }

        } else {
            // With an empty list or an out-of-range index, the generic empty view shows and its
            // text is left unchanged.
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
            view_long.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A four-column grid over the same list as the recycler, sized to the table's current height.
     * Dismissing it restores the recycler, hides the chooser label and resets the arrow icon.
     */
    private void showPopupWindow(View view) {
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(4);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The recycler scrolls even when the current type is tapped again. In that case
                // nothing else changes and the pop-up just closes.
                recycleView_analyze_type.scrollToPosition(position);
                if (position != selAnalyzeTypeIndex) {
                    // The old entry's isSel is cleared before the index moves, which keeps exactly
                    // one flag set. For example, tapping 3 while 1 is selected clears entry 1,
                    // sets entry 3 and resets entry 3's sort to Desc. The mode then returns to
                    // initAnalyzeModelIndex.
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                    tableAdapter.notifyDataSetChanged();
                    refreshCloudDetail(selAnalyzeTypeIndex);
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                    // Modes 0 and 1 redraw through showPic and -2 through showHDImage. Any other
                    // mode shows no image here.
                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        // -2 is the HD image mode
                        showHDImage();
                    }
                }
                popupWindow.dismiss();
            }
        };
        gridView.setOnItemClickListener(listener);

        popupWindow = new PopupWindow(gridView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                tableView.getHeight(), true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        // A new adapter is made on each open over the shared list, so it reflects the current
        // isSel flags.
        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeTypeList);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                recycleView_analyze_type.setVisibility(View.VISIBLE);
                tv_cloud_type_choose.setVisibility(View.GONE);
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_down);
            }
        });
        gridView.setAdapter(cloudTypeOpenAdapter);

        PopupWindowUtil.showAsDropDown(popupWindow, view);

    }


    private View renameView;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private EditText et_edit;

    /**
     * Confirm rejects a null, blank or unchanged name (compared with bh) and keeps the pop-up
     * open. The accepted name goes to renameCloudService untrimmed, so " A " is kept with its
     * spaces.
     */
    private void showRenameView(View view) {
        if (popupWindowRename == null) {
            renameView = LayoutInflater.from(mContext).inflate(R.layout.layout_rename_cloud_name, null);

            tv_cancel = (TextView) renameView.findViewById(R.id.tv_cancel);
            tv_confirm = (TextView) renameView.findViewById(R.id.tv_confirm);
            et_edit = (EditText) renameView.findViewById(R.id.et_edit);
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
                    if (et_edit.getText() == null
                            || et_edit.getText().toString().trim().equals("")
                            || et_edit.getText().toString().equals(mBasicCloudService.bh)) {

                        ToastUtil.showMsgInCenterLong(mContext, "请输入新的名称！");
                        return;
                    }
                    String serviceName = et_edit.getText().toString();
                    renameCloudService(serviceName);
                    popupWindowRename.dismiss();
                }
            });
            popupWindowRename = new PopupWindow(renameView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowRename.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On dismiss, the text is cleared and the keyboard is hidden twice: once at
                    // once and again 333 ms later. The second hide runs on a Timer thread that
                    // cancels itself after one run.
                    et_edit.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); ///强制隐藏键盘
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); ///强制隐藏键盘
                            timer.cancel();
                        }
                    }, 333);
                }
            });

            popupWindowRename.setFocusable(true);
            popupWindowRename.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }
        // Shown full screen from the top-left each time. The keyboard is requested for et_edit
        // after a 333 ms delay on a one-shot Timer thread.
        popupWindowRename.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_edit, 0);  //强制显示键盘
                timer.cancel();
            }
        }, 333);
    }

    /**
     * The layout and window are rebuilt on every call. The archive option toggles visibility of
     * the refresh, template and confirm views. The gallery option closes the pop-up and starts
     * ShareActivity with fixed 2 and 0 plus the service's requestId, requestTime and bh. A tap on
     * the background closes it.
     */
    private void showSharePopupWindow(View view) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ImageView iv_share_gallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);
        RecyclerView recycler_view_share = (RecyclerView)popView.findViewById(R.id.recycler_view_share);
        recycler_view_share.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);
        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_share_archive.isSelected()) {
                    ly_share_archive.setSelected(false);
                    ly_refresh.setVisibility(View.GONE);
                    ly_template.setVisibility(View.GONE);
                    btn_confirm.setVisibility(View.GONE);
                } else {
                    ly_share_archive.setSelected(true);
                    ly_refresh.setVisibility(View.VISIBLE);
                    ly_template.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.VISIBLE);
                }
            }
        });

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext,2, mBasicCloudService.requestId,0,mBasicCloudService.requestTime,mBasicCloudService.bh);
            }
        });
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
            }
        });
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);

    }

    /**
     * Each receiver field is nulled after unregistering. A second call therefore skips receivers
     * that are already released, and receivers never registered are ignored.
     */
    private void unregistBroadcast(){
        if(mAnalyzeTypeChangeBroadcastReceiver != null){
            mContext.unregisterReceiver(mAnalyzeTypeChangeBroadcastReceiver);
            mAnalyzeTypeChangeBroadcastReceiver = null;
        }
        if(mNewVipCloudQueryBroadcastReceiver != null){
            mContext.unregisterReceiver(mNewVipCloudQueryBroadcastReceiver);
            mNewVipCloudQueryBroadcastReceiver = null;
        }

        if(mNewCloudResultBroadcast != null){
            mContext.unregisterReceiver(mNewCloudResultBroadcast);
            mNewCloudResultBroadcast = null;
        }
    }

}
