/*
 * Integer warning codes written into the AtomicInteger passed to LocUtil.locate; zero means no
 * warning.
 */
package com.garralin.cloudquery_leader.location;

public class LocWarn {
	public static final int WARN_NONE = 0;
	public static final int WARN_LOC_OLD = 1;
	public static final int WARN_DIST_OUT = 2;
	public static final int WARN_NOLOC = 3;
	public static final int WARN_LOC_ACCURACY_LOC = 4;
}
