/*
 * Declares an empty abstract class that has no fields or methods.
 */
package com.renrirel.knownuggetssdk.utils;

public abstract class AbstractUtilsMarker {
}
