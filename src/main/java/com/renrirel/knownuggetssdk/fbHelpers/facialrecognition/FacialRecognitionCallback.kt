/*
 * Receives a facial recognition response map, or a failure signal.
 */
package com.renrirel.knownuggetssdk.fbHelpers.facialrecognition

import java.util.HashMap

interface FacialRecognitionCallback {
    fun onSuccess(responseMap: HashMap<*, *>)
    fun onFailed()
}
