/*
 * Caches one ConfigTaskDataManager per database location in a static Hashtable keyed by dbPath
 * concatenated with dbName, so repeated lookups for the same location share one instance until
 * clear or putConfigTaskDataManager changes the map. The get overloads create an instance only on
 * a miss, while put always builds a new one.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.content.Context;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigTaskDataManagerFactory {

    /**
     * The key is the plain concatenation, e.g. "/data/" + "task.db" gives "/data/task.db", so
     * "/data" + "/task.db" maps to the same entry.
     */
    private static Map<String, ConfigTaskDataManager> pathConfigManager = new Hashtable<String, ConfigTaskDataManager>();


    public static void clear() {
        pathConfigManager.clear();
    }

    /**
     * 获取ConfigTaskDataManager对象
     */
    public static ConfigTaskDataManager getConfigTaskDataManager(Context context, String dbPath, String dbName) {
        if(pathConfigManager.get(dbPath + dbName) == null) {
            pathConfigManager.put(dbPath + dbName, new ConfigTaskDataManager(context, dbPath, dbName));
        }
        return pathConfigManager.get(dbPath + dbName);
    }

    /**
     * fields is used only when no entry exists yet; a cached manager is returned as is, whatever
     * fields are passed.
     */
    public static ConfigTaskDataManager getConfigTaskDataManager(Context context, String dbPath,String dbName, List<TaskField> fields){
        if (pathConfigManager.get(dbPath + dbName) == null) {
            pathConfigManager.put(dbPath + dbName, new ConfigTaskDataManager(context, dbPath, dbName, fields));
        }
        return pathConfigManager.get(dbPath + dbName);
    }

    /**
     * 替换已缓存的ConfigTaskDataManager对象
     */
    public static ConfigTaskDataManager putConfigTaskDataManager(Context context, String dbPath, String dbName, List<TaskField> fields) {
        // Any cached manager for this key is dropped and a new one built with these fields takes
        // its place, so later get calls return the new instance.
        if (pathConfigManager.get(dbPath + dbName) != null) {
            pathConfigManager.remove(dbPath + dbName);
        }
        pathConfigManager.put(dbPath + dbName, new ConfigTaskDataManager(context, dbPath, dbName, fields));
        return pathConfigManager.get(dbPath + dbName);
    }

}
