package com.lanlanix.device;

import java.util.UUID;

/**
* @describe ble配置类
*/
public interface BleConfig {

    /**
    * @return BLE扫描超时时间
    */
    long getTimeout();

    /**
    * @return BLE读服务
    */
    UUID getReadService();

    /**
    * @return BLE写服务
    */
    UUID getWriteService();


    /**
     * @return BLE发现服务
     */
    UUID getClientConfig();

    /**
    * @return BLE读特征
    */
    UUID getReadCharacteristic();

    /**
    * @return BLE写特征
    */
    UUID getWriteCharacteristic();

    /**
    * @return 最大传输单元
    */
    int getMtu();
}
