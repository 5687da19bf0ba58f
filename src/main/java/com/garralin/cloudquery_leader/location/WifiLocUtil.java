/*
 * Finds an approximate device position from mobile-cell identifiers or a Wi-Fi MAC through an HTTP
 * lookup. getCellInfo reads the operator and current cell from TelephonyManager into
 * caller-supplied StringBuffers, and those strings feed getLocationByCell. Both lookup methods
 * embed a lookup URL inside a JSON body and post it to a fixed relay endpoint, then copy lon, lat
 * and radius from the JSON reply into the caller's Location. Each method clears its output buffers
 * first and returns false with the error text in msg when anything fails.
 */
package com.garralin.cloudquery_leader.location;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.util.NetworkUtil;

import java.util.List;

import org.json.JSONObject;

public class WifiLocUtil {
    /**
     * Host and port of the relay that both lookups post to, at path /uis/rest/transform/ts.
     */
    private static final String IP = "203.0.113.10";
    private static final String PORT = "8067";

    public static boolean getCellInfo(Context context,
                                      StringBuffer mcc,
                                      StringBuffer mnc,
                                      StringBuffer lac,
                                      StringBuffer ci,
                                      StringBuffer msg) {
        mcc.setLength(0);
        mnc.setLength(0);
        lac.setLength(0);
        ci.setLength(0);
        msg.setLength(0);
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperator();
        // With no operator string, fixed default codes are used instead of failing.
        if (operator == null || operator.length() == 0) {
            mcc.append("460");
            mnc.append("0");
        }
        else {
            // The operator string is MCC then MNC, the first three characters being the MCC:
            // "12345" gives mcc "123" and mnc "45".
            mcc.append(operator.substring(0, 3));
            mnc.append(operator.substring(3));
        }

        try {
            CellLocation cellLocation = tm.getCellLocation();
            if (cellLocation instanceof GsmCellLocation) { // 中国移动和中国联通获取LAC、CID的方式
                GsmCellLocation location = (GsmCellLocation) cellLocation;
                int nLac = location.getLac();
                int nCid = location.getCid();
                lac.append(nLac);
                ci.append(nCid);

            } else if (cellLocation instanceof CdmaCellLocation) { // 中国电信获取LAC、CID的方式
                CdmaCellLocation location = (CdmaCellLocation) cellLocation;
                int nLac = location.getNetworkId();
                int nCid = location.getBaseStationId();
                int nMnc = location.getSystemId();
                lac.append(nLac);
                ci.append(nCid);
                mnc.setLength(0);
                mnc.append(nMnc);
            }

            // Also returns true when the cell is neither GSM nor CDMA, or when none is returned;
            // lac and ci are then left empty.
            return true;
        }catch (Exception ex) {
            msg.append(ex.getMessage());
            return false;
        }
    }

    public static boolean getLocationByCell(String mcc,
                                            String mnc,
                                            String lac,
                                            String ci,
                                            Location location,
                                            StringBuffer msg) {

        msg.setLength(0);
        NetworkUtil.HttpConfig cfg = new NetworkUtil.HttpConfig();
        cfg.header.put("Content-Type","application/json; charset=utf-8");

        // This URL is not fetched here; it is wrapped as the "url" field of the JSON body, and the
        // parameter values are inserted without escaping.
        String url = "http://api.cellocation.com:81/cell/?mcc=%s&mnc=%s&lac=%s&ci=%s&output=json";
        url = String.format(url, mcc, mnc, lac, ci);
        String content = "{\"url\":\"%s\"}";
        content = String.format(content,url);
        cfg.isFullUrl = true;
        cfg.strUrl = String.format("http://%s:%s/uis/rest/transform/ts", IP, PORT);
        StringBuffer rtn = new StringBuffer();
        // On a send failure the method returns false with msg as left by the sender.
        if (!NetworkUtil.SendToServer_Post_Thread(cfg, content, rtn, SurveyLogic.MAP_SESSION, msg)) {
            return false;
        }
        Log.i("haha", "getLocationByCell: " + rtn.toString());
        try {
            JSONObject obj = new JSONObject(rtn.toString());
            // A reply must carry errcode 0 plus lon, lat and radius; a missing key throws
            // JSONException, which the catch turns into false with its message.
            int nErrCode = obj.getInt("errcode");
            if (nErrCode != 0) {
                msg.append("查询位置失败");
                return false;
            }
            double dbLon = obj.getDouble("lon");
            double dbLat = obj.getDouble("lat");
            // The lookup radius becomes the Location's accuracy; other fields of the Location are
            // left as they were.
            float acc = (float)(obj.getDouble("radius"));
            location.setLongitude(dbLon);
            location.setLatitude(dbLat);
            location.setAccuracy(acc);
            return true;
        }catch (Exception e) {
            msg.append(e.getMessage());
            return false;
        }
    }

    public static boolean getLocationByWifi(String ch,
                                            Location location,
                                            StringBuffer msg) {
        msg.setLength(0);
        NetworkUtil.HttpConfig cfg = new NetworkUtil.HttpConfig();
        cfg.header.put("Content-Type","application/json; charset=utf-8");

        // Same relay scheme as the cell lookup, keyed only by the MAC string passed in ch.
        String url = "http://api.cellocation.com:81/wifi/?mac=%s&output=json";
        url = String.format(url,ch);
        String content = "{\"url\":\"%s\"}";
        content = String.format(content,url);
        cfg.isFullUrl = true;
        cfg.strUrl = String.format("http://%s:%s/uis/rest/transform/ts", IP, PORT);
        StringBuffer rtn = new StringBuffer();
        if (!NetworkUtil.SendToServer_Post_Thread(cfg, content, rtn, SurveyLogic.MAP_SESSION, msg)) {
            return false;
        }
        Log.i("haha", "getLocationByWifi: " + rtn.toString());
        try {
            JSONObject obj = new JSONObject(rtn.toString());
            int nErrCode = obj.getInt("errcode");
            if (nErrCode != 0) {
                msg.append("查询位置失败");
                return false;
            }
            double dbLon = obj.getDouble("lon");
            double dbLat = obj.getDouble("lat");
            float acc = (float)(obj.getDouble("radius"));
            location.setLongitude(dbLon);
            location.setLatitude(dbLat);
            location.setAccuracy(acc);
            return true;
        }catch (Exception e) {
            msg.append(e.getMessage());
            return false;
        }
    }

    /**
     * Returns the results of the most recent scan; no new scan is started here.
     */
    public static List<ScanResult> getNearWifi(Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return wm.getScanResults();
    }
}
