/*
 * Holds one shared BaseConfig in a static field, which copyInstance replaces and getBaseConfig
 * fills with a default on first use.
 */
package com.garralin.cloudquery_leader.punch.model;

/**
 * 单例的BaseConfig
 */
public class SingleBaseConfig {

    private static BaseConfig baseConfig;

    private SingleBaseConfig() {
    }

    public static void copyInstance(BaseConfig config) {
        // Stores the given reference itself, so passing null makes the next getBaseConfig build a
        // fresh default.
        baseConfig = config;
    }

    public static BaseConfig getBaseConfig() {
        if (baseConfig == null) {
            baseConfig = new BaseConfig();
        }
        return baseConfig;
    }

}
