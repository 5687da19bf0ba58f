/*
 * Extends Android's Location with receiver values (fix status, satellite counts, geoid separation,
 * differential age, DOP figures, UTC string, battery level, accelerometer and gyroscope triples)
 * held in mutable fields. Setters fill an instance field by field. The copy constructor snapshots
 * everything, including the two sensor arrays, so the copy can be read on another thread while the
 * original keeps changing.
 */
package com.lanlanix.device.bean;

import android.location.Location;

/**
* @describe 设备定位结果，在系统 Location 上加上解算状态、卫星数和设备传感器数据
*/
public class WLocation extends Location {

    /**
     * 解算状态，同 GGA 质量指示：0 无效，1 单点，2 差分，4 固定解，5 浮点解
     */
    private int fixStatus;
    private int nSatsInUse;
    private int nSatsInView;
    /**
     * 大地水准面差距（米）
     */
    private float altitudeCorr;
    /**
     * 差分龄期（秒）
     */
    private float diffAge;
    /**
     * Boxed Double, so each DOP stays null until its setter is called.
     */
    private Double hdop;
    private Double vdop;
    private Double pdop;
    /**
     * UTC 时间 hhmmss.ss
     */
    private String utc;
    /**
     * 电量
     */
    private int power;
    /**
     * 加速度计 xyz
     */
    private final float[] accXYZ = new float[3];
    /**
     * 陀螺仪 xyz
     */
    private final float[] palXYZ = new float[3];

    public WLocation(String provider) {
        super(provider);
    }

    /**
     * 复制一份定位结果，交给别的线程读取
     */
    public WLocation(WLocation location) {
        // super(location) copies the Location fields; the lines below copy the subclass fields
        // that Location's copy constructor does not know about.
        super(location);
        fixStatus = location.fixStatus;
        nSatsInUse = location.nSatsInUse;
        nSatsInView = location.nSatsInView;
        altitudeCorr = location.altitudeCorr;
        diffAge = location.diffAge;
        hdop = location.hdop;
        vdop = location.vdop;
        pdop = location.pdop;
        utc = location.utc;
        power = location.power;
        // The sensor arrays are final and owned by each instance, so values are copied element by
        // element instead of sharing the source array.
        System.arraycopy(location.accXYZ, 0, accXYZ, 0, accXYZ.length);
        System.arraycopy(location.palXYZ, 0, palXYZ, 0, palXYZ.length);
    }

    public int getFixStatus() {
        return fixStatus;
    }

    public void setFixStatus(int fixStatus) {
        this.fixStatus = fixStatus;
    }

    public int getNSatsInUse() {
        return nSatsInUse;
    }

    public void setNSatsInUse(int nSatsInUse) {
        this.nSatsInUse = nSatsInUse;
    }

    public int getNSatsInView() {
        return nSatsInView;
    }

    public void setNSatsInView(int nSatsInView) {
        this.nSatsInView = nSatsInView;
    }

    public void setAltitudeCorr(float altitudeCorr) {
        this.altitudeCorr = altitudeCorr;
    }

    public void setDiffAge(float diffAge) {
        this.diffAge = diffAge;
    }

    public void setHDOP(Double hdop) {
        this.hdop = hdop;
    }

    public void setVDOP(Double vdop) {
        this.vdop = vdop;
    }

    public void setPDOP(Double pdop) {
        this.pdop = pdop;
    }

    public void setUtc(String utc) {
        this.utc = utc;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    /**
     * 垂直精度，写入 Location 的垂直精度
     */
    public void setMVerticalAccuracy(float verticalAccuracy) {
        // Stored through Location.setVerticalAccuracyMeters, an API level 26 method, so
        // getVerticalAccuracyMeters and hasVerticalAccuracy see it.
        setVerticalAccuracyMeters(verticalAccuracy);
    }

    /**
     * Returns the live array, not a copy; callers set or change the three values by writing into
     * it.
     */
    public float[] getAccXYZ() {
        return accXYZ;
    }

    public float[] getPalXYZ() {
        return palXYZ;
    }
}
