/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.belbemex.gomorerunner.utils;

public class LastKnownLocation {
}
