package com.ralvavan.stitch.presentation.dao.interfaces;

import android.support.annotation.NonNull;

import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * SQLITE DAO interface, where $T is the table object and $V is the type of the ID object
 */
public interface DaoBaseInterface<T, V> {

    /**
     * Returns every row of table T.
     */
    List<T> fetchAll();

    /**
     * Returns the rows whose column columnName equals value.
     */
    List<T> queryEqual(String columnName, Object value);

    /**
     * Runs a query the caller has built, typically one obtained from createQueryBuilder().
     */
    List<T> queryEqual(QueryBuilder<T, V> queryBuilder);

    /**
     * Inserts data as a new row.
     */
    void create(T data);

    /**
     * Inserts data, or updates the row that already has the same ID.
     */
    void createOrUpdate(T data);

    /**
     * Inserts data only when no row has its ID, and returns the stored row.
     */
    T createIfNotExists(@NonNull T data);

    /**
     * Creates or updates each object of the list.
     */
    void createOrUpdate(@NonNull List<T> data);

    /**
     * Returns a {@link QueryBuilder} for this class.
     */
    QueryBuilder<T, V> createQueryBuilder();

    /**
     * Looks up a single row by its ID of type V.
     */
    T findById(V id);

    /**
     * Generic method for deletion based on a column equality
     */
    int delete(String columnName, Object value);
}
