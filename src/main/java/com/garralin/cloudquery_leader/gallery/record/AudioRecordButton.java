package com.garralin.cloudquery_leader.gallery.record;

public class AudioRecordButton {
}
