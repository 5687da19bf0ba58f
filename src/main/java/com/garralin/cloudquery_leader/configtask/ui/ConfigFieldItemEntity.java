/*
 * Groups a TabTaskField definition with the views passed in for its label, not-null marker and
 * value. Form code can then carry one object per field instead of matching four references. There
 * are no setters, so the references stay fixed after construction.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskField;

public class ConfigFieldItemEntity {
    private TabTaskField tabField;
    private TextView tv_lable;
    private View view_notnull;
    private View view_value;

    /**
     * The parameter order (not-null view, label, value view, field) differs from the order of the
     * getters, so check callers carefully when changing it.
     */
    public ConfigFieldItemEntity(View view_notnull, TextView tv_lable, View view_value, TabTaskField tabField) {
        this.view_notnull = view_notnull;
        this.tv_lable = tv_lable;
        this.view_value = view_value;
        this.tabField = tabField;
    }

    public TextView getLableTv() {
        return tv_lable;
    }

    public View getNotNullView() {
        return view_notnull;
    }

    public TabTaskField getTabField() {
        return tabField;
    }

    public View getValueView() {
        return view_value;
    }
}
