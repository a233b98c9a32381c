/*
 * Declares an empty abstract type with no members.
 */
package com.renrirel.knownuggets.service.fragments.more;

public abstract class MoreTabBase {
}
