/*
 * Integer codes for the four analysis modes, with a two-way mapping between each code and its
 * localized name from string resources. Names are looked up on every call, so they follow the
 * current resources. BaseCloudService matches against these names by substring.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import android.content.Context;
import android.content.res.Resources;

import com.garralin.cloudquery_leader.R;

public class CloudAnalyzeMode {
    public static final int Basic = 1;//基础查询
    public static final int Professional = 2;
    public static final int MultiTemporal = 3;//多时相
    public static final int Aggregate = 4;//汇聚分析

    /**
     * An unknown mode returns the empty string without touching context. Any of the four known
     * modes needs a non-null context, because its resources are read.
     */
    public static String getCloudAnalyzeModeName(Context context, int mode) {
        String cloudAnalyzeModeName = "";
        switch (mode) {
            case Basic:
                cloudAnalyzeModeName = context.getResources().getString(R.string.str_analyze_mode_basic);
                break;
            case Professional:
                cloudAnalyzeModeName = context.getResources().getString(R.string.str_analyze_mode_profression);
                break;
            case MultiTemporal:
                cloudAnalyzeModeName = context.getResources().getString(R.string.str_analyze_mode_multitemporal);
                break;
            case Aggregate:
                cloudAnalyzeModeName = context.getResources().getString(R.string.str_analyze_mode_aggregate);
                break;
        }
        return cloudAnalyzeModeName;
    }

    /**
     * Exact, case-sensitive match against the same four resource strings, so passing
     * getCloudAnalyzeModeName(ctx, 3) back in gives 3. Null input or no match gives -1.
     */
    public static int getCloudAnalyzeModeByName(Context context, String analyzeModeName) {
        if (context == null || analyzeModeName == null) return -1;
        if (analyzeModeName.equals(context.getResources().getString(R.string.str_analyze_mode_basic))) {
            return Basic;
        } else if (analyzeModeName.equals(context.getResources().getString(R.string.str_analyze_mode_profression))) {
            return Professional;
        } else if (analyzeModeName.equals(context.getResources().getString(R.string.str_analyze_mode_multitemporal))) {
            return MultiTemporal;
        } else if (analyzeModeName.equals(context.getResources().getString(R.string.str_analyze_mode_aggregate))) {
            return Aggregate;
        }
        return -1;
    }
}
