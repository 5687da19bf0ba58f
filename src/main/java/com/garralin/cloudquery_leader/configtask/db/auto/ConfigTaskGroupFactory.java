/*
 * Builds a ConfigTaskGroupHelper for a database file that exists, through one lazily created
 * shared factory reached via getFactory. A null, empty or missing path gives null; otherwise the
 * new helper is also stored in a static Hashtable under fzyy.
 */
package com.garralin.cloudquery_leader.configtask.db.auto;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

public class ConfigTaskGroupFactory {
    private static ConfigTaskGroupFactory factory;
    private static Map<String, ConfigTaskGroupHelper> groupHelperMap = new Hashtable<>();

    private ConfigTaskGroupFactory() {
    }

    public static ConfigTaskGroupFactory getFactory() {
        if (factory == null) {
            synchronized (ConfigTaskGroupFactory.class) {
                if (factory == null) {
                    factory = new ConfigTaskGroupFactory();
                }
            }
        }
        return factory;
    }

    /**
     * 根据数据库地址获取ConfigTaskGroupHelper对象
     */
    public ConfigTaskGroupHelper getConfigTaskGroupHelper(String databasePath, String fzyy) {
        if (TextUtils.isEmpty(databasePath)) {
            return null;
        }
        File db = new File(databasePath);
        if (!db.exists()) {
            return null;
        }
        // Each call makes a fresh helper and replaces any helper already stored under the same
        // fzyy. Hashtable throws on a null key, so fzyy must be non-null once the file check
        // passes.
        ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(databasePath, fzyy);
        groupHelperMap.put(fzyy, helper);
        return helper;
    }
}
