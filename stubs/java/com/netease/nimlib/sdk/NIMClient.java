// Stand-in for the NetEase IM SDK (NIM) client entry: it keeps the app context and options and
// hands out the services; messages go through the in-process NimHub instead of the IM cloud.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {

    private static Context context;
    private static SDKOptions options;
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /** 只保存上下文与选项，不自动登录 */
    public static void config(Context ctx, LoginInfo info, SDKOptions sdkOptions) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        options = sdkOptions == null ? new SDKOptions() : sdkOptions;
    }

    /** 与 config 相同，给了登录信息时随即登录 */
    public static void init(Context ctx, LoginInfo info, SDKOptions sdkOptions) {
        config(ctx, info, sdkOptions);
        if (info != null) {
            getService(com.netease.nimlib.sdk.auth.AuthService.class).login(info);
        }
    }

    public static void initSDK() {
    }

    /** 通知栏提醒由应用自己发，这里无事可做 */
    public static void toggleNotification(boolean on) {
    }

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static Context getContext() {
        return context;
    }

    public static SDKOptions getOptions() {
        return options;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                java.lang.reflect.Constructor<T> c = clazz.getDeclaredConstructor();
                c.setAccessible(true);
                service = c.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no service " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }
}
