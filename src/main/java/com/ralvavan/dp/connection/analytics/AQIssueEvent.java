/*
 * Analytics event that adds issue_id and is_free attributes. Both setters return this, so calls
 * can be chained.
 */
package com.ralvavan.dp.connection.analytics;

import android.support.annotation.NonNull;

public class AQIssueEvent extends AQAnalyticsBaseEvent {

    @NonNull
    public AQIssueEvent setIssueId(String issueId) {
        this._attr.put("issue_id", issueId);
        return this;
    }

    @NonNull
    public AQIssueEvent setIssueFree(boolean isFree) {
        // The boolean is stored as the string true or false.
        this._attr.put("is_free", "" + isFree);
        return this;
    }
}
