/*
 * Declares an abstract base type that has no members and no behavior of its own.
 */
package com.renrirel.knownuggetssdk.views.chat;

public abstract class AbstractChatBase {
}
