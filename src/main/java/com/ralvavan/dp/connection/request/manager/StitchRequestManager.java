package com.ralvavan.dp.connection.request.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.dp.connection.utils.ConnectionUtils;
import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.info.WidgetBannerInfo;
import com.ralvavan.stitch.domain.model.info.WidgetCardInfo;
import com.ralvavan.stitch.domain.model.info.WidgetGridInfo;
import com.ralvavan.stitch.domain.model.info.WidgetInfo;
import com.ralvavan.stitch.domain.model.info.WidgetListInfo;
import com.ralvavan.stitch.domain.model.info.WidgetMediaInfo;
import com.ralvavan.stitch.domain.model.info.WidgetNativeInfo;
import com.ralvavan.stitch.domain.model.info.WidgetPagerInfo;
import com.ralvavan.stitch.domain.model.info.WidgetSubscriptionInfo;
import com.ralvavan.stitch.domain.model.info.WidgetVideoInfo;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stitch request manager.
 * A stitch is a group of widgets. <br/>
 * To get a stitch, use the {@link StitchRequestManager#getStitch(int, Object, String, Callback)} method.
 * <p/>
 * To get a stitch in each of its available localizations, use the {@link StitchRequestManager#getLocalizedStitchs(int, Object, String, Callback)} method.
 * <p/>
 */
public class StitchRequestManager extends RequestManager {
    private Context _context;

    /**
     * Stitch request manager constructor
     *
     * @param connectionManager Connection manager.
     * @param context           The application's environment.
     */
    public StitchRequestManager(@NonNull ConnectionManager connectionManager, @NonNull Context context) {
        super(connectionManager);
        _context = context;
    }

    /**
     * Get a stitch as a {@link StitchInfo}.<br/>
     * This request is cached.<br/>Thus, the request will not be duplicated if it is already pending.
     *
     * @param flags    Used to describe the request. May contain one of the following value : <br/>
     *                 {@link Command#FLAG_REQUEST_TYPE_ORIGIN_API} or {@link Command#FLAG_REQUEST_TYPE_ORIGIN_CACHE} <br/>
     *                 Use {@link Command#FLAG_TYPE_ORIGIN_NONE} if you just want the value.<br/>
     *                 In timestring.
     * @param tag      Used to identify the request.
     * @param key      The stitch's key obtained from the CMS.
     * @param callback The received callback with the result of the request.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public void getStitch(int flags, @Nullable final Object tag, @NonNull final String key, @NonNull final Callback<StitchInfo> callback) {
        getStitch(flags, tag, key, null, callback);
    }

    /**
     * Get a stitch as a {@link StitchInfo}.<br/>
     * This request is cached.<br/>Thus, the request will not be duplicated if it is already pending.
     *
     * @param flags    Used to describe the request. May contain one of the following value : <br/>
     *                 {@link Command#FLAG_REQUEST_TYPE_ORIGIN_API} or {@link Command#FLAG_REQUEST_TYPE_ORIGIN_CACHE} <br/>
     *                 Use {@link Command#FLAG_TYPE_ORIGIN_NONE} if you just want the value.<br/>
     *                 In timestring.
     * @param tag      Used to identify the request.
     * @param key      The stitch's key obtained from the CMS.
     * @param locale   The specific locale or <code>null</code> to request the root locale.
     * @param callback The received callback with the result of the request. <br/>
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public void getStitch(int flags, @Nullable final Object tag, @NonNull final String key, @Nullable final Locale locale, @NonNull final Callback<StitchInfo> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                final Map<String, Object> allStoresHashMap = getDefaultDataToEncrypt();
                // An empty key is sent as null instead of "", so the request carries no usable key
                // rather than an empty one.
                allStoresHashMap.put("key", !TextUtils.isEmpty(key) ? key : null);
                if (locale != null) {
                    String localeCountry = locale.getCountry();
                    // Only the country code is sent when the locale has one, so a language-only
                    // locale such as "fr" sends "fr", while "fr_CA" sends "CA".
                    localeCountry = TextUtils.isEmpty(localeCountry) ? locale.getLanguage() : localeCountry;
                    allStoresHashMap.put("locale", localeCountry);
                }

                // The parameters are encoded into one string and sent under "data" inside the
                // default envelope. Anything put into the map after this line is not sent.
                String encodedString = encodeStringWithInfo(allStoresHashMap);
                Map<String, Object> data = getDefaultDataMap(CCService.STORE_MODEL_GET);
                data.put("data", encodedString);
                return data;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> map) {
                StitchInfo stitchInfo = new StitchInfo(map);
                // A missing "elements" entry yields null, which getWidgetInfoListFromMap turns
                // into an empty widget list instead of failing.
                List<Map<String, Object>> elementList = CollectionsUtils.optMapListFromMap(map, "elements", null);

                List<WidgetInfo> widgetInfoList = getWidgetInfoListFromMap(elementList);
                stitchInfo.setWidgetInfoList(widgetInfoList);

                callback.callback(stitchInfo, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                // handleError runs before the caller is notified, and the caller always gets a
                // null result with the error.
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }

        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The locale is part of the cache key, so each locale and the root locale (null) are
        // cached, and de-duplicated, as separate requests.
        String cacheKey = join("getStoreModel", key, locale);
        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey).setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }

    /**
     * Get a stitch in each of its available localizations.
     *
     * @param flags    Used to describe the request. May contain one of the following value : <br/>
     *                 {@link Command#FLAG_REQUEST_TYPE_ORIGIN_API} or {@link Command#FLAG_REQUEST_TYPE_ORIGIN_CACHE} <br/>
     *                 Use {@link Command#FLAG_TYPE_ORIGIN_NONE} if you just want the value.<br/>
     *                 In timestring.
     * @param tag      Used to identify the request.
     * @param key      The stitch's key obtained from the CMS.
     * @param callback The received callback with the result of the request.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public void getLocalizedStitchs(int flags, @Nullable final Object tag, @NonNull final String key, @NonNull final Callback<List<StitchInfo>> callback) {
        getStitchLocalizations(flags, tag, key, new Callback<List<String>>() {
            @Override
            public void callback(@Nullable List<String> result, int flags, @NonNull ConnectionError error) {
                List<StitchInfo> list = new ArrayList<>();
                // On failure or a null result the caller still gets an empty list, never null,
                // together with the original error.
                if (ConnectionError.isSuccess(error) && result != null) {
                    for (String locale : result) {
                        // Each entry only carries the key and a locale. No widgets are loaded
                        // here, so each one still has to be fetched with getStitch for its
                        // content.
                        list.add(new StitchInfo(key, locale));
                    }
                }
                callback.callback(list, flags, error);
            }
        });
    }
    /**
     * Get all the locales for a stitch.
     *
     * @param flags    Used to describe the request. May contain one of the following value : <br/>
     *                 {@link Command#FLAG_REQUEST_TYPE_ORIGIN_API} or {@link Command#FLAG_REQUEST_TYPE_ORIGIN_CACHE} <br/>
     *                 Use {@link Command#FLAG_TYPE_ORIGIN_NONE} if you just want the value.<br/>
     *                 In timestring.
     * @param tag      Used to identify the request.
     * @param key      The stitch's key obtained from the CMS.
     * @param callback The received callback with the result of the request.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public void getStitchLocalizations(int flags, @Nullable final Object tag, @NonNull final String key, @NonNull final Callback<List<String>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                final Map<String, Object> allStoresHashMap = getDefaultDataToEncrypt();
                allStoresHashMap.put("key", !TextUtils.isEmpty(key) ? key : null);

                String encodedString = encodeStringWithInfo(allStoresHashMap);
                Map<String, Object> data = getDefaultDataMap(CCService.STORE_MODEL_LOCALES);
                data.put("data", encodedString);
                return data;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> map) {
                // The locales come back under the "issues" entry. If it is absent the list is
                // empty rather than null.
                List<String> languages = CollectionsUtils.optStringListFromMap(map, "issues", new ArrayList<String>());
                callback.callback(languages, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }

        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The cache key only depends on the stitch key, because this request has no locale.
        String cacheKey = join("getStoreModelLocalizations", key);
        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).setCacheKey(cacheKey).setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }

    /**
     * Gets the list of {@link WidgetInfo} which is a part of a stitch.
     *
     * @param elementListInfo The mapped element list.
     * @return The list of widgets.
     */
    @SuppressWarnings("unchecked")
    private List<WidgetInfo> getWidgetInfoListFromMap(List<Map<String, Object>> elementListInfo) {
        List<WidgetInfo> widgetInfoList = new ArrayList<>();
        if (elementListInfo != null) {
            int widgetOrder = 0;
            for (Map<String, Object> elementInfo : elementListInfo) {
                String encodedWidget = CollectionsUtils.optStringFromMap(elementInfo, "data", "");
                // The decoded properties are merged into the element map, overwriting entries with
                // the same name, so decoded values take priority for "type" and "render". A "data"
                // value that is empty or fails to decode adds nothing.
                elementInfo.putAll(decodeBase64ToMap(encodedWidget));
                WidgetInfo widget = createWidgetInfo(elementInfo);
                if (widget != null) {
                    // Order only counts widgets that were created, so skipped elements leave no
                    // gaps. For example, if elements 0, 1 and 2 give a widget, nothing, and a
                    // widget, the orders are 0 and 1.
                    widget.setOrder(widgetOrder++);
                    // add the current widget to the list
                    widgetInfoList.add(widget);
                }
            }
        }
        return widgetInfoList;
    }

    /**
     * Returns a result hashmap associated to this base64 encoded string.
     *
     * @param base64 The coded string containing the widget properties.
     * @return The Map containing the properties of a widget.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> decodeBase64ToMap(String base64) {
        // Any failure in decoding, charset or JSON parsing is logged and gives an empty map, so a
        // single bad element never stops the whole stitch from loading.
        Map map = new HashMap<>();
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);

            String response;
            response = new String(bytes, "UTF-8");

            map = ConnectionUtils.dictionaryWithJSONString(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Gets the list of {@link WidgetInfo} which is a part of a widget group.
     *
     * @param groupWidget     The group widget containing the list of sub-widget.
     * @param subElementsList The element list containing the properties of each sub-widget.
     * @return The list of sub-widgets.
     */
    @SuppressWarnings("unchecked")
    private List<WidgetInfo> getSubWidgetInfoListFromMap(WidgetInfo groupWidget, List<Map<String, Object>> subElementsList) {
        List<WidgetInfo> widgetInfoList = new ArrayList<>();

        if (subElementsList != null) {
            int widgetOrder = 0;
            for (Map<String, Object> widgetInfo : subElementsList) {
                String jsonStringWidget = CollectionsUtils.optStringFromMap(widgetInfo, "data", "");
                // The raw "data" string is removed before merging, so the sub-widget keeps only
                // its parsed properties. Unlike top-level elements, this "data" is plain JSON, not
                // Base64.
                widgetInfo.remove("data");

                Map<String, Object> dataMap = ConnectionUtils.dictionaryWithJSONString(jsonStringWidget);
                widgetInfo.putAll(dataMap);
                WidgetInfo widget = createWidgetInfo(widgetInfo);

                if (widget != null) {
                    // Sub-widget ids are derived from the group id and the position, for example
                    // group "42" gives "42--0" and "42--1". Only created widgets use up an index.
                    widget.setId(groupWidget.getId() + "--" + widgetOrder);
                    // force the widget to have the group height when no height is set
                    if (widget.getHeight() <= 0) {
                        // A height of zero or less means none was set, so the sub-widget takes the
                        // group height instead.
                        widget.setHeight(groupWidget.getHeight());
                    }
                    widget.setOrder(widgetOrder++);

                    // add the current widget to the list
                    widgetInfoList.add(widget);
                }
            }
        }

        return widgetInfoList;
    }

    /**
     * Returns a {@link WidgetInfo} corresponding to the given result hashmap.
     *
     * @param elementInfo The hashmap containing the elements of the widgets "type" and "render".
     * @return The stitch's element.
     */
    private WidgetInfo createWidgetInfo(Map<String, Object> elementInfo) {
        String type = CollectionsUtils.optStringFromMap(elementInfo, "type", "");
        String render = CollectionsUtils.optStringFromMap(elementInfo, "render", "");
        // Native widget
        if ("VIEW".equalsIgnoreCase(type)) {
            return new WidgetNativeInfo(_context, elementInfo);
            // Pager widget
        } else if ("FEATURED_ITEM".equalsIgnoreCase(type)) {
            return new WidgetPagerInfo(_context, elementInfo);
            // Group widget
        } else if ("SUBSCRIPTION".equalsIgnoreCase(type)) {
            // A subscription is the only group type. Its nested "elements" are built recursively,
            // and the group object must exist before that because children take its id and height.
            WidgetSubscriptionInfo groupWidget = new WidgetSubscriptionInfo(_context, elementInfo);
            List<Map<String, Object>> subElementsList = CollectionsUtils.optMapListFromMap(elementInfo, "elements", null);
            groupWidget.setWidgetInfos(getSubWidgetInfoListFromMap(groupWidget, subElementsList));
            return groupWidget;
            // Web widget
        } else if ("Banner".equals(render)) {
            // Video Widget
            if ("VIDEO".equals(type)) {
                return new WidgetVideoInfo(_context, elementInfo);
                // WebView Widget
            } else if ("HTML_WEB".equals(type)) {
                return new WidgetMediaInfo(_context, elementInfo);
                // Page widget
            } else {
                return new WidgetBannerInfo(_context, elementInfo);
            }
        } else if ("List".equals(render)) {
            return new WidgetListInfo(_context, elementInfo);
        } else if ("Grid".equals(render)) {
            return new WidgetGridInfo(_context, elementInfo);
        } else if ("Card".equals(render)) {
            return new WidgetCardInfo(_context, elementInfo);
        } else {
            // Unknown type and render combinations give null, and callers drop those elements.
            return null;
        }
    }
}
