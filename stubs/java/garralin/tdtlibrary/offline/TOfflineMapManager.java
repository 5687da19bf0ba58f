/*
 * Stand-in for the map library's TOfflineMapManager (garralin.tdtlibrary): the offline map
 * packages of cities, their download, pause and removal.
 *
 * The list of packages is the file offline.xml in the map folder:
 *   <offlinemaps server="base URL">
 *     <admin name="province" type="0">
 *       <city name="city">
 *         <map type="1 image / 2 vector" name="file name" size="bytes" url="URL, relative to server"/>
 * A package downloads into the map folder as "file name"; beside it "file name.info" keeps its
 * record (city, type, size, bytes loaded, state), so downloads and pauses survive a restart.
 */
package garralin.tdtlibrary.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

public class TOfflineMapManager {
    /** 已有下载在进行，本次下载未开始 */
    private static final int FLAG_BUSY = -27;
    private static final int FLAG_ERROR = -1;
    private static final String CATALOGUE = "offline.xml";
    private static final String RECORD = ".info";
    private static final String PART = ".part";

    public interface OnGetMapsResult {
        /**
         * result 为 0 表示成功
         */
        void onGetResult(ArrayList<MapAdminSet> mapAdminSets, int result);
    }

    public interface OnDownLoadResult {
        void onDownLoadStart(String cityName, int type, int flag);

        void onDownLoadStop(String cityName, int type, int flag);

        void onDownLoadOver(String cityName, int type, int flag);

        void onDownLoadDelete(String cityName, int type, int flag);

        void onDownLoadData(String cityName, int type, int flag);
    }

    public static class City {
        private final String name;
        private final ArrayList<TOfflineMapInfo> maps = new ArrayList<>();

        City(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public ArrayList<TOfflineMapInfo> getMaps() {
            return maps;
        }
    }

    public static class MapAdminSet {
        private final String name;
        private final int type;
        private final ArrayList<City> citys = new ArrayList<>();

        MapAdminSet(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public ArrayList<City> getCitys() {
            return citys;
        }
    }

    private final OnGetMapsResult onGetMapsResult;
    private OnDownLoadResult onDownLoadResult;
    private String mapPath = "";
    private final List<TOfflineMapInfo> tasks = new ArrayList<>();
    private TOfflineMapInfo running;
    private volatile boolean pauseRequested;

    public TOfflineMapManager(Context context, OnGetMapsResult onGetMapsResult) {
        this.onGetMapsResult = onGetMapsResult;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath.endsWith(File.separator) ? mapPath : mapPath + File.separator;
        new File(this.mapPath).mkdirs();
    }

    public String getMapPath() {
        return mapPath;
    }

    public void setOnDownLoadListener(OnDownLoadResult listener) {
        this.onDownLoadResult = listener;
    }

    /**
     * 读取离线地图列表，结果在主线程回调
     */
    public void getMapList() {
        final ArrayList<MapAdminSet> sets = new ArrayList<>();
        int result = 0;
        try {
            sets.addAll(readCatalogue());
        } catch (Exception e) {
            result = FLAG_ERROR;
        }
        final int code = result;
        if (onGetMapsResult != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onGetMapsResult.onGetResult(sets, code);
                }
            });
        }
    }

    /**
     * 开始或继续下载；已有下载在进行时回调 -27 并返回 false
     */
    public boolean startDownload(String cityName, int type) {
        final TOfflineMapInfo info;
        synchronized (this) {
            if (running != null) {
                notifyStart(cityName, type, FLAG_BUSY);
                return false;
            }
            info = task(cityName, type);
            if (info == null) {
                notifyStart(cityName, type, FLAG_ERROR);
                return false;
            }
            if (info.getState() == 3) {
                return true;
            }
            running = info;
            pauseRequested = false;
            info.setState(1);
            saveRecord(info);
        }
        notifyStart(cityName, type, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        }).start();
        return true;
    }

    public void pauseDownload(String cityName, int type) {
        synchronized (this) {
            TOfflineMapInfo info = findTask(cityName, type);
            if (info == null) {
                return;
            }
            if (info == running) {
                pauseRequested = true;
                return;
            }
            if (info.getState() == 1) {
                info.setState(2);
                saveRecord(info);
            }
        }
        if (onDownLoadResult != null) {
            onDownLoadResult.onDownLoadStop(cityName, type, 0);
        }
    }

    public void deleteMap(String cityName, int type) {
        TOfflineMapInfo info;
        synchronized (this) {
            info = findTask(cityName, type);
            if (info == null || info == running) {
                return;
            }
            tasks.remove(info);
        }
        new File(mapPath + info.getMapName()).delete();
        new File(mapPath + info.getMapName() + PART).delete();
        new File(mapPath + info.getMapName() + RECORD).delete();
        if (onDownLoadResult != null) {
            onDownLoadResult.onDownLoadDelete(cityName, type, 0);
        }
    }

    /**
     * 下载记录，从未下载过时为 null
     */
    public synchronized TOfflineMapInfo getDownloadInfo(String cityName, int type) {
        return findTask(cityName, type);
    }

    public synchronized ArrayList<TOfflineMapInfo> getDownLoadingList() {
        return tasksInState(1, 1);
    }

    public synchronized ArrayList<TOfflineMapInfo> getDownLoadingMaps() {
        return tasksInState(1, 1);
    }

    public synchronized ArrayList<TOfflineMapInfo> getPausedMaps() {
        ArrayList<TOfflineMapInfo> list = tasksInState(2, 2);
        list.addAll(tasksInState(4, 4));
        return list;
    }

    /**
     * 已下载完成的地图
     */
    public synchronized ArrayList<TOfflineMapInfo> searchLocalMaps() {
        return tasksInState(3, 3);
    }

    public synchronized ArrayList<TOfflineMapInfo> searchLocalMaps(String name) {
        ArrayList<TOfflineMapInfo> list = new ArrayList<>();
        for (TOfflineMapInfo info : searchLocalMaps()) {
            if (name == null || info.getCity().contains(name)) {
                list.add(info);
            }
        }
        return list;
    }

    private void download(TOfflineMapInfo info) {
        File part = new File(mapPath + info.getMapName() + PART);
        int flag = 0;
        boolean finished = false;
        try {
            long offset = part.exists() ? part.length() : 0;
            URLConnection connection = new URL(info.getUrl()).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code == 200) {
                    offset = 0;
                } else if (code != 206) {
                    throw new IOException("HTTP " + code);
                }
            }
            try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(part, "rw")) {
                out.setLength(offset);
                out.seek(offset);
                info.setDownloadedSize(offset);
                byte[] buffer = new byte[64 * 1024];
                int n;
                while (!pauseRequested && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    info.setDownloadedSize(info.getDownloadedSize() + n);
                    saveRecord(info);
                    if (onDownLoadResult != null) {
                        onDownLoadResult.onDownLoadData(info.getCity(), info.getType(), 0);
                    }
                }
                finished = !pauseRequested;
            }
            if (finished && !part.renameTo(new File(mapPath + info.getMapName()))) {
                throw new IOException("cannot move " + part);
            }
        } catch (IOException e) {
            flag = FLAG_ERROR;
            finished = false;
        }
        synchronized (this) {
            info.setState(finished ? 3 : flag == 0 ? 2 : 4);
            saveRecord(info);
            running = null;
        }
        if (onDownLoadResult != null) {
            if (finished) {
                onDownLoadResult.onDownLoadOver(info.getCity(), info.getType(), 0);
            } else {
                onDownLoadResult.onDownLoadStop(info.getCity(), info.getType(), flag);
            }
        }
    }

    private void notifyStart(String cityName, int type, int flag) {
        if (onDownLoadResult != null) {
            onDownLoadResult.onDownLoadStart(cityName, type, flag);
        }
    }

    private ArrayList<TOfflineMapInfo> tasksInState(int from, int to) {
        loadRecords();
        ArrayList<TOfflineMapInfo> list = new ArrayList<>();
        for (TOfflineMapInfo info : tasks) {
            if (info.getState() >= from && info.getState() <= to) {
                list.add(info);
            }
        }
        return list;
    }

    private TOfflineMapInfo findTask(String cityName, int type) {
        loadRecords();
        for (TOfflineMapInfo info : tasks) {
            if (info.getCity().equals(cityName) && info.getType() == type) {
                return info;
            }
        }
        return null;
    }

    /**
     * 已有记录，或按列表新建一条
     */
    private TOfflineMapInfo task(String cityName, int type) {
        TOfflineMapInfo info = findTask(cityName, type);
        if (info != null) {
            return info;
        }
        try {
            for (MapAdminSet set : readCatalogue()) {
                for (City city : set.getCitys()) {
                    for (TOfflineMapInfo map : city.getMaps()) {
                        if (city.getName().equals(cityName) && map.getType() == type) {
                            info = new TOfflineMapInfo(cityName, type, map.getMapName(), mapPath, map.getUrl(), map.getSize(), 0, 0);
                            tasks.add(info);
                            return info;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 把磁盘上还未载入的记录读进来；中断的下载按暂停处理
     */
    private void loadRecords() {
        File[] files = new File(mapPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().endsWith(RECORD)) {
                continue;
            }
            String mapName = file.getName().substring(0, file.getName().length() - RECORD.length());
            boolean known = false;
            for (TOfflineMapInfo info : tasks) {
                known |= info.getMapName().equals(mapName);
            }
            if (known) {
                continue;
            }
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
                int state = Integer.parseInt(p.getProperty("state", "0"));
                tasks.add(new TOfflineMapInfo(p.getProperty("city"), Integer.parseInt(p.getProperty("type")), mapName, mapPath,
                        p.getProperty("url"), Long.parseLong(p.getProperty("size", "0")),
                        Long.parseLong(p.getProperty("downloaded", "0")), state == 1 ? 2 : state));
            } catch (IOException | RuntimeException e) {
                // 损坏的记录不列出
            }
        }
    }

    private void saveRecord(TOfflineMapInfo info) {
        Properties p = new Properties();
        p.setProperty("city", info.getCity());
        p.setProperty("type", String.valueOf(info.getType()));
        p.setProperty("url", info.getUrl());
        p.setProperty("size", String.valueOf(info.getSize()));
        p.setProperty("downloaded", String.valueOf(info.getDownloadedSize()));
        p.setProperty("state", String.valueOf(info.getState()));
        try (OutputStream out = new FileOutputStream(mapPath + info.getMapName() + RECORD)) {
            p.store(out, null);
        } catch (IOException e) {
            // 记录写不了时只在内存中保留
        }
    }

    private List<MapAdminSet> readCatalogue() throws Exception {
        Document doc;
        try (InputStream in = new FileInputStream(mapPath + CATALOGUE)) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        Element root = doc.getDocumentElement();
        URL server = root.hasAttribute("server") ? new URL(root.getAttribute("server")) : null;
        List<MapAdminSet> sets = new ArrayList<>();
        NodeList admins = root.getElementsByTagName("admin");
        for (int i = 0; i < admins.getLength(); i++) {
            Element admin = (Element) admins.item(i);
            MapAdminSet set = new MapAdminSet(admin.getAttribute("name"), parseInt(admin.getAttribute("type")));
            NodeList cities = admin.getElementsByTagName("city");
            for (int j = 0; j < cities.getLength(); j++) {
                Element c = (Element) cities.item(j);
                City city = new City(c.getAttribute("name"));
                NodeList maps = c.getElementsByTagName("map");
                for (int k = 0; k < maps.getLength(); k++) {
                    Element m = (Element) maps.item(k);
                    String name = m.getAttribute("name");
                    String url = m.hasAttribute("url") ? m.getAttribute("url") : name;
                    url = server == null ? url : new URL(server, url).toString();
                    city.getMaps().add(new TOfflineMapInfo(city.getName(), parseInt(m.getAttribute("type")), name, mapPath, url,
                            Long.parseLong(m.getAttribute("size")), 0, 0));
                }
                set.getCitys().add(city);
            }
            sets.add(set);
        }
        return sets;
    }

    private static int parseInt(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }
}
