/*
 * Encrypts and decrypts strings with a Tink AES-256-GCM AEAD whose keyset is kept in shared
 * preferences and tied to an Android Keystore master key URI. The first call to either public
 * method registers Tink and builds the Aead, which is then cached in a static field for later
 * calls. Plaintext is UTF-8, ciphertext travels as Base64 text, and both directions pass the same
 * associated-data bytes, so a value decrypts only if those match. Any failure returns an empty
 * string instead of throwing.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.util.Base64;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadKeyTemplates;
import com.google.crypto.tink.config.TinkConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;
import com.google.crypto.tink.shaded.protobuf.ByteString;

import java.nio.charset.StandardCharsets;

public class TinkHelper {
    /**
     * Shared by both public methods; stays null until setup succeeds, so a failed setup is retried
     * on the next call.
     */
    private static Aead aead = null;

    private static String base64Encode(byte[] bytes) {
        // Base64.DEFAULT wraps long output with line breaks; decoding with the same flag accepts
        // them.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    private static byte[] base64Decode(String bytes) {
        return Base64.decode(bytes, Base64.DEFAULT);
    }

    private static final String PREF_FILE_NAME = "kn_tink_pref";

    /**
     * The builder loads the keyset stored under these names or generates and stores a new
     * AES256_GCM one. On failure it returns null, and the callers' getPrimitive then throws, which
     * they catch.
     */
    private static KeysetHandle getOrGenerateNewKeysetHandle(Context context) {
        try {
            AndroidKeysetManager keysetManager = new AndroidKeysetManager.Builder()
                    .withSharedPref(context, TINK_KEYSET_NAME, PREF_FILE_NAME)
                    .withKeyTemplate(AeadKeyTemplates.AES256_GCM)
                    .withMasterKeyUri(MASTER_KEY_URI)
                    .build();
            return keysetManager.getKeysetHandle();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static final String TINK_KEYSET_NAME = "kn_tink_keyset";
    private static final String MASTER_KEY_URI = "android-keystore://kn_tink_master_key";

    public static String attemptDecryptTink(Context context, String cipher) {

        try {
            if (aead == null) {
                TinkConfig.register();
                aead = getOrGenerateNewKeysetHandle(context).getPrimitive(Aead.class);
            }
        } catch (Exception e) {
            return "";
        }

        try {
            // Default-charset bytes of this ASCII literal equal the UTF-8 bytes used in
            // encryptTink, so the associated data matches.
            byte[] plainText = aead.decrypt(base64Decode(cipher), "know".getBytes());
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encryptTink(Context context, String text) {
        try {
            if (aead == null) {
                TinkConfig.register();
                aead = getOrGenerateNewKeysetHandle(context).getPrimitive(Aead.class);
            }
        } catch (Exception e) {
            return "";
        }

        try {
            // Copying through ByteString yields the same UTF-8 bytes; a null text throws here and
            // is returned as an empty string.
            byte[] plaintext = ByteString.copyFrom(text.getBytes(StandardCharsets.UTF_8)).toByteArray();
            byte[] ciphertext = aead.encrypt(plaintext, "know".getBytes(StandardCharsets.UTF_8));
            return base64Encode(ciphertext);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
