/*
 * Gives access to three repositories, for annotations, application caches and reference caches.
 * All three share the AnnotationDataBridge passed to the constructor, and each is paired with its
 * own SQL mapper. A repository is created on first request, and that same instance is returned on
 * every later call.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.dp.reader.model.annotations.data.SqlAnnotationMapper;
import com.ralvavan.dp.reader.model.annotations.data.SqlApplicationCachesMapper;
import com.ralvavan.dp.reader.model.annotations.data.SqlReferenceCachesMapper;
import com.ralvavan.utils.dao.IRepository;

public class AnnotationsEntities implements IAnnotationsEntities {
    private IRepository<IAnnotation> _localAnnotRepository;
    private IRepository<IApplicationCaches> _localApplicationRepository;
    private IRepository<IReferenceCaches> _localReferenceRepository;

    private AnnotationDataBridge _dataBridge;

    public AnnotationsEntities(AnnotationDataBridge dataBridge){
        _dataBridge = dataBridge;
    }

    @Override
    public IRepository<IApplicationCaches> getApplicationCachesRepository() {

        // Built on first use and then reused. Callers therefore share one repository instance for
        // the lifetime of this object.
        if (_localApplicationRepository == null) {

            _localApplicationRepository = new Repository.ApplicationCachesRepository(_dataBridge, new SqlApplicationCachesMapper());
        }
        return _localApplicationRepository;

    }

    @Override
    public IRepository<IReferenceCaches> getReferenceCachesRepository() {
        if (_localReferenceRepository == null) {

            // Created the same way as the others: the shared data bridge together with a mapper
            // specific to reference caches.
            _localReferenceRepository = new Repository.ReferenceCachesRepository(_dataBridge, new SqlReferenceCachesMapper());
        }
        return _localReferenceRepository;
    }

    @Override
    public IRepository<IAnnotation> getAnnotationRepository() {

        // The annotation repository uses the same bridge, so the three repositories read and write
        // through one data source.
        if (_localAnnotRepository == null) {
            _localAnnotRepository = new Repository.AnnotationRepository(_dataBridge, new SqlAnnotationMapper());
        }
        return _localAnnotRepository;
    }
}
