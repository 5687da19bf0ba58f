// Stand-in for the MediaPicker media item: a picture or video file (mediaType 1 picture, 3 video)
// with its extension, size and, for a video, its length in ms.
package com.dmcbig.mediapicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable {

    public String path;
    public String extension;
    public int mediaType;
    public long size;
    public long duration;

    public Media(String path, String extension, int mediaType, long size, long duration) {
        this.path = path;
        this.extension = extension;
        this.mediaType = mediaType;
        this.size = size;
        this.duration = duration;
    }

    protected Media(Parcel in) {
        this(in.readString(), in.readString(), in.readInt(), in.readLong(), in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(extension);
        dest.writeInt(mediaType);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
