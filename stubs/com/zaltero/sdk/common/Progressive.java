// Stand-in for the PDF engine com.zaltero.sdk (not served; a licensed native renderer). It renders
// nothing: the engine is only usable once Library.initialize accepted a licence, and this stand-in
// accepts none, so every engine call after that fails with PDFException, as an unlicensed engine does.
// Progressive: a step-by-step engine job (parsing, rendering).
package com.zaltero.sdk.common;

import com.zaltero.sdk.PDFException;

public class Progressive
{
    public static final int e_Error = 0;
    public static final int e_ToBeContinued = 1;
    public static final int e_Finished = 2;

    Progressive()
    {
    }

    /**
     * Runs the next step of the job.
     *
     * @return e_ToBeContinued, e_Finished or e_Error
     */
    public int resume() throws PDFException
    {
        Library.checkLicense();
        return e_Finished;
    }
}
