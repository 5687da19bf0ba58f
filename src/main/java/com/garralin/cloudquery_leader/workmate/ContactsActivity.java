package com.garralin.cloudquery_leader.workmate;

public class ContactsActivity extends android.app.Activity {
}
