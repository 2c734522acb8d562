// Stand-in for the AWS DynamoDB mapper class DynamoDBScanExpression (aws-android-sdk-ddb-mapper, not served): written from its callers in dp.annotations.dynamodb.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

/**
 * A scan of a whole table; the callers use it without conditions.
 */
public class DynamoDBScanExpression {
}
