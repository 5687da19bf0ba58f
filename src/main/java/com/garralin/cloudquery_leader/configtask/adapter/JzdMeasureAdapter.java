/*
 * Lists JZDMeasuerBean entries, each with its name and an editable length, and records the user's
 * input as text in metas, keyed by bean, instead of writing it back into the beans. On each bind
 * the watcher from the previous bind, kept in the EditText's tag, is removed before the new text
 * is set. A new MyTextWatcher is then attached, which seeds the map with the bean's current length
 * and limits and records each edit. setDatas clears the map, and getMetas returns the live map
 * itself.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JzdMeasureAdapter extends CommomAdapter<JZDMeasuerBean> {

    /**
     * Lookups use the bean's own equals and hashCode; values are the field text, for example
     * "2.5".
     */
    private Map<JZDMeasuerBean, String> metas = new HashMap<>();

    private class MyTextWatcher implements TextWatcher {

        public Map<JZDMeasuerBean, String> contents;
        private EditText editText;
        private SimpleHolder holder;
        /**
         * Maximum number of digits allowed after the decimal point.
         */
        private int digits = 2;

        public MyTextWatcher(EditText editText, SimpleHolder holder, Map<JZDMeasuerBean, String> contents) {
            this.editText = editText;
            this.holder = holder;
            this.contents = contents;
            if (holder != null && contents != null) {
                // Seeds the entry even if the user never edits, e.g. "0.0" for a zero length,
                // although the field itself shows blank.
                JZDMeasuerBean measuerBean = getDatas().get(holder.getAdapterPosition());
                contents.put(measuerBean, String.valueOf(measuerBean.getLength()));
            }
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contains(".")) {
                // Cuts extra decimals: "12.345" has its dot at index 2 and 3 digits after it, so
                // it becomes "12.34". The setText call runs the watcher again with the shortened
                // text.
                if (s.length() - 1 - s.toString().indexOf(".") > digits) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + digits + 1);
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
            }
            //判断首字符是否为小点
            if (s.toString().trim().startsWith(".")) {
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }

            //判断是否是“0”
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null && contents != null) {
                // The position is read when the edit happens, so a recycled holder writes to the
                // bean it currently shows.
                JZDMeasuerBean measuerBean = getDatas().get(holder.getAdapterPosition());
                contents.put(measuerBean, s.toString());
            }
        }

    }

    @Override
    public void bindData(JZDMeasuerBean t, SimpleHolder holder, int position) {
        TextView nameTV = holder.getView(R.id.name);
        EditText lengthEdit = holder.getView(R.id.length);
        nameTV.setText(t.getName());
        double sLength = t.getLength();
        // The watcher is kept under the R.id.length tag, so it can be removed before setText;
        // otherwise the old watcher would record this text against its own position.
        Object oldWatcher = lengthEdit.getTag(R.id.length);
        if (oldWatcher instanceof TextWatcher) {
            lengthEdit.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // A zero length shows as empty; other values use double formatting, so 3 shows as "3.0".
        lengthEdit.setText(sLength == 0 ? "" : (t.getLength() + ""));
        MyTextWatcher watcher = new MyTextWatcher(lengthEdit, holder, metas);
        lengthEdit.addTextChangedListener(watcher);
        lengthEdit.setTag(R.id.length, watcher);
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_jzd_mesure_layout;
    }

    public Map<JZDMeasuerBean, String> getMetas() {
        return metas;
    }

    @Override
    public void setDatas(List<JZDMeasuerBean> datas) {
        // Cleared before the new list is set, so entries for beans from the previous list do not
        // remain.
        metas.clear();
        super.setDatas(datas);
    }
}
