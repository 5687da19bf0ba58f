// Stand-in for the EasyProtector callback: told when a check finds the app running in a
// multi-open (virtual) container.
package com.lahm.library;

public interface VirtualCheckCallback {

    void findSuspect();
}
