/*
 * Requests featured items from the FEATURED_ITEM_GET service for a key and a locale, and turns
 * each returned entry into a model object. getFeaturedItems sends the values as given and builds
 * FeaturedItemInfo objects. legacyGetFeaturedItems fills an empty key from the device type and an
 * empty locale from the default language, then builds FeaturedItem objects. Both encode their
 * payload under "data" and use the core URL, a cache key made from key and locale, and a required
 * session. The stored Context is used to build every item and for the device check.
 */
package com.ralvavan.dp.connection.request.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Featured Item Request Manager
 */
public class FeaturedItemRequestManager extends RequestManager {

    /**
     * Kept for the life of the manager and handed to each item constructor, and to DeviceUtils in
     * the legacy request.
     */
    private Context _context;

    public FeaturedItemRequestManager(@NonNull final ConnectionManager connectionManager, @NonNull final Context context) {
        super(connectionManager);
        _context = context;
    }

    /**
     * Sends key and forcedLocale exactly as passed, and each FeaturedItemInfo built from the
     * response also receives the requested key.
     */
    public void getFeaturedItems(int flags, @Nullable Object tag, @NonNull final String key, @NonNull final String locale, @NonNull final Callback<List<FeaturedItemInfo>> callback) {

        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> data = getDefaultDataToEncrypt();
                data.put("key", key);
                data.put("forcedLocale", locale);

                String encryptedData = encodeStringWithInfo(data);

                Map<String, Object> req = getDefaultDataMap(CCService.FEATURED_ITEM_GET);
                req.put("data", encryptedData);

                return req;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> res) {
                List<FeaturedItemInfo> featuredItemList = new ArrayList<>();

                // A response without "entries" falls back to the empty default list, so the
                // callback gets an empty list rather than null.
                List<Map<String, Object>> entries = CollectionsUtils.optMapListFromMap(res, "entries", new ArrayList<Map<String, Object>>());

                for (Map<String, Object> entry : entries) {
                    FeaturedItemInfo featuredItem = new FeaturedItemInfo(_context, key, entry);
                    featuredItemList.add(featuredItem);
                }
                callback.callback(featuredItemList, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError e) {
                handleError(e);
                callback.callback(null, flags, e);
            }
        };

        String url = _connectionManager.getCertificate().getCoreUrl();
        // Key and locale are both part of the cache key, so each key/locale pair gets its own key.
        final String cacheKey = join("getFeaturedItems", key, locale);
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Variant that accepts an empty key or locale and produces FeaturedItem objects instead of
     * FeaturedItemInfo.
     */
    public void legacyGetFeaturedItems(int flags, @Nullable Object tag, final String key, final String locale, @NonNull final Callback<List<FeaturedItem>> callback) {

        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                String keyValue = key;
                String localeValue = locale;

                // Fallbacks are chosen inside buildData, so they reflect the device and default
                // locale at the moment the body is built. For example, an empty key on a phone
                // becomes "phone" and on any other device "tablet", and an empty locale with an
                // English default Locale becomes "en".
                if (TextUtils.isEmpty(key)) {
                    keyValue = (DeviceUtils.getDeviceType(_context) == DeviceUtils.DeviceType.PHONE) ? "phone" : "tablet";
                }
                if (TextUtils.isEmpty(locale)) {
                    localeValue = Locale.getDefault().getLanguage();
                }

                Map<String, Object> data = getDefaultDataToEncrypt();
                data.put("key", keyValue);
                data.put("forcedLocale", localeValue);

                String encryptedData = encodeStringWithInfo(data);

                Map<String, Object> req = getDefaultDataMap(CCService.FEATURED_ITEM_GET);
                req.put("data", encryptedData);

                return req;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> res) {
                List<FeaturedItem> featuredItemList = new ArrayList<>();
                // A missing or empty entries list leaves featuredItemList empty, so the callback
                // still gets a non-null list.
                List<HashMap<String, Object>> entries = (List<HashMap<String, Object>>)res.get("entries");

                if (entries != null && entries.size() > 0) {
                    for (HashMap<String, Object> entry : entries) {
                        FeaturedItem featuredItem = new FeaturedItem(_context, entry);
                        featuredItemList.add(featuredItem);
                    }
                }
                callback.callback(featuredItemList, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError e) {
                handleError(e);
                callback.callback(null, flags, e);
            }
        };

        String url = _connectionManager.getCertificate().getCoreUrl();
        // Built from key and locale as passed in, not from the fallback values chosen in
        // buildData, and with the same "getFeaturedItems" prefix that getFeaturedItems uses.
        String cacheKey = join("getFeaturedItems", key, locale);
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        _connectionManager.add(request);
    }
}
