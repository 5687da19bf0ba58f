// Stand-in for the China Mobile positioning SDK context holder.
package com.cmcc.sy.hap.inner;

import android.content.Context;

public class ContextInitializer {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
