// Stand-in for the NetEase NERtc engine options; the in-process call needs none.
package com.netease.lava.nertc.sdk;

public class NERtcOption {
}
