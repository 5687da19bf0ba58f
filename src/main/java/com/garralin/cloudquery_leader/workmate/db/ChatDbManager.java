package com.garralin.cloudquery_leader.workmate.db;

public class ChatDbManager {
}
