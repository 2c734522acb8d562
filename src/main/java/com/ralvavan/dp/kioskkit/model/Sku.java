/*
 * Holds a product id and a price string with OrmLite column mappings; it is filled either through
 * setters or through Builder. Equality and hashing use only the product id, so Skus with different
 * prices compare equal. getFormattedPrice turns a digits-only price into a currency string for the
 * default locale and returns other prices unchanged.
 */
package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.ralvavan.utils.StringUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The Sku.class.
 *
 */
public class Sku {

    public static final String DB_TABLE_NAME = "Sku";

    public static final String PRODUCT_ID_FIELD_NAME = "productId";
    public static final String PRICE_FIELD_NAME = "price";

    private static final long serialVersionUID = 1L;

    /**
     * The product id.
     */
    @DatabaseField(columnName = PRODUCT_ID_FIELD_NAME, id = true, dataType = DataType.STRING)
    protected String _productId;

    /**
     * The product price.
     */
    @DatabaseField(columnName = PRICE_FIELD_NAME, dataType = DataType.STRING)
    protected String _price;

    public Sku() {
    }

    /**
     * Copies the builder's values. The price stays null if setPrice was never called on the
     * builder.
     */
    private Sku(Sku.Builder builder) {
        this._productId = builder.bProductId;
        this._price = builder.bPrice;
    }

    public String getProductId() {
        return _productId;
    }

    public void setProductId(String productId) {
        this._productId = productId;
    }

    public String getPrice() {
        return _price;
    }

    public void setPrice(String price) {
        this._price = price;
    }

    public String getFormattedPrice() {
        String price = getPrice();
        String result = "";

        // A null, empty or exactly "0" price gives an empty string. "0.00" is not caught here and
        // is handled below.
        if (TextUtils.isEmpty(price) || price.contentEquals("0")) {
            return result;
        }

        // Only prices whose trimmed text is all digits are formatted. For example, "12" becomes
        // 12.0 and then "$12.00" under a US English default locale. Anything with a dot, sign or
        // symbol, such as "0.00" or "9.99", takes the else branch unchanged.
        if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price.trim())) {
            try {
                final double convertedPrice = Double.valueOf(StringUtils.trimNonDigit(price));

                final NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());

                result = format.format(convertedPrice);

            } catch (Exception e) {
                e.printStackTrace();
                // If parsing or formatting fails, the raw price string is returned instead.
                result = price;
            }
        } else {
            result = price;
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Sku sku = (Sku) o;

        // Two Skus with null product ids are equal, which matches hashCode returning 0 for a null
        // id.
        return _productId != null ? _productId.equals(sku._productId) : sku._productId == null;

    }

    @Override
    public int hashCode() {
        return _productId != null ? _productId.hashCode() : 0;
    }

    /**
     * The product id is given in the constructor, and the setters return the builder so calls can
     * be chained before build().
     */
    public static class Builder {
        protected String bProductId;
        protected String bPrice;

        public Builder(String productId) {
            bProductId = productId;
        }

        public Sku.Builder setProductId(String bProductId) {
            this.bProductId = bProductId;
            return this;
        }

        public Sku.Builder setPrice(String bPrice) {
            this.bPrice = bPrice;
            return this;
        }

        public Sku build() {
            return new Sku(this);
        }

    }
}
