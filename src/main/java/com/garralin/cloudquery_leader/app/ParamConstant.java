/*
 * Holds the literal key strings for the business id, WKT geometry, region code, and the user's
 * token, id, name and phone parameters, so callers share one spelling of each.
 */
package com.garralin.cloudquery_leader.app;

public class ParamConstant {
    public static final String PARAM_BIZ_ID = "bizid";
    public static final String PARAM_WKT = "wkt";
    public static final String PARAM_REGION_CODE = "regioncode";

    //用户相关
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_ACCESS_TOKEN = "accesstoken";
    public static final String PARAM_USER_ID = "userid";
    public static final String PARAM_USER_NAME = "username";
    public static final String PARAM_USER_PHONE = "phone";

}
