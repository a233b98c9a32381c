/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.renrirel.knownuggetssdk.activities;

public abstract class BaseActivityMarker {
}
