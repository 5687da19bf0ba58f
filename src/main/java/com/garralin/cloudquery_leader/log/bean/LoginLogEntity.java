package com.garralin.cloudquery_leader.log.bean;

public class LoginLogEntity {
}
