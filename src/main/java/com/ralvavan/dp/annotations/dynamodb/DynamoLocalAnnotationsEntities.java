/*
 * Supplies the local SQL repositories for application caches, reference caches and annotations,
 * each paired with its Sql* mapper. Each getter creates its repository on the first call and
 * returns the same instance afterward. The database handle taken from the DatabaseManager at that
 * first call backs the repository for this object's lifetime.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.utils.dao.IRepository;

public class DynamoLocalAnnotationsEntities implements IAnnotationsEntities {

    /**
     * Each repository is null until its getter first runs.
     */
    private IRepository<IApplicationCaches> _localApplicationRepository;
    private IRepository<IReferenceCaches> _localReferenceRepository;
    private IRepository<IAnnotation> _localAnnotRepository;


    private DatabaseManager _dbManager;

    public DynamoLocalAnnotationsEntities(DatabaseManager databaseManager)
    {
        _dbManager = databaseManager;
    }

    @Override
    public IRepository<IApplicationCaches> getApplicationCachesRepository() {
        if (_localApplicationRepository == null) {
            // The mapper stores ids in the same appId#userId form that the DynamoDB hash key uses.
            _localApplicationRepository = new Repository.ApplicationCachesRepository(_dbManager.getDatabase(), new SqlDynamoApplicationCachesMapper());
        }

        return _localApplicationRepository;
    }

    @Override
    public IRepository<IReferenceCaches> getReferenceCachesRepository() {
        if (_localReferenceRepository == null) {
            _localReferenceRepository = new Repository.ReferenceCachesRepository(_dbManager.getDatabase(), new SqlDynamoReferenceCachesMapper());
        }

        return _localReferenceRepository;
    }

    @Override
    public IRepository<IAnnotation> getAnnotationRepository() {
        if (_localAnnotRepository == null) {
            _localAnnotRepository = new Repository.AnnotationRepository(_dbManager.getDatabase(), new SqlDynamoAnnotationMapper());
        }

        return _localAnnotRepository;
    }
}
