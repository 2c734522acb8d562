// Stand-in for the AWS DynamoDB mapper class DynamoDBScanExpression (aws-android-sdk-ddb-mapper, not served), with the members the annotation sync (dp.annotations.dynamodb) uses.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.services.dynamodbv2.model.Condition;

import java.util.HashMap;
import java.util.Map;

/**
 * A scan of a whole table, keeping the items that meet each filter condition.
 */
public class DynamoDBScanExpression {

    /**
     * Never null here; the SDK's filter map stays null until a condition is added.
     */
    private final Map<String, Condition> _scanFilter = new HashMap<String, Condition>();

    public void addFilterCondition(String attributeName, Condition condition) {
        _scanFilter.put(attributeName, condition);
    }

    public Map<String, Condition> getScanFilter() {
        return _scanFilter;
    }
}
