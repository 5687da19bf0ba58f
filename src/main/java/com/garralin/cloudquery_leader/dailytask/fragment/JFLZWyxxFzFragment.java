package com.garralin.cloudquery_leader.dailytask.fragment;

public class JFLZWyxxFzFragment {
}
