/*
 * Declares a single-method contract for objects that supply a name string.
 */
package com.renrirel.knownuggetssdk.utils;

public interface RecentChatDataDetails {

    public String getName();
}
