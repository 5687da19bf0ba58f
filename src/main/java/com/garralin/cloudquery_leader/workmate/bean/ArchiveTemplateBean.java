package com.garralin.cloudquery_leader.workmate.bean;

public class ArchiveTemplateBean implements java.io.Serializable {
}
