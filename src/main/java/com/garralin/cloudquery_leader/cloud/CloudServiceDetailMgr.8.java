/*
 * Re-issues stored cloud queries and refreshes the detail screen that shows them: the name and
 * type labels, the data source, the advanced-query state, the bottom buttons and the area sort
 * icon. reQuery(root, tag) finds or builds a CloudService for one analysis tag and passes it to
 * reQuery(service). That method fills in missing geometry from the database and submits the query
 * on a worker thread. It then posts a UI runnable that either reports the error or stores the
 * record again under the new request id, broadcasts "basic.cloud.add" and reloads the root. The
 * strErr buffer is shared by every database and logic call, including those on the worker thread.
 * mProgressDialog is created lazily and dismissed by whichever runnable follows.
 */
package com.garralin.cloudquery_leader.cloud;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CloudServiceDetailMgr extends BaseUIMgr {

    private CloudServiceRoot mCloudServiceRoot;

    /**
     * Written on the worker thread by addNewCloudQuery and read right after, on the same thread,
     * to choose which UI runnable to post.
     */
    private boolean m_bResult;
    /**
     * Error out-parameter passed to every CloudDbManager, UserDbManager and survey-logic call in
     * this class; its text is what the toasts show after a failure.
     */
    StringBuffer strErr = new StringBuffer();
    private ProgressDialog mProgressDialog;

    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    private TextView tv_source;
    private ImageView iv_table_top_right;

    private CloudService mBasicCloudService;
    private CloudMod mCloudMod;
    private List<CloudAnalyseEntity> analyzeTypeList;
    private String mGalleryName;
    private ImageView iv_high_query;
    private TextView tv_high_query_two;

    private LinearLayout ll_vip_twobtn;
    private LinearLayout ll_vip_querystate;
    private LinearLayout ll_adv_query_btn;

    /**
     * Index into analyzeTypeList; refreshCloudSource checks it against the list size before
     * reading.
     */
    private int selAnalyzeTypeIndex;
    /**
     * When true, the bottom buttons are refreshed through refreshSjBottomCloudBtn, otherwise
     * through refreshNationBottomCloudBtn.
     */
    private boolean mIsShowSj;





    /**
     * 重新请求
     */
    private void reQuery(final CloudService cloudService) {
        if (cloudService == null) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }
        // A query range is required. When wkt is empty, the record is reloaded by id and its WKT
        // is derived from the stored WKB shape. If it is still empty, the method returns before
        // the dialog is shown or any thread starts.
        if (TextUtils.isEmpty(cloudService.wkt)) {
            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
            }
            if (TextUtils.isEmpty(cloudService.wkt)) {
                ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                return;
            }
        }
        // The dialog is built once and reused by later re-requests; both result runnables dismiss
        // it on the UI thread.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // The record is loaded again off the UI thread. nodeId is filled from the tag and
                // the app's node list only when it is empty, so an existing node id is kept.
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                    if (TextUtils.isEmpty(cloudService.nodeId)) {
                        cloudService.nodeId = CloudUtil.getNodeIdByTag(cloudService.tag, mApp.getCloudNodeList());
                    }
                }
                // Out-parameters that addNewCloudQuery fills on success: the region code, the
                // location name and the new request id, which becomes the record's id.
                final StringBuffer regionCode = new StringBuffer();
                final StringBuffer locationName = new StringBuffer();
                final StringBuffer requestId = new StringBuffer();
                String jsonConditions = CloudUtil.changeNotArrayDateToJson(cloudService);

                // A blocking call on the worker thread; it returns false on failure and leaves the
                // reason in strErr.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark,
                        cloudService.bh, jsonConditions, cloudService.centerLon, cloudService.centerLat,
                        CloudMod.valueOf(cloudService.mod), regionCode, locationName, requestId, strErr);

                Runnable runnable;
                // On failure the record is left as it was, and the error toast stays for 4000 ms.
                if (!m_bResult) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "重新请求失败：" + strErr, 4000L);
                        }
                    };
                } else {
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // regionName changes only if the county lookup succeeds, but regionCode below
                    // is overwritten either way.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = regionCode.toString();
                    cloudService.locationName = locationName.toString();
                    // The row under the old id is removed before id is replaced by the returned
                    // request id, so only one stored row remains for this query. The new row is
                    // inserted later on the UI thread.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = requestId.toString();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            // Marks the query as freshly requested: state 0, request time now, and
                            // empty result time and chosen analysis type, before the record is
                            // stored.
                            cloudService.state = 0;
                            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            cloudService.resultTime = "";
                            cloudService.analyzeType_choose = "";

                            CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);

                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            //刷新当前页面
                            refreshCloudServiceRoot();
                        }
                    };
                }
                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    /**
     * 重新请求分析属性
     */
    private void reQuery(CloudServiceRoot cloudServiceRoot, String analyzeTypeTag) {
        // Needs a root with at least one service, because the fallback branch copies from the
        // first service.
        if (cloudServiceRoot == null || TextUtils.isEmpty(analyzeTypeTag) || CollectionUtil.isEmpty(cloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        CloudService tempCloudService = null;
        // Substring match on the stored tag; the first service whose tag contains analyzeTypeTag
        // is re-requested, and any later matches are ignored.
        for (CloudService cs : cloudServiceRoot.getCloudServices()) {
            if (cs.tag.contains(analyzeTypeTag)) {
                tempCloudService = cs;
                break;
            }
        }
        if (tempCloudService != null) {
            // Resolves the full tag for this analysis type from the node list, then rewrites the
            // service's tag and analyzeType_exchange to match before re-requesting.
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(analyzeTypeTag, mApp.getCloudNodeList());
            tempCloudService.tag = cloudTag.getTag();
            tempCloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
            reQuery(tempCloudService);
        } else {
            // No service exists yet for this analysis type, so a new one is cloned from the first
            // service of the root, loaded from the database by its id.
            CloudService cloudService = new CloudService();
            cloudService.id = cloudServiceRoot.getCloudServices().get(0).id;
            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(analyzeTypeTag, mApp.getCloudNodeList());
                CloudService newCloudService = CloudUtil.getCloudServiceFromTag(cloudTag);
                // A fresh local UUID, while requestId and bh are copied so the new service joins
                // the same root as its source.
                newCloudService.id = UUID.randomUUID().toString();
                newCloudService.requestId = cloudService.requestId;
                newCloudService.bh = cloudService.bh;
                // Only tablets get the fixed 530 by 426 picture size; otherwise the size from
                // getCloudServiceFromTag is kept.
                if (PhoneUtil.isPad(mContext)) {
                    newCloudService.picWidth = 530;
                    newCloudService.picHeight = 426;
                }
                newCloudService.type = cloudService.type;
                newCloudService.isCoorTrans = cloudService.isCoorTrans;
                newCloudService.shape = cloudService.shape;
                // WKT is derived from the copied WKB shape so that reQuery(service) does not need
                // to reload the range.
                newCloudService.wkt = GeometryUtil.getWktFromWkb(newCloudService.shape);
                newCloudService.mj = cloudService.mj;
                newCloudService.radius = cloudService.radius;
                newCloudService.centerLat = cloudService.centerLat;
                newCloudService.centerLon = cloudService.centerLon;
                newCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                newCloudService.mod = cloudService.mod;
                newCloudService.fromId = cloudService.fromId;
                newCloudService.shareId = cloudService.shareId;
                newCloudService.isFavorite = cloudService.isFavorite;
                newCloudService.typeMark = 0;
                reQuery(newCloudService);
            } else {
                ToastUtil.showMsg(mContext, "无法重新请求：" + strErr);
            }
        }
    }

    /**
     * 刷新底部按钮
     */
    private void refreshBottomCloudBtn() {
        // The bottom buttons are refreshed only when Common.CLOUD_TAG is one of these six query
        // kinds; for any other tag nothing changes.
        if ("基础查询".equals(Common.CLOUD_TAG) || "高级查询".equals(Common.CLOUD_TAG) || "时序查询".equals(Common.CLOUD_TAG) ||
                "省级基础".equals(Common.CLOUD_TAG) || "省级高级".equals(Common.CLOUD_TAG) || "省级时序".equals(Common.CLOUD_TAG)) {
            if (mIsShowSj) {
                refreshSjBottomCloudBtn();
            } else {
                refreshNationBottomCloudBtn();
            }
        }
    }

    /**
     * The root is reloaded by request id first, because the button and icon refreshes that follow
     * read its contents.
     */
    private void refreshCloudServiceRoot() {
        CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(mCloudServiceRoot, strErr);
        refreshBottomCloudBtn();
        resetCloudAnalyseIcon();
    }

    /**
     * In Normal mode, empty text hides the number. Numeric text is shown as "NO." plus the number,
     * with a type label, when it is below the last stored bh plus 2. Any other text is shown as it
     * is, with the type label hidden. In Gallery mode the type is always hidden, and empty text
     * falls back to mGalleryName.
     */
    private void refreshNameTv(String tvText) {
        if (mCloudMod == CloudMod.Normal) {
            if (TextUtils.isEmpty(tvText)) {
                tv_cloud_num.setVisibility(View.GONE);
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(tvText)) {
                    tv_cloud_num.setVisibility(View.GONE);
                } else {
                    if (StringUtil.isNumeric(tvText)) {
                        // Example: if getLastCloudBh returns 10, then "11" is shown as "NO.11"
                        // with a type label, while "12" is shown plainly as "12".
                        if (Integer.valueOf(tvText) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(strErr) + 2) {
                            tv_cloud_num.setText("NO." + tvText);
                            tv_cloud_type.setVisibility(View.VISIBLE);
                            // Tags are checked in this order and the first contained label wins; a
                            // tag matching none of them gives an empty but visible type label.
                            if (mBasicCloudService.tag.contains("省级基础")) {
                                tv_cloud_type.setText("省级基础");
                            } else if (mBasicCloudService.tag.contains("省级高级")) {
                                tv_cloud_type.setText("省级高级");
                            } else if (mBasicCloudService.tag.contains("高级查询")) {
                                tv_cloud_type.setText("高级查询");
                            } else if (mBasicCloudService.tag.contains("基础查询")) {
                                tv_cloud_type.setText("基础查询");
                            } else if (mBasicCloudService.tag.contains("专题")) {
                                tv_cloud_type.setText("专题查询");
                            } else {
                                tv_cloud_type.setText("");
                            }
                            return;
                        }
                    }
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(tvText);
                }
            }
        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(tvText)) {
                tvText = StringUtil.getString(mGalleryName, "");
                tv_cloud_num.setText(tvText);

            } else {
                tv_cloud_num.setText(tvText);
            }
        }
    }

    /**
     * 刷新数据来源
     */
    private void refreshCloudSource() {
        // The source line is shown only when the selected analysis entry has a CloudQueryItem with
        // a non-empty datasource; otherwise it is hidden.
        if (!CollectionUtil.isEmpty(analyzeTypeList)&&selAnalyzeTypeIndex<analyzeTypeList.size() ) {
            CloudQueryItem cloudQueryItem = analyzeTypeList.get(selAnalyzeTypeIndex).cloudQueryItem;
            String datasource="";
            if(cloudQueryItem!=null){
                datasource=cloudQueryItem.getDatasource();
            }
            if(TextUtils.isEmpty(datasource)){
                tv_source.setVisibility(View.GONE);
            }else {
                tv_source.setVisibility(View.VISIBLE);
                tv_source.setText("数据来源：" + datasource);
            }

        } else {
            tv_source.setVisibility(View.GONE);
        }
    }

    private void refreshHighQuery() {
    }

    /**
     * 刷新高级查询显示
     */
    private void refreshHighQueryView(int StateOrderType) {
        // 0 means the query is running (blue style) and 1 means results are ready (orange style);
        // both show the two-button row. Any other value shows the advanced-query button and leaves
        // the state background, icon and text as they were.
        switch (StateOrderType) {
            case 0:
                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                tv_high_query_two.setText("高级查询中");
                ll_adv_query_btn.setVisibility(View.GONE);
                ll_vip_twobtn.setVisibility(View.VISIBLE);
                break;
            case 1:
                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                tv_high_query_two.setText("高级查询结果");
                ll_adv_query_btn.setVisibility(View.GONE);
                ll_vip_twobtn.setVisibility(View.VISIBLE);
                break;
            default:
                ll_adv_query_btn.setVisibility(View.VISIBLE);
                ll_vip_twobtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 刷新面积排序控件图标
     */
    private void refreshMjSortTypeView(SortType sortType) {
        // Asc, Desc and None each set their own icon on the top-right table header image.
        switch (sortType) {
            case Asc:
                iv_table_top_right.setImageResource(R.mipmap.rise);
                break;
            case Desc:
                iv_table_top_right.setImageResource(R.mipmap.drop);
                break;
            case None:
                iv_table_top_right.setImageResource(R.mipmap.sort);
                break;
        }
    }
}
