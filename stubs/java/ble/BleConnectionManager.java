// Stand-in for the fused-positioning terminal's BLE connection manager. No such terminal is
// reached here, so it never reports a connection.
package ble;

public class BleConnectionManager {

    private static final BleConnectionManager INSTANCE = new BleConnectionManager();

    private boolean connected;

    public static BleConnectionManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return connected;
    }
}
