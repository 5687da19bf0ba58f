package com.garralin.cloudquery_leader.repository;

public class RepositoryActivity extends android.app.Activity {
}
