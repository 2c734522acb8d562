/*
 * Provides one shared DatabaseManager per process, built on first use around an
 * AnnotationDataBridge. Each repository getter builds a new Repository object over that same
 * bridge, so a caller should keep the instance it receives.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.data.IDataBaseManager;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.dp.reader.model.annotations.data.SqlApplicationCachesMapper;
import com.ralvavan.dp.reader.model.annotations.data.SqlReferenceCachesMapper;

public class DatabaseManager implements IDataBaseManager {

    /**
     * Created on first getInstance. After release() the next getInstance builds a new manager from
     * the context it is given.
     */
    public static DatabaseManager _instance;
    AnnotationDataBridge _database;

    private DatabaseManager(Context context) {
        _database = AnnotationDataBridge.getInstance(context);
    }

    /**
     * The context is used only on the first call, or on the first call after release(). Later
     * calls return the existing instance.
     */
    public static DatabaseManager getInstance(Context context) {
        if (_instance == null)
            _instance = new DatabaseManager(context);
        return _instance;
    }

    public static void release() {
        _instance = null;
    }

    @Override
    public AnnotationDataBridge getDatabase() {
        return _database;
    }

    @Override
    public Repository getAnnotationRepository() {
        // The annotation repository pairs the bridge with the PDF text annotation mapper and the
        // annotation table description.
        return new Repository<>(
                _database,
                new SqlPDFTextAnnotationMapper(),
                new Repository.AnnotationTableDescription()
        );
    }

    @Override
    public Repository.ReferenceCachesRepository getReferenceCachesRepository() {
        return new Repository.ReferenceCachesRepository(
                _database,
                new SqlReferenceCachesMapper()
        );
    }

    @Override
    public Repository.ApplicationCachesRepository getApplicationCachesRepository() {
        return new Repository.ApplicationCachesRepository(
                _database,
                new SqlApplicationCachesMapper()
        );
    }

    @Override
    public void deleteDatabase() {
        // Deletes the data through the bridge. The cached singleton is kept.
        _database.deleteDatabase();
    }
}
