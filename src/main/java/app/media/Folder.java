/*
 * Holds one album directory's display name, its path and its media; getMedias returns the same
 * live list that addMedias appends to.
 */
package app.media;

import java.util.ArrayList;

/**
 * 相册中的一个目录和其中的图片、视频
 */
public class Folder {
  public String name;
  /**
   * 目录路径，"全部"为空
   */
  public String path;
  private final ArrayList<Media> medias = new ArrayList<>();

  public Folder(String name, String path) {
    this.name = name;
    this.path = path;
  }

  public void addMedias(Media media) {
    medias.add(media);
  }

  public ArrayList<Media> getMedias() {
    return medias;
  }
}
