/*
 * Runs a user registration screen. After a privacy notice is accepted, it collects account fields,
 * a user category, an administrative level and region, a work unit and a phone verification code,
 * then sends them as one register request. Most of the work happens in listeners wired in
 * onRegistStart. Pickers are dialogs or started activities whose results come back through
 * onActivityResult, and the chosen category decides which rows are shown, which in turn decides
 * what checkInfo requires. Network calls run on plain threads and report to the shared handler by
 * message code, with m_Result and strErr carrying the outcome. The work-unit search panel loads
 * server results 15 per page and uses searchGeneration to drop replies from a superseded search.
 * regist fills the shared obj, including a comma-joined role id string derived from level and
 * role; on success the handler stores the credentials in preferences and closes the screen.
 */
package com.garralin.cloudquery_leader.regist.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import app.recycler.ItemClickListener;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.adapter.PopupWindowAdapter;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.RoleEntity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.dialog.RegistTypeSelectDialog;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.regist.DepBean;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.util.CheckPasswordUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.AreaSelectDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.TypeSelectDialog;
import com.garralin.cloudquery_leader.view.WebViewDialog;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import loadmore.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Implements View.OnClickListener only for the province, city, county, area, device, register and
 * cancel views registered in onRegistStart. Every other view gets its own anonymous listener.
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Window in milliseconds during which onClick ignores further clicks. Each ignored click also
     * restarts the window: a tap at 0 ms is handled, one at 1500 ms is ignored and becomes the new
     * reference, so a tap at 3000 ms is ignored too.
     */
    private static final int FAST_CLICK_DELAY_TIME = 2000;
    /**
     * Message codes handled by handler. These two come from the verify-code thread and
     * SERVER_RETURN_REGIST from the register thread. SEARCH_SUGGEST_DEP has the value 2, which is
     * the literal what the search threads send.
     */
    private static final int GET_VERIFY_FAIL = 3;
    private static final int GET_VERIFY_SUCCESS = 4;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the four pickers apart only
     * by these values, so they must stay distinct.
     */
    private static final int REQUEST_MULTI_REGION = 222;
    public static final int REQUEST_PROVINCE = 11;
    private static final int REQUEST_REGION = 111;
    public static final int REQUEST_WORK = 12;
    private static final int SEARCH_SUGGEST_DEP = 2;
    private static final int SERVER_RETURN_REGIST = 1;
    /**
     * Page size for every work-unit search request. The handler also compares each reply's size
     * with it and treats any page that is not exactly this long as the last one.
     */
    private static final int seachSize = 15;

    private FrameLayout content;//内容
    private LinearLayout provLayout, cityLayout, countyLayout, areaLayout, deviceLayout, chooseType;
    private Button btn_regist, btn_cancel;
    private TextView tvProv, tvCity, tvCounty, tvDevice;
    private TextView tvArea,chooseTypeTv;
    private String selProv, selCity;
    private PubDef.CountyInfo selCountyInfo;
    private EditText et_username, et_pwd, et_repwd,et_rname, et_tel, et_info;
    /**
     * One-based device type code. Both the device dialog and the popup list store index + 1, so
     * picking the first entry gives 1.
     */
    private int m_deviceType = 1;
    private LinearLayout chooseAreaLayout;
    private LinearLayout institutionLayout;
    private LinearLayout layout_institution_parent;
    private LinearLayout layout_parent_dep_parent;
    private TextView tv_institution;
    private ImageView iv_institution;
    private LinearLayout publicInstitutionLayout;//公众用户所属单位
    private GwEditText et_institution_public;//公众用户所属单位输入
    private View ly_post_parent;
    private LinearLayout ly_regionName;
    private TextView et_parent_dep;
    private TextView tvRegionTitle;//地区名称标题
    private TextView tvRegionName;//地区名称
    private LinearLayout ly_villageName;
    private TextView tvVillageName;//乡镇名称
    private LinearLayout choose_pro_parent;
    private LinearLayout choose_district_parent;//行政级别父视图
    private LinearLayout is_liaisons_parent;//用户角色父视图
    private View chosse_yhlb_parent;//选择用户类别父视图
    private LinearLayout choose_district;//行政级别
    private LinearLayout chosseWorkTypeParent, chosseWorkType;
    private TextView chosseWorkTypeTv, chosseProvinceTv;
    private TextView tv_choose_district; //行政级别
    private View choose_tzjs;
    private TextView tv_choose_tzjs; //田长角色
    private View choose_tzjs_parent;//田长角色父视图
    private TextView tv_post;
    private LinearLayout is_liaisons;//用户角色
    private LinearLayout chosse_province_parent,chosseProvince;
    private TextView tv_is_liaisons;
    private LinearLayout chosseYhlb;//选择用户类别
    private TextView chosseYhlbTv;
    private Button btn_next;
    private PopupWindow popupWindow;
    private String work;
    private String province;

    protected int REGISTER_USER_TYPE = 1;//1 行政用户，2 公众用户

    private PopupWindowAdapter popupWindowAdapter;
    private String tzjsId;
    private List<String> yhlbList = new ArrayList<>();//用户类别列表
    private List<String> yhlb_Selstrs = new ArrayList<>();//用户类别列表选中数据
    private List<String> xzlbList = new ArrayList<>();//行政级别列表
    private List<String> xzlb_Selstrs = new ArrayList<>();//行政级别列表选中数据
    private List<String> tzjsList = new ArrayList<>();//田长角色列表
    private List<String> tzjs_Selstrs = new ArrayList<>();//田长角色列表选中数据
    private List<String> is_liasisons_List = new ArrayList<>();//用户角色列表
    private List<String> is_liaisons__Selstrs = new ArrayList<>();//用户角色列表选中数据
    private List<String> chosseWorkList = new ArrayList<>();
    private List<String> chosseWork_Selstrs = new ArrayList<>();
    private List<String> userTypedatas = new ArrayList<>();//注册用户类型数据
    private List<String> selStrs_userType = new ArrayList<>();//注册用户类型选中数据
    //公众注册布局控制
    private View view_step1, view_step2;
    private View view_account_info, view_base_info;
    private ImageView iv_account_info, iv_base_info;
    private TextView tv_account_info, tv_base_info;

    private GwEditText searchtitleEtSearch, etVerifycode;
    private Button btnGetVerifyCode;
    private TextView searchtitleTvConfirm, tv_choose_parent_tips;
    private View searchtitleIvBack;
    private RecyclerView search_result;
    private View tv_ple_input_dep;
    private View ly_search_rootview;//搜索布局
    private View ly_input_rootview;//输入布局
    private TextView tv_input_cancel, tv_input_confirm;
    private EditText et_input_dep;
    private View ly_search_empty;//为空时显示
    private app.recycler.CommonAdapter<DepBean> searchResultAdapter;
    private int searchMaxSize;
    /**
     * One-based page number of the unit search. It is reset to 1 whenever a new search starts and
     * advanced by refreshSearchData for each further page.
     */
    private int searchPage;
    /**
     * Set once a short page arrives; refreshSearchData then stops requesting and turns off the
     * load-more footer until a new search resets it.
     */
    private boolean isEndPage = false;
    private LoadMoreAdapter loadMoreWrapper2;
    private View ly_dep_suggest, ly_input_dep_name;//单位选择，输入单位名称
    private int DEP_SUGGEST_TYPE = 1;//1 单位搜索，2 主管单位搜索
    /**
     * Supervising unit picked in parent-unit search mode. regist sends its id only when the work
     * unit was typed in rather than chosen from the list.
     */
    private DepBean parentDep = null;
    /**
     * Backing list for the result adapter. The handler appends pages to it on the main thread, and
     * every reset clears it in place and hands it back to the adapter.
     */
    private List<DepBean> searchEntities = new ArrayList<>();
    private boolean isWriteMyInstitution;//是否填写的是自己的单位

    private AreaSelectDialog areaSelectDlg;
    /**
     * County code from the area dialog, kept apart from the displayed province, city and county
     * text.
     */
    private String m_selCountyCode;

    /**
     * Region chosen in RegionSelectActivity. Its id is the region code for unit searches, the root
     * for the village picker and the regionCode sent on registration.
     */
    private RegionBean regionBeanSelect;

    private View view_step1_yhm;

    private TypeSelectDialog userTypeDialog, deviceTypeDlg;
    private RegistTypeSelectDialog registTypeSelectDialog;

    /**
     * Regions picked in RegionMultiSelectActivity. regist sends their ids comma-joined as
     * bizRegion for public users, and picking a new main region empties the list.
     */
    private List<RegionBean> bizRegionList;//业务区域列表

    List<String> listDevice = new ArrayList<>();
    List<String> listProvince = new ArrayList<>();
    List<String> listCity = new ArrayList<>();
    List<PubDef.CountyInfo> listCounty = new ArrayList<>();
    private List<String> listAreaCode = new ArrayList<>();
    private List<RoleEntity> mRoleList = new ArrayList<>();
    /**
     * Outcome of the last worker call. It is written on a background thread and read later on the
     * main thread, either in the runnable posted after getOrganizationType or in the handler after
     * register.
     */
    private boolean m_Result = false;
    /**
     * Error text shared by the SurveyLogic calls: the thread whose call fails fills it, and the
     * main thread shows it in a toast.
     */
    private StringBuffer strErr = new StringBuffer();
    //上一次点击时间
    private long lastClickTime = 0L;
    //当前单位搜索批次，丢弃过期的搜索结果
    private int searchGeneration = 0;
    /**
     * Registration payload built up across the screen: list taps and the manual-entry path set
     * institutionId, and regist fills the rest just before sending. The same instance serves every
     * attempt, so a field not rewritten keeps the value an earlier attempt gave it.
     */
    PubDef.RegisterInfo obj = new PubDef.RegisterInfo();

    /**
     * 账号信息校验
     */
    private boolean checkBaseInfo()
    {
        // Used by the step-one Next button and checks only the password pair. It stops at the
        // first failure with a toast and, in most cases, focuses the field at fault. Emptiness is
        // tested on trimmed text, while the length test uses the raw length including any spaces.
        if (et_pwd.getText().toString().trim().equals(""))
        {
            ToastUtil.showMsg(RegistActivity.this, "密码不能为空！");
            et_pwd.requestFocus();
            return false;
        }

        // A true result from checkPswLength is treated as a length failure. The same tip text is
        // shown for length failures and content failures.
        if (CheckPasswordUtil.checkPswLength(et_pwd.length()))
        {
            ToastUtil.showMsg(RegistActivity.this, CheckPasswordUtil.getPwdTips());
            et_pwd.requestFocus();
            return false;
        }

        if (!CheckPasswordUtil.isPswLegally(et_pwd.getText().toString().trim()))
        {
            ToastUtil.showMsg(RegistActivity.this, CheckPasswordUtil.getPwdTips());
            et_pwd.requestFocus();
            return false;
        }

        if (et_repwd.getText().toString().trim().equals(""))
        {
            ToastUtil.showMsg(RegistActivity.this, "确认密码不能为空！");
            et_repwd.requestFocus();
            return false;
        }
        // Both sides are trimmed before comparing, so "abc" and "abc " count as equal.
        if (!et_pwd.getText().toString().trim().equals(et_repwd.getText().toString().trim()))
        {
            ToastUtil.showMsg(RegistActivity.this, "密码和确认密码不一致！");
            return false;
        }
        return true;
    }

    /**
     * Full pre-submit check run by the register button. Category-specific rows are checked first;
     * in the administrative branch a row is required only while its parent view is visible, so the
     * visibility set by the category dialog decides what is mandatory. Then the password pair,
     * phone, real name, phone format and verify code are checked in that order. It returns false
     * at the first failure, after a toast or dialog.
     */
    private boolean checkInfo()
    {
        if(REGISTER_USER_TYPE == 1){
            //用户类别，父布局显示时才判断
            if(chosse_yhlb_parent.getVisibility() == View.VISIBLE &&  TextUtils.isEmpty(chosseYhlbTv.getText().toString().trim())){
                ToastUtil.showMsg(RegistActivity.this,  "用户类别不能为空！");
                return false;
            }
            //行政级别，父布局显示时才判断
            if(choose_district_parent.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_choose_district.getText().toString().trim())){
                ToastUtil.showMsg(RegistActivity.this, "行政级别不能为空！");
                return false;
            }
            //田长角色，父布局显示时才判断
            if(choose_tzjs_parent.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_choose_tzjs.getText().toString().trim())){
                ToastUtil.showMsg(RegistActivity.this, "田长角色不能为空！");
                return false;
            }
            if (ly_regionName.getVisibility() == View.VISIBLE){
                if (TextUtils.isEmpty(tvRegionName.getText().toString().trim())){
                    ToastUtil.showMsg(RegistActivity.this, "行政区名称不能为空！");
                    return false;
                }
            }
            //工作单位，父布局显示时才判断
            if(layout_institution_parent.getVisibility() == View.VISIBLE && tv_institution.getText().toString().trim().equals("")){
                ToastUtil.showMsg(RegistActivity.this, "工作单位不能为空");
                return false;
            }
            //用户角色，父布局显示时才判断
            if (is_liaisons_parent.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_is_liaisons.getText().toString().trim())){
                ToastUtil.showMsg(RegistActivity.this, "用户角色不能为空！");
                return false;
            }else {
                if (isWriteMyInstitution){//填写的是自己的单位，普通用户不能新增单位
                    if (tv_is_liaisons.getText().toString().trim().equals("普通用户")){
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("只有联络员才能新增单位哦！\n(请选择【联络员】）")
                                .create()
                                .show();
                        return false;
                    }
                }
            }
        }else if(REGISTER_USER_TYPE == 2){
            if(TextUtils.isEmpty(chosseYhlbTv.getText().toString().trim())){
                ToastUtil.showMsg(RegistActivity.this, "用户类别不能为空！");
                return false;
            }
            if (ly_regionName.getVisibility() == View.VISIBLE){
                if (TextUtils.isEmpty(tvRegionName.getText().toString().trim())){
                    ToastUtil.showMsg(RegistActivity.this, "省市县名称不能为空！");
                    return false;
                }
            }
            if (ly_villageName.getVisibility() == View.VISIBLE){
                if (TextUtils.isEmpty(tvVillageName.getText().toString().trim())){
                    ToastUtil.showMsg(RegistActivity.this, "乡镇村名称不能为空！");
                    return false;
                }
            }
            if (publicInstitutionLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(et_institution_public.getText().toString().trim())){
                ToastUtil.showMsg(RegistActivity.this, "所属单位不能为空！");
                return false;
            }
        }

        // The password checks repeat checkBaseInfo because the step-one header lets the user
        // return and edit these fields after passing it.
        if (et_pwd.getText().toString().trim().equals(""))
        {
            ToastUtil.showMsg(RegistActivity.this, "密码不能为空！");
            et_pwd.requestFocus();
            return false;
        }

        if (CheckPasswordUtil.checkPswLength(et_pwd.length()))
        {
            ToastUtil.showMsg(RegistActivity.this, CheckPasswordUtil.getPwdTips());
            et_pwd.requestFocus();
            return false;
        }

        if (!CheckPasswordUtil.isPswLegally(et_pwd.getText().toString().trim()))
        {
            ToastUtil.showMsg(RegistActivity.this, CheckPasswordUtil.getPwdTips());
            et_pwd.requestFocus();
            return false;
        }

        if (et_repwd.getText().toString().trim().equals(""))
        {
            ToastUtil.showMsg(RegistActivity.this, "确认密码不能为空！");
            et_repwd.requestFocus();
            return false;
        }

        if (!et_pwd.getText().toString().trim().equals(et_repwd.getText().toString().trim()))
        {
            ToastUtil.showMsg(RegistActivity.this, "密码和确认密码不一致！");
            return false;
        }
        // An empty phone is reported before the real name, but the phone format is only checked
        // after the real name passes.
        if (et_tel.getText().toString().trim().equals(""))
        {
            ToastUtil.showMsg(RegistActivity.this, "手机号码不能为空");
            et_tel.requestFocus();
            return false;
        }
        if (et_rname.getText().toString().trim().equals(""))
        {
            ToastUtil.showMsg(RegistActivity.this, "真实姓名不能为空");
            et_rname.requestFocus();
            return false;
        }
        if (!PhoneNumUtil.isMobileNO(et_tel.getText().toString().trim()))
        {
            ToastUtil.showMsg(RegistActivity.this, "手机号码不合法！");
            return false;
        }
        // Only the presence of the code is checked here; regist copies its value into obj.vertify.
        if (etVerifycode.getText().toString().trim().equals(""))
        {
            ToastUtil.showMsg(RegistActivity.this, "验证码不能为空");
            etVerifycode.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh AreaSelectDialog on each call. On OK it keeps the county code, shows the
     * three names joined with no separator, and switches the text from the placeholder gray to the
     * normal color.
     */
    private void chooseArea()
    {
        areaSelectDlg = new AreaSelectDialog(this, (SurveyApp) getApplication());
        areaSelectDlg.setOnOkClickListener(new AreaSelectDialog.OnOkClickListener()
        {
            @Override
            public void OnOkClick(String province, String city, String county, String countyCode)
            {

                m_selCountyCode = countyCode;
                tvArea.setText(province + city + county);
                tvArea.setTextColor(getResources().getColor(R.color.normal_text_color));
                areaSelectDlg.dismiss();
            }
        });

        areaSelectDlg.show();
    }

    /**
     * Creates the device dialog once and reuses it, preselecting code 2. The callback's zero-based
     * index becomes the one-based m_deviceType, so index 0 gives 1. onDestroy dismisses this
     * dialog.
     */
    private void chooseDeviceType()
    {
        if (deviceTypeDlg == null)
        {
            deviceTypeDlg = new TypeSelectDialog(this);
            deviceTypeDlg.setType(2, PubDef.DeviceTypeDef.DeviceTypeCodeToStr(2));
            deviceTypeDlg.setSelCallback(new TypeSelectDialog.ISelCallback()
            {
                @Override
                public void onSelCallback(int l_idx, final String l_text)
                {
                    m_deviceType = l_idx + 1;
                    tvDevice.setText(l_text);
                }
            });
        }
        deviceTypeDlg.show();
    }

    //按关键字搜索单位（网络）
    private void depSearch(final String keyWord)
    {
        //在子线程做搜索
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (app.getSurveyLogic().getOrganizationByKeyWord(keyWord, searchEntities, strErr)){
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Requests one page of work units for a region on a worker thread. The category text is read
     * here on the main thread and captured, because it is sent as orgType. Nothing is posted if
     * the network is down, no category is chosen (a toast is shown instead) or the call fails.
     */
    private void depSearchByRegionCode(final String regionCode, final int page, final int searchSize, final String keyWord)
    {
        if (!ConnectUtil.isNetworkConnected(mContext))
        {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }
        else
        {
            final String orgType = chosseYhlbTv.getText().toString().trim();

            if (TextUtils.isEmpty(orgType ))
            {
                ToastUtil.showMsg(mContext, "请先选择用户类别！");
                return;
            }

            // Captured before the thread starts and carried back in arg1. If another search bumps
            // the field in the meantime, the handler sees a different value and drops this reply.
            final int generation = searchGeneration;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    //在子线程做搜索
                    ArrayList<DepBean> depList_gwy = new ArrayList<>();
                    // Each request fills its own list, so concurrent searches never write into
                    // searchEntities; only the handler merges results, on the main thread.
                    if (app.getSurveyLogic().getOrganizationByRegionCode(orgType, regionCode, page, searchSize, keyWord, depList_gwy, strErr))
                    {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DepBeanList", depList_gwy);
                        message.arg1 = generation;
                        message.setData(bundle);
                        // 2 is SEARCH_SUGGEST_DEP, the handler's case for search replies.
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    //当前列表，输入关键字过滤
    private void fliterDepByName(final String keyWord) {
        // Filters the loaded searchEntities locally by a case-sensitive substring of the name and
        // leaves searchEntities itself untouched. An empty keyword shows the whole list again. For
        // example, "局" over [甲局, 乙厅] shows only 甲局. Whenever nothing is shown, the empty view
        // replaces the list.
        if (TextUtils.isEmpty(keyWord)) {
            searchResultAdapter.setItems(searchEntities);
            loadMoreWrapper2.notifyDataSetChanged();
            if (searchEntities.size() == 0) {
                search_result.setVisibility(View.GONE);
                ly_search_empty.setVisibility(View.VISIBLE);
            } else {
                search_result.setVisibility(View.VISIBLE);
                ly_search_empty.setVisibility(View.GONE);
            }
        } else {
            List<DepBean> l_listDep = new ArrayList<>();
            for (int i = 0; i < searchEntities.size(); i++) {
                if (searchEntities.get(i).getName().contains(keyWord)) {
                    l_listDep.add(searchEntities.get(i));
                }
            }

            searchResultAdapter.setItems(l_listDep);
            loadMoreWrapper2.notifyDataSetChanged();
            if (l_listDep.size() == 0) {
                search_result.setVisibility(View.GONE);
                ly_search_empty.setVisibility(View.VISIBLE);
            } else {
                search_result.setVisibility(View.VISIBLE);
                ly_search_empty.setVisibility(View.GONE);
            }
        }
    }
    //服务端列表，输入关键字过滤
    private void fliterDepFromServer(final String keyWord) {
        // Starts a new server search. Bumping searchGeneration first makes the handler drop any
        // reply still in flight for the old keyword. Then the list is emptied and paging restarts
        // at page 1 with load-more on again. The mode and whether the level is 国家级 pick one of
        // four calls, with national searches using region code "1". For example, mode 2, level 市级
        // and keyword "x" lead to getParentOrgByRegionCode(region id, 1, 15, "x").
        searchGeneration++;
        //清空列表，开始分页
        isEndPage = false;
        loadMoreWrapper2.setLoadMore(true);
        // Clears only when there is something to clear; otherwise the current visibility of the
        // list and the empty view is left as it was.
        if (searchEntities.size() > 0 && searchResultAdapter != null) {
            searchEntities.clear();
            searchResultAdapter.setItems(searchEntities);
            loadMoreWrapper2.notifyDataSetChanged();
            search_result.setVisibility(View.GONE);
            ly_search_empty.setVisibility(View.VISIBLE);
        }
        searchPage = 1;

        // With an empty keyword every call below passes an empty string whichever variable it
        // uses, so this branch and the next issue the same requests.
        if (TextUtils.isEmpty(keyWord)) {
            switch (DEP_SUGGEST_TYPE){
                case 1:
                    if ("国家级".equals(tv_choose_district.getText().toString().trim())){
                        depSearchByRegionCode("1", searchPage, seachSize, keyWord);
                    }else{
                        // Non-national searches read regionBeanSelect, so a region must have been
                        // picked. The panel only opens at 国家级 or with a named region.
                        depSearchByRegionCode(regionBeanSelect.getId(), searchPage, seachSize, "");
                    }
                    break;
                case 2:
                    if ("国家级".equals(tv_choose_district.getText().toString().trim())){
                        getParentOrgByRegionCode("1", searchPage, seachSize, "");
                    }else {
                        getParentOrgByRegionCode(regionBeanSelect.getId(), searchPage, seachSize, "");
                    }
                    break;
            }
        } else {
            switch (DEP_SUGGEST_TYPE){
                case 1:
                    if ("国家级".equals(tv_choose_district.getText().toString().trim())){
                        depSearchByRegionCode("1", searchPage, seachSize, keyWord);
                    }else{
                        depSearchByRegionCode(regionBeanSelect.getId(), searchPage, seachSize, keyWord);
                    }
                    break;
                case 2:
                    if ("国家级".equals(tv_choose_district.getText().toString().trim())){
                        getParentOrgByRegionCode("1", searchPage, seachSize, keyWord);
                    }else {
                        getParentOrgByRegionCode(regionBeanSelect.getId(), searchPage, seachSize, keyWord);
                    }
                    break;
            }
        }
    }
    //服务端主管单位列表，输入关键字过滤
    private void getParentOrgByRegionCode(final String regionCode, final int page, final int searchSize, final String keyWord)
    {
        // Same flow as depSearchByRegionCode, but asks getLikelyParentOrg for candidate
        // supervising units. Replies use the same message code and generation tag, so the handler
        // tells the two kinds apart only by the generation bump that comes with each mode switch.
        if (!ConnectUtil.isNetworkConnected(mContext))
        {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }
        else
        {
            final String orgType = chosseYhlbTv.getText().toString().trim();

            if (TextUtils.isEmpty(orgType ))
            {
                ToastUtil.showMsg(mContext, "请先选择用户类别！");
                return;
            }
            final int generation = searchGeneration;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    //在子线程做搜索
                    ArrayList<DepBean> depList_xjdw = new ArrayList<>();
                    if (app.getSurveyLogic().getLikelyParentOrg(orgType, regionCode, page, searchSize, keyWord, depList_xjdw, strErr))
                    {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DepBeanList", depList_xjdw);
                        message.arg1 = generation;
                        message.setData(bundle);
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    /**
     * Handles the four picker results, only on RESULT_OK, so a cancelled picker leaves every field
     * as it was. Province and work results are strings whose part before the first "#" is
     * displayed, while the whole string is kept and passed back as "choice" next time. For
     * example, "A#B" shows "A".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_PROVINCE) // 省
            {
                province = data.getStringExtra("province");
                String[] str = province.split("#");
                chosseProvinceTv.setText(str[0]);
            }else if(requestCode == REQUEST_WORK) // 单位
            {
                work = data.getStringExtra("work");
                String[] str = work.split("#");
                chosseWorkTypeTv.setText(str[0]);
            }else if (requestCode == REQUEST_REGION){
                Bundle bundle = data.getExtras();
                regionBeanSelect = (RegionBean)bundle.getSerializable("region");

                List<RegionBean> regionList= (List<RegionBean>)bundle.getSerializable("regionList");
                // A multi-level path is joined with "-" and the trailing dash is removed, so [A,
                // B, C] becomes "A-B-C". A single level, or no list at all, shows only the
                // selected region's name.
                if (regionList!= null&&regionList.size()>1){ //多级时显示全称
                    StringBuilder currentSelectRegionNames = new StringBuilder();
                    for (RegionBean regionBean:regionList){
                        currentSelectRegionNames.append(regionBean.getName());
                        currentSelectRegionNames.append("-");
                    }
                    currentSelectRegionNames.deleteCharAt(currentSelectRegionNames.length()-1);
                    tvRegionName.setText(currentSelectRegionNames.toString());
                }else{
                    tvRegionName.setText(regionBeanSelect.getName());
                }


                //切换行政区，清空单位输入
                tv_institution.setText("");
                // A new region invalidates the unit and village choices made under the old one, so
                // both texts and the business-region list are cleared.
                tvVillageName.setText("");

                if (bizRegionList!=null&&bizRegionList.size()>0){
                    bizRegionList.clear();
                }
            }else if (requestCode == REQUEST_MULTI_REGION){
                Bundle bundle = data.getExtras();
                // Replaces bizRegionList with the returned list. Names are joined with the
                // full-width "；" and the last separator is removed, so [A, B] shows "A；B". An
                // empty or missing list clears the text.
                bizRegionList = (List<RegionBean>)bundle.getSerializable("regionList");
                if (bizRegionList!=null && bizRegionList.size()>0){
                    StringBuilder currentSelectRegionNames = new StringBuilder();
                    for (RegionBean regionBean : bizRegionList){
                        currentSelectRegionNames.append(regionBean.getName());
                        currentSelectRegionNames.append("；");
                    }
                    currentSelectRegionNames.deleteCharAt(currentSelectRegionNames.length()-1);
                    tvVillageName.setText(currentSelectRegionNames.toString());
                }else{
                    tvVillageName.setText("");
                }
            }
        }
    }

    /**
     * Only inflates the layout and shows the privacy notice. All view lookups and listeners are
     * set up in onRegistStart once the user accepts, so every view field stays null until then.
     * Refusing finishes the activity, and the dialog cannot be dismissed by back or outside taps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        // The window's content frame, used later as the snackbar parent when a typed unit already
        // exists.
        content = (FrameLayout) findViewById(android.R.id.content);

        //先显示隐私声明，同意后再进入注册
        final WebViewDialog webViewDialog = new WebViewDialog(this);
        webViewDialog.setCancelable(false);
        webViewDialog.setCanceledOnTouchOutside(false);
        webViewDialog.show();
        webViewDialog.setWeb("file:///android_asset/html/demo/隐私声明jxgty.html",new WebViewDialog.OnActionListener() {
            @Override
            public void onOk() {
                webViewDialog.dismiss();
                onRegistStart();
            }

            @Override
            public void onRefuse() {
                webViewDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Wires the whole form: it finds views, seeds the option lists and attaches every listener.
     * initSearchData must run before the search box's text watcher is attached, because the
     * watcher and the paging calls use searchResultAdapter and loadMoreWrapper2, which it creates.
     */
    private void onRegistStart() {
        setTitle("用户注册");
        setTitleTextColor(Color.WHITE);
        setBackTextColor(Color.WHITE);
        setTitleBackground(0xFF2F86FA);
        setBackImageResource(R.drawable.back_white);
        setDividerVisibility(View.GONE);

        // app is only assigned here, and every SurveyLogic call made from the listeners and
        // threads goes through it.
        app = (SurveyApp) getApplication();

        //公众注册布局控制
        view_step1 = findViewById(R.id.view_step1);
        view_step2 = findViewById(R.id.view_step2);
        view_account_info = findViewById(R.id.view_account_info);
        view_base_info =  findViewById(R.id.view_base_info);
        iv_account_info = findViewById(R.id.iv_account_info);
        tv_account_info = findViewById(R.id.tv_account_info);
        iv_base_info = findViewById(R.id.iv_base_info);
        tv_base_info = findViewById(R.id.tv_base_info);

        et_username = (EditText) findViewById(R.id.activity_regist_et_username);
        et_pwd = (EditText) findViewById(R.id.activity_regist_et_pwd);
        et_repwd = (EditText) findViewById(R.id.activity_regist_et_repwd);
        btn_next = (Button) findViewById(R.id.activity_regist_btn_next);

        et_rname = (EditText) findViewById(R.id.activity_regist_et_rname);
        et_tel = (EditText) findViewById(R.id.activity_regist_et_tel);
        et_info = (EditText) findViewById(R.id.activity_regist_et_info);

        tv_institution = (TextView) findViewById(R.id.activity_regist_tv_institution);
        iv_institution = (ImageView) findViewById(R.id.activity_regist_iv_institution);
        //行政区名称
        ly_regionName = (LinearLayout) findViewById(R.id.ly_regionName);
        tvRegionTitle = (TextView) findViewById(R.id.activity_regist_tv_region_title);
        tvRegionName = (TextView) findViewById(R.id.activity_regist_tv_region_name);
        //乡镇村名称
        ly_villageName = (LinearLayout) findViewById(R.id.ly_villageName);
        tvVillageName = (TextView) findViewById(R.id.activity_regist_tv_village_name);

        choose_pro_parent = (LinearLayout) findViewById(R.id.choose_pro_parent);
        provLayout = (LinearLayout) findViewById(R.id.activity_regist_choose_first);
        cityLayout = (LinearLayout) findViewById(R.id.activity_regist_choose_second);
        countyLayout = (LinearLayout) findViewById(R.id.activity_regist_choose_third);
        areaLayout = (LinearLayout) findViewById(R.id.activity_regist_choose_area);
        chooseAreaLayout = (LinearLayout) findViewById(R.id.activity_regist_ll_area);
        deviceLayout = (LinearLayout) findViewById(R.id.activity_regist_ll_device);
        institutionLayout = (LinearLayout) findViewById(R.id.activity_regist_institution);
        layout_institution_parent = (LinearLayout) findViewById(R.id.layout_institution_parent);

        tvProv = (TextView) findViewById(R.id.activity_regist_tv_first);
        tvCity = (TextView) findViewById(R.id.activity_regist_tv_second);
        tvCounty = (TextView) findViewById(R.id.activity_regist_tv_third);
        tvArea = (TextView) findViewById(R.id.activity_regist_tv_area);
        tvDevice = (TextView) findViewById(R.id.activity_regist_tv_device);
        chooseType = (LinearLayout) findViewById(R.id.regist_type_info);
        chooseTypeTv = (TextView) findViewById(R.id.activity_regist_tv_info);
        //公众用户相关
        publicInstitutionLayout = (LinearLayout) findViewById(R.id.activity_regist_institution_public);
        et_institution_public = (GwEditText) findViewById(R.id.activity_regist_et_institution);
        //用户类别、行政级别
        chosse_yhlb_parent = findViewById(R.id.chosse_yhlb_parent);
        chosseYhlb = (LinearLayout) findViewById(R.id.chosse_user_type);
        chosseYhlbTv = (TextView) findViewById(R.id.chosse_user_type_tv);
        choose_district_parent = (LinearLayout) findViewById(R.id.choose_district_parent);
        choose_district = (LinearLayout) findViewById(R.id.choose_district);
        tv_choose_district = (TextView) findViewById(R.id.tv_choose_district);
        //田长角色
        choose_tzjs_parent = findViewById(R.id.choose_tzjs_parent);
        choose_tzjs = findViewById(R.id.choose_tzjs);
        tv_choose_tzjs = (TextView) findViewById(R.id.tv_choose_tzjs);
        ly_post_parent = findViewById(R.id.ly_post_parent);
        tv_post = (TextView) findViewById(R.id.tv_post);

        is_liaisons_parent = (LinearLayout) findViewById(R.id.is_liaisons_parent);
        is_liaisons = (LinearLayout) findViewById(R.id.is_liaisons);
        tv_is_liaisons = (TextView) findViewById(R.id.tv_is_liaisons);

        chosse_province_parent = (LinearLayout) findViewById(R.id.chosse_province_parent);
        chosseProvince = (LinearLayout) findViewById(R.id.chosse_province);
        chosseProvinceTv = (TextView) findViewById(R.id.chosse_province_tv);
        chosseWorkTypeParent = (LinearLayout) findViewById(R.id.chosse_work_type_parent);
        chosseWorkType = (LinearLayout) findViewById(R.id.chosse_work_type);
        chosseWorkTypeTv = (TextView) findViewById(R.id.chosse_work_type_tv);

        btn_regist = (Button) findViewById(R.id.activity_regist_btn_regist);
        btn_cancel = (Button) findViewById(R.id.activity_regist_btn_cancel);

        ly_dep_suggest = findViewById(R.id.ly_dep_suggest);
        searchtitleIvBack = findViewById(R.id.searchtitle_iv_back);
        searchtitleEtSearch = (GwEditText) findViewById(R.id.searchtitle_et_search);
        searchtitleEtSearch.setHint("搜索单位");
        searchtitleTvConfirm = (TextView) findViewById(R.id.searchtitle_tv_confirm);
        searchtitleTvConfirm.setText("确定");
        searchtitleTvConfirm.setVisibility(View.GONE);

        search_result = (RecyclerView) findViewById(R.id.search_result);
        search_result.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        tv_ple_input_dep = findViewById(R.id.tv_ple_input_dep);
        ly_search_rootview = findViewById(R.id.ly_search_rootview);
        ly_input_rootview = findViewById(R.id.ly_input_rootview);
        tv_input_cancel = (TextView) findViewById(R.id.tv_input_cancel);
        tv_input_confirm = (TextView) findViewById(R.id.tv_input_confirm);
        et_input_dep = (EditText) findViewById(R.id.et_input_dep);

        ly_search_empty = findViewById(R.id.ly_search_empty);

        //上级单位
        layout_parent_dep_parent = (LinearLayout) findViewById(R.id.layout_parent_dep_parent);
        et_parent_dep = (TextView) findViewById(R.id.activity_regist_et_parent_dep);
        //选择单位：输入单位名称
        ly_input_dep_name = findViewById(R.id.ly_input_dep_name);

        view_step1_yhm = (LinearLayout)findViewById(R.id.view_step1_yhm);

        // The password rules text doubles as the field hint; the manual unit-name row and the
        // username row start hidden.
        et_pwd.setHint(CheckPasswordUtil.getPwdTips());
        ly_input_dep_name.setVisibility(View.GONE);
        view_step1_yhm.setVisibility(View.GONE);

        tv_choose_parent_tips = (TextView) findViewById(R.id.tv_choose_parent_tips);
        etVerifycode = (GwEditText) findViewById(R.id.activity_regist_verify_code);
        btnGetVerifyCode = (Button) findViewById(R.id.activity_regist_btn_get_verify_code);

        // Gray while the area still shows the placeholder 请选择, normal color once it holds a value.
        if (tvArea.getText().toString().trim().equals("请选择"))
            tvArea.setTextColor(getResources().getColor(R.color.gray_divider_color));
        else
            tvArea.setTextColor(getResources().getColor(R.color.normal_text_color));

        tvDevice.setText(PubDef.DeviceTypeDef.DeviceTypeCodeToStr(2));

        provLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        countyLayout.setOnClickListener(this);
        chooseAreaLayout.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);
        btn_regist.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        selProv = tvProv.getText().toString().trim();
        // Device options are the names of codes 1 to 3 in order, so list position p maps back to
        // code p + 1.
        for (int n = 0; n < 3; n++)
        {
            listDevice.add(PubDef.DeviceTypeDef.DeviceTypeCodeToStr(n + 1));
        }

        //根据用户类别列表生成「用户类别」的选择项
        prepareUserTypeDatas();
        //行政级别数据
        prepareXzlbData();
        //用户角色
        prepareIsLiaisonsData();
        // Hides the village, post and public-unit rows so the form starts in the administrative
        // layout.
        invisibleWhenTfdcy();
        invisibleWhenJxgty();

        // Tapping the first step header returns to account info only when step two is showing, and
        // swaps the icons and colors to mark the active step.
        view_account_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切回第一步
                if(view_step2.getVisibility() == View.VISIBLE){
                    view_step1.setVisibility(View.VISIBLE);
                    view_step2.setVisibility(View.GONE);

                    iv_account_info.setImageResource(R.drawable.icon_accout_info_sel);
                    tv_account_info.setTextColor(Color.parseColor("#2F86FA"));

                    iv_base_info.setImageResource(R.drawable.icon_base_info);
                    tv_base_info.setTextColor(Color.parseColor("#999999"));
                }
            }
        });

        // Tapping the second step header acts as Next, and only while Next is visible, so the same
        // checkBaseInfo gate applies.
        view_base_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btn_next.getVisibility() == View.VISIBLE){
                    btn_next.callOnClick();
                }
            }
        });

        // Step two is reachable only after checkBaseInfo passes; otherwise the screen stays on
        // step one with the toast shown.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击下一步前校验
               if(checkBaseInfo()){
                   view_step1.setVisibility(View.GONE);
                   view_step2.setVisibility(View.VISIBLE);

                   iv_account_info.setImageResource(R.drawable.icon_accout_info);
                   tv_account_info.setTextColor(Color.parseColor("#999999"));

                   iv_base_info.setImageResource(R.drawable.icon_base_info_sel);
                   tv_base_info.setTextColor(Color.parseColor("#2F86FA"));
               }
            }
        });

        // Picks the registration type from userTypedatas. The label for UserType code 1 shows the
        // province row; any other label shows the work-type row. The category list is rebuilt from
        // the roles tagged with that type, and the category, province and work choices are cleared
        // so none from the old type survive.
        chooseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registTypeSelectDialog = new RegistTypeSelectDialog(RegistActivity.this, R.style.ActionSheetDialogStyle);
                registTypeSelectDialog.setType(-1,selStrs_userType,userTypedatas);
                registTypeSelectDialog.setSelCallback(new RegistTypeSelectDialog.ISelCallback() {

                    @Override
                    public void onMultiSelFinish(List<String> texts) {

                    }

                    @Override
                    public void onSelCallback(int l_idx, String l_text) {
                        chooseTypeTv.setText(l_text);
                        if(l_text.equals(PubDef.UserType.getStrFromCode(1))){
                            chosse_province_parent.setVisibility(View.VISIBLE);
                            chosseWorkTypeParent.setVisibility(View.GONE);
                        }else{
                            chosse_province_parent.setVisibility(View.GONE);
                            chosseWorkTypeParent.setVisibility(View.VISIBLE);
                        }

                        //根据选中类别筛选用户类别列表
                        yhlbList = getYhlbListByUserType(l_text);
                        province = null;
                        work = null;
                        chosseYhlbTv.setText("");//用户类别
                        chosseProvinceTv.setText("");
                        chosseWorkTypeTv.setText("");
                    }
                });
                registTypeSelectDialog.show();
            }
        });

        // Reloads the category list from the server into yhlbList on every tap, behind a progress
        // dialog, and then shows the selection dialog on the main thread; on failure strErr is
        // shown. The chosen category sets REGISTER_USER_TYPE and the visible rows, which checkInfo
        // and regist read later.
        chosseYhlb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConnectUtil.isNetworkConnected(mContext))
                {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }
                else
                {
                    // The progress dialog is created once and reused across taps.
                    if (progressDialog == null) {
                        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                        progressDialog.setTitle("请稍等");
                    }
                    progressDialog.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            m_Result = app.getSurveyLogic().getOrganizationType(yhlbList, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (m_Result) {
                                        registTypeSelectDialog = new RegistTypeSelectDialog(RegistActivity.this, R.style.ActionSheetDialogStyle);
                                        registTypeSelectDialog.setType(-1, yhlb_Selstrs, yhlbList);
                                        registTypeSelectDialog.setSelCallback(new RegistTypeSelectDialog.ISelCallback() {

                                            @Override
                                            public void onMultiSelFinish(List<String> texts) {

                                            }

                                            @Override
                                            public void onSelCallback(int l_idx, String l_text) {
                                                // In the public branch the level is forced to 县级, so
                                                // the region picker later opens with maxLevel 3, and
                                                // the region title and hint switch to province, city
                                                // and county wording.
                                                if (!TextUtils.isEmpty(l_text)&&l_text.contains("公众")){//包含公众的都认为是公众用户
                                                    REGISTER_USER_TYPE = 2;//公众用户
                                                    choose_district_parent.setVisibility(View.GONE);
                                                    ly_regionName.setVisibility(View.VISIBLE);
                                                    ly_villageName.setVisibility(View.VISIBLE);
                                                    is_liaisons_parent.setVisibility(View.GONE);
                                                    layout_institution_parent.setVisibility(View.GONE);//公众用户工作单位隐藏
                                                    publicInstitutionLayout.setVisibility(View.VISIBLE);//所属单位显示

                                                    tv_choose_district.setText("县级");
                                                    tv_institution.setText("");//切换用户类别清空输入的工作单位
                                                    tvRegionName.setText("");
                                                    //切换标题
                                                    tvRegionTitle.setText("省 市 县");
                                                    tvRegionName.setHint("请选择省市县政区");

                                                    tv_institution.setText("");
                                                    invisibleWhenTfdcy();
                                                    invisibleWhenJxgty();
                                                }else if(!TextUtils.isEmpty(l_text)&&l_text.contains("作业单位")){
                                                    REGISTER_USER_TYPE = 1;
                                                    if(ly_villageName.getVisibility() == View.VISIBLE){//显示时处理；不显示时忽略
                                                        tv_choose_district.setText("");
                                                    }
                                                    choose_district_parent.setVisibility(View.VISIBLE);
                                                    ly_villageName.setVisibility(View.GONE);
                                                    is_liaisons_parent.setVisibility(View.VISIBLE);
                                                    layout_institution_parent.setVisibility(View.VISIBLE);
                                                    ly_post_parent.setVisibility(View.VISIBLE);
                                                    publicInstitutionLayout.setVisibility(View.GONE);

                                                    xzlbList.clear();
                                                    xzlbList.add("省级");
                                                    tv_choose_district.setText("省级");
                                                    tv_institution.setText("");//切换用户类别清空输入的工作单位
                                                    tvRegionName.setText("");
                                                    //切换标题
                                                    tvRegionTitle.setText("行 政 区");
                                                    tvRegionName.setHint("请选择行政区");
                                                    if (TextUtils.isEmpty(tv_choose_district.getText().toString().trim())||"国家级".equals(tv_choose_district.getText().toString().trim())){
                                                        ly_regionName.setVisibility(View.GONE);
                                                    }else{
                                                        ly_regionName.setVisibility(View.VISIBLE);
                                                    }
                                                }else {
                                                    // Any other category is administrative with three
                                                    // levels. Coming from the public layout, where the
                                                    // village row is visible, the forced 县级 is cleared,
                                                    // so the empty level hides the region row until a
                                                    // level is picked. Coming from another
                                                    // administrative category, the level is kept and the
                                                    // region row shows unless it is 国家级.
                                                    REGISTER_USER_TYPE = 1;
                                                    xzlbList.clear();
                                                    xzlbList.add("省级");
                                                    xzlbList.add("市级");
                                                    xzlbList.add("县级");

                                                    if(ly_villageName.getVisibility() == View.VISIBLE){//显示时处理；不显示时忽略
                                                        tv_choose_district.setText("");
                                                    }
                                                    choose_district_parent.setVisibility(View.VISIBLE);
                                                    ly_villageName.setVisibility(View.GONE);
                                                    is_liaisons_parent.setVisibility(View.VISIBLE);
                                                    layout_institution_parent.setVisibility(View.VISIBLE);
                                                    ly_post_parent.setVisibility(View.VISIBLE);
                                                    publicInstitutionLayout.setVisibility(View.GONE);
                                                    //清空数据
                                                    tv_institution.setText("");//切换用户类别清空输入的工作单位
                                                    tvRegionName.setText("");
                                                    tvRegionTitle.setText("行 政 区");
                                                    tvRegionName.setHint("请选择行政区");
                                                    if (TextUtils.isEmpty(tv_choose_district.getText().toString().trim())||"国家级".equals(tv_choose_district.getText().toString().trim())){
                                                        ly_regionName.setVisibility(View.GONE);
                                                    }else{
                                                        ly_regionName.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                                // The category text is what the unit searches send
                                                // as orgType, so every change of category also
                                                // clears the chosen unit.
                                                chosseYhlbTv.setText(l_text);
                                                tv_institution.setText("");//清空
                                            }
                                        });
                                        registTypeSelectDialog.show();
                                        registTypeSelectDialog.setTitle("用户类别");
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        // Opens the province chooser in mode "1", passing the current full selection string as
        // "choice"; the result returns under REQUEST_PROVINCE.
        chosseProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent provinceIntent = new Intent(RegistActivity.this,ChoiceProvinceActivity.class);
                provinceIntent.putExtra("type","1");
                provinceIntent.putExtra("choice",province);
                startActivityForResult(provinceIntent, REQUEST_PROVINCE);
            }
        });

        // Changing the level clears the unit and the region name, because both were chosen for the
        // old level. 国家级 has no region row, which matches regist sending region code "1" for it.
        choose_district.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registTypeSelectDialog = new RegistTypeSelectDialog(RegistActivity.this, R.style.ActionSheetDialogStyle);
                registTypeSelectDialog.setType(-1, xzlb_Selstrs, xzlbList);
                registTypeSelectDialog.setSelCallback(new RegistTypeSelectDialog.ISelCallback() {
                    @Override
                    public void onMultiSelFinish(List<String> texts) {

                    }

                    @Override
                    public void onSelCallback(int l_idx, String l_text) {
                        tv_choose_district.setText(l_text);
                        tv_institution.setText("");//清空
                        tvRegionName.setText("");//清空
                        tv_institution.setText("");//清空

                        if ("国家级".equals(l_text)){//国家级无行政区
                            ly_regionName.setVisibility(View.GONE);
                        }else{
                            ly_regionName.setVisibility(View.VISIBLE);
                        }
                    }
                });
                registTypeSelectDialog.show();
                registTypeSelectDialog.setTitle("行政级别");
            }
        });

        // Each field-chief role label fixes the level text, which sets the maxLevel the region
        // picker gets, and the region name is cleared because it was picked for the old level.
        // Labels containing 省级 or 市级 match by substring, and the rest must match exactly. An
        // unmatched label leaves the level unchanged.
        choose_tzjs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registTypeSelectDialog = new RegistTypeSelectDialog(RegistActivity.this, R.style.ActionSheetDialogStyle);
                registTypeSelectDialog.setType(-1, tzjs_Selstrs, tzjsList);
                registTypeSelectDialog.setSelCallback(new RegistTypeSelectDialog.ISelCallback() {
                    @Override
                    public void onMultiSelFinish(List<String> texts) {

                    }

                    @Override
                    public void onSelCallback(int l_idx, String l_text) {
                        tv_choose_tzjs.setText(l_text);
                        tvRegionName.setText("");//清空
                        //根据田长角色设置行政级别和角色id
                        if (l_text.contains("省级")){
                            tv_choose_district.setText("省级");
                            tzjsId = "10038";
                        }else if (l_text.contains("市级")){
                            tv_choose_district.setText("市级");
                            tzjsId = "10039";
                        }else if (l_text.equals("一级田长")){
                            tv_choose_district.setText("县级");
                            tzjsId = "10031";
                        }else if (l_text.equals("一级副田长")){
                            tv_choose_district.setText("县级");
                            tzjsId = "10032";
                        }else if (l_text.equals("田长办公室")){
                            tv_choose_district.setText("县级");
                            tzjsId = "10033";
                        }else if (l_text.equals("二级田长")){
                            tv_choose_district.setText("乡级");
                            tzjsId = "10034";
                        }else if (l_text.equals("二级副田长")){
                            tv_choose_district.setText("乡级");
                            tzjsId = "10035";
                        }else if (l_text.equals("三级田长")){
                            tv_choose_district.setText("村级");
                            tzjsId = "10036";
                        }
                    }
                });
                registTypeSelectDialog.show();
                registTypeSelectDialog.setTitle("行政级别");
            }
        });

        //行政区名称
        tvRegionName.setOnClickListener(new View.OnClickListener() {
            // Opens the region picker limited to the depth of the chosen level: 省级 1, 市级 2, 县级 3,
            // 乡级 4, 村级 5. Without a level it only asks the user to choose one first.
            @Override
            public void onClick(View v) {
                if (!ConnectUtil.isNetworkConnected(mContext))
                {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }else{
                    String levelName = tv_choose_district.getText().toString().trim();
                    if (!TextUtils.isEmpty(levelName)){
                        Intent intent = new Intent(m_Activity, RegionSelectActivity.class);
                        if ("省级".equals(levelName)){
                            intent.putExtra("maxLevel", 1);
                        }else if ("市级".equals(levelName)){
                            intent.putExtra("maxLevel", 2);
                        }else if ("县级".equals(levelName)){
                            intent.putExtra("maxLevel", 3);
                        }else if ("乡级".equals(levelName)){
                            intent.putExtra("maxLevel", 4);
                        }else if ("村级".equals(levelName)){
                            intent.putExtra("maxLevel", 5);
                        }
                        startActivityForResult(intent, REQUEST_REGION);
                    }else{
                        ToastUtil.showMsgInCenterShort(mContext, "请先选择行政级别!");
                    }

                }
            }
        });
        //乡镇村名称
        tvVillageName.setOnClickListener(new View.OnClickListener() {
            // The village picker is rooted at the selected region and allows up to level 5, so a
            // region must be chosen first. Its result replaces bizRegionList.
            @Override
            public void onClick(View v) {
                if (!ConnectUtil.isNetworkConnected(mContext))
                {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }else{
                    if (regionBeanSelect != null && !TextUtils.isEmpty(regionBeanSelect.getId())){
                        Intent intent = new Intent(m_Activity, RegionMultiSelectActivity.class);
                        intent.putExtra("maxLevel", 5);
                        intent.putExtra("rootRegion",regionBeanSelect);
                        startActivityForResult(intent, REQUEST_MULTI_REGION);
                    }else{
                        ToastUtil.showMsgInCenterShort(mContext, "请先选择省市县政区");
                    }
                }
            }
        });
        //用户角色选择
        is_liaisons.setOnClickListener(new View.OnClickListener()
        {
            // The role text chosen here is read by checkInfo and by regist, which adds role id
            // 10020 for anything other than 普通用户.
            @Override
            public void onClick(View v)
            {
                registTypeSelectDialog = new RegistTypeSelectDialog(RegistActivity.this, R.style.ActionSheetDialogStyle);
                registTypeSelectDialog.setType(-1, is_liaisons__Selstrs, is_liasisons_List);
                registTypeSelectDialog.setSelCallback(new RegistTypeSelectDialog.ISelCallback()
                {
                    @Override
                    public void onMultiSelFinish(List<String> texts) {

                    }

                    @Override
                    public void onSelCallback(int l_idx, final String l_text)
                    {
                        tv_is_liaisons.setText(l_text);
                    }
                });
                registTypeSelectDialog.show();
                registTypeSelectDialog.setTitle("选择用户角色");
            }
        });

        // Opens the same chooser activity in mode "2" for work types, with the current selection
        // as "choice" and an empty "data" list. The result returns under REQUEST_WORK.
        chosseWorkType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent work_Intent = new Intent(RegistActivity.this, ChoiceProvinceActivity.class);
                work_Intent.putExtra("type","2");
                work_Intent.putExtra("choice",work);
                ArrayList<String> list = new ArrayList<String>();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",list);
                work_Intent.putExtras(bundle);
                startActivityForResult(work_Intent, REQUEST_WORK);
            }
        });

        //选择单位
        institutionLayout.setOnClickListener(new View.OnClickListener() {
            // Opens the unit search panel. It needs a network connection, a category (sent as
            // orgType), and either the 国家级 level or a named region. It then hides the title bar,
            // clears old results and loads page 1 with an empty keyword; at 县级 the manual
            // unit-name row is also hidden.
            @Override
            public void onClick(View v) {
                if (!ConnectUtil.isNetworkConnected(mContext))
                {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }else{
                    if (TextUtils.isEmpty(chosseYhlbTv.getText().toString().trim())){
                        ToastUtil.showMsg(mContext, "请先选择用户类别！");
                    }else{
                        //单位定位至行政区
                        if ("国家级".equals(tv_choose_district.getText().toString().trim())||(regionBeanSelect!=null&&!TextUtils.isEmpty(regionBeanSelect.getName()))){
                            ly_dep_suggest.setVisibility(View.VISIBLE);
                            if ("县级".equals(tv_choose_district.getText().toString().trim())){
                                //输入框隐藏
                                ly_input_dep_name.setVisibility(View.GONE);
                            }
                            setTitleVisiable(View.GONE);
                            showSoftInputFromWindow(searchtitleEtSearch);
                            //清空
                            if (searchEntities.size() > 0 && searchResultAdapter != null) {
                                searchEntities.clear();
                                searchResultAdapter.setItems(searchEntities);
                                loadMoreWrapper2.notifyDataSetChanged();
                                search_result.setVisibility(View.GONE);
                                ly_search_empty.setVisibility(View.VISIBLE);
                            }
                            searchPage = 1;
                            isEndPage = false;
                            loadMoreWrapper2.setLoadMore(true);
                            //国家级填1，其他填所选行政区Id
                            if ("国家级".equals(tv_choose_district.getText().toString().trim())){
                                depSearchByRegionCode("1", searchPage, seachSize, "");
                            }else{
                                depSearchByRegionCode(regionBeanSelect.getId(), searchPage, seachSize, "");
                            }
                        }else{
                            ToastUtil.showMsg(mContext, "请先选择行政区！");
                        }
                    }
                }
            }
        });

        // Back arrow of the search panel. In parent-unit mode it returns to the manual-entry view
        // in work-unit mode. Otherwise it clears the search, hides the keyboard and closes the
        // panel, restoring the title bar. onBackPressed follows the same rules.
        searchtitleIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (DEP_SUGGEST_TYPE==2){//主管单位搜索时返回输入视图
                setDepSuggustType(1);
                ly_search_rootview.setVisibility(View.GONE);
                ly_input_rootview.setVisibility(View.VISIBLE);
                showSoftInputFromWindow(et_input_dep);
            }else{
                // Setting the text goes through the watcher attached below, so it also restarts
                // the server search with an empty keyword.
                searchtitleEtSearch.setText("");
                if (searchEntities.size() > 0 && searchResultAdapter != null) {
                    searchEntities.clear();
                    searchResultAdapter.setItems(searchEntities);
                    loadMoreWrapper2.notifyDataSetChanged();
                }
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow()
                        .getDecorView().getWindowToken(), 0);
                ly_dep_suggest.setVisibility(View.GONE);
                setTitleVisiable(View.VISIBLE);
            }
            }
        });

        //初始化下拉框
        initSearchData();
        // Every edit, including programmatic setText calls, restarts the server search. Rapid
        // typing starts one thread per change, and searchGeneration keeps only the latest search's
        // replies.
        searchtitleEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                fliterDepFromServer(s.toString());
            }
        });
        // The search key hides the keyboard and reruns the search for the current text, consuming
        // the action.
        searchtitleEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext)
                            .getWindow().getDecorView().getWindowToken(), 0);
                    fliterDepFromServer(searchtitleEtSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // This confirm view starts hidden. When used, it takes the typed text as the user's own
        // unit, with an empty institutionId and isWriteMyInstitution set, so checkInfo then
        // requires a role other than 普通用户. It then closes the panel.
        searchtitleTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchtitleEtSearch.getText().toString().trim()!=null&&!searchtitleEtSearch.getText().toString().trim().equals("")){
                    isWriteMyInstitution = true;
                    tv_institution.setText(searchtitleEtSearch.getText().toString().trim());
                    obj.institutionId = "";
                    searchtitleEtSearch.setText("");
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow()
                            .getDecorView().getWindowToken(), 0);
                    if (searchEntities.size() > 0 && searchResultAdapter != null) {
                        searchEntities.clear();
                        searchResultAdapter.setItems(searchEntities);
                        loadMoreWrapper2.notifyDataSetChanged();
                    }
                    ly_dep_suggest.setVisibility(View.GONE);
                    setTitleVisiable(View.VISIBLE);
                }else{
                    Toast.makeText(mContext,"请输入单位名称",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Switches from the result list to the manual unit-entry view and opens the keyboard on
        // the name field.
        tv_ple_input_dep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_search_rootview.setVisibility(View.GONE);
                ly_input_rootview.setVisibility(View.VISIBLE);
                showSoftInputFromWindow(et_input_dep);
            }
        });

        //取消
        tv_input_cancel.setOnClickListener(new View.OnClickListener() {
            // Leaves manual entry: it goes back to work-unit mode, clears both the typed unit and
            // the parent unit text, and shows the search view. The confirm path below reuses this
            // reset through callOnClick after accepting a name.
            @Override
            public void onClick(View v) {
                setDepSuggustType(1);
                //清空内容
                et_parent_dep.setText("");
                et_input_dep.setText("");
                //显示搜索视图
                ly_search_rootview.setVisibility(View.VISIBLE);
                ly_input_rootview.setVisibility(View.GONE);
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext)
                        .getWindow().getDecorView().getWindowToken(), 0);

            }
        });
        //确定
        tv_input_confirm.setOnClickListener(new View.OnClickListener() {
            // Accepts a typed unit only if the server does not already list it in the current
            // region. Both the name and a chosen parent unit are required first. The reply is
            // parsed as JSON: a non-empty "data" means the unit exists and the user is told to
            // pick it from the list; an empty reply or empty "data" accepts the typed name with no
            // institutionId and closes the panel.
            @Override
            public void onClick(View v) {
                //输入框为空，提示
                if (TextUtils.isEmpty(et_input_dep.getText().toString().trim())){
                    ToastUtil.showMsgInCenterShort(mContext,"请输入单位名称！");
                    return;
                }

               if (TextUtils.isEmpty(et_parent_dep.getText().toString().trim())) {
                   ToastUtil.showMsgInCenterShort(mContext,"请选择主管单位！");
                   return;
               }

               // Only the path is built here; getUrlPrefix supplies the server base. Uri.encode
               // escapes the typed name so characters such as & or spaces cannot break the query.
               String urlBasePath = "/organization/getOrgInRegion.action?orgName="+Uri.encode(et_input_dep.getText().toString().trim())+"&regionCode=";
                //国家级传1，其他为当前所选行政区Id
                if ("国家级".equals(tv_choose_district.getText().toString().trim())){
                    urlBasePath+="1";
                }else{
                    if (regionBeanSelect!=null) {
                        urlBasePath += regionBeanSelect.getId();
                    }else{
                        Toast.makeText(mContext,"无行政区信息!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
               OkhttpUtils.getInstance().getObservable(app.getSurveyLogic().getUrlPrefix(), urlBasePath).compose(RxJavaUtil.<String>transformerToMain())
                       .subscribe(new Consumer<String>() {
                   @Override
                   public void accept(String responseString) throws Exception {
                       //单位不存在时使用自己填写的单位
                       try {
                           // getString throws when "data" is missing. That lands in the catch,
                           // which shows the check-failed toast instead of accepting the name.
                           if (responseString != null && !responseString.equals("")) {
                               JSONObject response = new JSONObject(responseString);
                               String data = response.getString("data");
                               if (data != null && !data.equals("")) {//服务端已存在
                                   if (content != null) {
                                       // The snackbar needs a parent view, so the toast covers the
                                       // case where content is null.
                                       TSnackbar.make(content, "您输入的单位已存在，请在列表中选择！", 0, 0)
                                               .setMinHeight(0, DensityUtil.dip2px(RegistActivity.this.mContext, 50.0f)).setPromptThemBackground(Prompt.WARNING).show();
                                   } else {
                                       ToastUtil.showMsgInCenterShort(mContext,"您输入的单位已存在，请在列表中选择！");
                                   }
                               } else {//服务端不存在
                                   // Accepting the typed name: the mode returns to 1, an empty
                                   // institutionId marks the unit as typed, and tv_input_cancel's
                                   // handler is reused to clear both inputs and return to the
                                   // search view before the panel closes.
                                   setDepSuggustType(1);
                                   isWriteMyInstitution = true;
                                   tv_institution.setText(et_input_dep.getText().toString().trim());
                                   obj.institutionId = "";
                                   tv_input_cancel.callOnClick();
                                   searchtitleEtSearch.setText("");
                                   if (searchEntities.size() > 0 && searchResultAdapter != null) {
                                       searchEntities.clear();
                                       searchResultAdapter.setItems(searchEntities);
                                       loadMoreWrapper2.notifyDataSetChanged();
                                   }
                                   ly_dep_suggest.setVisibility(View.GONE);
                                   setTitleVisiable(View.VISIBLE);
                               }
                           } else {//无返回内容，同样使用自己填写的单位
                               // An empty reply is treated like a unit not found and accepts the
                               // typed name the same way.
                               setDepSuggustType(1);
                               isWriteMyInstitution = true;
                               tv_institution.setText(et_input_dep.getText().toString().trim());
                               obj.institutionId = "";
                               tv_input_cancel.callOnClick();
                               searchtitleEtSearch.setText("");
                               if (searchEntities.size() > 0 && searchResultAdapter != null) {
                                   searchEntities.clear();
                                   searchResultAdapter.setItems(searchEntities);
                                   loadMoreWrapper2.notifyDataSetChanged();
                               }
                               ly_dep_suggest.setVisibility(View.GONE);
                               setTitleVisiable(View.VISIBLE);
                           }
                       }catch (Exception e){
                            e.printStackTrace();
                            ToastUtil.showMsgInCenterShort(mContext,"单位校验失败，请稍后重试！");
                       }
                   }
               }, new Consumer<Throwable>() {
                   // Request failures show the throwable's message, or the text "null" when it has
                   // none, since String.valueOf is applied.
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                   }
               });
            }
        });
        //选择主管单位
        et_parent_dep.setOnClickListener(new View.OnClickListener() {
            // Switches to parent-unit mode and the search list. setDepSuggustType clears the
            // search text, and that edit triggers a search for parent units in the selected
            // region.
            @Override
            public void onClick(View v) {
                setDepSuggustType(2);

                //切换到搜索视图
                ly_search_rootview.setVisibility(View.VISIBLE);
                ly_input_rootview.setVisibility(View.GONE);

                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext)
                        .getWindow().getDecorView().getWindowToken(), 0);
            }
        });

        // Requests a verification code for a valid mobile number on a worker thread. The button is
        // disabled before the thread starts, so repeated taps cannot send twice. The handler
        // re-enables it on failure, or after the 60-second countdown on success.
        btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConnectUtil.isNetworkConnected(mContext))
                {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }
                else if (et_tel.getText().toString().trim().equals(""))
                {
                    ToastUtil.showMsg(RegistActivity.this, "请先输入手机号码！");
                    et_tel.requestFocus();
                }
                else if (!PhoneNumUtil.isMobileNO(et_tel.getText().toString().trim()))
                {
                    ToastUtil.showMsg(RegistActivity.this, "手机号码不合法！");
                }
                else
                {
                    btnGetVerifyCode.setEnabled(false);
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The outcome only decides which message code is posted; the error
                            // text travels in strErr.
                            if (!(app.getSurveyLogic().getRegisterVerifyCode(et_tel.getText().toString().trim(), strErr))){
                                handler.sendEmptyMessage(GET_VERIFY_FAIL);
                            }else{
                                handler.sendEmptyMessage(GET_VERIFY_SUCCESS);
                            }
                        }
                    }).start();
                }
            }
        });

        // Blocks typed spaces in the password. setFilters replaces the field's whole filter array,
        // so any filter it had before no longer applies.
        setEditTextInhibitInputSpace(et_pwd);
        // When the field loses focus, a non-empty password is checked against the same rules as
        // checkBaseInfo, only as a hint; nothing is blocked here.
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(et_pwd.getText())) {
                    if (CheckPasswordUtil.checkPswLength(et_pwd.length())) {
                        ToastUtil.showMsgInCenterShort(mContext, CheckPasswordUtil.getPwdTips());
                    }
                    if (!CheckPasswordUtil.isPswLegally(et_pwd.getText().toString().trim())) {
                        ToastUtil.showMsgInCenterShort(mContext, CheckPasswordUtil.getPwdTips());
                    }
                }
            }
        });


        // Warns when the confirm field loses focus and differs from the password, comparing
        // trimmed text as checkBaseInfo does.
        et_repwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(et_repwd.getText())
                        && !et_pwd.getText().toString().trim().equals(et_repwd.getText().toString().trim()))
                {
                    ToastUtil.showMsgInCenterShort(mContext, "密码和确认密码不一致！");
                }
            }
        });
    }

    private void invisibleWhenTfdcy() {
    }

    /**
     * Puts the village, post and public-unit rows back to hidden; a caller that wants any of them
     * shown has to set it visible afterwards.
     */
    private void invisibleWhenJxgty() {
        ly_villageName.setVisibility(View.GONE);//乡镇名称
        ly_post_parent.setVisibility(View.GONE);
        publicInstitutionLayout.setVisibility(View.GONE);//所属单位（公众用户）
    }

    /**
     * Rejects an insertion only when the inserted text is exactly one space: returning "" drops
     * it, and null keeps the input unchanged. A pasted "a b" contains a space but is not equal to
     * " ", so it passes.
     */
    public void setEditTextInhibitInputSpace(EditText editText){
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" "))//禁止输入空格
                    return "";
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }
    /**
     * Drops any insertion that contains at least one character from the bracketed class. The whole
     * inserted chunk is rejected, not just the matching character, so pasting "ab!" inserts
     * nothing. Like the space filter, it replaces the field's existing filters.
     */
    public void  setEditTextInhibitInputSpeChat(EditText editText){
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String speChat="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                if(matcher.find()){
                    return "";
                }
                return null;
            }
        };

        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * Makes the field focusable, focuses it and asks the input method to show the keyboard for it.
     */
    public void showSoftInputFromWindow(EditText editText){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * 根据类别筛选用户类别列表
     * @param userType
     * @return
     */
    private List<String> getYhlbListByUserType(String userType){
        // Returns null for an empty type. Otherwise it returns a new list of the names of roles in
        // mRoleList whose tag equals the type, in list order, skipping null roles, tags and names;
        // with no match the list is empty.
        if(TextUtils.isEmpty(userType)){
            return null;
        }else{
            List<String> tempList = new ArrayList<String>();
            for (RoleEntity roleEntity:mRoleList){
                if(roleEntity!=null){
                    String tag = roleEntity.tag;
                    if(tag!=null&&tag.equals(userType)){
                        String name = roleEntity.name;
                        if(name !=null){
                            tempList.add(name);
                        }
                    }
                }
            }
            return tempList;
        }
    }

    /**
     * 根据角色列表生成「用户类型」的选择项
     */
    private void prepareUserTypeDatas() {
        // Rebuilds userTypedatas as the distinct non-null role tags in first-seen order, so tags
        // [A, B, A] give [A, B].
        userTypedatas.clear();
        for (RoleEntity roleEntity:mRoleList){
            if(roleEntity!=null){
                String tag = roleEntity.tag;
                if(tag!=null && !userTypedatas.contains(tag)){
                    userTypedatas.add(roleEntity.tag);
                }
            }
        }
    }

    /**
     * 用户角色数据准备
     */
    private void prepareIsLiaisonsData() {
        // Appends rather than replaces, so it depends on running once. Any role text other than
        // 普通用户 counts as the liaison role in checkInfo and regist.
        is_liasisons_List.add("普通用户");
        is_liasisons_List.add("任务负责人");
    }

    private void setHnYhlb() {
        REGISTER_USER_TYPE = 1;
        chosse_yhlb_parent.setVisibility(View.GONE);
        chosseYhlbTv.setText("自然资源系统");
        choose_district_parent.setVisibility(View.GONE);
        choose_tzjs_parent.setVisibility(View.VISIBLE);
        ly_post_parent.setVisibility(View.VISIBLE);
        ly_villageName.setVisibility(View.GONE);
        is_liaisons_parent.setVisibility(View.GONE);
        layout_institution_parent.setVisibility(View.GONE);
        publicInstitutionLayout.setVisibility(View.GONE);
        tv_institution.setText("");
        tvRegionName.setText("");
        tvRegionTitle.setText("责 任 区");
        tvRegionName.setHint("请选择责任区");
        ly_regionName.setVisibility(View.VISIBLE);
        tzjsList.add("省级管理员");
        tzjsList.add("市级管理员");
        tzjsList.add("一级田长");
        tzjsList.add("一级副田长");
        tzjsList.add("田长办公室");
        tzjsList.add("二级田长");
        tzjsList.add("二级副田长");
        tzjsList.add("三级田长");
    }

    private void setLayoutByUserType(int userType) {
        if (userType == 1 || userType == 2) {
            choose_district_parent.setVisibility(View.VISIBLE);
            ly_regionName.setVisibility(View.VISIBLE);
            is_liaisons_parent.setVisibility(View.VISIBLE);
            layout_institution_parent.setVisibility(View.VISIBLE);
        }
    }

    private void setSdYhlb() {
        REGISTER_USER_TYPE = 1;
        if (ly_villageName.getVisibility() == View.VISIBLE) {
            tv_choose_district.setText("");
        }
        choose_district_parent.setVisibility(View.VISIBLE);
        ly_villageName.setVisibility(View.GONE);
        is_liaisons_parent.setVisibility(View.VISIBLE);
        layout_institution_parent.setVisibility(View.VISIBLE);
        publicInstitutionLayout.setVisibility(View.GONE);
        tv_institution.setText("");
        tvRegionName.setText("");
        tvRegionTitle.setText("行 政 区");
        tvRegionName.setHint("请选择行政区");
        ly_regionName.setVisibility(View.VISIBLE);
        chosseYhlbTv.setText("自然资源系统");
    }

    /**
     * Back unwinds the unit panel one level at a time: parent-unit search returns to manual entry,
     * manual entry cancels back to the search list, and the search list closes the panel. With the
     * panel closed, the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (ly_dep_suggest.getVisibility() == View.VISIBLE) {
            if (DEP_SUGGEST_TYPE == 2) {
                setDepSuggustType(1);
                ly_search_rootview.setVisibility(View.GONE);
                ly_input_rootview.setVisibility(View.VISIBLE);
                showSoftInputFromWindow(et_input_dep);
            } else if (ly_input_rootview.getVisibility() == View.VISIBLE) {
                tv_input_cancel.callOnClick();
            } else {
                searchtitleEtSearch.setText("");
                if (searchEntities.size() > 0 && searchResultAdapter != null) {
                    searchEntities.clear();
                    searchResultAdapter.setItems(searchEntities);
                    loadMoreWrapper2.notifyDataSetChanged();
                }
                ly_dep_suggest.setVisibility(View.GONE);
                setTitleVisiable(View.VISIBLE);
            }
        } else {
            finish();
        }
    }

    /**
     * Dismisses the two dialogs this class keeps in fields before the base teardown, so their
     * windows are not left attached to the finished activity.
     */
    @Override
    protected void onDestroy() {
        if (userTypeDialog != null) {
            userTypeDialog.dismiss();
        }
        if (deviceTypeDlg != null) {
            deviceTypeDlg.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Debounced dispatcher for the views registered with this listener. A click within 2000 ms of
     * the previous one, handled or not, is ignored and moves the reference time forward.
     */
    @Override
    public void onClick(View v)
    {
        if (System.currentTimeMillis() - lastClickTime > FAST_CLICK_DELAY_TIME) {
            lastClickTime = System.currentTimeMillis();
            LinearLayout currentLayout = null;
            switch (v.getId()) {
                case R.id.activity_regist_choose_first:
                    currentLayout = provLayout;
                    showPopWindow(currentLayout);
                    return;
                case R.id.activity_regist_choose_second:
                    // City and county need the level above: an empty parent or the placeholder 请选择
                    // stops the popup with a toast.
                    String prov = tvProv.getText().toString();
                    if (prov == null || "".equals(prov) || "请选择".equals(prov)) {
                        ToastUtil.showMsg(RegistActivity.this, "请先选择省");
                        return;
                    }
                    currentLayout = cityLayout;
                    showPopWindow(currentLayout);
                    return;
                case R.id.activity_regist_choose_third:
                    String city = tvCity.getText().toString();
                    if (city == null || "".equals(city) || "请选择".equals(city)) {
                        ToastUtil.showMsg(RegistActivity.this, "请先选择市");
                        return;
                    }
                    currentLayout = countyLayout;
                    showPopWindow(currentLayout);
                    return;
                case R.id.activity_regist_ll_area:
                    chooseArea();
                    return;
                case R.id.activity_regist_ll_device:
                    chooseDeviceType();
                    return;
                case R.id.activity_regist_btn_regist:
                    //防止快速点击造成后台重复注册
                    btn_regist.setEnabled(false);
                    // On a failed check the button is re-enabled at once. On success it stays
                    // disabled until regist returns early for lack of network or the handler
                    // receives the register result.
                    if (checkInfo()) {
                        regist();
                    } else btn_regist.setEnabled(true);
                    return;
                case R.id.activity_regist_btn_cancel:
                    finish();
                    return;
                default:
                    return;
            }
        } else {
            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * 注册
     */
    private void regist()
    {
        // Builds obj from the form and calls register on a worker thread; the result comes back as
        // SERVER_RETURN_REGIST.
        if (!ConnectUtil.isNetworkConnected(this))
        {
            ToastUtil.showMsg(RegistActivity.this, "当前网络连接不可用，请打开网络后再重试！");
            btn_regist.setEnabled(true);

        }
        else
        {
            btn_regist.setEnabled(false);
            StringBuffer roleTypeBuffer = new StringBuffer();

            // For administrative users the level picks one role id and, except for 国家级, takes the
            // region code from regionBeanSelect. A role other than 普通用户 adds 10020. Each id is
            // followed by a comma that is trimmed at the end, so 市级 plus 任务负责人 gives "10018,10020"
            // and 国家级 plus 普通用户 gives "10012".
            if(REGISTER_USER_TYPE == 1){
                //根据行政级别设置角色和行政区编码
                String levelName = tv_choose_district.getText().toString().trim();
                if ("省级".equals(levelName)){
                    roleTypeBuffer.append("10003");
                    roleTypeBuffer.append(",");
                    obj.regionCode = regionBeanSelect.getId();
                } else if ("市级".equals(levelName)){
                    roleTypeBuffer.append("10018");
                    roleTypeBuffer.append(",");
                    obj.regionCode = regionBeanSelect.getId();
                } else if ("县级".equals(levelName)){
                    roleTypeBuffer.append("10019");
                    roleTypeBuffer.append(",");
                    obj.regionCode = regionBeanSelect.getId();
                }else if ("乡级".equals(levelName)){
                    roleTypeBuffer.append("10017");
                    roleTypeBuffer.append(",");
                    obj.regionCode = regionBeanSelect.getId();
                }else if ("国家级".equals(levelName)){
                    roleTypeBuffer.append("10012");
                    roleTypeBuffer.append(",");
                    obj.regionName = "全国";
                    obj.regionCode = "1";
                }

                //用户角色
                if (!"普通用户".equals(tv_is_liaisons.getText().toString().trim())){
                    roleTypeBuffer.append("10020");
                    roleTypeBuffer.append(",");
                }

                //去掉末尾的分隔符
                if (roleTypeBuffer.length() > 0) {
                    roleTypeBuffer.deleteCharAt(roleTypeBuffer.length()-1);
                }

                obj.institution = tv_institution.getText().toString().trim();
                // parentDepNo is sent only for a typed-in unit (empty institutionId) that has a
                // parent chosen. A unit picked from the list carries its own id instead.
                if (TextUtils.isEmpty(obj.institutionId) && parentDep != null){//输入的单位且主管单位不为空
                    obj.parentDepNo = parentDep.getId();
                }
            }else if(REGISTER_USER_TYPE == 2){
                // Public users get the single role id 10007, the selected region's code, the typed
                // unit, and, when business regions were picked, their ids joined by commas, so ids
                // x and y give "x,y".
                roleTypeBuffer.append("10007");//公众用户角色
                //公众用户行政区编码
                obj.regionCode = regionBeanSelect.getId();
                //公众用户所属单位
                obj.institution = et_institution_public.getText().toString().trim();
                if (CollectionUtil.isNotEmpty(bizRegionList)){//有业务区域信息
                    StringBuilder bizRegionSb = new StringBuilder();
                    for (RegionBean regionBean : bizRegionList){
                        bizRegionSb.append(regionBean.getId());
                        bizRegionSb.append(",");
                    }
                    // Removes the trailing comma; a builder holding a single character is left as
                    // it is.
                    if (bizRegionSb.length()>1){
                        bizRegionSb.deleteCharAt(bizRegionSb.length()-1);//去掉末尾的分隔符
                    }
                    obj.bizRegion = bizRegionSb.toString();
                }
            }
            // Login name, password, phone, verify code and real name are filled for both user
            // types, straight from the fields checkInfo examined.
            obj.roleId = roleTypeBuffer.toString();

            obj.loginName = et_username.getText().toString().trim();
            obj.password = et_pwd.getText().toString().trim();
            obj.phonemobile = et_tel.getText().toString().trim();
            obj.vertify = etVerifycode.getText().toString().trim();
            obj.rname = et_rname.getText().toString().trim();
            new Thread()
            {
                @Override
                public void run()
                {
                    // m_Result is written on this thread before the message is posted, and the
                    // handler reads it only after receiving that message.
                    m_Result = app.getSurveyLogic().register(obj, strErr);
                    handler.sendEmptyMessage(SERVER_RETURN_REGIST);
                }
            }.start();
        }
    }

    /**
     * True only when the text has at least one digit, at least one letter, and nothing but ASCII
     * letters and digits. "abc123" passes, while "abc" and "ab_12" fail. "中1a" fails too: isLetter
     * accepts 中, but the regex does not.
     */
    public boolean isContainNumAndLetter(String str){
        boolean hasDigit =false;
        boolean hasLetter =false;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                hasDigit=true;
            }else if (Character.isLetter(str.charAt(i))) {
                hasLetter=true;
            }
        }

        if (hasDigit && hasLetter){
            if (str.matches("^[a-zA-Z0-9]+$")){
                return true;
            }
        }
        return false;
    }

    /**
     * Switches the unit panel between work-unit search (1) and parent-unit search (2), showing the
     * parent tips and hiding the manual name row only in mode 2. Paging is reset and the search
     * text cleared last; that clear goes through the text watcher, so the search it restarts
     * already uses the new mode.
     */
    private void setDepSuggustType(int depSuggustType){
        //模式切换，界面控制
        DEP_SUGGEST_TYPE=depSuggustType;

        if (DEP_SUGGEST_TYPE==1){
            tv_choose_parent_tips.setVisibility(View.GONE);
        }else if (DEP_SUGGEST_TYPE==2){
            tv_choose_parent_tips.setVisibility(View.VISIBLE);
            ly_input_dep_name.setVisibility(View.GONE);
        }

        //搜索清空
        searchPage = 1;
        isEndPage = false;
        loadMoreWrapper2.setLoadMore(true);
        searchtitleEtSearch.setText("");
    }
    /**
     * Creates the result adapter over searchEntities and wraps it in LoadMoreAdapter, whose footer
     * calls refreshSearchData when more is requested. The wrapper is what the RecyclerView shows,
     * so list changes are notified through it.
     */
    private void initSearchData() {
        searchResultAdapter = new app.recycler.CommonAdapter<DepBean>(mContext, DepBean.class, R.layout.suggust_dep_item) {
            @Override
            protected void convert(CommonViewHolder holder, final DepBean item, int position) {
                TextView tv_dep_name = (TextView) holder.getView(R.id.tv_sug_name);
                tv_dep_name.setText(item.getName());
                TextView tv_dep_code = (TextView) holder.getView(R.id.tv_sug_code);
                tv_dep_code.setText(item.getCode());
            }
        };
        searchResultAdapter.setItems(searchEntities);
        searchResultAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                // In work-unit mode a tap sets the unit name and id, marks the unit as not typed,
                // and closes the panel. In parent-unit mode it stores the parent and returns to
                // manual entry, where the typed name still waits for confirmation.
                if (DEP_SUGGEST_TYPE == 1){//选中工作单位
                    isWriteMyInstitution = false;
                    tv_institution.setText(((DepBean) o).getName());
                    String id = ((DepBean) o).getId();
                    obj.institutionId = id;
                    searchtitleEtSearch.setText("");
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow()
                            .getDecorView().getWindowToken(), 0);
                    if (searchEntities.size() > 0 && searchResultAdapter != null) {
                        searchEntities.clear();
                        searchResultAdapter.setItems(searchEntities);
                        loadMoreWrapper2.notifyDataSetChanged();
                    }
                    ly_dep_suggest.setVisibility(View.GONE);
                    setTitleVisiable(View.VISIBLE);
                }else if (DEP_SUGGEST_TYPE == 2){//选中主管单位
                    parentDep = (DepBean) o;
                    et_parent_dep.setText(parentDep.getName());

                    //回到输入视图
                    ly_search_rootview.setVisibility(View.GONE);
                    ly_input_rootview.setVisibility(View.VISIBLE);
                    showSoftInputFromWindow(et_input_dep);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });

        //设置适配器
        loadMoreWrapper2 = new LoadMoreAdapter(searchResultAdapter);
        loadMoreWrapper2.setLoadingView(R.layout.item_loading);
        loadMoreWrapper2.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                refreshSearchData();
            }
        });
        search_result.setAdapter(loadMoreWrapper2);
    }
    /**
     * Fetches the next page for the current mode unless the last page has been seen. The page
     * number advances before the request and the generation is left alone, so the handler appends
     * this page to the list instead of dropping it. Work-unit pages reuse the current search text
     * as the keyword.
     */
    private void refreshSearchData() {
        if (isEndPage) {
            loadMoreWrapper2.setLoadMore(false);
        } else {
            searchPage++;
            String fliterName = TextUtils.isEmpty(searchtitleEtSearch.getText().toString().trim())?"":searchtitleEtSearch.getText().toString().trim();
            //分国家级/非国家级
            if (DEP_SUGGEST_TYPE == 1) {
                if ("国家级".equals(tv_choose_district.getText().toString().trim())){//国家级传1
                    depSearchByRegionCode("1", searchPage, seachSize, fliterName);
                }else{
                    depSearchByRegionCode(regionBeanSelect.getId(), searchPage, seachSize, fliterName);
                }
            }else if (DEP_SUGGEST_TYPE == 2){
                if ("国家级".equals(tv_choose_district.getText().toString().trim())){
                    getParentOrgByRegionCode("1", searchPage, seachSize, "");
                }else {
                    getParentOrgByRegionCode(regionBeanSelect.getId(), searchPage, seachSize, "");
                }
            }
        }
    }

    /**
     * Created on the main thread together with the activity, so every view update from worker
     * results runs here, in order of posting.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SERVER_RETURN_REGIST://注册结果
                    // The button is re-enabled before the result is checked, so a failed attempt
                    // can be retried. On success the message depends on whether the category is
                    // 社会公众. The login name (under two keys) and the password go into the private
                    // "user" preferences with isRegist true, and then the screen closes.
                    btn_regist.setEnabled(true);
                    if (m_Result)
                    {
                        if ("社会公众".equals(chosseYhlbTv.getText().toString().trim())){
                            ToastUtil.showMsg(RegistActivity.this, "注册成功，请登录！");
                        }else{
                            ToastUtil.showMsg(RegistActivity.this, "正在审核中，请等待。。。");
                        }

                        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("loginname", et_username.getText().toString().trim());
                        editor.putString("username", et_username.getText().toString().trim());
                        editor.putString("password", et_pwd.getText().toString().trim());
                        editor.putBoolean("isRegist", true);
                        editor.commit();
                        RegistActivity.this.finish();
                    }
                    else
                    {
                        // strErr is appended unchanged after the failure prefix.
                        ToastUtil.showMsg(RegistActivity.this, "注册失败！----" + strErr);
                    }
                    break;
                case SEARCH_SUGGEST_DEP://单位搜索结果
                    // Drops replies tagged with an older generation. Typing "a" then "ab" sends,
                    // say, generations 1 and 2; a late reply tagged 1 is ignored, so results for
                    // "a" never mix into the list for "ab".
                    if (msg.arg1 != searchGeneration) {
                        break;
                    }
                    Bundle data = msg.getData();
                    // Cast back from the Serializable extra that the search threads put under
                    // "DepBeanList".
                    List<DepBean> depBeans = (List<DepBean>) data.getSerializable("DepBeanList");
                    // Pages are appended, not replaced. Each new search empties the list first, so
                    // the list holds the current search's pages in arrival order.
                    searchEntities.addAll(depBeans);
                    searchResultAdapter.setItems(searchEntities);
                    loadMoreWrapper2.loadingComplete();
                    loadMoreWrapper2.notifyDataSetChanged();

                    if (searchEntities.size() == 0) {
                        search_result.setVisibility(View.GONE);
                        ly_search_empty.setVisibility(View.VISIBLE);
                    } else {
                        search_result.setVisibility(View.VISIBLE);
                        ly_search_empty.setVisibility(View.GONE);
                    }

                    //不足一页说明已到末页
                    if (depBeans.size() != seachSize) {
                        isEndPage = true;
                        loadMoreWrapper2.setLoadMore(false);
                    }
                    break;
                //验证码相关
                case GET_VERIFY_FAIL:
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    btnGetVerifyCode.setEnabled(true);
                    break;
                // The button stays disabled through the 60 s countdown, ticking once a second with
                // the seconds left in its label, and onFinish re-enables it with its original text
                // and background.
                case GET_VERIFY_SUCCESS:
                    ToastUtil.showMsgInCenterLong(mContext, "已发送");
                    //倒计时1分钟
                    new CountDownTimer(60000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnGetVerifyCode.setBackgroundResource(R.color.gray7);
                            // Whole seconds left, rounded down: with 59500 ms left the label shows
                            // 59s.
                            btnGetVerifyCode.setText("已发送("+ millisUntilFinished/1000 + "s)");
                        }

                        @Override
                        public void onFinish() {
                            btnGetVerifyCode.setEnabled(true);
                            btnGetVerifyCode.setBackgroundResource(R.drawable.button_blue_bg_selector);
                            btnGetVerifyCode.setText("获取验证码");
                        }
                    }.start();
                    break;
            }
        }
    };

    private void prepareYhlbData() {
        yhlbList.add("<font color=\"#333333\">\u4f53\u7cfb\u5185\u7528\u6237</font><br/><font color=\"#333333\">\uff08\u56fd\u571f\u7cfb\u7edf\u5185\u90e8\u4eba\u5458\uff0c</font><font color=\"#FE6026\">\u7531\u672c\u7ea7\u7ba1\u7406\u5458\u5ba1\u6838</font><font color=\"#333333\">\uff09</font>");
        yhlbList.add("<font color=\"#333333\">\u516c\u4f17\u7528\u6237\uff08\u793e\u4f1a\u516c\u4f17\uff0c</font><font color=\"#FE6026\">\u7531\u56fd\u5bb6\u7ba1\u7406\u5458\u5ba1\u6838</font><font color=\"#333333\">\uff09</font>");
    }

    /**
     * 行政级别数据
     */
    private void prepareXzlbData() {
        // Default administrative levels; the category dialog later clears and refills this list
        // for each category.
        xzlbList.add("省级");
        xzlbList.add("市级");
        xzlbList.add("县级");
    }

    /**
     * Shows a drop-down list under the given row. It is filled from the local database (provinces;
     * cities of the shown province; counties of the shown province and city) or from listDevice.
     * The popup is exactly as wide as the row.
     */
    public void showPopWindow(final View widget) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.pop_window, null);
        ListView lv = (ListView) view.findViewById(R.id.pop_listview);
        String[] list = null;
        StringBuffer errorMsg = new StringBuffer();
        if (widget == this.provLayout) {
            if (UserDbManager.getInstance(m_Activity).getListProvince(this.listProvince, errorMsg) && this.listProvince != null) {
                list = new String[this.listProvince.size()];
                this.listProvince.toArray(list);
            }
        } else if (widget == this.cityLayout) {
            if (UserDbManager.getInstance(m_Activity).getListCityByProvince(tvProv.getText().toString().trim(), this.listCity, errorMsg) && this.listCity != null) {
                list = new String[this.listCity.size()];
                this.listCity.toArray(list);
            }
        } else if (widget == this.countyLayout) {
            if (UserDbManager.getInstance(m_Activity).getListCountyByCity(tvProv.getText().toString().trim(), tvCity.getText().toString().trim(), this.listCounty, errorMsg) && this.listCounty != null) {
                list = new String[this.listCounty.size()];
                for (int j = 0; j < this.listCounty.size(); j++) {
                    list[j] = this.listCounty.get(j).name;
                }
            }
        } else if (widget == this.deviceLayout) {
            list = new String[listDevice.size()];
            for (int j = 0; j < listDevice.size(); j++) {
                list[j] = this.listDevice.get(j);
            }
        }
        // A failed or unmatched lookup falls back to an empty array, so the adapter always gets an
        // array and the popup simply shows no rows.
        if (list == null) {
            list = new String[0];
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.pop_item,R.id.item_tv,list);
        lv.setAdapter(adapter);
        // Focusable, so it takes touches and the back key. With a background set and outside
        // touches enabled, a tap outside closes it, and the interceptor returning false lets every
        // touch through.
        final PopupWindow popWindow = new PopupWindow(view, widget.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Final alias of the shown names, so the click handler reads the same array the adapter
        // was built from.
        final String[] names = list;
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Device picks map the position back to the one-based code, as chooseDeviceType
                // does. Otherwise a new choice resets the levels below it: a new province empties
                // city and county, and a new city empties county. County rows are looked up by
                // position in listCounty, the list the names were copied from.
                if (widget == deviceLayout) {
                    tvDevice.setText(listDevice.get(position));
                    m_deviceType = position + 1;
                } else {
                    if (widget == provLayout) {
                        selProv = names[position];
                        selCity = "";
                        selCountyInfo = null;
                    } else if (widget == cityLayout) {
                        selCity = names[position];
                        selCountyInfo = null;
                    } else if (widget == countyLayout) {
                        selCountyInfo = listCounty.get(position);
                    }
                    tvProv.setText(selProv);
                    tvCity.setText(selCity);
                    if (selCountyInfo == null) {
                        tvCounty.setText("");
                    } else {
                        tvCounty.setText(selCountyInfo.name);
                    }
                }
                popWindow.dismiss();
            }
        });
        popWindow.setAnimationStyle(R.style.AnimationAlpha);
        popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.areaselect_ll_bg));
        PopupWindowUtil.showAsDropDown(popWindow, widget);
    }

    /**
     * Shows a list in a focusable popup under the widget. The picked position indexes solveName,
     * whose name goes to chooseTypeTv, and the popup is dismissed 50 ms later on the main thread.
     */
    private void showPopupWindow(View widget, int type) {
        ListView listView = new ListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                chooseTypeTv.setText(solveName[position]);
                // 延迟消失，确保listview item点击效果
                Observable.timer(50L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        popupWindow.dismiss();
                    }
                });
            }
        });
        popupWindow = new PopupWindow(listView, widget.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x99222222));
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(widget, 0, 2);
        listView.setDividerHeight(1);
        popupWindowAdapter = new PopupWindowAdapter();
        listView.setAdapter(popupWindowAdapter);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {

            }
        });
    }
    /**
     * The labels for UserType codes 1 and 2, indexed by list position in showPopupWindow.
     */
    private String[] solveName = new String[]{PubDef.UserType.getStrFromCode(1),
            PubDef.UserType.getStrFromCode(2)};

}
