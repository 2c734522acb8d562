/*
 * Holds one process-wide SimpleCipher and wraps it in helpers that encrypt bytes or UTF-8 strings,
 * then Base64-encode the result without line wraps, either into SharedPreferences or as returned
 * text. Each load or decode helper reverses its matching store or encode helper. initGlobalCipher
 * must run first, because every helper reads sGlobal. If the ConcealCipher cannot be built,
 * initialisation falls back to a pass-through cipher, so stored values may be plain Base64.
 */
package com.ralvavan.framework.utils.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class CipherUtils {

    private static final String UTF_8 = "UTF-8";

    /**
     * Null until initGlobalCipher runs; every helper dereferences it, so a call made before
     * initialisation throws NullPointerException.
     */
    private static SimpleCipher sGlobal = null;

    public static void initGlobalCipher(Context aContext) {
        // Any exception from the ConcealCipher constructor, including its availability check,
        // switches to the pass-through cipher instead of propagating.
        try {
            sGlobal = new ConcealCipher(aContext);
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "Conceal", "Couldn't initialise the cipher, a not crypted fallback will be used.", e);
            sGlobal = new NotCryptedFallbackCipher();
        }
    }

    public static SimpleCipher getGlobalCipher() {
        return sGlobal;
    }

    public static SharedPreferences.Editor storeEncyptedSharedPref(@NonNull SharedPreferences.Editor aEditor, @NonNull String aKey, @NonNull byte[] someData) throws Exception {
        return aEditor.putString(aKey, Base64.encodeToString(sGlobal.encrypt(someData), Base64.NO_WRAP));
    }

    @SuppressFBWarnings(value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS", justification = "Prefer to avoid problems on a working code instead of refactor...")
    public static byte[] loadEncyptedSharedPref(@NonNull SharedPreferences aPreferences, @NonNull String aKey) throws Exception {
        // A missing key yields null rather than an empty array, and loadEncyptedSharedPrefString
        // passes that null on.
        final String encryptedData = aPreferences.getString(aKey, null);
        if (encryptedData == null) {
            return null;
        }
        // Undoes the Base64 step of storeEncyptedSharedPref before the cipher sees the bytes.
        final byte[] encryptedDataAsBytes = Base64.decode(encryptedData, Base64.NO_WRAP);
        return sGlobal.decrypt(encryptedDataAsBytes);
    }

    public static SharedPreferences.Editor storeEncyptedSharedPrefString(@NonNull SharedPreferences.Editor aEditor, @NonNull String aKey, @NonNull String aStringData) throws Exception {
        // UTF-8 here matches the charset that loadEncyptedSharedPrefString decodes with, so
        // strings round-trip.
        byte[] dataToStore = aStringData.getBytes(UTF_8);
        return storeEncyptedSharedPref(aEditor, aKey, dataToStore);
    }

    public static String loadEncyptedSharedPrefString(@NonNull SharedPreferences aPreferences, @NonNull String aKey) throws Exception {
        final byte[] loadedData = loadEncyptedSharedPref(aPreferences, aKey);
        if (loadedData == null) {
            return null;
        }
        return new String(loadedData, UTF_8);
    }

    /**
     * Uses the same encoding as the SharedPreferences path but returns the Base64 text instead of
     * storing it; decodeB64AndDecryptString reverses it.
     */
    public static String encryptAndB64EncodeString(@NonNull String aStringToEncrypt) throws Exception {
        final byte[] stringAsBytes = aStringToEncrypt.getBytes(UTF_8);
        final byte[] encryptedData = sGlobal.encrypt(stringAsBytes);
        return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
    }

    public static String decodeB64AndDecryptString(@NonNull String aStringToDecrypt) throws Exception {
        final byte[] decodedData = Base64.decode(aStringToDecrypt, Base64.NO_WRAP);
        final byte[] decryptedData = sGlobal.decrypt(decodedData);
        return new String(decryptedData, UTF_8);
    }
}
