/*
 * Exposes a helper instance property whose getter always returns null.
 */
package com.renrirel.knownuggetssdk.commonclass

object LocationHelperCommon {
    val huaweiHelperInstance: Any?
        get() = null
}
