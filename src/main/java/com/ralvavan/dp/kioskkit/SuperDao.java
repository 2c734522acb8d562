/*
 * Wraps one ORMLite Dao for a single entity class behind convenience methods that build queries,
 * counts, updates and deletes from column names and value maps, run them, and gather the rows into
 * lists. Nearly every method catches the exception, prints the stack trace and returns a fallback
 * instead of throwing. That fallback is an empty or partial list, -1, 0 or null, depending on the
 * method. Queries over many values are split into batches of OR-joined equality clauses, and the
 * batch results are concatenated. The dao field set in the constructor is the only shared state,
 * and every operation goes through it; deletes by id can be queued in a Deleter and run together
 * in one batch.
 */
package com.ralvavan.dp.kioskkit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Generic over the entity type T and its id type V, matching the Dao it wraps.
 */
class SuperDao<T, V> {

    /**
     * Set once in the constructor; it stays null if DaoManager fails to create the Dao, because
     * that exception is only printed.
     */
    private Dao<T, V> dao;

    public SuperDao(ConnectionSource connectionSource, Class<T> dataClass) {
        try {
            this.dao = DaoManager.createDao(connectionSource, dataClass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposes the underlying Dao for operations this wrapper does not cover.
     */
    public Dao<T, V> getDao() {
        return dao;
    }

    /**
     * Unlike most methods here, lets the SQLException reach the caller.
     */
    public void setObjectCache(ObjectCache objectCache) throws SQLException {
        dao.setObjectCache(objectCache);
    }

    /**
     * Returns null when ORMLite throws, so callers must check the result.
     */
    public ForeignCollection<?> getEmptyForeignCollection(String collectionName) {
        ForeignCollection<?> foreignCollection = null;
        try {
            foreignCollection = dao.getEmptyForeignCollection(collectionName);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return foreignCollection;
    }

    /**
     * Puts a new empty foreign collection on the named field of the object before it is saved;
     * failures are printed and swallowed.
     */
    public void assignEmptyForeignCollection(T objectToBeSaved, String field) {
        try {
            dao.assignEmptyForeignCollection(objectToBeSaved, field);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain insert with no update path; any SQLException is printed and the call returns normally.
     */
    public void create(T object) {
        try {
            dao.create(object);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts when no row with the object's id exists and updates it otherwise; failures are
     * printed and swallowed.
     */
    public void createOrUpdate(T object) {
        checkUiThread();

        try {
            dao.createOrUpdate(object);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with no trigger, so only the savepoint-wrapped batch write runs.
     */
    public void createOrUpdate(Collection<T> objects) {
        checkUiThread();

        createOrUpdate(objects, null);
    }

    /**
     * Writes every object on one thread-bound connection inside a savepoint, so either all rows
     * land or all are rolled back on the first SQLException. When a trigger is given, its drop
     * statement runs first so the create does not meet an existing trigger. It is dropped again
     * after the writes, so it is active only while this batch is written. The exception is
     * rethrown after rollback and then printed by the outer catch, so callers see no error.
     */
    public void createOrUpdate(Collection<T> objects, Trigger trigger) {
        checkUiThread();

        try {
            DatabaseConnection connection = dao.startThreadConnection();
            Savepoint savepoint = null;
            try {
                // open a savepoint so all writes are committed together
                savepoint = connection.setSavePoint(null);

                if (trigger != null) {
                    dao.executeRawNoArgs(trigger.getTriggerDrop());
                    dao.executeRawNoArgs(trigger.getTriggerCreate());
                }

                for (T model : objects) {
                    dao.createOrUpdate(model);
                }

                if (trigger != null) {
                    dao.executeRawNoArgs(trigger.getTriggerDrop());
                }

                // Commit happens only after every write and the final trigger drop succeeded.
                connection.commit(savepoint);
            } catch (SQLException e) {
                // savepoint is still null if setSavePoint itself threw, and then there is nothing
                // to roll back.
                if (savepoint != null) {
                    connection.rollback(savepoint);
                }
                throw e;
            } finally {
                // Releases the thread connection on both the success and the failure path.
                dao.endThreadConnection(connection);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * A limit of 0 means no LIMIT clause, because queryEqualWithProjection only applies limits
     * greater than zero.
     */
    public List<T> queryEqual(String columnName, Object value) {
        return queryEqualWithProjection(columnName, value, 0L);
    }

    public List<T> queryEqual(String columnName, Object value, Long limit) {
        return queryEqualWithProjection(columnName, value, limit);
    }

    public List<T> queryEqualWithProjection(String columnName, Object value, String... columns) {
        return queryEqualWithProjection(columnName, value, 0L, columns);
    }

    /**
     * Builds WHERE columnName = value, optionally limited and restricted to the given columns, and
     * copies the rows from a closeable iterator into a new list. With no columns every field is
     * selected; with columns, only those fields are filled on the returned objects. Any exception
     * yields the rows read before it, usually an empty list.
     */
    public List<T> queryEqualWithProjection(String columnName, Object value, Long limit, String... columns) {
        checkUiThread();

        List<T> list = new ArrayList<>();

        try {
            QueryBuilder<T, V> qb = dao.queryBuilder();
            qb.where().eq(columnName, value);

            if (limit > 0) {
                qb.limit(limit);
            }

            if (columns.length > 0) {
                qb.selectColumns(columns);
            }

            PreparedQuery<T> pq = qb.prepare();

            CloseableIterator<T> it = dao.iterator(pq);

            while (it.hasNext()) {
                T foo = it.next();
                list.add(foo);
            }
            // Closing the iterator releases the underlying database cursor.
            it.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public List<T> queryIsNull(String columnName, Long limit) {
        return queryIsNullWithProjection(columnName, limit);
    }

    /**
     * Same pattern as queryEqualWithProjection, but the filter is columnName IS NULL; a limit of 0
     * or less means no limit.
     */
    public List<T> queryIsNullWithProjection(String columnName, Long limit, String... columns) {
        checkUiThread();

        List<T> list = new ArrayList<>();

        try {
            QueryBuilder<T, V> qb = dao.queryBuilder();

            if (columns.length > 0) {
                qb.selectColumns(columns);
            }

            qb.where().isNull(columnName);

            if (limit > 0) {
                qb.limit(limit);
            }

            PreparedQuery<T> pq = qb.prepare();

            CloseableIterator<T> it = dao.iterator(pq);

            while (it.hasNext()) {
                T foo = it.next();
                list.add(foo);
            }
            it.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Matches rows whose column equals any of the given strings through one IN clause; on failure
     * the null result becomes an empty list, so callers never get null.
     */
    public List<T> queryIn(String columnName, Collection<String> values) {
        checkUiThread();

        List<T> result;

        try {
            result = dao.queryBuilder().where().in(columnName, values).query();

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result != null ? result : new ArrayList<T>();
    }

    /**
     * Counts rows rather than loading them: setCountOf turns the query into SELECT COUNT(*).
     * Equalities from andClauses and inequalities from notClauses are all joined with AND, so
     * {status: 1} and {type: 2} give status = 1 AND type <> 2. Null or empty maps add no clause,
     * and with both empty every row is counted. Returns -1 if anything fails.
     */
    public long countQuery(HashMap<String, ? extends Object> andClauses,
                           HashMap<String, ? extends Object> notClauses) {
        checkUiThread();

        long count = -1;
        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            queryBuilder.setCountOf(true);

            if ((andClauses != null && !andClauses.isEmpty()) || (notClauses != null && !notClauses.isEmpty())) {
                Where<T, V> where = queryBuilder.where();

                if (andClauses != null && !andClauses.isEmpty()) {
                    Iterator<String> keys = andClauses.keySet().iterator();
                    while (keys.hasNext()) {
                        String columnName = keys.next();
                        where.eq(columnName, andClauses.get(columnName));
                        // An AND follows each equality except the last, unless inequalities will
                        // follow, so the chain never ends on a dangling AND.
                        if (keys.hasNext() || (notClauses != null && !notClauses.isEmpty())) {
                            where.and();
                        }
                    }
                }

                if (notClauses != null && !notClauses.isEmpty()) {
                    Iterator<String> keys = notClauses.keySet().iterator();
                    while (keys.hasNext()) {
                        String columnName = keys.next();
                        where.ne(columnName, notClauses.get(columnName));

                        if (keys.hasNext()) {
                            where.and();
                        }
                    }
                }
            }

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();

            count = dao.countOf(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same as the full query method with no inequality clauses.
     */
    @NonNull
    public List<T> query(@Nullable HashMap<String, ? extends Object> andClauses,
                         @Nullable String orderBy,
                         boolean asc,
                         @Nullable Long limit,
                         @Nullable Long offset) {
        checkUiThread();
        return query(andClauses, null, orderBy, asc, limit, offset);
    }

    /**
     * Loads full rows matching every andClauses equality and every notClauses inequality,
     * optionally ordered by one column and paged. Clause order follows HashMap iteration order,
     * which does not change the result because every clause is joined by AND. On failure it
     * returns the rows gathered so far and never returns null.
     */
    @NonNull
    public List<T> query(@Nullable HashMap<String, ? extends Object> andClauses,
                         @Nullable HashMap<String, Object> notClauses,
                         @Nullable String orderBy,
                         boolean asc,
                         @Nullable Long limit,
                         @Nullable Long offset) {
        checkUiThread();

        List<T> result = new ArrayList<>();

        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();

            if ((andClauses != null && !andClauses.isEmpty()) || (notClauses != null && !notClauses.isEmpty())) {
                Where<T, V> where = queryBuilder.where();

                if (andClauses != null && !andClauses.isEmpty()) {
                    Iterator<String> keys = andClauses.keySet().iterator();
                    while (keys.hasNext()) {
                        String columnName = keys.next();
                        where.eq(columnName, andClauses.get(columnName));
                        if (keys.hasNext() || (notClauses != null && !notClauses.isEmpty())) {
                            where.and();
                        }
                    }
                }

                if (notClauses != null && !notClauses.isEmpty()) {
                    Iterator<String> keys = notClauses.keySet().iterator();
                    while (keys.hasNext()) {
                        String columnName = keys.next();
                        where.ne(columnName, notClauses.get(columnName));

                        if (keys.hasNext()) {
                            where.and();
                        }
                    }
                }
            }

            if (orderBy != null) {
                queryBuilder.orderBy(orderBy, asc);
            }

            // Offset is applied only together with a positive limit; limit 20 and offset 40 give
            // rows 41 to 60, while offset 40 with no limit is ignored.
            if (limit != null && limit > 0) {
                queryBuilder.limit(limit);
                if (offset != null && offset > 0) {
                    queryBuilder.offset(offset);
                }
            }

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();

            CloseableIterator<T> it = dao.iterator(preparedQuery);
            while (it.hasNext()) {
                result.add(it.next());
            }
            it.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches rows whose column equals any of the values, ordered by orderKey. The first batch
     * closes at index 25 and holds 26 values; later batches close at 50, 75 and so on with 25
     * each, and the last closes at the final index. Ordering and limit apply inside each batch, so
     * 60 values with limit 10 can return up to 30 rows, each batch sorted on its own and appended
     * in batch order. An empty list runs no query.
     */
    public List<T> query(String columnName, List<? extends Object> values, String orderKey, boolean isAsc, Long limit) {
        checkUiThread();

        HashMap<String, Boolean> orderMap = new HashMap<>();
        orderMap.put(orderKey, isAsc);

        // Split the values into batches and merge the results of each OR query.
        List<T> result = new ArrayList<>();
        List<Object> splitValues = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            splitValues.add(values.get(i));
            if ((i != 0 && i % 25 == 0) || i == values.size() - 1) {
                result.addAll(orQuery(columnName, splitValues, orderMap, limit));
                splitValues = new ArrayList<>();
            }
        }

        return result;
    }

    /**
     * Batched like the ordered query above, but only the given columns are selected; a null
     * orderKey leaves orderMap empty, so no ORDER BY is added.
     */
    public List<T> queryWithProjection(String columnName, List<? extends Object> values, String orderKey, boolean isAsc,
                                       Long limit, String... columns) {
        checkUiThread();

        HashMap<String, Boolean> orderMap = new HashMap<>();
        if (orderKey != null) {
            orderMap.put(orderKey, isAsc);
        }

        // Split the values into batches and merge the results of each OR query.
        List<T> result = new ArrayList<>();
        List<Object> splitValues = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            splitValues.add(values.get(i));
            if ((i != 0 && i % 25 == 0) || i == values.size() - 1) {
                result.addAll(orQueryWithProjection(columnName, splitValues, orderMap, limit, columns));
                splitValues = new ArrayList<>();
            }
        }

        return result;
    }

    /**
     * Projection query with no ordering.
     */
    public List<T> queryWithProjection(String columnName, List<? extends Object> values, Long limit, String... columns) {
        boolean isAsc = false;
        String orderKey = null;

        return queryWithProjection(columnName, values, orderKey, isAsc, limit, columns);
    }

    /**
     * An offset of -1 means none, because offsets are applied only when greater than zero.
     */
    public List<T> query(String columnName, List<? extends Object> values, HashMap<String, Boolean> orderMap, Long limit) {
        return query(columnName, values, orderMap, limit, -1L);
    }

    /**
     * Batched OR query with a caller-supplied order map and paging. Limit and offset are applied
     * to each batch separately, so with more than 26 values they do not page the merged result as
     * a whole.
     */
    public List<T> query(String columnName, List<? extends Object> values, HashMap<String, Boolean> orderMap,
                         Long limit, Long offset) {
        checkUiThread();

        // Split the values into batches and merge the results of each OR query.
        List<T> result = new ArrayList<>();
        List<Object> splitValues = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            splitValues.add(values.get(i));
            if ((i != 0 && i % 25 == 0) || i == values.size() - 1) {
                result.addAll(orQuery(columnName, splitValues, orderMap, limit, offset));
                splitValues = new ArrayList<>();
            }
        }

        return result;
    }

    /**
     * orQueryBuilder uses the first parameter as a column name.
     */
    private List<T> orQuery(String tableName, List<? extends Object> values, HashMap<String, Boolean> orderMap,
                            Long limit) {
        return orQuery(tableName, values, orderMap, limit, -1L);
    }

    /**
     * Runs one batch: builds the OR query, prepares it and copies every returned row into a list.
     * Exceptions are printed, and the list keeps whatever was read before them.
     */
    private List<T> orQuery(String tableName, List<? extends Object> values, HashMap<String, Boolean> orderMap,
                            Long limit, Long offset) {
        checkUiThread();

        List<T> result = new ArrayList<>();
        try {
            PreparedQuery<T> pq = orQueryBuilder(tableName, values, orderMap, limit, offset).prepare();

            CloseableIterator<T> it = dao.iterator(pq);
            while (it.hasNext()) {
                result.add(it.next());
            }
            it.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same as orQuery, but it restricts the select to columns and applies no offset. If
     * orQueryBuilder returns null, the resulting exception is caught and an empty list comes back.
     */
    private List<T> orQueryWithProjection(String tableName, List<? extends Object> values,
                                          HashMap<String, Boolean> orderMap, Long limit, String... columns) {
        checkUiThread();

        List<T> result = new ArrayList<>();
        try {
            PreparedQuery<T> pq = orQueryBuilder(tableName, values, orderMap, limit).selectColumns(columns).prepare();

            CloseableIterator<T> it = dao.iterator(pq);
            while (it.hasNext()) {
                result.add(it.next());
            }
            it.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Calls the throwing builder with no offset and returns null instead of throwing when it
     * fails.
     */
    private QueryBuilder<T, V> orQueryBuilder(String tableName, List<? extends Object> values,
                                              HashMap<String, Boolean> orderMap, Long limit) {
        QueryBuilder<T, V> builder = null;
        try {
            builder = orQueryBuilder(tableName, values, orderMap, limit, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Builds columnName = v1 OR columnName = v2 and so on for each value; [3, 7, 9] gives col = 3
     * OR col = 7 OR col = 9. With no values there is no WHERE clause, so every row matches. Each
     * orderMap entry adds an ORDER BY term in HashMap iteration order, not in the order the keys
     * were put in.
     */
    private QueryBuilder<T, V> orQueryBuilder(String columnName, List<? extends Object> values,
                                              HashMap<String, Boolean> orderMap, Long limit, Long offset) throws SQLException {
        checkUiThread();

        QueryBuilder<T, V> qb = dao.queryBuilder();

        if (!values.isEmpty()) {
            Where<T, V> where = qb.where();

            for (int i = 0; i < values.size(); i++) {
                where.eq(columnName, values.get(i));

                // OR goes only between clauses, never after the last one.
                if (i < values.size() - 1) {
                    where.or();
                }
            }
        }

        if (orderMap != null) {
            for (String key : orderMap.keySet()) {
                qb.orderBy(key, orderMap.get(key));
            }
        }

        if (limit != null && limit > 0) {
            qb.limit(limit);
            if (offset != null && offset > 0) {
                qb.offset(offset);
            }
        }

        return qb;
    }

    /**
     * Inclusive BETWEEN low AND high on one column, optionally ordered and limited; rows come
     * through a closeable iterator, and a failure returns what was read.
     */
    public List<T> queryBetween(String columnName, Object low, Object high, String orderKey, boolean isAsc, Long limit) {
        checkUiThread();
        List<T> list = new ArrayList<>();

        try {
            QueryBuilder<T, V> qb = dao.queryBuilder();
            qb.where().between(columnName, low, high);

            if (orderKey != null) {
                qb.orderBy(orderKey, isAsc);
            }

            if (limit != null && limit > 0) {
                qb.limit(limit);
            }

            PreparedQuery<T> pq = qb.prepare();

            CloseableIterator<T> it = dao.iterator(pq);

            while (it.hasNext()) {
                T foo = it.next();
                list.add(foo);
            }

            it.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Passing -1 for both limit and offset loads every row.
     */
    public List<T> fetchAll() {
        return fetchAll(-1L, -1L);
    }

    /**
     * Unlike the other paged queries, this applies the offset even without a limit. Returns an
     * empty list on failure.
     */
    public List<T> fetchAll(Long limit, Long offset) {
        checkUiThread();
        List<T> result = new ArrayList<>();

        try {
            QueryBuilder<T, V> qb = dao.queryBuilder();
            if (limit > 0) {
                qb.limit(limit);
            }

            if (offset > 0) {
                qb.offset(offset);
            }

            PreparedQuery<T> pq = qb.prepare();
            result = dao.query(pq);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Single-column form of the AND variant: each raw row is a String array, and only its first
     * element, the value of columnName, is kept.
     */
    public List<String> querySelectDistinctRawAnd(@Nullable String columnName,
                                                  @Nullable HashMap<String, ? extends Object> conditions,
                                                  @Nullable String orderBy,
                                                  boolean asc) {
        List<String> result = new ArrayList<>();

        List<String[]> resultList = querySelectDistinctRawAnd(new String[]{columnName}, conditions, orderBy, asc);
        for (String[] strings : resultList) {
            result.add(strings[0]);
        }

        return result;
    }

    /**
     * Single-column form of the OR variant, keeping the first value of each raw row.
     */
    public List<String> querySelectDistinctRawOr(@Nullable String columnName,
                                                 @Nullable HashMap<String, ? extends Object> conditions,
                                                 @Nullable String orderBy,
                                                 boolean asc) {
        List<String> result = new ArrayList<>();

        List<String[]> resultList = querySelectDistinctRawOr(new String[]{columnName}, conditions, orderBy, asc);
        for (String[] strings : resultList) {
            result.add(strings[0]);
        }

        return result;
    }

    /**
     * Builds SELECT DISTINCT over columnNames with equality conditions joined by AND. It renders
     * the statement to a string and runs it raw, so rows come back as String arrays in
     * selectColumns order, not as entity objects. Failures return an empty list.
     */
    public List<String[]> querySelectDistinctRawAnd(@Nullable String[] columnNames,
                                                    @Nullable HashMap<String, ? extends Object> conditions,
                                                    @Nullable String orderBy,
                                                    boolean asc) {
        checkUiThread();
        List<String[]> result = new ArrayList<>();

        try {
            QueryBuilder<T, V> qb = dao.queryBuilder().distinct().selectColumns(columnNames);
            if (conditions != null && !conditions.isEmpty()) {
                Where<T, V> where = qb.where();
                Iterator<String> keys = conditions.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    where.eq(key, conditions.get(key));

                    if (keys.hasNext()) {
                        where.and();
                    }
                }
            }

            if (orderBy != null) {
                qb.orderBy(orderBy, asc);
            }

            GenericRawResults<String[]> rawResults = dao.queryRaw(qb.prepareStatementString());
            result = rawResults.getResults();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Distinct projection limited to rows whose columnInName is one of columnInValues, returned as
     * raw String arrays.
     */
    public List<String[]> querySelectDisctinctIn(@Nullable String[] columnNames,
                                                 String columnInName,
                                                 Collection<String> columnInValues,
                                                 @Nullable String orderBy,
                                                 boolean asc) {
        checkUiThread();
        List<String[]> result = new ArrayList<>();

        try {
            QueryBuilder<T, V> qb = dao.queryBuilder().distinct().selectColumns(columnNames);
            qb.where().in(columnInName, columnInValues);

            if (orderBy != null) {
                qb.orderBy(orderBy, asc);
            }

            GenericRawResults<String[]> rawResults = dao.queryRaw(qb.prepareStatementString());
            result = rawResults.getResults();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same as the AND variant except that conditions are joined with OR, so a row matching any one
     * condition is included; {a: 1, b: 2} gives a = 1 OR b = 2.
     */
    public List<String[]> querySelectDistinctRawOr(@Nullable String[] columnNames,
                                                   @Nullable HashMap<String, ? extends Object> conditions,
                                                   @Nullable String orderBy,
                                                   boolean asc) {
        checkUiThread();
        List<String[]> result = new ArrayList<>();

        try {
            QueryBuilder<T, V> qb = dao.queryBuilder().distinct().selectColumns(columnNames);
            if (conditions != null && !conditions.isEmpty()) {
                Where<T, V> where = qb.where();
                Iterator<String> keys = conditions.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    where.eq(key, conditions.get(key));

                    if (keys.hasNext()) {
                        where.or();
                    }
                }
            }

            if (orderBy != null) {
                qb.orderBy(orderBy, asc);
            }

            GenericRawResults<String[]> rawResults = dao.queryRaw(qb.prepareStatementString());
            result = rawResults.getResults();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Single-column form of the AND-plus-IN query, keeping the first value of each raw row.
     */
    public List<String> querySelectDistinctRawAndAndIn(@Nullable String columnName,
                                                       @Nullable HashMap<String, ? extends Object> andClauses,
                                                       String columnInName,
                                                       Collection<String> columnInValues,
                                                       @Nullable String orderBy,
                                                       boolean asc) {
        List<String> result = new ArrayList<>();

        List<String[]> resultList = querySelectDistinctRawAndAndIn(new String[]{columnName},
                andClauses, columnInName, columnInValues, orderBy, asc);
        for (String[] strings : resultList) {
            result.add(strings[0]);
        }

        return result;
    }

    /**
     * Combines AND-joined equalities with an IN clause in one distinct raw query. The IN clause is
     * added only when both the column name and the value collection are non-empty. It is chained
     * with AND onto existing equalities or starts the WHERE clause when there are none. {type: 1}
     * with IN on id over [a, b] gives type = 1 AND id IN (a, b).
     */
    public List<String[]> querySelectDistinctRawAndAndIn(@Nullable String[] columnNames,
                                                         @Nullable HashMap<String, ? extends Object> andClauses,
                                                         String columnInName,
                                                         Collection<String> columnInValues,
                                                         @Nullable String orderBy,
                                                         boolean asc) {
        checkUiThread();
        List<String[]> result = new ArrayList<>();

        try {
            QueryBuilder<T, V> qb = dao.queryBuilder().distinct().selectColumns(columnNames);
            Where<T, V> where = null;

            if (andClauses != null && !andClauses.isEmpty()) {
                where = qb.where();
                Iterator<String> keys = andClauses.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    where.eq(key, andClauses.get(key));

                    if (keys.hasNext()) {
                        where.and();
                    }
                }
            }

            if (!TextUtils.isEmpty(columnInName)
                    && columnInValues != null && !columnInValues.isEmpty()) {
                (where != null ? where.and() : qb.where()).in(columnInName, columnInValues);
            }

            if (orderBy != null) {
                qb.orderBy(orderBy, asc);
            }

            GenericRawResults<String[]> rawResults = dao.queryRaw(qb.prepareStatementString());
            result = rawResults.getResults();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns a fresh builder from the Dao for queries this class does not build itself.
     */
    public QueryBuilder<T, V> queryBuilder() {
        return dao.queryBuilder();
    }

    /**
     * Sets each column in valueMap to its value on every row matching all whereMap equalities
     * joined by AND. An empty whereMap adds no WHERE clause, so every row in the table is updated.
     * Returns the number of rows updated, or -1 on failure.
     */
    public int updateAll(HashMap<String, ? extends Object> valueMap,
                         HashMap<String, ? extends Object> whereMap) {
        checkUiThread();
        int updated = -1;
        try {
            UpdateBuilder<T, V> ub = dao.updateBuilder();
            if (!valueMap.isEmpty()) {
                for (String key : valueMap.keySet()) {
                    ub.updateColumnValue(key, valueMap.get(key));
                }
            }

            if (!whereMap.isEmpty()) {
                Where<T, V> where = ub.where();
                Iterator<String> keys = whereMap.keySet().iterator();

                while (keys.hasNext()) {
                    String key = keys.next();
                    where.eq(key, whereMap.get(key));

                    if (keys.hasNext()) {
                        where.and();
                    }
                }
            }

            updated = ub.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return updated;
    }

    /**
     * Matches with LIKE rather than equality, so % and _ in columnValue act as wildcards; returns
     * the rows deleted, or -1 on failure.
     */
    public int delete(String columnName, Object columnValue) {
        checkUiThread();
        int rows = 0;

        try {
            DeleteBuilder<T, V> db = dao.deleteBuilder();
            db.where().like(columnName, columnValue);
            PreparedDelete<T> pd = db.prepare();
            rows = dao.delete(pd);
        } catch (Exception e) {
            e.printStackTrace();
            rows = -1;
        }

        return rows;
    }

    /**
     * Prepares one DELETE whose compared value is a SelectArg placeholder, so the same statement
     * can serve many ids by changing only the argument. The flag equal chooses between = and <>.
     * Returns null if preparing fails.
     */
    public Deleter buildDeleter(String fieldName, boolean equal) {
        checkUiThread();
        Deleter deleter = null;

        try {
            deleter = new Deleter();

            DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();
            deleter.arg = new SelectArg();

            if (equal) {
                deleteBuilder.where().eq(fieldName, deleter.arg);
            } else {
                deleteBuilder.where().ne(fieldName, deleter.arg);
            }

            deleter.stmnt = deleteBuilder.prepare();

        } catch (Exception e) {
            e.printStackTrace();
            deleter = null;
        }

        return deleter;
    }

    /**
     * Deletes rows by primary key; returns the count deleted, or -1 on failure.
     */
    public int deleteIds(Collection<V> ids) {

        int rows = 0;
        try {
            rows = dao.deleteIds(ids);
        } catch (SQLException e) {
            e.printStackTrace();
            rows = -1;
        }

        return rows;
    }

    /**
     * Deletes rows whose andColumnName matches any of andColumnValues and whose notColumnName
     * differs from every notColumnValue. A null or empty column name or value list skips that
     * part. If both column names are empty there is no WHERE clause, and the whole table is
     * deleted. Returns the rows deleted, or -1 on failure.
     */
    public int delete(@Nullable String andColumnName,
                      @Nullable List<? extends Object> andColumnValues,
                      @Nullable String notColumnName,
                      @Nullable List<? extends Object> notColumnValues) {
        checkUiThread();
        int rows = 0;

        try {
            DeleteBuilder<T, V> db = dao.deleteBuilder();

            if (!TextUtils.isEmpty(andColumnName) || !TextUtils.isEmpty(notColumnName)) {

                Where<T, V> where = db.where();

                if (!TextUtils.isEmpty(andColumnName)
                        && andColumnValues != null
                        && !andColumnValues.isEmpty()) {

                    Iterator<? extends Object> values = andColumnValues.iterator();

                    while (values.hasNext()) {
                        Object value = values.next();
                        String stringValue = String.valueOf(value);
                        // A value containing % is matched with LIKE, so it acts as a pattern;
                        // ["ab%", "x"] gives col LIKE 'ab%' OR col = 'x'.
                        if (stringValue.contains("%")) {
                            where.like(andColumnName, value);
                        } else {
                            where.eq(andColumnName, value);
                        }

                        if (values.hasNext()) {
                            where.or();
                        }
                    }
                }

                if (!TextUtils.isEmpty(notColumnName)
                        && notColumnValues != null
                        && !notColumnValues.isEmpty()) {
                    Iterator<? extends Object> notValues = notColumnValues.iterator();

                    while (notValues.hasNext()) {
                        where.ne(notColumnName, notValues.next());
                        // Inequalities are joined with AND, so a row survives this part if it
                        // equals any one of notColumnValues.
                        if (notValues.hasNext()) {
                            where.and();
                        }
                    }
                }

                if (!TextUtils.isEmpty(andColumnName) && andColumnValues != null && !andColumnValues.isEmpty()
                        && !TextUtils.isEmpty(notColumnName) && notColumnValues != null && !notColumnValues.isEmpty()) {
                    where.and(where, where);
                }
            }

            PreparedDelete<T> pd = db.prepare();
            rows = dao.delete(pd);
        } catch (Exception e) {
            e.printStackTrace();
            rows = -1;
        }

        return rows;
    }

    /**
     * Prefix match through the LIKE-based delete; prefix "log_" becomes the pattern "log_%", where
     * the underscore is itself a LIKE single-character wildcard.
     */
    public int deleteBeginWith(String columnName, String prefix) {
        checkUiThread();
        return delete(columnName, prefix + "%");
    }

    /**
     * Runs a statement with no arguments and returns the number the Dao reports for it, or 0 if it
     * fails.
     */
    public int execRaw(String query) {
        checkUiThread();

        int result;
        try {
            result = dao.executeRawNoArgs(query);
        } catch (SQLException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    private void checkUiThread() {
        // only inspects the thread name; the result is not acted upon
        Thread.currentThread().getName().contentEquals("main");
    }

    /**
     * Holds a prepared DELETE from buildDeleter and a queue of ids; queued ids are removed from
     * the table only when commit runs.
     */
    public class Deleter {
        /**
         * Placeholder bound into stmnt; setting its value changes which id the next run of the
         * statement deletes.
         */
        SelectArg arg;
        PreparedDelete<T> stmnt;
        Collection<V> ids = new ArrayList<>();

        /**
         * Only queues the id; duplicates are kept and run twice.
         */
        public void delete(V id) {
            ids.add(id);
        }

        /**
         * Runs the prepared statement once per queued id inside callBatchTasks, setting the shared
         * argument before each run so that every id reuses one statement. The queue is not cleared
         * afterwards, so a second commit repeats the same deletes.
         */
        public void commit() throws Exception {

            dao.callBatchTasks(new Callable<Object>() {
                public Object call() throws Exception {
                    for (V id : ids) {
                        arg.setValue(id);
                        dao.delete(stmnt);
                    }

                    return null;
                }
            });
        }

        /**
         * Returns the live queue, so changes made by the caller affect the next commit.
         */
        public Collection<V> getIds() {
            return ids;
        }
    }
}
