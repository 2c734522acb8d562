/*
 * Declares accessors for the issue, category, title, subscription and memory managers. The
 * implementation in this package builds each manager on its first request and then returns the
 * cached instance.
 */
package com.ralvavan.dp.kioskwidgets.manager;

import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveMemoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

import java.io.File;

/**
 * Interface for managers singleton factory
 */
public interface KioskKitManagerFactoryInterface {

    IssueManagerInterface getIssueManager();
    CategoryManagerInterface  getCategoryManager();
    TitleManagerInterface  getTitleManager();
    SubscriptionManagerInterface getSubscriptionManager();
    /**
     * The file path configures the memory manager. The implementation applies it only when it
     * first creates that manager.
     */
    ZaveMemoryManagerInterface getZaveMemoryManager(File filePath);
}
