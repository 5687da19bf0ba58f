package com.garralin.cloudquery_leader.workmate;

public class ShareActivity extends android.app.Activity {
}
