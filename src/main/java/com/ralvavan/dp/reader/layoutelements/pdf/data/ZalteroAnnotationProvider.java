/*
 * Connects the selection UI to annotation storage. save writes a reference-cache entry, then the
 * annotation row, then hands the annotation to the AnnotationsManager. delete goes only through
 * the manager. find runs a query through an AsyncTask on a private single-thread executor and
 * delivers the results to a callback, while getAnnotationForPDF queries by pdf_path on the
 * caller's thread.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationDecorator;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZalteroAnnotationProvider{

    AnnotationsManager _annotationsManager;
    Repository repository;
    Repository.ReferenceCachesRepository _referenceCachesRepository;
    Repository.ApplicationCachesRepository _applicationCachesRepository;
    ExecutorService executor;
    private String _appId;

    public ZalteroAnnotationProvider(Context context, AnnotationsManager annotationsManager) {
        _annotationsManager = annotationsManager;
        // All three repositories come from the shared DatabaseManager, which is built with the
        // application context.
        repository = DatabaseManager.getInstance(context.getApplicationContext()).getAnnotationRepository();
        _referenceCachesRepository = DatabaseManager.getInstance(context.getApplicationContext()).getReferenceCachesRepository();
        _applicationCachesRepository = DatabaseManager.getInstance(context.getApplicationContext()).getApplicationCachesRepository();
        // A single thread runs the find queries one at a time in the order they were submitted.
        executor = Executors.newSingleThreadExecutor();

        // The package name is used as the app id on each reference-cache entry that save writes.
        _appId = context.getApplicationContext().getPackageName();
    }

    /**
     * Removal goes only through the manager, and the method always returns true.
     */
    public boolean delete(PDFTextAnnotation annotation) {
        _annotationsManager.delete(annotation);
        return true;
    }

    public boolean save(PDFTextAnnotation annotation) {
        // Update reference caches
        ReferenceCaches reference = new ReferenceCaches();
        reference.setAppId(_appId);
        reference.setUserId(annotation.getUserId());
        reference.setRefId(annotation.getIssueId());
        reference.setModificationDate(annotation.getModificationDate());
        // The reference cache is written first. Because of &&, a failed cache save skips the
        // repository save, while the manager save runs either way.
        boolean done = _referenceCachesRepository.save(reference);
        done = done && repository.save(annotation);
        _annotationsManager.save(annotation);
        return done;
    }

    public void find(ObjectCriteria criteria, final AnnotationDataBridge.QueryCallback<List<PDFTextAnnotation>> queryCallback) {
        // doInBackground runs on the executor, and onPostExecute hands the result to the callback
        // on the main thread.
        new AsyncTask<ObjectCriteria, Void, List<PDFTextAnnotation>>(){

            @Override
            protected List<PDFTextAnnotation> doInBackground(ObjectCriteria... params) {
                // Anything other than exactly one criteria gives the callback null.
                if(params == null || params.length != 1) return null;
                return repository.find(params[0]);
            }

            @Override
            protected void onPostExecute(List<PDFTextAnnotation> annotations) {
                queryCallback.onResult(annotations);
            }
        }.executeOnExecutor(executor, criteria);
    }

    /**
     * Walks the decorators in list order. Each one whose annotation id matches wraps the result so
     * far, so the last match ends up outermost.
     */
    private <A extends Annotation, D extends AnnotationDecorator<A>> A decorateAnnotation(A object, List<D> _decorators) {
        Annotation decorated = object;
        for(D decorator  : _decorators){
            if(decorator.getAnnotationId() == object.getId()){
                decorator.setAnnotation((A) decorated);
                decorated = decorator;
            }
        }
        return (A) decorated;
    }

    /**
     * Runs synchronously on the calling thread and matches the pdf_path column written by the
     * mapper.
     */
    public List<PDFTextAnnotation> getAnnotationForPDF(final String pdfName){
        return repository.find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                return "pdf_path = ?";
            }

            @Override
            public String[] getParams() {
                return new String[]{pdfName};
            }
        });
    }

    public Repository getRepository() {
        return repository;
    }

    public AnnotationsManager getAnnotationsManager() {
        return _annotationsManager;
    }
}
