/*
 * Describes one image or video from the media store and can be passed between components as a
 * Parcelable. The main constructor derives the extension from the name. The Parcel constructor
 * reads the fields back in the same order that writeToParcel writes them.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一个图片或视频
 */
public class Media implements Parcelable {
  public String path;
  public String name;
  /**
   * 扩展名，带点，如".jpg"
   */
  public String extension;
  public long time;
  /**
   * 1图片 3视频
   */
  public int mediaType;
  public long size;
  /**
   * 视频时长（毫秒）
   */
  public long duration;

  public Media(String path, String name, long time, int mediaType, long size, long duration) {
    this.path = path;
    this.name = name;
    // Takes everything from the last dot onward, so "a.b.jpg" gives ".jpg" and ".nomedia" gives
    // the whole name. A null name, or one with no dot, gives an empty extension.
    if (name != null && name.lastIndexOf('.') >= 0) {
      this.extension = name.substring(name.lastIndexOf('.'));
    } else {
      this.extension = "";
    }
    this.time = time;
    this.mediaType = mediaType;
    this.size = size;
    this.duration = duration;
  }

  /**
   * The reads must keep exactly the order and types used by writeToParcel; otherwise the values
   * shift into the wrong fields.
   */
  protected Media(Parcel in) {
    path = in.readString();
    name = in.readString();
    extension = in.readString();
    time = in.readLong();
    mediaType = in.readInt();
    size = in.readLong();
    duration = in.readLong();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(path);
    dest.writeString(name);
    dest.writeString(extension);
    dest.writeLong(time);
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
