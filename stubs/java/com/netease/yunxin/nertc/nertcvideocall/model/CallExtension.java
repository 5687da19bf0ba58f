// Stand-in for the NetEase call kit RTC extension hook; the in-process call uses none.
package com.netease.yunxin.nertc.nertcvideocall.model;

public class CallExtension {
}
