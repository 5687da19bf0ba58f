package com.garralin.cloudquery_leader.workmate.Chat;

public class ChatBasic implements java.io.Serializable {
}
