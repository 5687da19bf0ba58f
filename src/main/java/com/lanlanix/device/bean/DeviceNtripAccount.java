/*
 * Immutable NTRIP account record holding caster address, port, username, password, mount point and
 * a coordinate system index, each set once by the constructor.
 */
package com.lanlanix.device.bean;

/**
* @describe 设备差分账号
*/
public class DeviceNtripAccount {

    private final String ip;
    private final int port;
    private final String username;
    private final String password;
    private final String mountPoint;
    /**
     * 坐标系，CoordinateSystem 的序号
     */
    private final int coordinateSystem;

    /**
     * Arguments are stored as given with no range check, so a port outside 0 to 65535 is kept
     * unchanged.
     */
    public DeviceNtripAccount(String ip, int port, String username, String password, String mountPoint,
                              int coordinateSystem) {
        this.ip = ip;
        this.port = port;
        this.username = username;
        this.password = password;
        this.mountPoint = mountPoint;
        this.coordinateSystem = coordinateSystem;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getMountPoint() {
        return mountPoint;
    }
}
