package com.garralin.cloudquery_leader.punch.model;

public class BaseConfig {
}
