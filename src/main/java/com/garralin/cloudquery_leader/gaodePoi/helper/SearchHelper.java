/*
 * Wraps AMap search services behind one shared instance: district lookup with boundaries, reverse
 * geocoding, input tips, and POI search by id or keyword. Most methods build a query, attach the
 * caller's listener and start an asynchronous request, so results arrive only through that
 * listener. The two "WithCityCode" methods first reverse-geocode a point on an RxJava chain. They
 * then delegate to the city-bound overload when a city code comes back, or else to the unbound
 * overload after showing a toast.
 */
package com.garralin.cloudquery_leader.gaodePoi.helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.poisearch.PoiSearch;
import com.garralin.cloudquery_leader.util.RxJavaUtil;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class SearchHelper {
    private static SearchHelper helper;
    private Context mContext;

    private SearchHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Lazily creates the single instance under a class lock. Only the context from the first call
     * is kept; later calls return the same instance and ignore their argument.
     */
    public static SearchHelper getInstance(Context context) {
        if (helper == null) {
            synchronized (SearchHelper.class) {
                if (helper == null) {
                    helper = new SearchHelper(context);
                }
            }
        }
        return helper;
    }

    public void getDistrict(String district, DistrictSearch.OnDistrictSearchListener listener) {
        // Each call builds its own DistrictSearch, so concurrent lookups do not share state; the
        // result goes only to the given listener.
        DistrictSearch search = new DistrictSearch(mContext);
        DistrictSearchQuery query = new DistrictSearchQuery();
        query.setKeywords(district);//传入关键字
        query.setShowBoundary(true);//是否返回边界值

        search.setQuery(query);
        search.setOnDistrictSearchListener(listener);//查询结果回调接口
        search.searchDistrictAsyn();//开始搜索
    }

    /**
     * 根据经纬度获取所在城市
     */
    public RegeocodeAddress getGeocodeQuery(LatLonPoint latLonPoint ) {
        // Unlike the other methods, this blocks: getFromLocation is AMap's synchronous
        // reverse-geocode request. The methods below call it from inside an Rx map step rather
        // than directly.
        GeocodeSearch search = new GeocodeSearch(mContext);
        Log.i("query","LatLonPoint-->"+latLonPoint);
        // Searches within 200 metres of the point and treats its coordinates as GPS rather than
        // AMap's own coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "gps");
        Log.i("query","getLatLonType-->"+query.getLatLonType()+"Point-->"+query.getPoint());

        //将给定的坐标位置转换为地址。
        try {
            return search.getFromLocation(query);//返回从服务端查询到的地址描述的RegeocodeAddress对象
        } catch (AMapException e) {
            // A failed request is only printed, and the caller gets null instead of an exception.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 输入提示
     */
    public void getSuggests(String keyWord, Inputtips.InputtipsListener listener) {
        // 第一个参数表示提示关键字，第二个参数为空，不指定城市
        String area = "";
        // Empty area together with no city limit gives suggestions from anywhere.
        InputtipsQuery inputquery = new InputtipsQuery(keyWord, area);
        inputquery.setCityLimit(false);//不限制在当前城市
        Inputtips inputTips = new Inputtips(mContext, inputquery);
        inputTips.setInputtipsListener(listener);//提示监听回调
        inputTips.requestInputtipsAsyn();//开始异步请求
    }

    /**
     * 输入提示
     */
    public void getSuggests(String keyWord,String city, Inputtips.InputtipsListener listener) {
        // 第二个参数表示城市
        InputtipsQuery inputquery = new InputtipsQuery(keyWord, city);
        // Because the limit is off, the city only weights the suggestions; results from other
        // cities can still come back.
        inputquery.setCityLimit(false);//不限制在当前城市
        Inputtips inputTips = new Inputtips(mContext, inputquery);
        inputTips.setInputtipsListener(listener);//提示监听回调
        inputTips.requestInputtipsAsyn();//开始异步请求
    }

    /**
     * 根据地理坐标，查询当前城市，输入提示
     */
    public void getSuggestsWithCityCode(final String newText, final LatLonPoint latLonPoint,
                                        final Inputtips.InputtipsListener inputtipsListener) {
       // Reverse-geocodes the point, then picks which getSuggests overload to call. With RxJava 2,
       // a null return from getGeocodeQuery makes map signal an error, so that case reaches the
       // error consumer below. Both fallbacks show the same toast and then search without a city.
       Observable.just(latLonPoint)
                .map(new Function<LatLonPoint, RegeocodeAddress>() {
                    @Override
                    public RegeocodeAddress apply(LatLonPoint latLonPoint) throws Exception {
                        return getGeocodeQuery(latLonPoint);
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<RegeocodeAddress>() {
                    @Override
                    public void accept(RegeocodeAddress regeocodeAddress) throws Exception {
                        // An address can come back without a city code; that case falls through to
                        // the unbound search.
                        if (null != regeocodeAddress&&null != regeocodeAddress.getCityCode()) {
                            String cityCode=regeocodeAddress.getCityCode();
                            getSuggests(newText, cityCode, inputtipsListener);
                        }else {
                            Toast.makeText(mContext, "未获取到当前城市信息，默认搜索！", Toast.LENGTH_SHORT).show();
                            getSuggests(newText, inputtipsListener);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(mContext, "未获取到当前城市信息，默认搜索！", Toast.LENGTH_SHORT).show();
                        getSuggests(newText, inputtipsListener);
                    }
                });
    }

    /**
     * ID查询poi
     */
    public void searchPoiById(String id, PoiSearch.OnPoiSearchListener listener) {
        // Lookup by id needs no query object, so null is passed and only the id goes to
        // searchPOIIdAsyn.
        PoiSearch pSearch = new PoiSearch(mContext, null);//无参查询对象，ID查询不需要
        pSearch.setOnPoiSearchListener(listener);
        pSearch.searchPOIIdAsyn(id);//开始异步请求
    }

    /**
     * 关键字查询poi
     */
    public void searchPoiByKeyWord(String KeyWord, int currentPage,
                                   PoiSearch.OnPoiSearchListener listener) {
        String searchType = "";//要查询POI类型,为空则代表搜索全部
        String searchRegion = "";//城市编码
        PoiSearch.Query pQuery = new PoiSearch.Query(KeyWord, searchType, searchRegion);
        // At most 10 items per page; currentPage is passed through unchanged, so paging is up to
        // the caller.
        pQuery.setPageSize(10);//设置每页最多返回多少条poiItem
        pQuery.setPageNum(currentPage);//设置查询页码

        PoiSearch pSearch = new PoiSearch(mContext, pQuery);
        pSearch.setOnPoiSearchListener(listener);//设置数据返回的监听器
        pSearch.searchPOIAsyn();//开始异步请求
    }
    /**
     * 关键字查询poi
     */
    public void searchPoiByKeyWord(String KeyWord,String searchCityCode, int currentPage,
                                   PoiSearch.OnPoiSearchListener listener) {
        String searchType = "";//要查询POI类型,为空则代表搜索全部
        PoiSearch.Query pQuery = new PoiSearch.Query(KeyWord, searchType,searchCityCode);
        pQuery.setPageSize(10);//设置每页最多返回多少条poiItem
        pQuery.setPageNum(currentPage);//设置查询页码
        // Unlike the overload above, results are restricted to searchCityCode; a keyword with no
        // match in that city returns nothing from elsewhere.
        pQuery.setCityLimit(true);
        PoiSearch pSearch = new PoiSearch(mContext, pQuery);
        pSearch.setOnPoiSearchListener(listener);//设置数据返回的监听器
        pSearch.searchPOIAsyn();//开始异步请求
    }

    /**
     * 根据地理坐标，查询当前城市，关键字查询poi
     */
    public void searchPoiByKeyWordWithCityCode(final String KeyWord, final LatLonPoint latLonPoint,
                                               final int currentPage,
                                        final PoiSearch.OnPoiSearchListener onPoiSearchListener) {
        // Same flow as getSuggestsWithCityCode. The city code from reverse geocoding selects the
        // city-limited search, while a missing code or any error falls back to an unrestricted
        // search with a toast. currentPage is carried through unchanged to either branch.
        Observable.just(latLonPoint)
                .map(new Function<LatLonPoint, RegeocodeAddress>() {
                    @Override
                    public com.amap.api.services.geocoder.RegeocodeAddress apply(LatLonPoint latLonPoint) throws Exception {
                        return getGeocodeQuery(latLonPoint);
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<RegeocodeAddress>() {
                    @Override
                    public void accept(RegeocodeAddress regeocodeAddress) throws Exception {
                        if (null != regeocodeAddress&&null != regeocodeAddress.getCityCode()) {
                            String cityCode=regeocodeAddress.getCityCode();
                            searchPoiByKeyWord(KeyWord, cityCode, currentPage, onPoiSearchListener);
                        }else {
                            Toast.makeText(mContext, "未获取到当前城市信息，默认搜索！", Toast.LENGTH_SHORT).show();
                            searchPoiByKeyWord(KeyWord, currentPage, onPoiSearchListener);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(mContext, "未获取到当前城市信息，默认搜索！", Toast.LENGTH_SHORT).show();
                        searchPoiByKeyWord(KeyWord, currentPage, onPoiSearchListener);
                    }
                });
    }
}
