/*
 * Extends the platform Location with an integer fix status and a GwLocSource tag, which travel
 * with the copied position and appear in toString; getStatusStr describes whichever code it is
 * passed, through GwFixStatus.
 */
package com.garralin.cloudquery_leader.location;

import android.location.Location;

import com.garralin.cloudquery_leader.location.precise.GwLocSource;

public class GwLocation extends Location {
	private int fixstatus;

	private GwLocSource source;
	public GwLocation(Location location) {
		super(location);
	}

	public GwLocation(Location location, GwLocSource source) {
		super(location);
		this.source = source;
	}

	public int getFixstatus() {
		return fixstatus;
	}

	public GwLocSource getSource() {
		return source;
	}

	public String getStatusStr(int fixstatus) {
		return GwFixStatus.getFixStatusDesc(fixstatus);
	}

	public boolean isValid() {
		// Both coordinates must be strictly positive, so a zero coordinate or any western or
		// southern position counts as invalid.
		return (getLongitude() > 0 && getLatitude() > 0);
	}

	public void setFixstatus(int fixstatus) {
		this.fixstatus = fixstatus;
	}

	public void setSource(GwLocSource source) {
		this.source = source;
	}

	@Override
	public String toString() {
		return super.toString() + ", source=" + (source == null ? "null" : source.name())
				+ ", fixstatus=" + fixstatus;
	}
}
