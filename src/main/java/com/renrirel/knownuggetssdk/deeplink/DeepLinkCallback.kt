/*
 * Declares one callback that delivers a deep link result as a Bundle.
 */
package com.renrirel.knownuggetssdk.deeplink

import android.os.Bundle

interface DeepLinkCallback {
    fun onDeepLinkSuccess(bundle: Bundle)
}
