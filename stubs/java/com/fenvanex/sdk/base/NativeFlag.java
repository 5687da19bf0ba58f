// Stand-in for the correction SDK's wait flag: the monitor one native call is awaited on, with its result.
package com.fenvanex.sdk.base;

public class NativeFlag {

    public final String name;
    public int rescode;

    public NativeFlag(String name) {
        this.name = name;
    }
}
