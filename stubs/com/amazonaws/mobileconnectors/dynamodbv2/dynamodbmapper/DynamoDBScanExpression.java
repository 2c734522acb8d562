// Stand-in for the AWS DynamoDB mapper class DynamoDBScanExpression (aws-android-sdk-ddb-mapper, not served), with the members the annotation sync (dp.annotations.dynamodb) uses.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

/**
 * A scan of a whole table; the callers use it without conditions.
 */
public class DynamoDBScanExpression {
}
