/*
 * Passes its constructor arguments to BaseUIMgr and does nothing more: addLayout, hiddenLayout and
 * destroyLayout have empty bodies, and isVisible returns false in every case.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.UIManager;

/**
 * 随手拍分步界面：程序中没有入口打开它，只保留界面管理器的构造
 */
public class SnapStepMgr extends BaseUIMgr {

    public SnapStepMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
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
