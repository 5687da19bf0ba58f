package com.lanlanix.device

import java.util.UUID

/***********************************************************
 * * @desc : ble配置信息
 *
 ************************************************************/
class GattUuidConfig: BleConfig {
    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor UUID.
     */
    override val client by lazy { UUID.fromString("00002902-0000-1000-8000-00805f9b34fb") }
    override val readService: UUID by lazy { UUID.fromString("632e5f96-10f1-4f85-ac60-2ee994b803b4") }
    override val readCharacteristic: UUID by lazy { UUID.fromString("632e5f97-10f1-4f85-ac60-2ee994b803b4") }
    /**
     * Reads and writes use the same service; only the characteristic UUIDs differ.
     */
    override val writeService: UUID by lazy { UUID.fromString("632e5f96-10f1-4f85-ac60-2ee994b803b4") }
    private val writeCharacteristic: UUID by lazy { java.util.UUID.fromString("632e5f98-10f1-4f85-ac60-2ee994b803b4") }

    override fun getPacketSize(): Int {
        return 210
    }

    override fun getTimeoutMillis(): Long {
        return 160L
    }

}
