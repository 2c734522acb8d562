/*
 * Enumerates two keys, each mapped to a camel-case string such as productSkus, which getValue
 * returns.
 */
package com.ralvavan.dp.connection.model.product;

public enum WSProductKey {

    PRODUCT_SKUS("productSkus"),
    PRODUCT_TYPES("productTypes");

    private String _productKey;

    WSProductKey(String productKey) {
        this._productKey = productKey;
    }

    public String getValue() {
        return _productKey;
    }
}
