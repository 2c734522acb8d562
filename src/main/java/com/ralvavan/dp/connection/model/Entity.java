/*
 * Pairs each constant with the JSON key it stands for; getValue returns that key, not the
 * constant's name.
 */
package com.ralvavan.dp.connection.model;

/**
 * Keys of the entity lists and entries in the product responses.
 */
public enum Entity {

    PRODUCTS("products"),
    PRODUCT("product");

    private String _entityKey;

    Entity(String entityKey) {
        this._entityKey = entityKey;
    }

    public String getValue() {
        return _entityKey;
    }
}
