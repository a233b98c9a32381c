/*
 * Declares CheckBoxCardView, a class with no members or behavior.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

class CheckBoxCardView
