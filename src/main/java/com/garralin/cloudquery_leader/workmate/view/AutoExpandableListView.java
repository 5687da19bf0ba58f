package com.garralin.cloudquery_leader.workmate.view;

public class AutoExpandableListView extends android.widget.ExpandableListView {
}
