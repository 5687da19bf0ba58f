/*
 * Holds a list of operation records and turns one record's JSON payload into a Gallery when its
 * object type is 1, or into a Media when it is 3. Every converted field is read under a short key
 * when the payload has it, and otherwise under the same name with an "f_" prefix. Either converter
 * returns null when the type does not match, the payload is empty, the required ids are empty, or
 * parsing throws.
 */
package com.garralin.cloudquery_leader.gallery.netbean;

import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OperRecordListNetBean {
    private List<OperRecordNetBean> data;

    public List<OperRecordNetBean> getData() {
        return data;
    }

    public void setData(List<OperRecordNetBean> data) {
        this.data = data;
    }

    public static class OperRecordNetBean {
        private String id;
        private String parentobjid;
        private String objid;
        /**
         * Chooses which converter applies: 1 for getGallery, 3 for getMedia; any other value makes
         * both return null.
         */
        private int objtype;
        private int opttype;
        private int optori;
        private String optuserid;
        private String opttime;
        /**
         * JSON object text that getGallery and getMedia parse; an empty or null string makes both
         * return null before parsing.
         */
        private String data;


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getParentobjid() {
            return parentobjid;
        }

        public void setParentobjid(String parentobjid) {
            this.parentobjid = parentobjid;
        }

        public String getObjid() {
            return objid;
        }

        public void setObjid(String objid) {
            this.objid = objid;
        }

        public int getObjtype() {
            return objtype;
        }

        public void setObjtype(int objtype) {
            this.objtype = objtype;
        }

        public int getOpttype() {
            return opttype;
        }

        public void setOpttype(int opttype) {
            this.opttype = opttype;
        }

        public int getOptori() {
            return optori;
        }

        public void setOptori(int optori) {
            this.optori = optori;
        }

        public String getOptuserid() {
            return optuserid;
        }

        public void setOptuserid(String optuserid) {
            this.optuserid = optuserid;
        }

        public String getOpttime() {
            return opttime;
        }

        public void setOpttime(String opttime) {
            this.opttime = opttime;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * Builds the Gallery by wrapping the parsed payload in GwJSONObject; a JSONException from
         * any read is logged and turns into null rather than a partly filled item.
         */
        public Gallery getGallery(){
            if (objtype != 1){
                return null;
            }
            if(TextUtils.isEmpty(data)){
                return null;
            }

            try{
                GwJSONObject dataJsonObj = new GwJSONObject(new JSONObject(data));
                // The id is the only required field: "id" if present, else "f_id"; an empty result
                // aborts the conversion.
                String id = dataJsonObj.getString(dataJsonObj.has("id") ? "id":"f_id","null","");
                if(TextUtils.isEmpty(id)){
                    return null;
                }
                Gallery item = new Gallery();
                item.setId(id);
                item.setCreatTime(dataJsonObj.has("createtime")?dataJsonObj.getString("createtime", "null", "") :
                        dataJsonObj.getString("f_createtime","null",""));
                item.setLastModifyTime(dataJsonObj.has("time")?dataJsonObj.getString("time", "null", "") :
                        dataJsonObj.getString("f_lastmodifytime","null",""));
                // Falls back to the creation time, so a payload with only "createtime" still gets
                // a modification time.
                if (TextUtils.isEmpty(item.getLastModifyTime())) {
                    item.setLastModifyTime(item.getCreatTime());
                }
                item.setType(dataJsonObj.has("type")?dataJsonObj.getString("type", "null", "") :
                        dataJsonObj.getString("f_type","null",""));
                item.setDesc(dataJsonObj.has("desc")?dataJsonObj.getString("desc", "null", "") :
                        dataJsonObj.getString("f_desc","null",""));
                item.setShape(dataJsonObj.has("shape")?dataJsonObj.getString("shape", "null", "") :
                        dataJsonObj.getString("f_shape","null",""));
                item.setCloudId(dataJsonObj.has("cloudId")?dataJsonObj.getString("cloudId", "null", "") :
                        dataJsonObj.getString("f_cloudId","null",""));
                item.setVipCloudId(dataJsonObj.has("vipCloudId")?dataJsonObj.getString("vipCloudId", "null", "") :
                        dataJsonObj.getString("f_vipCloudId","null",""));
                // The web cloud id reads the short key "myCloudId", not "webCloudId"; only the
                // prefixed fallback uses "f_webCloudId".
                item.setWebCloudId(dataJsonObj.has("myCloudId")?dataJsonObj.getString("myCloudId", "null", "") :
                        dataJsonObj.getString("f_webCloudId","null",""));
                // The request id has no short key; without "f_requestid" it starts empty and is
                // filled below.
                item.setRequestId(dataJsonObj.has("f_requestid")?dataJsonObj.getString("f_requestid", "null", "") :
                    "");
                // Fallback order is cloud id, then web cloud id; for example no "f_requestid",
                // cloudId "", myCloudId "abc" gives requestId "abc", and if both are empty it
                // stays empty.
                if(TextUtils.isEmpty(item.getRequestId())){
                    if(!TextUtils.isEmpty(item.getCloudId())){
                        item.setRequestId(item.getCloudId());
                    }else if(!TextUtils.isEmpty(item.getWebCloudId())) {
                        item.setRequestId(item.getWebCloudId());
                    }
                }

                // Coordinates have no default: if neither "lon" nor "f_lon" can be read as a
                // double, the read throws and the whole gallery becomes null.
                item.setLon(dataJsonObj.has("lon")?dataJsonObj.getDouble("lon") : dataJsonObj.getDouble("f_lon"));
                item.setLat(dataJsonObj.has("lat")?dataJsonObj.getDouble("lat") : dataJsonObj.getDouble("f_lat"));
                item.setMj(dataJsonObj.getString(dataJsonObj.has("mj")?"mj":"f_mj"));
                item.setName(dataJsonObj.getString(dataJsonObj.has("name")?"name":"f_name","null",""));
                item.setGalleryName(dataJsonObj.getString(dataJsonObj.has("heading")?"heading":"f_GalleryName","null",""));
                // The source id is read only from "shareId", with no prefixed fallback.
                item.setFromId(dataJsonObj.getString("shareId","null",""));
                // The gallery type is an int from "ori", else "f_gallery_type".
                item.setGalleryType(dataJsonObj.getInt(dataJsonObj.has("ori")?"ori":"f_gallery_type"));
                return item;
            }catch (JSONException e){
                e.printStackTrace();
                Log.e("haha","getGallery: " + e.getMessage());
                return null;
            }
        }

        /**
         * Builds a Media from a type 3 record; both the media id and its gallery id must be
         * non-empty, otherwise null is returned.
         */
        public Media getMedia(){

            if (objtype != 3){
                return null;
            }
            if(TextUtils.isEmpty(data)){
                return null;
            }

            try{
                GwJSONObject dataJsonObj = new GwJSONObject(new JSONObject(data));
                String id;
                if (dataJsonObj.has("id")) {
                    id = dataJsonObj.getString("id", "null", "");
                } else {
                    id = dataJsonObj.getString("f_id", "null", "");
                }
                String galleryid = dataJsonObj.getString(dataJsonObj.has("galleryid")?"galleryid":"f_galleryid","null","");
                if(TextUtils.isEmpty(id) || TextUtils.isEmpty(galleryid)){
                    return null;
                }
                Media item = new Media();
                item.setId(id);
                item.setGalleryOrDailyTaskId(galleryid);
                // Type, duration and size are read as ints and coordinates as doubles with no
                // default, so a missing or non-numeric value throws and the catch below returns
                // null.
                item.setType(dataJsonObj.has("type")?dataJsonObj.getInt("type") : dataJsonObj.getInt("f_type"));
                item.setTime(dataJsonObj.has("time")?dataJsonObj.getString("time","null","") :
                        dataJsonObj.getString("f_time","null",""));
                item.setLon(dataJsonObj.has("lon")?dataJsonObj.getDouble("lon") : dataJsonObj.getDouble("f_lon"));
                item.setLat(dataJsonObj.has("lat")?dataJsonObj.getDouble("lat") : dataJsonObj.getDouble("f_lat"));
                item.setAzimuth(dataJsonObj.has("azimuth")?dataJsonObj.getString("azimuth","null","") :
                        dataJsonObj.getString("f_azimuth","null",""));
                item.setPitch(dataJsonObj.has("pitch")?dataJsonObj.getString("pitch","null","") :
                        dataJsonObj.getString("f_pitch","null",""));
                item.setShape(dataJsonObj.has("shape")?dataJsonObj.getString("shape","null","") :
                        dataJsonObj.getString("f_shape","null",""));
                item.setVideorecord(dataJsonObj.has("videorecord")?dataJsonObj.getString("videorecord","null","") :
                        dataJsonObj.getString("f_videorecord","null",""));
                item.setTimeLength(dataJsonObj.has("mediatimelength")?dataJsonObj.getInt("mediatimelength") : dataJsonObj.getInt("f_mediatimelength"));
                item.setMediaSize(dataJsonObj.has("mediasize")?dataJsonObj.getInt("mediasize") : dataJsonObj.getInt("f_mediasize"));

                // With "serverpath" present its value is used even if empty; otherwise
                // "f_downloadurl" is tried first.
                String filePath = dataJsonObj.has("serverpath")?dataJsonObj.getString("serverpath","null","") : dataJsonObj.getString("f_downloadurl","null","");
                // Without "serverpath", an empty download url falls back to "f_serverpath"
                if(!dataJsonObj.has("serverpath") && TextUtils.isEmpty(filePath)){
                    filePath = dataJsonObj.getString("f_serverpath","null","");
                }
                item.setServerpath(filePath);

                // Mark is only touched when "mark" exists: 1 sets true, any other int sets false,
                // and an absent key leaves the Media default.
                if (dataJsonObj.has("mark")){
                    int markInt = dataJsonObj.getInt("mark");
                    if (markInt == 1){
                        item.setMark(true);
                    }else {
                        item.setMark(false);
                    }
                }

                // The type subtype has no prefixed fallback and is set only when "typetype" is
                // present.
                if (dataJsonObj.has("typetype")){
                    item.setTypeType(dataJsonObj.getInt("typetype"));
                }
                return item;
            }catch (Exception e){
                e.printStackTrace();
                Log.e("haha","getMedia: " + e.getMessage());
                return null;
            }
        }
    }
}
