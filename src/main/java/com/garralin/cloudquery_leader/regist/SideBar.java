package com.garralin.cloudquery_leader.regist;

public class SideBar extends android.view.View {
}
