// Stand-in for the MediaPicker folder: a name and the media in it.
package com.dmcbig.mediapicker.entity;

import java.util.ArrayList;

public class Folder {

    public String name;
    private final ArrayList<Media> medias = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public ArrayList<Media> getMedias() {
        return medias;
    }

    public void addMedias(Media media) {
        medias.add(media);
    }
}
