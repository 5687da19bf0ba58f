/*
 * Drives the detail screen of one cloud query: which category buttons and status panels appear,
 * which of up to two pictures shows, renaming the query, and which analysis icon to use. Both
 * bottom-button refresh methods first hide every button and panel, show a pending button for each
 * category found in the app's cloud tags, then let each stored service of that category swap the
 * button for an in-progress or result panel. mBasicCloudService is the query being viewed; its tag
 * is excluded in both passes. Rename hands its server call to ThreadUtil.runOnSubThreadC and
 * applies the outcome in a Runnable posted with ThreadUtil.runOnUiThread, with strErr carrying the
 * error text between them.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.github.chrisbanes.photoview.PhotoView;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds per-screen state: the viewed service, its root with sibling services, the picture bytes
 * and the accept or cancel flags.
 */
public class CloudServiceDetailMgr extends BaseUIMgr {
    /**
     * Passed to refreshPic to request the picture at index 0 of picBytes; SHOW_IMAGE_PIC (-2)
     * requests index 1, and any other value hides both pictures.
     */
    private final static int SHOW_LAYER_PIC = 0;
    private final static int SHOW_IMAGE_PIC = -2;

    /**
     * Each pending button pairs with the status panel of the same category below; the refresh
     * methods show at most one of a pair after a service of that category is processed.
     */
    private LinearLayout ll_base_query_btn;//基础查询待查询
    private LinearLayout ll_special_query_btn;//专题查询待查询
    private LinearLayout ll_adv_query_btn;//高级查询待查询
    private LinearLayout ll_temporal_query_btn;//多时相查询待查询


    private View ll_base_querystate;//查询状态显示（查询中、查询结果）
    private View ll_special_querystate;
    /**
     * Status panel of the advanced category, paired with ll_adv_query_btn.
     */
    private LinearLayout ll_vip_querystate;
    private View ll_temporal_querystate;

    /**
     * Icons and texts inside the status panels, rewritten on each refresh to match the service
     * state.
     */
    private ImageView iv_base_query, iv_special_query,
            iv_high_query, iv_temporal_query;
    private TextView tv_base_query_two, tv_special_query_two,
            tv_high_query_two, tv_temporal_query_two;


    private ImageView iv_cloud_analyse;
    private View map_cloud_detail_pic_content;
    private PhotoView photoview_layer;
    private PhotoView photoview_image;
    private CloudMod mCloudMod;
    private CloudService mBasicCloudService;
    private CloudServiceRoot mCloudServiceRoot;
    /**
     * When either flag is true, resetCloudAnalyseIcon shows the plain icon without reading the
     * database.
     */
    private boolean mCanAccept = false;//是否可以接收任务
    private boolean mCanCancel = false;//是否可以取消任务
    /**
     * Shared error buffer handed to the survey logic and database calls; its text is what the
     * rename failure toast shows.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Nation-level layout: four categories (basic, special, advanced, temporal), keyed by keywords
     * in tags.
     */
    private void refreshNationBottomCloudBtn() {
        // Everything is hidden first so nothing from an earlier refresh survives; the early return
        // below relies on this to leave the whole area blank.
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        // Tags from the app's cloud node list give the categories this screen may offer.
        List<CloudTag> list = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());

        // With no tags the method stops here, so services are never examined and every button and
        // panel stays hidden.
        if (CollectionUtil.isEmpty(list)) {
            return;
        }

        for (CloudTag tag : list) {
            // A category button appears when a tag carries its keyword and does not contain the
            // viewed service's tag. Advanced also checks the reverse: with a node tag of "高级查询"
            // and a viewed tag of "高级查询X", the first test passes but "高级查询X" contains "高级查询", so
            // no button shows.
            if (tag.getTag().contains("基础查询") && !tag.getTag().contains(mBasicCloudService.tag)) {
                //如果包含基础查询，显示基础待查询按钮
                ll_base_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("专题") && !tag.getTag().contains(mBasicCloudService.tag)) {
                //如果包含专题查询，显示专题查询待查询按钮
                ll_special_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("高级查询") && !tag.getTag().contains(mBasicCloudService.tag)
                    && !mBasicCloudService.tag.contains(tag.getTag())) {
                //如果包含高级查询，显示高级查询待查询按钮
                ll_adv_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("时序查询") && !tag.getTag().contains(mBasicCloudService.tag)) {
                //如果包含时序查询，显示时序查询待查询按钮
                ll_temporal_query_btn.setVisibility(View.VISIBLE);
            }
        }

        // Service states now override the buttons set above; when a category has several services,
        // the last one in the list decides what is visible.
        List<CloudService> services = mCloudServiceRoot.getCloudServices();
        for (CloudService service : services) {
            // Keywords are tested in this order, so a tag containing both the basic and the
            // advanced keyword is handled as basic only.
            if (service.tag.contains("基础查询")) {//基础查询
                // Exact equality here, unlike the containment tests above; only the viewed service
                // itself is skipped.
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办基础查询跳过
                    continue;
                }

                //等于0显示查询中状态，等于1显示查询结果，其余显示待查询按钮
                switch (service.state) {
                    // State 0 shows the in-progress panel and hides the pending button.
                    case 0:
                        ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_base_query_two.setText("基础查询中");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    // State 1 swaps in the finished background, icon and result text.
                    case 1://已完成
                        ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
                        iv_base_query.setImageResource(R.drawable.icon_base_query_done);
                        tv_base_query_two.setText("基础查询结果");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    // Any other state shows the pending button, even when no tag offered this
                    // category.
                    default://未开始
                        ll_base_querystate.setVisibility(View.GONE);
                        ll_base_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (service.tag.contains("专题")) {//专题查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办专题查询跳过
                    continue;
                }

                switch (service.state) {
                    case 0:
                        ll_special_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_special_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_special_query_two.setText("专题查询中");
                        ll_special_querystate.setVisibility(View.VISIBLE);
                        ll_special_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        ll_special_querystate.setBackgroundResource(R.drawable.query_special_fillet_finish);
                        iv_special_query.setImageResource(R.drawable.icon_special_query_done);
                        tv_special_query_two.setText("专题查询结果");
                        ll_special_querystate.setVisibility(View.VISIBLE);
                        ll_special_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_special_querystate.setVisibility(View.GONE);
                        ll_special_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (service.tag.contains("高级查询")) {//高级查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办高级查询跳过
                    continue;
                }

                switch (service.state) {
                    case 0:
                        // Advanced services drive ll_vip_querystate, not a panel named after
                        // "adv".
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_high_query_two.setText("高级查询中");
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        // Finished advanced queries use the orange background, the others their
                        // own finish drawables.
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                        tv_high_query_two.setText("高级查询结果");
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_vip_querystate.setVisibility(View.GONE);
                        ll_adv_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (service.tag.contains("时序查询")) {//时序查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办时序查询跳过
                    continue;
                }
                // Same state mapping as the other categories: 0 in progress, 1 result, anything
                // else pending.
                switch (service.state) {
                    case 0://已受理
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_temporal_query_two.setText("时序查询中");
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                        iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                        tv_temporal_query_two.setText("时序查询结果");
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_temporal_querystate.setVisibility(View.GONE);
                        ll_temporal_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Set only to true in refreshPic, so once a picture has been loaded the flag stays true for
     * later calls.
     */
    private boolean hasLayerPic, hasImagePic;

    /**
     * Loads both pictures from picBytes into their views, then shows the requested one and records
     * it in selPicIndex.
     */
    private void refreshPic(int showPic) {
        // Null or empty bytes leave visibility and selPicIndex untouched.
        if (picBytes == null || picBytes.size() < 1) {
            return;
        }

        //显示两张图片
        //显示影像，阈值图片
        if (picBytes.get(0) != null && picBytes.get(0).length > 0) {
            // The picture container is made visible only here, so with an empty first entry and a
            // valid second one the container keeps its previous visibility.
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            hasLayerPic = true;
            // Decoded with ImageUtil.decodeByteArray on every call, even when the same bytes were
            // shown before.
            Bitmap layerBitmap = ImageUtil.decodeByteArray(picBytes.get(0));
            photoview_layer.setImageBitmap(layerBitmap);
        }

        // The second picture is read only when the list has exactly two entries; a third entry
        // means it is ignored.
        if (picBytes.size() == 2 && picBytes.get(1) != null && picBytes.get(1).length > 0) {
            hasImagePic = true;
            Bitmap imageBitmap = ImageUtil.decodeByteArray(picBytes.get(1));
            photoview_image.setImageBitmap(imageBitmap);
        }
        // Example: picBytes with one non-empty entry and showPic SHOW_IMAGE_PIC fails both tests,
        // so both views become invisible and selPicIndex is -1 while the container stays visible.
        if (showPic == SHOW_LAYER_PIC && hasLayerPic) {
            photoview_layer.setVisibility(View.VISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            selPicIndex = 0;
        } else if (showPic == SHOW_IMAGE_PIC && hasImagePic) {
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
     * 0 when the layer picture shows, 1 for the image picture, -1 when neither does.
     */
    private int selPicIndex;

    /**
     * Entry 0 holds the layer picture bytes, entry 1 the image picture bytes.
     */
    private List<byte[]> picBytes;

    /**
     * Provincial layout: only basic, advanced and temporal categories, so the special button and
     * panel stay hidden after the reset below.
     */
    private void refreshSjBottomCloudBtn() {
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        // Same tag source as the nation layout, but matched on provincial keywords.
        List<CloudTag> list = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());

        if (CollectionUtil.isEmpty(list)) {
            return;
        }

        for (CloudTag tag : list) {
            if (tag.getTag().contains("省级基础") && !tag.getTag().contains(mBasicCloudService.tag)) {
                //如果包含基础查询
                ll_base_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("省级高级") && !tag.getTag().contains(mBasicCloudService.tag)
                    && !mBasicCloudService.tag.contains(tag.getTag())) {
                //如果包含高级查询
                ll_adv_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("省级时序") && !tag.getTag().contains(mBasicCloudService.tag)) {
                //如果包含时序查询
                ll_temporal_query_btn.setVisibility(View.VISIBLE);
            }
        }

        // As in the nation layout, the last service of a category decides its final visibility,
        // and non-1, non-0 states show the pending button.
        List<CloudService> services = mCloudServiceRoot.getCloudServices();
        for (CloudService service : services) {
            // Provincial keywords are tested in order basic, advanced, temporal.
            if (service.tag.contains("省级基础")) {//基础查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办基础查询跳过
                    continue;
                }

                //等于0显示查询中状态，等于1显示查询结果，其余显示待查询按钮
                switch (service.state) {
                    case 0:
                        ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_base_query_two.setText("基础查询中");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
                        iv_base_query.setImageResource(R.drawable.icon_base_query_done);
                        tv_base_query_two.setText("基础查询结果");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_base_querystate.setVisibility(View.GONE);
                        ll_base_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (service.tag.contains("省级高级")) {//高级查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办高级查询跳过
                    continue;
                }

                switch (service.state) {
                    case 0:
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_high_query_two.setText("高级查询中");
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                        tv_high_query_two.setText("高级查询结果");
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_vip_querystate.setVisibility(View.GONE);
                        ll_adv_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (service.tag.contains("省级时序")) {//时序查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办时序查询跳过
                    continue;
                }
                switch (service.state) {
                    case 0:
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_temporal_query_two.setText("时序查询中");
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                        iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                        tv_temporal_query_two.setText("时序查询结果");
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_temporal_querystate.setVisibility(View.GONE);
                        ll_temporal_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * 重命名云查询
     *
     * @param name 新名称
     */
    private void renameCloudService(final String name) {
        // Both checks return before the name label changes, so a blocked rename leaves the screen
        // as it was.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        // The label shows the new name before the server answers; the failure branch below
        // restores the old name from bh.
        refreshNameTv(name);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The request is keyed by requestId, not by the local id.
                final boolean result = mApp.getSurveyLogic().renameCloudServiceName(mBasicCloudService.requestId, name, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Because of the short-circuit, the local database is renamed only after
                        // the server reports success; bh changes only when both succeed.
                        if (result && CloudDbManager.getInstance(mContext.getApplicationContext()).renameCloudServiceNameByRequestId(mBasicCloudService.requestId, name, strErr)) {
                            mBasicCloudService.bh = name;
                            // Only in Normal mode do other receivers learn of the rename, through
                            // a "cloud.rename" broadcast carrying id, requestId and the new name.
                            if (mCloudMod == CloudMod.Normal) {
                                Intent intent = new Intent("cloud.rename");
                                intent.putExtra("id", mBasicCloudService.id);
                                intent.putExtra("requestId", mBasicCloudService.requestId);
                                intent.putExtra("bh", name);
                                mContext.sendBroadcast(intent);
                            }
                        } else {
                            // bh still holds the old name here, since it is only updated on
                            // success.
                            refreshNameTv(mBasicCloudService.bh);
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置图标
     */
    private void resetCloudAnalyseIcon() {
        // While the task can still be accepted or cancelled, the plain icon shows and the database
        // is not read.
        if (mCanCancel || mCanAccept) {
            iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
        } else {
            //去读db中所有数据
            CloudServiceRoot root = new CloudServiceRoot();
            // A fresh root keyed by the current requestId is filled from the database, so the icon
            // reflects stored states rather than the in-memory root.
            root.setRequestId(mCloudServiceRoot.getRequestId());
            CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(root, strErr);

            // No stored services gives the plain icon.
            if (root.getCloudServices().size() == 0) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
                return;
            }

            //是否都完毕了
            List<String> listIng = new ArrayList<>();
            // State 1 services go into listIng and state 3 into listFinished; other states are
            // counted in neither.
            List<String> listFinished = new ArrayList<>();
            for (CloudService cloudService : root.getCloudServices()) {
                if (cloudService.state == 1) {
                    //已有结果的
                    listIng.add(cloudService.tag);
                } else if (cloudService.state == 3) {
                    listFinished.add(cloudService.tag);
                }
            }
            // Any state 1 service wins, whatever the other states are.
            if (listIng.size() > 0) {
                //展示有内容的图标
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_result);
            } else {
                // Example: states [3, 3] fill listFinished to 2 of 2, giving the plain icon; [3,
                // 0] gives 1 of 2, so the next branch shows the in-progress icon.
                if (listFinished.size() == root.getCloudServices().size()) {
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
                } else {
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_ing);
                }
            }
        }
    }

}
