package com.garralin.cloudquery_leader.wyjz.bean;

public class MediaTypeDef {
}
