/*
 * Implements SelectionStageListener with empty bodies, so the customise and end-of-selection
 * notifications are both accepted and ignored.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

public class SelectionManager implements SelectionStageListener
{
    @Override
    public void onCustomiseSelection(Annotation selection)
    {
    }
    
    @Override
    public void onEndSelection()
    {
    }
}
