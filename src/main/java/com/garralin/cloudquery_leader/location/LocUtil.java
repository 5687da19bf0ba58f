/*
 * Helpers for feeding a fix into MyLocationOverlay and grading it. locate looks at the overlay's
 * current point and last update time, plus a candidate Location and its GPS timestamp. It checks
 * them against a freshness window and an accuracy limit. The outcome is written as a LocWarn code
 * into the caller's AtomicInteger. getThirdLocation builds a separate Location holding only
 * provider, position and accuracy.
 */
package com.garralin.cloudquery_leader.location;

import android.location.Location;

import java.util.concurrent.atomic.AtomicInteger;

public class LocUtil {
	/**
	 * Magnitudes below 0.00001 degrees count as zero, so an unset 0,0 coordinate is rejected even
	 * with rounding noise.
	 */
	static boolean equalZero(double value) {
		return (Math.abs(value) < 0.00001);
	}

	public static Location getThirdLocation(Location loc) {
		if(loc == null) {
			return null;
		}
		// Only provider, latitude, longitude and accuracy are copied; time, altitude, bearing and
		// speed keep their defaults.
		Location gdLoc = new Location("");
		gdLoc.setProvider(loc.getProvider());
		gdLoc.setLatitude(loc.getLatitude());
		gdLoc.setLongitude(loc.getLongitude());
		gdLoc.setAccuracy(loc.getAccuracy());

		return gdLoc;
	}

	public static void locate(MyLocationOverlay myLocOverlay,
							  boolean forceloc, Location loc, long currenttime, long gpstimems,
							  int maxAcc, AtomicInteger warn) {
		if (myLocOverlay == null) {
			// Without an overlay there is nothing to update, so the result is WARN_NOLOC.
			warn.set(LocWarn.WARN_NOLOC);

			return;
		}

		if (warn != null) {
			warn.set(LocWarn.WARN_NONE);
		}

		if (forceloc) {
			if (myLocOverlay.getMyLocation() != null
					&& myLocOverlay.getMyLocation().getLatitudeE6() != 0
					&& myLocOverlay.getMyLocation().getLongitudeE6() != 0) {
				long timestamp;

				timestamp = System.currentTimeMillis();
				// currenttime is a window length in milliseconds, not a clock reading: an overlay
				// updated within it returns early with warn still WARN_NONE, and loc is ignored.
				if ((timestamp - myLocOverlay.getLastLocationTime()) <= currenttime) {
					return;
				}

				if (loc != null && !equalZero(loc.getLongitude())
						&& !equalZero(loc.getLatitude())) {
					myLocOverlay.setLocate(loc);
					timestamp = System.currentTimeMillis();
					// Example: with a 5000 ms window, a fix taken 3000 ms ago is fresh; with
					// maxAcc 20 and accuracy 35 m it yields WARN_LOC_ACCURACY_LOC, otherwise
					// WARN_NONE. A fix 8000 ms old yields WARN_LOC_OLD, though it was still pushed
					// to the overlay.
					if ((timestamp - gpstimems) <= currenttime) {
						if (loc.hasAccuracy() && maxAcc < loc.getAccuracy()) {
							warn.set(LocWarn.WARN_LOC_ACCURACY_LOC);
						} else
							warn.set(LocWarn.WARN_NONE);
					} else {
						warn.set(LocWarn.WARN_LOC_OLD);
					}

				} else
					warn.set(LocWarn.WARN_LOC_OLD);

			} else {
				// With no usable overlay point, a valid loc is pushed and graded the same way, but
				// a missing or zero loc gives WARN_NOLOC instead of WARN_LOC_OLD.
				if (loc != null && !equalZero(loc.getLongitude())
						&& !equalZero(loc.getLatitude())) {
					myLocOverlay.setLocate(loc);
					long timestamp = System.currentTimeMillis();
					if ((timestamp - gpstimems) <= currenttime) {
						if (loc.hasAccuracy() && maxAcc < loc.getAccuracy()) {
							warn.set(LocWarn.WARN_LOC_ACCURACY_LOC);
						} else
							warn.set(LocWarn.WARN_NONE);
					} else {
						warn.set(LocWarn.WARN_LOC_OLD);
					}
				} else {
					warn.set(LocWarn.WARN_NOLOC);
				}
			}
		} else {
			// Without forceloc, loc is never pushed and only the overlay's own point is judged:
			// recent means no warning, stale means WARN_LOC_OLD and absent means WARN_NOLOC.
			if (myLocOverlay.getMyLocation() != null
					&& myLocOverlay.getMyLocation().getLatitudeE6() != 0
					&& myLocOverlay.getMyLocation().getLongitudeE6() != 0) {
				long timestamp = System.currentTimeMillis();
				if ((timestamp - myLocOverlay.getLastLocationTime()) <= currenttime) {
					return;
				}

				warn.set(LocWarn.WARN_LOC_OLD);
			} else {
				warn.set(LocWarn.WARN_NOLOC);
			}
		}
	}

}
