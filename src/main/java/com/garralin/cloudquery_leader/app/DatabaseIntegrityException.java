/*
 * Unchecked exception carrying a message, so it can escape a callback that declares no exceptions.
 */
package com.garralin.cloudquery_leader.app;

/**
 * 数据库文件损坏(完整性检查失败)
 */
public class DatabaseIntegrityException extends RuntimeException {
    public DatabaseIntegrityException(String message) {
        super(message);
    }
}
