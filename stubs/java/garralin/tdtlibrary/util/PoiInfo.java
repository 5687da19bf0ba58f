/*
 * Stand-in for the map library's PoiInfo (garralin.tdtlibrary): a search result type that the
 * app's result lists name; it holds nothing the app reads.
 */
package garralin.tdtlibrary.util;

public class PoiInfo {
}
