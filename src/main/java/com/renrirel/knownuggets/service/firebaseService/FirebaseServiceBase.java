/*
 * Declares an empty abstract base class that holds no fields or methods.
 */
package com.renrirel.knownuggets.service.firebaseService;

public abstract class FirebaseServiceBase {
}
