// Stand-in for the NetEase call kit hang-up parameters.
package com.netease.yunxin.kit.call.p2p.param;

public class NEHangupParam {
}
