/*
 * Builds a search query narrowed to one issue, carrying an issue id, a zave id, a reader id and a
 * characters-per-line count. Its builder stores these in its own scratch SearchPageQuery. The
 * inherited builders hold the search text, limit and offset. The constructor copies from each
 * holder.
 */
package com.ralvavan.dp.connection.model.query.search;

public class SearchPageQuery extends SearchQuery{

    private String _issueId;
    private String _zaveId;
    private String _readerId;
    /**
     * Stays 0 when setNumCharsLine is never called.
     */
    private int _numCharsLine;

    protected SearchPageQuery() {
        super();
    }

    protected SearchPageQuery(Builder builder) {
        // super runs first, so a missing or non-positive limit throws before any page field is
        // copied.
        super(builder);
        this._issueId = builder._request._issueId;
        this._zaveId = builder._request._zaveId;
        this._readerId = builder._request._readerId;
        this._numCharsLine = builder._request._numCharsLine;
    }

    public String getIssueId() {
        return _issueId;
    }

    public String getZaveId() {
        return _zaveId;
    }

    public String getReaderId() {
        return _readerId;
    }

    public int getNumCharsLine() {
        return _numCharsLine;
    }

    public static class Builder extends SearchQuery.Builder<Builder, SearchPageQuery> {

        /**
         * Separate from the private holder in SearchQuery.Builder; both are read when the query is
         * constructed.
         */
        private SearchPageQuery _request = new SearchPageQuery();

        /**
         * The argument is stored as the issue id.
         */
        public Builder setIssueId(String acquisitionId){
            _request._issueId = acquisitionId;
            return this;
        }

        public Builder setZaveId(String zaveId){
            _request._zaveId = zaveId;
            return this;
        }

        public Builder setReaderId(String readerId){
            _request._readerId = readerId;
            return this;
        }

        public Builder setNumCharsLine(int numCharsLine){
            _request._numCharsLine = numCharsLine;
            return this;
        }


        @Override
        protected SearchPageQuery create(Builder builder) {
            return new SearchPageQuery(builder);
        }
    }

}
