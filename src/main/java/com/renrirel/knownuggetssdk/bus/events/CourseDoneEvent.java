/*
 * Empty bus event; posting it is the whole signal.
 */
package com.renrirel.knownuggetssdk.bus.events;

public class CourseDoneEvent {
}
