package com.garralin.cloudquery_leader.repository;

public class SuperFileView extends android.widget.FrameLayout {
}
