/*
 * Wraps an Issue with two id-keyed maps of SourceKiosk objects, one built from the issue's foreign
 * sources and one from its service source list, so that per-source download state can live
 * alongside the issue data. updateFromIssue copies another Issue into this one: a different id
 * rebuilds both maps from scratch, while the same id keeps the existing SourceKiosk instances and
 * only refreshes them. getSourcesKiosk uses the foreign map when it has entries and the service
 * map otherwise, refilling an empty map from the stored source lists, and
 * getSourceKiosk(SourceType) searches that map in a fixed order of preference. The deprecated
 * helpers forward issue-level download flags to the CONTENT or PREVIEW source, and registered
 * observers receive this issue through notifyObservers.
 */
package com.ralvavan.dp.kioskwidgets.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.observer.IObservable;
import com.ralvavan.utils.observer.IObserver;
import com.ralvavan.utils.zave.ZavePart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every field of this class except the observer list goes through default serialization, so a
 * non-null object stored with setTag must itself be Serializable or writing the issue fails with
 * NotSerializableException.
 */
public class IssueKiosk extends Issue implements Serializable, IObservable {

    /**
     * -- PUBLIC METHODS --
     */

    public IssueKiosk() {
        super();
        // Both maps start empty, so the getters below rebuild them from the issue's source lists
        // on first use.
        _foreignSourcesKiosk = new ConcurrentHashMap<String, SourceKiosk>();
        _serviceSourcesKiosk = new ConcurrentHashMap<String, SourceKiosk>();
    }

    /**
     * No maps are created here; updateFromIssue allocates them when the incoming id differs from
     * the id this object currently holds.
     */
    public IssueKiosk(Issue issue) {
        updateFromIssue(issue);
    }

    /**
     * Wraps each Source in a fresh SourceKiosk, whose download state starts cleared, and stores it
     * under the source's id, replacing any entry already held for that id. A null collection adds
     * nothing. Any exception, such as a ConcurrentHashMap rejecting a null id, is printed and ends
     * the loop, leaving the entries added before it in place.
     */
    public static void mapSourcesByIds(Collection<Source> source, Map<String, SourceKiosk> sourcesIds) {
        try {
            if (source != null) {
                for (Source currentSource : source) {
                    sourcesIds.put(currentSource.getId(), new SourceKiosk(currentSource));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The incoming issue's getId() must be non-null, since equals is called on it. The comparison
     * runs before setId below, so it checks against the id this object held before the call.
     */
    public void updateFromIssue(Issue issue) {
        //New issue, reset the maps
        if (!issue.getId().equals(this.getId())) {
            _foreignSourcesKiosk = new ConcurrentHashMap<String, SourceKiosk>();
            _serviceSourcesKiosk = new ConcurrentHashMap<String, SourceKiosk>();
            // The incoming lists are stored first because updateSourcesKiosk rebuilds the maps
            // from this object's own getForeignSources() and getSourcesList().
            setSources(issue.getForeignSources());
            setSourcesList(issue.getSourcesList());

            // Fills the foreign map, and the service map only when the foreign map comes out
            // empty; every SourceKiosk created here starts with cleared download state.
            updateSourcesKiosk();
        } else {
            //We update the foreign sources map
            _foreignSourcesKiosk = updateSourceListsFromIssue(issue.getForeignSources(), _foreignSourcesKiosk);

            //We update the service sources map
            _serviceSourcesKiosk = updateSourceListsFromIssue(issue.getSourcesList(), _serviceSourcesKiosk);
            setSources(issue.getForeignSources());
            setSourcesList(issue.getSourcesList());
        }


        // The remaining fields are copied one by one, so a field of Issue that is not listed here
        // keeps its previous value.
        setAvailability(issue.getAvailability());
        setAcquired(issue.isAcquired());
        setAcquirableViaSubscription(issue.isAcquirableViaSubscription());
        setRestrictedAccess(issue.isRestrictedAccess());
        setInLibrary(issue.isInLibrary());
        setSku(issue.getSku());
        setBuying(issue.isBuying());
        setDescription(issue.getDescription());
        setHtmlDescription(issue.getHtmlDescription());
        setId(issue.getId());
        setManifest(issue.getManifest());
        setName(issue.getName());
        setPublicationDate(issue.getPublicationDate());
        setEndPublicationDate(issue.getEndPublicationDate());
        setRead(issue.isRead());
        setReadDate(issue.getReadDate());
        setTest(issue.isTest());
        setTitle(issue.getTitle());
        setTitleBundleId(issue.getTitleBundleId());
        setTitleName(issue.getTitleName());
        setType(issue.getType());
        setVersion(issue.getVersion());
        setMetadatas(issue.getMetaData());
        setPrice(issue.getPrice());
        setNumber(issue.getNumber());
        setCoverId(issue.getCoverId());
        setCoverIds(issue.getCoverIdsDatas());
        setThumbnailId(issue.getThumbnailId());
        setThumbnailIds(issue.getThumbnailIdsDatas());
        setPreviewId(issue.getPreviewId());
        setPreviewIds(issue.getPreviewIdsDatas());
        setSummaryId(issue.getSummaryId());
        setSummaryIds(issue.getSummaryIdsDatas());
        setProductType(issue.getProductType());
    }

    /**
     * This function update the observed map with values from the current collection of sources : it creates new sourcekiosk objects if it's not in map
     *
     * @param newSources the current collection of sources updated
     * @param sources    the current map in the Issue Kiosk which is observed
     */
    private Map<String, SourceKiosk> updateSourceListsFromIssue(@Nullable Collection<Source> newSources, Map<String, SourceKiosk> sources) {
        // A fresh map is built instead of editing the old one, so the result holds exactly the
        // incoming sources. Example: old map {a, b} and incoming sources a and c give {a, c},
        // where a is the same SourceKiosk as before after updateSource, c is new with cleared
        // state, and b is gone. A null collection yields an empty map.
        Map<String, SourceKiosk> newList = new ConcurrentHashMap<String, SourceKiosk>();
        if (newSources != null) {
            for (Source currentSource : newSources) {
                SourceKiosk existingKiosk = sources.get(currentSource.getId());
                if (existingKiosk != null) {
                    existingKiosk.updateSource(currentSource);
                    newList.put(existingKiosk.getId(), existingKiosk);
                } else {
                    newList.put(currentSource.getId(), new SourceKiosk(currentSource));
                }
            }
        }
        return newList;
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    /**
     * The foreign map is written once more after the default fields, so readObject must read one
     * extra object at the same position, right after defaultReadObject.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(_foreignSourcesKiosk);
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        // defaultReadObject has already restored both maps and the other non-transient fields; the
        // extra map read here is merged into the restored foreign map with putAll.
        _foreignSourcesKiosk.putAll((Map<String, SourceKiosk>) in.readObject());
    }

    @Override
    public String toString() {
        return "[IssueKiosk id=" + super.getId() + ", name=" + super.getName() + "]";
    }

    @Override
    public void addObserver(IObserver observer) {
        // The list is created on first use, which also covers an instance just deserialized, where
        // the transient list is null.
        if (_observers == null) {
            _observers = new ArrayList<IObserver>();
        }
        synchronized (_observers) {
            // An observer already present, by equals, is not added twice.
            if (!_observers.contains(observer)) {
                _observers.add(observer);
            }
        }
    }

    @Override
    public void removeObserver(IObserver observer) {
        if (_observers != null) {
            _observers.remove(observer);
        }
    }

    @Override
    public void notifyObservers() {
        if (_observers != null) {
            // Observers are called in registration order with this issue; nothing happens before
            // the first addObserver.
            for (IObserver observer : _observers) {
                observer.updateModel(this);
            }
        }
    }

    public List<IObserver> getObservers() {
        // Returns the internal list itself, or null if no observer has ever been added.
        return _observers;
    }

    /**
     * This function tries to retrieve a source corresponding to the sourceType in parameter, if not it will return one.
     *
     * @param sourceType the kind of model wanted.
     * @return a sourceKiosk for this issue.
     */
    public SourceKiosk getSourceKiosk(SourceInfo.SourceType sourceType) {
        SourceKiosk source = null;
        // Works on the map from getSourcesKiosk, so this call can refill an empty map from the
        // stored source lists; a null or empty map gives null.
        Map<String, SourceKiosk> sourceKioskMap = getSourcesKiosk();
        // Preference order, where ready means a non-empty url: the preferred kind and ready
        // (MULTI_PART when MULTI_PART_ACCESS is set, SINGLE_PART otherwise), then any kind and
        // ready, then the preferred kind without a url, then any source of the type, and last,
        // except for PREVIEW, any source at all. Example: with MULTI_PART_ACCESS off and CONTENT
        // sources s1 (MULTI_PART, url set) and s2 (SINGLE_PART, empty url), the first pass finds
        // nothing and the second returns s1.
        if (sourceKioskMap != null && !sourceKioskMap.isEmpty()) {
            //get a multi part ready source
            if (KioskKitController.MULTI_PART_ACCESS) {
                // Each pass keeps the last match rather than the first, so with several candidates
                // the one chosen depends on the map's iteration order.
                for (String currentkey : sourceKioskMap.keySet()) {
                    if (sourceKioskMap.get(currentkey).getType() == sourceType) {
                        if (sourceKioskMap.get(currentkey).getKind() == SourceInfo.SourceKind.MULTI_PART && !TextUtils.isEmpty(sourceKioskMap.get(currentkey).getUrl())) {
                            source = sourceKioskMap.get(currentkey);
                        }
                    }
                }
            } else {
                //get a single part ready source
                for (String currentkey : sourceKioskMap.keySet()) {
                    if (sourceKioskMap.get(currentkey).getType() == sourceType) {
                        if (sourceKioskMap.get(currentkey).getKind() == SourceInfo.SourceKind.SINGLE_PART && !TextUtils.isEmpty(sourceKioskMap.get(currentkey).getUrl())) {
                            source = sourceKioskMap.get(currentkey);
                        }
                    }
                }
            }

            //if still nothing : try to get any ready source
            if (source == null) {
                for (String currentkey : sourceKioskMap.keySet()) {
                    if (sourceKioskMap.get(currentkey).getType() == sourceType && !TextUtils.isEmpty(sourceKioskMap.get(currentkey).getUrl())) {
                        source = sourceKioskMap.get(currentkey);
                    }
                }
            }

            //If still null we try to get the best kind of source
            if (KioskKitController.MULTI_PART_ACCESS && source == null) {
                //get a multi part source if not ready
                for (String currentkey : sourceKioskMap.keySet()) {
                    if (sourceKioskMap.get(currentkey).getType() == sourceType) {
                        if (sourceKioskMap.get(currentkey).getKind() == SourceInfo.SourceKind.MULTI_PART) {
                            source = sourceKioskMap.get(currentkey);
                        }
                    }
                }
            } else if (source == null) {
                //get a single part source not ready
                for (String currentkey : sourceKioskMap.keySet()) {
                    // Reached only when MULTI_PART_ACCESS is false and no source has been found
                    // yet, so exactly one of the two not-ready passes runs.
                    if (sourceKioskMap.get(currentkey).getType() == sourceType) {
                        if (sourceKioskMap.get(currentkey).getKind() == SourceInfo.SourceKind.SINGLE_PART) {
                            source = sourceKioskMap.get(currentkey);
                        }
                    }
                }
            }

            //if still nothing : try to get any source
            if (source == null) {
                for (String currentkey : sourceKioskMap.keySet()) {
                    if (sourceKioskMap.get(currentkey).getType() == sourceType) {
                        source = sourceKioskMap.get(currentkey);
                    }
                }
            }

            //No source of this type, fall back to the first source available.
            if (source == null && sourceType != SourceInfo.SourceType.PREVIEW) {
                // Takes whichever value the map yields first, which for a ConcurrentHashMap is not
                // insertion order; the result can be of a different type than the one requested.
                for (SourceKiosk firstSource : sourceKioskMap.values()) {
                    source = firstSource;
                    break;
                }
            }
        }

        return source;
    }

    public void updateForeignSourcesKiosk(){
        // Every existing foreign SourceKiosk is discarded together with its download state, then
        // the current foreign sources are wrapped again.
        _foreignSourcesKiosk.clear();
        mapSourcesByIds(getForeignSources(), _foreignSourcesKiosk);
    }

    public void updateServiceSourcesKiosk(){
        _serviceSourcesKiosk.clear();
        mapSourcesByIds(getSourcesList(), _serviceSourcesKiosk);
    }

    public void updateSourcesKiosk(){
        updateForeignSourcesKiosk();
        // When the foreign map ends up with entries, the service map is not touched and keeps
        // whatever it held before.
        if(_foreignSourcesKiosk.isEmpty()){
            updateServiceSourcesKiosk();
        }
    }

    public SourceKiosk getSourceKiosk(String id) {
        // The maps built in this class are ConcurrentHashMaps, whose get throws on a null key,
        // hence the early null return.
        if (id == null) {
            return null;
        }

        // Looks only in the map currently chosen by getSourcesKiosk, so an id present only in the
        // other map is not found.
        return getSourcesKiosk().get(id);
    }

    public Map<String, SourceKiosk> getSourcesKiosk() {
        // The foreign map wins whenever it has entries. Rebuilds happen only for an empty map, so
        // existing SourceKiosk state is never replaced by these getters.
        if (getForeignSourcesKiosk() != null) {
            if (!getForeignSourcesKiosk().isEmpty()) {
                return _foreignSourcesKiosk;
            }
        }

        if (_serviceSourcesKiosk == null || _serviceSourcesKiosk.isEmpty()) {
            updateServiceSourcesKiosk();
        }

        return _serviceSourcesKiosk;
    }

    public Map<String, SourceKiosk> getForeignSourcesKiosk() {
        // An issue without foreign sources repeats this rebuild on every call, since the map stays
        // empty.
        if (_foreignSourcesKiosk == null || _foreignSourcesKiosk.isEmpty()) {
            updateForeignSourcesKiosk();
        }
        return _foreignSourcesKiosk;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public int getGlobalDownloadProgress() {
        // Like the other deprecated CONTENT helpers below, this uses the full search of
        // getSourceKiosk, which may land on a source of another type when no CONTENT source
        // exists; without any source, getters return 0, false or an empty list and setters do
        // nothing.
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return source != null ? source.getGlobalDownloadProgress() : 0;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setGlobalDownloadProgress(int _globalDownloadProgress) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (source != null) {
            source.setGlobalDownloadProgress(_globalDownloadProgress);
        }
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public int getFirstPartDownloadProgress() {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return source != null ? source.getFirstPartDownloadProgress() : 0;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setFirstPartDownloadProgress(int firstPartDownloadProgress) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (source != null) {
            source.setFirstPartDownloadProgress(firstPartDownloadProgress);
        }
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public List<ZavePart> getIssueParts() {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        // The new empty list returned without a source is not stored anywhere, so additions to it
        // are lost.
        return source != null ? source.getParts() : new ArrayList<ZavePart>();
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setIssueParts(List<ZavePart> issueParts) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (source != null) {
            source.setParts(issueParts);
        }
    }


    /**
     * This method is deprecated.
     */
    @Deprecated
    public boolean isDownloadCancelling() {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return source != null ? source.isDownloadCancelling() : false;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setDownloadCancelling(boolean isDownloadCancelling) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (source != null) {
            source.setDownloadCancelling(isDownloadCancelling);
        }
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public boolean isExtracting() {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return source != null ? source.isExtracting() : false;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public boolean isDeleting() {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return source != null ? source.isDeleting() : false;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setDeleting(boolean isDeleting) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (source != null) {
            source.setDeleting(isDeleting);
        }
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public boolean isDownloading() {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return source != null ? source.isDownloading() : false;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setDownloading(boolean isDownloading) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (source != null) {
            source.setDownloading(isDownloading);
        }
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public boolean isReadable() {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        // With a source present, SourceKiosk.isReadable answers true while FORCE_STREAMING is set;
        // with no source the result is false regardless.
        return source != null ? source.isReadable() : false;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public boolean isDownloadStarted() {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return source != null ? source.isDownloadStarted() : false;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setDownloadStarted(boolean isDownloadStarted) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (source != null) {
            source.setDownloadStarted(isDownloadStarted);
        }
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setIsReadable(boolean isReadable) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (source != null) {
            source.setReadable(isReadable);
        }
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setIsExtracting(boolean isExtracting) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (source != null) {
            source.setExtracting(isExtracting);
        }
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setIsDownloaded(boolean isDownloaded) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (source != null) {
            source.setDownloaded(isDownloaded);
        }
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public boolean isDownloaded() {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return source != null ? source.isDownloaded() : false;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public int getPreviewDownloadProgress() {
        // The preview helpers work the same way on the PREVIEW source, without the fallback to
        // another type.
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        return source != null ? source.getGlobalDownloadProgress() : 0;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setPreviewDownloadProgress(int previewDownloadProgress) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        if (source != null) {
            source.setGlobalDownloadProgress(previewDownloadProgress);
        }
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public boolean isPreviewDownloaded() {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        return source != null ? source.isDownloaded() : false;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setPreviewDownloaded(boolean isPreviewDownloaded) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        if (source != null) {
            source.setDownloaded(isPreviewDownloaded);
        }
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public boolean isDownloadingPreview() {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        return source != null ? source.isDownloading() : false;
    }

    /**
     * This method is deprecated.
     */
    @Deprecated
    public void setDownloadingPreview(boolean isDownloadingPreview) {
        SourceKiosk source = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        if (source != null) {
            source.setDownloading(isDownloadingPreview);
        }
    }

    public boolean isBinded() {
        return _isBinded;
    }

    public void setBinded(boolean isBinded) {
        _isBinded = isBinded;
    }

    private static final long serialVersionUID = 1L;
    private Object _tag;

    /**
     * Keyed by source id and filled from getForeignSources(); like the service map it is
     * non-transient and goes through default serialization.
     */
    private Map<String, SourceKiosk> _foreignSourcesKiosk;
    /**
     * Keyed by source id and filled from getSourcesList(); consulted only while the foreign map is
     * empty.
     */
    private Map<String, SourceKiosk> _serviceSourcesKiosk;

    /**
     * Non-transient, so the flag is kept when the issue is serialized.
     */
    private boolean _isBinded = false;

    /**
     * Transient, so observers are never serialized and must register again after deserialization.
     */
    private transient List<IObserver> _observers;
}
