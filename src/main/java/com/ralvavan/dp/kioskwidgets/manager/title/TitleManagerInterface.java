/*
 * initialize takes a Context, and setTitleService sets the TitleServiceInterface. Each retrieve
 * method takes an int sourceProduct, returns nothing, and delivers titles or issues through a
 * non-null Callback. The list lookups page by limit and offset, and favorites are read and set
 * directly. invalidateRequestCache and invalidateQueriesCache clear one cache each, and
 * invalidateCaches clears everything.
 */
package com.ralvavan.dp.kioskwidgets.manager.title;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import java.util.Date;
import java.util.List;

/**
 * Gives the titles to the presentations.
 */
public interface TitleManagerInterface {

    void initialize(Context context);

    void setTitleService(TitleServiceInterface titleService);

    /**
     * Paging here uses an offset, while TitleServiceInterface.retrieveTitles takes a page number,
     * so forwarding must convert one into the other.
     */
    void retrieveTitles(int sourceProduct, int limit, int offset, @NonNull Callback<List<Title>> titlesCallback);

    void retrieveTitles(int sourceProduct, @NonNull Callback<List<Title>> cb);

    void retrieveTitlesWithPurchases(int sourceProduct, int limit, int offset, @NonNull Callback<List<Title>> cb);

    void retrieveTitlesBySearchTerm(@NonNull String searchTerm, int sourceProduct, @NonNull Callback<List<Title>> titlesCallback);

    /**
     * downloadedBefore is nullable, so the date bound may be left out.
     */
    void retrieveLatestIssuesForTitleID(@NonNull String titleId, @Nullable Date downloadedBefore, int sourceProduct, @NonNull Callback<List<Issue>> issueCallback);

    void retrieveIssueAndSourcesForTitleID(@NonNull String issueID, int sourceProduct, @NonNull Callback<List<Issue>> issueCallback);

    void retrieveTitleByBundleID(@NonNull String bundleID, int sourceProduct, @NonNull Callback<Title> titleCallback);

    /**
     * excluded sits where the service's retrieveTitlesByBundleIDs takes withPurchases, and
     * sourceProduct comes before it here instead of last.
     */
    void retrieveTitlesByBundleIDs(@NonNull List<String> bundleIDs, int sourceProduct, boolean excluded, int limit, int offset, @NonNull Callback<List<Title>> titlesCallback);

    void retrieveTitlesInCategoryID(@NonNull String categoryID, int sourceProduct, @NonNull Callback<List<Title>> titlesCallback);

    /**
     * This overload puts limit and offset before sourceProduct, unlike the shorter one, where
     * sourceProduct comes second.
     */
    void retrieveTitlesInCategoryID(@NonNull String categoryID, int limit, int offset, int sourceProduct, @NonNull Callback<List<Title>> titlesCallback);

    boolean isFavorite(@NonNull String titleID);

    void setFavorite(@NonNull String titleID, boolean favorite);

    void invalidateRequestCache();

    void invalidateQueriesCache();

    void invalidateCaches();

}
