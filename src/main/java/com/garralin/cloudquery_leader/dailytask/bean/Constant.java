/*
 * Holds shared rules for daily tasks; its one rule, in two overloads, recomputes a Gallery's task
 * and submit states after an edit and changes the Gallery in place.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.util.List;

/**
 * 日常任务的公共规则
 */
public class Constant {

    /**
     * 图斑信息或多媒体变化后校正调查状态，状态有变化时返回true。
     * 未提交的图斑有多媒体即为已调查(1)，否则为未调查(0)；
     * 已提交(2)的图斑修改后为补充待提交(3)；
     * 调查走访（业务6）已提交(提交状态2)的图斑修改后为补充调查(4)，提交状态回到未提交(0)；
     * 房屋类已提报(5)的不再变化。
     */
    public static boolean checkTaskTbStateAfterInfoChange(Gallery tb, TaskPrj prj, int mediaCount) {
        // With no Gallery there is nothing to change.
        if (tb == null) {
            return false;
        }
        int oldState = tb.getTaskState();
        int oldTjState = tb.getTjState();
        if (oldState == 5 || oldTjState == 5) {
            return false;
        }
        if ("6".equals(tb.getBizid())) {
            if (oldTjState == 2) {
                tb.setTaskState(4);
                tb.setTjState(0);
            } else if (oldState != 4) {
                tb.setTaskState(mediaCount > 0 ? 1 : 0);
            }
        } else if (oldState == 2) {
            tb.setTaskState(3);
        } else if (oldState != 3 && oldState != 4) {
            tb.setTaskState(mediaCount > 0 ? 1 : 0);
        }
        // Example: biz 6 with submit state 2 and task state 1 becomes task 4 and submit 0, so this
        // returns true.
        return tb.getTaskState() != oldState || tb.getTjState() != oldTjState;
    }

    public static boolean checkTaskTbStateAfterInfoChange(Gallery tb, TaskPrj prj, List<Media> medias) {
        // A null list counts as zero media.
        return checkTaskTbStateAfterInfoChange(tb, prj, medias == null ? 0 : medias.size());
    }
}
