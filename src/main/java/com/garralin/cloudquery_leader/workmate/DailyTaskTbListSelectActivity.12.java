/*
 * Backs a screen whose data is reloaded through initDatas, and builds the SQL pieces used to
 * filter and sort that data. Two broadcast receivers call initDatas when an incoming "bizid" extra
 * matches the id of mTaskBiz, and refreshDatas offers the same reload to other callers. QueryBean
 * turns a FilterBean's sort flag and filter strings, plus an optional keyword, into an order-by
 * clause, a where clause with "?" placeholders and the matching argument array. onDestroy calls
 * unregistBroadcast, disposes compositeDisposable and hides the keyboard before passing to the
 * base class.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import java.util.List;

public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Task whose id the receivers compare with each broadcast's "bizid"; while it or its id is
     * null, no broadcast triggers a reload.
     */
    private TaskBiz mTaskBiz;

    /**
     * Filter labels compared case-insensitively with FilterBean entries in QueryBean: WDC, YDC and
     * BCDC select status codes 2, 3 and 5, while YTJ and WTJ select status equal to or not equal
     * to 4.
     */
    private String WDC;//未调查
    private String YDC;//已调查
    private String YTJ;//已提交
    private String WTJ;//未提交
    private String BCDC;//保存调查

    @Override
    protected void onDestroy() {
        unregistBroadcast();
        // The null check lets onDestroy run even when no subscriptions were ever collected.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token so the keyboard closes regardless of which child view
        // held focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.onDestroy();
    }

    public void refreshDatas(){
        initDatas();
    }

    /**
     * 手动显示软键盘
     *
     * @param text EditText
     */
    public void showSoftInputFromWindow(EditText text) {
        // Focus is set first because the input method only opens for a focused view; flag 0 asks
        // for a normal, non-forced show.
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();

        InputMethodManager imm;
        imm = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, 0);
    }

    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String taskbizId = intent.getStringExtra("bizid");
            // A broadcast without the extra, or one arriving before a task with an id is set,
            // passes without reloading; only an id equal to the current task's triggers initDatas.
            if(taskbizId!=null && mTaskBiz!=null && mTaskBiz.getId()!=null && mTaskBiz.getId().equals(taskbizId)){
                initDatas();
            }
        }
    }

    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String taskbizId = intent.getStringExtra("bizid");
            // Same matching rule as the upload receiver, applied to add broadcasts.
            if(taskbizId!=null && mTaskBiz!=null && mTaskBiz.getId()!=null && mTaskBiz.getId().equals(taskbizId)){
                initDatas();
            }
        }
    }

    /**
     * Holds the three results a query needs; whereCaseStr stays null when no filter or keyword
     * applies, and whereAgrs lines up with the "?" marks in whereCaseStr.
     */
    private class QueryBean{

        private String orderBy;
        private String whereCaseStr;
        private String[] whereAgrs;//对应whereCaseStr中字段的通配符"?"

        public QueryBean(FilterBean filterBean) {
            parseFilterBean(filterBean);
        }

        public QueryBean(FilterBean filterBean, List<TaskGroupInfo> filedInfos, String keyword) {
            parseFilter(filterBean, filedInfos, keyword);
        }

        private void parseFilter(FilterBean filterBean, List<TaskGroupInfo> filedInfos, String keyword){
            // Any sort value other than DESC falls back to ascending creation time.
            orderBy = filterBean.getSort() == FilterBean.SortInfo.DESC ? " order by f_createtime desc" : " order by f_createtime asc";
            List<String> filters = filterBean.getFilters();
            StringBuffer sbWhere = new StringBuffer();//or 查询
            if(!CollectionUtil.isEmpty(filters)){
                // Sized to the filter count; index advances once per "?" appended, so arguments
                // stay in the same order as their placeholders.
                whereAgrs = new String[filters.size()];
                int index = 0;
                sbWhere.append(" (");

                for(int i=0;i<filters.size();i++){
                    String filter = filters.get(i);

                    if(WDC.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "2";
                        index++;
                    }else if(YDC.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "3";
                        index++;
                    }else if(BCDC.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "5";
                        index++;
                    }
                }
                if(index>0){
                    // Drops the trailing "or", closes the first OR group, then opens a second
                    // group joined by AND for the submit filters.
                    sbWhere.delete(sbWhere.length()-2,sbWhere.length());
                    sbWhere.append(" )");

                    sbWhere.append(" and");
                    sbWhere.append(" (");
                }

                // Example: filters [WDC, YTJ] give " ( f_status = ?  ) and ( f_status = ?  )" with
                // args ["2", "4"]; only WDC leaves the dangling "and (" that the else branch below
                // trims.
                boolean bTjStatus = false;
                for(int i=0;i<filters.size();i++){
                    String filter = filters.get(i);
                    if(YTJ.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "4";
                        index++;
                        bTjStatus = true;
                    }else if(WTJ.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status <> ? or");
                        whereAgrs[index] = "4";
                        index++;
                        bTjStatus = true;
                    }
                }

                String whereStr = sbWhere.toString();
                // When a submit filter matched, its trailing "or" is removed and the group closed;
                // otherwise the opened "and (" is cut off by its five characters.
                if(bTjStatus){
                    if(whereStr.endsWith("or"))
                        sbWhere.delete(sbWhere.length()-2,sbWhere.length());

                    sbWhere.append(" )");
                }else{
                    if(whereStr.endsWith("and ("))
                        sbWhere.delete(sbWhere.length()-5,sbWhere.length());
                }

                // If no filter string matched any label, the buffer is just " (", so whereCaseStr
                // is left as it was.
                if(!" ( )".equals(sbWhere.toString()) && !" (".equals(sbWhere.toString()))
                    whereCaseStr = sbWhere.toString();
            }
            if(!TextUtils.isEmpty(keyword)){
                // 转义单引号，防止拼接进 SQL 时破坏语句
                String safeKeyword = keyword.replace("'", "''");
                // With field infos, the keyword is searched in each named column, ORed together
                // and ANDed to any status clause.
                if(filedInfos!=null && filedInfos.size()>0){
                    String groupCondition = "";
                    for(TaskGroupInfo info : filedInfos){
                        if(TextUtils.isEmpty(groupCondition)){
                            groupCondition += " (";
                        }else{
                            groupCondition += " or ";
                        }
                        // Example: fields a and b with keyword x'y give " (a like '%x''y%'  or b
                        // like '%x''y%'  )".
                        groupCondition += (info.f_filedname+ " like '%" +safeKeyword+ "%' ");
                    }
                    if(!TextUtils.isEmpty(groupCondition)){
                        groupCondition += " )";
                    }
                    if(whereCaseStr == null || whereCaseStr.length() == 0)
                        whereCaseStr = groupCondition;
                    else
                        whereCaseStr = whereCaseStr + " and " + groupCondition;
                }else{
                    // Without field infos, only the f_tbmc column is searched, appended with AND
                    // when a status clause already exists.
                    whereCaseStr = whereCaseStr != null && whereCaseStr.length()!=0 ? whereCaseStr + " and f_tbmc like '%"+safeKeyword+"%' " : " f_tbmc like '%"+safeKeyword+"%' ";
                }

            }
        }

        private void parseFilterBean(FilterBean filterBean){
            // Builds orderBy, whereCaseStr and whereAgrs by the same steps as parseFilter but
            // ignores any keyword, so the result holds only the status conditions.
            orderBy = filterBean.getSort() == FilterBean.SortInfo.DESC ? " order by f_createtime desc" : " order by f_createtime asc";
            List<String> filters = filterBean.getFilters();
            StringBuffer sbWhere = new StringBuffer();//or 查询
            if(!CollectionUtil.isEmpty(filters)){
                whereAgrs = new String[filters.size()];
                int index = 0;
                sbWhere.append(" (");

                for(int i=0;i<filters.size();i++){
                    String filter = filters.get(i);

                    if(WDC.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "2";
                        index++;
                    }else if(YDC.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "3";
                        index++;
                    }else if(BCDC.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "5";
                        index++;
                    }
                }
                if(index>0){
                    sbWhere.delete(sbWhere.length()-2,sbWhere.length());
                    sbWhere.append(" )");

                    sbWhere.append(" and");
                    sbWhere.append(" (");
                }

                boolean bTjStatus = false;
                for(int i=0;i<filters.size();i++){
                    String filter = filters.get(i);
                    if(YTJ.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "4";
                        index++;
                        bTjStatus = true;
                    }else if(WTJ.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status <> ? or");
                        whereAgrs[index] = "4";
                        index++;
                        bTjStatus = true;
                    }
                }

                String whereStr = sbWhere.toString();
                if(bTjStatus){
                    if(whereStr.endsWith("or"))
                        sbWhere.delete(sbWhere.length()-2,sbWhere.length());

                    sbWhere.append(" )");
                }else{
                    if(whereStr.endsWith("and ("))
                        sbWhere.delete(sbWhere.length()-5,sbWhere.length());
                }

                // Same rule as in parseFilter: when nothing matched, whereCaseStr is not assigned
                // and stays null.
                if(!" ( )".equals(sbWhere.toString()) && !" (".equals(sbWhere.toString()))
                    whereCaseStr = sbWhere.toString();
            }
        }
    }
}
