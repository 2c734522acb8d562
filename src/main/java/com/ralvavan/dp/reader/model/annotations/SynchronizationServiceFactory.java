/*
 * Abstract factory whose subclasses build the synchronization service listener and the distant and
 * local annotation entities from a context and a settings map.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import java.util.Map;

public abstract class SynchronizationServiceFactory {

    protected abstract AnnotationSynchronizationService.AnnotationSynchronizationServiceListener createSynchronizationServiceListener();

    protected abstract IAnnotationsEntities createDistantAnnotationsEntities(Context context, Map<String, Object> map);

    protected abstract IAnnotationsEntities createLocalAnnotationsEntities(Context context, Map<String, Object> map);

}
