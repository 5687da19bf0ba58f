// Stand-in for the EasyProtector device checks: whether the device is rooted, told by an su
// binary in one of the places where the system looks for commands.
package com.lahm.library;

import java.io.File;

public class EasyProtectorLib {

    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/",
            "/vendor/bin/", "/su/bin/", "/data/local/", "/data/local/bin/", "/data/local/xbin/"};

    public static boolean checkIsRoot() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
