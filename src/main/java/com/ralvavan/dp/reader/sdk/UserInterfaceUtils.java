/*
 * Translates reader feature codes and menu item codes between the SDK numbering and the internal
 * numbering, and gives text names for SDK codes. Each feature code listed in the SDK-to-internal
 * switch comes back unchanged through the reverse switch, for example SDK 5 to internal 3 and back
 * to 5. Unknown feature codes throw a RuntimeException in debug mode and otherwise return -2 or a
 * fixed string. The menu item maps return -1 for unknown IDs and never throw.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;

public class UserInterfaceUtils {
    /**
     * Codes -1, 1, 2, 12 and 20 pass through unchanged, and the rest shift: SDK 3 becomes internal
     * 100, and SDK 7 becomes 6. Code 0 has no case here, so it takes the default branch.
     */
    public static int mapFeatureCodeFromSDKToInternal(int featureCode) {
        switch (featureCode) {
            case -1:
                return -1;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 100;
            case 4:
                return 101;
            case 5:
                return 3;
            case 6:
                return 4;
            case 7:
                return 6;
            case 8:
                return 7;
            case 12:
                return 12;
            case 20:
                return 20;
            default:
                if (ReaderEngineConstants.DEBUG_MODE)
                    throw new RuntimeException("Unknown feature code");
                return -2;
        }
    }

    /**
     * Expects SDK codes, not internal ones; internal 100, for instance, falls to the default
     * branch.
     */
    public static String getStringFromSDKFeatureCode(int featureCode) {
        switch (featureCode) {
            case -1:
                return "All";
            case 0:
                return "None";
            case 1:
                return "Menu";
            case 2:
                return "Browse";
            case 3:
                return "Help";
            case 4:
                return "Settings";
            case 5:
                return "TOC";
            case 6:
                return "Search";
            case 7:
                return "Annots";
            case 8:
                return "Reflow";
            case 12:
                return "Comics Annotations";
            case 20:
                return "Side Toolbar";
            default:
                if (ReaderEngineConstants.DEBUG_MODE)
                    throw new RuntimeException("Unknown feature code");
                return "Unknown feature code";
        }
    }

    /**
     * The inverse of mapFeatureCodeFromSDKToInternal; it also accepts 0, which maps to 0.
     */
    public static int mapFeatureCodeFromInternalToSDK(int featureCode) {
        switch (featureCode) {
            case -1:
                return -1;
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 5;
            case 4:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;

            case 12:
                return 12;
            case 20:
                return 20;

            case 100:
                return 3;
            case 101:
                return 4;
            default:
                if (ReaderEngineConstants.DEBUG_MODE)
                    throw new RuntimeException("Unknown feature code");
                return -2;

        }
    }

    /**
     * IDs 2 to 8 reuse the SDK feature code numbers with the same meanings, so 5 is TOC in both.
     * IDs 1000 and up are menu-only items.
     */
    public static String getStringFromSDKMenuItemCode(int itemId) {
        switch (itemId) {
            case 1000:
                return "Close";
            case 2:
                return "Browser";
            case 5:
                return "TOC";
            case 7:
                return "Annots";
            case 4:
                return "Settings";
            case 6:
                return "Search";
            case 3:
                return "Help";
            case 8:
                return "Reflow";
            case 1001:
                return "Summary";
            case 1002:
                return "Bookmark";
            case 1003:
                return "Screenshot";
            default:
                return "Unknown";
        }
    }

    /**
     * Internal 12 and 13 both become SDK 7, and SDK 7 maps back only to 13, so 12 does not survive
     * a round trip. Every other listed ID does, for example internal 20 to SDK 5 and back to 20.
     */
    public static int mapMenuItemCodeFromInternalToSDK(int itemId) {
        switch (itemId) {
            case 1:
                return 1000;
            case 7:
                return 1001;
            case 2:
                return 4;
            case 3:
                return 3;
            case 4:
                return 2;
            case 16:
                return 6;

            case 20:
                return 5;
            case 30:
                return 8;

            case 13:
                return 7;
            case 12:
                return 7;

            case 11:
                return 1002;
            case 24:
                return 1003;

            default:
                return -1;
        }
    }

    /**
     * Unknown IDs return -1 rather than throwing, even in debug mode.
     */
    public static int mapMenuItemCodeFromSDKToInternal(int itemId) {
        switch (itemId) {
            case 1000:
                return 1;
            case 2:
                return 4;
            case 5:
                return 20;
            case 7:
                return 13;
            case 4:
                return 2;
            case 6:
                return 16;
            case 3:
                return 3;
            case 8:
                return 30;
            case 1001:
                return 7;
            case 1002:
                return 11;
            case 1003:
                return 24;
            default:
                return -1;
        }
    }
}
