/*
 * Turns AMap input-tip and POI-search callbacks into list updates. Tips go to the adapter given to
 * registTip, and pages of POIs go to the one given to registResPoi. Only result code 1000 counts
 * as success; other codes are dropped without notice. Single-item lookups are accepted but
 * ignored. Results that arrive before an adapter is registered are lost.
 */
package com.garralin.cloudquery_leader.gaodePoi.listener;

import android.util.Log;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;

import java.util.List;

public class GPoiSearchListener implements Inputtips.InputtipsListener,
        PoiSearch.OnPoiSearchListener {
    /**
     * Raw type, so POI lists and tip lists can be handed to any SimpleAdapter without a
     * compile-time check.
     */
    private SimpleAdapter resAdapter;
    //tip 监听
    @Override
    public void onGetInputtips(List<Tip> tipList, int resultCode) {
        //Tip：Tip 中的关键字，（Tip）输入提示信息的实例。
        //resultCode：int类型，返回结果成功或者失败的响应码。1000为成功，其余代表失败。
        if (resultCode == 1000)
            if (tipAdapter != null)
                tipAdapter.setDatas(tipList);

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        //poiresult：poi返回的结果。
        //resultCode：int类型，返回结果成功或者失败的响应码。1000为成功，其余代表失败。
        if (resultCode == 1000) {//返回值成功
            if (resAdapter != null)
                resAdapter.setDatas(poiResult.getPois());//数据返回并刷新列表

            // Logs the whole POI list on success even when no result adapter has been registered.
            Log.i("poiResult", poiResult.getPois().toString());
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {
        //poiItem：poi返回的结果。
        //resultCode：int类型，返回结果成功或者失败的响应码。1000为成功，其余代表失败。
    }

    private SimpleAdapter tipAdapter;

    /**
     * Each call replaces the previous adapter; passing null stops POI results from being shown.
     */
    public void registResPoi(SimpleAdapter adapter) {
        this.resAdapter = adapter;
    }

    public void registTip(SimpleAdapter adapter) {
        this.tipAdapter = adapter;
    }


}
