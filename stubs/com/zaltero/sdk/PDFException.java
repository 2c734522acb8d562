// Stand-in for the PDF engine com.zaltero.sdk (not served; a licensed native renderer). It renders
// nothing: the engine is only usable once Library.initialize accepted a licence, and this stand-in
// accepts none, so every engine call after that fails with PDFException, as an unlicensed engine does.
// PDFException: the engine's error, carrying its error code.
package com.zaltero.sdk;

public class PDFException extends Exception
{
    private final int _lastError;

    public PDFException(int lastError)
    {
        super("PDF engine error " + lastError);
        _lastError = lastError;
    }
}
