// Stand-in for the NetEase IM SDK message attachment.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
