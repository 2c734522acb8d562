package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.HashMap;

public class DeepLinkUrlParser implements DeeplinkUrlStrategy {

    /**
     * Returns null when the link has no location type; otherwise returns a map holding the
     * ReaderLocation under "readerLocation", with its location and reader id set only when they
     * are found.
     */
    public static HashMap<String, Object> getLocationReaderExtras(DeeplinkUrlStrategy deeplinkUrlInterface, Uri data) {

        String locationType = deeplinkUrlInterface.getIntentParamFromUrl(deeplinkUrlInterface.getLocationTypeKey(), data);

        if (locationType != null) {

            HashMap<String, Object> intentExtrasReader = new HashMap<String, Object>();

            ReaderLocation readerLocation = ReaderLocation.createReaderLocationFromInteger(locationType);

            String value = deeplinkUrlInterface.getLocationFromUrl(readerLocation.getLocationType(), data);

            if (value != null) {

                String readerLocationId = deeplinkUrlInterface.getIntentParamFromUrl(deeplinkUrlInterface.getReaderIdKey(), data);

                if (readerLocationId != null) {
                    readerLocation.setReaderId(readerLocationId);
                }

                readerLocation.setLocation(value);
            }

            intentExtrasReader.put("readerLocation", readerLocation);
            return intentExtrasReader;
        }

        return null;
    }

    public String getTarget(Uri deepLink) {

        String target = "";

        if (deepLink != null) {
            target = deepLink.getHost();
        }

        // An empty or missing host gives null, not an empty string.
        if (target != null && !TextUtils.isEmpty(target)) {

            target = target.toLowerCase();
            // Only "issue" is refined: a "read" segment makes it "reader", otherwise a "buy"
            // segment makes it "buy"; other hosts are returned lowercased.
            switch (target) {
                case "issue":
                    if(hasParamFromUrl("read", deepLink)) {
                        target = "reader";
                    } else if(hasParamFromUrl("buy", deepLink)) {
                        target = "buy";
                    }
                    break;
                default:
                    break;
            }

        } else {
            target = null;
        }
        return target;
    }

    public boolean setDetailIntentParamFromLink(Intent intent, Uri deepLink, String queryParam) {
        String param = getIntentParamFromUrl(queryParam, deepLink);
        // A missing or empty value is logged as a stack trace and returns false, leaving the
        // intent untouched.
        if (TextUtils.isEmpty(param)) {
            new RuntimeException("Query parameter " + queryParam + " not found").printStackTrace();
            return false;
        }
        intent.putExtra("EXTRA_ITEM_ID", param);
        return true;
    }

    public String getIntentParamFromUrl(String param, Uri deepLink) {
        String value = null;

        if (param != null && deepLink != null) {
            String checkedParam = null;
            String path = deepLink.toString();
            String[] pathStrings = path.split("/");
            for (int i = 0; i < pathStrings.length; i++) {
                if (param.equals(pathStrings[i])) {
                    checkedParam = i+"";
                    break;
                }
            }

            if (checkedParam != null) {
                int index = Integer.parseInt(checkedParam);
                int valueIndex = index + 1;
                // For key "issue" the example above finds index 2 and reads "42?x=1", which is cut
                // at "?" to "42"; a key that is the last segment, or is followed by a segment
                // starting with "?", gives null.
                if(valueIndex < pathStrings.length && !pathStrings[valueIndex].startsWith("?")) {
                    value = pathStrings[valueIndex];
                    if(value.contains("?")) {

                        value = value.split("\\?")[0];
                    }
                }
            }
        }

        return value;
    }

    @Override
    public boolean hasParamFromUrl(String param, Uri deepLink) {
        // Any segment equal to the key counts, the host included, and no value after it is needed.
        if (param != null && deepLink != null) {
            String path = deepLink.toString();
            String[] pathStrings = path.split("/");
            for (String pathString : pathStrings) {
                if (param.equals(pathString)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getLocationFromUrl(int locationType, Uri deepLink) {

        String locationArg = null;

        // Type 0 joins section, spread and page with "/", and a missing part becomes the text
        // "null", so this case never returns null; unknown types return null.
        switch (locationType) {
            case 0:
                locationArg = getIntentParamFromUrl("section", deepLink) + "/"
                        + getIntentParamFromUrl("spread", deepLink) + "/"
                        + getIntentParamFromUrl("page", deepLink);
                break;
            case 3:
                locationArg =  getIntentParamFromUrl("element", deepLink);
                break;
            case 1:
                locationArg =  getIntentParamFromUrl("anchor", deepLink);
                break;
            case 4:
                locationArg =  getIntentParamFromUrl("article", deepLink);
                break;
            case 2:
                locationArg =  getIntentParamFromUrl("scene", deepLink);
                break;
            default:
                break;
        }

        return locationArg;
    }

    @Override
    public String getCategoryIdKey() {
        return "category";
    }

    @Override
    public String getIssueIdKey() {
        return "issue";
    }

    @Override
    public String getLocationTypeKey() {
        return "locationType";
    }

    /**
     * A null key makes getIntentParamFromUrl return null, so product and voucher ids are never
     * found in these links.
     */
    @Override
    public String getProductIdKey() {
        return null;
    }

    @Override
    public String getReaderIdKey() {
        return "reader";
    }

    @Override
    public String getStitchIdKey() {
        return "storemodel";
    }

    @Override
    public String getStitchLanguageKey() {
        return "storemodelLanguage";
    }

    @Override
    public String getTitleIdKey() {
        return "title";
    }

    @Override
    public String getVoucherIdKey() {
        return null;
    }
}
