/*
 * Wraps one TOfflineMapManager, with its storage path set, behind a singleton, and adds static
 * helpers that filter the administrative-region list the map library reports.
 * setOnLineMapAdminSets must run before the city and province helpers, which read the static
 * onlineSelfMapAdminSets list and return null while it is empty. getProvsFromCityInfos works on a
 * copy of that list, so the stored list is not trimmed. Instance methods pass straight through to
 * the manager. startDownload first checks network connectivity and the app's online-login state,
 * and shows a toast instead of downloading when either check fails.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 天地图离线地图工具类
 */
public class OfflineMapUtil {
    /**
     * Holds the one shared instance; it keeps the application context and the latest result
     * callback.
     */
    private static OfflineMapUtil instance = null;

    /**
     * The same object that getMapMgr returns; it is rebuilt whenever getInstance receives a
     * different callback.
     */
    public TOfflineMapManager offlineMapMgr;
    /**
     * Always the application context, so the singleton does not keep an Activity alive;
     * startDownload also casts it to SurveyApp.
     */
    private Context mContext;
    /**
     * Kept only so getInstance can tell, by reference, whether the caller's callback has changed.
     */
    private TOfflineMapManager.OnGetMapsResult mOnGetMapsResult;

    /**
     * Static and shared by every instance; it is replaced, not merged, by either setter and starts
     * as an empty list.
     */
    private static List<SelfMapAdminSet>  onlineSelfMapAdminSets = new ArrayList<>();

    private OfflineMapUtil(Context context, TOfflineMapManager.OnGetMapsResult onGetMapsResult) {
        mContext = context.getApplicationContext();
        mOnGetMapsResult = onGetMapsResult;
        // The callback goes to the manager, so results reach whichever caller last caused a
        // rebuild.
        offlineMapMgr = new TOfflineMapManager(mContext, onGetMapsResult);
        // 设置离线地图SD卡存储路径
        offlineMapMgr.setMapPath(PubDef.OFFLINE_MAPS);
    }

    /**
     * The manager is built again whenever the callback differs from the current one; otherwise
     * the same instance is returned.
     */
    public static OfflineMapUtil getInstance(Context context,TOfflineMapManager.OnGetMapsResult onGetMapsResult) {
        // Callbacks are compared with !=, so an equal but distinct callback object still builds a
        // new manager, and the old instance is dropped.
        if (instance == null || instance.mOnGetMapsResult != onGetMapsResult) {
            instance = new OfflineMapUtil(context,onGetMapsResult);
        }
        return instance;
    }

    public static void setOnLineMapAdminSets(List<TOfflineMapManager.MapAdminSet>  mapAdminSets){
        // The incoming list is converted instead of stored, so later changes to it do not reach
        // the static list.
        onlineSelfMapAdminSets = cloneMapAdminSet(mapAdminSets);
    }

    public static List<SelfMapAdminSet> getOnLineSelfMapAdminSets() {
        return onlineSelfMapAdminSets;
    }

    public static void setOnLineSelfMapAdminSets(ArrayList<SelfMapAdminSet> onlineSelfMapAdminSets) {
        OfflineMapUtil.onlineSelfMapAdminSets = onlineSelfMapAdminSets;
    }

    /**
     * Builds one SelfMapAdminSet per entry and copies its name, type and city list; a null input
     * gives an empty list.
     */
    public static List<SelfMapAdminSet> cloneMapAdminSet(List<TOfflineMapManager.MapAdminSet>  mapAdminSets){
        List<SelfMapAdminSet> clone = new ArrayList<>();
        if(mapAdminSets != null){
            for (int i = 0; i < mapAdminSets.size(); i++) {
                SelfMapAdminSet mapAdminSet = new SelfMapAdminSet();
                // An entry whose name contains "热门" is renamed "直辖市"; every other name is copied
                // unchanged.
                String name = mapAdminSets.get(i).getName().contains("热门")?"直辖市":mapAdminSets.get(i).getName();
                mapAdminSet.setName(name);
                mapAdminSet.setType(mapAdminSets.get(i).getType());
                mapAdminSet.setCities(mapAdminSets.get(i).getCitys());
                clone.add(mapAdminSet);
            }
        }
        return clone;
    }

    public TOfflineMapManager getMapMgr(){
        return offlineMapMgr;
    }

    /**
     * Makes new set and SelfCity objects but passes each city's getCity() value on by reference,
     * so getProvsFromCityInfos can remove cities from the copy without touching the stored list.
     */
    private static List<SelfMapAdminSet> cloneSelfMapAdminSets(List<SelfMapAdminSet> mapAdminSets){
        List<SelfMapAdminSet> clone = new ArrayList<>();
        if(CollectionUtil.isNotEmpty(mapAdminSets)){
            int size = mapAdminSets.size();
            for (int i = 0; i < size; i++) {
                SelfMapAdminSet mapAdminSet = new SelfMapAdminSet();
                mapAdminSet.setName(mapAdminSets.get(i).getName());
                mapAdminSet.setType(mapAdminSets.get(i).getType());
                ArrayList<SelfCity> cities = new ArrayList<>();
                ArrayList<SelfCity> selfCities = mapAdminSets.get(i).getSelfCities();
                int innerSize = selfCities.size();
                for (int j = 0; j < innerSize; j++) {
                    SelfCity selfCity = new SelfCity();
                    selfCity.setCity(selfCities.get(j).getCity());
                    cities.add(selfCity);
                }
                mapAdminSet.setSelfCities(cities);
                clone.add(mapAdminSet);
            }
        }
        return clone;
    }

    /**
     * Returns the SelfCity objects from the stored list itself, not copies, whose city name equals
     * an info's city. Null means either input was empty, while an empty list means nothing
     * matched.
     */
    public static List<SelfCity> getCitiesFromInfos(List<TOfflineMapInfo> curData){
        if(CollectionUtil.isEmpty(curData) || CollectionUtil.isEmpty(onlineSelfMapAdminSets)){
            return null;
        }
        List<SelfCity> clone = new ArrayList<>();
        for (int i = 0; i < curData.size(); i++) {
            for (int j = 0; j < onlineSelfMapAdminSets.size(); j++) {
                ArrayList<SelfCity> selfCities = onlineSelfMapAdminSets.get(j).getSelfCities();
                if (CollectionUtil.isNotEmpty(selfCities)) {
                    for (int k = 0; k < selfCities.size(); k++) {
                        // Each info is checked against every set, so a city that appears in two
                        // sets, or twice in curData, is added more than once.
                        if(curData.get(i).getCity().equals(selfCities.get(k).getCity().getName())){
                            clone.add(selfCities.get(k));
                        }
                    }
                }
            }
        }
        return clone;
    }

    /**
     * Keeps first-seen order and drops duplicates; for example cities A, B, A give [A, B]. An
     * empty or null input returns null, not an empty list.
     */
    public static List<String> getCityNamesFromInfos(List<TOfflineMapInfo> curData){
        if(CollectionUtil.isEmpty(curData)){
            return null;
        }
        List<String> clone = new ArrayList<>();
        for (int i = 0; i < curData.size(); i++) {
            if(!clone.contains(curData.get(i).getCity())){
                clone.add(curData.get(i).getCity());
            }
        }
        return clone;
    }

    /**
     * Keeps only the cities that appear in curData but not in allData, grouped by the stored sets;
     * for example with curData A, B and allData B, a set holding A, B, C keeps only A.
     */
    public static List<SelfMapAdminSet> getProvsFromCityInfos(List<TOfflineMapInfo> curData,List<TOfflineMapInfo> allData){
        if(CollectionUtil.isEmpty(curData) || CollectionUtil.isEmpty(onlineSelfMapAdminSets)){
            return null;
        }
        List<SelfMapAdminSet> clone = cloneSelfMapAdminSets(onlineSelfMapAdminSets);
        // curData is known to be non-empty here, so cityNames is never null; cityNames2 may be
        // null, which the condition below handles.
        List<String> cityNames = getCityNamesFromInfos(curData);
        List<String> cityNames2 = getCityNamesFromInfos(allData);
        // Both loops run backwards so that remove(index) does not shift the elements still to be
        // visited.
        for (int i = clone.size()-1; i >=0; i--) {
            ArrayList<SelfCity> selfCities = clone.get(i).getSelfCities();
            int flag = 0;
            if (CollectionUtil.isNotEmpty(selfCities)) {
                for (int k = selfCities.size()-1; k >=0 ; k--) {
                    boolean addFlag = false;
                    // When allData is empty or null, no city is excluded and every city named in
                    // curData is kept.
                    if(cityNames.contains(selfCities.get(k).getCity().getName()) && (CollectionUtil.isEmpty(cityNames2) || !cityNames2.contains(selfCities.get(k).getCity().getName()))){
                        flag++;
                        addFlag = true;
                    }
                    //clear
                    if(!addFlag){
                        selfCities.remove(k);
                    }
                }
                // A set is removed only if its city list was non-empty and lost every city; a set
                // whose list was empty to begin with stays in the result.
                if(flag==0){
                    clone.remove(i);
                }
            }
        }
        return clone;
    }

    /**
     * 获取本地已下载地图
     * 
     * @return
     */
    public ArrayList<TOfflineMapInfo> getLocalMaps() {
        // Returns the same manager result as getFinishedMaps.
        return offlineMapMgr.searchLocalMaps();
    }

    public void getOfflineMapList() {
        offlineMapMgr.getMapList();
    }

    /**
     * 获取所有正在下载的数据
     * 
     * @return
     */
    public List<TOfflineMapInfo> getDownloadingList() {
        return offlineMapMgr.getDownLoadingList();
    }

    /**
     * 请求未下载完成或者暂停的地图信息
     * 
     * @return
     */
    public List<TOfflineMapInfo> getUnFinishedMaps() {
        // Downloading maps come first, then paused ones, in a new list each call.
        List<TOfflineMapInfo> mapInfos = new ArrayList<TOfflineMapInfo>();
        List<TOfflineMapInfo> downloadingMaps = offlineMapMgr.getDownLoadingMaps();
        List<TOfflineMapInfo> pauseMaps = offlineMapMgr.getPausedMaps();
        mapInfos.addAll(downloadingMaps);
        mapInfos.addAll(pauseMaps);
        return mapInfos;
    }

    /**
     * 请求已下载完成的地图列表
     * 
     * @return
     */
    public ArrayList<TOfflineMapInfo> getFinishedMaps() {
        return offlineMapMgr.searchLocalMaps();
    }

    /**
     * 查询下载进度信息
     * 
     * @param cityName
     *            查询city
     *@param type
     *            地图类型
     * @return TOfflineMapInfo 下载进度信息
     */
    public TOfflineMapInfo getDownloadInfo(String cityName,int type) {
        return offlineMapMgr.getDownloadInfo(cityName,type);
    }

    /**
     * 根据名称搜索本地离线地图信息
     * 
     * @param name
     *            名称
     * @return List<TOfflineMapInfo>，离线地图信息
     */
    public List<TOfflineMapInfo> getLocalMaps(String name) {
        return offlineMapMgr.searchLocalMaps(name);
    }

    /**
     * 删除指定城市的离线地图
     *
     * @param cityName
     *            城市名
     * @param type
     *            地图类型
     */
    public void deleteMap(String cityName,int type) {
        offlineMapMgr.deleteMap(cityName,type);
    }

    /**
     * 请求当前正在下载的离线地图信息列表
     * 
     * @return List<TOfflineMapInfo> 离线地图信息列表
     */
    public List<TOfflineMapInfo> getDownLoadingMaps() {
        return offlineMapMgr.getDownLoadingMaps();
    }

    /**
     * 请求暂停的离线地图信息列表
     * 
     * @return List<TOfflineMapInfo> 离线地图信息列表
     */
    public List<TOfflineMapInfo> getPausedMaps() {
        return offlineMapMgr.getPausedMaps();
    }

    /**
     * 获取城市下载信息
     * 
     * @param cityName
     * @return
     */
    public TOfflineMapInfo getCityDownloadInfo(String cityName,int type) {
        return offlineMapMgr.getDownloadInfo(cityName,type);
    }

    /**
     * 请求当前正在下载的离线地图信息列表
     * 
     * @return
     */
    public List<TOfflineMapInfo> getDownloadingMaps() {
        // Same call as getDownLoadingMaps; getCityDownloadInfo likewise matches getDownloadInfo.
        return offlineMapMgr.getDownLoadingMaps();
    }

    /**
     * 下载指定城市地图
     * 
     * @param cityName
     *            城市名
     * @return boolean 操作结果
     */
    public boolean startDownload(String cityName,int type) {
        // The network check runs first, so the login state is consulted only when a connection
        // exists.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
        	ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return false;
        }
        else {
        	// The cast requires the application class to be SurveyApp, otherwise a
        	// ClassCastException is thrown.
        	SurveyApp app = (SurveyApp) mContext.getApplicationContext();
        	// In offline-login state nothing is sent to the manager, and false is returned after a
        	// toast.
        	if(app.isOnlineLogin()){
        		return offlineMapMgr.startDownload(cityName,type);
        	}
        	else{
        		ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        		return false;
        	}
        }
    }

    /**
     * 暂停下载指定城市地图
     * 
     * @param cityName
     *            城市名
     * @param type
     *            地图类型
     */
    public void pauseDownload(String cityName,int type) {
        offlineMapMgr.pauseDownload(cityName,type);
    }

    /**
     * 获取已下载离线地图存放目录
     * 
     * @return String 目录地址
     */
    public String getLocalPath() {
        return offlineMapMgr.getMapPath();
    }

}
