/*
 * Fetches one task feature record from the server through OkhttpUtils.findTaskTbInfo and wraps the
 * work in an RxJava Observable that does nothing until subscribed. findTaskInfoAndUpdateLocal
 * takes the column names of the local table for tbbh and copies the matching fields from the
 * response's data.tbinfo into a map that already holds f_id. It unwraps JSON-wrapped values, drops
 * the data.wyfields names when the temp database already holds a record for f_id, and passes the
 * map to dataManager.updateTuBanFromServer. Both methods save data.reviewStage in the preference
 * file "user_<userId>" under "review_stage_<taskType>_<f_id>", where userId is read from the
 * "user" file.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

import java.util.Arrays;
import java.util.HashMap;

import io.reactivex.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskUtil {

    /**
     * JSON text that maps each field name to null; findTaskInfoAndUpdateLocal parses it into a
     * JSONObject on every response, so it must stay valid JSON or that parse throws.
     */
    public  static  final String NoNeedUpdateColumn="{\n" +
            "        \"f_nysc2\": null,\n" +
            "        \"f_nysc3\": null,\n" +
            "        \"f_qsdwdm\": null,\n" +
            "        \"f_dlzqx\": null,\n" +
            "        \"f_sdkddqk\": null,\n" +
            "        \"f_kcdlmj\": null,\n" +
            "        \"f_gdlx\": null,\n" +
            "        \"f_tbdlmj\": null,\n" +
            "        \"f_gdpdjb\": null,\n" +
            "        \"f_gdlcqxtx3\": null,\n" +
            "        \"f_gdlcqxtx2\": null,\n" +
            "        \"f_shape_b\": null,\n" +
            "        \"f_xhdc3\": null,\n" +
            "        \"f_xhdc\": null,\n" +
            "        \"f_xhdc2\": null,\n" +
            "        \"f_shape_g\": null,\n" +
            "        \"f_dcsdgdzz\": null,\n" +
            "        \"f_wyqm\": null,\n" +
            "        \"f_gdzzsxzq\": null,\n" +
            "        \"f_zwlx\": null,\n" +
            "        \"f_kcdlbm\": null,\n" +
            "        \"f_gdlcqx2\": null,\n" +
            "        \"f_gdlcqx3\": null,\n" +
            "        \"f_tbybh\": null,\n" +
            "        \"f_tbxhdm\": null,\n" +
            "        \"f_lat_g\": null,\n" +
            "        \"f_tbxhmc\": null,\n" +
            "        \"f_lat_b\": null,\n" +
            "        \"f_tbmjpfm\": null,\n" +
            "        \"f_gdzzzd\": null,\n" +
            "        \"f_zwlxqtsm\": null,\n" +
            "        \"f_sdzzsx\": null,\n" +
            "        \"f_sdgdzzsx\": null,\n" +
            "        \"f_sfjcgdzz\": null,\n" +
            "        \"f_wysm\": null,\n" +
            "        \"f_sddlbm\": null,\n" +
            "        \"f_wxjg\": null,\n" +
            "        \"f_gdlcqxtx\": null,\n" +
            "        \"f_jkbsm\": null,\n" +
            "        \"f_tbbsm\": null,\n" +
            "        \"f_qsxz\": null,\n" +
            "        \"f_zzsxdm\": null,\n" +
            "        \"f_lon_g\": null,\n" +
            "        \"f_yssd\": null,\n" +
            "        \"f_czcsxm\": null,\n" +
            "        \"f_gdlcqx\": null,\n" +
            "        \"f_lon_b\": null,\n" +
            "        \"f_sddl\": null,\n" +
            "        \"f_zzsxmc\": null,\n" +
            "        \"f_hdmc\": null,\n" +
            "        \"f_kcdlxs\": null,\n" +
            "        \"f_lzdj\": null,\n" +
            "        \"f_sddlmj2\": null,\n" +
            "        \"f_sddlmj3\": null,\n" +
            "        \"f_cylx\": null,\n" +
            "        \"f_gdsyzk\": null,\n" +
            "        \"f_ismycreate\": null,\n" +
            "        \"f_sfwx\": null,\n" +
            "        \"f_sfjcqs\": null,\n" +
            "        \"f_shape\": null,\n" +
            "        \"f_cnjztbdc\": null,\n" +
            "        \"f_xzqmc_n1\": null,\n" +
            "        \"f_yglcmj\": null,\n" +
            "        \"f_qszqx\": null,\n" +
            "        \"f_shape1\": null,\n" +
            "        \"f_dcsddlyz\": null,\n" +
            "        \"f_nysc\": null,\n" +
            "        \"f_zldwmc\": null,\n" +
            "        \"f_xzdwkd\": null,\n" +
            "        \"f_frdbs\": null,\n" +
            "        \"f_sddlmj\": null,\n" +
            "        \"f_qsdwmc\": null,\n" +
            "        \"f_sddlyzx\": null,\n" +
            "        \"f_sddlmc\": null,\n" +
            "        \"f_zldwdm\": null\n" +
            "}";
    //值是里面jso的字段拿到json里value
    public static final  String[] NeedGetJsonValueColumn= new String[]{
            "f_zghfxx",
            "f_bhdl",
    };
    //不需要更新到本地字段
    public static final  String[] NoNeedUpdateStringArrayColumn= new String[]{
            "f_status",
            "f_requestid"
    };


    /**
     * @param bIsTbDetail 是否是详情界面过来
     */
    public static Observable<Boolean> findTaskInfoAndUpdateLocal(final Context context, final ConfigTaskDataManager dataManager, final String tbbh, final String taskType, final String f_id, final boolean bIsTbDetail) {
        // Seeded with f_id before any server field is added, so the map handed to
        // updateTuBanFromServer always carries the record key; it is built outside the create
        // lambda, so every subscription to the returned Observable writes into the same map.
        final HashMap<String, String> hashMap=new HashMap<String, String>();
        hashMap.put("f_id",f_id);
        Observable<Boolean> dwTask = Observable.create(s -> {
            // Handing the network subscription to the emitter means that disposing the returned
            // Observable also disposes the pending request.
            s.setDisposable(OkhttpUtils.getInstance(context).findTaskTbInfo(f_id, taskType).subscribe(response -> {
                    StringBuffer errMsg = new StringBuffer();
                    // getTableFileds reports failure by appending to errMsg rather than throwing,
                    // so a non-empty buffer ends the stream with that text before the response is
                    // parsed.
                    String[] nameArray=dataManager.getTableFileds(tbbh,errMsg);
                    if (!TextUtils.isEmpty(errMsg.toString())) {
                        s.onError(new Throwable(errMsg.toString()));
                        s.onComplete();
                        return;
                    }
                    JSONObject jsobject = new JSONObject(response);
                    String status = jsobject.getString("status");
                    JSONObject noNeedUpdatbObject = new JSONObject(NoNeedUpdateColumn);

                    // Any status other than "OK" ends in onError carrying the response's message
                    // field.
                    if (status.equals("OK")) {

                        JSONObject data = jsobject.getJSONObject("data");
                        long updateResult = 0;

                        //更新新的审核等级
                        if(data.has("reviewStage")) {
                            // The stored stage defaults to 0 when nothing is saved yet; for
                            // example, a stored 1 and a server value of 2 overwrite the entry with
                            // 2, and equal values write nothing.
                            int  newReviewStage =data.getInt("reviewStage");
                            String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
                            int reviewStage = (int) SharedPrefrencesUtil.getData(context, "user_" + userId, "review_stage_" + taskType + "_" + f_id, 0);
                            if (newReviewStage != reviewStage) {
                                SharedPrefrencesUtil.saveData(context,"user_" + userId,"review_stage_" + taskType + "_" + f_id,newReviewStage);
                            }
                        }

                        JSONObject tbinfo = data.getJSONObject("tbinfo");

                        JSONArray wyfields = data.getJSONArray("wyfields");


                        // The existence check runs before the field loop, and its answer decides
                        // later whether the wyfields are removed from the map.
                        boolean hasTuban = dataManager.hasTuBanByTempDb(f_id);


                        for (int i = 0; i < nameArray.length; i++) {
                            String nameTemp = nameArray[i];
                            // Only names found both in the local table and in tbinfo are copied,
                            // so server fields with no local column are ignored; f_status and
                            // f_requestid are always skipped.
                            if (tbinfo.has(nameTemp) && !Arrays.asList(NoNeedUpdateStringArrayColumn).contains(nameTemp)) {

                                String value = tbinfo.getString(nameTemp);
                                Log.d("tbdetail", "findTaskInfoAndUpdateLocal field name: "+ nameTemp +", value: "+value);
                                // For f_zghfxx and f_bhdl the value is itself JSON text:
                                // {"type":"json","value":"[1,2]"} becomes "[1,2]", and text that
                                // fails to parse becomes null here and then the empty string
                                // below.
                                if (Arrays.asList(NeedGetJsonValueColumn).contains(nameTemp.trim())) {
                                    if (value != null && value != "null") {
                                        try{
                                            JSONObject jobject = new JSONObject(value);

                                            if(jobject.has("type")&&jobject.has("value"))
                                            {
                                                String type = jobject.getString("type");
                                                if (type.equals("json")) {
                                                    value = jobject.getString("value");

                                                }
                                            }
                                        }catch (Exception e)
                                        {
                                            value=null;
                                        }
                                    }


                                }

                                // A missing value or the literal text "null" is stored as the
                                // empty string, so the local column is cleared instead of holding
                                // the word null.
                                if (value == null || value.equals("null")) {
                                    value = "";
                                }

                                hashMap.put(nameTemp, value);
                            }
                        }

                        //土坂存在把外业字段去掉
                        if (hasTuban) {

                            // When the record already exists locally, each wyfields name, trimmed,
                            // is taken out of the map, so those columns keep their local values
                            // and are not overwritten from the server.
                            for (int i = 0; i < wyfields.length(); i++) {
                                String wyfieldName = wyfields.getString(i);

                                hashMap.remove(wyfieldName.trim());
                            }

                        }
                        if(hashMap.size()>0) {
                            updateResult = dataManager.updateTuBanFromServer(hashMap, errMsg, bIsTbDetail);
                            Log.d("tbdetail", "findTaskInfoAndUpdateLocal updateResult: " + updateResult);
                            // An update result of 0 or more emits true and -1 or lower emits
                            // false, so a failed local update reaches the subscriber as a value
                            // rather than as an error.
                            if(-1 < updateResult ){
                                s.onNext(true);
                            }
                            else{
                                s.onNext(false);
                            }
                        }
                        else {
                            s.onError(new Throwable("更新数据为空"));
                        }
                    } else {
                        s.onError(new Throwable(jsobject.getString("message")));
                    }

                    s.onComplete();

            }, throwable -> {
                    s.onError(throwable);
                    s.onComplete();
            }));

        });
        return dwTask;
    }


    /**
     * Requests the same record as findTaskInfoAndUpdateLocal but only syncs the review stage in
     * preferences and touches no table; it emits true when the server's reviewStage differs from
     * the stored value and has just been saved.
     */
    public static Observable<Boolean> getTbReviewStage(final Context context, final String taskType,final String f_id) {
        final HashMap<String, String> hashMap=new HashMap<String, String>();
        hashMap.put("f_id",f_id);
        Observable<Boolean> dwTask = Observable.create(s -> {
            s.setDisposable(OkhttpUtils.getInstance(context).findTaskTbInfo(f_id,taskType).subscribe(response -> {
                    JSONObject jsobject = new JSONObject(response);
                    String status = jsobject.getString("status");
                    if (status.equals("OK")) {

                        JSONObject data = jsobject.getJSONObject("data");

                        //更新新的审核等级
                        if(data.has("reviewStage")) {
                            int  newReviewStage =data.getInt("reviewStage");
                            String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
                            int reviewStage = (int) SharedPrefrencesUtil.getData(context, "user_" + userId, "review_stage_" + taskType + "_" + f_id, 0);
                            if (newReviewStage != reviewStage) {
                                SharedPrefrencesUtil.saveData(context,"user_" + userId,"review_stage_" + taskType + "_" + f_id,newReviewStage);
                                s.onNext(true);
                                s.onComplete();
                            }
                        }
                        s.onNext(false);

                    } else {
                        // A status other than "OK" ends in onError carrying the response's message
                        // field.
                        s.onError(new Throwable(jsobject.getString("message")));
                    }

                    s.onComplete();

            }, throwable -> {
                    s.onError(throwable);
                    s.onComplete();
            }));

        });
        return dwTask;
    }


}
