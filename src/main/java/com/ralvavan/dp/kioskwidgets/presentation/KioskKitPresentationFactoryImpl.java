/*
 * Lazily creates and caches one presentation object per feature (subscription, search, category,
 * account, restore, issue). Each getter checks its own field, builds the implementation with its
 * no-argument constructor only on the first call, and returns that same instance on every later
 * call. The presentations leave here empty: no service or manager is passed in, so callers must
 * wire collaborators into the returned instance. Because the instance is cached, anything set on
 * it stays in place for every later caller of the same getter. The Context given at construction
 * is stored but not handed to any presentation.
 */
package com.ralvavan.dp.kioskwidgets.presentation;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.presentation.account.AccountPresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.account.AccountPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.issue.IssuePresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.issue.IssuePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.search.SearchPresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.search.SearchPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;

/**
 * Holds one cached instance per presentation type, so a single factory object acts as the shared
 * source of these presentations.
 */
public class KioskKitPresentationFactoryImpl implements KioskKitPresentationFactoryInterface {

    private Context _context;
    private SubscriptionPresentationInterface _subscriptionPresentation;
    private SearchPresentationInterface _searchPresentationInterface;
    private CategoryPresentationInterface _categoryPresentation;
    private AccountPresentationInterface _accountPresentation;
    private RestorePresentationInterface _restorePresentation;
    private IssuePresentationInterface _issuePresentation;

    /**
     * The context is only stored; none of the getters below read it.
     */
    public KioskKitPresentationFactoryImpl(Context c) {
        _context = c;
    }

    @Override
    public SubscriptionPresentationInterface getSubscriptionPresentation() {
        // A null field means the presentation was never requested; once assigned, it is never
        // reset, so later calls skip creation.
        if(_subscriptionPresentation == null) {
            _subscriptionPresentation = new SubscriptionPresentationImpl();
        }

        return _subscriptionPresentation;
    }

    @Override
    public SearchPresentationInterface getSearchPresentation() {
        // Same lazy pattern as the subscription getter: build once, then reuse the cached search
        // presentation.
        if(_searchPresentationInterface == null) {
            _searchPresentationInterface = new SearchPresentationImpl();
        }

        return _searchPresentationInterface;
    }

    @Override
    public CategoryPresentationInterface getCategoryPresentation() {
        // The category presentation is created without managers; its retrieve methods need them
        // set before use.
        if(_categoryPresentation == null) {
            _categoryPresentation = new CategoryPresentationImpl();
        }

        return _categoryPresentation;
    }

    @Override
    public AccountPresentationInterface getAccountPresentation() {
        // The account presentation is created without its service or managers, which must be set
        // on this instance before unlinking.
        if(_accountPresentation == null) {
            _accountPresentation = new AccountPresentationImpl();
        }

        return _accountPresentation;
    }

    @Override
    public RestorePresentationInterface getRestorePresentation() {
        // Built once and cached, as with the other getters.
        if(_restorePresentation == null) {
            _restorePresentation = new RestorePresentationImpl();
        }

        return _restorePresentation;
    }

    @Override
    public IssuePresentationInterface getIssuePresentation() {
        // Built once and cached, so later calls return the same issue presentation.
        if(_issuePresentation == null) {
            _issuePresentation = new IssuePresentationImpl();
        }

        return _issuePresentation;
    }
}
