// Stand-in for the NetEase IM SDK online-state observer registry.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NimHub;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public class AuthServiceObserver {

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimHub.observe(NimHub.onlineObservers, observer, register);
    }
}
