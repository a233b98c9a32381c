package com.renrirel.knownuggetssdk.utils;

import java.security.NoSuchAlgorithmException;

/**
 * Static access to Md5UtilsKt.md5 for Java callers.
 */
public class Md5Utils {

    /**
     * MD5 hash of the input as 32 lowercase hex digits.
     */
    public static String md5(String input) {
        try {
            return Md5UtilsKt.Companion.md5(input);
        } catch (NoSuchAlgorithmException e) {
            // Every Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
