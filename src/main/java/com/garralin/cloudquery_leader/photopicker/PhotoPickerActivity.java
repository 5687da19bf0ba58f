package com.garralin.cloudquery_leader.photopicker;

public class PhotoPickerActivity {
}
