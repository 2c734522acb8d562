package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * The counterpart of {@link CategorySearchListener} for issues.
 *
 */
public interface IssuesByIdListener {

    /**
     * Called when the requested issues have been retrieved.
     *
     * @param issues     Retrieved issues
     * @param connectionError Connection error if any
     */
    void onIssuesByIdFinished(List<IssueInfo> issues, ConnectionError connectionError);

}
