/*
 * Supplies the DynamoDB-specific parts a SynchronizationServiceFactory asks for. Remote entities
 * are built over a DynamoDBManager configured from the connection settings, local entities over
 * the app's shared DatabaseManager, and no synchronization listener is provided.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationSynchronizationService;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.SynchronizationServiceFactory;

import java.util.Map;

public class DynamoDBSynchronizationServiceFactory extends SynchronizationServiceFactory {

    @Override
    protected IAnnotationsEntities createDistantAnnotationsEntities(Context context, Map<String, Object> connectionSettings) {
        DynamoDBManager dynamoDBManager = new DynamoDBManager(context, connectionSettings);
        return new DynamoAnnotationsEntities(dynamoDBManager);
    }

    @Override
    protected IAnnotationsEntities createLocalAnnotationsEntities(Context context, Map<String, Object> connectionSettings) {
        // The connection settings are not used for the local store; only the context selects the
        // database.
        return new DynamoLocalAnnotationsEntities(DatabaseManager.getInstance(context));
    }

    @Override
    protected AnnotationSynchronizationService.AnnotationSynchronizationServiceListener createSynchronizationServiceListener() {
        return null;
    }
}
