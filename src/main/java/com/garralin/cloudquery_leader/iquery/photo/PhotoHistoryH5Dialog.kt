/*
 * Full-screen dialog showing a bundled H5 page from the app's files directory in an XWebView. The
 * URL fragment carries the URL prefix, the stored access token and coordinates. When index.html is
 * missing, asset iquery.zip is unzipped on the io scheduler and the page loads on the main thread.
 * Otherwise it loads at once. onCreate builds the URL, so setLatLon must be called before the
 * first show. The page's h5sdk.back() closes the dialog.
 */
package com.garralin.cloudquery_leader.iquery.photo

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.util.Log

import com.garralin.cloudquery_leader.R
import com.garralin.cloudquery_leader.app.SurveyLogic
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil
import com.rennolia.xwebview.XWebView
import app.storage.ZipUtil

import java.io.File

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * @des ：照片历史H5页面弹窗
 */
class PhotoHistoryH5Dialog(context: Context) : Dialog(context,R.style.h5Dialog) {

    private lateinit var h5WebView: XWebView
    private var mContext: Context
    private var webPath: File  = File(
        context.filesDir,
        "cloudquery_leader/iquery_web"
    )
    private var indexUrl = "file:///$webPath/index.html"//h5入口地址
    /**
     * Stays 0.0, and is sent as "0.0" in the URL, unless setLatLon runs before onCreate.
     */
    private var dLat = 0.0;
    private var dLon = 0.0;

    private fun initView() {
        h5WebView = findViewById<XWebView>(R.id.h5_container_webview)
        // Makes sure the unzip target directory exists.
        if (!webPath.exists()) {
            webPath.mkdirs()
        }
        h5WebView.setBackgroundColor(0) // 支持透明背景
        val sdk = CH5Sdk(object : CH5SdkListener {
            override fun back() {
                dismiss()
            }
        })

        h5WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true) //允许JS自动打开窗口
        // Registered as "h5sdk", so page script calls h5sdk.back().
        h5WebView.addJavascriptInterface(sdk, "h5sdk")
        //h5包是否存在
        val isExists = File(webPath, "index.html").exists()
        // Only index.html is checked, so once it exists the zip is never extracted again.
        if (!isExists) {
            val open = mContext.assets.open("iquery.zip")
            ZipUtil.unzip(open, webPath.absolutePath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ b: Boolean? ->
                    val projectName = SurveyLogic.getUrlPrefixWithoutPackage()
                    // Loaded only in the first lambda given to subscribe, after the unzip. The Throwable
                    // lambda loads nothing.
                    h5WebView.loadUrl(
                        indexUrl + "#/" + projectName.replace(
                            "https://",
                            ""
                        ) + "/" + SharedPrefrencesUtil.getData(
                            mContext,
                            "user",
                            "access_token",
                            ""
                        ) as String + "/"+dLat+"/"+dLon
                    )
                }, { e: Throwable? ->
                    Log.e("PhotoHistoryH5Dialog", "unzip iquery.zip failed", e)
                    dismiss()
                })
        } else {
            val projectName = SurveyLogic.getUrlPrefixWithoutPackage()
            h5WebView.loadUrl(
                indexUrl + "#/" + projectName.replace(
                    "https://",
                    ""
                ) + "/" + SharedPrefrencesUtil.getData(
                    mContext,
                    "user",
                    "access_token",
                    ""
                ) as String + "/"+dLat+"/"+dLon
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.iquery_photo_h5_container_layout)
        initView()
    }
    /**
     * Returns this for chaining, as in PhotoHistoryH5Dialog(ctx).setLatLon(lat, lon).show().
     */
    fun setLatLon(lat:Double,lon:Double):PhotoHistoryH5Dialog{
        dLon = lon
        dLat = lat
        return this
    }
    init {
        mContext = context
    }
    /**
     * Attributes are set after super.show(), so the window exists. The window fills the screen at
     * bottom gravity with no decor padding.
     */
    override fun show() {
        super.show()
        val attributes = window!!.attributes
        attributes.gravity = Gravity.BOTTOM
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        window!!.decorView.setPadding(0, 0, 0, 0)
        window!!.attributes = attributes
    }
}
