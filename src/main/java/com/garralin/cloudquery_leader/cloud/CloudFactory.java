/*
 * Keeps one CloudFactory per login-server key in a static SparseArray guarded by the synchronized
 * getInstance. Each instance owns a ManageCloudApi built on the application context, and repeated
 * calls with the same key return the same object.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.util.SparseArray;

import com.garralin.cloudquery_leader.cloud.api.ManageCloudApi;

/**
 * 按登录服务器（ManageCloudApi.LOGIN_SERVER_*）各保留一个实例，提供该服务器的云端接口
 */
public class CloudFactory {
    private static final SparseArray<CloudFactory> INSTANCES = new SparseArray<>();

    private ManageCloudApi mManageCloudApi;

    private CloudFactory(int loginServer, Context context) {
        // Uses the application context, so the cached instance does not keep an Activity alive.
        mManageCloudApi = new ManageCloudApi(context.getApplicationContext());
    }

    public static synchronized CloudFactory getInstance(int loginServer, Context context) {
        CloudFactory factory = INSTANCES.get(loginServer);
        if (factory == null) {
            factory = new CloudFactory(loginServer, context);
            INSTANCES.put(loginServer, factory);
        }
        return factory;
    }

    public ManageCloudApi getManageCloudApi() {
        return mManageCloudApi;
    }
}
