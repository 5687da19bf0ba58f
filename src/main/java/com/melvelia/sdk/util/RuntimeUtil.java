package com.melvelia.sdk.util;

import android.content.Context;

/**
 * 运行时工具
 * <p>
 * 将包相关的所需的一致运行时对象在使用前设定，在后续使用时一致。
 */
public final class RuntimeUtil {
    /**
     * 上下文
     */
    private static Context mContext;

    /**
     * 获取上下文
     *
     * @return 上下文
     */
    public static Context getContext() {
        // Returns null until setContext has been called. Once set, it can be replaced but never
        // cleared.
        return mContext;
    }

    /**
     * 设置上下文
     *
     * @param context 上下文
     */
    public static void setContext(Context context) {
        if (context == null) {
            throw new RuntimeException("context must be not null");
        }
        mContext = context;
    }
}
