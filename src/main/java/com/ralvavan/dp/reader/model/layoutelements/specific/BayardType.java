/*
 * Maps integer codes to the two BayardType constants, JL for 0 and MPJL for 1, and returns each
 * constant's code through getRawValue. decode never returns null, because any other code is logged
 * and read as JL.
 */
package com.ralvavan.dp.reader.model.layoutelements.specific;

import android.util.Log;

public enum BayardType
{
	JL(0),
	MPJL(1);
    
    private int _value;

    BayardType(int value)
    {
        this._value = value;
    }
    
    public static BayardType decode(int encodedVal)
    {
        BayardType result = null;

        switch (encodedVal)
        {
            case 0:
                result = JL;
                break;
                
            case 1:
            	result = MPJL;
                break;

            default:
            	Log.d("BayardStyle", "Couldn't determine style for xmlCode : " + encodedVal);
            	// Unknown codes fall back to JL
            	result = JL;
                break;
        }

        return result;
    }

    
    public int getRawValue()
    {
        return _value;
    }
}
