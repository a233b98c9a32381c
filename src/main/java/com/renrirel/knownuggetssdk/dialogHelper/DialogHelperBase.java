/*
 * Empty abstract base type declaring no members, so subclasses gain nothing beyond Object.
 */
package com.renrirel.knownuggetssdk.dialogHelper;

public abstract class DialogHelperBase {

}
