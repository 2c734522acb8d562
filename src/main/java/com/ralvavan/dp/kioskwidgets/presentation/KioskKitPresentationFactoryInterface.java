/*
 * Declares one getter for each feature presentation, covering subscription, search, category,
 * account, restore and issue, so callers can depend on this contract instead of a concrete
 * factory. The implementation shown returns a cached instance per getter, which means repeated
 * calls share the same object.
 */
package com.ralvavan.dp.kioskwidgets.presentation;

import com.ralvavan.dp.kioskwidgets.presentation.account.AccountPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.issue.IssuePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.search.SearchPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;

public interface KioskKitPresentationFactoryInterface {

    /**
     * Each getter returns a presentation for one feature; the implementation creates it on first
     * request and reuses it afterward.
     */
    SubscriptionPresentationInterface getSubscriptionPresentation();
    SearchPresentationInterface getSearchPresentation();
    CategoryPresentationInterface getCategoryPresentation();
    AccountPresentationInterface getAccountPresentation();
    RestorePresentationInterface getRestorePresentation();
    IssuePresentationInterface getIssuePresentation();
}
