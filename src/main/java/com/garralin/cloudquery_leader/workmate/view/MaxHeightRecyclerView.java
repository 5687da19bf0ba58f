package com.garralin.cloudquery_leader.workmate.view;

public class MaxHeightRecyclerView extends androidx.recyclerview.widget.RecyclerView {
}
