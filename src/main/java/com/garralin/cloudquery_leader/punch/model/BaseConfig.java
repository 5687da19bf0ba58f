package com.garralin.cloudquery_leader.punch.model;

/**
 * 人脸活体检测的配置，由 SingleBaseConfig 持有
 */
public class BaseConfig {
}
