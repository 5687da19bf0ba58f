// Stand-in for the correction SDK's manager interface.
package com.fenvanex.sdk.base;

import com.fenvanex.sdk.conf.SdkConf;

public interface IFenvanexSDKManager {

    int sdkInit(SdkConf sdkConf);

    String sdkGetVer();

    int sdkStart();

    int sdkStop();

    int sdkFinal();

    int sdkSendGeo(double lat, double lon, int speed);

    int sdkSendGGA(double lat, double lon, double hei);

    int sdkSendGGAStr(String gga);
}
