package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.Entity;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.product.ProductType;
import com.ralvavan.dp.connection.model.product.WSProductKey;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class which manage the creation of requests of the scope "Purchase".
 */
public class PurchaseRequestManager extends RequestManager {

    /**
     * Shared by every buildFinalReceipt call on this instance.
     */
    private Gson _jsonParser;

    public PurchaseRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
        _jsonParser = new GsonBuilder().disableHtmlEscaping().create();
    }

    /**
     * Retrieve the core user's subscriptions for the title with the given {@code titleId}.
     * @param requestFlags the flags.
     * @param requestTag the receiver.
     * @param titleId Parameter.
     * @param callback the callback.
     */
    public void getUserSubscriptionsForTitle(int requestFlags, @Nullable final Object requestTag, @NonNull final String titleId, @NonNull final Callback<List<ProductInfo>> callback) {
        // buildData runs when the request builds its data, so titleId is read from the captured
        // final parameter at that time.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("titleId", titleId);
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                // The encrypted title data travels under "data" next to the default service
                // fields, as in every request of this class.
                Map<String, Object> data = getDefaultDataMap(CCService.TITLE_GET_SUBS);
                data.put("data", encryptedData);

                return data;
            }

            @Override
            public void onResponse(int statusCode, Map<String, Object> data) {
                List<ProductInfo> purchases = parseSubscriptions(data);
                // NO_ERROR is passed together with the server status code. The list may be empty
                // but is never null on this path.
                callback.callback(purchases, statusCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int statusCode, ConnectionError error) {
                // The error goes to the shared handler before the caller sees it, so any state
                // that handler changes is already in place inside the callback.
                handleError(error);
                callback.callback(null, statusCode, error);
            }
        };

        String coreServerUrl = _connectionManager.getCertificate().getCoreUrl();
        // Cached per user and per title, so subscriptions for one title are never served for
        // another.
        String cacheKey = getUserCacheKey(join("getUserSubscriptionsForTitle", titleId));

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreServerUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(requestFlags)
                .setTag(requestTag)
                .build();

        // The request only runs once it is queued, and results arrive later through the controller
        // callbacks.
        _connectionManager.add(request);
    }

    /**
     * Retrieve all user's subscriptions for this application.
     * @param requestFlags the flags.
     * @param requestTag the receiver.
     * @param callback the callback.
     */
    @SuppressWarnings("unchecked")
    public void getAllUserSubscriptions(int requestFlags, @Nullable final Object requestTag, @NonNull final Callback<List<ProductInfo>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Encrypt attached user data
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                // Generate request (get map combining server information & encrypted attached data)
                Map<String, Object> data = getDefaultDataMap(CCService.PURCHASE_GET_ALL_SUBS);
                data.put("data", encryptedData);

                return data;
            }

            @Override
            public void onResponse(int statusCode, Map<String, Object> data) {
                List<ProductInfo> purchases = parseSubscriptions(data);
                callback.callback(purchases, statusCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int statusCode, ConnectionError error) {
                handleError(error);
                callback.callback(null, statusCode, error);
            }
        };

        String coreServerUrl = _connectionManager.getCertificate().getCoreUrl();
        // A single cache slot per user covers every subscription in the application.
        String cacheKey = getUserCacheKey(join("getAllUserSubscriptions"));

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreServerUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(requestFlags)
                .setTag(requestTag)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Subscribe to a title.
     * @param subscriptionId Parameter.
     * @param titleId Parameter.
     * @param receipt Parameter.
     * @param signature Parameter.
     * @param apiVersion Parameter.
     * @param isSandbox Parameter.
     * @param callback the callback.
     */
    @SuppressWarnings("unchecked")
    public void subscribeToTitle(@NonNull final String subscriptionId, @NonNull final String titleId, final String receipt, final String signature, final String apiVersion, final boolean isSandbox, @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Create the final receipt from given receipt
                String finalReceipt = buildFinalReceipt(receipt, signature, apiVersion, isSandbox);

                // Encrypt attached user data
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("titleId", titleId);
                dataToEncrypt.put("receipt", finalReceipt);
                dataToEncrypt.put("productId", subscriptionId);
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                // Generate request (get map combining server information & encrypted attached data)
                Map<String, Object> data = getDefaultDataMap(CCService.TITLE_SUBSCRIBE);
                data.put("data", encryptedData);

                return data;
            }

            @Override
            public void onResponse(int statusCode, Map<String, Object> data) {
                // Success carries no payload, so the response map is ignored and null is passed as
                // the result.
                callback.callback(null, statusCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int statusCode, ConnectionError error) {
                handleError(error);
                callback.callback(null, statusCode, error);
            }
        };

        String coreServerUrl = _connectionManager.getCertificate().getCoreUrl();
        // This write request gets only a debug name and no cache key, so it is never answered from
        // cache. The caller cannot choose the flags; 2 is always used.
        String debugName = join("subscribeToTitle", subscriptionId, titleId, receipt, signature, apiVersion, isSandbox);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreServerUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Acquire a free issue.
     * @param issueId Parameter.
     * @param callback the callback.
     */
    public void acquireFreeIssue(String issueId, @NonNull final Callback<Void> callback) {
        // With null receipt and signature, buildFinalReceipt returns "", so the request goes out
        // with an empty receipt and a non-sandbox flag.
        acquireIssue(issueId, null, null, null, false, callback);
    }

    /**
     * Acquire an issue from a subscription.
     * @param issueId Parameter.
     * @param callback the callback.
     * @param issueFields List of the asked fields.
     */
    public void acquireIssueWithSubscription(@NonNull final String issueId, @Nullable final Map<String, Object> issueFields, @NonNull final Callback<Void> callback) {

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Encrypt attached user data
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("issueId", issueId);
                // The receipt key is always present with a null value here, unlike acquireIssue,
                // where it holds the built receipt or "".
                dataToEncrypt.put("receipt", null);

                // The issueFields key is sent only when fields are given.
                if (issueFields != null){
                    dataToEncrypt.put("issueFields", issueFields);
                }

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                // Generate request (get map combining server information & encrypted attached data)
                Map<String, Object> data = getDefaultDataMap(CCService.ISSUE_ACQUIRE_WITH_SUB);
                data.put("data", encryptedData);

                return data;
            }

            @Override
            public void onResponse(int statusCode, Map<String, Object> data) {
                callback.callback(null, statusCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int statusCode, ConnectionError error) {
                handleError(error);
                callback.callback(null, statusCode, error);
            }
        };

        String coreServerUrl = _connectionManager.getCertificate().getCoreUrl();
        String debugName = join("acquireIssueWithSubscription", issueId);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreServerUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Acquire an issue.
     * @param issueId Parameter.
     * @param receipt Parameter.
     * @param signature Parameter.
     * @param apiVersion Parameter.
     * @param isSandbox Parameter.
     * @param callback the callback.
     */
    @SuppressWarnings("unchecked")
    public void acquireIssue(@NonNull final String issueId, @Nullable final String receipt, @Nullable final String signature, final String apiVersion, final boolean isSandbox, @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Create the final receipt from given receipt
                String finalReceipt = buildFinalReceipt(receipt, signature, apiVersion, isSandbox);

                // Encrypt attached user data
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("issueId", issueId);
                dataToEncrypt.put("receipt", finalReceipt);
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                // Generate request (get map combining server information & encrypted attached data)
                Map<String, Object> data = getDefaultDataMap(CCService.ISSUE_ACQUIRE);

                data.put("data", encryptedData);

                return data;
            }

            @Override
            public void onResponse(int statusCode, Map<String, Object> data) {
                callback.callback(null, statusCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int statusCode, ConnectionError error) {
                handleError(error);
                callback.callback(null, statusCode, error);
            }
        };

        String coreServerUrl = _connectionManager.getCertificate().getCoreUrl();
        String debugName = join("acquireIssue", issueId, receipt, signature, apiVersion, isSandbox);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreServerUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Retrieve all issues acquired by the user.
     * @param requestFlags the flags.
     * @param requestTag the receiver.
     * @param callback the callback.
     */
    public void getAcquiredIssues(int requestFlags, @Nullable final Object requestTag, @NonNull final Callback<List<IssueInfo>> callback) {
        // Passes -1 for both limit and offset, along with no fields, filter or order.
        // putLimitOffset receives these values as-is.
        getAcquiredIssues(requestFlags, requestTag, -1, -1, null, callback);
    }

    /**
     * Retrieve issues acquired by the user.
     * @param requestFlags the flags.
     * @param requestTag the receiver.
     * @param limit               The limit on the number of objects.
     * @param offset              The offset of the first object.
     * @param issueFields         List of the asked fields
     * @param callback the callback.
     */
    public void getAcquiredIssues(int requestFlags, @Nullable final Object requestTag, final int limit, final int offset, @Nullable final Map<String, Object> issueFields, @NonNull final Callback<List<IssueInfo>> callback){
        getAcquiredIssues(requestFlags, requestTag, limit, offset, issueFields, null, null, callback);
    }

    /**
     * Retrieve issues acquired by the user.
     * @param requestFlags the flags.
     * @param requestTag the receiver.
     * @param limit               The limit on the number of objects.
     * @param offset              The offset of the first object.
     * @param issueFields         List of the asked fields
     * @param filter              Filter object
     * @param order               Order object
     * @param callback the callback.
     */
    public void getAcquiredIssues(int requestFlags, @Nullable final Object requestTag, final int limit, final int offset, @Nullable final Map<String, Object> issueFields, @Nullable final PurchasedIssueFilter filter, @Nullable final PurchasedIssueOrder order, @NonNull final Callback<List<IssueInfo>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                // Add limit and offset if needed
                putLimitOffset(dataToEncrypt, limit, offset);

                if (issueFields != null){
                    dataToEncrypt.put("issueFields", issueFields);
                }

                // Filter and order are nested together under a single "filter" key. When both are
                // null the key is omitted entirely rather than sent empty.
                if (filter != null || order != null) {
                    Map<String, Object> filterAndOrder = new HashMap<>();

                    if (filter != null) {
                        filterAndOrder.put("filter", filter.convertFilterObjectToMap());
                    }

                    if (order != null) {
                        filterAndOrder.put("order", order.getOrderMap());
                    }

                    dataToEncrypt.put("filter", filterAndOrder);
                }

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> data = getDefaultDataMap(CCService.ISSUE_GET_ACQUIRED);
                data.put("data", encryptedData);

                return data;
            }

            @Override
            public void onResponse(int statusCode, Map<String, Object> data) {
                // Parsing is delegated to IssueRequestManager, so the issue list shape must match
                // what that parser expects.
                List<IssueInfo> issues = IssueRequestManager.parseIssueInfoList(data);


                // Add flag MOREDATA if there is more data to load for given pagination.
                if (data.containsKey("moreToLoad") && (boolean)data.get("moreToLoad")) {
                    // The bit is ORed in, so the other bits of the server status code are kept.
                    // Callers must test this bit rather than compare the status code for equality.
                    // The cast unboxes the value, so "moreToLoad" must hold a Boolean.
                    statusCode = statusCode | 0x20000;
                }

                callback.callback(issues, statusCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int statusCode, ConnectionError error) {
                handleError(error);
                callback.callback(null, statusCode, error);
            }
        };

        String coreServerUrl = _connectionManager.getCertificate().getCoreUrl();
        // Every parameter goes into the key so that different pages, field sets, filters or orders
        // never share a cached response. The key is per user through getUserCacheKey.
        String cacheKey = getUserCacheKey(join("getAcquiredIssues", limit, offset, issueFields, filter, order));

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreServerUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(requestFlags)
                .setTag(requestTag)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Reset purchases.
     * @param callback the callback.
     */
    @SuppressWarnings("unchecked")
    public void resetPurchases(@NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Encrypt attached user data
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                // Generate request (get map combining server information & encrypted attached data)
                Map<String, Object> data = getDefaultDataMap(CCService.ACCOUNT_RESET_PURCHASES);
                data.put("data", encryptedData);

                return data;
            }

            @Override
            public void onResponse(int statusCode, Map<String, Object> data) {
                callback.callback(null, statusCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int statusCode, ConnectionError error) {
                handleError(error);
                callback.callback(null, statusCode, error);
            }
        };

        String coreServerUrl = _connectionManager.getCertificate().getCoreUrl();
        // No arguments, so every reset request shares the same debug name. There is no cache key,
        // so the result is never reused.
        String debugName = join("resetPurchases");

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreServerUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Restore transactions.
     * @param receipt Parameter.
     * @param signature Parameter.
     * @param apiVersion Parameter.
     * @param isSandbox Parameter.
     * @param callback the callback.
     */
    @SuppressWarnings("unchecked")
    public void restoreTransaction(@NonNull final String receipt, @NonNull final String signature, @NonNull final String apiVersion, final boolean isSandbox, @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Encrypt attached user data
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                // The receipt is built inside buildData, when the request builds its data, not
                // when restoreTransaction is called.
                dataToEncrypt.put("receipt", buildFinalReceipt(receipt, signature, apiVersion, isSandbox));
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                // Generate request (get map combining server information & encrypted attached data)
                Map<String, Object> data = getDefaultDataMap(CCService.PURCHASE_RESTORE);
                data.put("data", encryptedData);

                return data;
            }

            @Override
            public void onResponse(int statusCode, Map<String, Object> data) {
                callback.callback(null, statusCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int statusCode, ConnectionError error) {
                handleError(error);
                callback.callback(null, statusCode, error);
            }
        };

        String coreServerUrl = _connectionManager.getCertificate().getCoreUrl();
        String debugName = join("restoreTransaction", receipt, signature, apiVersion, isSandbox);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreServerUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Retrieve a list of product for a list of Sku given and a list of ProductType
     * @param requestFlags    the flags.
     * @param requestTag      the receiver.
     * @param productsSku     list of product sku to filter response on
     * @param productTypes    list of product types.
     * @param callback        the callback.
     */
    public void getProductsFromSku(int requestFlags, @Nullable final Object requestTag, @NonNull final List<String> productsSku, @Nullable final List<ProductType> productTypes, @NonNull final Callback<List<ProductInfo>> callback){
        // -1 for page and size are the values used when the caller gives no paging. They only
        // affect the cache key, because buildData never adds them to the request.
        getProductsFromSku(requestFlags, requestTag, productsSku, productTypes, -1, -1, callback);
    }

    /**
     * Retrieve a list of product for a list of Sku given and a list of ProductType on a page
     * @param requestFlags    the flags.
     * @param requestTag      the receiver.
     * @param productsSku      list of product sku to filter response on
     * @param productTypes     list of product types.
     * @param currentPage      The current page.
     * @param pageSize         The limit on the number of objects for the page.
     * @param callback         the callback.
     */
    public void getProductsFromSku(int requestFlags, @Nullable final Object requestTag, @NonNull final List<String> productsSku, @Nullable final List<ProductType> productTypes, final int currentPage, final int pageSize, @NonNull final Callback<List<ProductInfo>> callback){
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                // An empty SKU list is not sent at all, so the server gets no SKU restriction
                // rather than an empty one.
                if (!productsSku.isEmpty()) {
                    dataToEncrypt.put(WSProductKey.PRODUCT_SKUS.getValue(), productsSku);
                }

                if (productTypes != null && !productTypes.isEmpty()) {
                    List<String> listTypes = new ArrayList<>();
                    for (ProductType type : productTypes) {
                        // Null entries in productTypes are skipped. If every entry is null, an
                        // empty type list is still sent.
                        if (type != null) {
                            listTypes.add(type.getValue());
                        }
                    }
                    dataToEncrypt.put(WSProductKey.PRODUCT_TYPES.getValue(), listTypes);
                }
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                // Generate request (get map combining server information & encrypted attached data)
                Map<String, Object> data = getDefaultDataMap(CCService.APP_PRODUCT_GET_FROM_SKU);
                data.put("data", encryptedData);

                return data;
            }

            @Override
            public void onResponse(int statusCode, Map<String, Object> data) {
                final List<ProductInfo> products = new ArrayList<>();

                // A response without a products list gives an empty result instead of null. Each
                // entry missing its product map becomes a ProductInfo built from an empty map.
                List<HashMap<String, Object>> productsData = CollectionsUtils.optHashMapListFromMap(data, Entity.PRODUCTS.getValue(), new ArrayList<HashMap<String, Object>>());
                for (HashMap<String, Object> productData : productsData) {
                    ProductInfo productInfo = new ProductInfo(CollectionsUtils.optHashMapFromMap(productData, Entity.PRODUCT.getValue(), new HashMap<String, Object>()));
                    products.add(productInfo);
                }
                // Add flag MOREDATA if there is more data to load for given pagination.
                if (data.containsKey("moreToLoad") && (boolean)data.get("moreToLoad")) {
                    // Same pagination signal as in getAcquiredIssues. The bit is merged into the
                    // existing status code, and a non-Boolean "moreToLoad" value would fail on the
                    // cast.
                    statusCode = statusCode | 0x20000;
                }
                callback.callback(products, statusCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int statusCode, ConnectionError error) {
                handleError(error);
                callback.callback(null, statusCode, error);
            }
        };

        String coreServerUrl = _connectionManager.getCertificate().getCoreUrl();
        // SKUs, types and paging are all part of the key, so changing any of them never reuses
        // another page's cached products.
        String cacheKey = getUserCacheKey(join("getProductsFromSku", productsSku, productTypes, currentPage, pageSize));

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreServerUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(requestFlags)
                .setTag(requestTag)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Use the voucher
     * @param voucherId    the voucher Id
     * @param callback     the callback.
     */
    public void useVoucherCode(@NonNull String voucherId, @NonNull Callback<Void> callback){
        // The cast picks the private String overload. A bare null would be ambiguous between the
        // String and List overloads. No "data" entry is then added to the encrypted map.
        useVoucherCode(voucherId, (String)null, callback);
    }

    /**
     * Use the voucher
     * @param voucherId    the voucher Id
     * @param issueIds     the issue ids
     * @param callback     the callback.
     */
    public void useVoucherCode(@NonNull String voucherId, @NonNull List<String> issueIds, @NonNull Callback<Void> callback){
        Map<String, Object> consumptionData = new HashMap<>();
        // Converted to an array so Gson serialises it as a JSON array under "issueIds". An empty
        // list gives [].
        consumptionData.put("issueIds", issueIds.toArray());

        useVoucherCode(voucherId, encodeMapToBase64Json(consumptionData), callback);
    }

    /**
     * Use the voucher
     * @param voucherId    the voucher Id
     * @param consumptionData    The base64 data for consumption
     * @param callback     the callback.
     */
    private void useVoucherCode(@NonNull final String voucherId, @Nullable final String consumptionData, @NonNull final Callback<Void> callback){
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Encrypt attached user data
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("code", voucherId);

                if (consumptionData != null){
                    // This "data" key lives inside the encrypted map and holds the Base64 JSON. It
                    // is separate from the outer "data" entry that carries the encrypted payload.
                    dataToEncrypt.put("data", consumptionData);
                }

                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                // Generate request (get map combining server information & encrypted attached data)
                Map<String, Object> data = getDefaultDataMap(CCService.VOUCHER_USE);
                data.put("data", encryptedData);

                return data;
            }

            @Override
            public void onResponse(int statusCode, Map<String, Object> data) {
                callback.callback(null, statusCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int statusCode, ConnectionError error) {
                handleError(error);
                callback.callback(null, statusCode, error);
            }
        };

        // No cache key and no debug name are set, so voucher use is always sent live with the
        // fixed flags 2.
        String coreServerUrl = _connectionManager.getCertificate().getCoreUrl();

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreServerUrl)
                .setController(controller)
                .setSessionRequired(true)
                .setFlags(2)
                .build();

        _connectionManager.add(request);
    }

    /*
     * Private methods.
     */

    private static List<ProductInfo> parseSubscriptions(Map<String, Object> response) {
        List<ProductInfo> products = new ArrayList<>();
        // The keys here are literal strings, whereas getProductsFromSku reads the same shape
        // through Entity values. A missing list yields an empty result.
        List<HashMap<String, Object>> productsData = CollectionsUtils.optHashMapListFromMap(response, "products", new ArrayList<HashMap<String, Object>>());

        for (HashMap<String, Object> productData : productsData) {
            HashMap<String, Object> product = CollectionsUtils.optHashMapFromMap(productData, "product", new HashMap<String, Object>());
            products.add(new ProductInfo(product));
        }

        return products;
    }

    private static String encodeMapToBase64Json(Map<String, Object> value){
        // The method is static, so it cannot use the instance _jsonParser and builds an equivalent
        // Gson with HTML escaping disabled.
        Gson jsonParser = new GsonBuilder().disableHtmlEscaping().create();
        String json = jsonParser.toJson(value);
        // This uses NO_WRAP only, so padding is kept here, unlike the receipt fields in
        // buildFinalReceipt. The bytes are UTF-8, so non-ASCII issue ids round-trip.
        return Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Converts some data to final receipt format json.
     * @param receipt data to convert.
     * @param signature data to convert.
     * @param apiVersion data to convert.
     * @param isSandbox data to convert.
     * @return json formatted receipt data.
     */
    private String buildFinalReceipt(final String receipt, final String signature, final String apiVersion, final boolean isSandbox){
        String finalReceipt = "";
        // A receipt object is built only when there is a receipt or a signature. A version or
        // sandbox flag on its own yields "", so acquireFreeIssue (all nulls) sends an empty string
        // as "receipt".
        if (!TextUtils.isEmpty(receipt) || !TextUtils.isEmpty(signature)) {
            Map<String, Object> receiptToSend = new HashMap<>();
            if (!TextUtils.isEmpty(receipt)) {
                // NO_PADDING drops the trailing '='. For example, "ab" encodes to "YWI" instead of
                // "YWI=". NO_WRAP keeps the value on a single line inside the JSON.
                receiptToSend.put("receipt", Base64.encodeToString(receipt.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP | Base64.NO_PADDING));
            }
            if (!TextUtils.isEmpty(signature)) {
                receiptToSend.put("signature", Base64.encodeToString(signature.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP | Base64.NO_PADDING));
            }
            if (!TextUtils.isEmpty(apiVersion)) {
                receiptToSend.put("version", apiVersion);
            }
            if (isSandbox) {
                // The sandbox key is present only when true, and then as the string "true" rather
                // than a JSON boolean. A false flag is expressed by leaving the key out.
                receiptToSend.put("sandbox", String.valueOf(isSandbox));
            }

            finalReceipt = _jsonParser.toJson(receiptToSend);
        }
        return finalReceipt;
    }
}
