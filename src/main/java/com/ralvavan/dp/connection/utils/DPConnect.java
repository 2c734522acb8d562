/*
 * Wraps a native crypto context built from a certificate serial number and domain, and exposes
 * native routines that encode outgoing strings and decode sealed responses. The library loads when
 * the class is initialized, the constructor stores the native handle, every call that uses the
 * handle holds cccrypto_mutex so one thread at a time enters native code per instance, and
 * finalize frees the handle when the object is collected. The static nGetCCKey needs no instance
 * and supplies the key string CertificateUtils uses.
 */
package com.ralvavan.dp.connection.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Map;

/**
 * Utilities class used to communicate with the native side of the certiciate
 * management.
 */
public class DPConnect
{
    static
    {
        // Runs once, before any native method here, the static nGetCCKey included, can be called;
        // a missing library raises UnsatisfiedLinkError.
        System.loadLibrary("dpconnect");
    }

    /**
     * Opaque handle returned by nInitCCCrypto, passed to every instance call and finally to
     * nFreeCCCrypto.
     */
    private long cccrypto_ctx;
    /**
     * Guards every native call that uses cccrypto_ctx.
     */
    private final Object cccrypto_mutex = new Object();

    /**
     * Constructor for the class.
     * 
     * @param serialNumber
     *            The serial number of the certificate.
     * @param domain
     *            The domain of the certificate.
     */
    public DPConnect(String serialNumber, String domain)
    {
        super();
        cccrypto_ctx = nInitCCCrypto(serialNumber, domain);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        // Frees the native context once the object has been collected.
        nFreeCCCrypto(cccrypto_ctx);
    }

    /**
     * Encode the data parameters send to be sure with send crypted data.
     * 
     * @param data
     *            The data to encode.
     * @return The encoded data.
     */
    public String encodedDataWithString(String data)
    {
        synchronized (cccrypto_mutex)
        {
            return nEncodedDataWithString(cccrypto_ctx, data);
        }

    }

    /**
     * Return a string from the map.
     * 
     * @param dic
     *            The map.
     * @return The {@link String}.
     */
    @SuppressWarnings("unchecked")
    public String stringWithDataDictionary(Map<String, Object> dic)
    {
        // Expects a String under "crypt" and a map under "seal" holding "crypted" and "envKey"; a
        // missing "seal" throws NullPointerException, while a missing string makes the overload
        // return null.
        String crypt = (String) dic.get("crypt");
        Map<String, String> seal = (Map<String, String>) dic.get("seal");

        return stringWithDataDictionary(crypt, seal.get("crypted"),
                seal.get("envKey"));
    }

    /**
     * Return a string from the encrypted data parameters.
     * 
     * @param cryptDataBase64
     *            The crypted data base 64
     * @param sealCryptedBase64
     *            The seal crypted base 64
     * @param sealEncKeyBase64
     *            The seal encoded key base 64
     * @return The {@link String}.
     */
    public String stringWithDataDictionary(String cryptDataBase64,
            String sealCryptedBase64, String sealEncKeyBase64)
    {
        // Any null or empty part yields null before decoding or locking.
        if (TextUtils.isEmpty(cryptDataBase64)
                || TextUtils.isEmpty(sealCryptedBase64)
                || TextUtils.isEmpty(sealEncKeyBase64))
        {
            return null;
        }

        // NO_WRAP decoding; malformed Base64 makes Base64.decode throw IllegalArgumentException.
        byte[] cryptData = Base64.decode(cryptDataBase64, Base64.NO_WRAP);
        byte[] sealCrypted = Base64.decode(sealCryptedBase64, Base64.NO_WRAP);
        byte[] sealEncKey = Base64.decode(sealEncKeyBase64, Base64.NO_WRAP);

        // The decoded bytes go to native code while the lock is held.
        synchronized (cccrypto_mutex)
        {
            return nStringWithDataDictionary(cccrypto_ctx, cryptData,
                    sealCrypted, sealEncKey);
        }
    }

    /**
     * Free the CCCrypto native object used.
     * 
     * @param cccryptoCtx
     *            The native context to free.
     */
    private static native void nFreeCCCrypto(long cccryptoCtx);

    /**
     * Initialize the CCCrypto native part.
     * 
     * @param serialNumber
     *            The serial number of the certificate.
     * @param domain
     *            The domain of the certificate.
     * @return The native context handle.
     */
    private static native long nInitCCCrypto(String serialNumber, String domain);

    /**
     * Get the CCCKey store in the native side.
     * 
     * @return The CCC key store in the native side.
     */
    public static native String nGetCCKey();

    private static native String nEncodedDataWithString(long cccryptoCtx,
            String data);

    private static native String nStringWithDataDictionary(long cccryptoCtx,
            byte[] cryptData, byte[] sealCrypted, byte[] sealEncKey);
}
