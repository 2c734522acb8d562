// Stand-in for the AWS DynamoDB mapper class PaginatedQueryList (aws-android-sdk-ddb-mapper, not served), with the members the annotation sync (dp.annotations.dynamodb) uses.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The items a query found, read-only.
 */
public class PaginatedQueryList<T> extends AbstractList<T> {

    private final List<T> _items;

    PaginatedQueryList(List<T> items) {
        // Holds every item at once, while the SDK's list loads result pages lazily.
        _items = new ArrayList<T>(items);
    }

    @Override
    public T get(int index) {
        return _items.get(index);
    }

    @Override
    public int size() {
        return _items.size();
    }
}
