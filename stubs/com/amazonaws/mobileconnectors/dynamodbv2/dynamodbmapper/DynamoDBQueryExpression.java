// Stand-in for the AWS DynamoDB mapper class DynamoDBQueryExpression (aws-android-sdk-ddb-mapper, not served), with the members the annotation sync (dp.annotations.dynamodb) uses.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.services.dynamodbv2.model.Condition;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A query of one table: the items whose hash key equals the one of {@link #withHashKeyValues},
 * narrowed by range key conditions and query filters.
 */
public class DynamoDBQueryExpression<T> {

    private T _hashKeyValues;
    private final Map<String, Condition> _rangeKeyConditions = new LinkedHashMap<String, Condition>();
    private final Map<String, Condition> _queryFilter = new LinkedHashMap<String, Condition>();
    private String _indexName;
    private boolean _consistentRead = true;

    public DynamoDBQueryExpression<T> withHashKeyValues(T hashKeyValues) {
        _hashKeyValues = hashKeyValues;
        return this;
    }

    public T getHashKeyValues() {
        return _hashKeyValues;
    }

    /**
     * Several conditions all apply here; the library rejects more than one.
     */
    public DynamoDBQueryExpression<T> withRangeKeyCondition(String attributeName, Condition condition) {
        _rangeKeyConditions.put(attributeName, condition);
        return this;
    }

    public Map<String, Condition> getRangeKeyConditions() {
        return _rangeKeyConditions;
    }

    public DynamoDBQueryExpression<T> withQueryFilterEntry(String attributeName, Condition condition) {
        _queryFilter.put(attributeName, condition);
        return this;
    }

    public Map<String, Condition> getQueryFilter() {
        return _queryFilter;
    }

    /**
     * The mapper here never reads the index name; the library queries that index.
     */
    public DynamoDBQueryExpression<T> withIndexName(String indexName) {
        _indexName = indexName;
        return this;
    }

    public void setConsistentRead(boolean consistentRead) {
        _consistentRead = consistentRead;
    }
}
