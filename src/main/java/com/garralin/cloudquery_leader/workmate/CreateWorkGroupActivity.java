package com.garralin.cloudquery_leader.workmate;

public class CreateWorkGroupActivity extends android.app.Activity {
}
