/*
 * Adds a category id, an item-type filter and a fetch-categories flag to the issue-filter query,
 * built through a chain of self-typed builders. InternalBuilder keeps these three values in a
 * scratch CategoryQuery, while the inherited builders keep the issue filter, limit and offset. The
 * protected constructor then copies from all of those holders. Builder is the concrete variant
 * that yields a plain CategoryQuery; subclasses reuse InternalBuilder with their own result type.
 */
package com.ralvavan.dp.connection.model.query;

import com.ralvavan.dp.connection.ConnectionGlobals;

public class CategoryQuery extends QueryIssueFilter {
    private String _categoryId;
    /**
     * These defaults matter only for the scratch instance, because the builder constructor
     * overwrites the item type with its argument, null included.
     */
    private ConnectionGlobals.CategoryItemsType _categoryItemsType = ConnectionGlobals.CategoryItemsType.ALL;
    private boolean _fetchCategories = false;

    protected CategoryQuery() {

    }

    /**
     * super runs first, so the limit check in Query fails before any category value is copied.
     */
    protected CategoryQuery(InternalBuilder<?, ?> builder) {
        super(builder);
        _categoryId = builder._categoryQuery._categoryId;
        _categoryItemsType = builder._categoryQuery._categoryItemsType;
        _fetchCategories = builder._categoryQuery._fetchCategories;
    }

    public String getCategoryId() {
        return _categoryId;
    }

    public boolean fetchCategories() {
        return _fetchCategories;
    }

    public ConnectionGlobals.CategoryItemsType getCategoryItemsType() {
        return _categoryItemsType;
    }

    public static class Builder extends InternalBuilder<Builder, CategoryQuery> {

        public Builder(String categoryId, ConnectionGlobals.CategoryItemsType categoryItemsType) {
            super(categoryId, categoryItemsType);
        }

        @Override
        protected CategoryQuery create(Builder builder) {
            return new CategoryQuery(builder);
        }
    }

    abstract static public class InternalBuilder<T extends InternalBuilder<T, Q>, Q extends Query> extends QueryIssueFilter.Builder<T, Q> {
        /**
         * Created through the no-arg constructor, so the fetch flag starts false until
         * setFetchCategories changes it.
         */
        CategoryQuery _categoryQuery = new CategoryQuery();

        public InternalBuilder(String categoryId, ConnectionGlobals.CategoryItemsType categoryItemsType) {
            _categoryQuery._categoryItemsType = categoryItemsType;
            _categoryQuery._categoryId = categoryId;
        }

        /**
         * Returns the builder cast to its own subtype, so calls on a subclass builder keep
         * chaining with the subclass type.
         */
        public T setFetchCategories(boolean fetchCategories) {
            _categoryQuery._fetchCategories = fetchCategories;
            return (T) this;
        }
    }
}
