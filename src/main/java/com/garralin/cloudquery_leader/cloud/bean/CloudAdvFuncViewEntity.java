/*
 * Binds one advanced-analysis option view and its check icon to an analysis mode code. It carries
 * flags for online, enabled, selected and single choice, plus temporal lists used when the mode
 * needs a time phase.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CloudAdvFuncViewEntity {
    public View view;
    public ImageView iv_check;

    public int analyzeMode;
    public boolean isOnline = true;
    public boolean isEnabled = true;//当前分析模式状态
    public boolean isSel = false;
    public boolean isSingle = true;

    public boolean needTemporal = false;
    public boolean isTemporalSingle = true;

    public List<String> successOrAnalyzingTemporals = new ArrayList<>();
    public List<AnalyzeTypeTemporal> temporalDatas = new ArrayList<>();
    public List<AnalyzeTypeTemporal> selTemporals = new ArrayList<>();

    public String exchangeName;

    /**
     * Each construction starts enabled and unselected. The three temporal lists start empty, and
     * the caller fills them.
     */
    public CloudAdvFuncViewEntity(View view, ImageView iv_check, int analyzeMode, boolean isOnline, boolean needTemporal, boolean isTemporalSingle, String exchangeName) {
        this.view = view;
        this.iv_check = iv_check;
        this.analyzeMode = analyzeMode;
        this.isOnline = isOnline;

        this.needTemporal = needTemporal;
        this.isTemporalSingle = isTemporalSingle;

        this.exchangeName = exchangeName;

        this.isEnabled = true;
        this.isSel = false;
    }
}
