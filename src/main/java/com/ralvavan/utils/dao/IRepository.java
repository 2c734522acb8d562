/*
 * Declares the search, listing, save, delete and lookup-by-id operations of a store for one type,
 * with save and delete reporting success as a boolean.
 */
package com.ralvavan.utils.dao;

import java.util.List;

/**
 * Store of objects of one kind.
 */
public interface IRepository<T> {

    List<T> find(ObjectCriteria criteria);

    List<T> getAll();

    boolean save(T object);

    boolean delete(T object);

    T findOneById(String id);

    /**
     * A new empty object of the kind the repository stores.
     */
    T create();
}
