// Stand-in for the AWS DynamoDB mapper annotation DynamoDBHashKey (aws-android-sdk-ddb-mapper, not served), with the members the annotation sync (dp.annotations.dynamodb) uses.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the getter of the hash (partition) key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface DynamoDBHashKey {
    String attributeName() default "";
}
