/*
 * Wraps the patrol-record calls to the "land" server package in one lazily created, process-wide
 * object built on SurveyLogic. Each public method works the same way: it clears the caller's
 * output buffers, builds a NetworkUtil.HttpConfig with a relative URL and either a query string or
 * a POST body, and sends it with the inherited SendToServer_Get_Thread or
 * SendToServer_Post_Thread. On a true result it reads the "data" member of the reply into
 * caller-supplied lists, builders or message objects. A method returns false when sending fails or
 * when reading the reply throws; in the second case the exception text is appended to the response
 * buffer. Apart from the context handed to the superclass, the methods share no state.
 */
package com.garralin.cloudquery_leader.app.net.interf;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.amazonaws.util.StringUtils;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.enumconstant.TaskMode;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.iquery.bean.BhdlAndMjBean;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.bean.IQueryStateDef;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.NetworkUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton subclass of SurveyLogic; its methods use the inherited mContext and send helpers.
 */
public class XcInterface extends SurveyLogic{
	
	/**
	 * Private so callers must go through getInstance; only the application context reaches the
	 * superclass, so the singleton never keeps an Activity alive.
	 */
	private XcInterface(Context ctx) {
		super(ctx.getApplicationContext());
	}

	/**
	 * volatile is what makes the double-checked locking in getInstance correct: without it,
	 * another thread could see a non-null reference to an object that is not fully constructed
	 * yet.
	 */
	private static volatile XcInterface instance = null;

	/**
	 * The first caller's context builds the instance, and later contexts are ignored; ctx is only
	 * read while instance is still null, so it must be non-null on the first call.
	 */
	public static XcInterface getInstance(Context ctx) {
		if (instance == null) {
			synchronized (XcInterface.class) {
				if (instance == null) {
					instance = new XcInterface(ctx.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null for null and otherwise applies UTF-8 form encoding, so "a b&c" becomes
	 * "a+b%26c"; Java always supports UTF-8, so the catch branch that returns the raw value does
	 * not run in practice.
	 */
	private static String encodeParam(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 删除巡查
	 * @param xcids
	 * @param response
	 * @return
	 */
	public boolean delIQuerys(List<String> xcids, StringBuffer response) {
		// Clearing first means the buffer only ever holds text from this call.
		response.setLength(0);

		// Returns true without any request when CollectionUtil.isEmpty reports no ids.
		if (CollectionUtil.isEmpty(xcids))
			return true;

		// Joins the ids with commas, so ["a","b","c"] becomes "a,b,c" for the xcids parameter.
		StringBuilder param = new StringBuilder();
		for (String xcid : xcids) {
			if (param.length() > 0) {
				param.append(",");
			}
			param.append(xcid);
		}
		
		GwJSONObject jsonObj = new GwJSONObject();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
		config.packageName = "land";
		config.strUrl = "/isearch/deletePatrolTb?xcids=" + param;
		// The reply body is never inspected, so the result is just the outcome of the GET.
		return SendToServer_Get_Thread(config, jsonObj, response);
	}

	/**
	 * 加载巡查列表
	 * @param bOnlyOne
	 * @param listIQuerys
	 * @param listMedias
	 * @param searchKey 搜索关键字
	 * @param searchState
	 * @param timeOffset 时间偏移
	 * @param listLownerConfigInfos
	 * @param iSortType
	 * @param page
	 * @param pageSize
	 * @param response
	 * @return
	 */
	public boolean getIQuerys(boolean bOnlyOne, 
			List<IQueryBean> listIQuerys, List<Media> listMedias,
			String searchKey, int searchState, String timeOffset, List<LownerConfigInfo> listLownerConfigInfos,
			SortType iSortType, int page,int pageSize,
			StringBuffer response) {
		// t1 is the start time for both timing logs further down.
		long t1 = System.currentTimeMillis();
		response.setLength(0);
		
		// Both output lists are optional; a null list is skipped both here and whenever a record
		// is added.
		if (listIQuerys != null)
			listIQuerys.clear();
		if (listMedias != null)
			listMedias.clear();

		// Sorting is always on queryTime; any value other than SortType.Asc, including null, gives
		// descending order.
		StringBuilder sb_sortParam = new StringBuilder();
            if(iSortType == SortType.Asc)
                sb_sortParam.append("SORT_queryTime_ASC");
            else
                sb_sortParam.append("SORT_queryTime_DESC");

		// Filter clauses are joined with ";"; the check below adds the separator only when an
		// earlier clause exists.
		StringBuilder sb_filerParam = new StringBuilder();
		if (!TextUtils.isEmpty(searchKey)) {
			if (sb_filerParam.length() > 0)
				sb_filerParam.append(";");
			
			sb_filerParam.append("Q_name_S_LK=");
			// Only the keyword is URL-encoded, because free text may contain "&", ";" or "=" that
			// would split the query.
			sb_filerParam.append(encodeParam(searchKey));
		}

		if (!TextUtils.isEmpty(timeOffset)) {
			if (sb_filerParam.length() > 0)
				sb_filerParam.append(";");
			
			// iTime stays 0 for any timeOffset other than the three literals tested below, which
			// sends Q_queryTime_D_GE=0.
			long iTime = 0;
			// The three recognized literals choose the start of the current day, week or month
			// from TimeUtil, sent as epoch milliseconds.
			if("\u5f53\u5929".equals(timeOffset)){
				Date topDateObj = TimeUtil.getDayBegin();
				iTime = topDateObj.getTime();
			}else if("\u672c\u5468".equals(timeOffset)){
				Date topDateObj = TimeUtil.getBeginDayOfWeek();
				iTime = topDateObj.getTime();
			}else if("\u672c\u6708".equals(timeOffset)){
				Date topDateObj = TimeUtil.getBeginDayOfMonth();
				iTime = topDateObj.getTime();
			}
			
			sb_filerParam.append("Q_queryTime_D_GE=");
			sb_filerParam.append(iTime);
		}

		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
		config.packageName = "land";
		// Example: page 1, pageSize 20, Asc, no key and no offset give
		// ".../getPageListContent.json?page=1&pageSize=20&sortParam=SORT_queryTime_ASC"; sortParam
		// is always present because one of two sort strings is always appended.
		config.strUrl = "/iSearchCloudQuery/getPageListContent.json"
				+ "?page=" + page
				+ "&pageSize=" + pageSize;
		if (sb_sortParam.length() > 0)
			config.strUrl += ("&sortParam=" + sb_sortParam);
		if (sb_filerParam.length() > 0)
			config.strUrl += ("&filterParam=" + sb_filerParam);

		GwJSONObject jsonObj = new GwJSONObject();
		// On send failure the lists stay empty because they were cleared above.
		if (!SendToServer_Get_Thread(config, jsonObj, response)) {
			return false;
		}
		LogUtils.i("iquery", "getIQuerys \u63a5\u53e3\u8017\u65f6: "+(System.currentTimeMillis() - t1));

		try {
			// The records are read from data.content; any exception while reading them is caught
			// by the outer handler.
			JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray("content");
			if (jsonArr != null && jsonArr.length() > 0) {
				for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonTemp = jsonArr.getJSONObject(i);
                    GwJSONObject ojo = new GwJSONObject(jsonTemp);

                    IQueryBean iQueryBean = new IQueryBean();
                    iQueryBean.xcId = ojo.getString("id");
                    iQueryBean.queryLon  = ojo.getDouble("queryLon");
                    iQueryBean.queryLat  = ojo.getDouble("queryLat");
                    // cloudqueryId is read from the same "id" key as xcId.
                    iQueryBean.cloudqueryId = jsonTemp.getString("id");
                    iQueryBean.tbbh = jsonTemp.getString("bsm");
                    // tbdl combines code and name with a hyphen, so dlbm "011" and dlmc "X" give
                    // "011-X".
                    iQueryBean.tbdl = jsonTemp.getString("dlbm") + "-" + jsonTemp.getString("dlmc");
                    iQueryBean.tbmj = ojo.getDouble("mj");
                    iQueryBean.bizids = jsonTemp.getString("bizId");
					iQueryBean.imageUrl = jsonTemp.getString("thumbnail");
					iQueryBean.shape = jsonTemp.getString("resultShape");
					// queryParam is parsed with fastjson. On success, bhdl becomes a one-element
					// array holding the dlbm code and mj area, and sdqk gets the first literal. If
					// parsing or reading throws for any reason, sdqk gets the second literal and
					// bhdl is left unset.
					String cloudQueryParam = jsonTemp.getString("queryParam");
					try{
						com.alibaba.fastjson.JSONObject object=JSON.parseObject(cloudQueryParam);
						String dlbm = object.getString("dlbm");
						Double area =  object.getDouble("mj");

						com.alibaba.fastjson.JSONArray bhdlArray = new com.alibaba.fastjson.JSONArray();
						com.alibaba.fastjson.JSONObject bhdl = new com.alibaba.fastjson.JSONObject();
						bhdl.put("code",dlbm);
						bhdl.put("mj",area);
						bhdlArray.add(bhdl);
						// dlbm "0101" with mj 12.5 gives a string of the form
						// [{"code":"0101","mj":12.5}], the same shape that updateXcProperties
						// reads back.
						String dlInfo = bhdlArray.toJSONString();
						iQueryBean.bhdl =dlInfo;
						iQueryBean.sdqk ="\u5730\u7c7b\u6709\u53d8\u5316" ;

					}catch (Exception e){
						Log.d("",e.getMessage());
						iQueryBean.sdqk ="\u5730\u7c7b\u65e0\u53d8\u5316" ;
					}
					String desc =jsonTemp.getString("description");
					// A missing description or the text "null", in any case, is stored as an empty
					// string.
					if( desc == null || "null".equalsIgnoreCase( desc ) ){
						desc ="";
					}
					iQueryBean.mssm = desc;

					// rname and zlwz both take the record's "name".
					iQueryBean.rname=jsonTemp.getString("name");
                    iQueryBean.zlwz=jsonTemp.getString("name");
					try {
						// queryTime is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default
						// time zone; if parsing fails, createTime keeps whatever IQueryBean gives
						// it.
						String dateString = jsonTemp.getString("queryTime");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date strToDate = sdf.parse(dateString);
						iQueryBean.createTime=strToDate.getTime();
					} catch (Exception e) {
						Log.d("",e.getMessage());
					}
					// Every record returned by this query is marked finished.
					iQueryBean.state=IQueryStateDef.Finish;
					if (listIQuerys != null)
						listIQuerys.add(iQueryBean);

                    // Media are not attached to the bean. They go into the flat listMedias, and
                    // each is linked back to its record by setGalleryOrDailyTaskId(xcId).
                    JSONArray mediaArr = jsonTemp.getJSONArray("mediaList");
					if (mediaArr != null && mediaArr.length() > 0){
						for (int j = 0; j < mediaArr.length(); ++j) {
							JSONObject jsonMedia = mediaArr.getJSONObject(j);
							GwJSONObject ojoMeida = new GwJSONObject(jsonMedia);
							Media mediaObj = new Media();

							mediaObj.setId(jsonMedia.getString("id"));
							mediaObj.setGalleryOrDailyTaskId(iQueryBean.xcId);
							mediaObj.setType(ojoMeida.getInt("type"));
							mediaObj.setTypeType(ojoMeida.getInt("typetype"));
							mediaObj.setTime(jsonMedia.getString("time"));
							mediaObj.setLon(ojoMeida.getDouble("lon"));
							mediaObj.setLat(ojoMeida.getDouble("lat"));
							mediaObj.setAzimuth(jsonMedia.getString("azimuth"));
							mediaObj.setVideorecord(jsonMedia.getString("videorecord"));
							mediaObj.setTimeLength(ojoMeida.getInt("mediatimelength"));
							// Only a mark value of exactly 1 counts as marked.
							mediaObj.setMark(ojoMeida.getInt("mark") == 1);
							mediaObj.setMediaSize(ojoMeida.getDouble("mediasize"));
							mediaObj.setServerpath(jsonMedia.getString("serverpath"));
							if (listMedias != null)
								listMedias.add(mediaObj);
						}
					}
				}
			}

			// Measured from t1, so this covers the request and the parsing together.
			LogUtils.i("iquery", "getIQuerys \u89e3\u6790\u63a5\u53e3\u8017\u65f6: "+(System.currentTimeMillis() - t1));
		} catch (Exception e) {
			e.printStackTrace();
			response.append(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 *  根据图斑编号获取最后一次巡查的变化地类
	 *  /isearch/getLastBhdlByTbbh
	 * @return
	 */
	public boolean getLastBhdlByTbbh(String tbbh,String bizid,List<BhdlAndMjBean>bhdls,StringBuffer response) {
		// Expects bhdls to be non-null because it is cleared without a check.
		response.setLength(0);

		bhdls.clear();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
		config.packageName = "land";
		// tbbh and bizid are concatenated as they are, so ("T1","B1") gives "tbbh=T1&bizid=B1",
		// and a null argument becomes the text "null".
		String param = "tbbh="+tbbh+"&bizid="+bizid;
		config.strUrl = "/isearch/getLastBhdlByTbbh" + "?"+param;
		GwJSONObject jsonObj = new GwJSONObject();
		if (!SendToServer_Get_Thread(config, jsonObj, response)) {
			return false;
		}

		try
		{
			// Reads data.f_bhdl.value, a JSON array string turned into BhdlAndMjBean items by
			// fastjson. A missing object at either level, or an empty value, leaves bhdls empty
			// and still returns true.
			JSONObject object = jsonObj.getJSONObject("data");
			if( object != null ) {
				JSONObject bhdlObject = object.getJSONObject("f_bhdl");
				if(bhdlObject != null )
				{
					String str = bhdlObject.getString("value");
					if(!TextUtils.isEmpty(str)){
						List<BhdlAndMjBean> tempList = JSON.parseArray(str, BhdlAndMjBean.class);
						if(CollectionUtil.isNotEmpty(tempList)){
							bhdls.addAll(tempList);
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			response.append(e.getMessage());
			return false;
		}
		return true;
	}


	/**
	 *  /isearch/getLastOutCome
	 * @return
	 */
	public boolean getLastOutComeByTbbh(String bizid,String bsm,StringBuilder outcome, StringBuffer response) {
		// Both buffers are cleared, so outcome holds only this reply's text.
		response.setLength(0);
		outcome.setLength(0);
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
		config.packageName = "land";
		// The query names are bsm and bizid, in that order.
		config.strUrl = "/isearch/getLastOutCome?bsm="+bsm+"&bizid="+bizid;
		GwJSONObject jsonObj = new GwJSONObject();
		if (!SendToServer_Get_Thread(config, jsonObj, response)) {
			return false;
		}

		try
		{
			// The raw "data" value is appended as text; an empty value leaves outcome empty and
			// still returns true.
			String str = jsonObj.getString("data");
			if(!TextUtils.isEmpty(str)){
				outcome.append(str);
			}
		}catch (Exception e){
			e.printStackTrace();
			response.append(e.getMessage());
			return false;
		}
		return true;
	}

	//根据xcid获取巡查任务数据
	public boolean getTaskDataByXcid(String xcid,String bizid,StringBuilder wkt,StringBuffer response) {
		// wkt is cleared first and filled only when the reply carries a non-null "data".
		response.setLength(0);
		wkt.setLength(0);
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
		config.packageName = "land";
		// String.format writes a null xcid or bizid as the text "null".
		config.strUrl = "/isearch/getTaskDataByXcid" + "?"+ String.format("xcid=%s&bizid=%s",xcid,bizid);
		GwJSONObject jsonObj = new GwJSONObject();
		if (!SendToServer_Get_Thread(config, jsonObj, response)) {
			return false;
		}

		try {
			if(!jsonObj.isNull("data") )
			{
				String str = jsonObj.getString("data");
				wkt.append(str);
			}
		}catch (Exception e){
			e.printStackTrace();
			response.append(e.getMessage());
			return false;
		}
		return true;
	}

	//根据xcid获取历史巡查记录形状信息
	public boolean getWktByXcid(String xcid,StringBuffer wkt,StringBuffer response) {
		response.setLength(0);
		wkt.setLength(0);
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
		config.packageName = "land";
		// The xcid is sent as a path segment, not as a query parameter.
		config.strUrl = "/isearch/getWktByXcid" + "/"+xcid;
		GwJSONObject jsonObj = new GwJSONObject();
		if (!SendToServer_Get_Thread(config, jsonObj, response)) {
			return false;
		}

		try {
			// If the three-argument getString gives an empty result, the call ends with true and
			// wkt stays empty.
			String jsonString = jsonObj.getString("data","null","");
			if(TextUtils.isEmpty(jsonString))
				return true;

			JSONObject object = jsonObj.getJSONObject("data");
			// A JSON null wkt is treated like an empty one instead of being read as text. Because
			// get() is used, a reply object with no wkt key throws, and the call returns false.
			String str = object.get("wkt") == JSONObject.NULL ? null : object.getString("wkt");
			if(!TextUtils.isEmpty(str))
			{
				wkt.append(str);
				return true;
			}

			// Fallback: ixcjgn1 is converted by IQueryBean.getImgLocWkt. If that also yields
			// nothing, the method still returns true with wkt empty, so true means the request
			// succeeded, not that a shape was found.
			str = object.getString("ixcjgn1");
			if(!TextUtils.isEmpty(str))
			{
				str = IQueryBean.getImgLocWkt(str);
				if(!TextUtils.isEmpty(str))
				{
					wkt.append(str);
					return true;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			response.append(e.getMessage());
			return false;
		}
		return true;
	}

    /**
     * 根据当前用户、图斑编号查询历史巡查记录
     * @param tbbh 图斑编号
     * @param bizid 上报的业务
     * @param listIQuerys
     * @param response
     * @return
     */
	public boolean getXcHistory(String tbbh,String bizid,List<IQueryBean> listIQuerys, StringBuffer response) {
		response.setLength(0);

		// listIQuerys must be non-null; it is cleared before the request so a failed call leaves
		// it empty.
		listIQuerys.clear();

        GwJSONObject jsonObj = new GwJSONObject();
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
		config.packageName = "land";

		// With no stored user id the default "" is used, which sends "Q_userid_N_EQ=" with no
		// value.
		String uid = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");

        StringBuilder sb_filerParam = new StringBuilder();

            // Example: uid "7", tbbh "T1" and bizid "a, b" build
            // "Q_userid_N_EQ=7;Q_tbbh_S_EQ=T1;(Q_bizids_S_LK=a;QOR_bizids_S_LK=b)".
            sb_filerParam.append("Q_userid_N_EQ=");
            sb_filerParam.append(uid);

            sb_filerParam.append(";");
            sb_filerParam.append("Q_tbbh_S_EQ=");
            sb_filerParam.append(tbbh);

            // The text "null" counts as no bizid. Pieces are trimmed and blank ones skipped, so
            // "a,,b" still yields two clauses.
            if( !TextUtils.isEmpty(bizid) && !"null".equals(bizid) ) {
                StringBuilder temp = new StringBuilder();
                String[] ids = bizid.split(",");
                if (ids != null && ids.length > 0) {
                    for (int i = 0; i < ids.length; ++i) {
                        String id = ids[i];
                        id = id.trim();
						if (TextUtils.isEmpty(id))
							continue;
                        // The first id opens with Q_bizids_S_LK and each later one is prefixed
                        // with QOR_, and the whole group is wrapped in parentheses below.
                        if (temp.length() == 0) {
                            temp.append("Q_bizids_S_LK=");
                            temp.append(id);
                        } else {
                            temp.append(";QOR_bizids_S_LK=");
                            temp.append(id);
                        }
                    }
                }
                if (temp.length() > 0) {
                    sb_filerParam.append(";");
                    sb_filerParam.append("(");
                    sb_filerParam.append(temp);
                    sb_filerParam.append(")");
                }
            }

        // The filter travels in a JSON POST body with a "rests" object, not in the URL.
        JSONObject jsonParam = new JSONObject();

        try {

            jsonParam.put("filterParam", sb_filerParam.toString());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("x-image-process","image/resize,m_fixed,h_100,w_100");
            jsonParam.put("rests", jsonObject);

            config.strUrl = "/isearch/getHistoryTbList";
            config.contentType = "json";
            if (!SendToServer_Post_Thread(config, jsonParam.toString(), jsonObj, response)) {
                return false;
            }
        } catch (JSONException e)
        {
            // A failure while building the body appends the exception's toString and returns
            // before any request.
            response.append(e);
            return false;
        }

        try {
            JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray("content");
            if (jsonArr != null && jsonArr.length() > 0) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonTemp = jsonArr.getJSONObject(i);

                    IQueryBean iQueryBean = new IQueryBean();
                    GwJSONObject ojo = new GwJSONObject(jsonTemp);
                    // Most fields accept either a plain key or an f_-prefixed key. When neither is
                    // present, org.json's getString throws and the whole call returns false.
                    if (jsonTemp.has("xcid"))
                        iQueryBean.xcId = jsonTemp.getString("xcid");
                    else
                        iQueryBean.xcId = jsonTemp.getString("f_xcid");

                    if (jsonTemp.has("lon"))
                        iQueryBean.queryLon = ojo.getDouble("lon");
                    else
                        iQueryBean.queryLon = ojo.getDouble("f_lon");


                    if (jsonTemp.has("lat"))
                        iQueryBean.queryLat = ojo.getDouble("lat");
                    else
                        iQueryBean.queryLat = ojo.getDouble("f_lat");


                    if (jsonTemp.has("cloudqueryid"))
                        iQueryBean.cloudqueryId = jsonTemp.getString("cloudqueryid");
                    else
                        iQueryBean.cloudqueryId = jsonTemp.getString("f_cloudqueryid");


                    // tbbh, wkt, createtime, sdqk and appMediaList have no fallback key, so a
                    // record missing any of them fails the call.
                    iQueryBean.tbbh = jsonTemp.getString("tbbh");

                    if (jsonTemp.has("tbdln1"))
                        iQueryBean.tbdl = jsonTemp.getString("tbdln1");
                    else
                        iQueryBean.tbdl = jsonTemp.getString("f_tbdl_n1");

                    if (jsonTemp.has("location"))
                        iQueryBean.zlwz = jsonTemp.getString("location");
                    else
                        iQueryBean.zlwz = jsonTemp.getString("f_location");


                    if (jsonTemp.has("tbmj"))
                        iQueryBean.tbmj = ojo.getDouble("tbmj");
                    else
                        iQueryBean.tbmj = ojo.getDouble("f_tbmj");


                    if (jsonTemp.has("bizids"))
                        iQueryBean.bizids = jsonTemp.getString("bizids");
                    else
                        iQueryBean.bizids = jsonTemp.getString("f_bizids");


                    if (jsonTemp.has("ixcjgtpd"))
                        iQueryBean.imageUrl = jsonTemp.getString("ixcjgtpd");
                    else
                        iQueryBean.imageUrl = jsonTemp.getString("f_ixcjgtpd");

                    if (jsonTemp.has("ixcjgn1"))
                        iQueryBean.location = jsonTemp.getString("ixcjgn1");
                    else
                        iQueryBean.location = jsonTemp.getString("f_ixcjg_n1");

                    iQueryBean.shape = jsonTemp.getString("wkt");

                    if (jsonTemp.has("mssm"))
                        iQueryBean.mssm = jsonTemp.getString("mssm");
                    else
                        iQueryBean.mssm = jsonTemp.getString("f_mssm");

                    // bhdl is the only field left unset when both of its keys are absent.
                    if (jsonTemp.has("bhdl")) {
                        iQueryBean.bhdl = jsonTemp.getString("bhdl");
                    } else if (jsonTemp.has("f_bhdl")) {
                        iQueryBean.bhdl = jsonTemp.getString("f_bhdl");
                    }

                    String dateString = jsonTemp.getString("createtime");
                    // An empty createtime skips the conversion; otherwise TimeUtil.dateToStamp
                    // converts it with the "yyyy-MM-dd HH:mm:ss" pattern.
                    if( !TextUtils.isEmpty( dateString ))
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        iQueryBean.createTime = TimeUtil.dateToStamp(sdf, dateString);
                    }
                    iQueryBean.sdqk = jsonTemp.getString("sdqk");

                    iQueryBean.state = IQueryStateDef.Finish;

                    JSONArray mediaArr = jsonTemp.getJSONArray("appMediaList");
                    if (mediaArr != null && mediaArr.length() > 0) {
                        for (int j = 0; j < mediaArr.length(); ++j) {
                            JSONObject jsonMedia = mediaArr.getJSONObject(j);
                            GwJSONObject ojoMeida = new GwJSONObject(jsonMedia);
                            Media mediaObj = new Media();
                            // Media from history are flagged as cloud and applied, and are
                            // attached to the bean's own mediaList rather than to a separate list.
                            mediaObj.setCloud(true);
                            mediaObj.setApplied(true);

                            mediaObj.setId(jsonMedia.getString("id"));
                            mediaObj.setGalleryOrDailyTaskId(iQueryBean.xcId);
                            mediaObj.setType(ojoMeida.getInt("type"));
                            mediaObj.setTypeType(ojoMeida.getInt("typetype"));
                            mediaObj.setTime(ojoMeida.getString("time"));
                            mediaObj.setLon(ojoMeida.getDouble("lon"));
                            mediaObj.setLat(ojoMeida.getDouble("lat"));
                            mediaObj.setAzimuth(ojoMeida.getString("azimuth"));
                            mediaObj.setVideorecord(ojoMeida.getString("videorecord"));
                            mediaObj.setTimeLength(ojoMeida.getInt("mediatimelength"));
                            mediaObj.setMark(ojoMeida.getInt("mark") == 1);
                            mediaObj.setMediaSize(ojoMeida.getDouble("mediasize"));
                            mediaObj.setServerpath(ojoMeida.getString("serverpath"));
                            iQueryBean.mediaList.add(mediaObj);

                        }
                    }
                    // The bean is added only after all its media have been read, so a failing
                    // media entry keeps its record out of the list.
                    listIQuerys.add(iQueryBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.append(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * listTaskInfos is not cleared, so results are appended to whatever the caller passed in.
     */
    public boolean getXcTasks(List<LownerConfigInfo> listTaskInfos, StringBuffer response) {
        response.setLength(0);

        GwJSONObject jsonObj = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "land";
        config.contentType = "json";

        // The task type filter is a fixed part of the URL, with no paging parameters.
        config.strUrl = "/task/getPageList?filterParam=Q_type_N_EQ=11";

        if (!SendToServer_Get_Thread(config, jsonObj, response)) {
            return false;
        }

        try {
            JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray("content");
            if (jsonArr != null && jsonArr.length() > 0) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonTemp = jsonArr.getJSONObject(i);

                    GwJSONObject ojo = new GwJSONObject(jsonTemp);

                    // Entries without an originId are skipped; that value becomes lowerId.
                    String originId=ojo.getString("originId");
                    if(TextUtils.isEmpty(originId))
                        continue;

                    LownerConfigInfo lownerTblDetail = new LownerConfigInfo();
                    lownerTblDetail.lowerId =originId;
                    lownerTblDetail.id = StringUtil.getString(ojo.getString("id"), "null", "");
                    lownerTblDetail.configTaskName = StringUtil.getString(ojo.getString("taskname"), "null", "");
                    lownerTblDetail.setState(ojo.getInt("state"));
                    lownerTblDetail.setMgcd(ojo.getInt("mgcd"));
                    lownerTblDetail.classId=ojo.getString("ywly");
                    lownerTblDetail.remark=ojo.getString("remark");
                    // level is converted from its string form, with -1 passed to StringUtil.getInt
                    // as the fallback.
                    lownerTblDetail.level= StringUtil.getInt(ojo.getString("level"),-1);
                    listTaskInfos.add(lownerTblDetail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The prefix separates these errors from those of the other calls that share the
            // response buffer.
            response.append("getTaskInfos error: ");
            response.append(e.getMessage());
            return false;
        }
        return true;
    }

	/**
	 * Uses the same endpoint and body as getXcHistory but without the current-user clause, for
	 * example "Q_tbbh_S_EQ=T1;(Q_bizids_S_LK=a)".
	 */
	public boolean getXcTbHistory(String tbbh, String bizid, List<IQueryBean> listIQuerys, StringBuffer response) {
		response.setLength(0);
		listIQuerys.clear();

		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
		config.packageName = "land";
		GwJSONObject jsonObj = new GwJSONObject();

		StringBuilder sb_filerParam = new StringBuilder();
		sb_filerParam.append("Q_tbbh_S_EQ=");
		sb_filerParam.append(tbbh);

		if (!TextUtils.isEmpty(bizid) && !"null".equals(bizid)) {
			StringBuilder temp = new StringBuilder();
			String[] ids = bizid.split(",");
			if (ids != null && ids.length > 0) {
				for (int i = 0; i < ids.length; ++i) {
					String id = ids[i];
					id = id.trim();
					if (TextUtils.isEmpty(id))
						continue;

					if (temp.length() == 0) {
						temp.append("Q_bizids_S_LK=");
						temp.append(id);
					} else {
						temp.append(";QOR_bizids_S_LK=");
						temp.append(id);
					}
				}
			}
			if (temp.length() > 0) {
				sb_filerParam.append(";");
				sb_filerParam.append("(");
				sb_filerParam.append(temp);
				sb_filerParam.append(")");
			}
		}
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("filterParam", sb_filerParam.toString());

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("x-image-process", "image/resize,m_fixed,h_100,w_100");
			jsonParam.put("rests", jsonObject);

			config.strUrl = "/isearch/getHistoryTbList";
			config.contentType = "json";
			if (!SendToServer_Post_Thread(config, jsonParam.toString(), jsonObj, response)) {
				return false;
			}
		} catch (JSONException e) {
			response.append(e);
		}
		try {
			JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray("content");
			if (jsonArr != null && jsonArr.length() > 0) {
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jsonTemp = jsonArr.getJSONObject(i);
					GwJSONObject ojo = new GwJSONObject(jsonTemp);
					IQueryBean iQueryBean = new IQueryBean();

					// Same plain-or-f_ key fallback as getXcHistory. This variant reads no media
					// but also requires the zghfxx and rname keys.
					iQueryBean.xcId = (jsonTemp.has("xcid")) ? jsonTemp.getString("xcid") : jsonTemp.getString("f_xcid");
					iQueryBean.queryLon = (jsonTemp.has("lon")) ? ojo.getDouble("lon") : ojo.getDouble("f_lon");
					iQueryBean.queryLat = (jsonTemp.has("lat")) ? ojo.getDouble("lat") : ojo.getDouble("f_lat");
					iQueryBean.cloudqueryId = (jsonTemp.has("cloudqueryid")) ? jsonTemp.getString("cloudqueryid") : jsonTemp.getString("f_cloudqueryid");
					iQueryBean.tbbh = jsonTemp.getString("tbbh");
					iQueryBean.tbdl = (jsonTemp.has("tbdln1")) ? jsonTemp.getString("tbdln1") : jsonTemp.getString("f_tbdl_n1");
					iQueryBean.zlwz = (jsonTemp.has("location")) ? jsonTemp.getString("location") : jsonTemp.getString("f_location");
					iQueryBean.tbmj = (jsonTemp.has("tbmj")) ? ojo.getDouble("tbmj") : ojo.getDouble("f_tbmj");
					iQueryBean.bizids = (jsonTemp.has("bizids")) ? jsonTemp.getString("bizids") : jsonTemp.getString("f_bizids");
					iQueryBean.imageUrl = (jsonTemp.has("ixcjgtpd")) ? jsonTemp.getString("ixcjgtpd") : jsonTemp.getString("f_ixcjgtpd");
					iQueryBean.location = jsonTemp.has("ixcjgn1") ? jsonTemp.getString("ixcjgn1") : jsonTemp.getString("f_ixcjg_n1");
					iQueryBean.shape = jsonTemp.getString("wkt");
					iQueryBean.mssm = (jsonTemp.has("mssm")) ? jsonTemp.getString("mssm") : jsonTemp.getString("f_mssm");

					if (jsonTemp.has("bhdl")) {
						iQueryBean.bhdl = jsonTemp.getString("bhdl");
					} else if (jsonTemp.has("f_bhdl")) {
						iQueryBean.bhdl = jsonTemp.getString("f_bhdl");
					}

					iQueryBean.zghfxx = jsonTemp.getString("zghfxx");
					iQueryBean.rname = jsonTemp.getString("rname");
					String createtime = jsonTemp.getString("createtime");
					if(!TextUtils.isEmpty(createtime))
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						iQueryBean.createTime = TimeUtil.dateToStamp(sdf, createtime);
					}

					iQueryBean.sdqk = jsonTemp.getString("sdqk");
					iQueryBean.state = IQueryStateDef.Finish;
					listIQuerys.add(iQueryBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			response.append(e.getMessage());
			return false;
		}
		return true;
	}

    public boolean pushIQueryDetail( IQueryBean iQueryBean,String uploadParam,PubDef.GwMessage message,StringBuffer response)
	{
		// A null bean appends an explanatory text and returns false without sending.
		response.setLength(0);
    	if( iQueryBean != null )
		{
            GwJSONObject jsonObj = new GwJSONObject();
			NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
			config.packageName = "land";
			// This upload gets 15-second connect and read timeouts.
			config.iConnTimeOut = 15000;
			config.iReadTimeOut = 15000;
			config.contentType = "json";

            // The body comes from the bean itself, with uploadParam and a null second argument.
            String param = iQueryBean.getPushJsonString(uploadParam,null);
            config.strUrl = "/isearch/pushOnePatrolTb";
            if (SendToServer_Post_Thread(config, param, jsonObj, response)) {
                // With no message object the reply is not read, and success depends only on the
                // POST.
                if (message == null)
                    return true;

                try {
                    // "data" must be an array. Each element overwrites the same message fields, so
                    // when there are several elements the last one wins.
                    JSONArray jsonArr = jsonObj.getJSONArray("data");
                    if (jsonArr != null && jsonArr.length() > 0) {
                        for(int j=0; j<jsonArr.length(); ++j )
						{
							JSONObject json = jsonArr.getJSONObject(j);
							GwJSONObject ojo = new GwJSONObject(json);
							message.id = ojo.getString("id", "null", "");
							if(ojo.has("bizid"))
                                message.bizId = ojo.getString("bizid", "null", "");
                            else if(ojo.has("bizId"))
                                message.bizId = ojo.getString("bizId", "null", "");
                            message.title = ojo.getString("title", "null", "");
							message.content = ojo.getString("content", "null", "");
							message.time = ojo.getString("senddate", "null", "");
							// type is always set to 3, whatever the reply contains.
							message.type = 3;
							message.data = ojo.getString("data", "null", "");
							message.action = ojo.getInt("action");
							message.count = ojo.getInt("count");
							message.taskMode = ojo.getInt("taskmode");
							// isUpdate is true for the update and summary actions, and also for an
							// assign action in MODE_RL.
							message.isUpdate = ((message.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE) ||
									(message.action == PubDef.ReformTaskMessageAction.ACTION_SUMMARY));
							//任务下发且为MODE_RL模式时也视为更新
							if (message.action ==PubDef.ReformTaskMessageAction.ACTION_ASSIGN
									&& message.taskMode == TaskMode.MODE_RL) {
								message.isUpdate = true;

							}
							message.areaCode = ojo.getString("xzqdmsys", "null", "");
							// A count of 0 is raised to 1, so the message always reports at least
							// one item.
							if (message.count == 0) {
								message.count = 1;
							}
						}
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response.append("pushIQueryDetail error: ");
                    response.append(e.getMessage());
                    return false;
                }
                return true;
            }
        }else{
    		response.append("pushIQueryDetail iQueryBean is null");
		}
    	return false;
    }


	/**
	 * Posts the same upload as pushIQueryDetail, but appends the raw "data" text to result, which
	 * is not cleared first, instead of filling a message.
	 */
	public boolean pushIQueryDetailNew( IQueryBean iQueryBean,String uploadParam,StringBuffer result,StringBuffer response)
	{
		response.setLength(0);
		if( iQueryBean != null )
		{
			GwJSONObject jsonObj = new GwJSONObject();
			NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
			config.packageName = "land";
			config.iConnTimeOut = 15000;
			config.iReadTimeOut = 15000;
			config.contentType = "json";

			String param = iQueryBean.getPushJsonString(uploadParam,null);
			config.strUrl = "/isearch/pushOnePatrolTb";
			if (SendToServer_Post_Thread(config, param, jsonObj, response)) {
				try {
					String temp = jsonObj.getString("data");
					result.append(temp);
				} catch (Exception e) {
					e.printStackTrace();
					response.append("pushIQueryDetailNew error: ");
					response.append(e.getMessage());
					return false;
				}
				return true;
			}
		}else{
			response.append("pushIQueryDetail iQueryBean is null");
		}
		return false;
	}

    public boolean updateIQueryDetailInBiz( IQueryBean iQueryBean,String pushIQueryParams,String response_xc,StringBuffer response)
    {
        response.setLength(0);
        if( iQueryBean != null )
        {
            GwJSONObject jsonObj = new GwJSONObject();
            NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
            config.packageName = "land";
            config.contentType = "json";

            // Unlike the push calls, the body also carries response_xc; the reply is not parsed
            // beyond the send result.
            String param = iQueryBean.getPushJsonString(pushIQueryParams,response_xc);
            config.strUrl = "/iSearchCloudQuery/updateTbProperties.action";
            return SendToServer_Post_Thread(config, param, jsonObj, response);
        }else{
            response.append("updateIQueryDetailInBiz iQueryBean is null");
        }
        return false;
    }

	/**
	 * 更新巡查图斑业务自定义属性
	 */
	//updateTbProperties.action
	public boolean updateXcProperties(IQueryBean iQueryBean,String pushIQueryParams,String response_xc,StringBuffer response)
	{
		response.setLength(0);
		NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
		config.packageName = "land";
		config.contentType = "json";

		config.strUrl = "/iSearchCloudQuery/updateTbProperties.action";
		// The record is identified by requestId, not by xcId.
		String id = iQueryBean.requestId;
		String desc= iQueryBean.mssm;
		String typeChanged = iQueryBean.bhdl;

		String dlbmSet = null;
		int typeIsChanged = 0;
		// A non-blank bhdl sets typeChanged=1. Only the first array element is used, and its code
		// and mj are renamed, so [{"code":"0101","mj":12.5}] becomes {"dlbm":"0101","mj":12.5}.
		if(!StringUtils.isBlank(typeChanged)){
			typeIsChanged = 1;
			com.alibaba.fastjson.JSONArray array = JSON.parseArray(typeChanged);
			com.alibaba.fastjson.JSONObject item = array.getJSONObject(0);
			String dlbmNew = item.getString("code");
			Double mj = item.getDouble("mj");

			com.alibaba.fastjson.JSONObject object =  new com.alibaba.fastjson.JSONObject();
			object.put("dlbm", dlbmNew);
			object.put("mj", mj);
			typeChanged = object.toJSONString();
			dlbmSet = typeChanged;
		}

		// The body is form-style text, such as "id=R1&description=...&typeChanged=0"; only the
		// description is URL-encoded, and a null mssm becomes the text "null".
		String parms = String.format(Locale.getDefault(),"id=%s&description=%s",id,encodeParam(desc));
		parms += ("&typeChanged="+typeIsChanged);

		// typeChangedInfo is added only when a changed type was found above.
		if( !StringUtils.isBlank(dlbmSet))
			parms += ("&typeChangedInfo="+dlbmSet);

		// The reply goes into a throwaway object, so the result is only the POST outcome.
		return SendToServer_Post_Thread(config, parms, new GwJSONObject(), response);
	}
}
