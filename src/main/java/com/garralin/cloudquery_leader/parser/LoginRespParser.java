package com.garralin.cloudquery_leader.parser;

/**
 * 服务器应答解析
 */
public class LoginRespParser {
    //应答内容无法解析时的提示
    public static final String RESP_INVALIDE = "服务器应答无效";
}
