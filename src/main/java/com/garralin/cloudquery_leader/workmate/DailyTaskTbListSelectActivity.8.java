/*
 * Lets the user share a spot from a configured task list into a chat, and keeps the list screen's
 * filter label, sort icon and search hint in step. setData loads the first configured task, its
 * group settings and its data manager before any sharing runs, because the share methods read
 * taskInfo and taskDataManager. Each sendSingleShare overload takes one of two paths. If the spot
 * has no media, it shares directly and posts message 3 or 4 to mHandler. If it has media, it
 * passes them to an upload manager with a Bundle and posts nothing itself. The two message
 * builders then send the result as a JSON payload of type 5 or 7.
 */
package com.garralin.cloudquery_leader.workmate;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click-listener interface is declared here, but no onClick body appears in this class text.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Starts out null when entered through setData; setData only replaces it with an empty bean
     * after the task has loaded successfully.
     */
    private FilterBean mFilterBean;
    private LownerConfigInfo mConfigInfo;

    private ConfigTaskDataManager taskDataManager;
    private ConfigTaskInfo taskInfo;
    private List<TaskField> taskFields;

    /**
     * These three lists are filled only when a group helper exists for the task table. Otherwise
     * they keep their earlier values, which start as null.
     */
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;

    private GwEditText et_searchkey;

    private TextView tv_filter;
    private TextView tv_filter_num;

    private TextView tv_title;

    private View view_sort_time;
    private ImageView iv_sort_time;
    /**
     * Read by refreshTimeSortView to pick one of three icons.
     */
    private SortType timeSortType = DEF_TIME_SORTTYPE;

    private View view_dczf_all;
    private View view_dczf_my;
    private View view_dczf_xf;
    private View view_dczf_divider;
    
    private String tableName;

    /**
     * Selects the share call. 1 sends targetUserIds to shareGallery, 2 sends them to
     * shareGalleryByWorkGroupIds, and any other value leaves the share marked as failed.
     */
    private int m_ChatType;
    private List<String> targetUserIds;
    private List<Personal> personalList;
    private List<WorkGroup> workGroupList;

    private Handler handler = new Handler();
    /**
     * One error buffer is shared by every data and share call here and is never cleared in this
     * code, so a toast can show text left over from an earlier failure.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * The number shown in the "共筛选出…条" banner; nothing in this code computes it.
     */
    private int count;

    /**
     * Posted with a 3000 ms delay to hide the count banner again.
     */
    private Runnable hideNumView = new Runnable()
    {
        @Override
        public void run()
        {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    private void refreshFilterView()
    {
        // A filter set that holds only "我的" or only "内业web端下发" counts as unfiltered. For example,
        // ["我的"] shows the plain label, while ["我的", "x"] or ["x"] shows "有筛选" plus the count.
        if (mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0 && !(mFilterBean.getFilters().size() == 1 && (mFilterBean.getFilters().contains("我的") || mFilterBean.getFilters().contains("内业web端下发"))))
        {
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(Color.parseColor("#DD590F"));

            // Cancels any hide that is still pending, so a repeated refresh gets a full three
            // seconds of banner instead of vanishing early.
            handler.removeCallbacks(hideNumView);
            tv_filter_num.setText("共筛选出" + count + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            handler.postDelayed(hideNumView, 3000);
        }
        else
        {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }
    }

    private void refreshTimeSortView()
    {
        // Desc maps to the drop icon and Asc to the rise icon. Every other SortType gets the
        // neutral sort icon.
        switch (timeSortType)
        {
            case Desc:
                iv_sort_time.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_sort_time.setImageResource(R.mipmap.rise);
                break;
            default:
                iv_sort_time.setImageResource(R.mipmap.sort);
                break;
        }
    }

    private void searchByName()
    {
        // Searching simply reloads through initDatas, so the search key must be read there.
        initDatas();
    }

    /**
     * Shared by both share overloads and not reset on entry. A call that skips its media check
     * therefore acts on whatever value the previous call left.
     */
    private boolean canShareDirect = true;
    private int mShareType = 5;
    private void sendSingleShare(ConfigTaskTuban tuban)
    {
        boolean isShareSuccess = false;
        StringBuffer shareId = new StringBuffer();
        StringBuffer imageUrl = new StringBuffer();

        // Only type 7 looks up media. With the default value of 5 this block is skipped,
        // isShareSuccess stays false, and message 4 is posted whenever canShareDirect is still
        // true.
        if (mShareType == 7)
        {
            String galleryId = null;
            // The first field whose name ends in "f_id" supplies the gallery id. If no field
            // matches, the id stays null and nothing is shared.
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_fieldname.endsWith("f_id")) {
                    galleryId = (String) taskField.getValue();
                    break;
                }
            }

            if (!TextUtils.isEmpty(galleryId)) {
                List<Media> items = taskDataManager.selectMedias("f_galleryid = ?", new String[]{galleryId}, null, null, strErr);
                // A null result from the query ends the method without any message, because
                // canShareDirect is left as it was.
                if (items != null) {
                    if (CollectionUtil.isEmpty(items)) {
                        canShareDirect = true;
                        try
                        {
                            JSONObject param = new JSONObject();
                            JSONObject prjJson = taskInfo.getShareJson();
                            param.put("info", prjJson);
                            JSONObject tbJson = tuban.getShareJson();
                            // Media-free spots are shared with an empty "list" array under "tb"
                            // and the task's own share JSON under "info".
                            tbJson.put("list", new JSONArray());
                            param.put("tb", tbJson);

                            if (m_ChatType == 1)
                            {
                                isShareSuccess = app.getSurveyLogic().shareGallery(shareId, galleryId, param.toString(), 1, targetUserIds, imageUrl, strErr);
                            }
                            else if (m_ChatType == 2)
                            {
                                isShareSuccess = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, galleryId, param.toString(), 1, targetUserIds, imageUrl, strErr);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else {
                        // Setting this flag to false stops the direct-result block below from
                        // posting a message. The upload manager receives mHandler and the Bundle
                        // instead. shareId and imageUrl are still empty at this point because no
                        // share call has run yet.
                        canShareDirect = false;
                        Bundle data = new Bundle();
                        data.putSerializable("configTuban", tuban);
                        data.putString("shareId", shareId.toString());
                        data.putString("imageUrl", imageUrl.toString());
                        ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(app, items, tuban, mHandler, data, strErr);
                    }
                }
            }
        }

        if (canShareDirect)
        {
            if(isShareSuccess)
            {
                Message msg = new Message();
                msg.what = 3;
                Bundle data = new Bundle();
                data.putSerializable("configTuban", tuban);
                data.putString("shareId", shareId.toString());
                data.putString("imageUrl", imageUrl.toString());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            else
            {
                // Reached both when the share call returns false and when the JSON building
                // throws, since the exception leaves isShareSuccess false.
                mHandler.sendEmptyMessage(4);
            }
        }
    }

    private void sendSingleShare(TaskDczfPrj prj, TaskDczfTb tb)
    {
        boolean isShareSuccess = false;
        StringBuffer shareId = new StringBuffer();
        StringBuffer imageUrl = new StringBuffer();

        // This overload acts only for type 5 and reads media from GalleryDbManager by the spot id.
        // If the lookup returns false, no message is posted while canShareDirect is true…
        // correction: in that case nothing is posted at all, since the flag keeps its old value.
        if (mShareType == 5)
        {
            ArrayList<Media> items = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(tb.getId(), items, strErr))
            {
                if (CollectionUtil.isEmpty(items))
                {
                    canShareDirect = true;
                    try
                    {
                        JSONObject param = new JSONObject();
                        JSONObject prjJson = prj.getShareJson();
                        JSONObject tbJson = tb.getShareJson();
                        tbJson.put("list", new JSONArray());
                        // Unlike the config-task overload, the spot JSON is nested inside the
                        // project JSON, and the whole object goes under "prj". The project id, not
                        // the spot id, is passed as the gallery id.
                        prjJson.put("tb", tbJson);
                        param.put("prj", prjJson);
                        if (m_ChatType == 1)
                        {
                            isShareSuccess = app.getSurveyLogic().shareGallery(shareId, prj.getId(), param.toString(), 1, targetUserIds, imageUrl, strErr);
                        }
                        else if (m_ChatType == 2)
                        {
                            isShareSuccess = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, prj.getId(), param.toString(), 1, targetUserIds, imageUrl, strErr);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        // The reset is explicit here, so a throw from either share call also leads
                        // to message 4.
                        isShareSuccess = false;
                    }
                }
                else
                {
                    canShareDirect = false;
                    Bundle data = new Bundle();
                    data.putSerializable("prj", prj);
                    data.putSerializable("tb", tb);
                    data.putString("shareId", shareId.toString());
                    data.putString("imageUrl", imageUrl.toString());
                    // Media uploads for this path go through UptmpDbManager rather than
                    // ConfigTaskUploadManager. The Bundle carries both the project and the spot.
                    UptmpDbManager.getInstance(mContext).uploadMediaFilesToOss(app, items, tb, mHandler, data, strErr);
                }
            }
        }

        if (canShareDirect)
        {
            if(isShareSuccess)
            {
                Message msg = new Message();
                msg.what = 3;
                Bundle data = new Bundle();
                data.putSerializable("prj", prj);
                data.putSerializable("tb", tb);
                data.putString("shareId", shareId.toString());
                data.putString("imageUrl", imageUrl.toString());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            else
            {
                mHandler.sendEmptyMessage(4);
            }
        }
    }

    //发送执法分享图斑消息
    private void sendTaskDczfMsg(String shareId, String imageUrl, TaskDczfPrj prj)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("id", prj.getId());
            json.put("heading", prj.getPrjName());
            json.put("loc", prj.getAddress());
            // The type key is always sent empty, and the payload type passed to sendShareMessage
            // is 5 with an empty name argument.
            json.put("type", "");
            json.put("username_from", app.getUserName());
            json.put("image_url", imageUrl.toString());
        } catch (JSONException e)
        {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            // If the JSON cannot be built, nothing is sent; the error is shown only as a toast.
            return;
        }
        boolean success = app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, json.toString(), 5, shareId, "", strErr);
        if(!success)
        {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    private void sendConfigTaskMsg(String shareId, String imageUrl, ConfigTaskTuban tuban)
    {
        String id = "";
        String heading = "";
        String loc = "";
        // Every field is checked against all three patterns, so a later match overwrites an
        // earlier one. Fields left unmatched keep "". A null value becomes the text "null" through
        // String.valueOf.
        for(TaskField taskField : tuban.getTaskFields())
        {
            if(taskField.f_fieldname.contains("tbmc"))
            {
                heading = String.valueOf(taskField.getValue());
            }
            if(taskField.f_fieldname.contains("xzqmc"))
            {
                loc = String.valueOf(taskField.getValue());
            }
            if (taskField.f_fieldname.endsWith("f_id")) {
                id = String.valueOf(taskField.getValue());
            }
        }

        JSONObject json = new JSONObject();
        try
        {
            json.put("id", id+"");
            json.put("bizId", taskInfo.f_bizid+"");
            json.put("heading", heading+"");
            json.put("loc", loc+"");
            json.put("username_from", app.getUserName() + "");
            json.put("image_url", imageUrl + "");
        } catch (JSONException e)
        {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }
        // Sent as payload type 7, with the task's f_bizname and f_bizid identifying the business.
        boolean success = app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, json.toString(), 7, shareId, taskInfo.f_bizname, strErr);
        if(!success)
        {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    private void setData(LownerConfigInfo config, FilterBean filterBean)
    {
        this.mConfigInfo = config;
        this.mFilterBean = filterBean;

        // A null or empty map stops setup early. In that case taskInfo, taskDataManager and the
        // filter bean are not prepared.
        Map<ConfigTaskInfo, List<TaskField>> taskInfoListMap = ParserConfigTaskManager.getInstance().getConfigInfos(mConfigInfo.locaDbpath);
        if (taskInfoListMap == null || taskInfoListMap.size() == 0) {
            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
            return;
        }

        // 只取第一个任务
        for (Map.Entry<ConfigTaskInfo, List<TaskField>> entry : taskInfoListMap.entrySet()) {
            taskInfo = entry.getKey();
            taskFields = entry.getValue();
            break;
        }
        if(taskInfo == null){
            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
            return;
        }

        ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(mConfigInfo.locaDbpath, taskInfo.f_tablename);
        if(configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()){
            listGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
            searchGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
            filterGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
        }

        // The path is built from the table name. For example, a table "abc" gives CONFIG_TASK_PATH
        // + separator + "abc.db". The data manager below is opened on this file.
        tableName = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";

        taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, tableName, taskInfo.f_tablename, taskFields);

        tv_title.setText(StringUtil.getString(mConfigInfo.configTaskName, ""));

        // getSearchHint gets the SEARCH groups, which are null when no group helper was found. An
        // empty result falls back to the default "请输入名称" hint.
        String hintStr = getSearchHint(searchGroupInfos);
        if (TextUtils.isEmpty(hintStr)) {
            et_searchkey.setHint("请输入名称");
        } else {
            et_searchkey.setHint(hintStr);
        }

        // This guarantees a non-null filter list, which refreshFilterView relies on when it calls
        // contains on getFilters.
        if (mFilterBean == null)
        {
            mFilterBean = new FilterBean();
        }
        if (mFilterBean.getFilters() == null)
        {
            List<String> filters = new ArrayList<>();
            mFilterBean.setFilters(filters);
        }

        // The config-task screen shows only the time sort control and hides all three dczf tabs
        // and their divider.
        view_sort_time.setVisibility(View.VISIBLE);
        view_dczf_all.setVisibility(View.GONE);
        view_dczf_xf.setVisibility(View.GONE);
        view_dczf_my.setVisibility(View.GONE);
        view_dczf_divider.setVisibility(View.GONE);
    }
}
