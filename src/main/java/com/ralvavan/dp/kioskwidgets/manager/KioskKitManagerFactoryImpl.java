/*
 * Lazily creates and caches one instance of each manager, building all of them with the context
 * given at construction. Repeated getter calls on the same factory therefore return the same
 * object. Nothing is created until its getter is first called, so the unused managers are never
 * instantiated.
 */
package com.ralvavan.dp.kioskwidgets.manager;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.manager.category.CategoryManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveMemoryManager;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveMemoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.SubscriptionManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

import java.io.File;

public class KioskKitManagerFactoryImpl implements KioskKitManagerFactoryInterface {
    private IssueManagerInterface _issueManager;
    private CategoryManagerInterface _categoryManager;
    private TitleManagerInterface _titleManager;
    private ZaveMemoryManagerInterface _zaveMemoryManager;
    private SubscriptionManagerInterface _subscriptionManager;
    /**
     * Passed to each context-based manager when it is first built.
     */
    private Context _context;

    public KioskKitManagerFactoryImpl(Context context){
        _context=context;
    }

    @Override
    public IssueManagerInterface getIssueManager() {
        if (_issueManager == null) {
            _issueManager = new IssueManagerImpl(_context);
        }
        return _issueManager;
    }

    @Override
    public CategoryManagerInterface getCategoryManager() {
        if (_categoryManager == null) {
            _categoryManager = new CategoryManagerImpl(_context);
        }
        return _categoryManager;
    }

    @Override
    public TitleManagerInterface getTitleManager() {
        if (_titleManager == null) {
            _titleManager = new TitleManagerImpl(_context);
        }
        return _titleManager;
    }

    @Override
    public SubscriptionManagerInterface getSubscriptionManager() {
        if (_subscriptionManager == null) {
            _subscriptionManager = new SubscriptionManagerImpl(_context);
        }
        return _subscriptionManager;
    }

    /**
     * filePath is used only on the first call. For example, calling first with path A and then
     * with path B returns the manager built with A both times, because the cached instance is
     * returned without checking the path.
     */
    @Override
    public ZaveMemoryManagerInterface getZaveMemoryManager(File filePath) {
        if (_zaveMemoryManager == null) {
            _zaveMemoryManager = new ZaveMemoryManager(filePath);
        }
        return _zaveMemoryManager;
    }
}
