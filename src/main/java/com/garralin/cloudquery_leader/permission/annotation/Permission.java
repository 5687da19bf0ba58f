package com.garralin.cloudquery_leader.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在方法上：调用该方法前先检查 value 中的权限，未授予时先申请，授予后才执行方法。
 * 用户拒绝时调用同一对象上 rquestCode 相同的 @PermissionCancel 方法，
 * 拒绝且不再询问时调用 @PermissionDenied 方法。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {
    String[] value();

    int requestCode();
}
