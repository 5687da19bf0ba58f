/*
 * Hosts a full-screen WebView page whose URL has placeholder names in braces filled from stored
 * user data before loading. Callers pass the URL, and optionally a WKT string, through the
 * showLayout overloads. These store the values before showLayout reaches addLayout, initUI and
 * loadUrl. Because initUI runs only while rootView is null, the URL is read only when the page is
 * first built after creation or destroyLayout. The manager itself is exposed to page scripts under
 * the name landprotect, whose close() goes back through the activity.
 */
package com.garralin.cloudquery_leader.mgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.util.List;

public class WebH5Mgr extends BaseUIMgr {

    private ViewGroup rootView;

    private WebView webView;

    private ProgressBar progress;

    private String url; //需要加载的H5页面URL
    /**
     * Fills the {wkt} placeholder; destroyLayout does not clear it, and the one-argument overload
     * does not reset it, so it keeps its last value.
     */
    private String wkt;

    public WebH5Mgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * While rootView is non-null, addLayout never calls initUI, so a new URL is stored here but
     * not loaded.
     */
    public void showLayout(String url) {
        this.url = url;
        showLayout();
    }

    public void showLayout(String url, String wkt) {
        this.url = url;
        this.wkt = wkt;
        showLayout();
    }


    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }


    @Override
    public void destroyLayout() {
        // The view is removed and the WebView destroyed, and both are nulled so the next show
        // builds a new page and runs loadUrl again.
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        url = null;
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * 关闭当前界面
     */
    @JavascriptInterface
    public void close() {
        // Methods exposed to JavaScript are called off the UI thread, so the back action is posted
        // to the UI thread.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) mContext).onBackPressed();
            }
        });
    }

    @Override
    public void backBtnClick() {
        // The page and WebView are torn down before the base class handles the back step.
        destroyLayout();
        super.backBtnClick();
    }

    /**
     * Maps load progress onto the bar: at 100 the bar is hidden; otherwise, for example at 40, it
     * is shown and set to 40.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            view.getProgress();
            super.onProgressChanged(view, newProgress);

            if (newProgress == 100) {
                progress.setVisibility(View.GONE);
            } else {
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(newProgress);
            }
        }
    }

    /**
     * initSetting must run before loadUrl, so the clients, JavaScript and interface are in place
     * before the first load.
     */
    @SuppressLint("InflateParams")
    private void initUI() {
        rootView = (ViewGroup) mInflater.inflate(R.layout.activity_web_h5, null);
        webView = rootView.findViewById(R.id.web_view);
        progress = rootView.findViewById(R.id.progress);

        initSetting();
        loadUrl();
    }

    private void initSetting() {
        webView.setWebChromeClient(new MyWebChromeClient());
        // Passing true also clears cached files on disk, and this happens each time the page is
        // built.
        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();
        //设置WebView自适应
        webSettings.setUseWideViewPort(true);
        // Wide viewport and overview mode together fit the page to the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        //开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // 隐藏滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Each navigation is loaded into this same WebView, and returning true tells the WebView
        // the app handled it.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //在当前的应用程序中(而不是转到外部的Web浏览器)载入网页
                view.loadUrl(url);
                return true;
            }
        });

        // Page scripts reach close() as landprotect.close(); on current Android versions only
        // methods marked @JavascriptInterface are callable.
        webView.addJavascriptInterface(this, "landprotect");
    }

    private void loadUrl() {
        // With an empty URL a toast is shown and nothing is loaded, though the page is still
        // added.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showMsgInCenterLong(mContext, "访问地址为空");
            return;
        }

        // Example: for a URL containing {token} and {userid}, both names are collected and each
        // brace group is replaced by the stored login token and the user ID; names not matched
        // below stay in the URL unchanged.
        List<String> strs = StringUtil.getStrsBetweenBrace(url);
        //替换url中花括号内的占位字段
        if (CollectionUtil.isNotEmpty(strs)) {
            for (String s : strs) {
                String data = "";
                if ("token".equals(s)) {
                    // A missing preference falls back to the empty string, so the placeholder is
                    // removed rather than left in place.
                    data = (String) SharedPrefrencesUtil.getData(mContext, "user", "login_token", "");
                    // String.replace swaps every occurrence, so a name that repeats in the URL is
                    // filled everywhere at once.
                    url = url.replace("{" + s + "}", data);
                } else if ("accesstoken".equals(s)) {
                    data = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
                    url = url.replace("{" + s + "}", data);
                } else if ("wkt".equals(s)) {
                    url = url.replace("{" + s + "}", wkt);
                } else if ("regioncode".equals(s)) {
                    // The region code comes from the app's account object, not from preferences.
                    data = mApp.getMyAccount().regionCode;
                    url = url.replace("{" + s + "}", data);
                } else if ("userid".equals(s)) {
                    data = mApp.getUserID();
                    url = url.replace("{" + s + "}", data);
                } else if ("username".equals(s)) {
                    data = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                    url = url.replace("{" + s + "}", data);
                } else if ("phone".equals(s)) {
                    data = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                    url = url.replace("{" + s + "}", data);
                }
            }
        }

        Log.i("h5", "run2");
        // The URL is loaded only after all substitutions, so the page sees the filled-in values.
        webView.loadUrl(url);
    }
}
