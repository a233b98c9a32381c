/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.renrirel.knownuggetssdk.customViews;

public abstract class AbstractPlaceholder {
}
