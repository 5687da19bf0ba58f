/*
 * Shows web content in a WebView, with a title bar chosen by the "tag" extra. For most tags,
 * initData asks the app's survey logic for a URL on a worker thread, fills its {name} placeholders
 * with login values from shared preferences or the app, and loads it on the UI thread. Help
 * documents are routed through a bundled asset pdf.html page. For the "policy_statements" tag it
 * instead shows HTML from a serialized list of beans, paging with previous and next links through
 * selectedIndex. Pages call back through the "landprotect" JavaScript bridge, and toDetails makes
 * the next back press step back inside the WebView.
 */
package com.garralin.cloudquery_leader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.entity.PolicyStatementsBean;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.Serializable;
import java.util.List;

public class WebH5Activity extends Activity {

    private Context mContext;
    private SurveyApp mApp;
    private ProgressBar progress;
    private WebView webView;
    /**
     * Receives error text from getWebUrl on the worker thread; the failure toast appends it to its
     * message.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Tag from the launching intent; it picks the title, the scroll-bar setting and the key passed
     * to getWebUrl.
     */
    private String mTag;
    private View titleLayout;
    private View titleBack;
    private TextView titleTv;

    /**
     * Set by the page through toDetails; while true, one back press goes back in WebView history
     * instead of leaving the activity.
     */
    private boolean isDetails = false;
    /**
     * True only for the two help tags; it enables file-URL access in initSetting and wraps the
     * fetched URL in the asset viewer.
     */
    private boolean isHelpDoc = false;
    /**
     * When true, content comes from policyStatementsList and no URL is fetched.
     */
    private boolean isPolicyStatements = false;

    private List<PolicyStatementsBean> policyStatementsList;
    private LinearLayout llPolicyStatements;
    private TextView tvPre;
    private TextView tvNext;
    /**
     * Index into policyStatementsList of the statement on screen; starts at the first item.
     */
    private int selectedIndex = 0;

    /**
     * Task id, set only for URL_TASK_STATISTICS, and substituted for the {bizid} placeholder.
     */
    private String bizId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_h5);
        ActivityCollector.addActivity(this);

        mApp = (SurveyApp) getApplication();
        mContext = this;

        // All three launchers end up here, because putExtra also fills the extras Bundle; the list
        // stays null unless the policy launcher sent one.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            mTag = bd.getString("tag");
            policyStatementsList = (List<PolicyStatementsBean>) bd.getSerializable("policyStatementsList");
        } else {
            mTag = getIntent().getStringExtra("tag");
        }

        progress = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.web_view);
        titleLayout = findViewById(R.id.title_layout);
        titleBack = findViewById(R.id.title_back);
        titleTv = (TextView) findViewById(R.id.title_tv);
        llPolicyStatements = (LinearLayout) findViewById(R.id.ll_policy_statements);
        tvPre = (TextView) findViewById(R.id.tv_pre);
        tvNext = (TextView) findViewById(R.id.tv_next);

        // Each known tag sets the title text and whether the title bar shows; unknown or empty
        // tags hide it.
        if (!TextUtils.isEmpty(mTag)) {
            if (mTag.equals("JXPUBLICBOOK") || mTag.equals("JXPROBOOK")) {
                titleLayout.setVisibility(View.VISIBLE);
                titleTv.setText("帮助");
                isHelpDoc = true;
            } else if (mTag.equals("policy_statements")) {
                titleLayout.setVisibility(View.VISIBLE);
                titleTv.setText("通知");
                isPolicyStatements = true;
                // The list must hold at least one statement here, since item 0 is read to replace
                // the generic title.
                titleTv.setText(policyStatementsList.get(0).getTitle());
                // One statement needs no paging row; with more, paging starts at index 0, so only
                // Next is shown.
                if (policyStatementsList.size() == 1) {
                    llPolicyStatements.setVisibility(View.GONE);
                } else {
                    llPolicyStatements.setVisibility(View.VISIBLE);
                    tvPre.setVisibility(View.GONE);
                    tvNext.setVisibility(View.VISIBLE);
                }
            } else if (mTag.equals("TUDIFENLEI")) {
                titleLayout.setVisibility(View.VISIBLE);
                titleTv.setText("土地分类");
            } else if (mTag.equals("TONGJIDIAOCHA")) {
                titleLayout.setVisibility(View.VISIBLE);
                titleTv.setText("调查统计");
            } else if (mTag.equals("URL_TASK_STATISTICS")) {
                // The bar is hidden, yet its text is still set to the task name.
                titleLayout.setVisibility(View.GONE);
                String taskName = getIntent().getStringExtra("taskName");
                titleTv.setText(taskName);

                bizId = getIntent().getStringExtra("taskId");
            } else {
                titleLayout.setVisibility(View.GONE);
            }
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        // Order matters: initSetting reads mTag and isHelpDoc set above, and initData must load
        // only after the WebView is configured.
        initClick();
        initSetting();
        initData();
    }

    /**
     * 跳转到需要 H5 界面的地址
     *
     * @param context
     * @param tag
     */
    public static void startActivity(Context context, String tag) {
        Intent intent = new Intent(context, WebH5Activity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    /**
     * Launches the task statistics page; taskId becomes bizId and taskName the title text.
     */
    public static void startActivity(Context context, String tag, String taskId, String taskName) {
        Intent intent = new Intent(context, WebH5Activity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("taskId", taskId);
        intent.putExtra("taskName", taskName);
        context.startActivity(intent);
    }

    /**
     * 跳转到政策声明H5界面的地址
     *
     * @param context
     * @param tag
     */
    public static void startActivity(Context context, String tag, List<PolicyStatementsBean> list) {
        Intent intent = new Intent(context, WebH5Activity.class);
        Bundle bd = new Bundle();
        bd.putString("tag", tag);
        // The cast means the list passed in must be a Serializable List, or it throws
        // ClassCastException; its beans must serialize too.
        bd.putSerializable("policyStatementsList", (Serializable) list);
        intent.putExtras(bd);
        context.startActivity(intent);
    }


    /**
     * 初始化单击事件
     */
    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPolicyStatements(false);
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPolicyStatements(true);
            }
        });
    }

    /**
     * Steps selectedIndex by one, updates the title and paging links, and loads that statement's
     * HTML. The links keep the index in range, since Previous hides at 0 and Next hides at the
     * last item. With three statements, Next from 0 gives 1 and shows both links; Next again gives
     * 2 and hides Next.
     */
    private void goToPolicyStatements(boolean isNext) {
        selectedIndex = isNext ? selectedIndex + 1 : selectedIndex - 1;
        titleTv.setText(policyStatementsList.get(selectedIndex).getTitle());
        if (selectedIndex == 0) {
            tvPre.setVisibility(View.GONE);
            tvNext.setVisibility(View.VISIBLE);
        } else if (selectedIndex == policyStatementsList.size() - 1) {
            tvPre.setVisibility(View.VISIBLE);
            tvNext.setVisibility(View.GONE);
        } else {
            tvPre.setVisibility(View.VISIBLE);
            tvNext.setVisibility(View.VISIBLE);
        }
        // HTML is loaded as a string with a null base URL, so it is not tied to any site origin.
        webView.loadDataWithBaseURL(null, policyStatementsList.get(selectedIndex).getContent(), "text/html", "UTF-8", null);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Non-policy pages fetch their URL off the UI thread and touch the WebView only inside
        // runOnUiThread.
        if (!isPolicyStatements) {
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    final boolean bret;
                    final StringBuilder sbUrl = new StringBuilder();
                    // getWebUrl fills sbUrl on success or strErr on failure; both the boolean
                    // result and a non-empty URL are required below.
                    bret = mApp.getSurveyLogic().getWebUrl(mTag, sbUrl, strErr);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (bret && !TextUtils.isEmpty(sbUrl.toString())) {
                                String url = sbUrl.toString();
                                Log.i("h5", "run1: " + url);
                                // Each name found between braces is replaced with a session value,
                                // and names not listed below stay in the URL as written. For
                                // example, "...?uid={userid}" with user id 42 becomes
                                // "...?uid=42".
                                List<String> params = StringUtil.getStrsBetweenBrace(url);
                                if (CollectionUtil.isNotEmpty(params)) {
                                    for (String str : params) {
                                        if ("token".equals(str)) {
                                            // Missing preference values fall back to the empty
                                            // string, so the placeholder is removed rather than
                                            // left in place.
                                            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "login_token", "");
                                            url = url.replace("{" + str + "}", token);
                                        } else if ("accesstoken".equals(str)) {
                                            String accesstoken = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
                                            url = url.replace("{" + str + "}", accesstoken);
                                        } else if ("regioncode".equals(str)) {
                                            String regioncode = mApp.getMyAccount().regionCode;
                                            url = url.replace("{" + str + "}", regioncode);
                                        } else if ("userid".equals(str)) {
                                            String userid = mApp.getUserID();
                                            url = url.replace("{" + str + "}", userid);
                                        } else if ("username".equals(str)) {
                                            String username = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                            url = url.replace("{" + str + "}", username);
                                        } else if ("phone".equals(str)) {
                                            String phone = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                                            url = url.replace("{" + str + "}", phone);
                                        } else if ("bizid".equals(str)) {
                                            url = url.replace("{" + str + "}", bizId);
                                        }
                                    }
                                }

                                Log.i("h5", "run2: " + url);
                                if (isHelpDoc) {
                                    // Help documents open in the bundled viewer page, which gets
                                    // the fetched URL as its query string.
                                    url = "file:///android_asset/webpdf/pdf.html?" + url;
                                    webView.loadUrl(url);
                                } else
                                    webView.loadUrl(url);
                            } else {
                                ToastUtil.showMsg(getApplicationContext(), "获取地址失败：" + strErr);
                            }
                        }
                    });
                }
            });
        } else {
            webView.loadDataWithBaseURL(null, policyStatementsList.get(selectedIndex).getContent(), "text/html", "UTF-8", null);
        }

    }

    /**
     * Configures the WebView before any load: zoom, wide viewport, JavaScript, DOM storage, file
     * access, link and download handling, and the script bridge.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSetting() {
        webView.setWebChromeClient(new MyWebChromeClient());

        // Clears the cache, including disk files, so each launch fetches fresh content.
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);  //设置使支持缩放
        webSettings.setDisplayZoomControls(true);  // 显示放大缩小按钮

        // File URLs may reach other files and network content only for help documents, the case
        // that loads the asset pdf.html page; isHelpDoc must already be set.
        webSettings.setAllowFileAccessFromFileURLs(isHelpDoc);
        webSettings.setAllowUniversalAccessFromFileURLs(isHelpDoc);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);         //设置支持javascript脚本
        webSettings.setDomStorageEnabled(true);

        //仅任务统计页面显示滚动条
        if (mTag.equals("URL_TASK_STATISTICS")) {
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
        } else {
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        }

        // Every link followed in the page loads in this same WebView instead of opening another
        // app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Exposes this activity's @JavascriptInterface methods, close and toDetails, to page
        // scripts under the name landprotect.
        webView.addJavascriptInterface(this, "landprotect");
        // Downloads are handed off with a VIEW intent for the download URL, the first parameter,
        // so another app handles them.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(s));
                startActivity(intent);
            }
        });
    }

    /**
     * 进度更新
     */
    private class MyWebChromeClient extends WebChromeClient {
        public MyWebChromeClient() {
        }

        /**
         * Shows the bar with the current percentage until loading reaches 100, then hides it.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            view.getProgress();
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                //加载完进度条消失
                progress.setVisibility(View.GONE);
            } else {
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(newProgress);
            }
        }

    }

    /**
     * Bridge methods run on a WebView thread, not the UI thread, so the back action is posted to
     * the UI thread.
     */
    @JavascriptInterface
    public void close() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });

    }

    /**
     * Marks that the page has moved to a detail view; the flag is written on the UI thread, where
     * onBackPressed reads it.
     */
    @JavascriptInterface
    public void toDetails() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isDetails = true;
            }
        });
    }

    /**
     * After toDetails, one back press returns to the previous WebView page and clears the flag;
     * otherwise, or with no history, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (isDetails == true && webView.canGoBack()) {
            webView.goBack();
            isDetails = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from ActivityCollector, pairing the add in onCreate.
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}
