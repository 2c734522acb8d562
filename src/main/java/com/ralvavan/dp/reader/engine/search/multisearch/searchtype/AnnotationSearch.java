/*
 * Base for searches over stored annotations. init() builds the annotation entities from the
 * AnnotationDataBridge instance for _context, and subclasses query their repository in
 * findAnnotations. init() must run first, since _annotationsEntities is null until then.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;

import java.util.List;

public abstract class AnnotationSearch extends MultiSearch
{
    protected AnnotationsEntities _annotationsEntities;

    public AnnotationSearch(Context context)
    {
        super(context);
    }

    @Override
    public void init()
    {
        AnnotationDataBridge annotationDataBridge = AnnotationDataBridge.getInstance(_context);
        _annotationsEntities = new AnnotationsEntities(annotationDataBridge);
    }

    public abstract List<IAnnotation> findAnnotations(String searchedText, AnnotationTypeEnum type, boolean fullSearch);
}
