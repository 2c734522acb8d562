/*
 * Computes MD5 digests as lowercase hex strings; the String overload encodes with the platform
 * default charset and delegates to the byte-array overload, which returns an empty string if MD5
 * is unavailable.
 */
package com.ralvavan.utils;

import android.util.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtils {

	@SuppressFBWarnings(
	        value = "DM_DEFAULT_ENCODING")
	public static final String md5(String s)
	{
	    return md5(s.getBytes());
	}
	
	@SuppressFBWarnings(
	        value = "WEAK_MESSAGE_DIGEST")
	public static final String md5(byte[] s)
	{

	            String result = "";

	            try {
	                MessageDigest digest = MessageDigest.getInstance("MD5");
	                digest.update(s);
	                byte[] messageDigest = digest.digest();
	                StringBuffer hexString = new StringBuffer();
	                for (int i=0; i<messageDigest.length; i++)
	                {
	                    // Masking with 0xFF maps a negative byte to 0..255, so -1 gives "ff" and
	                    // 10 gives "a", padded below to "0a"; a successful result is 32
	                    // characters.
	                    String h = Integer.toHexString(0xFF & messageDigest[i]);
	                    while (h.length() < 2)
	                        h = "0" + h;
	                    hexString.append(h);
	                }
	                result = hexString.toString();

	            } catch (NoSuchAlgorithmException e) {

	                String errorMsg = "Error when create MD5 password : " + e.getMessage();
	                Log.e("EncodeUtils", errorMsg);

	            }
	            return result;

	    }
}
