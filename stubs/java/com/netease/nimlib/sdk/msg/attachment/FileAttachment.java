// Stand-in for the NetEase IM SDK file attachment: the local file and, once the hub has stored
// it, the address of the stored copy.
package com.netease.nimlib.sdk.msg.attachment;

public class FileAttachment implements MsgAttachment {

    public String path;
    public String url;

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
