/*
 * Holds one reference-cache row: a user, an app, a reference id and a modification date. When an
 * annotation is saved, AnnotationsManager fills it with the issue id as the reference and the
 * annotation's modification date, recording the last change for that issue.
 */
package com.ralvavan.dp.reader.model.annotations;

public class ReferenceCaches implements IReferenceCaches {


    private String _userId;
    private String _appId;
    private String _refId;
    /**
     * A boxed Long, so the date can be null before it is set.
     */
    private Long _modificationDate;
    public ReferenceCaches() {

    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        _userId = userId;
    }

    public String getAppId() {
        return _appId;
    }

    public void setAppId(String appId) {
        _appId = appId;
    }

    public String getRefId() {
        return _refId;
    }

    public void setRefId(String refId) {
        _refId = refId;
    }

    public Long getModificationDate() {
        return _modificationDate;
    }

    public void setModificationDate(Long modificationDate) {
        _modificationDate = modificationDate;
    }
}
