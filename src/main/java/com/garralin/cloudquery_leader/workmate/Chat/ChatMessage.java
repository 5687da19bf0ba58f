package com.garralin.cloudquery_leader.workmate.Chat;

public class ChatMessage implements java.io.Serializable {
}
