package com.garralin.cloudquery_leader.interestpoint.bean;

public class AddNewInterestPointBean {
}
