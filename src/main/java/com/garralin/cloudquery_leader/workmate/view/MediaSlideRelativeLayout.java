package com.garralin.cloudquery_leader.workmate.view;

public class MediaSlideRelativeLayout extends android.widget.RelativeLayout {
}
