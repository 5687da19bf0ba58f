/*
 * Base class for screens shown inside one container and tracked in the list owned by UIManager,
 * where the last element is the top. showLayout moves this screen to the end of the list.
 * backBtnClick removes it and re-adds the layout of the new last element; removeLayout only
 * removes it. The constructor requires an Activity context whose application is SurveyApp.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader.app.SurveyApp;

import java.util.List;

/**
 * MainActivity 内的界面基类。界面由 UIManager 按栈管理：showLayout 入栈，backBtnClick 出栈并恢复下一层。
 */
public abstract class BaseUIMgr {
    public Context mContext;
    public ViewGroup mUiContainer;
    public UIManager mUiMgr;
    public LayoutInflater mInflater;
    public SurveyApp mApp;

    public BaseUIMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        mContext = context;
        mUiContainer = uiContainer;
        mUiMgr = uiMgr;
        mInflater = LayoutInflater.from(context);
        mApp = (SurveyApp) ((Activity) context).getApplication();
    }

    /*添加布局到容器*/
    protected abstract void addLayout();

    protected abstract boolean isVisible();

    public abstract void hiddenLayout();

    public abstract void destroyLayout();

    /*显示界面，加入栈顶*/
    public void showLayout() {
        List<BaseUIMgr> list = mUiMgr.getUIMgrList();
        // Removing before adding keeps at most one entry per screen, so showing a screen that is
        // already in the list moves it to the top.
        list.remove(this);
        list.add(this);
    }

    /*从栈中恢复显示*/
    public void showLayoutFromStack() {
        addLayout();
    }

    /*返回：出栈，显示下一层界面*/
    public void backBtnClick() {
        List<BaseUIMgr> list = mUiMgr.getUIMgrList();
        list.remove(this);
        // When the list becomes empty, no screen is restored.
        if (list.size() > 0) {
            list.get(list.size() - 1).showLayoutFromStack();
        }
    }

    /*只出栈，不恢复下一层*/
    public void removeLayout() {
        mUiMgr.getUIMgrList().remove(this);
    }

    public boolean isLayoutInStack() {
        return mUiMgr.getUIMgrList().contains(this);
    }

    /*内容区高度变化时回调，子类按需调整*/
    public void onContentLayoutHeightChange(int height) {
    }
}
