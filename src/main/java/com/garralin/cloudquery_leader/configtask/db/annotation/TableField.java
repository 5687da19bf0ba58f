package com.garralin.cloudquery_leader.configtask.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库字段注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface TableField {
    /**
     * 字段名
     */
    String fieldName();

    /**
     * 字段类型
     */
    FieldType fieldType() default FieldType.VARCHAR;
}
