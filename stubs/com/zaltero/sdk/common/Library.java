// Stand-in for the PDF engine com.zaltero.sdk (not served; a licensed native renderer). It renders
// nothing: the engine is only usable once Library.initialize accepted a licence, and this stand-in
// accepts none, so every engine call after that fails with PDFException, as an unlicensed engine does.
// Library: the engine's licence check and settings.
package com.zaltero.sdk.common;

import com.zaltero.sdk.PDFException;

public class Library
{
    public static final int e_ErrSuccess = 0;
    public static final int e_ErrInvalidLicense = 7;

    private static boolean _licensed = false;
    private static int _cacheSize = 0;

    /**
     * Checks the licence (serial number and key). No key can be verified here, so every licence
     * is refused and the engine stays locked.
     *
     * @return e_ErrSuccess when the licence is accepted, else e_ErrInvalidLicense
     */
    public static int initialize(String serialNumber, String key)
    {
        _licensed = false;
        return e_ErrInvalidLicense;
    }

    public static void setCacheSize(int size)
    {
        _cacheSize = size;
    }

    /**
     * Every engine call starts here: a locked engine refuses it.
     */
    public static void checkLicense() throws PDFException
    {
        if (!_licensed)
        {
            throw new PDFException(e_ErrInvalidLicense);
        }
    }
}
