/*
 * Plain class with no state; instances compare by identity, not value.
 */
package com.renrirel.knownuggetssdk.bus.events

class HomeShiftClickEvent
