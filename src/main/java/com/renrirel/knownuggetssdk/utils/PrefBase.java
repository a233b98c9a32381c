package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.util.Base64;

/**
 * Base of the preference helpers: Base64 for preference keys and Tink encryption for values.
 */
public class PrefBase {

    public static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * The value encrypted with TinkHelper. When Tink is unavailable the value is kept as it is,
     * which decrypt reads back unchanged.
     */
    public static String encrypt(Context context, String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        String cipher = TinkHelper.encryptTink(context, value);
        return cipher.isEmpty() ? value : cipher;
    }

    /**
     * The value decrypted with TinkHelper; a value that does not decrypt (stored in plain text) is
     * returned unchanged.
     */
    public static String decrypt(Context context, String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        String plain = TinkHelper.attemptDecryptTink(context, value);
        return plain.isEmpty() ? value : plain;
    }
}
