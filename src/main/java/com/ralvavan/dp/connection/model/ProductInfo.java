/*
 * Holds one product description read from a string-keyed map: the constructor copies each known
 * key into a field once, and getters expose the values, with a few setters for later changes. The
 * product kind, resolved from the "kind" string, decides whether nested products are read. For a
 * subscription, each entry of the "subscriptions" list supplies a "product" map, and the same
 * constructor builds it into its own ProductInfo, so nesting recurses as deep as the map goes.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ProductInfo
{
    private String _productId;
    private String _typeOfIssue;
    private String _type;
    private String _sku;
    private String _label;
    private String _internalPriceObject;
    private List<String> _typeOfIssueFiltered;
    private String _subscriptionInterval;
    /**
     * Resolved from the "kind" text; it is the only field that steers parsing, because only the
     * Subscription value makes the constructor fill _subscriptionProducts.
     */
    private ConnectionGlobals.ProductKind _productKind;
    /**
     * Stays null unless the kind is Subscription or setSubscriptionProducts is called; a
     * subscription with no "subscriptions" entries gets an empty list instead, so callers must
     * tell null from empty.
     */
    private List<ProductInfo> _subscriptionProducts;
    private List<String> _titleIds;
    private boolean _isGlobalLicence;

    public ProductInfo(Map<String, Object> productInfoMap)
    {
        _productId = CollectionsUtils.optStringFromMap(productInfoMap, "id", "");
        _typeOfIssue = CollectionsUtils.optStringFromMap(productInfoMap, "typeOfIssue", "");
        _type = CollectionsUtils.optStringFromMap(productInfoMap, "type", "");
        // The SKU is taken from the "object" key.
        _sku = CollectionsUtils.optStringFromMap(productInfoMap, "object", "");
        _label = CollectionsUtils.optStringFromMap(productInfoMap, "label", "");
        _internalPriceObject = CollectionsUtils.optStringFromMap(productInfoMap, "internalPriceObject", "");
        _typeOfIssueFiltered = CollectionsUtils.optStringListFromMap(productInfoMap, "typeOfIssueFiltered", new ArrayList<String>());
        _subscriptionInterval = CollectionsUtils.optStringFromMap(productInfoMap, "interval", "");

        // kind
        _productKind = ConnectionGlobals.ProductKind.getProductKind(CollectionsUtils.optStringFromMap(productInfoMap, "kind", ""));
        // titles
        List<String> titleIdsList = CollectionsUtils.optStringListFromMap(productInfoMap, "titles", new ArrayList<String>());
        // The list is kept as read, and getTitleIDs hands out this same instance, so edits made by
        // a caller change this product's titles.
        _titleIds = titleIdsList;
        _isGlobalLicence = CollectionsUtils.optBooleanFromMap(productInfoMap, "isGlobalLicence", false);

        // for a subscription, get sub product info
        if (_productKind == ConnectionGlobals.ProductKind.Subscription)
        {
            _subscriptionProducts = new ArrayList<ProductInfo>();
            List<HashMap<String, Object>> subProductsInfoList = CollectionsUtils.optHashMapListFromMap(productInfoMap, "subscriptions", new ArrayList<HashMap<String, Object>>());
            for (int i = 0; i < subProductsInfoList.size(); i++)
            {
                // add the subscription product
                _subscriptionProducts.add(new ProductInfo(CollectionsUtils.optHashMapFromMap(subProductsInfoList.get(i), "product", new HashMap<String, Object>())));
            }
        }
    }

    public ConnectionGlobals.ProductKind getProductKind()
    {
        return _productKind;
    }

    public String getProductId()
    {
        return _productId;
    }

    public String getTypeOfIssue()
    {
        return _typeOfIssue;
    }

    public String getType()
    {
        return _type;
    }

    public String getSku()
    {
        return _sku;
    }

    public String getLabel()
    {
        return _label;
    }

    public String getInternalPriceObject()
    {
        return _internalPriceObject;
    }

    /**
     * The only text field with a setter, so the price reference can be replaced after parsing
     * while the other strings stay as read.
     */
    public void setInternalPriceObject(String internalPriceObject)
    {
        _internalPriceObject = internalPriceObject;
    }

    public List<String> getTypeOfIssueFiltered()
    {
        return _typeOfIssueFiltered;
    }

    public String getSubscriptionInterval()
    {
        return _subscriptionInterval;
    }

    public List<ProductInfo> getSubscriptionProducts()
    {
        return _subscriptionProducts;
    }

    public void setSubscriptionProducts(List<ProductInfo> subscriptionProducts)
    {
        _subscriptionProducts = subscriptionProducts;

    }

    public List<String> getTitleIDs()
    {
        return _titleIds;
    }

    public void setTitleIDs(List<String> titleIDs)
    {
        _titleIds = titleIDs;
    }

    public boolean isGlobalLicence()
    {
        return _isGlobalLicence;
    }

    public void setGlobalLicence(boolean globalLicence)
    {
        _isGlobalLicence = globalLicence;
    }

}
