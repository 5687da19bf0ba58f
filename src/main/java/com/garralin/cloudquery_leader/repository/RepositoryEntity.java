package com.garralin.cloudquery_leader.repository;

public class RepositoryEntity {
}
