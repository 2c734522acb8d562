/*
 * Builds a category query restricted to issue items. Its builder fixes the item type to ISSUE and
 * keeps category fetching off, refusing any attempt to change it.
 */
package com.ralvavan.dp.connection.model.query;

import com.ralvavan.dp.connection.ConnectionGlobals;

public class IssueCategoryQuery extends CategoryQuery {
    private IssueCategoryQuery() {

    }

    private IssueCategoryQuery(Builder builder) {
        super(builder);
    }

    public static class Builder extends CategoryQuery.InternalBuilder<Builder, IssueCategoryQuery> {

        public Builder(String categoryId) {
            super(categoryId, ConnectionGlobals.CategoryItemsType.ISSUE);
            // Calls the inherited setter directly, because the override below always throws.
            super.setFetchCategories(false);
        }

        @Override
        protected IssueCategoryQuery create(Builder builder) {
            return new IssueCategoryQuery(builder);
        }

        @Override
        public Builder setFetchCategories(boolean fetchCategories) {
            // Throws for false as well as true, so a shared CategoryQuery chain that calls this
            // setter fails here.
            throw new UnsupportedOperationException("You cannot fetch categories from IssueCategoryQuery");
        }
    }
}
