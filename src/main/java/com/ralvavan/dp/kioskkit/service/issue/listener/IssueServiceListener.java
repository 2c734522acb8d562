package com.ralvavan.dp.kioskkit.service.issue.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

/**
 * Listener to get Issue model objects in service
 */
public interface IssueServiceListener {

    /**
     * This is call when calling requestIssue(Store, int issueId)
     *
     * @param issue       {@link Issue} got from request. It could be null.
     * @param accessVo    Map containing access data
     * @param networkError {@link ConnectionError} got from request
     */
    void onRequestIssueGot(@Nullable Issue issue, @Nullable Map<String, Object> accessVo, @Nullable ConnectionError networkError);


    /**
     * This is call when calling requestIssues(Store, int total)
     *
     * @param issues      {@link List} of {@link Issue} got from request. It can empty.
     * @param accessVo    Map containing access data
     * @param networkError {@link ConnectionError} got from request
     */
    void onRequestIssuesGot(@NonNull List<Issue> issues, @Nullable Map<String, Object> accessVo, @Nullable ConnectionError networkError);
}
