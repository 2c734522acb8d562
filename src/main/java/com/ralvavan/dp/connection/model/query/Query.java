/*
 * Holds the paging limit and offset and defines the self-typed builder that every query builder
 * extends. Setters write into a scratch Query. build() runs the validate() hook, then the
 * subclass's create(). That constructor copies the values and rejects any limit below -1.
 */
package com.ralvavan.dp.connection.model.query;

public class Query {

    protected int _limit;
    protected int _offset;

    protected Query() {
        // -1 is what a query gets when setLimit or setOffset is never called; the offset is not
        // range-checked.
        _limit = -1;
        _offset = -1;
    }

    protected Query(Builder<?, ?> builder) {
        _limit = builder._request._limit;
        _offset = builder._request._offset;

        if(_limit < -1) throw new RuntimeException("limit must be >= -1");

    }

    public int getLimit() {
        return _limit;
    }

    public int getOffset() {
        return _offset;
    }


    @SuppressWarnings("unchecked")
    abstract static public class Builder<T extends Builder<T, Q>, Q extends Query> {

        private Query _request;

        protected Builder(){
            _request = new Query();
        }

        public T setLimit(int limit){
            _request._limit = limit;
            return (T) this;
        }

        public T setOffset(int offset) {
            _request._offset = offset;
            return (T) this;
        }

        protected void validate(){};

        protected abstract Q create(T builder);

        /**
         * The unchecked cast relies on each concrete builder declaring itself as T.
         */
        public final Q build(){
            validate();
            return create((T) this);
        }

    }


}
