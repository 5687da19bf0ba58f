/*
 * Supplies fixed BLE identifiers and write pacing to code that takes a BleConfig: a client config
 * descriptor, separate read and write characteristics, and a chunk size and delay for writes.
 */
package com.lanlanix.device

import java.util.UUID

/***********************************************************
 * * @desc : ble配置信息
 *
 ************************************************************/
class GattUuidConfig: BleConfig {
    override fun getClientConfig(): UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    override fun getReadService(): UUID = UUID.fromString("632e5f96-10f1-4f85-ac60-2ee994b803b4")
    override fun getReadCharacteristic(): UUID = UUID.fromString("632e5f97-10f1-4f85-ac60-2ee994b803b4")
    /**
     * This is the same service as getReadService; only the characteristics differ.
     */
    override fun getWriteService(): UUID = UUID.fromString("632e5f96-10f1-4f85-ac60-2ee994b803b4")
    override fun getWriteCharacteristic(): UUID = java.util.UUID.fromString("632e5f98-10f1-4f85-ac60-2ee994b803b4")

    /**
     * 每次写入设备的最大字节数
     */
    override fun getMtu(): Int {
        return 210
    }

    /**
     * 两次写入之间的间隔（毫秒）
     */
    override fun getTimeout(): Long {
        return 160L
    }

}
