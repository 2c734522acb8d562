/*
 * Holds an attribute name, a comparator code and a value fixed at construction, and returns them
 * unchanged. ObjectCriteria maps these codes to SQL operators and treats any other code as
 * equality.
 */
package com.ralvavan.utils.dao;

/**
 * Condition on one attribute, comparators being the DynamoDB ones: "EQ", "NE", "LT", "LE", "GT",
 * "GE".
 */
public class QueryCondition implements IQueryCondition {

    private final String _attributeName;
    private final String _comparator;
    private final Object _value;

    public QueryCondition(String attributeName, String comparator, Object value) {
        _attributeName = attributeName;
        _comparator = comparator;
        _value = value;
    }

    @Override
    public String getAttributeName() {
        return _attributeName;
    }

    @Override
    public String getComparator() {
        return _comparator;
    }

    @Override
    public Object getValue() {
        return _value;
    }
}
