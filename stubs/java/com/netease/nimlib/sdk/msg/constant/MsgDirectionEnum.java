// Stand-in for the NetEase IM SDK message directions.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
