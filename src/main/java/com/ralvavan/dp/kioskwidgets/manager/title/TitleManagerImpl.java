/*
 * Passes title and issue queries, favourite flags and cache invalidation to an injected
 * TitleServiceInterface, adding no logic of its own. setTitleService must be called first, because
 * every method dereferences the service field. Two methods wrap the caller's callback in one that
 * forwards titles, source product type and error unchanged.
 */
package com.ralvavan.dp.kioskwidgets.manager.title;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Date;
import java.util.List;

public class TitleManagerImpl implements TitleManagerInterface
{
    /**
     * The context is not kept, and construction leaves the service unset.
     */
    public TitleManagerImpl(Context context)
    {

    }

    /**
     * This field is package-private and null until setTitleService runs, so any call before then
     * throws NullPointerException.
     */
    TitleServiceInterface _titleService;

    /**
     * This does nothing, so calling initialize does not replace calling setTitleService.
     */
    @Override
    public void initialize(Context context)
    {

    }

    @Override
    public void setTitleService(TitleServiceInterface titleService)
    {
        _titleService = titleService;
    }

    @Override
    public void retrieveTitles(int sourceProduct, int limit, int offset, @NonNull Callback<List<Title>> titlesCallback)
    {
        _titleService.retrieveTitles(sourceProduct, limit, offset, titlesCallback);
    }

    @Override
    public void retrieveTitles(int sourceProduct, @NonNull final Callback<List<Title>> cb)
    {
        // Calls the paged overload with -1 for both limit and offset, then relays its result to cb
        // unchanged.
        retrieveTitles(sourceProduct, -1, -1, new Callback<List<Title>>()
        {
            @Override
            public void callback(@Nullable List<Title> titles, int sourceProductType, @NonNull ConnectionError connectionError)
            {
                cb.callback(titles, sourceProductType, connectionError);
            }
        });
    }

    @Override
    public void retrieveTitlesWithPurchases(int sourceProduct, int limit, int offset, @NonNull final Callback<List<Title>> cb)
    {
        // Wraps cb in a callback that forwards every argument exactly as received.
        _titleService.retrieveTitlesWithPurchases(sourceProduct, limit, offset, new Callback<List<Title>>()
        {
            @Override
            public void callback(@Nullable List<Title> titles, int sourceProductType, @NonNull ConnectionError connectionError)
            {
                cb.callback(titles, sourceProductType, connectionError);
            }
        });

    }

    @Override
    public void retrieveTitlesBySearchTerm(@NonNull String searchTerm, int sourceProduct, @NonNull Callback<List<Title>> titlesCallback)
    {
        _titleService.retrieveTitlesBySearchTerm(searchTerm, sourceProduct, titlesCallback);
    }

    @Override
    public void retrieveLatestIssuesForTitleID(@NonNull String titleId, @Nullable Date downloadedBefore, int sourceProduct, @NonNull Callback<List<Issue>> issueCallback)
    {
        _titleService.retrieveLatestIssuesForTitleID(titleId, downloadedBefore, sourceProduct, issueCallback);
    }

    /**
     * The issueID argument is sent to the service exactly as given.
     */
    @Override
    public void retrieveIssueAndSourcesForTitleID(@NonNull String issueID, int sourceProduct, @NonNull Callback<List<Issue>> issueCallback)
    {
        _titleService.retrieveIssueAndSourcesForTitleID(issueID, sourceProduct, issueCallback);
    }

    @Override
    public void retrieveTitleByBundleID(@NonNull String bundleID, int sourceProduct, @NonNull Callback<Title> titleCallback)
    {
        _titleService.retrieveTitleByBundleID(bundleID, sourceProduct, titleCallback);
    }

    @Override
    public void retrieveTitlesByBundleIDs(@NonNull List<String> bundleIDs, int sourceProduct, boolean excluded, int limit, int offset, @NonNull Callback<List<Title>> titlesCallback)
    {
        // The service expects excluded, limit and offset before sourceProduct, so the arguments
        // are reordered here. Keep both signatures aligned with this order when editing either
        // one.
        _titleService.retrieveTitlesByBundleIDs(bundleIDs, excluded, limit, offset, sourceProduct, titlesCallback);
    }

    /**
     * This is the unpaged variant. The overload below passes limit and offset to the same service
     * method.
     */
    @Override
    public void retrieveTitlesInCategoryID(@NonNull String categoryID, int sourceProduct, @NonNull Callback<List<Title>> titlesCallback)
    {
        _titleService.retrieveTitlesInCategory(categoryID, sourceProduct, titlesCallback);
    }

    @Override
    public void retrieveTitlesInCategoryID(@NonNull String categoryID, int limit, int offset, int sourceProduct, @NonNull Callback<List<Title>> titlesCallback)
    {
        _titleService.retrieveTitlesInCategory(categoryID, limit, offset, sourceProduct, titlesCallback);
    }

    /**
     * The flag is read straight from the service, because this class keeps no favourite state of
     * its own.
     */
    @Override
    public boolean isFavorite(@NonNull String titleID)
    {
        return _titleService.isFavorite(titleID);
    }

    @Override
    public void setFavorite(@NonNull String titleID, boolean favorite)
    {
        _titleService.setFavorite(titleID, favorite);
    }

    @Override
    public void invalidateRequestCache()
    {
        _titleService.invalidateRequestCache();
    }

    @Override
    public void invalidateQueriesCache()
    {
        _titleService.invalidateQueriesCache();
    }

    /**
     * This is delegated as one call, while the request-cache and query-cache methods above each
     * call their own service method.
     */
    @Override
    public void invalidateCaches()
    {
        _titleService.invalidateCaches();
    }
}
