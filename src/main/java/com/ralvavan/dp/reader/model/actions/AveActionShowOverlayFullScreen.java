/*
 * Pairs two LEImageDescription values, one in the H slot and one in the V slot, for an action
 * built with the constant 806; both stay null until set.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

public class AveActionShowOverlayFullScreen extends AveActionDescription
{

    private static final long serialVersionUID = 6786105266422897278L;
    private LEImageDescription _imageH;
    private LEImageDescription _imageV;

    public AveActionShowOverlayFullScreen()
    {
        super(806);
    }

    public LEImageDescription getImageH()
    {
        return _imageH;
    }

    public void setImageH(LEImageDescription imageH)
    {
        _imageH = imageH;
    }

    public LEImageDescription getImageV()
    {
        return _imageV;
    }

    public void setImageV(LEImageDescription imageV)
    {
        _imageV = imageV;
    }

}
