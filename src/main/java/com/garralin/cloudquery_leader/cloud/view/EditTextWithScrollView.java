package com.garralin.cloudquery_leader.cloud.view;

public class EditTextWithScrollView {
}
