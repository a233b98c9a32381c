/*
 * Declares an empty abstract type that holds no fields or methods.
 */
package com.renrirel.knownuggetssdk.views.forms;

public abstract class FormBase {
}
