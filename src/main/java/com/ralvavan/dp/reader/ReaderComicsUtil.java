/*
 * Returns the part after the last hyphen of a comics annotation ID, so "page-3-12" gives "12".
 */
package com.ralvavan.dp.reader;

public class ReaderComicsUtil
{

    public static String getNumberFromComicsAnnotationId(String comicsAnnotationId)
    {
        String[] annotSplit = comicsAnnotationId.split("-");
        if (annotSplit.length > 0)
        {
            return annotSplit[annotSplit.length - 1];
        }

        return null;
    }
}
