/*
 * Log entry adding a backup folder name, null until set, to the common fields of BaseLogEntity.
 */
package com.garralin.cloudquery_leader.log.bean;

public class BackupLogEntity extends BaseLogEntity{
    private String backupFolderName = null;

    public String getBackupFolderName() {
        return backupFolderName;
    }

    public void setBackupFolderName(String backupFolderName) {
        this.backupFolderName = backupFolderName;
    }
}
