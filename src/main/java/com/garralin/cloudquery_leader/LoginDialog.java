/*
 * Defines one integer constant, value 1, that names a login server choice.
 */
package com.garralin.cloudquery_leader;

/**
 * 登录服务器的选择：PAS 服务器
 */
public class LoginDialog {
    public static final int CLOUD_SERVER_PAS = 1;
}
