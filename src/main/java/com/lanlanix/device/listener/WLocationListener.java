/*
 * Delivers either a WLocation result or an integer error code with message.
 */
package com.lanlanix.device.listener;

import com.lanlanix.device.bean.WLocation;

/**
* @describe 定位回调
*/
public interface WLocationListener {

    void onError(int errCode, String msg);

    void onReceiveLocation(WLocation location);
}
