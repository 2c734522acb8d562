/*
 * Describes the sort order for a purchased-issue request as one column plus a direction, and
 * renders it as a two-entry map for the web service. getOrderMap pairs the column's wire name with
 * ASC or DESC. Equality and hashing depend only on the column and the direction.
 */
package com.ralvavan.dp.connection.model.request;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to create an order object for a purchased WS request
 */
public class PurchasedIssueOrder {

    /**
     * Keys of the map returned by getOrderMap.
     */
    public static final String ORDER_FIELD = "field";
    public static final String ORDER_ASC = "asc";

    public static final String ASC = "ASC";
    public static final String DESC = "DESC";

    private PurchasedColumnOrderEnum _column;
    private boolean _isAscending;

    public PurchasedIssueOrder(@NonNull PurchasedColumnOrderEnum column, boolean isAscending) {
        _column = column;
        _isAscending = isAscending;
    }

    /**
     * Returns the enum constant name, e.g. publicationDate, not the wire name publication_date
     * that getOrderMap sends.
     */
    public String getColumnString() {
        return _column.toString();
    }

    public boolean getOrderAscBoolean() {
        return _isAscending;
    }

    public String getOrderAscString() {
        return _isAscending ? ASC : DESC;
    }

    /**
     * Example: column publicationDate with isAscending false gives {field=publication_date,
     * asc=DESC}; each call builds a new map.
     */
    public Map<String, String> getOrderMap() {

        Map<String, String> orderMap = new HashMap<>();
        orderMap.put(ORDER_FIELD, _column.getName());
        orderMap.put(ORDER_ASC, getOrderAscString());

        return orderMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PurchasedIssueOrder order = (PurchasedIssueOrder) o;

        if (_isAscending != order._isAscending) return false;
        return _column == order._column;
    }

    @Override
    public int hashCode() {
        int result = _column != null ? _column.hashCode() : 0;
        result = 31 * result + (_isAscending ? 1 : 0);
        return result;
    }

    /**
     * Only publicationDate has a wire name that differs from its constant name.
     */
    public enum PurchasedColumnOrderEnum {
        name("name"),
        availability("availability"),
        version("version"),
        publicationDate("publication_date");

        String _name;

        PurchasedColumnOrderEnum(String name) {
            _name = name;
        }

        public String getName() {
            return _name;
        }
    }
}
