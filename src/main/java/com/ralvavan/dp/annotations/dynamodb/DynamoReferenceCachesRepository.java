/*
 * Stores per-reference modification dates for an app and user in the DynamoDB table
 * "ReferenceCaches" through IRepository. Each item has a composite primary key: an appId#userId
 * hash key and the reference id as the range key. find turns generic query conditions into the key
 * and filter parts of a DynamoDB query. findOneById splits a three-part id into those conditions.
 * Writes go through ReferenceCachesMapper, so any IReferenceCaches implementation can be saved.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.List;

public class DynamoReferenceCachesRepository implements IRepository<IReferenceCaches> {

    /**
     * Criteria passed to find refer to these keys as "id" and "issueId" rather than by these
     * attribute names.
     */
    private static final String HASH_KEY = "ref_cache_id";
    private static final String RANGE_KEY = "ref_id";

    DynamoDBMapper _mapper;
    ReferenceCachesMapper _referenceCachesMapper;

    public DynamoReferenceCachesRepository(AmazonDynamoDBClient client) {
        _referenceCachesMapper = new ReferenceCachesMapper();
        // Both helpers are built once and reused for every call, and the DynamoDB mapper sends all
        // requests through the given client.
        _mapper = new DynamoDBMapper(
                client);
    }

    @Override
    public List<IReferenceCaches> find(ObjectCriteria criteria) {
        List<IQueryCondition> conditions = criteria.getConditions();

        DynamoDBQueryExpression queryExpression =
                new DynamoDBQueryExpression<ReferenceCaches>();

        // Conditions are routed by name: "id" sets the hash key, "issueId" becomes a string
        // range-key condition on RANGE_KEY, and any other attribute becomes a numeric query
        // filter.
        for (IQueryCondition condition: conditions) {
            ReferenceCaches referenceCaches = new ReferenceCaches();

            Condition modificationDateCondition = new Condition();

            if (condition.getAttributeName().equals("id")) {
                // The value must split into exactly two parts, e.g. "a1#u7"; otherwise setId
                // leaves both fields null and the hash key becomes "null#null".
                referenceCaches.setId(condition.getValue().toString());
                queryExpression.withHashKeyValues(referenceCaches);
            }
            else {
                if (condition.getAttributeName().equals("issueId")) {
                    modificationDateCondition
                            .withComparisonOperator(condition.getComparator())
                            .withAttributeValueList(new AttributeValue().withS(condition.getValue().toString()));
                    // The range key holds strings, so the value goes through withS; e.g. issueId
                    // EQ "r42" selects only item r42 under the given hash key.
                    queryExpression.withRangeKeyCondition(RANGE_KEY, modificationDateCondition);
                }
                else {
                    // Any other attribute, such as a modification date, must have a numeric value,
                    // e.g. "1500" compared with "GT"; the filter applies after the key lookup.
                    modificationDateCondition
                            .withComparisonOperator(condition.getComparator())
                            .withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));

                    queryExpression.withQueryFilterEntry(condition.getAttributeName(), modificationDateCondition);
                }
            }
        }

        PaginatedQueryList<ReferenceCaches> results = _mapper.query(ReferenceCaches.class, queryExpression);

        // Copying into an ArrayList iterates the paginated list, which fetches every remaining
        // page.
        return new ArrayList<IReferenceCaches>(results);
    }

    @Override
    public boolean save(IReferenceCaches entity) {
        // Save and delete always report true; any failure from the mapper reaches the caller as an
        // exception.
        _mapper.save(_referenceCachesMapper.convert(entity));

        return true;
    }

    @Override
    public boolean delete(IReferenceCaches entity) {
        _mapper.delete(_referenceCachesMapper.convert(entity));

        return true;
    }

    @Override
    public IReferenceCaches findOneById(String id) {

        // Expects an id with at least three '#'-separated parts; the first two parts form the hash
        // key and the third part is the range key.
        final String[] array = id.split("#");
        // Example: "a1#u7#r42" gives hash key "a1#u7" and range key "r42"; any parts after the
        // third are ignored.
        List<IReferenceCaches> entities = find(new ObjectCriteria() {{
            // These conditions are named "id" and "issueId", so find uses them as the hash key
            // and the range key condition.
            add(new QueryCondition("id", "EQ", array[0] + "#" + array[1]));
            add(new QueryCondition("issueId", "EQ", array[2]));
        }});

        // Only the first match is returned; null means no item had that key.
        if (entities.size() > 0) {
            return entities.get(0);
        }

        return null;
    }

    @Override
    public IReferenceCaches create() {
        return new ReferenceCaches();
    }

    @Override
    public ArrayList<IReferenceCaches> getAll() {
        // An empty scan expression reads the whole table with no filter.
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        try {
            PaginatedScanList<ReferenceCaches> results = _mapper
                    .scan(ReferenceCaches.class, scanExpression);
            return new ArrayList<IReferenceCaches>(results);

        } catch (AmazonServiceException e) {
            // Service errors are printed and turn into a null result rather than an empty list;
            // other runtime exceptions still propagate.
            e.printStackTrace();
        }
        return null;
    }





    @DynamoDBTable(tableName = "ReferenceCaches")
    public static class ReferenceCaches implements IReferenceCaches {
        private String _appId;
        private String _userId;
        private String _refId;
        private Long _modificationDate;

        public ReferenceCaches()
        {
            // New items start with a modification date of 0 rather than null.
            _modificationDate = 0L;
        }

        //format appId#userId
        @DynamoDBHashKey(attributeName = HASH_KEY)
        public String getId() {
            // Fields that were never set appear as the text "null", e.g. "null#u7".
            return _appId + "#" + _userId;
        }

        public void setId(String id) {
            if (!TextUtils.isEmpty(id)) {
                String[] array = id.split("#");
                // Only an id that splits into exactly two parts sets both fields; any other
                // non-empty id leaves them unchanged.
                if (array.length == 2) {
                    _appId = array[0];
                    _userId = array[1];
                }
            }
        }

        @Override
        @DynamoDBIgnore
        public String getUserId() {
            return _userId;
        }

        @Override
        public void setUserId(String userId) {
            _userId = userId;
        }

        @Override
        @DynamoDBIgnore
        public String getAppId() {
            return _appId;
        }

        @Override
        public void setAppId(String appId) {
            _appId = appId;
        }

        @Override
        @DynamoDBRangeKey(attributeName = RANGE_KEY)
        public String getRefId() {
            return _refId;
        }

        @Override
        public void setRefId(String refId) {
            _refId = refId;
        }

        @Override
        @DynamoDBAttribute(attributeName = "modification_date")
        public Long getModificationDate() {
            return _modificationDate;
        }

        @Override
        public void setModificationDate(Long modificationDate) {
            _modificationDate = modificationDate;
        }

        @Override
        public boolean equals(Object object) {
            if (object == null)
            {
                return false;
            }
            if(!(object instanceof ReferenceCaches))
            {
                return false;
            }

            IReferenceCaches referenceCaches = (IReferenceCaches)object;
            // Equality uses the user id and reference id but not the app id; the other object's
            // user and reference ids must be non-null here, since equals is called on them. If
            // they differ, this falls back to the identity check of Object.equals.
            if(referenceCaches.getUserId().equals(getUserId()) && referenceCaches.getRefId().equals(getRefId()))
            {
                return true;
            }
            return super.equals(object);
        }
    }

    static class ReferenceCachesMapper implements IMapper<IReferenceCaches, ReferenceCaches> {

        @Override
        public ReferenceCaches convert(IReferenceCaches from) {
            ReferenceCaches referenceCaches = null;

            // An existing ReferenceCaches is returned as is, not copied. Any other implementation
            // has its four fields copied into a new item. The input must not be null, because the
            // copy path calls its getters.
            if (from instanceof ReferenceCaches) {
                referenceCaches = (ReferenceCaches)from;
            }
            else {
                referenceCaches = new ReferenceCaches();
                referenceCaches.setRefId(from.getRefId());
                referenceCaches.setAppId(from.getAppId());
                referenceCaches.setUserId(from.getUserId());
                referenceCaches.setModificationDate(from.getModificationDate());
            }

            return referenceCaches;
        }
    }
}
