/*
 * Two-way synchronization of a user's annotations between a distant store and a local store, each
 * reached through an IAnnotationsEntities. Each store keeps an application cache holding the last
 * synchronization date under the key appId#userId, reference caches for each issue, and the
 * annotations themselves. synchronize compares the two dates and gathers the reference caches
 * changed on both sides since the local date. It merges them by refId and calls synchronizeIssue
 * for each issue, then writes the reference caches and a new application cache. All writes of one
 * run share one timestamp, so the next run only picks up records modified after it.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynchronizationManager {

    /**
     * Store treated as the server copy: distant annotations that are strictly newer than the local
     * ones replace them.
     */
    private IAnnotationsEntities _distantEntities;

    private IAnnotationsEntities _localEntities;

    /**
     * Pairs the local and distant reference caches found for one refId; one side is null when that
     * issue changed on only one side.
     */
    private static class IssueCaches {

        public String refId;

        public IReferenceCaches localReferenceCaches;

        public IReferenceCaches distantReferenceCaches;

        public IssueCaches(String refId, IReferenceCaches localReferenceCaches, IReferenceCaches distantReferenceCaches) {
            this.refId = refId;
            this.localReferenceCaches = localReferenceCaches;
            this.distantReferenceCaches = distantReferenceCaches;
        }
    }

    public SynchronizationManager(IAnnotationsEntities distantEntities, IAnnotationsEntities localEntities) {
        super();
        _distantEntities = distantEntities;
        _localEntities = localEntities;
    }

    public boolean hasDistantChanges(String userId, String appId) {
        IApplicationCaches distantApplicationCaches = getDistantApplicationCaches(appId, userId);
        IApplicationCaches localApplicationCaches = getLocalApplicationCaches(appId, userId);
        long distantSynchronisationDate = distantApplicationCaches == null ? 0 : distantApplicationCaches.getSynchronizationDate(); // 0 default values if doesn't exist
        long localSynchronisationDate = localApplicationCaches == null ? 0 : localApplicationCaches.getSynchronizationDate(); // 0 default values if doesn't exist
        // If the distant side has never been synchronized, the local date is reset to 0 and the
        // result is false; with distant 2000 and local 1500 the distant data is newer and true is
        // returned.
        localSynchronisationDate = distantSynchronisationDate == 0 ? 0 : localSynchronisationDate;
        return localSynchronisationDate < distantSynchronisationDate;
    }

    public void synchronize(String userId, String appId) {
        long diff = DeviceUtils.getNetworkDateDifferenceSync();
        // Offsets within ten minutes are dropped, so an offset of 300000 ms stamps the run with
        // plain device time, while 900000 ms moves the stamp fifteen minutes ahead.
        if (Math.abs(diff) <= 600000L) {// ignore differences up to ten minutes
            diff = 0;
        }

        // local time corrected with the network date difference
        final long synchronisationDate = System.currentTimeMillis() + diff;

        // Without both ids nothing is read or written.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(appId)) {
            return;
        }
        IApplicationCaches distantApplicationCaches = getDistantApplicationCaches(appId, userId);
        IApplicationCaches localApplicationCaches = getLocalApplicationCaches(appId, userId);
        long distantSynchronisationDate = distantApplicationCaches == null ? 0 : distantApplicationCaches.getSynchronizationDate(); // 0 default values if doesn't exist
        long localSynchronisationDate = localApplicationCaches == null ? 0 : localApplicationCaches.getSynchronizationDate(); // 0 default values if doesn't exist
        // Zeroing the local date when the distant date is 0 makes the local query below return
        // every reference cache with a positive modification date, so a first synchronization
        // pushes everything.
        localSynchronisationDate = distantSynchronisationDate == 0 ? 0 : localSynchronisationDate;
        List<IReferenceCaches> distantReferenceCaches = null;
        // Distant reference caches are fetched only when the distant store holds a newer
        // synchronization date; otherwise the list stays null and only local changes are merged.
        if (localSynchronisationDate < distantSynchronisationDate) {
            distantReferenceCaches = getDistantReferenceCaches(appId, userId, localSynchronisationDate);
        }
        List<IReferenceCaches> localReferenceCaches = getLocalReferenceCaches(userId, localSynchronisationDate);

        // Merge distant and local referenceCaches
        Map<String, IssueCaches> finalIssuesCaches = new HashMap<String, IssueCaches>();
        // The map is keyed by refId. Distant entries go in first, and a later local entry with the
        // same refId fills the local slot of that pair instead of adding a second entry.
        if (distantReferenceCaches != null) {
            for (IReferenceCaches eachDistant : distantReferenceCaches) {
                IssueCaches issueCaches = new IssueCaches(eachDistant.getRefId(), null, eachDistant);
                finalIssuesCaches.put(eachDistant.getRefId(), issueCaches);
            }
        }
        for (IReferenceCaches eachLocal : localReferenceCaches) {
            IssueCaches finalCaches = finalIssuesCaches.get(eachLocal.getRefId());
            if (finalCaches == null) {
                IssueCaches issueCaches = new IssueCaches(eachLocal.getRefId(), eachLocal, null);
                finalIssuesCaches.put(eachLocal.getRefId(), issueCaches);
            } else {
                finalCaches.localReferenceCaches = eachLocal;
            }
        }

        // Synchronize each issue
        boolean hasDistantChanges = false;
        boolean hasLocalChanges = false;
        // Every merged entry was created with either its distant or its local side set, so exactly
        // one of the three branches below applies.
        for (IssueCaches eachIssueCaches : finalIssuesCaches.values()) {
            // Annotations of every merged issue are synchronized first, using the dates read
            // above, whatever side its reference cache changed on.
            synchronizeIssue(userId, appId, eachIssueCaches.refId, synchronisationDate, localSynchronisationDate, distantSynchronisationDate);
            if (eachIssueCaches.localReferenceCaches == null) { // No localReferenceCaches, so save the distantReferenceCaches in local
                _localEntities.getReferenceCachesRepository().save(eachIssueCaches.distantReferenceCaches);
                hasLocalChanges = true;
            } else if (eachIssueCaches.distantReferenceCaches == null) { // No distantReferenceCaches, so save the localReferenceCaches on distant
                // Stamped with the run date, which also becomes the saved synchronization date, so
                // the strict greater-than filters of the next run skip this record.
                eachIssueCaches.localReferenceCaches.setModificationDate(synchronisationDate);
                _distantEntities.getReferenceCachesRepository().save(eachIssueCaches.localReferenceCaches);
                hasDistantChanges = true;
            } else { // has local and distant reference caches
                eachIssueCaches.localReferenceCaches.setModificationDate(synchronisationDate);
                // When both sides changed, the distant copy wins: it is restamped and written to
                // both stores.
                IReferenceCaches modifiedDistant = eachIssueCaches.distantReferenceCaches;
                modifiedDistant.setModificationDate(synchronisationDate);
                _localEntities.getReferenceCachesRepository().save(modifiedDistant);
                _distantEntities.getReferenceCachesRepository().save(modifiedDistant);
                hasDistantChanges = true;
                hasLocalChanges = true;
            }
        }

        // Save ApplicationCaches
        if (hasDistantChanges && hasLocalChanges || hasDistantChanges) { // Application cache has to be modified
            IApplicationCaches applicationCaches = _distantEntities.getApplicationCachesRepository().create();
            applicationCaches.setUserId(userId);
            applicationCaches.setAppId(appId);
            applicationCaches.setSynchronizationDate(synchronisationDate);
            _distantEntities.getApplicationCachesRepository().save(applicationCaches);
            _localEntities.getApplicationCachesRepository().save(applicationCaches);
        } else if (hasLocalChanges) {// only local change, so save the distant synchronization date in local
            // Only distant reference caches were copied, so the local store takes the distant
            // application cache as it is and keeps the distant date.
            _localEntities.getApplicationCachesRepository().save(distantApplicationCaches);
        }
    }

    /**
     * Application caches are looked up by the composite id appId#userId; for example, app "a" and
     * user "u" give "a#u".
     */
    public IApplicationCaches getDistantApplicationCaches(String appId, String userId) {
        return _distantEntities.getApplicationCachesRepository().findOneById(appId + "#" + userId);
    }

    public IApplicationCaches getLocalApplicationCaches(String appId, String userId) {
        return _localEntities.getApplicationCachesRepository().findOneById(appId + "#" + userId);
    }

    /**
     * Matches rows whose id equals appId#userId and whose modification_date is strictly after the
     * given date.
     */
    public List<IReferenceCaches> getDistantReferenceCaches(final String appId, final String userId, final long synchronizationDate) {
        ObjectCriteria criteria = new ObjectCriteria() {
            {
                add(new QueryCondition("id", "EQ", appId + "#" + userId));
                add(new QueryCondition("modification_date", "GT", synchronizationDate));
            }
        };
        return _distantEntities.getReferenceCachesRepository().find(criteria);
    }

    public List<IReferenceCaches> getLocalReferenceCaches(final String userId, final long synchronizationDate) {
        ObjectCriteria criteria = new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                // The date is concatenated into the SQL text while the user id is bound as a
                // parameter; the strict comparison leaves out rows stamped exactly at the last
                // synchronization date.
                return "user_id=? AND modification_date>" + synchronizationDate;
            }

            @Override
            public String[] getParams() {
                return new String[] {
                    userId
                };
            }
        };
        return _localEntities.getReferenceCachesRepository().find(criteria);
    }

    /**
     * get all distant annotations of the issue "issueId" which have a modification date superior to the "unixDate" parameter
     * @param userId - user id of the annotations
     * @param issueId - issue id to retrieve
     * @param unixDate - the date limit to sync
     */
    public List<IAnnotation> getAnnotationsAfterDate(final String userId, final String issueId, final long unixDate) {
        // Returns null only when both ids are empty; with either one set, the query still runs.
        if (TextUtils.isEmpty(issueId) && TextUtils.isEmpty(userId)) {
            return null;
        }
        ObjectCriteria criteria = new ObjectCriteria() {
            {
                // Distant annotations are grouped by the parent userId#issueId; for example, user
                // "u" and issue "r1" give "u#r1".
                String parent = userId + "#" + issueId;
                add(new QueryCondition("parent", "EQ", parent));
                add(new QueryCondition("modification_date", "GT", unixDate));
            }
        };

        return _distantEntities.getAnnotationRepository().find(criteria);
    }

    /**
     * merge the local and distant annotations of the issue "refId" modified since the last synchronization
     * @param refId - reference id to synchronize
     * @param modifDate - the modification date given to synchronized annotations
     * @param localSynchronisationDate - the last local synchronization date
     * @param distantSynchronizationDate - the last distant synchronization date
     */
    public void synchronizeIssue(final String userId, final String appId, final String refId, long modifDate, final long localSynchronisationDate, final long distantSynchronizationDate) {
        List<IAnnotation> serverList = new ArrayList<IAnnotation>();
        // -- get distant annotation -- //
        Date date = new Date(localSynchronisationDate);
        // Distant annotations are read only when the server synchronized later, or on a first run
        // where the local date is 0 and everything after 0 is fetched. Otherwise serverList stays
        // empty and only local changes are pushed.
        if (localSynchronisationDate < distantSynchronizationDate || localSynchronisationDate == 0) {
            serverList = getAnnotationsAfterDate(userId, refId, localSynchronisationDate);// 0 to sync all annotation
        }
        // -- get local annotation -- //
        ObjectCriteria criteria = new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                // User and ref ids are bound as parameters and the date is inlined, so only local
                // rows modified strictly after the last local synchronization are read.
                return "user_id=? AND ref_id=? AND modification_date>" + localSynchronisationDate;
            }

            @Override
            public String[] getParams() {
                return new String[] {
                    userId, refId
                };
            }
        };
        List<IAnnotation> localList = _localEntities.getAnnotationRepository().find(criteria);

        // -- merge local and distant annotation -- //
        Collection<IAnnotation> toRemove = CollectionsUtils.exclude(localList, serverList); // local elements missing from the server list
        Collection<IAnnotation> toAdd = CollectionsUtils.exclude(serverList, localList); // server elements missing from the local list

        // -- update element remain in server and local -- //
        for (IAnnotation toUpdate : serverList) {
            for (IAnnotation localAnn : localList) {
                // Annotations present on both sides are paired by getId. A distant copy dated 5000
                // against a local one dated 4000 overwrites the local row; on a tie, or when the
                // local copy is newer, the local copy is restamped and written to both stores.
                if (toUpdate.getId().equals(localAnn.getId())) {
                    if (toUpdate != null && localAnn != null && toUpdate.getModificationDate() > localAnn.getModificationDate()) {
                        _localEntities.getAnnotationRepository().save(toUpdate);
                    } else { // save modified annotation and override distant synchronization date
                        localAnn.setModificationDate(modifDate);
                        _distantEntities.getAnnotationRepository().save(localAnn);
                        _localEntities.getAnnotationRepository().save(localAnn);
                    }
                }
            }
        }
        for (IAnnotation annotationToRemove : toRemove) {
            // Every local-only annotation is restamped with the run date before it is pushed or
            // removed.
            annotationToRemove.setModificationDate(modifDate);
            if (!annotationToRemove.isDeleted()) {
                // push local annotation to the server
                _distantEntities.getAnnotationRepository().save(annotationToRemove);
            } else {
                // An annotation created at or before the last synchronization may exist on the
                // server, so its deleted state is saved there before the local row goes. One
                // created later never reached the server and is only removed locally.
                if (annotationToRemove.getCreationDate() <= localSynchronisationDate) {
                    // Force remove annotation on the server
                    _distantEntities.getAnnotationRepository().save(annotationToRemove);
                    _localEntities.getAnnotationRepository().delete(annotationToRemove);
                } else { // can directly remove annotation
                    _localEntities.getAnnotationRepository().delete(annotationToRemove);
                }
            }
        }
        for (IAnnotation toAddAnnotation : toAdd) {
            // deleted annotations are removed from the local caches, others are saved
            if (toAddAnnotation.isDeleted()) {
                _localEntities.getAnnotationRepository().delete(toAddAnnotation);
            } else {
                _localEntities.getAnnotationRepository().save(toAddAnnotation);
            }
        }
    }
}
