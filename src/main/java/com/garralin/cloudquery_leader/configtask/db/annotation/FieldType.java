package com.garralin.cloudquery_leader.configtask.db.annotation;

/**
 * Column type tag carried by TableField; when a field gives none, VARCHAR applies.
 */
public enum FieldType {
    /**
     * 变长字符
     */
    VARCHAR,

    /**
     * 长文本
     */
    TEXT,

    /**
     * Oracle字符
     */
    VARCHAR2,

    /**
     * 二进制
     */
    BOLB,

    /**
     * 整型
     */
    INT,

    /**
     * String类型
     */
    STRING,

    /**
     * 双精度浮点型
     */
    DOUBLE;
}
