// Stand-in for the PDF engine com.zaltero.sdk (not served; a licensed native renderer). It renders
// nothing: the engine is only usable once Library.initialize accepted a licence, and this stand-in
// accepts none, so every engine call after that fails with PDFException, as an unlicensed engine does.
// TextPage: the text of a page.
package com.zaltero.sdk.pdf;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Library;

public class TextPage
{
    public TextPage(PDFPage page, int flags) throws PDFException
    {
        Library.checkLicense();
    }

    public int getCharCount() throws PDFException
    {
        Library.checkLicense();
        return 0;
    }

    public String getChars(int start, int count) throws PDFException
    {
        Library.checkLicense();
        return "";
    }
}
