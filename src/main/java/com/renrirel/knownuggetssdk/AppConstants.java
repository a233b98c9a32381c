/*
 * Holds a shared, mutable default limit, zero until code assigns it.
 */
package com.renrirel.knownuggetssdk;

public abstract class AppConstants {
    public static int defaultLimit;
}
