/*
 * Stand-in for the map library's Constant (garralin.tdtlibrary): the context the library works in.
 */
package garralin.tdtlibrary.util;

import android.content.Context;

public class Constant {
    public static Context CONTEXT;
}
