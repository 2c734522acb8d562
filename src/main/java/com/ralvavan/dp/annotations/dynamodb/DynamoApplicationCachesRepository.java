/*
 * Stores per-app, per-user synchronization dates in the DynamoDB table "ApplicationCaches" through
 * the generic IRepository interface. Each record is keyed by one hash key, appId#userId, built by
 * ApplicationCaches, which serves as both the domain object and the mapper-annotated item. Writes
 * go through ApplicationCachesMapper, so any IApplicationCaches implementation can be saved or
 * deleted. Reads return ApplicationCaches items from a query or a full table scan. findOneById
 * wraps the id in an ObjectCriteria and delegates to find.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.List;

public class DynamoApplicationCachesRepository implements IRepository<IApplicationCaches> {

    /**
     * Attribute name of the hash key; find also recognizes a query condition by this name.
     */
    private static final String HASH_KEY = "app_cache_id";

    DynamoDBMapper _mapper;
    ApplicationCachesMapper _applicationCachesMapper;

    public DynamoApplicationCachesRepository(AmazonDynamoDBClient client) {
        _applicationCachesMapper = new ApplicationCachesMapper();
        // Both helpers are built once and reused for every call, and the DynamoDB mapper sends all
        // requests through the given client.
        _mapper = new DynamoDBMapper(
                client);
    }


    @Override
    public List<IApplicationCaches> find(ObjectCriteria criteria) {
        // criteria must not be null; each of its conditions becomes either the query's hash key or
        // a query filter.
        List<IQueryCondition> conditions = criteria.getConditions();

        DynamoDBQueryExpression queryExpression =
                new DynamoDBQueryExpression<ApplicationCaches>();

        for (IQueryCondition condition: conditions) {
            // A fresh item per condition carries only the hash key; when several conditions name
            // HASH_KEY, each withHashKeyValues call replaces the previous one, so the last one
            // wins.
            ApplicationCaches application = new ApplicationCaches();

            Condition modificationDateCondition = new Condition();

            if (condition.getAttributeName().equals(HASH_KEY)) {
                application.setId(condition.getValue().toString());
                queryExpression.withHashKeyValues(application);
            }
            else {
                // Every non-key condition is sent as a numeric value, so its toString must parse
                // as a number, e.g. "1500" for a date held as a Long; the comparator string must
                // name a DynamoDB operator such as "EQ" or "GT".
                modificationDateCondition
                        .withComparisonOperator(condition.getComparator())
                        .withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));

                // Filters are applied after the key lookup, so they narrow the results without
                // changing which items the query reads.
                queryExpression.withQueryFilterEntry(condition.getAttributeName(), modificationDateCondition);
            }
        }

        PaginatedQueryList<ApplicationCaches> results = _mapper.query(ApplicationCaches.class, queryExpression);


        // Copying into an ArrayList iterates the paginated list, which fetches every remaining
        // page before returning.
        return new ArrayList<IApplicationCaches>(results);
    }

    @Override
    public boolean save(IApplicationCaches entity) {
        // Save and delete always report true; any failure from the mapper reaches the caller as an
        // exception instead.
        _mapper.save(_applicationCachesMapper.convert(entity));
        return true;
    }

    @Override
    public boolean delete(IApplicationCaches entity) {
        _mapper.delete(_applicationCachesMapper.convert(entity));
        return true;
    }

    @Override
    public IApplicationCaches findOneById(String id) {
        // The anonymous subclass's instance initializer adds a single EQ condition on the hash
        // key, so the id must already be in appId#userId form, e.g. "a1#u7".
        List<IApplicationCaches> entities = find(new ObjectCriteria() {{
            add(new QueryCondition(HASH_KEY, "EQ", id));
        }});

        // Only the first match is returned; null means no item had that key.
        if (entities.size() > 0) {
            return entities.get(0);
        }

        return null;
    }

    @Override
    public IApplicationCaches create() {
        return new ApplicationCaches();
    }

    @Override
    public ArrayList<IApplicationCaches> getAll() {
        // An empty scan expression reads the whole table with no filter.
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        try {
            PaginatedScanList<ApplicationCaches> results = _mapper
                    .scan(ApplicationCaches.class, scanExpression);
            return new ArrayList<IApplicationCaches>(results);

        } catch (AmazonServiceException e) {
            // Service errors are printed and turn into a null result rather than an empty list, so
            // callers must check for null; other runtime exceptions still propagate.
            e.printStackTrace();
        }
        return null;
    }

    @DynamoDBTable(tableName = "ApplicationCaches")
    public static class ApplicationCaches implements IApplicationCaches {
        private String _appId;
        private String _userId;
        private Long _synchronizationDate;

        public ApplicationCaches()
        {
            // New items start with a synchronization date of 0 rather than null.
            _synchronizationDate = 0L;
        }

        //format appId#userId
        @DynamoDBHashKey(attributeName = HASH_KEY)
        public String getId() {
            // Fields that were never set appear as the text "null", e.g. "null#u7".
            return _appId + "#" + _userId;
        }

        public void setId(String id) {
            // Only an id that splits into exactly two parts, such as "a1#u7", sets both fields;
            // "a1" or "a1#u7#x" leave the current values untouched, and a null or empty id is
            // ignored.
            if (!TextUtils.isEmpty(id)) {
                String[] array = id.split("#");
                if (array.length == 2) {
                    _appId = array[0];
                    _userId = array[1];
                }
            }
        }

        @Override
        public String getUserId() {
            return _userId;
        }

        @Override
        public void setUserId(String userId) {
            _userId = userId;
        }

        @Override
        public String getAppId() {
            return _appId;
        }

        @Override
        public void setAppId(String appId) {
            _appId = appId;
        }

        @DynamoDBAttribute(attributeName = "synchronization_date")
        @Override
        public Long getSynchronizationDate() {
            return _synchronizationDate;
        }

        @Override
        public void setSynchronizationDate(Long synchronizationDate) {
            _synchronizationDate = synchronizationDate;
        }

        @Override
        public boolean equals(Object object) {
            if (object == null)
            {
                return false;
            }
            if(!(object instanceof ApplicationCaches))
            {
                return false;
            }

            // Two items are treated as equal when both their user ids and their app ids match.
            IApplicationCaches applicationCaches = (IApplicationCaches)object;
            // TextUtils.equals treats two null ids as equal, so items with no ids set compare
            // equal.
            if(TextUtils.equals(applicationCaches.getUserId(), getUserId())
                    && TextUtils.equals(applicationCaches.getAppId(), getAppId()))
            {
                return true;
            }
            // When the ids differ, this falls back to the identity check of Object.equals.
            return super.equals(object);
        }

        @Override
        public int hashCode() {
            // Hashing the composite id keeps hashCode consistent with equals, because matching app
            // and user ids yield the same id string.
            return getId().hashCode();
        }
    }

    static class ApplicationCachesMapper implements IMapper<IApplicationCaches, ApplicationCaches> {

        @Override
        public ApplicationCaches convert(IApplicationCaches from) {
            ApplicationCaches appCache = null;

            // An existing ApplicationCaches is returned as is, not copied, so later changes to the
            // result also change the caller's object. Any other implementation is copied field by
            // field into a new item. The input must not be null, because the copy path calls its
            // getters.
            if (from instanceof ApplicationCaches) {
                appCache = (ApplicationCaches)from;
            }
            else {
                appCache = new ApplicationCaches();
                appCache.setAppId(from.getAppId());
                appCache.setUserId(from.getUserId());
                appCache.setSynchronizationDate(from.getSynchronizationDate());
            }

            return appCache;
        }
    }
}
