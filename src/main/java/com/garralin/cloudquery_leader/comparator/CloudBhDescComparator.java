/*
 * Orders CloudService items by their bh values in reverse natural order, so the largest bh comes
 * first.
 */
package com.garralin.cloudquery_leader.comparator;

import com.garralin.cloudquery_leader.cloud.bean.CloudService;

import java.util.Comparator;

/**
 * 图斑编号降序
 */
public class CloudBhDescComparator implements Comparator<CloudService> {
    @Override
    public int compare(CloudService a, CloudService b) {
        return b.bh.compareTo(a.bh);
    }
}
