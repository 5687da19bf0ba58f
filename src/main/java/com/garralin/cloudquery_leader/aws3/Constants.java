/*
 * Reads the values once, when the class is initialized, so later changes to the system properties
 * have no effect. The bucket falls back to cloudquery and the other settings to empty strings.
 */
package com.garralin.cloudquery_leader.aws3;

/**
 * S3 存储的配置：存储桶、访问密钥和服务地址，取自系统属性 s3.bucket、s3.accessKey、s3.secretKey、s3.endpoint。
 * 服务地址为空时使用 SDK 默认地址
 */
public class Constants {
    public static final String BUCKET_NAME = System.getProperty("s3.bucket", "cloudquery");
    public static final String ACCESSKEY = System.getProperty("s3.accessKey", "");
    public static final String SECRETKEY = System.getProperty("s3.secretKey", "");
    public static final String END_POINT = System.getProperty("s3.endpoint", "");
}
