/*
 * Builds a SynchronizationManager that pairs a distant and a local IAnnotationsEntities. Both come
 * from a factory whose class name is read from settings and instantiated by reflection through its
 * no-argument constructor. If no manager could be built, synchronize does nothing and
 * hasDistantChanges returns false. After each synchronization, the factory supplies an optional
 * listener, which is told which issue and user were synchronized.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;

public class AnnotationSynchronizationService {

    protected SynchronizationManager _annotationSynchronizer;
    protected SynchronizationServiceFactory _factory;

    public AnnotationSynchronizationService(Context context, AnnotationsSettings settings)
    {
        try {
            if (settings.getSynchServiceClassName() != null) {
                _factory = (SynchronizationServiceFactory) Class.forName(settings.getSynchServiceClassName()).getDeclaredConstructor().newInstance();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if (_factory != null){

            IAnnotationsEntities distantEntity = _factory.createDistantAnnotationsEntities(context, settings.getDistantSettings());
            IAnnotationsEntities localEntity = _factory.createLocalAnnotationsEntities(context, settings.getLocalSettings());

            // Both sides are needed for a manager. If either factory method returns null,
            // _annotationSynchronizer stays null.
            if (distantEntity != null && localEntity != null){
                _annotationSynchronizer = new SynchronizationManager(distantEntity, localEntity);
            }
        }
    }

    public void synchronize(String issueId, String userId) {

        if (_annotationSynchronizer != null) {
            _annotationSynchronizer.synchronize(issueId, userId);

            // A listener is requested from the factory on every call, and only after synchronize
            // has returned. The factory may return null, in which case no one is notified.
            AnnotationSynchronizationServiceListener annotationSynchronizationServiceListener = _factory.createSynchronizationServiceListener();

            if (annotationSynchronizationServiceListener != null) {
                annotationSynchronizationServiceListener.onAnnotationsSynchronized(issueId, userId);
            }
        }
    }

    /**
     * Check if the DISTANT entity has modifications not known by the LOCAL entity
     * @param issueId
     * @param userId
     * @return
     */
    public boolean hasDistantChanges(String issueId, String userId) {
        if (_annotationSynchronizer != null) {
            return _annotationSynchronizer.hasDistantChanges(issueId, userId);
        } else {
            return false;
        }
    }

    public interface AnnotationSynchronizationServiceListener {
        /**
         *
         * @param issueId Can be NULL
         * @param userId Can't be null
         */
        void onAnnotationsSynchronized(@Nullable String issueId, @NonNull String userId);
    }
}
