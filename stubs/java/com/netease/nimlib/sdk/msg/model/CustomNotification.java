// Stand-in for the NetEase IM SDK custom notification: the app only observes the type, the
// in-process hub sends none.
package com.netease.nimlib.sdk.msg.model;

public class CustomNotification implements java.io.Serializable {
}
