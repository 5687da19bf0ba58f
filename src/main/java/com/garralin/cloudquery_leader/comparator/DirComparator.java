/*
 * Orders backup entries by file name in reverse lexicographic order, so for example "b" sorts
 * before "a".
 */
package com.garralin.cloudquery_leader.comparator;

import com.garralin.cloudquery_leader.app.PubDef;

import java.util.Comparator;

/**
 * 文件降序
 */
public class DirComparator implements Comparator<PubDef.BackupEntity> {

    @Override
    public int compare(PubDef.BackupEntity backupEntity1, PubDef.BackupEntity backupEntity2) {
        return backupEntity2.fileName.compareTo(backupEntity1.fileName);
    }
}
