// Stand-in for the NetEase IM SDK video attachment.
package com.netease.nimlib.sdk.msg.attachment;

public class VideoAttachment extends FileAttachment {
    public long duration;
    public int width;
    public int height;
}
