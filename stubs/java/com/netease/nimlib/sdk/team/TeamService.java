// Stand-in for the NetEase IM SDK team service: the reminder setting and the mute-all switch are
// kept per team in this process.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

import java.util.HashMap;
import java.util.Map;

public class TeamService {

    private final Map<String, TeamMessageNotifyTypeEnum> notifyTypes = new HashMap<>();
    private final Map<String, Boolean> muted = new HashMap<>();

    public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum type) {
        notifyTypes.put(teamId, type);
        InvocationFuture<Void> future = new InvocationFuture<>();
        future.finish(200, null, null);
        return future;
    }

    public InvocationFuture<Void> muteAllTeamMember(String teamId, boolean mute) {
        muted.put(teamId, mute);
        InvocationFuture<Void> future = new InvocationFuture<>();
        future.finish(200, null, null);
        return future;
    }
}
