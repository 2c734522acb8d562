/*
 * Frame description subtype that adds no state; clone returns the superclass copy cast to this
 * type.
 */
package com.ralvavan.dp.reader.model.layoutelements;

public class LEActionFrameDescription extends LEFrameDescription
{

    private static final long serialVersionUID = 1L;
    
    @Override
    public Object clone()
    {
        return (LEActionFrameDescription) super.clone();
    }
}
