package com.garralin.cloudquery_leader.photopicker.utils;

public class OtherUtils {
}
