/*
 * Marks methods that RxBus may call by reflection; RxBus matches handlers by their Java method
 * name and does not read method().
 */
package com.garralin.cloudquery_leader.configtask.databus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)//注解在运行时保留，可通过反射读取
@Target(ElementType.METHOD)//修饰方法
public @interface RegisterRxBus {
    String method();
}
