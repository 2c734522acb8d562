/*
 * PDF description that also carries a preview image path with its width and height, and installs
 * an LEBackgroundPDFStatus as its status. The preview path starts null and the dimensions start at
 * 0 until set.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;

public class LEBackgroundPDFDescription extends LEPDFDescription
{
    private static final long serialVersionUID = -6159188163914673781L;
    
    private String          _pdfPreviewPath  = null;
    private int _previewHeight;
    private int _previewWidth;
    
    @Override
    protected void initStatus()
    {
        // Writes the inherited _status field directly, giving it an LEBackgroundPDFStatus built
        // around this description.
        super._status = new LEBackgroundPDFStatus(this);
    }
    
    public String getPDFPreviewPath()
    {
        return _pdfPreviewPath;
    }
    
    public void setPDFPreviewPath(String pdfPreviewPath)
    {
        this._pdfPreviewPath = pdfPreviewPath;
    }
    
    public int getPreviewHeight()
    {
        return _previewHeight;
    }
    
    public void setPreviewHeight(int previewHeight)
    {
        this._previewHeight = previewHeight;
    }
    
    public int getPreviewWidth()
    {
        return _previewWidth;
    }
    
    public void setPreviewWidth(int previewWidth)
    {
        this._previewWidth = previewWidth;
    }
    

}
