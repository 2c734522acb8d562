package com.ralvavan.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Utils to handle XML files.
 *
 */
public class AQXMLUtils {

    private static final String LOG_TAG = "AQXMLUtils";

    /**
     * Returns a Map containing resource xml file. That file doesn't have to follow specific rules except the items below.<br/>
     * Every part of xml isn't important, just items are important:<br/>
     *
     * {@code <item name='entry_wiki'>http://en.wikipedia.org/wiki/$1</item>}
     * <p/>
     * With this sample, Map will contain {@code entry_wiki} key with associated value as an entry : <code>{@code entry_wiki -> http://en.wikipedia.org/wiki/$1 }</code>
     *
     * @param context    Context to get resource values
     * @param resourceId
     * @return Map<String, String> containing all elements in the xml resource.
     */
    public static Map<String, String> getMapFromResource(Context context, int resourceId) {
        // Key and value carry state across pull events until the closing item tag pairs them.
        String key = null;
        String value = null;

        final String TAG_ITEM = "item";
        Map<String, String> theMap = new HashMap<String, String>();

        try {
            XmlResourceParser parser = context.getResources().getXml(resourceId);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Log.d("Parsing", "start parsing ");

                } else if (eventType == XmlPullParser.START_TAG) {
                    // Only item tags are read; every other element in the resource is ignored.
                    if (parser.getName().equals(TAG_ITEM)) {
                        // get the key
                        key = parser.getAttributeValue(null, "name");
                        // A single item without a name attribute makes the whole result null, not
                        // a partial map.
                        if (key == null) {
                            parser.close();
                            return null;
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(TAG_ITEM)) {
                        // add to theMap
                        theMap.put(key, value);
                        key = null;
                        value = null;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Get entry value.
                    if (key != null) {
                        // Text outside an item is skipped because key is null there.
                        value = parser.getText();
                    }
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Connection error: ", e);
            // Any parse or resource failure also yields null, so callers must check for null.
            return null;
        }

        return theMap;
    }

    /**
     * Convert a text value to an int, returning defaultValue if the value is null
     *
     * @param charSeq      value in text format
     * @param defaultValue value to return if charSeq is null
     *
     * @return converted value or defautlValue
     */
    public static int convertValueToInt(CharSequence charSeq, int defaultValue) {
        if (null == charSeq) {
            return defaultValue;
        }

        int sign = 1;
        // An empty string throws StringIndexOutOfBoundsException on the first charAt.
        final String nm = charSeq.toString();

        // get the first character
        final int len = nm.length();
        int i = 0;
        char firstChar = nm.charAt(0);
        if ('-' == firstChar) {
            sign = -1;
            i++;
            // A lone "-" also throws here, since there is no character after the sign.
            firstChar = nm.charAt(i);
        }

        int radix = 10;
        // A leading zero means octal, so "010" gives 8; "0x1F" and "#1F" both give 31.
        if ('0' == firstChar) {
            // just the "0"
            if (i == len - 1) {
                return 0;
            }

            char nxt = nm.charAt(i + 1);
            if ('x' == nxt || 'X' == nxt) {
                i += 2;
                radix = 16;
            } else {
                i++;
                radix = 8;
            }
        } else if ('#' == firstChar) {
            i++;
            radix = 16;
        }

        // The sign is applied after parsing, so the body must fit in a positive int.
        return sign * Integer.parseInt(nm.substring(i), radix);
    }

}
