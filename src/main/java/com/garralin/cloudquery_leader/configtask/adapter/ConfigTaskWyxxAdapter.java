/*
 * Binds one TaskField per row as an always-editable input and keeps each row's text in the shared
 * contents map keyed by f_fieldname. bindData chooses the length filter, input type and key
 * listener, with extra rules for the phone field f_qlrsjh and the ID field f_sfzhm. On losing
 * focus, a row writes its text into the TaskField and calls onMetainfoListener, unless a non-empty
 * phone number fails PhoneNumUtil.isMobileNO. MyTextWatcher keeps contents up to date as the user
 * types.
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
import android.widget.Toast;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;

import java.util.HashMap;

public class ConfigTaskWyxxAdapter extends CommomAdapter<TaskField> {
    /**
     * Unlike the basic-info adapter, nothing is stored at bind time. A field appears here only
     * after its text changes while a watcher is attached.
     */
    public HashMap<String, String> contents = new HashMap<>();
    private onMetainfoListener onMetainfoListener;
    /**
     * When true, the required marker is hidden for every row.
     */
    private boolean isZjd = false;

    public ConfigTaskWyxxAdapter() {
    }

    public ConfigTaskWyxxAdapter(boolean isZjd) {
        this.isZjd = isZjd;
    }

    /**
     * Every row gets an input box, whatever f_isedit says. The length filter has no hint text
     * here, because the hint always names the field alias.
     */
    @Override
    public void bindData(final TaskField data, SimpleHolder holder, final int position) {
        TextView field_name = holder.getView(R.id.field_aliname);
        TextView need_edit = holder.getView(R.id.need_edit);
        TextView tv_field_name = holder.getView(R.id.field_name);
        LinearLayout edit_task_ll = holder.getView(R.id.edit_task_ll);
        final EditText editTaskFieldvalue = holder.getView(R.id.et_task_fieldvalue);
        field_name.setText(data.f_alias + ":");
        editTaskFieldvalue.setHint("请输入" + data.f_alias);
        //可编辑，我创建的编辑
        edit_task_ll.setVisibility(View.VISIBLE);
        tv_field_name.setVisibility(View.GONE);
        if (0 != data.f_length) {
            editTaskFieldvalue.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) data.f_length)});
        } else {
            editTaskFieldvalue.setFilters(new InputFilter[0]);
        }
        // The watcher is removed before setText so that the bound value does not reach contents
        // and recycled views do not stack watchers.
        Object oldWatcher = editTaskFieldvalue.getTag(R.id.et_task_fieldvalue);
        if (oldWatcher instanceof TextWatcher) {
            editTaskFieldvalue.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        editTaskFieldvalue.setText(data.getValue()==null ? null:String.valueOf(data.getValue()));
        //f_fieldtype字段类型决定输入方式
        switch (data.f_fieldtype) {
            case "int":
            case "int4":
                editTaskFieldvalue.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "double":
            case "decimal":
                editTaskFieldvalue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editTaskFieldvalue.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                break;
            default:
                editTaskFieldvalue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                break;
        }
        // Comes after the switch so the phone field is numeric whatever its f_fieldtype.
        if (data.f_fieldname.equals("f_qlrsjh")) {
            editTaskFieldvalue.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (!isZjd && data.f_nullable == 0) {
            need_edit.setVisibility(View.VISIBLE);
        } else {
            need_edit.setVisibility(View.GONE);
        }
        // Limits ID numbers to digits plus X or x. It is set after the switch, so it replaces any
        // key listener chosen there.
        if (data.f_fieldname.equals("f_sfzhm")) {
            editTaskFieldvalue.setKeyListener(DigitsKeyListener.getInstance("1234567890Xx"));
        }
        MyTextWatcher watcher = new MyTextWatcher(holder,contents);
        editTaskFieldvalue.addTextChangedListener(watcher);
        editTaskFieldvalue.setTag(R.id.et_task_fieldvalue, watcher);
        editTaskFieldvalue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // For f_qlrsjh, blank text is passed on as is. A non-empty number that fails the
                // check shows a toast and is neither stored in data nor reported. For example,
                // "123" is rejected while a valid mobile number is saved. Other fields always pass
                // through when a listener exists.
                if (!hasFocus) {
                    if (data.f_fieldname.equals("f_qlrsjh")) {
                        if (null == editTaskFieldvalue.getText()
                                || TextUtils.isEmpty(editTaskFieldvalue.getText().toString().trim()))
                        {
                            if (onMetainfoListener != null) {
                                data.setValue(editTaskFieldvalue.getText().toString());
                                onMetainfoListener.onCheckMetainfo(data);
                            }
                            return;
                        }

                        if(!PhoneNumUtil.isMobileNO(editTaskFieldvalue.getText().toString().trim()))
                        {
                            String msg = "请输入正确的" + data.f_alias;
                            Toast.makeText(holder.itemView.getContext(), msg,Toast.LENGTH_SHORT).show();
                        }
                        else if (onMetainfoListener != null) {
                            data.setValue(editTaskFieldvalue.getText().toString());
                            onMetainfoListener.onCheckMetainfo(data);
                        }
                    } else if (onMetainfoListener != null) {
                        data.setValue(editTaskFieldvalue.getText().toString());
                        onMetainfoListener.onCheckMetainfo(data);
                    }
                }
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_task_jbxx_recycler;
    }

    public void setOnMetainfoListener(ConfigTaskWyxxAdapter.onMetainfoListener onMetainfoListener) {
        this.onMetainfoListener = onMetainfoListener;
    }

    private class MyTextWatcher implements TextWatcher {
        private SimpleHolder holder;
        public HashMap<String, String> contents;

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
            // While the phone text is not a valid mobile number, contents holds the field's stored
            // value instead of the partial input. That stored value changes only on a valid focus
            // loss, so a half-typed number never reaches contents.
            if (holder != null && contents != null) {
                TaskField t = getDatas().get(holder.getAdapterPosition());
                if (t.f_fieldname.equals("f_qlrsjh")) {
                    if (!PhoneNumUtil.isMobileNO(s.toString())) {
                        //手机号格式不正确时保留原值
                        contents.put(t.f_fieldname, (String) t.getValue());
                    } else {
                        contents.put(t.f_fieldname, s.toString());
                    }
                }  else {
                    contents.put(t.f_fieldname, s.toString());
                }
            }
        }
    }

    public interface onMetainfoListener {
        void onCheckMetainfo(TaskField fieldBean);
    }
}
