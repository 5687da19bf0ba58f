package com.garralin.cloudquery_leader.workmate;

public class WxCameraActivity {
}
