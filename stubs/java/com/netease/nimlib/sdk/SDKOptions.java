// Stand-in for the NetEase IM SDK options: the fields the app sets.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public boolean preloadAttach;
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
