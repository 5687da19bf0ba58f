/*
 * Shows a list of DataBean entries the user can tick, and returns the ticked ones to the caller as
 * one string. When the "type" extra is 2, the entries come from the "data" serializable extra and
 * the search box and side bar are hidden. Otherwise 34 entries are built from
 * Tool.getProvinceNameCode and sorted by PinYinComparator. In both modes initData ticks entries
 * whose names appear before the '#' in the "choice" extra, and the complete button joins the
 * ticked names and codes as "names#codes". Typing in the search box rebuilds mSortList for the
 * province adapter, and the side bar scrolls to the first entry with the touched initial.
 */
package com.garralin.cloudquery_leader.regist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.regist.DataBean;
import com.garralin.cloudquery_leader.regist.PinYinComparator;
import com.garralin.cloudquery_leader.regist.SideBar;
import com.garralin.cloudquery_leader.regist.Tool;
import com.garralin.cloudquery_leader.regist.adapter.ProvinceAdapter;
import com.garralin.cloudquery_leader.regist.adapter.WorkTypeAdapter;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChoiceProvinceActivity extends Activity{


    /**
     * Holds every entry, and its isChose flags are the selection state the complete button reads.
     * In type 2 the list from the intent replaces it.
     */
    private List<DataBean> list = new ArrayList<>();
    private SideBar sideBar;
    private ListView listView;
    private EditText editText;
    /**
     * Filtered list set by searchData. It stays null until the first keystroke, after which the
     * side bar searches it instead of list.
     */
    private List<DataBean> mSortList;

    private ProvinceAdapter adapter;
    private WorkTypeAdapter workAdapter;
    private String choice;
    private static final String TAG = "SideBarActivity";

    private int type;//2 为业务类型选择（不显示搜索和侧边栏），其他为省份选择
    /**
     * Reused by the complete button and emptied at the start of each click.
     */
    private StringBuffer stringBuffer = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_choice_province);
        // Integer.parseInt throws NumberFormatException if the "type" extra is missing or not
        // numeric, so callers must pass it as a numeric string.
        type = Integer.parseInt(getIntent().getStringExtra("type"));
        choice = getIntent().getStringExtra("choice");
        editText = (EditText) findViewById(R.id.friend_search);
        listView = (ListView) findViewById(R.id.listView);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        TextView tv_register = (TextView) findViewById(R.id.title_complete);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        ImageView back = (ImageView)findViewById(R.id.title_iv_back);

        LinearLayout ll_search=(LinearLayout)findViewById(R.id.ll_search);
        if (type == 2){
            sideBar.setVisibility(View.GONE);
            ll_search.setVisibility(View.GONE);
            title_name.setText("业务类型");
            // Replaces the default empty list, so initData, which reads list, must run after this.
            // No entries are built in this mode.
            list = (List<DataBean>) getIntent().getSerializableExtra("data");
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two passes over list build "names#codes", and each pass drops its trailing
                // comma. For example, ticked A (code 11) and B (code 12) give "A,B#11,12".
                stringBuffer.setLength(0);
                for (int i=0;i<list.size();i++){
                    if (list.get(i).isChose){
                        stringBuffer.append(list.get(i).getName());
                        stringBuffer.append(",");
                    }
                }
                // An empty buffer means nothing is ticked, so the activity stays open and shows a
                // toast instead of returning.
                if (stringBuffer.length()>0) {
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    stringBuffer.append("#");
                    for (int i=0;i<list.size();i++){
                        if (list.get(i).isChose){
                            stringBuffer.append(list.get(i).getCode());
                            stringBuffer.append(",");
                        }
                    }
                    if (stringBuffer.length()>0){
                        stringBuffer.deleteCharAt(stringBuffer.length()-1);
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The key is "work" in type 2 and "province" otherwise, but the value is the
                    // same string in both cases.
                    bundle.putString(type==2?"work":"province",type==2?stringBuffer.toString().trim():stringBuffer.toString().trim());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    finish();
                } else {
                    ToastUtil.showMsg(ChoiceProvinceActivity.this, type==2?"请选择业务类型！":"请选择省份！");
                }
            }
        });
        // initView wires the side bar and search listeners before initData fills list and sets the
        // adapter.
        initView();
        initData();
    }

    private void initData() {
        BaseAdapter baseAdapter = null;
        if (type == 2){
            if (!TextUtils.isEmpty(choice)){
                // Only the name part before '#' is used, so codes in choice are ignored. Matching
                // is exact, and the inner loop stops at the first equal name.
                String[] provinces = choice.split("#")[0].split(",");
                for (int i=0;i<list.size();i++){
                    for (int j=0;j<provinces.length;j++){
                        if (list.get(i).getName().equals(provinces[j])){
                            list.get(i).isChose = true;
                            break;
                        }
                    }
                }
            }
            baseAdapter = workAdapter = new WorkTypeAdapter(this,list);
        } else{
            // Each Tool.getProvinceNameCode(i) string is split on '#' into name and code, for
            // indexes 0 to 33.
            for (int i=0;i<34;i++){
                list.add(new DataBean(Tool.getProvinceNameCode(i).split("#")[0],Tool.getProvinceNameCode(i).split("#")[1]));
            }
            // Sorting before ticking and before creating the adapter makes the displayed order
            // follow the side bar's letter order.
            Collections.sort(list, new PinYinComparator());
            if (!TextUtils.isEmpty(choice)){
                String[] provinces = choice.split("#")[0].split(",");
                for (int i=0;i<list.size();i++){
                    for (int j=0;j<provinces.length;j++){
                        if (list.get(i).getName().equals(provinces[j])){
                            list.get(i).isChose = true;
                            break;
                        }
                    }
                }
            }
            baseAdapter = adapter = new ProvinceAdapter(this,list);
        }
        listView.setAdapter(baseAdapter);
    }

    private void initView(){
        //设置右侧SideBar触摸监听
        sideBar.setOnStrSelectCallBack(new SideBar.ISideBarSelectCallBack() {

            @Override
            public void onSelectStr(int index, String selectStr) {
                if (list == null) return;
                // Scans whichever list is shown, filtered or full, and scrolls to the first entry
                // whose first pinyin letter equals the touched letter, ignoring case. If nothing
                // matches, the position is left unchanged.
                List<DataBean> shown = mSortList != null ? mSortList : list;
                for (int i = 0; i < shown.size(); i++) {
                    if (selectStr.equalsIgnoreCase(shown.get(i).getFirstPinYin())) {
                        listView.setSelection(i);
                        return;
                    }
                }
            }
        });

        //根据输入框输入值的改变来过滤搜索
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                searchData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param search 输入的搜索内容
     */
    private void searchData(String search) {
        mSortList = new ArrayList<>();
        // An empty query makes mSortList the same object as list, so the sort below reorders list
        // itself.
        if (TextUtils.isEmpty(search)) {
            mSortList = list;
        } else {
            for (DataBean data : list) {
                String name = data.getName();
                // Keeps an entry if its name contains the query anywhere, or if its pinyin starts
                // with the query, both ignoring case. For example, the query "an" keeps any name
                // whose pinyin begins with "AN".
                if (name.toUpperCase().indexOf(search.toString().toUpperCase()) != -1 ||
                        Tool.getPinYin(name).toUpperCase().startsWith(search.toUpperCase())) {
                    mSortList.add(data);
                }
            }
        }
        Collections.sort(mSortList,new PinYinComparator());
        // Only the province adapter is refreshed here, because the search box is hidden in type 2.
        adapter.updateListView(mSortList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        ActivityCollector.removeActivity(this);
    }
}
