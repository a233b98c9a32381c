/*
 * Computes MD5 digests of strings through a static companion helper.
 */
package com.renrirel.knownuggetssdk.utils

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class Md5UtilsKt {
    companion object {
        // MD5 hash of the input as 32 lowercase hex digits
        @Throws(NoSuchAlgorithmException::class)
        fun md5(input: String): String {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(input.toByteArray())
            // Signum 1 reads the digest as unsigned, and padStart restores leading zeros that
            // toString drops.
            return BigInteger(1, digest).toString(16).padStart(32, '0')
        }
    }
}
