/*
 * Opens the SQLite database through ORMLite and builds one table for the stitch entity and one for
 * each of nine widget types. On first creation the tables are made in turn. When the stored schema
 * version is older than DATABASE_VERSION, onUpgrade drops every table and rebuilds them, so stored
 * rows are discarded rather than migrated. SQL failures are logged and not thrown, so callers get
 * no signal from here.
 */
package com.ralvavan.stitch.presentation.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.StitchWidgetBanner;
import com.ralvavan.stitch.presentation.entity.StitchWidgetCard;
import com.ralvavan.stitch.presentation.entity.StitchWidgetGrid;
import com.ralvavan.stitch.presentation.entity.StitchWidgetList;
import com.ralvavan.stitch.presentation.entity.StitchWidgetMediaBanner;
import com.ralvavan.stitch.presentation.entity.StitchWidgetNative;
import com.ralvavan.stitch.presentation.entity.StitchWidgetPager;
import com.ralvavan.stitch.presentation.entity.StitchWidgetSubscription;
import com.ralvavan.stitch.presentation.entity.StitchWidgetVideo;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database helper. ORMLite is used to help create the database Save architecture inside ORMLite object
 * And intinialiser it with a connectionSource, created inside.
 *
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String LOG_TAG = "DatabaseHelper";
    /**
     * Raising this number makes existing installs run onUpgrade, which drops and recreates every
     * table.
     */
    private static final int DATABASE_VERSION = 10;

    /**
     * File name of the database inside the app's database directory.
     */
    private static final String DATABASE_NAME = "store_model.db";

    public DatabaseHelper(Context context) {
        // A null cursor factory makes SQLite use its default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            // All ten calls share one try block, so the first table that fails ends the sequence,
            // and the tables after it are not attempted.
            TableUtils.createTable(connectionSource, Stitch.class);
            TableUtils.createTable(connectionSource, StitchWidgetBanner.class);
            TableUtils.createTable(connectionSource, StitchWidgetList.class);
            TableUtils.createTable(connectionSource, StitchWidgetPager.class);
            TableUtils.createTable(connectionSource, StitchWidgetNative.class);
            TableUtils.createTable(connectionSource, StitchWidgetVideo.class);
            TableUtils.createTable(connectionSource, StitchWidgetMediaBanner.class);
            TableUtils.createTable(connectionSource, StitchWidgetGrid.class);
            TableUtils.createTable(connectionSource, StitchWidgetCard.class);
            TableUtils.createTable(connectionSource, StitchWidgetSubscription.class);

        } catch (SQLException e) {
            // Only logged; the exception is not rethrown.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Can not create the Stitch database", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        try {
            // The true flag tells ORMLite to ignore errors, so dropping a table that does not
            // exist does not throw.
            TableUtils.dropTable(connectionSource, StitchWidgetSubscription.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetBanner.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetList.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetPager.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetNative.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetVideo.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetMediaBanner.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetGrid.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetCard.class, true);

            // The stitch table is dropped after all nine widget tables.
            TableUtils.dropTable(connectionSource, Stitch.class, true);

            // The one-argument onCreate of OrmLiteSqliteOpenHelper gets the connection source
            // itself and calls the two-argument onCreate above.
            onCreate(database);
        } catch (SQLException e) {
            // A failure here stops the remaining drops and the rebuild, and it is only logged.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Can not upgrade the Stitch database", e);
        }
    }
}
