// Stand-in for the NetEase IM SDK message observer registry.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimHub;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class MsgServiceObserve {

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NimHub.observe(NimHub.receiveObservers, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        NimHub.observe(NimHub.statusObservers, observer, register);
    }

    /**
     * Never called here: the hub sends no custom notifications, unlike the real SDK.
     */
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        NimHub.observe(NimHub.customObservers, observer, register);
    }
}
