package com.garralin.cloudquery_leader.gallery.quicksnap.fragment;

public class GalleryJbxxFragment {
}
