/*
 * Record keyed by user and application id that holds one synchronization date as a boxed Long,
 * which may be null.
 */
package com.ralvavan.dp.reader.model.annotations;

/**
 * When the annotations of a user in one application were last synchronized.
 */
public interface IApplicationCaches {

    public String getUserId();

    public void setUserId(String userId);

    public String getAppId();

    public void setAppId(String appId);

    public Long getSynchronizationDate();

    public void setSynchronizationDate(Long synchronizationDate);
}
