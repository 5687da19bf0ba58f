/*
 * Converts location objects from several sources into GwLocation and tags each with its
 * GwLocSource. Lanlanix and China Mobile device fixes also get a fix-quality code mapped into
 * GwFixStatus. The Baidu and AMap converters convert their coordinates from GCJ-02 to WGS-84 and
 * write the result onto the GwLocation. Helper methods map the Lanlanix device type and the two
 * vendors' fix codes.
 */
package com.garralin.cloudquery_leader.location;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.garratec.rtkprocess.LocationRes;
import com.garralin.cloudquery_leader.location.precise.CmLocation;
import com.garralin.cloudquery_leader.location.precise.GwLocDeviceType;
import com.garralin.cloudquery_leader.location.precise.GwLocSource;
import com.garralin.cloudquery_leader.util.blocation.CoordinateBean;
import com.garralin.cloudquery_leader.util.blocation.PositionConvertUtil;
import com.lanlanix.device.bean.WLocation;
import com.lanlanix.device.uitl.DeviceType;

public class GwLocTransformer {
    /**
     * 将WLocation转换为GwLocation
     * @param wLocation
     * @return
     */
    public static GwLocation fromLanlanixLocation(WLocation wLocation){
        GwLocation gwLocation = new GwLocation(wLocation);
        gwLocation.setSource(GwLocSource.BeidouProbe);
        // Any Lanlanix fix status other than 1, 2, 4 or 5 becomes STATUS_CANNOT_LOC.
        gwLocation.setFixstatus(getGwFixStatusFromWLocFixStatus(wLocation.getFixStatus()));
        return gwLocation;
    }

    /**
     * 将CmLocation转换为GwLocation
     * @param cmLocation
     * @return
     */
    public static GwLocation fromCMLocation(CmLocation cmLocation){
        GwLocation gwLocation = new GwLocation(cmLocation);
        // The source is always ChinaMobile_Device, and the fix code is mapped so that, for
        // example, 2 becomes STATUS_CHAFEN.
        gwLocation.setSource(GwLocSource.ChinaMobile_Device);
        gwLocation.setFixstatus(getGwFixStatusFromCmFixStatus(cmLocation.getFix()));
        return gwLocation;
    }

    /**
     * 将LocationRes转换为GwLocation
     * @param locationRes
     * @return
     */
    public static GwLocation fromCMAlgorithmLocation(LocationRes locationRes){
        new Location("");
        throw null;
    }

    /**
     * 将百度的location转换为GwLocation
     * @param bdLocation
     * @return
     */
    public static GwLocation fromBaiduLocation(BDLocation bdLocation){
        // The Location is built field by field: the Baidu network location type becomes the
        // provider name, and the radius becomes the accuracy. Latitude and longitude are not
        // copied here; they are set on the GwLocation below after conversion.
        Location location = new Location(bdLocation.getNetworkLocationType());
        location.setAltitude(bdLocation.getAltitude());
        location.setAccuracy(bdLocation.getRadius());
        location.setTime(bdLocation.getTime());
        location.setSpeed(bdLocation.getSpeed());
        location.setExtras(bdLocation.getExtraInfo());
        GwLocation gwLocation = new GwLocation(location);
        // The conversion takes latitude first and longitude second, and the result's longitude and
        // latitude replace whatever the GwLocation held.
        CoordinateBean bean = PositionConvertUtil.INSTANCE.gcj02ToWgs84(bdLocation.getLatitude(), bdLocation.getLongitude());
        gwLocation.setLongitude(bean.getLongitude());
        gwLocation.setLatitude(bean.getLatitude());
        gwLocation.setSource(GwLocSource.Baidu);
        return gwLocation;
    }

    /**
     * 将高德的AMapLocation转换为GwLocation
     * @param amapLocation
     * @return
     */
    public static GwLocation fromAMapLocation(AMapLocation amapLocation){
        // The GwLocation copies from the AMapLocation first, then its coordinates are replaced by
        // the converted WGS-84 pair, so the original GCJ-02 values are not kept.
        GwLocation gwLocation = new GwLocation(amapLocation);
        CoordinateBean bean = PositionConvertUtil.INSTANCE.gcj02ToWgs84(amapLocation.getLatitude(), amapLocation.getLongitude());
        gwLocation.setLongitude(bean.getLongitude());
        gwLocation.setLatitude(bean.getLatitude());
        gwLocation.setSource(GwLocSource.Gaode);
        return gwLocation;
    }

    /**
     * 获取DeviceType对应的GwLocDeviceType
     * @param deviceType
     * @return
     */
    public static GwLocDeviceType getFromWDeviceType(DeviceType deviceType){
        // Switching on a null deviceType throws NullPointerException. Any enum constant other than
        // the three listed returns null, so callers must handle a null result.
        switch (deviceType) {
            case BLUETOOTH:
                return GwLocDeviceType.Bluetooth;
            case BLE:
                return GwLocDeviceType.Ble;
            case USB:
                return GwLocDeviceType.Usb;
        }
        return null;
    }

    /**
     * woncan的定位状态转换为wm的定位状态
     * @param wfs
     * @return
     */
    public static int getGwFixStatusFromWLocFixStatus(int wfs){
        // Starting from STATUS_CANNOT_LOC means any code not listed keeps 0. Each listed code maps
        // onto a constant of the same value, for example 4 gives STATUS_FIX, which is 4, so the
        // mapping only collapses unknown codes to 0.
        int fs = GwFixStatus.STATUS_CANNOT_LOC;
        switch (wfs) {
            case 1:
                fs = GwFixStatus.STATUS_SINGLE;
                break;
            case 2:
                fs = GwFixStatus.STATUS_CHAFEN;
                break;
            case 4:
                fs = GwFixStatus.STATUS_FIX;
                break;
            case 5:
                fs = GwFixStatus.STATUS_FUDIAN;
                break;
            default:
                break;

        }
        return fs;
    }

    /**
     * 中移的定位状态转换为wm的定位状态
     * @param vrsFixStatus
     * @return
     */
    public static int getGwFixStatusFromCmFixStatus(int vrsFixStatus){
        // Same mapping as the Lanlanix one: unknown values, e.g. 3, give STATUS_CANNOT_LOC.
        int fs = GwFixStatus.STATUS_CANNOT_LOC;
        switch (vrsFixStatus) {
            case 1:
                fs = GwFixStatus.STATUS_SINGLE;
                break;
            case 2:
                fs = GwFixStatus.STATUS_CHAFEN;
                break;
            case 4:
                fs = GwFixStatus.STATUS_FIX;
                break;
            case 5:
                fs = GwFixStatus.STATUS_FUDIAN;
                break;
        }
        return fs;
    }

}
