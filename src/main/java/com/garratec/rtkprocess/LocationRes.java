/*
 * Declares an empty class with no fields or methods.
 */
package com.garratec.rtkprocess;

public class LocationRes {
}
