// Stand-in for the AWS DynamoDB mapper annotation DynamoDBIgnore (aws-android-sdk-ddb-mapper, not served), with the members the annotation sync (dp.annotations.dynamodb) uses.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Keeps a getter out of the stored item.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface DynamoDBIgnore {
}
