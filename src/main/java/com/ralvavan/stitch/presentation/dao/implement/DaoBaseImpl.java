/*
 * Wraps an ORMLite Dao for one entity class and key type behind the DaoBaseInterface operations:
 * lookup by id, single and batch create-or-update, whole-table and equality queries, and equality
 * delete. The constructor builds the _dao field, and every method then calls it. Each method
 * catches its exception, logs it under LOG_TAG and returns a fallback instead of throwing: null
 * for single results, an empty list for queries, -1 for delete. The Stitch and widget DAOs pass
 * their entity class up to this constructor and reuse these methods.
 */
package com.ralvavan.stitch.presentation.dao.implement;

import com.ralvavan.stitch.presentation.dao.interfaces.DaoBaseInterface;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public abstract class DaoBaseImpl<T, V> implements DaoBaseInterface<T, V>
{
    private static final String LOG_TAG = "DaoBaseImpl";

    /**
     * Set once in the constructor and used by every method here; it is package-visible, so
     * subclasses in this package such as StitchDaoImpl reach it directly.
     */
    Dao<T, V> _dao;

    /**
     * Package-private, so only classes in this package can extend it; a createDao failure is
     * logged rather than thrown to the subclass constructor.
     */
    DaoBaseImpl(ConnectionSource connectionSource, Class<T> entityClass)
    {
        try
        {
            this._dao = DaoManager.createDao(connectionSource, entityClass);
        }
        catch (SQLException e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error in the creation of DaoBaseImpl!", e);
        }
    }

    @Override
    public T findById(V id)
    {
        // Stays null both when no row has the id and when the query fails, so callers cannot tell
        // the two apart.
        T item = null;
        try
        {
            item = _dao.queryForId(id);
        }
        catch (SQLException e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while finding obj by id.", e);
        }

        return item;
    }

    @Override
    public void create(T newItem)
    {
        try
        {
            _dao.create(newItem);
        }
        catch (SQLException e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while creating a new item.", e);
        }
    }

    /**
     * Returns the stored row when one with the same id already exists, or the new item otherwise;
     * null only when the call throws.
     */
    @Override
    public T createIfNotExists(T newItem)
    {
        try
        {
            return _dao.createIfNotExists(newItem);
        }
        catch (SQLException e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while creating a new item if not exists.", e);
        }
        return null;
    }

    @Override
    public void createOrUpdate(T obj)
    {
        try
        {
            _dao.createOrUpdate(obj);
        }
        catch (SQLException e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while creating or updating an item.", e);
        }
    }

    @Override
    public void createOrUpdate(List<T> objList)
    {
        try
        {
            // One thread-bound connection, so the savepoint and every createOrUpdate in the loop
            // run on the same connection.
            final DatabaseConnection databaseConnection = _dao.startThreadConnection();
            Savepoint savePoint = null;
            try
            {
                // Taken before the first write, so a failure on the third of five items also
                // undoes the first two; an empty list commits a savepoint with no writes.
                savePoint = databaseConnection.setSavePoint(null);
                for (T item : objList)
                {
                    _dao.createOrUpdate(item);
                }
                // If any createOrUpdate throws, this commit is skipped, the savepoint is rolled
                // back and the error is logged below.
                databaseConnection.commit(savePoint);
            }
            catch (SQLException e)
            {
                if (savePoint != null)
                {
                    databaseConnection.rollback(savePoint);
                }
                // Rethrown so the outer catch logs it; the caller sees no exception either way.
                throw e;
            }
            finally
            {
                // Runs after commit or rollback alike and hands the thread connection back to the
                // Dao.
                _dao.endThreadConnection(databaseConnection);
            }
        }
        catch (SQLException e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while creating or updating an item.", e);
        }
    }

    @Override
    public List<T> fetchAll()
    {
        // Starts empty, so a failure returns an empty list rather than null.
        List<T> itemList = new ArrayList<>();
        try
        {
            // A builder with no where clause selects every row of the entity's table.
            PreparedQuery<T> query = _dao.queryBuilder().prepare();
            itemList = _dao.query(query);
        }
        catch (Exception e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while fetching all item.", e);
        }

        return itemList;
    }

    @Override
    public List<T> queryEqual(String columnName, Object object)
    {
        List<T> itemList = new ArrayList<>();
        try
        {
            // A fresh builder on each call, so where clauses never carry over between calls.
            final QueryBuilder<T, V> queryBuilder = _dao.queryBuilder();
            queryBuilder.where().eq(columnName, object);
            PreparedQuery<T> query = queryBuilder.prepare();
            // Rows are copied from the closeable iterator into the list one by one, and the
            // iterator is closed after the last row.
            final CloseableIterator<T> queryIterator = _dao.iterator(query);
            while (queryIterator.hasNext())
            {
                itemList.add(queryIterator.next());
            }
            queryIterator.close();
        }
        catch (Exception e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while querying all item.", e);
        }

        return itemList;
    }

    @Override
    public List<T> queryEqual(QueryBuilder<T, V> builder)
    {
        List<T> itemList = new ArrayList<>();
        try
        {
            // Runs a query the caller built, for example from createQueryBuilder, with the same
            // iterate-and-collect step as the column version.
            PreparedQuery<T> query = builder.prepare();
            final CloseableIterator<T> queryIterator = _dao.iterator(query);
            while (queryIterator.hasNext())
            {
                itemList.add(queryIterator.next());
            }
            queryIterator.close();
        }
        catch (Exception e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while querying all item.", e);
        }

        return itemList;
    }

    @Override
    public QueryBuilder<T, V> createQueryBuilder()
    {
        return _dao.queryBuilder();
    }

    @Override
    public int delete(String columnName, Object object)
    {
        // -1 marks a failure and differs from 0, which means no row matched.
        int rowsAffected = -1;
        try
        {
            DeleteBuilder<T, V> deleteBuilder = _dao.deleteBuilder();
            // Matches by equality, the value bound as a parameter, so a value holding "_" or "%"
            // removes only its own rows.
            deleteBuilder.where().eq(columnName, new SelectArg(object));
            PreparedDelete<T> query = deleteBuilder.prepare();
            rowsAffected = _dao.delete(query);
        }
        catch (Exception e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error while deleting an item with specific item.", e);
        }
        return rowsAffected;
    }
}
