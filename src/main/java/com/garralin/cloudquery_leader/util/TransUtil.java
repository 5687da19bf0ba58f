/*
 * Copies business-specific task polygon lists into a caller-supplied list whose element type is a
 * supertype, such as a list of a shared base class. Each public method is a typed entry point into
 * copy, which clears the target before adding the polygons.
 */
package com.garralin.cloudquery_leader.util;

import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;

import java.util.List;

/**
 * 各业务的任务图斑转为图斑列表。图斑类都继承 Gallery，目标列表先清空再放入全部图斑。
 */
public class TransUtil {
    //违建别墅
    public static void WjbsTbsToGrallerys(List<TaskWjbsTb> tbs, List<? super TaskWjbsTb> galleries) {
        // The bounded wildcard lets the target be declared with any supertype of TaskWjbsTb, so
        // the result can feed code that works on the common base type.
        copy(tbs, galleries);
    }

    //日常巡查、项目监管
    public static void XcJgTbsToGrallerys(List<TaskXcJgTb> tbs, List<? super TaskXcJgTb> galleries) {
        copy(tbs, galleries);
    }

    //信访举报
    public static void XfjbTbsToGallerys(List<TaskXfjbTb> tbs, List<? super TaskXfjbTb> galleries) {
        copy(tbs, galleries);
    }

    //督察执法
    public static void DczfTbsToGallerys(List<TaskDczfTb> tbs, List<? super TaskDczfTb> galleries) {
        copy(tbs, galleries);
    }

    /**
     * The target is always cleared first, so a null source leaves it empty rather than unchanged;
     * addAll adds the same object references, not copies.
     */
    private static <T> void copy(List<T> tbs, List<? super T> galleries) {
        galleries.clear();
        if (tbs != null) {
            galleries.addAll(tbs);
        }
    }
}
