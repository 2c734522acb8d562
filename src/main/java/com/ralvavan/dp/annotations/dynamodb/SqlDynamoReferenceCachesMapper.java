/*
 * Keeps its parent's SQLite mapping unchanged and overrides only create(), the factory of the
 * object that each stored row is read into.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.SqlReferenceCachesMapper;

/**
 * Maps reference caches to the same SQLite rows as {@link SqlReferenceCachesMapper}, but reads
 * them back as DynamoDB reference caches, so a local row can be saved remotely as it is.
 */
public class SqlDynamoReferenceCachesMapper extends SqlReferenceCachesMapper {

    @Override
    public IReferenceCaches create() {
        return new DynamoReferenceCachesRepository.ReferenceCaches();
    }
}
