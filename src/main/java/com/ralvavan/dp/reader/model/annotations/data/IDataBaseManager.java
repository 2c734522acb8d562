/*
 * Gives the annotation data bridge, the annotation repository and the two cache repositories
 * nested in Repository, and can delete the whole database.
 */
package com.ralvavan.dp.reader.model.annotations.data;

/**
 * Opens the annotation database and its repositories.
 */
public interface IDataBaseManager {

    public AnnotationDataBridge getDatabase();

    public Repository getAnnotationRepository();

    public Repository.ReferenceCachesRepository getReferenceCachesRepository();

    public Repository.ApplicationCachesRepository getApplicationCachesRepository();

    public void deleteDatabase();
}
