package com.garralin.cloudquery_leader.regist;

public class Tool {
}
