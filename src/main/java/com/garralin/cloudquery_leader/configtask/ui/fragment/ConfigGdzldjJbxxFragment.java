package com.garralin.cloudquery_leader.configtask.ui.fragment;

public class ConfigGdzldjJbxxFragment {
}
