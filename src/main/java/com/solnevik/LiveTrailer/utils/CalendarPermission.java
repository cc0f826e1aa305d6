/*
 * Empty class with no fields or methods.
 */
package com.solnevik.LiveTrailer.utils;

public class CalendarPermission {
}
