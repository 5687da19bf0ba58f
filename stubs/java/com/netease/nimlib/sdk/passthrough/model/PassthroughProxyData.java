// Stand-in for the NetEase IM SDK passthrough request data: zone, path, method, header and body.
package com.netease.nimlib.sdk.passthrough.model;

public class PassthroughProxyData {

    private final String zone;
    private final String path;
    private final int method;
    private final String header;
    private final String body;

    public PassthroughProxyData(String zone, String path, int method, String header, String body) {
        this.zone = zone;
        this.path = path;
        this.method = method;
        this.header = header;
        this.body = body;
    }
}
