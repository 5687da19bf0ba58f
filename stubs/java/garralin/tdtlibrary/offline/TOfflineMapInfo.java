/*
 * Stand-in for the map library's TOfflineMapInfo (garralin.tdtlibrary): one offline map package
 * of a city (type 1 image, type 2 vector) and how far its download has got. State 0 not loaded,
 * 1 downloading, 2 paused, 3 downloaded, 4 stopped by an error.
 */
package garralin.tdtlibrary.offline;

public class TOfflineMapInfo {

    public enum CheckStatus {
        CHECKED, NOTCHECK, NOTCHECKABLE
    }

    private final String city;
    private final int type;
    private final String mapName;
    private final String mapPath;
    private final String url;
    private final long size;
    private volatile long downloadedSize;
    private volatile int state;

    TOfflineMapInfo(String city, int type, String mapName, String mapPath, String url, long size, long downloadedSize, int state) {
        this.city = city;
        this.type = type;
        this.mapName = mapName;
        this.mapPath = mapPath;
        this.url = url;
        this.size = size;
        this.downloadedSize = downloadedSize;
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public int getType() {
        return type;
    }

    public String getMapName() {
        return mapName;
    }

    /**
     * 地图文件所在目录，以分隔符结尾
     */
    public String getMapPath() {
        return mapPath;
    }

    String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }
}
