/*
 * Concrete search query with no extra fields. Its builder only supplies create(), so a positive
 * limit must still be set before build().
 */
package com.ralvavan.dp.connection.model.query.search;

public class SearchIssueQuery extends SearchQuery {

    private SearchIssueQuery() {

    }

    private SearchIssueQuery(Builder builder) {
        super(builder);
    }

    public static class Builder extends SearchQuery.Builder<Builder, SearchIssueQuery> {

        @Override
        protected SearchIssueQuery create(Builder builder) {
            return new SearchIssueQuery(builder);
        }
    }
}
