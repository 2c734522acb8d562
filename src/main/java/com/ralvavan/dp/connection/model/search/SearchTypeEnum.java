/*
 * Maps each kind of search to the key string that names it in JSON, and maps such a string back to
 * its constant.
 */
package com.ralvavan.dp.connection.model.search;

public enum SearchTypeEnum {
    ISSUE("issues"),
    TITLE("titles"),
    CATEGORY("categories");

    private String _value;

    SearchTypeEnum(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    /**
     * Returns null for any other string. A null argument throws NullPointerException, because it
     * is switched on as a String.
     */
    public static SearchTypeEnum fromString(String text) {
        switch (text) {
            case "issues":
                return ISSUE;
            case "titles":
                return TITLE;
            case "categories":
                return CATEGORY;
            default:
                return null;
        }
    }
}
