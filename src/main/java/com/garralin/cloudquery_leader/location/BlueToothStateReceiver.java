package com.garralin.cloudquery_leader.location;

public class BlueToothStateReceiver {
}
