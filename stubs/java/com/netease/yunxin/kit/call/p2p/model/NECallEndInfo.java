// Stand-in for the NetEase call kit end-of-call report (reason code and message).
package com.netease.yunxin.kit.call.p2p.model;

public class NECallEndInfo {

    public final int reasonCode;
    public final String message;

    public NECallEndInfo(int reasonCode, String message) {
        this.reasonCode = reasonCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "NECallEndInfo{reasonCode=" + reasonCode + ", message='" + message + "'}";
    }
}
