/*
 * An empty, final class with no members.
 */
package com.garralin.cloudquery_leader.location;

public final class LocationPlaceholder {
}
