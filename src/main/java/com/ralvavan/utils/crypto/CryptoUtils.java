/*
 * Static helpers that hash bytes or strings with MD5 and return the digest as lowercase hex
 * characters, plus a Base64 encoder that works on UTF-8 bytes. Each md5 overload feeds a
 * MessageDigest and formats the 16-byte digest through convertToHex, so every result is 32
 * characters.
 */
package com.ralvavan.utils.crypto;

import android.util.Base64;
import android.util.Log;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class to do some crypto stuff
 */
public class CryptoUtils {

    /**
     * return MD5 for the given bytes.
     *
     * @param input byte[]
     * @return char[] the MD5 Hex value for the given bytes
     */
    @SuppressFBWarnings(value="WEAK_MESSAGE_DIGEST")
    public static char[] md5(byte[] input) {
        MessageDigest instance = null;

        try {
            instance = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5 Processing", e.toString());
        }

        instance.update(input);
        return convertToHex(instance.digest()).toCharArray();
    }
    /**
     * return MD5 for the given range of bytes.
     *
     * @param input byte[]
     * @param offset int
     * @param length int
     * @return char[] the MD5 Hex value for the given bytes
     */
    @SuppressFBWarnings(value="WEAK_MESSAGE_DIGEST")
    public static char[] md5(byte[] input, int offset, int length) {
        MessageDigest instance = null;

        try {
            instance = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5 Processing", e.toString());
        }

        // Only the bytes from offset up to offset + length are hashed; a range outside the array
        // makes update throw.
        instance.update(input, offset, length);
        return convertToHex(instance.digest()).toCharArray();
    }

    /**
     * return MD5 for the given string.
     * The string is converted to bytes with the platform default encoding.
     *
     * @param input the string to hash
     */
    @SuppressFBWarnings(value={"DM_DEFAULT_ENCODING","WEAK_MESSAGE_DIGEST"})
    public static char[] md5(String input) {

        MessageDigest instance = null;

        try {
            instance = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5 Processing", e.toString());
        }

        // getBytes uses the platform default charset, so the same non-ASCII string can hash
        // differently on platforms whose default charsets differ.
        instance.update(input.getBytes());
        return convertToHex(instance.digest()).toCharArray();
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. The do-while runs exactly
     * twice, switching halfbyte to the low nibble after the first pass. For 0xA5, the byte is
     * sign-extended, yet (data >>> 4) & 0x0F still gives 10, written as 'a'; then 0x05 gives '5',
     * so the output is "a5". Without the mask, the sign-extended bits would corrupt the high digit
     * of every negative byte.
     */
    public static String convertToHex(byte[] data) {

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;

            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }

                halfbyte = data[i] & 0x0F;

            } while (two_halfs++ < 1);
        }

        return buf.toString();
    }


    /**
     * Encode a String to Base 64 String using UTF-8
     * @param source String to encode to base 64
     * @return Base64 encoded String
     */
    public static String base64Encode(String source) {
        byte[] data = null;
        try {
            data = source.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "CryptoUtils", "Error", e);
        }
        // Base64.DEFAULT wraps long output into lines and ends it with a newline, unlike the
        // NO_WRAP decoding used in AESSimpleDraweeView.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

}
