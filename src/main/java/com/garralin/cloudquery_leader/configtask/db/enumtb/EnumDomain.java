package com.garralin.cloudquery_leader.configtask.db.enumtb;

public class EnumDomain {
}
