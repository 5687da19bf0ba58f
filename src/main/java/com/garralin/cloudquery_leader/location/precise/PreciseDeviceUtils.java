/*
 * Declares an empty final class with no fields or methods.
 */
package com.garralin.cloudquery_leader.location.precise;

public final class PreciseDeviceUtils {
}
