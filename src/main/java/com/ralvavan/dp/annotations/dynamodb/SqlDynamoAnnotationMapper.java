/*
 * Keeps its parent's SQLite mapping unchanged and overrides only create(), the factory of the
 * object that each row is read into.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.data.SqlAnnotationMapper;

/**
 * Maps annotations to the same SQLite rows as {@link SqlAnnotationMapper}, but reads them back as
 * DynamoDB annotations, so a local row can be saved remotely as it is.
 */
public class SqlDynamoAnnotationMapper extends SqlAnnotationMapper {

    @Override
    public IAnnotation create() {
        return new DynamoAnnotationRepository.Annotation();
    }
}
