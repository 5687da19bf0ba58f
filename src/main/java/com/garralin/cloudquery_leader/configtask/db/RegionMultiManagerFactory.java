/*
 * Keeps one RegionMultiManager per region version in a static Hashtable, each opening a file named
 * after the version under PubDef.REGION_DIR_NAME, and reads or writes a one-line iteration marker
 * file. Removing a version closes its database before dropping the entry.
 */
package com.garralin.cloudquery_leader.configtask.db;

import com.garralin.cloudquery_leader.app.PubDef;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Map;

public class RegionMultiManagerFactory {

    private static Map<String, RegionMultiManager> regionMultiMap = new Hashtable<>();

    public static RegionMultiManager getRegionMultiManagerByVersion(String version){
        // A cached manager whose handle is null is rebuilt, so a file copied in after a failed
        // open is picked up on the next call; e.g. version "v3" opens REGION_DIR_NAME + separator
        // + "v3.db".
        if(regionMultiMap.get(version) == null || regionMultiMap.get(version).getDbRegion() == null){
            regionMultiMap.put(version, new RegionMultiManager(PubDef.REGION_DIR_NAME + File.separator + version + ".db"));
        }
        return regionMultiMap.get(version);
    }

    public static void removeRegionMultiManagerByVersion(String version){
        // Unknown versions are ignored; a known one is closed first so its SQLite handle is
        // released before the map forgets it.
        if(regionMultiMap.containsKey(version)){
            RegionMultiManager regionMultiManager = regionMultiMap.get(version);
            if(regionMultiManager != null){
                regionMultiManager.close();
            }
            regionMultiMap.remove(version);
        }
    }

    public static String getLocalRegionIteration(File file) {
        if(file != null && file.exists()){//文件得存在
            try{
                InputStream instream = new FileInputStream(file);
                try {
                    InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    // Only the first line is returned; an empty file gives null, as do a missing
                    // file and a read error.
                    return buffreader.readLine();
                } finally {
                    instream.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean saveRegionIteration(String iteration, File file) {
        if(file == null || iteration == null){
            return false;
        }


        try{

            // Deleting and recreating leaves an empty file, so the seek to its length goes to 0
            // and the write replaces any earlier content.
            if(file.exists()){//文件得存在
                file.delete();
            }

            if(!file.exists()){//文件不存在
                // A file with no parent makes getParentFile null; the resulting exception is
                // caught and the method returns false.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // Mode "rwd" writes file content synchronously to storage on each write.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                raf.seek(file.length());
                raf.write(iteration.getBytes());
            } finally {
                raf.close();
            }

            return true;

        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }
}
