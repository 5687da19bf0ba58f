/*
 * Every Permission-annotated method goes through this advice. It first looks for an Activity
 * behind the called object, and if it finds one and a permission is missing, it passes the request
 * to PermissionRequestFragment. The anonymous callback keeps the join point, so a later grant
 * still runs the original method, while cancel and deny handlers are looked up on the same object
 * by request code.
 */
package com.garralin.cloudquery_leader.permission.aspect;

import android.app.Activity;

import com.garralin.cloudquery_leader.permission.PermissionRequestFragment;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.permission.util.PermissionUtils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * 织入所有 @Permission 方法：权限齐全时直接执行；否则先申请，授予后再执行，
 * 拒绝时调用同一对象上的 @PermissionCancel / @PermissionDenied 方法。
 */
@Aspect
public class PermissionAspect {

    @Around("execution(@com.garralin.cloudquery_leader.permission.annotation.Permission * *(..))")
    public Object aroundPermission(final ProceedingJoinPoint joinPoint) throws Throwable {
        final Permission permission = ((MethodSignature) joinPoint.getSignature()).getMethod().getAnnotation(Permission.class);
        final Object target = joinPoint.getThis();
        Activity activity = PermissionUtils.findActivity(target);
        //找不到所在界面时无法申请，按原样执行
        if (activity == null || PermissionUtils.hasPermissions(activity, permission.value())) {
            return joinPoint.proceed();
        }
        PermissionRequestFragment.request(activity, permission.value(), permission.requestCode(),
                new PermissionRequestFragment.Callback() {
                    @Override
                    public void onGranted() {
                        try {
                            // Runs later from the fragment callback, so the method's return value
                            // goes nowhere. Checked throwables are wrapped because the callback
                            // method cannot declare them.
                            joinPoint.proceed();
                        } catch (Throwable throwable) {
                            throw new RuntimeException(throwable);
                        }
                    }

                    @Override
                    public void onCancel() {
                        PermissionUtils.invokeAnnotation(target, PermissionCancel.class, permission.requestCode());
                    }

                    @Override
                    public void onDenied() {
                        PermissionUtils.invokeAnnotation(target, PermissionDenied.class, permission.requestCode());
                    }
                });
        // While the request is pending the caller gets null at once; the method body has not run
        // yet.
        return null;
    }
}
