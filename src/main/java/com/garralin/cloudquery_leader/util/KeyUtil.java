/*
 * Declares an empty class with no fields or methods.
 */
package com.garralin.cloudquery_leader.util;

public class KeyUtil {
}
