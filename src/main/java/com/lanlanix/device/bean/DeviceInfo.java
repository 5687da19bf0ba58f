/*
 * Immutable holder for the identity strings a device reports: brand code, model, firmware and
 * hardware versions, serial number and Chinese and English product names. Values are fixed in the
 * constructor, read back through getters, and summarised on one line by toString.
 */
package com.lanlanix.device.bean;

/**
* @describe 设备信息
*/
public class DeviceInfo {

    /**
     * 设备品牌编码
     */
    private final String deviceID;
    /**
     * 型号，第 7 位为机型编号
     */
    private final String model;
    private final String firmwareVersion;
    private final String hardwareVersion;
    private final String serialNumber;
    private final String productNameZH;
    private final String productNameEN;

    /**
     * Takes the seven strings positionally in field order; nothing is checked, so nulls or empty
     * strings pass straight through to the getters.
     */
    public DeviceInfo(String deviceID, String model, String firmwareVersion, String hardwareVersion,
                      String serialNumber, String productNameZH, String productNameEN) {
        this.deviceID = deviceID;
        this.model = model;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.serialNumber = serialNumber;
        this.productNameZH = productNameZH;
        this.productNameEN = productNameEN;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getModel() {
        return model;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getProductNameZH() {
        return productNameZH;
    }

    @Override
    public String toString() {
        // Lists brand code, model, serial number labelled SN, firmware and hardware, leaving out
        // both product names; a null field prints as the text null.
        return "DeviceInfo{deviceID=" + deviceID + ", model=" + model + ", SN=" + serialNumber
                + ", firmware=" + firmwareVersion + ", hardware=" + hardwareVersion + "}";
    }
}
