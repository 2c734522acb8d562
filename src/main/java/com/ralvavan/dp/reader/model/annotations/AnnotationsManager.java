/*
 * Keeps an in-memory, indexed set of one user's bookmarks and notes for one issue and reader, and
 * answers UI queries against it. An AnnotationsLoader task reads the set from the repository off
 * the main thread, swaps it in, and then notifies listeners through onLoaded. Later saves and
 * deletes change the in-memory set at once, notify listeners, and persist in a background task.
 * Until the first load finishes, _annotations is null: the bookmark and note queries then return
 * empty lists, and isInitialized reports false.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.googlecode.cqengine.CQEngine;
import com.googlecode.cqengine.IndexedCollection;
import com.googlecode.cqengine.index.compound.CompoundIndex;
import com.googlecode.cqengine.index.hash.HashIndex;
import com.googlecode.cqengine.query.Query;
import com.googlecode.cqengine.query.QueryFactory;
import com.googlecode.cqengine.query.option.OrderByOption;
import com.googlecode.cqengine.query.option.QueryOption;
import com.googlecode.cqengine.resultset.ResultSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages the annotations during the reading of an issue
 */
public class AnnotationsManager {

    /**
     * Null until the first AnnotationsLoader finishes; each later load replaces the whole
     * collection rather than merging into it.
     */
    private IndexedCollection<IAnnotation> _annotations;
    protected IAnnotationsEntities _annotationsEntities;
    protected AnnotationSynchronizationService _synchClient;

    /**
     * Runs callbacks on the handler's thread; synchronize uses it to start a reload.
     */
    protected Handler _handler = SafeHandler.getInstance().createHandler();

    protected Context _context;

    protected String _appId;
    protected String _issueId = "";
    protected String _readerId;
    protected String _userId = "";

    protected String _currentPage;
    protected boolean _isRightToLeft;

    protected AnnotationsLoader _loadingTask;

    /**
     * Milliseconds added to the device clock by getDateWithLocalOffset; it stays 0 unless the
     * network check finds a skew of more than ten minutes.
     */
    protected long _timeDiff = 0;

    protected AnnotationsSettings _annotationsSettings;

    /**
     * Copy-on-write, so a listener can add or remove listeners while an event is being delivered
     * without breaking the loop.
     */
    protected CopyOnWriteArrayList<AnnotationsModificationListener> _annotationsModificationListeners = new CopyOnWriteArrayList<>();

    /**
     * Creates an instance of AnnotationsManager
     *
     * @param context      A context.
     * @param settings     The annotations settings.
     * @param issueId      The issue id.
     * @param userId       The User id.
     * @param readerId     The Reader's id.
     * @param entities     The entities.
     * @param isRightToLeft whether pages are ordered from right to left
     */
    public AnnotationsManager(final Context context, AnnotationsSettings settings, String issueId, String userId, String readerId,
                              final IAnnotationsEntities entities, boolean isRightToLeft) {
        _context = context;
        _annotationsSettings = settings;
        _annotationsEntities = entities;

        // Null or empty ids become "", so the loader query and new annotations never carry null
        // ids.
        _userId = TextUtils.isEmpty(userId) ? "" : userId;
        _issueId = TextUtils.isEmpty(issueId) ? "" : issueId;
        _readerId = TextUtils.isEmpty(readerId) ? "" : readerId;

        _appId = context.getApplicationContext().getPackageName();

        _annotationsModificationListeners = new CopyOnWriteArrayList<>();

        if(_annotationsSettings != null){
            _synchClient = new AnnotationSynchronizationService(context, _annotationsSettings);
        }

        // Right-to-left issues sort pages within a spread in descending order, so list order
        // follows reading order; article and spread stay ascending either way.
        if(isRightToLeft){
            _orderByPageLocation = QueryFactory.orderBy(
                    QueryFactory.ascending(IAnnotationAttributes.ANNOTATION_ARTICLE_LOCATION),
                    QueryFactory.ascending(IAnnotationAttributes.ANNOTATION_SPREAD_LOCATION),
                    QueryFactory.descending(IAnnotationAttributes.ANNOTATION_PAGE_LOCATION));
        }
        else{
            _orderByPageLocation = QueryFactory.orderBy(
                    QueryFactory.ascending(IAnnotationAttributes.ANNOTATION_ARTICLE_LOCATION),
                    QueryFactory.ascending(IAnnotationAttributes.ANNOTATION_SPREAD_LOCATION),
                    QueryFactory.ascending(IAnnotationAttributes.ANNOTATION_PAGE_LOCATION));
        }


        // The clock check runs asynchronously, so annotations created before it answers use the
        // uncorrected device time.
        DeviceUtils.getNetworkDateDifferenceAsync(new DeviceUtils.OnCheckDateDifferenceListener() {
            @Override
            public void onDateDifferenceChecked(long timeDifference) {
                // -1 means the difference could not be measured; the offset is left unchanged.
                if (timeDifference == -1) {
                    // unable to calculate date difference
                    return;
                }
                // If date difference is > +/- 10min then show message warning user
                if (Math.abs(timeDifference) > 10 * 60 * 1000) {
                    _timeDiff = timeDifference;

                    Toast.makeText(_context, R.string.annot_date_innacurate_please_enable_automatic_date, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Loading starts at construction, so queries return empty results until the loader reports
        // through onLoaded.
        load();
    }

    public boolean isInitialized() {
        return _annotations != null;
    }

    /**
     * Load the annotations of the current issue and user for the current reader
     */
    protected void load() {
        load(_readerId);
    }

    /**
     * Load the annotations of the current issue and user for the given reader
     *
     * @param readerId : readerId
     */
    protected void load(String readerId) {
        // A new loader starts only when none is pending or the pending one was asked for a
        // different issue/user/reader triple, so repeated calls with the same ids do not stack
        // tasks.
        if (_loadingTask == null || !Arrays.equals(_loadingTask.getParams(), new String[]{_issueId, _userId, readerId})) {
            _loadingTask = new AnnotationsLoader();
            _loadingTask.execute(new String[]{_issueId, _userId, readerId});
        }
    }

    /**
     * Copies the query result into a fresh list; a null query gives an empty list.
     */
    public List<IAnnotation> getAnnotations(Query<IAnnotation> query) {
        List<IAnnotation> results = new ArrayList<IAnnotation>();

        if (null != query) {
            for (IAnnotation annotation : _annotations.retrieve(query)) {
                results.add(annotation);
            }
        }

        return results;
    }

    public List<IAnnotation> getAnnotations(Query<IAnnotation> query, QueryOption<IAnnotation> option) {
        List<IAnnotation> results = new ArrayList<IAnnotation>();

        if (null != query) {
            for (IAnnotation annotation : _annotations.retrieve(query, QueryFactory.queryOptions(option))) {
                results.add(annotation);
            }
        }

        return results;
    }

    /**
     * Registers a listener notified when annotations are loaded or modified
     *
     * @param listener the listener to add
     */
    public void addModificationListener(AnnotationsModificationListener listener) {
        // Duplicates are rejected, so each listener gets each event once.
        if (_annotationsModificationListeners != null  && !_annotationsModificationListeners.contains(listener)) {
            _annotationsModificationListeners.add(listener);
        }
    }

    public void removeModificationListener(AnnotationsModificationListener listener){
        if(_annotationsModificationListeners != null){
            _annotationsModificationListeners.remove(listener);
        }
    }

    private void performAnnotationUpdated(IAnnotation annotation, ModificationType modificationType) {
        // Fire an update event for listeners
        for (AnnotationsModificationListener listener : _annotationsModificationListeners) {
            listener.onAnnotationUpdated(annotation, modificationType);
        }
    }

    private void performLoaded(){
        for (AnnotationsModificationListener listener : _annotationsModificationListeners) {
            listener.onLoaded();
        }
    }
    // Bookmarks

    @NonNull
    public List<IAnnotation> getBookmarks(@Nullable ReaderLocation... readerLocations) {
        // A bookmark's id is "BOOKMARK#" plus its location string, so a prefix match on the id
        // selects bookmarks by location. Locations with empty strings are skipped, and if none
        // remain, every bookmark is returned.
        List<IAnnotation> bookmarks = new ArrayList<>();
        if (_annotations != null) {

            Query<IAnnotation> queryTmp = null;

            if (readerLocations != null) {
                for (ReaderLocation readerLocation : readerLocations) {
                    if (!TextUtils.isEmpty(readerLocation.getLocation())) {
                        if (queryTmp == null) {
                            queryTmp = QueryFactory.startsWith(IAnnotationAttributes.ANNOTATION_ID, "BOOKMARK#" + readerLocation.getLocation());
                        }
                        else {
                            queryTmp = QueryFactory.or(queryTmp, QueryFactory.startsWith(IAnnotationAttributes.ANNOTATION_ID, "BOOKMARK#" + readerLocation.getLocation()));
                        }
                    }
                }
            }

            final Query<IAnnotation> query1 = QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE, AnnotationTypeEnum.BOOKMARK.getValue());

            // Location filters are OR-ed together and then AND-ed with the bookmark type. For
            // locations "a" and "b" this means type is BOOKMARK and (id starts with "BOOKMARK#a"
            // or "BOOKMARK#b").
            final Query<IAnnotation> query = (queryTmp == null) ? query1 : QueryFactory.and(query1, queryTmp);

            for (IAnnotation bookmark : _annotations.retrieve(query)) {
                bookmarks.add(bookmark);
            }
        }

        return bookmarks;
    }

    @Nullable
    public IAnnotation getBookmark(@Nullable ReaderLocation... readerLocations) {
        List<IAnnotation> bookmarks = getBookmarks(readerLocations);
        if (!bookmarks.isEmpty()) {
            return bookmarks.get(0);
        }

        return null;
    }

    // Notes
    protected OrderByOption<IAnnotation> _orderByPageLocation;

    /**
     * A note matches a location when its path equals the location string or its stored location
     * object equals the ReaderLocation. Results are sorted by _orderByPageLocation.
     */
    public List<IAnnotation> getNotes(@Nullable ReaderLocation... readerLocations) {
        List<IAnnotation> notes = new ArrayList<>();
        if (_annotations != null) {
            Query<IAnnotation> queryTmp = null;

            if (readerLocations != null) {
                for (ReaderLocation readerLocation : readerLocations) {
                    if (!TextUtils.isEmpty(readerLocation.getLocation())) {
                        if (queryTmp == null) {
                            queryTmp = QueryFactory.or(QueryFactory.equal(IAnnotationAttributes.ANNOTATION_REFERENCE, readerLocation.getLocation()), QueryFactory.equal(IAnnotationAttributes.ANNOTATION_LOCATION, readerLocation));
                        }
                        else {
                            queryTmp = QueryFactory.or(queryTmp, QueryFactory.or(QueryFactory.equal(IAnnotationAttributes.ANNOTATION_REFERENCE, readerLocation.getLocation()), QueryFactory.equal(IAnnotationAttributes.ANNOTATION_LOCATION, readerLocation)));
                        }
                    }
                }
            }

            // Only annotations that are not bookmarks and have a title attribute count as notes.
            final Query<IAnnotation> query1 = QueryFactory.and(QueryFactory.not(QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE, AnnotationTypeEnum.BOOKMARK.getValue())), QueryFactory.has(IAnnotationAttributes.ANNOTATION_TITLE));

            final Query<IAnnotation> query = (queryTmp == null) ? query1 : QueryFactory.and(query1, queryTmp);

            final ResultSet<IAnnotation> annotations = _annotations.retrieve(query, QueryFactory.queryOptions(_orderByPageLocation));

            for (IAnnotation note : annotations) {
                notes.add(note);
            }
        }

        return notes;
    }

    public void synchronize() {
        if(_synchClient != null){
            // Remote changes are checked before synchronizing, so the flag reflects the state as
            // it was before this sync.
            boolean serverNewerThanClient = _synchClient.hasDistantChanges(_userId, _appId);

            _synchClient.synchronize(_userId, _appId);

            if(serverNewerThanClient){
                // The reload is posted to the handler rather than called directly, so the loader
                // task starts from the handler's thread.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                });
            }
        }
    }

    /**
     * The id comes from the location, so saving a bookmark for a location that already has one
     * replaces it rather than adding a second. For example, location "p12" gives id
     * "BOOKMARK#p12". The location's own reader id is used when set, otherwise the manager's.
     */
    public IAnnotation createBookmark(ReaderLocation location, String title, String metaData) {
        IAnnotation bookmark = new Annotation(AnnotationTypeEnum.BOOKMARK);
        bookmark.setPath(location.getLocation());
        bookmark.setId("BOOKMARK#" + location.getLocation());
        bookmark.setLocationId(location.getLocation());
        bookmark.setLocationType("" + location.getLocationType());
        bookmark.setReaderId(TextUtils.isEmpty(location.getReaderId()) ? _readerId : location.getReaderId());

        bookmark.setModificationDate(getDateWithLocalOffset());
        bookmark.setCreationDate(getDateWithLocalOffset());


        bookmark.setIssueId(_issueId);
        bookmark.setUserId(_userId);
        bookmark.setTitle(title);
        bookmark.setMetadata(metaData);

        return bookmark;
    }

    public IAnnotation createNote(ReaderLocation location, String title, String note, String metaData) {
        IAnnotation annotation = new Annotation(AnnotationTypeEnum.NOTE);
        annotation.setPath(location.getLocation());
        annotation.setLocationId(location.getLocation());
        annotation.setLocationType("" + location.getLocationType());
        annotation.setReaderId(TextUtils.isEmpty(location.getReaderId()) ? _readerId : location.getReaderId());
        // Notes get a random id, so one location can hold any number of notes.
        annotation.setId(UUID.randomUUID().toString());

        annotation.setIssueId(_issueId);
        annotation.setUserId(_userId);
        annotation.setTitle(title);

        annotation.setModificationDate(getDateWithLocalOffset());
        annotation.setCreationDate(getDateWithLocalOffset());

        annotation.setNote(note);
        annotation.setMetadata(metaData);

        return annotation;

    }

    /**
     * Returns every loaded annotation whose type is not BOOKMARK, sorted by page location; it is
     * empty before loading.
     */
    public List<IAnnotation> getBookmarksAndNotes() {
        List<IAnnotation> bookmarksAndAnnotations = new ArrayList<IAnnotation>();
        if (_annotations != null) {

            final Query<IAnnotation> query = QueryFactory.not(QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE, AnnotationTypeEnum.BOOKMARK.getValue()));

            final ResultSet<IAnnotation> annotations = _annotations.retrieve(query, QueryFactory.queryOptions(_orderByPageLocation));

            for (IAnnotation bookmarkOrNote : annotations) {
                bookmarksAndAnnotations.add(bookmarkOrNote);
            }
        }

        return bookmarksAndAnnotations;
    }

    public IndexedCollection<IAnnotation> getAnnotations() {
        return _annotations;
    }

    /**
     * Runs persistence on an AsyncTask. It overwrites the modification date with the uncorrected
     * device time, saves the annotation, then records that date in a ReferenceCaches row keyed by
     * app, user and issue. Exceptions are printed and not reported to callers or listeners.
     */
    private void internalSave(final IAnnotation annotation) {
        AsyncTask<IAnnotation, Object, Object> task;

        task = new AsyncTask<IAnnotation, Object, Object>() {
            protected Object doInBackground(IAnnotation... values) {
                try {
                    //save annotation
                    IAnnotation annotation = values[0];
                    if (null != annotation) {
                        annotation.setModificationDate(System.currentTimeMillis());
                        _annotationsEntities.getAnnotationRepository().save(annotation);

                        // save or update user's ref_caches (where we'll save the last updated date for our ISSUE_ID)
                        ReferenceCaches refCacheObj = new ReferenceCaches();
                        refCacheObj.setAppId(_appId);
                        refCacheObj.setUserId(_userId);
                        refCacheObj.setRefId(_issueId);
                        refCacheObj.setModificationDate(annotation.getModificationDate());

                        _annotationsEntities.getReferenceCachesRepository().save(refCacheObj);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                return null;
            }
        };

        task.execute(new IAnnotation[] {annotation});
    }

    public IAnnotation getAnnotation(String id) {
        Query<IAnnotation> query = QueryFactory.equal(IAnnotationAttributes.ANNOTATION_ID, id);

        ResultSet<IAnnotation> results = _annotations.retrieve(query);
        // Lookup goes through the hash index on ID; uniqueResult expects at most one match.
        return results.size() > 0 ? results.uniqueResult() : null;
    }

    /**
     * Has no effect before loading completes. The event is New when the id is unknown. It is
     * Updated when a different object with that id is replaced, or when the same object is saved
     * again. A saved annotation is always marked not deleted, and listeners are told before the
     * background write finishes.
     */
    public void save(IAnnotation annotation) {
        if (_annotations != null) {

            ModificationType modificationType = ModificationType.Updated;

            // Save to DB
            IAnnotation oldAnnotation = getAnnotation(annotation.getId());
            if (null == oldAnnotation) {
                modificationType = ModificationType.New;

                // Add to collection
                _annotations.add(annotation);
            }
            else if (oldAnnotation != annotation) {
                modificationType = ModificationType.Updated;
                // replace the old annotation by the new one in RAM
                _annotations.remove(oldAnnotation);
                _annotations.add(annotation);
            }
            else {
                modificationType = ModificationType.Updated;
            }

            annotation.isDeleted(false);
            internalSave(annotation);

            performAnnotationUpdated(annotation, modificationType);

        }
    }

    public void delete(IAnnotation annotation) {
        if (null != annotation) {
            deleteByID(annotation.getId());
        }
    }

    /**
     * Deletion is soft: the annotation leaves the in-memory set, but it is persisted with its
     * deleted flag set, which the loader query then filters out (deleted=0).
     */
    public void deleteByID(@NonNull String id) {
        IAnnotation annotationToDelete = getAnnotation(id);

        if (null != annotationToDelete) {
            annotationToDelete.isDeleted(true);

            _annotations.remove(annotationToDelete);

            performAnnotationUpdated(annotationToDelete, ModificationType.Deleted);

            internalSave(annotationToDelete);
        }
    }

    public void toggleBookmark(ReaderLocation location, String title, String metaData) {

        // In portrait, only the first bookmark found for the location is removed. In other
        // orientations, every bookmark matching the location is removed. When none exists, a new
        // one is saved in both cases.
        if (_context.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            IAnnotation bookmark = getBookmark(location);
            if (bookmark == null) {
                save(createBookmark(location, title, metaData));
            }
            else {
                delete(bookmark);
            }
        }
        else {
            List<IAnnotation> existingBookmarks = getBookmarks(location);

            if (existingBookmarks != null && existingBookmarks.size() > 0) {
                for (IAnnotation existingBookmark : existingBookmarks) {
                    delete(existingBookmark);
                }
            }
            else {
                save(createBookmark(location, title, metaData));
            }
        }

    }

    /**
     * Returns true at the first location that has a bookmark; a null or empty argument gives
     * false.
     */
    public boolean isBookmarkedLocations(ReaderLocation... locations) {
        if (locations != null) {
            for (ReaderLocation location : locations) {
                if (getBookmark(location) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public long getDateWithLocalOffset() {
        return System.currentTimeMillis() + _timeDiff;
    }

    /**
     * Get the issue id
     *
     * @return the issue id
     */
    public String getIssueId() {
        return _issueId;
    }

    /**
     * Set the issue id
     *
     * @param issueId the issue id
     */
    public void setIssueId(String issueId) {
        _issueId = issueId;
    }

    /**
     * Get the user id
     *
     * @return the user id
     */
    public String getUserId() {
        return _userId;
    }

    /**
     * Set the user id
     *
     * @param userId the user id
     */
    public void setUserId(String userId) {
        _userId = userId;
    }

    public String getAppId() {
        return _appId;
    }

    public void setAppId(String appId) {
        _appId = appId;
    }

    /**
     * Get the reader id
     *
     * @return the reader id
     */
    public String getReaderId() {
        return _readerId;
    }

    /**
     * The reader id field is only updated when the loader finishes; until then getReaderId returns
     * the previous id.
     */
    public void setReaderIdAndLoad(String readerId) {
        load(readerId);
    }

    /**
     * Builds a fresh indexed collection in the background and installs it on the main thread in
     * onPostExecute. Params are issue id, user id and reader id, in that order.
     */
    public class AnnotationsLoader extends AsyncTask<String, Object, IndexedCollection<IAnnotation>> {

        String[] _params;

        protected IndexedCollection<IAnnotation> doInBackground(String... params) {
            _params = params;

            IndexedCollection<IAnnotation> results = CQEngine.newInstance();
            // A compound index on type plus path and a hash index on id back the bookmark, note
            // and id lookups.
            results.addIndex(CompoundIndex.onAttributes(IAnnotationAttributes.ANNOTATION_TYPE, IAnnotationAttributes.ANNOTATION_REFERENCE));
            results.addIndex(HashIndex.onAttribute(IAnnotationAttributes.ANNOTATION_ID));

            // Checks the manager's current _issueId rather than params[0]; with no issue id the
            // collection stays empty.
            if (!TextUtils.isEmpty(_issueId)) {
                results.addAll(_annotationsEntities.getAnnotationRepository().find(new ObjectCriteria() {
                    public String getStringConditions() {
                        // The placeholders bind, in order, to the issue, user and reader ids in
                        // params.
                        return "ref_id=? and user_id=? and deleted=0 and readerId=? ";
                    }

                    public String[] getParams() {
                        return params;
                    }
                }));
            }

            return results;
        }

        public String[] getParams() {
            return _params;
        }

        protected void onPostExecute(IndexedCollection<IAnnotation> results) {
            _annotations = results;
            // Adopts the reader id the task was run for and clears _loadingTask, so the next load
            // call with any ids starts a new task.
            _readerId = getParams()[2];

            _loadingTask = null;

            performLoaded();
        }

    }

    /**
     * onLoaded fires after each completed load; onAnnotationUpdated fires on each save or delete.
     */
    public interface AnnotationsModificationListener {

        public void onLoaded();

        public void onAnnotationUpdated(final IAnnotation updatedAnnotation, final ModificationType modification);
    }

    public enum ModificationType {
        New,
        Updated,
        Deleted;
    }

    /**
     * Removes all listeners; addModificationListener can still register new ones afterwards.
     */
    public void releaseListeners(){
        _annotationsModificationListeners.clear();
    }
}
