/*
 * Enum of query sources, each with a fixed int code for storage.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 云查询的来源：普通查询（Normal）、wyjz 任务（Wy）、图库（Gallery）。value 存于结果的 mod 列
 */
public enum CloudMod {
    Normal(0), Wy(1), Gallery(2);

    private final int value;

    CloudMod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /*未知值按普通查询处理*/
    public static CloudMod valueOf(int value) {
        for (CloudMod mod : values()) {
            if (mod.value == value) {
                return mod;
            }
        }
        return Normal;
    }
}
