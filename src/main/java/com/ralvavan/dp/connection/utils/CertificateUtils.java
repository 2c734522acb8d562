/*
 * Loads the application certificate from a file path, a classpath resource or a bundled raw
 * resource, parses it with CertificateParser and decodes it before returning a CertificateInfo.
 * initWithPath drives the flow: getCertificateInputStream supplies a stream, the parser reads it,
 * and when no certificate comes out a CertificateNotFoundException names either the given path or
 * the default location. stringWithData decrypts bytes with an AES key built from
 * DPConnect.nGetCCKey, so calling it initializes DPConnect and loads its native library.
 */
package com.ralvavan.dp.connection.utils;

import android.content.Context;

import com.ralvavan.dp.connection.exception.CertificateNotFoundException;
import com.ralvavan.dp.connection.model.certificate.CertificateInfo;
import com.ralvavan.dp.connection.parser.CertificateParser;
import com.ralvavan.framework.R;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.utils.StringUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utilities class used to manage the certificate of the application.
 */
public final class CertificateUtils
{
    private static final String LOG_TAG = "CertificateUtils";

    /**
     * Classpath location tried when no path is given; it is also quoted in the not-found message.
     */
    private static final String CERTIFICATE_DEFAULT_LOCATION = "com/ralvavan/dp/connection/resources/certificat.aveapp";

    /**
     * Length of the key buffer in stringWithData; a 32-byte key makes the cipher run AES-256.
     */
    private static final int KEY_SIZE_AES256 = 32;

    private CertificateUtils()
    {
    }

    /**
     * Initialize the certificate from
     * {@value #CERTIFICATE_DEFAULT_LOCATION}.
     * 
     * @param context
     *            The context to load the resources.
     * @return The certificate info.
     * @throws CertificateNotFoundException
     *             if the certificate is not found.
     */
    public static CertificateInfo init(Context context) throws CertificateNotFoundException
    {
        // A null path means the classpath location, then the raw resource fallback.
        return initWithPath(context, null);
    }

    /**
     * Initialize the certificate from the path param if not null or
     * from {@value #CERTIFICATE_DEFAULT_LOCATION} if path is null.
     * 
     * @param context
     *            The context to load the resources.
     * @param path
     *            The path of the file if null the default location is
     *            {@value #CERTIFICATE_DEFAULT_LOCATION}.
     * @return The certificate info.
     * @throws CertificateNotFoundException
     *             if the certificate is not found.
     */
    public static CertificateInfo initWithPath(Context context, String path)
            throws CertificateNotFoundException
    {
        CertificateInfo certificateInfo = null;

        InputStream is = getCertificateInputStream(context, path);
        if (is != null)
        {
            CertificateParser certificateParser = new CertificateParser();
            // The parser reads the stream; a parse that yields no CertificateInfo falls through to
            // the exception below.
            certificateParser.parseDocument(is);
            certificateInfo = certificateParser.getCertificateInfo();

            if (certificateInfo != null)
            {
                // Valid certificate, decrypt all data before returning
                certificateInfo.decode();
                return certificateInfo;
            }
        }

        // Reached only when no certificate was parsed; the message names the explicit path, or the
        // fixed file name and default package when the path was null.
        if (path != null)
        {
            throw new CertificateNotFoundException("Can't find file : " + path
                    + ", please download the certificate file from www.publisher-portal.example");
        }
        else
        {
            throw new CertificateNotFoundException("Can't find file : "
                    + "certificat.aveapp" + " in package \""
                    + CERTIFICATE_DEFAULT_LOCATION
                    + "\", please download the certificate file from www.publisher-portal.example");
        }
    }

    /**
     * Return the certificate stream from the path if different from null
     * or from the default location
     * {@value #CERTIFICATE_DEFAULT_LOCATION}.
     * 
     * @param context
     *            The context to load the resources.
     * @param path
     *            The path of the file if null the default location is
     *            {@value #CERTIFICATE_DEFAULT_LOCATION}.
     * @return The inputStream of the certificate.
     */
    private static InputStream getCertificateInputStream(Context context, String path)
    {
        InputStream is = null;
        // An explicit path is read only if the file exists; a missing file or a failed open leaves
        // is null, so the raw resource below is used instead, not the classpath location.
        if (path != null)
        {
            File certificatFile = new File(path);

            if (certificatFile.exists())
            {
                try
                {
                    is = new FileInputStream(certificatFile);
                } catch (FileNotFoundException e)
                {
                    // The error is logged and swallowed so the raw resource fallback can take
                    // over.
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
                }
            }
        }
        else
        {
            is = ResourceUtils.getInputStream(context, CertificateUtils.class, CERTIFICATE_DEFAULT_LOCATION);
        }

        // Last resort for both branches: the certificat raw resource bundled with the app.
        if (is == null)
        {
            is = context.getResources().openRawResource(R.raw.certificat);
        }
        return is; 
    }

    /**
     * Create a string from the data enrypted in byte.
     * 
     * @param data
     *            The enrypted data
     * @return A new String.
     */
    @SuppressFBWarnings({ "DM_DEFAULT_ENCODING", "HARD_CODE_KEY" })
    public static String stringWithData(byte[] data)
    {

        // The buffer is always KEY_SIZE_AES256 bytes, filled from the native key string's bytes in
        // the platform default charset.
        byte[] key = new byte[KEY_SIZE_AES256];
        StringUtils.strcpy(key, DPConnect.nGetCCKey().getBytes(), KEY_SIZE_AES256);

        SecretKey aesKey = new SecretKeySpec(key, 0, key.length, "AES");

        // With no padding, data must be a multiple of the 16-byte AES block; otherwise doFinal
        // fails, symmetricalTransform returns null and so does this method.
        byte[] dataOut = symmetricalTransform(Cipher.DECRYPT_MODE, data, aesKey);
        if (dataOut == null)
        {
            return null;
        }

        // Decoded with the platform default charset; trim drops leading and trailing characters up
        // to space, which includes zero bytes filling out the last block.
        return new String(dataOut).trim();
    }

    /**
     * Symmetrical algorithms use the same key for encoding and decoding.
     */
    @SuppressFBWarnings({ "CIPHER_INTEGRITY", "ECB_MODE", "PZLA_PREFER_ZERO_LENGTH_ARRAYS" })
    private static byte[] symmetricalTransform(int cipherMode, byte[] dataIn, SecretKey key)
    {
        // Any cipher failure, such as a bad key length or input that is not a block multiple, is
        // logged and turned into null, so callers must check for null; stringWithData is the only
        // caller and always decrypts.
        try
        {
            // Each 16-byte block is transformed on its own and the output has the input's length,
            // e.g. 48 bytes in gives 48 bytes out.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(cipherMode, key);

            byte[] dataOut = cipher.doFinal(dataIn);

            return dataOut;
        }
        catch (Exception e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
            return null;
        }
    }

}
