/*
 * Fetches the newest satellite image for a point and area, keeps a local copy and record, and
 * turns server location strings into rectangle corners. getTheLatestSatelliteImagery starts the
 * chain: its first server reply is a request id, then the local database is checked. On a miss,
 * getSimple is asked for a cloudResultId, ImageDownloadConsumer hands it to queryCloudResult, and
 * CloudResultConsumer hands the result JSON to handleCloudResult, which downloads the image and
 * calls saveSatelliteImagery. One errorInfo holder is created per request and passed through every
 * step to the database calls, and all callbacks run on the Android main thread.
 */
package com.garralin.cloudquery_leader.util

import android.content.Context
import android.util.Log

import com.garralin.cloudquery_leader.app.SurveyApp
import com.garralin.cloudquery_leader.app.SurveyLogic
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager
import com.garralin.cloudquery_leader.net.OkhttpUtils2
import com.garralin.cloudquery_leader.net.download.DownloadManager
import com.garralin.mobile.core.MapPos

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.jvm.internal.Ref

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 卫星影像的查询、下载、本地保存及影像范围解析
 */
object SatelliteImageryUtil {

    /**
     * 根据 getSimple 返回的 cloudResultId 查询云查询结果
     */
    fun queryCloudResult(
        mContext: Context,
        refresh: Boolean,
        requestId: String,
        lon: Double,
        lat: Double,
        height: Double,
        location: String,
        errorInfo: Ref.ObjectRef<StringBuffer>,
        onSuccess: (String, String, String) -> Unit,
        onError: (String) -> Unit, cloudResultId: String
    ) {

        // The fetch runs on the io scheduler and its result reaches CloudResultConsumer on the
        // main thread; an error goes to onError as its message, or as its toString when the
        // message is null.
        OkhttpUtils2.getInstance(mContext.applicationContext)
            .getCloudResultById(SurveyLogic.getUrlPrefix(), cloudResultId, refresh)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                (CloudResultConsumer(
                    requestId,
                    mContext,
                    lon,
                    lat,
                    height,
                    location,
                    cloudResultId,
                    errorInfo,
                    onSuccess,
                    onError
                )), { throwable -> onError.invoke(throwable.message ?: throwable.toString()) })
    }

    /**
     * 将下载好的影像记录保存到本地库，并回调 (imageUrl, localPath, resultArray)
     */
    fun saveSatelliteImagery(
        context: Context,
        requestId: String,
        imageUrl: String,
        lon: Double,
        lat: Double,
        height: Double,
        location: String,
        resultArray: String,
        cloudResultId: String,
        errorInfo: Ref.ObjectRef<StringBuffer>,
        onSuccess: (String, String, String) -> Unit,
        localPath: String
    ) {
        // Here location is the wkt that getTheLatestSatelliteImagery received, while resultArray
        // is the server's location string; the record is written before onSuccess is invoked.
        CloudDbManager.getInstance(context.applicationContext).addSatelliteImagery(
            requestId, imageUrl, lon, lat, height, location,
            localPath, resultArray, cloudResultId, errorInfo.element
        )
        // Callback order is (imageUrl, localPath, resultArray), the same order used for a local
        // hit in getTheLatestSatelliteImagery.
        onSuccess.invoke(imageUrl, localPath, resultArray)
    }

    /**
     * 下载影像到用户目录下的 satelliteImageryDir，成功时返回本地文件路径
     */
    private fun downLoadSatelliteImagery(
        requestId: String,
        imageUrl: String,
        context: Context
    ): Single<String> {
        // The download runs synchronously inside the subscription, so nothing happens until
        // subscribe, and it runs on the subscriber's scheduler, io in handleCloudResult.
        return Single.create(SingleOnSubscribe<String> { t ->
            val errorInfo = StringBuffer()
            val basePath = SurveyApp.USER_PATH + File.separator + "satelliteImageryDir" + File.separator
            val fileName = "satelliteImagery_" + requestId + ".jpg"
            val ret = DownloadManager.getInstance()
                .downloadTransObs(imageUrl, basePath, fileName, errorInfo)
            // A false result becomes an error carrying whatever text the download wrote into this
            // local buffer, which is separate from the caller's errorInfo holder.
            if (!ret) {
                t.onError(Throwable(errorInfo.toString()))
            } else {
                val file = File(basePath, fileName)
                t.onSuccess(file.absolutePath)
            }
        })
    }

    /**
     * @param jsonObject  {
    'location':'....',
    'images':'....'
    }
     */
    fun handleCloudResult(
        requestId: String,
        context: Context,
        lon: Double,
        lat: Double,
        height: Double,
        location: String,
        cloudResultId: String,
        errorInfo: Ref.ObjectRef<StringBuffer>,
        onSuccess: (String, String, String) -> Unit,
        onError: (String) -> Unit,
        jsonObject: JSONObject
    ) {

        // Both keys must be present: getString throws JSONException when "images" or "location" is
        // missing, before any download starts.
        val imageUrl = jsonObject.getString("images")
        val resultArray = jsonObject.getString("location")
        // After the download, saveSatelliteImagery runs on the main thread with the local path;
        // download failures go to onError.
        downLoadSatelliteImagery(requestId, imageUrl, context)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ localPath ->
                saveSatelliteImagery(context, requestId, imageUrl, lon, lat, height, location, resultArray, cloudResultId, errorInfo, onSuccess, localPath)
            }, { throwable -> onError.invoke(throwable.message ?: throwable.toString()) })
    }

    /**
     * location: [[10.28, 114.21], [10.35, 114.19]]
     */
    fun getBoundListByJsonLocation(location: String): List<MapPos> {
        // The list stays empty unless at least two points parse; on bad input the caller gets an
        // empty list, never null.
        val boundList = ArrayList<MapPos>()
        try {
            val jsonArray = JSONArray(location)
            if (jsonArray.length() > 0) {
                val pointList = ArrayList<MapPos>()
                // Each entry must itself be an array; a non-array entry makes getJSONArray throw,
                // which is caught below.
                for (i in 0 until jsonArray.length()) {
                    val jsonLonLat = jsonArray.getJSONArray(i)
                    // Entries with fewer than two numbers are skipped; only the first two values
                    // of an entry are read, as x and y.
                    if (jsonLonLat.length() > 1) {
                        val pos = MapPos(jsonLonLat.getDouble(0), jsonLonLat.getDouble(1))
                        pointList.add(pos)
                    }
                }
                // 由两个对角点补全矩形的四个角点
                if (CollectionUtil.isNotEmpty(pointList) && pointList.size >= 2) {
                    // Only the first two points are used, as opposite corners; any further points
                    // are ignored.
                    val a = pointList[0]
                    val b = pointList[1]
                    // Corners are emitted as (a.x,b.y), b, (b.x,a.y), a. Example:
                    // a=(10.28,114.21), b=(10.35,114.19) gives (10.28,114.19), (10.35,114.19),
                    // (10.35,114.21), (10.28,114.21).
                    boundList.add(MapPos(a.x, b.y))

                    boundList.add(b)

                    boundList.add(MapPos(b.x, a.y))

                    boundList.add(a)
                }
            }
        } catch (e: JSONException) {
            // Corners are only added after all parsing succeeds, so on a parse error the list is
            // returned empty.
            e.printStackTrace()
        }
        return boundList
    }
    /***
     * location: [10.28, 114.21, 10.35, 114.19]
     */
    fun getBoundListByJsonLocationForPlough(location: String): List<MapPos> {
        val boundList = ArrayList<MapPos>()
        try {

            // Expects a flat array of at least four numbers; with fewer, get(2) or get(3) throws
            // JSONException and an empty list is returned.
            val jsonArray = JSONArray(location)
            //前两个值、后两个值分别组成一个点

            val newJsonArray: JSONArray= JSONArray();
            val frontJsonArray: JSONArray=JSONArray();
            val backJsonArray: JSONArray=JSONArray();
            frontJsonArray.put(jsonArray.get(0));
            frontJsonArray.put(jsonArray.get(1));
            backJsonArray.put(jsonArray.get(2))
            backJsonArray.put(jsonArray.get(3))
            // The flat values are regrouped into [[v0,v1],[v2,v3]], the shape
            // getBoundListByJsonLocation parses; values after the fourth are ignored.
            newJsonArray.put(frontJsonArray)
            newJsonArray.put(backJsonArray);

            if (newJsonArray.length() > 0) {
                val pointList = ArrayList<MapPos>()
                for (i in 0 until newJsonArray.length()) {
                    val jsonLonLat = newJsonArray.getJSONArray(i)
                    if (jsonLonLat.length() > 1) {
                        val pos = MapPos(jsonLonLat.getDouble(0), jsonLonLat.getDouble(1))
                        pointList.add(pos)
                    }
                }
                // 由两个对角点补全矩形的四个角点
                if (CollectionUtil.isNotEmpty(pointList) && pointList.size >= 2) {
                    // Same corner order as getBoundListByJsonLocation: [10.28,114.21,10.35,114.19]
                    // gives (10.28,114.19), (10.35,114.19), (10.35,114.21), (10.28,114.21).
                    val a = pointList[0]
                    val b = pointList[1]
                    boundList.add(MapPos(a.x, b.y))

                    boundList.add(b)

                    boundList.add(MapPos(b.x, a.y))

                    boundList.add(a)
                }
            }
        } catch (e: JSONException) {

           Log.i("1111111","getBoundListByJsonLocation_87,e:"+e.localizedMessage)

            e.printStackTrace()
        }
        return boundList
    }


    /**
     * 获取最新卫星影像，成功回调 (imageUrl, localPath, location)
     */
    fun getTheLatestSatelliteImagery(
        mContext: Context,
        refresh: Boolean = false,
        lon: Double,
        lat: Double,
        height: Double,
        wkt: String,
        onError: (String) -> Unit,
        onSuccess: (String, String, String) -> Unit
    ) {
        // One error buffer per call, shared by the local lookup and, on a miss, by every later
        // step down to the database insert.
        val errorInfo = Ref.ObjectRef<StringBuffer>()
        errorInfo.element = StringBuffer()
        // The first reply, t, serves both as the getSimple query argument and as requestId for the
        // download file name and the stored record.
        OkhttpUtils2.getInstance(mContext.applicationContext)
            .getTheLatestSatelliteImagery(
                SurveyLogic.getUrlPrefix(),
                refresh,
                lon,
                lat,
                height,
                wkt
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->
                //先从 本地库查询看有没有
                val satelliteImagery = CloudDbManager.getInstance(mContext.applicationContext)
                    .getSatelliteImagery(wkt, lon, lat, errorInfo.element)
                // A local hit needs hasSatellite present and true; it skips getSimple and all
                // downloading and reports the stored imageUrl, localPath and location.
                if (satelliteImagery.has("hasSatellite") && satelliteImagery.getBoolean("hasSatellite")) {
                    val requestId = satelliteImagery.getString("requestId")
                    val imageUrl = satelliteImagery.getString("imageUrl")
                    val localPath = satelliteImagery.getString("localPath")
                    val resultArray = satelliteImagery.getString("location")
                    val cloudResultId = satelliteImagery.getString("cloudResultId")
                    onSuccess.invoke(imageUrl, localPath, resultArray)
                } else {
                    //查询ResultId
                    OkhttpUtils2.getInstance(
                        mContext.applicationContext
                    )
                        .getSimple(SurveyLogic.getUrlPrefix(), t)
                        .retryWhen(
                            (RetryWithDelay(
                                60,
                                2500,
                                { throwable -> throwable is OkhttpUtils2.DataSimpleNotStateException && throwable.errorCode == 1 }))
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((ImageDownloadConsumer(mContext, refresh, t, lon, lat, height, wkt, errorInfo, onSuccess, onError)), { throwable ->

                            val errorStr = if (throwable is OkhttpUtils2.DataSimpleNotStateException
                                && throwable.errorCode == 1
                            ) {
                                "查询超时，请稍后重试"
                            } else {
                                // Any other error passes through as its message, or as toString
                                // when the message is null.
                                throwable.message ?: throwable.toString()
                            }
                            // The RetryWithDelay predicate and the timeout branch test the same
                            // condition, DataSimpleNotStateException with errorCode 1, so when
                            // that error reaches here the user sees the timeout text.
                            onError.invoke(errorStr)
                        })
                }
            }, { throwable -> onError.invoke(throwable.message ?: throwable.toString()) })
    }

}
