/*
 * Maps each search field type to the key string that names it in JSON, and maps such a string back
 * to its constant.
 */
package com.ralvavan.dp.connection.model.search;

public enum SearchFieldTypeEnum {
    ISSUE_FIELD("issueFields"),
    TITLE_FIELD("titleFields"),
    CATEGORY_FIELD("categoryFields");

    private String _value;

    SearchFieldTypeEnum(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    /**
     * An unknown string returns null. The text must not be null, because a switch on a null String
     * throws NullPointerException.
     */
    public static SearchFieldTypeEnum fromString(String text) {
        switch (text) {
            case "issueFields":
                return ISSUE_FIELD;
            case "titleFields":
                return TITLE_FIELD;
            case "categoryFields":
                return CATEGORY_FIELD;
            default:
                return null;
        }
    }
}
