/*
 * Hands out one instance of each kiosk service. Each is created the first time its getter is
 * called and reused afterwards, so all callers sharing this factory get the same service objects.
 * Every service is built from the single Context passed to the constructor, and no service is ever
 * released or replaced.
 */
package com.ralvavan.dp.kioskkit.service;

import android.content.Context;

import com.ralvavan.dp.kioskkit.service.account.AccountServiceImpl;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.category.CategoryServiceImpl;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.FeaturedItemServiceImpl;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.IssueServiceImpl;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryServiceImpl;
import com.ralvavan.dp.kioskkit.service.restore.RestoreServiceImpl;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskkit.service.search.SearchServiceImp;
import com.ralvavan.dp.kioskkit.service.search.SearchServiceInterface;
import com.ralvavan.dp.kioskkit.service.subscription.SubscriptionServiceImpl;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.TitleServiceImpl;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

public class KioskKitServiceFactoryImpl implements KioskKitServiceFactoryInterface
{
    /**
     * Passed unchanged to every service constructor and held for the factory's whole life, so the
     * lifetime of the context given here decides how long it stays referenced.
     */
    private Context _context;

    /**
     * Each service field below stays null until its getter first runs; afterwards it holds that
     * one instance for good.
     */
    private CategoryServiceInterface _categoryService;

    private IssueServiceInterface _issueService;

    private TitleServiceInterface _titleService;

    private FeaturedItemServiceInterface _featuredItemService;

    private AccountServiceInterface _accountServiceInterface;

    private SubscriptionServiceInterface _subscriptionServiceInterface;

    private RestoreServiceInterface _restoreServiceInterface;

    private SearchServiceInterface _searchService;

    private ReadingHistoryService _readingHistoryService;

    /**
     * Only stores the context; no service exists yet, so building the factory is cheap.
     */
    public KioskKitServiceFactoryImpl(Context context)
    {
        _context = context;
    }

    @Override
    public CategoryServiceInterface getCategoryService()
    {
        // The null check makes creation lazy: the first call builds the category service, and
        // every later call returns that same object.
        if (_categoryService == null)
        {
            _categoryService = new CategoryServiceImpl(_context);
        }
        return _categoryService;
    }

    @Override
    public IssueServiceInterface getIssueService()
    {
        // Same create-once rule: the issue service is built with the shared context only on the
        // first call.
        if (_issueService == null)
        {
            _issueService = new IssueServiceImpl(_context);
        }
        return _issueService;
    }

    @Override
    public TitleServiceInterface getTitleService()
    {
        // A title service is built on the first call only; later calls reuse it.
        if (_titleService == null)
        {
            _titleService = new TitleServiceImpl(_context);
        }
        return _titleService;
    }

    @Override
    public FeaturedItemServiceInterface getFeaturedItemService()
    {
        // Lazily built the first time it is requested, then returned unchanged.
        if (_featuredItemService == null)
        {

            _featuredItemService = new FeaturedItemServiceImpl(_context);
        }

        return _featuredItemService;
    }

    @Override
    public AccountServiceInterface getAccountService()
    {
        // The account service follows the same rule: one instance per factory, created on first
        // use.
        if (_accountServiceInterface == null)
        {
            _accountServiceInterface = new AccountServiceImpl(_context);
        }
        return _accountServiceInterface;
    }

    @Override
    public SubscriptionServiceInterface getSubscriptionService()
    {
        // Created on the first request and kept in its field, so later calls get the same
        // subscription service.
        if (_subscriptionServiceInterface == null)
        {
            _subscriptionServiceInterface = new SubscriptionServiceImpl(_context);
        }
        return _subscriptionServiceInterface;
    }

    @Override
    public RestoreServiceInterface getRestoreService()
    {
        // Built once from the shared context, then reused for every caller of this factory.
        if (_restoreServiceInterface == null)
        {
            _restoreServiceInterface = new RestoreServiceImpl(_context);
        }
        return _restoreServiceInterface;
    }

    @Override
    public SearchServiceInterface getSearchService()
    {
        // The search service is created from SearchServiceImp on the first call and cached.
        if (_searchService == null)
        {
            _searchService = new SearchServiceImp(_context);
        }

        return _searchService;
    }

    @Override
    public ReadingHistoryService getReadingHistoryService()
    {
        // Built on the first request like the others, and returned as the same object afterwards.
        if (_readingHistoryService == null)
        {
            _readingHistoryService = new ReadingHistoryServiceImpl(_context);
        }
        return _readingHistoryService;
    }
}
