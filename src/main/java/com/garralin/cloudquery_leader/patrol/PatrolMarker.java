/*
 * Empty final class with no fields or methods; it holds no state.
 */
package com.garralin.cloudquery_leader.patrol;

public final class PatrolMarker {
}
