// Stand-in for the NetEase IM SDK sign-in service, answered by the in-process NimHub.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimHub;

public class AuthService {

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        return NimHub.login(info);
    }

    public void logout() {
        NimHub.logout();
    }
}
