/*
 * Public mutable fields with no getters, so callers read and flip isSelect directly, and
 * Serializable lets items be written with Java serialization.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import java.io.Serializable;

/**
 * 可勾选的类型项：num为编码，name为显示名称
 */
public class Type implements Serializable {
    public String num;
    public String name;
    public boolean isSelect;

    public Type(String num, String name, boolean isSelect) {
        this.num = num;
        this.name = name;
        this.isSelect = isSelect;
    }
}
