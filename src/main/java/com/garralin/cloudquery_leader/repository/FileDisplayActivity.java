package com.garralin.cloudquery_leader.repository;

public class FileDisplayActivity extends android.app.Activity {
}
