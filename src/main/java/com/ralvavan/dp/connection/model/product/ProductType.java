/*
 * Enumerates two product kinds, each carrying a string equal to its constant name, which getValue
 * returns.
 */
package com.ralvavan.dp.connection.model.product;

public enum ProductType {

    ISSUE_PRODUCT("ISSUE_PRODUCT"),
    SUBSCRIPTION_PRODUCT("SUBSCRIPTION_PRODUCT");

    private String _productType;

    ProductType(String productType) {
        this._productType = productType;
    }

    public String getValue() {
        return _productType;
    }
}
