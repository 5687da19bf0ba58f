/*
 * Checked exception that carries a readable parse-failure message.
 */
package com.garralin.cloudquery_leader.cloud.parser;

/**
 * 云端任务管理接口应答的内容无法解析
 */
public class CloudRespParseException extends Exception {
    public CloudRespParseException(String message) {
        super(message);
    }
}
