// Stand-in for the AWS DynamoDB mapper annotation DynamoDBIndexRangeKey (aws-android-sdk-ddb-mapper, not served), with the members the annotation sync (dp.annotations.dynamodb) uses.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the getter of the range key of a local secondary index; the attribute is stored like any other.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface DynamoDBIndexRangeKey {
    String attributeName() default "";

    String localSecondaryIndexName() default "";
}
