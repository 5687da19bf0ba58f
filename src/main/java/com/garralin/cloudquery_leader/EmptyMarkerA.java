/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.garralin.cloudquery_leader;

public final class EmptyMarkerA {}
