/*
 * Record keyed by user, application and reference id that holds a boxed Long modification date for
 * that reference.
 */
package com.ralvavan.dp.reader.model.annotations;

/**
 * When the annotations of one reference (issue) of a user were last changed.
 */
public interface IReferenceCaches {

    public String getUserId();

    public void setUserId(String userId);

    public String getAppId();

    public void setAppId(String appId);

    public String getRefId();

    public void setRefId(String refId);

    public Long getModificationDate();

    public void setModificationDate(Long modificationDate);
}
