package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class OldDeeplinkUrlParser implements DeeplinkUrlStrategy {

    @Override
    public String getTarget(Uri deepLink) {
        return deepLink != null ? deepLink.getHost() : null;
    }

    public boolean setDetailIntentParamFromLink(Intent intent, Uri deepLink, String queryParam) {

        String param = deepLink.getQueryParameter(queryParam);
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
            value = deepLink.getQueryParameter(param);
            if (TextUtils.isEmpty(value)) {
                new RuntimeException("Query parameter " + param + " not found").printStackTrace();
            }
        }

        return value;
    }

    @Override
    public boolean hasParamFromUrl(String param, Uri deepLink) {
        // Unlike the path parser, a key only counts when it has a non-empty value, and a miss also
        // prints a stack trace.
        return !TextUtils.isEmpty(getIntentParamFromUrl(param, deepLink));
    }

    public String getLocationFromUrl(int locationType, Uri deepLink) {

        // Every location type reads the same "location" parameter; locationType is ignored.
        return getIntentParamFromUrl("location", deepLink);
    }

    @Override
    public String getCategoryIdKey() {
        return "category_id";
    }

    @Override
    public String getIssueIdKey() {
        return "issue_id";
    }

    @Override
    public String getLocationTypeKey() {
        return "location_type";
    }

    @Override
    public String getProductIdKey() {
        return null;
    }

    /**
     * With a null key no reader id is read, so getLocationReaderExtras never sets one for these
     * links.
     */
    @Override
    public String getReaderIdKey() {
        return null;
    }

    @Override
    public String getStitchIdKey() {
        return "id";
    }

    @Override
    public String getStitchLanguageKey() {
        return "lang";
    }

    @Override
    public String getTitleIdKey() {
        return "title_id";
    }

    @Override
    public String getVoucherIdKey() {
        return null;
    }
}
