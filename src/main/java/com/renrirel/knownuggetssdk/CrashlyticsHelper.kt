/*
 * Sends a non-fatal report to Firebase Crashlytics, setting the custom keys before recording the
 * throwable so the report carries them.
 */
package com.renrirel.knownuggetssdk

import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics

abstract class CrashlyticsHelper {

    companion object {
        fun throwNonFatalError(errorMap: CustomKeysAndValues, throwable: Throwable) {
            FirebaseCrashlytics.getInstance().apply {
                setCustomKeys(errorMap)
                recordException(throwable)
            }
        }
    }

}
