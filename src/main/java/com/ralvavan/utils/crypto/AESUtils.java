/*
 * Builds AES decrypting streams for content that is encrypted whole or only in one byte range.
 * Each File or path overload opens a FileInputStream and hands it to the matching InputStream
 * overload. That overload gets a cipher from getCipherOfKey and wraps the stream in a
 * CipherInputStream or an InputStreamAES. A missing file or an invalid key is logged and gives
 * null instead of throwing, so callers must check the result for null.
 */
package com.ralvavan.utils.crypto;

import android.util.Base64;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decryption of the AES encrypted content of the issues (AES/ECB/PKCS5Padding). A file is either
 * encrypted whole, or holds an encrypted range among plain bytes (see {@link InputStreamAES}).
 */
public final class AESUtils {

    private static final String LOG_TAG = "AESUtils";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AESUtils() {
    }

    public static byte[] base64Decode(char[] data) {
        // The chars are first made into a String, since Base64.decode takes a String or bytes.
        return Base64.decode(new String(data), Base64.DEFAULT);
    }

    /**
     * A decrypting cipher of the key; null when the key is not a valid AES key.
     */
    public static Cipher getCipherOfKey(byte[] key) {
        try {
            // SecretKeySpec throws IllegalArgumentException for a null or empty key, hence the
            // second catch. A key whose length is not a valid AES size fails in init with an
            // InvalidKeyException, which is a GeneralSecurityException.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher;
        } catch (GeneralSecurityException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Invalid key", e);
            return null;
        } catch (IllegalArgumentException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Invalid key", e);
            return null;
        }
    }

    /**
     * The decrypted content of a stream encrypted whole.
     */
    public static InputStream decryptFile(InputStream in, byte[] key) {
        if (in == null) {
            return null;
        }
        Cipher cipher = getCipherOfKey(key);
        // Nothing is read here; decryption and padding removal happen only as the returned stream
        // is read.
        return cipher == null ? null : new CipherInputStream(in, cipher);
    }

    public static InputStream decryptFile(File file, byte[] key) {
        try {
            // The FileNotFoundException from this constructor covers both a missing file and one
            // that cannot be opened.
            return decryptFile(new FileInputStream(file), key);
        } catch (FileNotFoundException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Missing file", e);
            return null;
        }
    }

    public static InputStream decryptFile(String path, byte[] key) {
        return decryptFile(new File(path), key);
    }

    /**
     * The content of a stream whose bytes from offset to offset + length are encrypted, the others
     * plain.
     */
    public static InputStream decryptFile(InputStream in, int offset, int length, byte[] key) {
        if (in == null) {
            return null;
        }
        Cipher cipher = getCipherOfKey(key);
        // The key is checked the same way as for whole-stream decryption, while offset and length
        // pass to InputStreamAES as given.
        return cipher == null ? null : new InputStreamAES(in, offset, length, cipher);
    }

    public static InputStream decryptFile(File file, int offset, int length, byte[] key) {
        try {
            return decryptFile(new FileInputStream(file), offset, length, key);
        } catch (FileNotFoundException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Missing file", e);
            return null;
        }
    }

    public static InputStream decryptFile(String path, int offset, int length, byte[] key) {
        return decryptFile(new File(path), offset, length, key);
    }
}
