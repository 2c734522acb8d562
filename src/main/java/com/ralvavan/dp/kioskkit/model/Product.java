package com.ralvavan.dp.kioskkit.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.StringUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * The Class Product. Class representing the product for sale through the API.
 * 
 */
@DatabaseTable(tableName = "Product")
public final class Product implements Serializable, Comparable<Product>
{

    /**
     * Table name given as a constant so query code can refer to it; it must match the value in the
     * DatabaseTable annotation above.
     */
    public static final String  DB_TABLE_NAME                          = "Product";
    public static final String  ID_FIELD_NAME                          = "id";
    public static final String  KIND_FIELD_NAME                        = "kind";
    public static final String  SUBSCRIPTIONINTERVAL_FIELD_NAME        = "subscriptionInterval";
    public static final String  TYPEOFISSUE_FIELD_NAME                 = "typeOfIssue";
    public static final String  TYPEOFISSUEFILTER_FIELD_NAME           = "typeOfIssueFiltered";
    public static final String  TYPE_FIELD_NAME                        = "type";
    public static final String  LABEL_FIELD_NAME                       = "label";
    public static final String  INTERNAL_PRICE_OBJECT_NAME             = "internalPriceObject";
    public static final String  SUBSCRIBEFAMILY_FIELD_NAME             = "subscribe_family";
    public static final String  SUBSCRIPTIONS_FIELD_NAME               = "subscriptions";
    private static final long   serialVersionUID                       = 1L;
    public static final String  PRODUCT_TYPE_LINKING                   = "LINKING";
    public static final String  TITLE_IDS_FIELD_NAME                   = "titleIDs";
    public static final String  IS_GLOBAL_LICENCE_FIELD_NAME           = "isGlobalLicence";
    public static final String  IS_SUBSCRIBED_FIELD_NAME               = "isSubscribed";

    /**
     * The product id.
     */
    @DatabaseField(canBeNull = false, columnName = ID_FIELD_NAME, id = true)
    private String              id;

    /**
     * Builds a fresh Product and fills it from the given info, so every rule of
     * updateProductFromProductInfo applies, including the generated id when the info has none.
     */
    public static Product getProductFromProductInfo(final ProductInfo productInfo)
    {
        final Product product = new Product();
        product.updateProductFromProductInfo(productInfo);
        return product;
    }

    /**
     * Field for auto generate id, incremented each time a ProductInfo has no id.
     */
    private static int          autoIncrId                             = 0;
    private static final String PRODUCTINFO_NO_ID_AUTO_ID_SEPARATOR    = "auto";

    /**
     * Returns "auto" followed by a counter bumped on each call, for example "auto1" then "auto2".
     * The counter is static and not synchronized, and it starts again at zero in each process, so
     * generated ids are unique only within one run.
     */
    public static String getAutoId()
    {
        return PRODUCTINFO_NO_ID_AUTO_ID_SEPARATOR + ++autoIncrId;
    }

    /**
     * The product type of issue definition.
     */
    @DatabaseField(columnName = TYPEOFISSUE_FIELD_NAME)
    private String              typeOfIssue;

    /**
     * The product type (subscription, single purchase, linking...).
     */
    @DatabaseField(columnName = TYPE_FIELD_NAME)
    private String              type;

    /**
     * The Sku foreign field containing price and product id.
     */
    @DatabaseField(foreign = true, index = true, foreignAutoRefresh = true)
    protected Sku               _sku;

    /**
     * The label of the product.
     */
    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String              label;

    /**
     * The internal price object.
     */
    @DatabaseField(columnName = INTERNAL_PRICE_OBJECT_NAME)
    private String              _internalPriceObject;

    /**
     * The interval duration of a subscription.
     */
    @DatabaseField(columnName = SUBSCRIPTIONINTERVAL_FIELD_NAME, canBeNull = true)
    private String              subscriptionInterval;

    /**
     * The type of issue filtered.
     */
    @DatabaseField(columnName = TYPEOFISSUEFILTER_FIELD_NAME)
    private String              typeOfIssueFiltered;

    /**
     * The kind.
     */
    @DatabaseField(columnName = KIND_FIELD_NAME)
    private int                 kind;

    /**
     * Flag indicating if user is subscribed to this product
     */
    @DatabaseField(columnName = IS_SUBSCRIBED_FIELD_NAME, canBeNull = true)
    private boolean             _subscribed;

    /**
     * The product subscribe family
     */
    @DatabaseField(canBeNull = true, foreign = true, columnName = SUBSCRIBEFAMILY_FIELD_NAME, foreignAutoRefresh = true, index = true)
    private Product             subscriptionFamily;

    /**
     * List of sub Product
     */
    @ForeignCollectionField(columnName = SUBSCRIPTIONS_FIELD_NAME)
    private ForeignCollection<Product> subscriptions;

    /**
     * The serialized list of title ids restricted by this subscription; the list itself is cached in _titleIDs.
     */
    @DatabaseField(columnName = TITLE_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    private byte[]              _titleIDsBin;
    /**
     * Not persisted, since it carries no DatabaseField. It is rebuilt lazily from _titleIDsBin by
     * getTitleIDs.
     */
    private List<String>        _titleIDs;

    /**
     * Flag indicating if this product is a subscription that gives access to all contents
     */
    @DatabaseField(canBeNull = true, columnName = IS_GLOBAL_LICENCE_FIELD_NAME)
    private boolean             _isGlobalLicence;

    /**
     * Comparator.
     */
    @Override
    public int compareTo(@NonNull Product productInfo)
    {
        // Orders products by label first, then by id when labels are equal. Both fields of both
        // products must be non-null here, or a NullPointerException is thrown.
        int compare = this.label.compareTo(productInfo.getLabel());
        if (compare == 0)
        {
            compare = this.id.compareTo(productInfo.getId());
        }
        return compare;
    }

    /**
     * Instantiates a new product.
     */
    public Product()
    {

    }

    /**
     * Checks if is subscribed.
     * 
     * @return true, if is subscribed
     */
    public boolean isSubscribed()
    {
        return _subscribed;
    }

    /**
     * Sets the subscribed.
     * 
     * @param subscribed
     *            the new subscribed
     */
    public void setSubscribed(boolean subscribed)
    {
        this._subscribed = subscribed;
    }

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * Sets the id.
     * 
     * @param id
     *            the new id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Gets the type of issue.
     * 
     * @return the type of issue
     */
    public String getTypeOfIssue()
    {
        return typeOfIssue;
    }

    /**
     * Sets the type of issue.
     * 
     * @param typeOfIssue
     *            the new type of issue
     */
    public void setTypeOfIssue(String typeOfIssue)
    {
        this.typeOfIssue = typeOfIssue;
    }

    /**
     * Gets the type.
     * 
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * Sets the type.
     * 
     * @param type
     *            the new type
     */
    public void setType(String type)
    {
        this.type = type;
    }

    public Sku getSku()
    {
        return _sku;
    }

    public void setSku(Sku sku)
    {
        _sku = sku;
    }

    /**
     * Gets the label.
     * 
     * @return the label
     */
    public String getLabel()
    {
        return this.label;
    }

    /**
     * Sets the label.
     * 
     * @param label
     *            the new label
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * Gets the internal price object.
     * 
     * @return the internal price object
     */
    public String getInternalPriceObject()
    {
        return _internalPriceObject;
    }

    /**
     * Sets the internal price object.
     * 
     * @param internalPriceObject
     *            the new internal price object
     */
    public void setInternalPriceObject(String internalPriceObject)
    {
        _internalPriceObject = internalPriceObject;
    }

    /**
     * Price lives on the Sku, so this returns null when no Sku is attached.
     */
    public String getPrice()
    {
        String price = null;
        if (getSku() != null)
        {
            price = getSku().getPrice();
        }
        return price;
    }

    /**
     * Has no effect when no Sku is attached; the price is not kept anywhere else.
     */
    public void setPrice(String price)
    {
        if (getSku() != null)
        {
            getSku().setPrice(price);
        }
    }

    /**
     * Gets the subscription interval.
     * 
     * @return the subscription interval
     */
    public String getSubscriptionInterval()
    {
        return subscriptionInterval;
    }

    /**
     * Sets the subscription interval.
     * 
     * @param subscriptionInterval
     *            the new subscription interval
     */
    public void setSubscriptionInterval(String subscriptionInterval)
    {
        this.subscriptionInterval = subscriptionInterval;
    }

    public void setTypeOfIssueFiltered(String typeOfIssueFiltered)
    {
        this.typeOfIssueFiltered = typeOfIssueFiltered;
    }

    public String getTypeOfIssueFiltered()
    {
        return typeOfIssueFiltered;
    }

    /**
     * Stores the list as one comma-joined string, replacing any earlier value.
     * getTypeOfIssueFilteredList below splits on the same separator.
     */
    public void setTypeOfIssueFiltered(List<String> values)
    {
        typeOfIssueFiltered = StringUtils.arrayToCommaSeparatedString(values);
    }

    /**
     * Throws if typeOfIssueFiltered was never set. An empty string gives a list with one empty
     * entry, not an empty list.
     */
    public List<String> getTypeOfIssueFilteredList()
    {
        String[] arrayTypeOfIssueFiltered = typeOfIssueFiltered.split(",");
        List<String> listTypeOfIssueFiltered = new ArrayList<String>();
        for (String type : arrayTypeOfIssueFiltered)
        {
            listTypeOfIssueFiltered.add(type);
        }
        return listTypeOfIssueFiltered;
    }

    /**
     * Gets the kind of product.
     * 
     * @return the kind
     */
    public ConnectionGlobals.ProductKind getKind()
    {
        // The column stores the int code; this maps it back to the enum through
        // ProductKind.getProductKind.
        return ConnectionGlobals.ProductKind.getProductKind(kind);
    }

    /**
     * Sets the kind.
     * 
     * @param kind
     *            the new kind
     */
    public void setKind(ConnectionGlobals.ProductKind kind)
    {
        // Stores only the int code of the kind. A null kind throws here.
        this.kind = kind.getProductKind();
    }

    /**
     * Gets the subscription family.
     * 
     * @return the subscription family
     */
    public Product getSubscriptionFamily()
    {
        return subscriptionFamily;
    }

    /**
     * Sets the subscription family.
     * 
     * @param subscriptionFamily
     *            the new subscription family
     */
    public void setSubscriptionFamily(Product subscriptionFamily)
    {
        this.subscriptionFamily = subscriptionFamily;
    }

    /**
     * If this product is subscriber father, will have Product as some purchase subscription.
     * 
     * @return foreignCollection containing the list subscribeFamily purchase objects
     */
    public Collection<Product> getSubscriptions()
    {
        return subscriptions;
    }

    /**
     * Set the ForeignCollection for sub subscribe family.
     * 
     * @param subscriptions
     *            ForeignCollection containing other Purchase objects which have this Purchase as father.
     */
    public void setSubscriptions(ForeignCollection<Product> subscriptions)
    {
        this.subscriptions = subscriptions;
    }

    /**
     * Deserializes the stored bytes on first use and caches the result. It never returns null: a
     * failed or absent decode gives an empty list, which is then cached.
     */
    public List<String> getTitleIDs()
    {
        if (_titleIDs == null)
        {
            _titleIDs = (List<String>) FastSerializer.fromByteArray(_titleIDsBin);
            if (_titleIDs == null)
                _titleIDs = new ArrayList<String>();
        }
        return _titleIDs;
    }

    /**
     * The cache is always replaced. Passing null or an empty list clears the stored bytes in
     * _titleIDsBin.
     */
    public void setTitleIDs(List<String> titleIDs)
    {
        _titleIDs = titleIDs;
        if (_titleIDs != null && !_titleIDs.isEmpty())
            _titleIDsBin = FastSerializer.toByteArray(_titleIDs);
        else
            _titleIDsBin = null;
    }

    public boolean isGlobalLicence()
    {
        return _isGlobalLicence;
    }

    public void setGlobalLicence(boolean isGlobalLicence)
    {
        _isGlobalLicence = isGlobalLicence;
    }

    /**
     * Update product information from other product info object.
     * 
     * @param productInfo
     *            the new product information
     */
    public void updateProductFromProductInfo(final ProductInfo productInfo)
    {
        // Ids that are empty or the literal text "null" are replaced with a generated "auto" id,
        // because id is the non-null primary key.
        setId(productInfo.getProductId());
        if (TextUtils.isEmpty(getId()) || getId().equals("null"))
        {
            setId(getAutoId());
        }
        setLabel(productInfo.getLabel());
        // Always attaches a new Sku keyed by the info's sku value, with no price set, replacing
        // any previous Sku object.
        setSku(new Sku.Builder(productInfo.getSku()).build());
        setSubscriptionInterval(productInfo.getSubscriptionInterval());
        setType(productInfo.getType());
        setTypeOfIssue(productInfo.getTypeOfIssue());
        setTypeOfIssueFiltered(productInfo.getTypeOfIssueFiltered());
        setKind(productInfo.getProductKind());
        setInternalPriceObject(productInfo.getInternalPriceObject());
        setTitleIDs(productInfo.getTitleIDs());
        setGlobalLicence(productInfo.isGlobalLicence());
    }

    /**
     * hashCode method for Product class
     */
    public int hashCode()
    {
        // Uses id only, to match equals. It throws when id is null, even though equals treats two
        // null ids as equal.
        return id.hashCode();
    }

    /**
     * equals method for Product class
     */
    @Override
    public boolean equals(Object aThat)
    {
        boolean result = false;
        if (null != aThat)
        {
            // Casts without checking the type, so comparing with a non-Product throws
            // ClassCastException instead of returning false.
            Product aProduct = (Product) aThat;
            String aProductID = aProduct.getId();
            if ((id == null) && (aProductID == null))
            {
                result = true;
            }
            else if ((id != null) && (aProductID != null))
            {
                result = id.contentEquals(aProductID);
            }
        }
        return result;
    }

    /**
     * toString method for Product class
     */
    @Override
    public String toString()
    {
        return "[Product id=" + id + " label=" + label + " kind=" + kind + " sku=" + _sku +  " isSubscribed=" + _subscribed+ " sub=" + CollectionsUtils.collectionToList(subscriptions) + "]";
    }

    /**
     * Static accessor exposing the serialization version constant.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

}
