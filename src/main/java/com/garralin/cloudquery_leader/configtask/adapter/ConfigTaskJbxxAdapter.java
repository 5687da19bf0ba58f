/*
 * Binds one TaskField per list row, showing either an input box or a read-only value, and records
 * the row's text in the shared contents map keyed by f_fieldname. bindData shapes each row from
 * isMyCreate, isZjd and the field's length, type and name, and then attaches a fresh
 * MyTextWatcher. The watcher copies every edit into contents, and losing focus writes the text
 * back into the TaskField and reports it through onMetainfoListener. setUnit should be called
 * before rows are bound, because bindData reads unit when it formats area values.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.HashMap;

import io.reactivex.disposables.Disposable;

/**
 * 基本信息填写列表
 */
public class ConfigTaskJbxxAdapter extends  CommomAdapter<TaskField> {
    /**
     * A value of 1 selects creator mode, where every row gets an input box and name-specific rules
     * apply. Any other value shows an input only for fields whose f_isedit is 1.
     */
    private int isMyCreate;
    /**
     * Shared by every row's watcher and read directly by callers. It maps f_fieldname to the
     * latest text, so a caller reading it sees the current edits for each bound field.
     */
    public HashMap<String, String> contents = new HashMap<>();
    private onMetainfoListener onMetainfoListener;
    /**
     * Suffix appended to f_tbmj/f_zdmj values whose alias carries no unit. When it is null or
     * empty, 亩 is used instead.
     */
    private String unit;
    /**
     * When true, the required marker is never shown, and the f_tbbh hint changes.
     */
    private boolean isZjd =false;
    public ConfigTaskJbxxAdapter(int aMyCreate) {
        isMyCreate=aMyCreate;
    }

    public ConfigTaskJbxxAdapter(int aMyCreate,boolean isZjd) {
        isMyCreate=aMyCreate;
        this.isZjd=isZjd;
    }
    /**
     * Runs on every bind of a recycled row, so each view property it touches must be set again
     * here, or the value left from the previous field stays.
     */
    @Override
    public void bindData(final TaskField data, SimpleHolder holder, final int position) {
        TextView field_name = holder.getView(R.id.field_aliname);
        TextView need_edit = holder.getView(R.id.need_edit);
        TextView tv_field_name = holder.getView(R.id.field_name);
        LinearLayout edit_task_ll = holder.getView(R.id.edit_task_ll);
        final EditText editTaskFieldvalue = holder.getView(R.id.et_task_fieldvalue);
        holder.getView(R.id.edit_iv);
        field_name.setText(data.f_alias + ":");
        if (isMyCreate == 1) {
            edit_task_ll.setVisibility(View.VISIBLE);
            tv_field_name.setVisibility(View.GONE);
            //可编辑，我创建的编辑
        } else {
            //接收到的任务：只有可编辑字段显示输入框，其余只显示值
            need_edit.setVisibility(View.GONE);
            // A non-editable received field only shows its value and returns here. No watcher is
            // attached and contents gets no entry for it.
            if(data.f_isedit != 1)
            {
                edit_task_ll.setVisibility(View.GONE);
                tv_field_name.setVisibility(View.VISIBLE);
                tv_field_name.setText(data.getValue() + "");
                return;
            }
            edit_task_ll.setVisibility(View.VISIBLE);
            tv_field_name.setVisibility(View.GONE);

        }
        // The filter caps input at f_length chars, but the hint states half that count after
        // integer division. For example, an f_length of 101 allows 101 chars and the hint shows
        // 50.
        if (0 != data.f_length) {
            editTaskFieldvalue.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) data.f_length)});
            editTaskFieldvalue.setHint("(输入文字内容不超过" + (int) data.f_length / 2 + "个字)");
        } else {
            editTaskFieldvalue.setFilters(new InputFilter[0]);
            editTaskFieldvalue.setHint("请输入");
        }
        // The tag holds the watcher from the previous bind. Removing it keeps the setText below
        // from writing into contents and keeps watchers from piling up on a recycled EditText.
        Object oldWatcher = editTaskFieldvalue.getTag(R.id.et_task_fieldvalue);
        if (oldWatcher instanceof TextWatcher) {
            editTaskFieldvalue.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        editTaskFieldvalue.setText(data.getValue()==null ? null: String.valueOf(data.getValue()));
        //f_fieldtype字段类型决定输入方式
        switch (data.f_fieldtype) {
            case "int":
            case "int4":
                editTaskFieldvalue.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            // The digits key listener accepts only 0-9 and '.', for example "12.5".
            case "double":
            case "decimal":
                editTaskFieldvalue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editTaskFieldvalue.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                break;
            default:
                editTaskFieldvalue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                break;
        }
        if (isMyCreate == 1) {
            if (!isZjd && data.f_nullable == 0) {
                need_edit.setVisibility(View.VISIBLE);
            } else {
                need_edit.setVisibility(View.GONE);
            }
        }
        // The watcher is added only after the first setText, so that initial fill does not pass
        // through it.
        MyTextWatcher watcher = new MyTextWatcher(holder,contents);
        editTaskFieldvalue.addTextChangedListener(watcher);
        editTaskFieldvalue.setTag(R.id.et_task_fieldvalue, watcher);
        editTaskFieldvalue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The value is copied into data only when a listener is set. Without one, the edit
                // lives only in contents.
                if (!hasFocus && onMetainfoListener != null) {
                    data.setValue(editTaskFieldvalue.getText().toString());
                    onMetainfoListener.onCheckMetainfo(data);
                }
            }
        });
        //可编辑
        if (isMyCreate == 1) {
            // These names override the general editability. Fields filled elsewhere are disabled
            // and given a hint that says so, and f_ywbh is turned into plain text.
            if(data.f_fieldname.equals("f_tbmj")){
                editTaskFieldvalue.setEnabled(false);
                editTaskFieldvalue.setHint("勾绘地块后自动生成面积");
            }
            else if(data.f_fieldname.equals("f_zdmj")){
                editTaskFieldvalue.setEnabled(true);
                editTaskFieldvalue.setHint("根据证书登记面积输入");
            }
            else if(data.f_fieldname.equals("f_xzqdm")){
                editTaskFieldvalue.setEnabled(false);
                editTaskFieldvalue.setHint("");
            }
            else if(data.f_fieldname.equals("f_jzdzb")){
                editTaskFieldvalue.setEnabled(true);
                editTaskFieldvalue.setHint("如果有准确坐标请输入");
            }else if(data.f_fieldname.equals("f_qsdw")){
                editTaskFieldvalue.setEnabled(false);
                editTaskFieldvalue.setHint("勾绘地块后自动生成");
            }
            else if(data.f_fieldname.equals("f_zlwz")){
                editTaskFieldvalue.setEnabled(false);
                editTaskFieldvalue.setHint("勾绘地块后自动生成");
            }
            else if(data.f_fieldname.equals("f_zdsxh")){
                editTaskFieldvalue.setEnabled(false);
                editTaskFieldvalue.setHint("确定宗地位置后自动生成");
            }
            else if(data.f_fieldname.equals("f_zdwz")){
                editTaskFieldvalue.setEnabled(true);
                editTaskFieldvalue.setHint("确定宗地位置后自动生成");
            }
            else if(data.f_fieldname.equals("f_tbbh")){
                editTaskFieldvalue.setEnabled(false);
                if(isZjd){
                    editTaskFieldvalue.setHint("确定宗地位置后自动生成");
                }
                else {
                    editTaskFieldvalue.setHint("提交后由后台返回核查编号");
                }
            }
            else if(data.f_fieldname.equals("f_ywbh")){
                edit_task_ll.setVisibility(View.GONE);
                tv_field_name.setVisibility(View.VISIBLE);
                tv_field_name.setText(data.getValue()+"");
            }
            else {
                editTaskFieldvalue.setEnabled(true);
            }
        }
        // A null value ends the bind here, so contents is not seeded for that field.
        if (data.getValue() == null) return;
        if (!data.f_fieldname.equals("f_tbmj") && !data.f_fieldname.equals("f_zdmj"))
            editTaskFieldvalue.setText(String.valueOf(data.getValue()));
        else if(0 == StringUtil.getDouble(String.valueOf(data.getValue()),0))
            editTaskFieldvalue.setText("");
        else
        {
            // An area label that already names a unit gets the bare formatted number. Otherwise
            // unit, or 亩 by default, is appended to the text shown.
            if(!(data.f_alias.contains("平方米") || data.f_alias.contains("亩")))
            {
                editTaskFieldvalue.setText(StringUtil.getString(String.valueOf(data.getValue()),"0.0","")+ (TextUtils.isEmpty(unit)?"亩":unit));
            }
            else
            {
                editTaskFieldvalue.setText(StringUtil.getString(String.valueOf(data.getValue()),"0.0",""));
            }
        }
        // Because the watcher is already attached, the setText above has written the displayed,
        // possibly unit-suffixed text into contents. This line replaces it with the raw value.
        contents.put(data.f_fieldname, String.valueOf(data.getValue()));
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_task_jbxx_recycler;
    }

    public void setOnMetainfoListener(ConfigTaskJbxxAdapter.onMetainfoListener onMetainfoListener) {
        this.onMetainfoListener = onMetainfoListener;
    }

    /**
     * Looks up its TaskField at change time through holder.getAdapterPosition(). The lookup does
     * not use the position captured at bind, so it stays right after items move.
     */
    private class MyTextWatcher implements TextWatcher {
        public HashMap<String, String> contents;
        private SimpleHolder holder;
        private Disposable subscribe;
        public MyTextWatcher(SimpleHolder holder, HashMap<String, String> contents) {
            this.holder = holder;
            this.contents = contents;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null && contents != null) {
                TaskField t = getDatas().get(holder.getAdapterPosition());
                contents.put(t.f_fieldname, s.toString());
            }
        }
    }

    public interface onMetainfoListener {
        void onCheckMetainfo(TaskField fieldBean);
    }


    /**
     * Takes effect only for rows bound after the call.
     */
    public void setUnit(String aUnit) {
        unit=aUnit;
    }
}
