/*
 * Adds free search text to the paging query and, unlike the base class, requires a positive limit.
 * The builder keeps the text in its own scratch SearchQuery, while the limit and offset come from
 * the base builder's holder.
 */
package com.ralvavan.dp.connection.model.query.search;

import com.ralvavan.dp.connection.model.query.Query;

public class SearchQuery extends Query{

    private String _searchRequest;

    protected SearchQuery() {
        super();
    }

    protected SearchQuery(Builder builder) {
        super(builder);
        _searchRequest = builder._request._searchRequest;
        // The default -1 fails this check, so every search builder needs setLimit(n) with n >= 1
        // before build(); setLimit(0) also throws.
        if(_limit <= 0) throw new RuntimeException("limit must be > 0");
    }

    public String getSearchRequest() {
        return _searchRequest;
    }

    @SuppressWarnings("unchecked")
    public static abstract class Builder<T extends Builder<T, Q>, Q extends Query> extends Query.Builder<T, Q> {

        private SearchQuery _request;

        protected Builder(){
            _request = new SearchQuery();
        }

        public T setSearchRequest(String searchRequest){
            _request._searchRequest = searchRequest;
            return (T) this;
        }


    }

}
