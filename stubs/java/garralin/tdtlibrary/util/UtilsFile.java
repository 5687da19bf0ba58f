/*
 * Stand-in for the map library's UtilsFile (garralin.tdtlibrary).
 */
package garralin.tdtlibrary.util;

import java.text.DecimalFormat;

public class UtilsFile {

    /**
     * A byte count as text, such as "512B", "1.50KB", "2.00MB" or "1.20GB".
     */
    public static String getFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
