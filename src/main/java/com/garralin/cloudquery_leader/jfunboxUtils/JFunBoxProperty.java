/*
 * Constants: a download link prefix, plus the access id and key that JFunBoxCommonUtil sends as
 * headers.
 */
package com.garralin.cloudquery_leader.jfunboxUtils;

public class JFunBoxProperty {
    public final static String downLoadUrl = "https://pan.jfunbox.com/p/";
    public final static String accessId = "YOUR_ACCESS_ID";
    public final static String secretKey = "YOUR_SECRET_KEY";
}
