/*
 * Stand-in for the map library's StringUtil (garralin.tdtlibrary).
 */
package garralin.tdtlibrary.util;

public class StringUtil {

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
