/*
 * Stand-in for the map library's PoiSearch (garralin.tdtlibrary): a search type that the app's
 * search screen keeps fields of and never calls.
 */
package garralin.tdtlibrary.search.support;

public class PoiSearch {
}
