/*
 * Shows a dialog whose table columns sit side by side in a horizontally scrolling list, under a
 * title built from the analysis name, tag and node list. onCreate inflates the layout, hides the
 * expand and empty views, and gives valueList to CloudVerticalTableRowAdapter together with a
 * computed item width. setWidth resizes the window to a share of the display width. Both use
 * widthPercent, so the list width follows the dialog width.
 */
package com.garralin.cloudquery_leader.cloud.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garralin.cloudquery_leader.R
import com.garralin.cloudquery_leader.cloud.adapter.CloudVerticalTableRowAdapter
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity
import com.garralin.cloudquery_leader.cloud.bean.CloudNode
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem
import com.garralin.cloudquery_leader.cloud.util.CloudUtil
import com.garralin.cloudquery_leader.util.DensityUtil

/**
 * Description: 竖向扩展列表消息体
 */
class CloudExpandTableDialog(
    private val context1: Context,
    private val analyze: CloudAnalyseEntity,
    val valueList: List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean?>>,
    val tag: String,
    val cloudNodeList: List<CloudNode>
) : Dialog(
    context1
) {
    /**
     * Share of the screen width, used by setWidth for the window and by onCreate for the list
     * width.
     */
    val widthPercent = 0.9

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_service_comon_detail_table_vertical)
        val rootlayout: ViewGroup = findViewById(R.id.rootview)
        val rootlp = rootlayout.layoutParams
        rootlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val resultTv: TextView = findViewById(R.id.cloud_detail_table_result)
        resultTv.textSize = 17f
        var title = CloudUtil.getShowAnalyseResultStr(analyze.analyseName, tag, cloudNodeList)
        resultTv.text = title

        // Both views are hidden whatever valueList holds, so the list is the only content shown.
        findViewById<View>(R.id.cloud_detail_table_expand).visibility = View.GONE
        findViewById<View>(R.id.cloud_detail_table_none).visibility = View.GONE

        val recyclerView: RecyclerView = findViewById(R.id.cloud_detail_table_content_recycler)
        // Horizontal orientation places each entry of valueList next to the previous one.
        val layoutManager = LinearLayoutManager(context1, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager

        // Example: screen width 1080 and dip2px(16) = 48 give 1080 * 0.9 * 0.9 - 48 = 826.8,
        // truncated to 826.
        val listWidth =
            (DensityUtil.getScreenWidth(context1) * widthPercent * 0.9 - DensityUtil.dip2px(
                context1,
                16f
            )).toInt()

        recyclerView.adapter = CloudVerticalTableRowAdapter(valueList, listWidth)
    }

    /**
     * Needs an existing window, because of the !!, and context1 must be an Activity or the cast
     * throws. Example: display width 1080 gives 972.
     */
    fun setWidth() {
        val window: Window? = getWindow()
        val d = (context1 as Activity).windowManager.defaultDisplay
        val lp = window!!.attributes
        lp.width = (d.width * widthPercent).toInt()
        window.attributes = lp
    }
}
