/*
 * Callbacks for a positioning source: new locations, connection with source, link type and name,
 * end of discovery, and disconnection.
 */
package com.garralin.cloudquery_leader.location.precise;

import com.garralin.cloudquery_leader.location.GwLocation;

public interface GwLocListener {
    void onGetLocation(GwLocation gwLocation);

    void onConnected(GwLocSource source, GwLocDeviceType type, String name);

    void onDiscoveryFinish();

    void onDisconnect(GwLocSource source, GwLocDeviceType type);
}
