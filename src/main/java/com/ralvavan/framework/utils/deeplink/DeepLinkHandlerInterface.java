/*
 * Declares the contract for recognizing, validating and dispatching deep link URIs, plus the host
 * names, query parameter names and intent keys that implementations and callers share. A caller
 * checks a Uri with isUrlDeepLink or isDeepLinkMalformed, then passes it to handleDeepLink with
 * the Activity, a completion listener and the origin; pending work can be stopped with either
 * cancel overload.
 */
package com.ralvavan.framework.utils.deeplink;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

public interface DeepLinkHandlerInterface {

    String INTENT_READ_ISSUE_KEY = "INTENT_READ_ISSUE_KEY";
    String INTENT_BUY_ISSUE_KEY = "INTENT_BUY_ISSUE_KEY";

    String SOCIAL_SHARING_CATEGORY_HOST_KEY = "category";
    String SOCIAL_SHARING_CATEGORY_ID_PARAM_KEY = "category_id";
    String SOCIAL_SHARING_SCENE_PARAM_KEY = "scene";

    String SOCIAL_SHARING_ISSUE_HOST_KEY = "issue";
    String SOCIAL_SHARING_ISSUE_ID_PARAM_KEY = "issue_id";
    String SOCIAL_SHARING_ARTICLE_PARAM_KEY = "article";
    String SOCIAL_SHARING_PAGE_PARAM_KEY = "page";
    String SOCIAL_SHARING_LOCATION_TYPE_PARAM_KEY = "locationType";
    /**
     * Location type and store model language each have two parameter spellings, one camel case and
     * one older form.
     */
    String SOCIAL_SHARING_LOCATION_TYPE_OLD_PARAM_KEY = "location_type";
    String SOCIAL_SHARING_SPREAD_PARAM_KEY = "spread";
    String SOCIAL_SHARING_LOCATION_PARAM_KEY = "location";

    String SOCIAL_SHARING_READER_HOST_KEY = "reader";
    /**
     * The reader host and its id parameter share the same string.
     */
    String SOCIAL_SHARING_READER_ID_PARAM_KEY = "reader";
    String SOCIAL_SHARING_READER_ACTION_KEY = "read";

    String SOCIAL_SHARING_SECTION_PARAM_KEY = "section";
    String SOCIAL_SHARING_ELEMENT_PARAM_KEY = "element";
    String SOCIAL_SHARING_ANCHOR_PARAM_KEY = "anchor";

    String SOCIAL_SHARING_TITLE_HOST_KEY = "title";
    String SOCIAL_SHARING_TITLE_ID_PARAM_KEY = "title_id";

    String SOCIAL_SHARING_BUY_HOST_KEY = "buy";

    String SOCIAL_SHARING_STORE_MODEL_HOST_KEY = "storemodel";
    String SOCIAL_SHARING_STORE_MODEL_ID_PARAM_KEY = "id";
    String SOCIAL_SHARING_STORE_MODEL_LANG_OLD_PARAM_KEY = "lang";
    String SOCIAL_SHARING_STORE_MODEL_LANG_PARAM_KEY = "storemodelLanguage";


    void handleDeepLink(final Activity activity, final Uri uri, final OnDeepLinkHandledListener onDeepLinkHandledListener, final DeepLinkOrigin origin);

    boolean isDeepLinkMalformed(final Context context, final Uri deepLinkUrlScheme);

    boolean isUrlDeepLink(final Context context, final Uri uri);

    void cancel(String id);

    void cancel();


    /**
     * Tells handleDeepLink where the link came from.
     */
    enum DeepLinkOrigin {
        deepLinkFromBanner,
        deepLinkFromExternal,
        deepLinkFromWebView,
        deepLinkFromReader,
    }
}
