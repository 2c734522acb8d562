/*
 * Holds two identifiers for MAT statistics. No page pattern is taken, so the base class falls back
 * to its default.
 */
package com.ralvavan.dp.reader.model.stats;

/**
 * Stat settings for MAT
 */

public class MatStatSettings extends StatSettings{

    String _advertiserID;
    String _conversionKey;

    public MatStatSettings(String advertiserID, String conversionKey) {
        // The no-argument base constructor sets the page pattern to "%p".
        super();
        _advertiserID = advertiserID;
        _conversionKey = conversionKey;
    }

    public String getAdvertizerID(){
        return _advertiserID;
    }

    public String getConversionKey(){
        return _conversionKey;
    }

    /**
     * Returns 6. The class does not override equals, so its instances compare by identity.
     */
    @Override
    public int getType() {
        return 6;
    }
}
