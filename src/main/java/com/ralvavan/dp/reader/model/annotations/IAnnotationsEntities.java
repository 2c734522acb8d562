/*
 * Gives access to three repositories: the annotations themselves, the per-reference caches and the
 * per-application caches, each typed by its entity interface.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.utils.dao.IRepository;

/**
 * The stores of the annotations and of their synchronization dates.
 */
public interface IAnnotationsEntities {

    public IRepository<IAnnotation> getAnnotationRepository();

    public IRepository<IReferenceCaches> getReferenceCachesRepository();

    public IRepository<IApplicationCaches> getApplicationCachesRepository();
}
