/*
 * Retained at runtime so that PermissionUtils.invokeAnnotation can find it by reflection along the
 * target's class chain. Only annotated methods that take no arguments are called.
 */
package com.garralin.cloudquery_leader.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限被拒绝（还可再次询问）时调用的方法，rquestCode 与 @Permission 的 requestCode 对应，缺省对应全部
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionCancel {
    int rquestCode() default -1;
}
