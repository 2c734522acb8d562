/*
 * Every retrieve method returns nothing and delivers titles or issues through a Callback. Each
 * takes an int requestOption, and the list lookups page by limit with either a page number or an
 * offset. Favorites are read and written at once through isFavorite and setFavorite. The
 * invalidate methods clear the request cache, the queries cache, or all caches through
 * invalidateCaches.
 */
package com.ralvavan.dp.kioskkit.service.title.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import java.util.Date;
import java.util.List;

/**
 * Reads and requests the titles, from the local database and from the server.
 */
public interface TitleServiceInterface {

    /**
     * Paging here uses a page number, while retrieveTitlesByBundleIDs takes an offset, so the two
     * cannot be swapped for one another.
     */
    void retrieveTitlesWithPurchases(int requestOption, int limit, int page, @NonNull Callback<List<Title>> callback);

    void retrieveTitles(int requestOption, int limit, int page, @NonNull Callback<List<Title>> callback);

    void retrieveTitlesBySearchTerm(@NonNull String searchTerm, int requestOption, @NonNull Callback<List<Title>> callback);

    void retrieveTitlesInCategory(@NonNull String categoryID, int requestOption, @NonNull Callback<List<Title>> callback);

    /**
     * An overload of the category lookup that adds limit and page.
     */
    void retrieveTitlesInCategory(@NonNull String categoryID, int requestOption, int limit, int page, @NonNull Callback<List<Title>> callback);

    /**
     * fromDate is nullable, so a caller may leave out the starting date.
     */
    void retrieveLatestIssuesForTitleID(@NonNull String titleID, @Nullable Date fromDate, int requestOption, @NonNull Callback<List<Issue>> callback);

    void retrieveIssueAndSourcesForTitleID(@NonNull String titleID, int requestOption, @NonNull Callback<List<Issue>> callback);

    void retrieveTitleByBundleID(@NonNull String bundleID, int requestOption, @NonNull Callback<Title> callback);

    /**
     * withPurchases sits before the paging values, and requestOption comes last, which differs
     * from the other methods.
     */
    void retrieveTitlesByBundleIDs(@NonNull List<String> bundleIDs, boolean withPurchases, int limit, int offset, int requestOption, @NonNull Callback<List<Title>> callback);

    boolean isFavorite(@NonNull String titleId);

    void setFavorite(@NonNull String titleId, boolean favorite);

    void invalidateRequestCache();

    void invalidateQueriesCache();

    void invalidateCaches();

}
