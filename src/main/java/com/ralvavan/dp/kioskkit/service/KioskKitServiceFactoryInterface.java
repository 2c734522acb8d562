/*
 * Declares the getters through which callers obtain each kiosk service, one per service area, so
 * they depend only on these interface types and not on concrete classes.
 * KioskKitServiceFactoryImpl creates each service lazily and returns the same instance on repeated
 * calls.
 */
package com.ralvavan.dp.kioskkit.service;

import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskkit.service.search.SearchServiceInterface;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

/**
 * Interface used in order to handle Services.
 */
public interface KioskKitServiceFactoryInterface
{
    CategoryServiceInterface getCategoryService();

    IssueServiceInterface getIssueService();

    TitleServiceInterface getTitleService();

    FeaturedItemServiceInterface getFeaturedItemService();

    AccountServiceInterface getAccountService();

    SubscriptionServiceInterface getSubscriptionService();

    RestoreServiceInterface getRestoreService();

    SearchServiceInterface getSearchService();

    ReadingHistoryService getReadingHistoryService();
}
