/*
 * Opens the SQLite database that holds the kiosk model tables and hands out one data access object
 * per model class. The ORMLite helper base class calls onCreate when the database file is first
 * made, and calls onUpgrade when the stored schema version differs from the version passed to it.
 * Each DAO getter creates its object from the helper's connection source on the first call and
 * returns that same object afterwards. The Source DAO getter also installs a database trigger that
 * restores some Source columns after certain updates.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.UserSource;
import com.ralvavan.dp.kioskkit.model.enums.TitleProduct;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

 class KioskKitDataController extends OrmLiteSqliteOpenHelper {

    /**
     * Schema version given to the helper; raising it makes the next open run onUpgrade, which
     * deletes every table and all rows in them.
     */
    private static final int KioskKitDatabaseVersion = 62;

    private static final String KioskKitDataBaseName = "kioskkit.db";


    private SuperDao<UserSource, String> userDataSourceDAO;
    private SuperDao<Product, String> productDao;
    private SuperDao<Source, String> sourceDao;
    private SuperDao<Issue, String> issueDao;
    private SuperDao<Title, String> titleDao;
    private SuperDao<FeaturedItem, String> featuredItemDao;
    private SuperDao<Category, String> categoryDao;
    private SuperDao<CategoryTitle, String> categoryTitleDao;
    private SuperDao<CategoryIssue, String> categoryIssueDao;
    private SuperDao<TitleProduct, String> titleProductDao;
    private SuperDao<RemoteUserData, String> remoteUserDataDao;
    private SuperDao<Sku, String> skuDao;

    public static final boolean CHECK_UI_THREAD = false;

    /**
     * The constructor for the data controller
     */
    public KioskKitDataController(Context context) {
        // A null cursor factory makes the platform use its default cursors.
        super(context, KioskKitDataBaseName, null, KioskKitDatabaseVersion);

    }

    /**
     * Creates the table for each of the twelve model classes, in order; a SQLException stops at
     * the failing table, so later tables are not created, and the error is only printed, not
     * rethrown.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        try {
            TableUtils.createTable(connectionSource, Product.class);
            TableUtils.createTable(connectionSource, Source.class);
            TableUtils.createTable(connectionSource, Issue.class);
            TableUtils.createTable(connectionSource, Title.class);
            TableUtils.createTable(connectionSource, UserSource.class);
            TableUtils.createTable(connectionSource, FeaturedItem.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, CategoryTitle.class);
            TableUtils.createTable(connectionSource, CategoryIssue.class);
            TableUtils.createTable(connectionSource, TitleProduct.class);
            TableUtils.createTable(connectionSource, RemoteUserData.class);
            TableUtils.createTable(connectionSource, Sku.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same way whatever oldVersion and newVersion are: nothing is migrated, every table
     * is dropped and then made again empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {

            // Passing true ignores errors from dropping, so a table that is already missing does
            // not stop the remaining drops.
            TableUtils.dropTable(connectionSource, RemoteUserData.class, true);
            TableUtils.dropTable(connectionSource, TitleProduct.class, true);
            TableUtils.dropTable(connectionSource, CategoryIssue.class, true);
            TableUtils.dropTable(connectionSource, CategoryTitle.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, FeaturedItem.class, true);
            TableUtils.dropTable(connectionSource, Source.class, true);
            TableUtils.dropTable(connectionSource, Product.class, true);
            TableUtils.dropTable(connectionSource, Issue.class, true);
            TableUtils.dropTable(connectionSource, UserSource.class, true);
            TableUtils.dropTable(connectionSource, Title.class, true);
            TableUtils.dropTable(connectionSource, Sku.class, true);

            // The single-argument onCreate of the ORMLite helper supplies a connection source and
            // leads to the two-argument onCreate above, rebuilding all twelve tables.
            this.onCreate(sqLiteDatabase);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is null until the first call, so the DAO is only built when it is first needed;
     * the getters below follow the same pattern.
     */
    public SuperDao<UserSource, String> getUserSourceDAO() {
        if (null == userDataSourceDAO) {
            userDataSourceDAO = new SuperDao<>(getConnectionSource(), UserSource.class);
        }
        return userDataSourceDAO;
    }

    public SuperDao<Issue, String> getIssueDao() {
        if (null == issueDao) {
            issueDao = new SuperDao<>(getConnectionSource(), Issue.class);
        }
        return issueDao;
    }

    public SuperDao<Title, String> getTitleDao() {
        if (null == titleDao) {
            titleDao = new SuperDao<>(getConnectionSource(), Title.class);
        }
        return titleDao;
    }

    public SuperDao<Product, String> getProductDao() {
        if (null == productDao) {
            productDao = new SuperDao<>(getConnectionSource(), Product.class);
        }
        return productDao;
    }

    public SuperDao<Sku, String> getSkuDao() {
        if (null == skuDao) {
            skuDao = new SuperDao<>(getConnectionSource(), Sku.class);
        }
        return skuDao;
    }

    public SuperDao<Source, String> getSourceDao() {
        if (null == sourceDao) {
            sourceDao = new SuperDao<>(getConnectionSource(), Source.class);

            // Create Trigger to keep specific datas
            Trigger trigger = new KeepSourceOldValuesTrigger();
            // The trigger is dropped before being created, so making it again on a database that
            // already has it does not fail. Once installed, an update to a Source row that keeps
            // zave_version and has a null or empty url gets hash, hash_ubih, url, file_size and
            // zave_parts_byte_array set back to the old row's values. It is only installed on the
            // call that first builds the Source DAO.
            sourceDao.execRaw(trigger.getTriggerDrop());
            sourceDao.execRaw(trigger.getTriggerCreate());

        }
        return sourceDao;
    }

    public SuperDao<FeaturedItem, String> getFeaturedItemDao() {
        if (null == featuredItemDao) {
            featuredItemDao = new SuperDao<>(getConnectionSource(), FeaturedItem.class);
        }
        return featuredItemDao;
    }

    public SuperDao<Category, String> getCategoryDao() {
        if (null == categoryDao) {
            categoryDao = new SuperDao<>(getConnectionSource(), Category.class);
        }
        return categoryDao;
    }

    public SuperDao<CategoryTitle, String> getCategoryTitleDao() {
        if (null == categoryTitleDao) {
            categoryTitleDao = new SuperDao<>(getConnectionSource(), CategoryTitle.class);
        }
        return categoryTitleDao;
    }

    public SuperDao<CategoryIssue, String> getCategoryIssueDao() {
        if (null == categoryIssueDao) {
            categoryIssueDao = new SuperDao<>(getConnectionSource(), CategoryIssue.class);
        }
        return categoryIssueDao;
    }

    public SuperDao<TitleProduct, String> getTitleProductDao() {
        if (null == titleProductDao) {
            titleProductDao = new SuperDao<>(getConnectionSource(), TitleProduct.class);
        }
        return titleProductDao;
    }

    public SuperDao<RemoteUserData, String> getRemoteUserDataDao() {
        if (null == remoteUserDataDao) {
            remoteUserDataDao = new SuperDao<>(getConnectionSource(), RemoteUserData.class);
        }
        return remoteUserDataDao;
    }

}
