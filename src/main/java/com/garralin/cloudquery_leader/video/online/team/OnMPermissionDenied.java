/*
 * Marks a method for the denied-permission case; value holds the request code, and runtime
 * retention lets it be read by reflection.
 */
package com.garralin.cloudquery_leader.video.online.team;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD) //Annotation修饰的元素的取值，如METHOD,用来描述注解的作用域或对象
public @interface OnMPermissionDenied {
    /**
     * 注解的作用就是取得requestCode
     */
    int value();
}
