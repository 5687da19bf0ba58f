package com.garralin.cloudquery_leader.gallery.quicksnap;

public class SnapStepMgr {
}
