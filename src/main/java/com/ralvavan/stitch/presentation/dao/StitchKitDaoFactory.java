/*
 * Creates one database helper per factory and hands out data-access objects for the stitch entity
 * and for each widget type. Each DAO is created on the first call to its getter, over the helper's
 * connection source, and that instance is returned on every later call. getWidgetDaoList gathers
 * the nine widget DAOs through the same getters, so the list holds the very instances those
 * getters return. The stitch DAO is kept out of that list.
 */
package com.ralvavan.stitch.presentation.dao;

import android.content.Context;

import com.ralvavan.stitch.presentation.dao.implement.StitchDaoImpl;
import com.ralvavan.stitch.presentation.dao.implement.WidgetBannerDaoImpl;
import com.ralvavan.stitch.presentation.dao.implement.WidgetCardDaoImpl;
import com.ralvavan.stitch.presentation.dao.implement.WidgetGridDaoImpl;
import com.ralvavan.stitch.presentation.dao.implement.WidgetListDaoImpl;
import com.ralvavan.stitch.presentation.dao.implement.WidgetMediaDaoImpl;
import com.ralvavan.stitch.presentation.dao.implement.WidgetNativeViewDaoImpl;
import com.ralvavan.stitch.presentation.dao.implement.WidgetPagerDaoImpl;
import com.ralvavan.stitch.presentation.dao.implement.WidgetSubscriptionDaoImpl;
import com.ralvavan.stitch.presentation.dao.implement.WidgetVideoDaoImpl;
import com.ralvavan.stitch.presentation.dao.interfaces.StitchDaoInterface;
import com.ralvavan.stitch.presentation.dao.interfaces.WidgetBannerDaoInterface;
import com.ralvavan.stitch.presentation.dao.interfaces.WidgetCardDaoInterface;
import com.ralvavan.stitch.presentation.dao.interfaces.WidgetDaoInterface;
import com.ralvavan.stitch.presentation.dao.interfaces.WidgetGridDaoInterface;
import com.ralvavan.stitch.presentation.dao.interfaces.WidgetListDaoInterface;
import com.ralvavan.stitch.presentation.dao.interfaces.WidgetMediaDaoInterface;
import com.ralvavan.stitch.presentation.dao.interfaces.WidgetNativeViewDaoInterface;
import com.ralvavan.stitch.presentation.dao.interfaces.WidgetPagerDaoInterface;
import com.ralvavan.stitch.presentation.dao.interfaces.WidgetSubscriptionDaoInterface;
import com.ralvavan.stitch.presentation.dao.interfaces.WidgetVideoDaoInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StitchKitDaoFactory {
    
    /**
     * The helper responsible for create ormLite support class
     */
    private final DatabaseHelper _databaseHelper;
    /**
     * Dao
     */
    private StitchDaoInterface _stitchDaoInterface;
    /**
     * Each DAO field stays null until its getter first runs.
     */
    private WidgetBannerDaoInterface _widgetBannerDaoInterface;
    private WidgetCardDaoInterface _widgetCardDaoInterface;
    private WidgetGridDaoInterface _widgetGridDaoInterface;
    /**
     * Holds the media DAO, a WidgetMediaDaoImpl, returned by getWidgetHtmlWebDao.
     */
    private WidgetMediaDaoInterface _widgetHtmlWebDaoInterface;
    private WidgetListDaoInterface _widgetListDaoInterface;
    /**
     * Holds the pager DAO, a WidgetPagerDaoImpl, returned by getWidgetFeaturedItemDao.
     */
    private WidgetPagerDaoInterface _widgetFeaturedItemDaoInterface;
    private WidgetNativeViewDaoInterface _widgetNativeViewDaoInterface;
    private WidgetVideoDaoInterface _widgetVideoDaoInterface;
    private WidgetSubscriptionDaoInterface _widgetSubscriptionDaoInterface;
    
    /**
     * Null until getWidgetDaoList first runs; after that it is reused as is.
     */
    private List<WidgetDaoInterface> _widgetDaoInterfaceList;
    
    /**
     * Each factory builds its own helper, so two factories give two helpers with separate
     * connection sources and separate DAO instances.
     */
    public StitchKitDaoFactory(Context context) {
        _databaseHelper = new DatabaseHelper(context);
    }
    
    /**
     * Built on the first call over the helper's connection source; later calls return that same
     * instance.
     */
    public StitchDaoInterface getStitchDao() {
        if (_stitchDaoInterface == null) {
            _stitchDaoInterface = new StitchDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _stitchDaoInterface;
    }
    
    public WidgetBannerDaoInterface getWidgetBannerDao() {
        if (_widgetBannerDaoInterface == null) {
            _widgetBannerDaoInterface = new WidgetBannerDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _widgetBannerDaoInterface;
    }
    
    public WidgetListDaoInterface getWidgetListDao() {
        if (_widgetListDaoInterface == null){
            _widgetListDaoInterface = new WidgetListDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _widgetListDaoInterface;
    }
    public WidgetCardDaoInterface getWidgetCardDao() {
        if (_widgetCardDaoInterface == null){
            _widgetCardDaoInterface = new WidgetCardDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _widgetCardDaoInterface;
    }


    public WidgetGridDaoInterface getWidgetGridDao() {
        if (_widgetGridDaoInterface == null){
            _widgetGridDaoInterface = new WidgetGridDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _widgetGridDaoInterface;
    }
    /**
     * Despite its name, this getter returns the pager DAO.
     */
    public WidgetPagerDaoInterface getWidgetFeaturedItemDao() {
        if (_widgetFeaturedItemDaoInterface == null){
            _widgetFeaturedItemDaoInterface = new WidgetPagerDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _widgetFeaturedItemDaoInterface;
    }
    
    public WidgetNativeViewDaoInterface getWidgetNativeViewDao() {
        if (_widgetNativeViewDaoInterface == null){
            _widgetNativeViewDaoInterface = new WidgetNativeViewDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _widgetNativeViewDaoInterface;
    }
    
    public WidgetVideoDaoInterface getWidgetVideoDao() {
        if (_widgetVideoDaoInterface == null) {
            _widgetVideoDaoInterface = new WidgetVideoDaoImpl(_databaseHelper.getConnectionSource());
        }
        
        return _widgetVideoDaoInterface;
    }

    /**
     * Despite its name, this getter returns the media DAO.
     */
    public WidgetMediaDaoInterface getWidgetHtmlWebDao() {
        if (_widgetHtmlWebDaoInterface == null) {
            _widgetHtmlWebDaoInterface = new WidgetMediaDaoImpl(_databaseHelper.getConnectionSource());
        }

        return _widgetHtmlWebDaoInterface;
    }

    public WidgetSubscriptionDaoInterface getWidgetSubscriptionDao() {
        if (_widgetSubscriptionDaoInterface == null ){
            _widgetSubscriptionDaoInterface = new WidgetSubscriptionDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _widgetSubscriptionDaoInterface;
    }

    public List<WidgetDaoInterface> getWidgetDaoList() {
        if (_widgetDaoInterfaceList == null){

            // A CopyOnWriteArrayList iterates over a snapshot, so callers can add or remove
            // entries while looping over it without a ConcurrentModificationException.
            _widgetDaoInterfaceList = new CopyOnWriteArrayList<>();
            // Nine entries, one per widget DAO, in this order from subscription to card; each
            // getter call also creates its DAO if it was not built yet.
            _widgetDaoInterfaceList.add(getWidgetSubscriptionDao());
            _widgetDaoInterfaceList.add(getWidgetBannerDao());
            _widgetDaoInterfaceList.add(getWidgetListDao());
            _widgetDaoInterfaceList.add(getWidgetFeaturedItemDao());
            _widgetDaoInterfaceList.add(getWidgetNativeViewDao());
            _widgetDaoInterfaceList.add(getWidgetVideoDao());
            _widgetDaoInterfaceList.add(getWidgetHtmlWebDao());
            _widgetDaoInterfaceList.add(getWidgetGridDao());
            _widgetDaoInterfaceList.add(getWidgetCardDao());
        }
        // Returns the cached list itself, not a copy, so changes a caller makes are seen by every
        // later caller.
        return _widgetDaoInterfaceList;
    }
}
