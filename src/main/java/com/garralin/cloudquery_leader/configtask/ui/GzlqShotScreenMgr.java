/*
 * Screen manager that passes its context, container and UIManager to BaseUIMgr and gives every
 * layout hook an empty body, so it adds no views and reports itself as not visible.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.UIManager;

/**
 * 耕地流转截图界面：程序中没有入口打开它，只保留界面管理器的构造
 */
public class GzlqShotScreenMgr extends BaseUIMgr {

    public GzlqShotScreenMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    @Override
    protected void addLayout() {
    }

    @Override
    protected boolean isVisible() {
        return false;
    }

    @Override
    public void hiddenLayout() {
    }

    @Override
    public void destroyLayout() {
    }
}
