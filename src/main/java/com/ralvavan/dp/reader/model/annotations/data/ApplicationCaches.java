/*
 * Plain holder for an application cache: the user id, the application id and the date of the last
 * synchronization, with getters and setters and no checks.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;

public class ApplicationCaches implements IApplicationCaches {

    private String _userId;

    private String _appId;

    /**
     * Boxed Long, so a date that was never set reads as null rather than 0.
     */
    private Long _synchronizationDate;

    public ApplicationCaches() {
        super();
    }

    @Override
    public String getUserId() {
        return _userId;
    }

    @Override
    public void setUserId(String userId) {
        _userId = userId;
    }

    @Override
    public String getAppId() {
        return _appId;
    }

    @Override
    public void setAppId(String appId) {
        _appId = appId;
    }

    @Override
    public Long getSynchronizationDate() {
        return _synchronizationDate;
    }

    @Override
    public void setSynchronizationDate(Long synchronizationDate) {
        _synchronizationDate = synchronizationDate;
    }
}
