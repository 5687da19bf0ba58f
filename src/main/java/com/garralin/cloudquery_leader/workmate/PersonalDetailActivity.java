package com.garralin.cloudquery_leader.workmate;

public class PersonalDetailActivity extends android.app.Activity {
}
