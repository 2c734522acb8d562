/*
 * Extends the paging query with a map of issue fields and an availability filter. Its builder
 * keeps these two values in a scratch QueryIssueFilter, separate from the parent builder's limit
 * and offset holder. The constructor reads from both holders, so setters of either level can be
 * called in any order before build().
 */
package com.ralvavan.dp.connection.model.query;

import com.ralvavan.dp.connection.ConnectionGlobals;

import java.util.Map;

public class QueryIssueFilter extends Query{
    private Map<String, Object> _issueFieldsMap;
    private ConnectionGlobals.IssueAvailability _issueAvailability;

    protected QueryIssueFilter() {
        // All is the scratch default, used when setIssueAvailability is never called; an explicit
        // null is copied as null.
        _issueAvailability = ConnectionGlobals.IssueAvailability.All;
    }

    protected QueryIssueFilter(Builder<?, ?> builder) {
        super(builder);
        // The map is stored by reference, so later changes to the caller's map show through
        // getIssueFieldsMap.
        _issueFieldsMap = builder._request._issueFieldsMap;
        _issueAvailability = builder._request._issueAvailability;
    }

    public Map<String, Object> getIssueFieldsMap() {
        return _issueFieldsMap;
    }

    public ConnectionGlobals.IssueAvailability getIssueAvailability() {
        return _issueAvailability;
    }


    @SuppressWarnings("unchecked")
    abstract static public class Builder<T extends Builder<T, Q>, Q extends Query> extends Query.Builder<T, Q>{

        /**
         * Package-visible so the QueryIssueFilter constructor can read it through a wildcard-typed
         * builder.
         */
        QueryIssueFilter _request;

        protected Builder() {
            super();
            _request = new QueryIssueFilter();
        }

        public T setIssueFieldsMap(Map<String, Object> issueFieldsMap) {
            _request._issueFieldsMap = issueFieldsMap;
            return (T) this;
        }

        public T setIssueAvailability(ConnectionGlobals.IssueAvailability issueAvailability) {
            _request._issueAvailability = issueAvailability;
            return (T) this;
        }

    }
}
