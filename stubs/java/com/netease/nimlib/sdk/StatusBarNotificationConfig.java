// Stand-in for the NetEase IM SDK notification settings: the field the app sets.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public boolean showBadge;
}
