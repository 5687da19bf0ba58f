package com.garralin.cloudquery_leader.workmate;

public class NoticeDetailActivity extends android.app.Activity {
}
