/*
 * Lets the user pick one snapshot type from a fixed two-level list and returns its name to the
 * caller. onCreate reads the preselected type from the intent, initType fills types, and initView
 * wires the title bar, restores that preselection and then calls initRecycler. initRecycler binds
 * each top-level row, plus a nested child list for the one entry that has children. Selection
 * lives in the isSelect flags of the Type objects and in selectType, which the row click handlers
 * and the title-bar "完成" handler share. Picking any leaf other than "其他" runs the done handler at
 * once; "其他" instead opens a text field whose content becomes the result.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import app.recycler.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnapTypeActivity extends Activity{

    private LinearLayout titleBack;
    private TextView titleTv;
    private TextView titleRightTv;
    private RecyclerView typeRecycler;//列表
    /**
     * Top-level entries in display order; the adapter, the restore loop in initView and the
     * clear-all loop in the row click all walk this same list.
     */
    private List<Type> types = new ArrayList<Type>();
    private app.recycler.CommonAdapter<Type> commonAdapter;//快拍类型适配器
    /**
     * Null until something is chosen or restored; the done handler refuses to finish while it is
     * null.
     */
    private Type selectType;//已选快拍类型
    private LinearLayout qtTypeP;
    private EditText qtTypeEdt;
    private int requestCode; //请求标示

    private SurveyApp mApp;
    /**
     * One flag shared by every parent row, so on each rebind it alone decides whether a parent's
     * child list is shown.
     */
    private boolean isOpen = true; //标识父级是否展开
    private String type;//传入的已选快拍类型
    /**
     * Set only when the incoming type matches a list entry by name; if it stays false, the
     * incoming text is treated as a custom "其他" value.
     */
    private boolean haveType;
    private void initRecycler() {
        typeRecycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL,false));
        // Each row is bound from a Type; rebinding after notifyDataSetChanged reapplies isSelect
        // and isOpen, so the flags, not the views, hold the state.
        commonAdapter = new app.recycler.CommonAdapter<Type>(SnapTypeActivity.this, Type.class,R.layout.item_snap_type_layout) {
            @Override
            protected void convert(CommonViewHolder holder, Type type,final int position) {
                LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.item_layout);
                TextView nameTv = (TextView) holder.getView(R.id.name_tv);
                TextView numTv = (TextView) holder.getView(R.id.num_item);
                RecyclerView sonRecycler = (RecyclerView) holder.getView(R.id.son_recycler);
                itemLayout.setSelected(type.isSelect);
                nameTv.setText(type.name);
                // Shows a one-based number, so the first row reads 1 and "其他", the fifth entry,
                // reads 5.
                numTv.setText(position +1+"");


                // A non-null son list marks a parent row; each bind builds a fresh child adapter
                // over the same Type objects, so child selections survive a rebind.
                if(type.getSonList()!=null) {//父级项
                    sonRecycler.setLayoutManager(new LinearLayoutManager(SnapTypeActivity.this, OrientationHelper.VERTICAL, false));
                    MultiTypeAdapter mAdapter = new app.recycler.CommonAdapter<Type>(SnapTypeActivity.this, Type.class, R.layout.item_son_snap_type_layout) {
                        @Override
                        protected void convert(CommonViewHolder holder, final Type bean, int sonPosition) {
                            LinearLayout sonItemLayout = (LinearLayout) holder.getView(R.id.son_item_layout);
                            TextView sonNameTv = (TextView) holder.getView(R.id.son_name_tv);
                            sonItemLayout.setSelected(bean.isSelect);
                            sonNameTv.setText(bean.name);
                            sonItemLayout.setSelected(bean.isSelect);
                            sonItemLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears selection only among this parent's children, so at
                                    // most one child stays highlighted.
                                    for (Type bean :type.getSonList())
                                        bean.isSelect=false;
                                    bean.isSelect = true;
                                    selectType = bean;
                                    // Resolves to the child adapter's own refresh, because this
                                    // call sits inside the inner anonymous adapter.
                                    notifyDataSetChanged();

                                    qtTypeP.setVisibility(View.GONE);
                                    titleRightTv.setVisibility(View.GONE);
                                    // callOnClick runs the done listener directly even though the
                                    // button was just hidden; selectType is a leaf other than "其他"
                                    // here, so the result is returned and the screen closes.
                                    titleRightTv.callOnClick();
                                }
                            });

                        }
                    };
                    mAdapter.setItems(type.getSonList());
                    sonRecycler.setAdapter(mAdapter);
                }else {
                    sonRecycler.setVisibility(View.GONE);
                }


                // A parent shows its children only while isOpen is true; leaf rows always hide the
                // child list.
                if (isOpen && type.getSonList()!=null) {
                    sonRecycler.setVisibility(View.VISIBLE);
                }else {
                    sonRecycler.setVisibility(View.GONE);
                }

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(type.getSonList()!=null){
                            // Toggles the child list and records the new state in isOpen so the
                            // next rebind keeps it.
                            if (sonRecycler.getVisibility()==View.VISIBLE) {
                                sonRecycler.setVisibility(View.GONE);
                                isOpen = false;
                            }else {
                                sonRecycler.setVisibility(View.VISIBLE);
                                isOpen = true;
                            }
                        } else {
                            //刷界面
                            for(Type bean : types) {
                                bean.isSelect = false; //将所有的类型和子类型的选中都消除
                                if(bean.getSonList()!=null){
                                    for (Type son : bean.getSonList())
                                        son.isSelect = false;
                                }
                            }
                            // Only leaf rows reach here; after the clear-all loop this row becomes
                            // the single selection.
                            type.isSelect = true;
                            selectType = type;
                            // Refreshes the outer adapter, which rebinds every row and recreates
                            // the child adapters with the cleared flags.
                            notifyDataSetChanged();
                            // "其他" needs free text, so instead of finishing it shows the field and
                            // the done button, focuses the field and asks for the soft keyboard.
                            if(type.name.equals("其他")){
                                qtTypeP.setVisibility(View.VISIBLE);
                                titleRightTv.setVisibility(View.VISIBLE);
                                qtTypeEdt.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(qtTypeEdt,  0);
                            }else{
                                qtTypeP.setVisibility(View.GONE);
                                titleRightTv.setVisibility(View.GONE);
                                titleRightTv.callOnClick();
                            }
                        }
                    }
                });
            }
        };
        typeRecycler.setAdapter(commonAdapter);
        commonAdapter.setItems(types);
    }

    //初始化数据
    private void initType() {

        // Insertion order sets the row numbers: "实地调研" is 1, "日常巡查（国土所）" is 4 and holds the seven
        // children, "其他" is 5.
        types.add(new Type("实地调研", false));
        types.add(new Type("检查督导", false));
        types.add(new Type("农房审批", false));

        Type mType = new Type("日常巡查（国土所）", false);
        List<Type> sonTypes = new ArrayList<>();
        sonTypes.add(new Type("批后监管", false));
        sonTypes.add(new Type("耕地保护", false));
        sonTypes.add(new Type("整治项目跟踪", false));
        sonTypes.add(new Type("土地违法巡查", false));
        sonTypes.add(new Type("矿山违法巡查", false));
        sonTypes.add(new Type("地质灾害隐患点巡查", false));
        sonTypes.add(new Type("测量标志点巡查", false));
        mType.setSonList(sonTypes);
        types.add(mType);

        types.add(new Type("其他", false));
    }


    private void initView() {

        titleBack = (LinearLayout) findViewById(R.id.title_back);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleRightTv = (TextView) findViewById(R.id.title_right_tv);


        typeRecycler = (RecyclerView) findViewById(R.id.type_recycler);
        qtTypeP = (LinearLayout) findViewById(R.id.qt_type_p);
        qtTypeEdt = (EditText) findViewById(R.id.qt_type_edt);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTv.setText("快拍类型");
        titleRightTv.setText("完成");
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Finishes only with a selection; for "其他" it also demands non-blank text.
                if(selectType!=null) {
                    if (selectType.name.equals("其他")) {
                        String str = qtTypeEdt.getText().toString();
                        // An all-space entry is rejected by the trim check, yet accepted text is
                        // returned without trimming.
                        if (str == null || str.trim().equals("")) {
                            Toast.makeText(SnapTypeActivity.this, "请填写其他快拍类型！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    Intent intent = new Intent();
                    // The result carries the typed text for "其他" and the entry name otherwise,
                    // under the key "typeName".
                    intent.putExtra("typeName",selectType.name.equals("其他")?qtTypeEdt.getText().toString(): selectType.name);//回传所选类型名称
                    setResult(RESULT_OK, intent);
                    finish();

                }else{
                    Toast.makeText(SnapTypeActivity.this, "请选择快拍类型", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Restores the caller's choice by name: top-level names are checked first, then each
        // parent's children. For example "耕地保护" matches a child, so it is selected and isOpen is
        // set true to show that list expanded.
        if(type!=null && !type.equals("")) {
            for (Type bean : types) {
                if (bean.name.equals(type)) {
                    bean.isSelect = true;
                    selectType = bean;
                    haveType = true;
                    // A top-level match collapses parent rows, since the chosen entry is not
                    // inside one.
                    isOpen = false;
                    break;
                } else {
                    if (bean.getSonList() != null) {
                        for (Type son : bean.getSonList()) {
                            if (son.name.equals(type)) {
                                son.isSelect = true;
                                selectType = son;
                                haveType = true;
                                isOpen = true;
                                break;
                            }
                        }
                    }
                }
            }
            // A value matching no entry is taken as earlier custom text: "其他" is selected and the
            // field is shown prefilled with it, so pressing "完成" returns it unchanged.
            if(!haveType){
                for(Type bean : types){
                    if(bean.name.equals("其他")){
                        bean.isSelect = true;
                        selectType = bean;
                        break;
                    }
                }

                qtTypeP.setVisibility(View.VISIBLE);
                titleRightTv.setVisibility(View.VISIBLE);
                qtTypeEdt.setText(type);
            }
        }

        // Runs last so the first bind already sees the restored flags and isOpen.
        initRecycler();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将activity加入List集合
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_snap_type);
        mApp= (SurveyApp)getApplication();
        requestCode = getIntent().getIntExtra("request_code", -1);
        type = getIntent().getStringExtra("type");
        // initType must run before initView, which searches types for the preselection and hands
        // the list to the adapter.
        initType();
        initView();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //将activity从ActivityCollector集合中移除
        ActivityCollector.removeActivity(this);
    }
    /**
     * One selectable entry; a null son list means a leaf row, a non-null list a parent whose own
     * click only expands or collapses.
     */
    static class Type {
        String name;
        boolean isSelect;
        List<Type> sonList;

        public Type(String name, boolean isSelect) {
            this.name = name;
            this.isSelect = isSelect;
        }
        public List<Type> getSonList() {
            return sonList;
        }

        public void setSonList(List<Type> sonList) {
            this.sonList = sonList;
        }
    }

}
