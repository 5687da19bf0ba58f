/*
 * Callback contract with two argument-free notifications for the end of a zoom or focus request.
 */
package com.garralin.cloudquery_leader.camera.view;

/**
 * 变焦、对焦请求结束的回调：onClear 请求结束（成功或无需处理），onReset 请求失败需还原变焦
 */
public interface OnCalculateRestCallback {
    void onClear();

    void onReset();
}
