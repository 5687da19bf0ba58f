/*
 * Orders BizRoot items so that a TaskBiz with id "6" ranks ahead and one with id "1" ranks behind.
 * All other pairs, including any that are not TaskBiz, compare as equal.
 */
package com.garralin.cloudquery_leader.comparator;

import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;

import java.util.Comparator;

/**
 * 自定义业务/待办排序
 */
public class TaskBizComparator implements Comparator<BizRoot> {
    @Override
    public int compare(BizRoot a, BizRoot b) {
        if(a instanceof TaskBiz && b instanceof  TaskBiz ){
            // The test on a's id "6" runs first, so a pair of "6" and "1" puts the "6" item ahead;
            // getId must not return null.
            if(((TaskBiz) a).getId().equals("6")||((TaskBiz) b).getId().equals("1")){
                return -1;
            }else if(((TaskBiz) a).getId().equals("1")|| ((TaskBiz) b).getId().equals("6") ){
                return 1;
            }else{
                return 0;
            }
        }else{
            return 0;
        }
    }
}
