// Stand-in for the NetEase call kit call-record provider; the in-process call writes no records.
package com.netease.yunxin.kit.call.p2p.model;

public interface NERecordProvider {
}
