// Stand-in for the AWS DynamoDB object mapper DynamoDBMapper (aws-android-sdk-ddb-mapper, not served) and for the
// DynamoDB service it talks to (which can't be had here), with the members the annotation sync uses. It keeps
// the tables itself, in this process, as items of the served com.amazonaws.services.dynamodbv2.model.AttributeValue.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Saves, deletes, queries and scans annotated objects. A class is stored in the table of its
 * {@link DynamoDBTable} (its own, else its nearest superclass'); each public getter is an attribute
 * (named by its annotation, else by the property), except those marked {@link DynamoDBIgnore} or
 * without a setter. Items are keyed by their {@link DynamoDBHashKey} and {@link DynamoDBRangeKey}.
 */
public class DynamoDBMapper {

    /**
     * The tables: table name -> item key -> item. Shared by every mapper, as one service is.
     */
    private static final Map<String, Map<String, Map<String, AttributeValue>>> TABLES =
            new HashMap<String, Map<String, Map<String, AttributeValue>>>();

    private final AmazonDynamoDBClient _client;

    public DynamoDBMapper(AmazonDynamoDBClient client) {
        _client = client;
    }

    public void save(Object object) {
        Map<String, AttributeValue> item = toItem(object);
        String key = keyOf(object.getClass(), item);
        synchronized (TABLES) {
            table(tableName(object.getClass())).put(key, item);
        }
    }

    public void delete(Object object) {
        Map<String, AttributeValue> item = toItem(object);
        String key = keyOf(object.getClass(), item);
        synchronized (TABLES) {
            table(tableName(object.getClass())).remove(key);
        }
    }

    public <T> PaginatedQueryList<T> query(Class<T> clazz, DynamoDBQueryExpression<T> queryExpression) {
        Object hashKeyValues = queryExpression.getHashKeyValues();
        Property hashKey = keyProperty(clazz, DynamoDBHashKey.class);
        AttributeValue hashValue = hashKeyValues == null ? null : hashKey.read(hashKeyValues);
        if (hashValue == null) {
            throw new IllegalArgumentException("Illegal query expression: No hash key condition is found in the query");
        }

        List<Map<String, AttributeValue>> found = new ArrayList<Map<String, AttributeValue>>();
        synchronized (TABLES) {
            for (Map<String, AttributeValue> item : table(tableName(clazz)).values()) {
                if (sameValue(hashValue, item.get(hashKey.name))
                        && matches(item, queryExpression.getRangeKeyConditions())
                        && matches(item, queryExpression.getQueryFilter())) {
                    found.add(item);
                }
            }
        }

        // Ordered by the range key asked for (an index's or the table's), ascending.
        String sortAttribute = queryExpression.getRangeKeyConditions().isEmpty()
                ? rangeKeyName(clazz)
                : queryExpression.getRangeKeyConditions().keySet().iterator().next();
        if (sortAttribute != null) {
            Collections.sort(found, new Comparator<Map<String, AttributeValue>>() {
                @Override
                public int compare(Map<String, AttributeValue> a, Map<String, AttributeValue> b) {
                    return compareValues(a.get(sortAttribute), b.get(sortAttribute));
                }
            });
        }
        return new PaginatedQueryList<T>(toObjects(clazz, found));
    }

    public <T> PaginatedScanList<T> scan(Class<T> clazz, DynamoDBScanExpression scanExpression) {
        List<Map<String, AttributeValue>> found;
        synchronized (TABLES) {
            found = new ArrayList<Map<String, AttributeValue>>();
            for (Map<String, AttributeValue> item : table(tableName(clazz)).values()) {
                if (matches(item, scanExpression.getScanFilter())) {
                    found.add(item);
                }
            }
        }
        return new PaginatedScanList<T>(toObjects(clazz, found));
    }

    /* Tables */

    private static Map<String, Map<String, AttributeValue>> table(String name) {
        Map<String, Map<String, AttributeValue>> table = TABLES.get(name);
        if (table == null) {
            table = new LinkedHashMap<String, Map<String, AttributeValue>>();
            TABLES.put(name, table);
        }
        return table;
    }

    private static String tableName(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            DynamoDBTable table = c.getAnnotation(DynamoDBTable.class);
            if (table != null) {
                return table.tableName();
            }
        }
        throw new IllegalArgumentException("Class " + clazz.getName() + " must be annotated with @DynamoDBTable");
    }

    private static String keyOf(Class<?> clazz, Map<String, AttributeValue> item) {
        Property hashKey = keyProperty(clazz, DynamoDBHashKey.class);
        AttributeValue hash = item.get(hashKey.name);
        if (hash == null) {
            throw new IllegalArgumentException("Null hash key for " + clazz.getName());
        }
        String key = text(hash);
        String rangeName = rangeKeyName(clazz);
        if (rangeName != null) {
            AttributeValue range = item.get(rangeName);
            if (range == null) {
                throw new IllegalArgumentException("Null range key for " + clazz.getName());
            }
            key += "\u0000" + text(range);
        }
        return key;
    }

    private static String rangeKeyName(Class<?> clazz) {
        for (Property property : properties(clazz)) {
            if (property.getter.isAnnotationPresent(DynamoDBRangeKey.class)) {
                return property.name;
            }
        }
        return null;
    }

    private static Property keyProperty(Class<?> clazz, Class<? extends java.lang.annotation.Annotation> annotation) {
        for (Property property : properties(clazz)) {
            if (property.getter.isAnnotationPresent(annotation)) {
                return property;
            }
        }
        throw new IllegalArgumentException("Class " + clazz.getName() + " has no @" + annotation.getSimpleName());
    }

    /* Conditions */

    private static boolean matches(Map<String, AttributeValue> item, Map<String, Condition> conditions) {
        for (Map.Entry<String, Condition> entry : conditions.entrySet()) {
            if (!matches(item.get(entry.getKey()), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(AttributeValue value, Condition condition) {
        ComparisonOperator operator = ComparisonOperator.fromValue(condition.getComparisonOperator());
        List<AttributeValue> arguments = condition.getAttributeValueList() == null
                ? new ArrayList<AttributeValue>() : condition.getAttributeValueList();
        switch (operator) {
            case NULL:
                return value == null;
            case NOT_NULL:
                return value != null;
            default:
                break;
        }
        if (value == null || arguments.isEmpty()) {
            return false;
        }
        AttributeValue first = arguments.get(0);
        switch (operator) {
            case EQ:
                return sameValue(value, first);
            case NE:
                return !sameValue(value, first);
            case LT:
                return compareValues(value, first) < 0;
            case LE:
                return compareValues(value, first) <= 0;
            case GT:
                return compareValues(value, first) > 0;
            case GE:
                return compareValues(value, first) >= 0;
            case BETWEEN:
                return arguments.size() > 1 && compareValues(value, first) >= 0 && compareValues(value, arguments.get(1)) <= 0;
            case BEGINS_WITH:
                return value.getS() != null && first.getS() != null && value.getS().startsWith(first.getS());
            case CONTAINS:
                return value.getSS() != null ? value.getSS().contains(first.getS())
                        : value.getS() != null && first.getS() != null && value.getS().contains(first.getS());
            case NOT_CONTAINS:
                return !(value.getSS() != null ? value.getSS().contains(first.getS())
                        : value.getS() != null && first.getS() != null && value.getS().contains(first.getS()));
            case IN:
                for (AttributeValue argument : arguments) {
                    if (sameValue(value, argument)) {
                        return true;
                    }
                }
                return false;
            default:
                throw new IllegalArgumentException("Unsupported comparison operator " + operator);
        }
    }

    private static boolean sameValue(AttributeValue a, AttributeValue b) {
        if (a == null || b == null) {
            return false;
        }
        if (a.getN() != null && b.getN() != null) {
            return new BigDecimal(a.getN()).compareTo(new BigDecimal(b.getN())) == 0;
        }
        return a.equals(b);
    }

    private static int compareValues(AttributeValue a, AttributeValue b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a.getN() != null && b.getN() != null) {
            return new BigDecimal(a.getN()).compareTo(new BigDecimal(b.getN()));
        }
        return text(a).compareTo(text(b));
    }

    private static String text(AttributeValue value) {
        if (value.getS() != null) {
            return value.getS();
        }
        if (value.getN() != null) {
            return value.getN();
        }
        return String.valueOf(value);
    }

    /* Objects <-> items */

    private static Map<String, AttributeValue> toItem(Object object) {
        Map<String, AttributeValue> item = new LinkedHashMap<String, AttributeValue>();
        for (Property property : properties(object.getClass())) {
            AttributeValue value = property.read(object);
            if (value != null) {
                item.put(property.name, value);
            }
        }
        return item;
    }

    private static <T> List<T> toObjects(Class<T> clazz, List<Map<String, AttributeValue>> items) {
        List<T> objects = new ArrayList<T>();
        for (Map<String, AttributeValue> item : items) {
            try {
                T object = clazz.getDeclaredConstructor().newInstance();
                for (Property property : properties(clazz)) {
                    AttributeValue value = item.get(property.name);
                    if (value != null) {
                        property.write(object, value);
                    }
                }
                objects.add(object);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot instantiate " + clazz.getName(), e);
            }
        }
        return objects;
    }

    private static List<Property> properties(Class<?> clazz) {
        List<Property> properties = new ArrayList<Property>();
        Set<String> seen = new HashSet<String>();
        for (Method getter : clazz.getMethods()) {
            String propertyName = propertyName(getter);
            if (propertyName == null || getter.isAnnotationPresent(DynamoDBIgnore.class) || !seen.add(propertyName)) {
                continue;
            }
            Method setter = setter(clazz, propertyName, getter.getReturnType());
            if (setter == null || !supported(getter.getReturnType())) {
                continue;
            }
            properties.add(new Property(attributeName(getter, propertyName), getter, setter));
        }
        return properties;
    }

    private static String propertyName(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) {
            return null;
        }
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return name.substring(3);
        }
        if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            return name.substring(2);
        }
        return null;
    }

    private static Method setter(Class<?> clazz, String propertyName, Class<?> type) {
        try {
            return clazz.getMethod("set" + propertyName, type);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String attributeName(Method getter, String propertyName) {
        String name = null;
        if (getter.isAnnotationPresent(DynamoDBHashKey.class)) {
            name = getter.getAnnotation(DynamoDBHashKey.class).attributeName();
        } else if (getter.isAnnotationPresent(DynamoDBRangeKey.class)) {
            name = getter.getAnnotation(DynamoDBRangeKey.class).attributeName();
        } else if (getter.isAnnotationPresent(DynamoDBIndexRangeKey.class)) {
            name = getter.getAnnotation(DynamoDBIndexRangeKey.class).attributeName();
        } else if (getter.isAnnotationPresent(DynamoDBAttribute.class)) {
            name = getter.getAnnotation(DynamoDBAttribute.class).attributeName();
        }
        if (name == null || name.isEmpty()) {
            name = Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1);
        }
        return name;
    }

    private static boolean supported(Class<?> type) {
        return type == String.class || type == byte[].class || type == boolean.class || type == Boolean.class
                || Number.class.isAssignableFrom(type) || Set.class.isAssignableFrom(type)
                || (type.isPrimitive() && type != char.class);
    }

    /**
     * One stored attribute: its name and the getter/setter pair of the object.
     */
    private static final class Property {
        final String name;
        final Method getter;
        final Method setter;

        Property(String name, Method getter, Method setter) {
            this.name = name;
            this.getter = getter;
            this.setter = setter;
        }

        AttributeValue read(Object object) {
            Object value;
            try {
                value = getter.invoke(object);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot read " + name, e);
            }
            if (value == null) {
                return null;
            }
            if (value instanceof String) {
                return new AttributeValue().withS((String) value);
            }
            if (value instanceof Boolean) {
                return new AttributeValue().withN(((Boolean) value) ? "1" : "0");
            }
            if (value instanceof Number) {
                return new AttributeValue().withN(numberText((Number) value));
            }
            if (value instanceof byte[]) {
                return new AttributeValue().withB(ByteBuffer.wrap(((byte[]) value).clone()));
            }
            if (value instanceof Set) {
                Collection<?> set = (Collection<?>) value;
                if (set.isEmpty()) {
                    return null;
                }
                List<String> strings = new ArrayList<String>();
                for (Object element : set) {
                    strings.add(String.valueOf(element));
                }
                return new AttributeValue().withSS(strings);
            }
            throw new IllegalArgumentException("Unsupported type for " + name + ": " + value.getClass());
        }

        void write(Object object, AttributeValue value) {
            Class<?> type = setter.getParameterTypes()[0];
            Object converted;
            if (type == String.class) {
                converted = value.getS();
            } else if (type == boolean.class || type == Boolean.class) {
                converted = "1".equals(value.getN()) || "true".equals(value.getN());
            } else if (type == int.class || type == Integer.class) {
                converted = new BigDecimal(value.getN()).intValue();
            } else if (type == long.class || type == Long.class) {
                converted = new BigDecimal(value.getN()).longValue();
            } else if (type == float.class || type == Float.class) {
                converted = new BigDecimal(value.getN()).floatValue();
            } else if (type == double.class || type == Double.class) {
                converted = new BigDecimal(value.getN()).doubleValue();
            } else if (type == short.class || type == Short.class) {
                converted = new BigDecimal(value.getN()).shortValue();
            } else if (type == byte.class || type == Byte.class) {
                converted = new BigDecimal(value.getN()).byteValue();
            } else if (type == byte[].class) {
                ByteBuffer buffer = value.getB().duplicate();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                converted = bytes;
            } else if (Set.class.isAssignableFrom(type)) {
                converted = new HashSet<String>(value.getSS());
            } else {
                return;
            }
            try {
                setter.invoke(object, converted);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot write " + name, e);
            }
        }

        private static String numberText(Number number) {
            if (number instanceof Float || number instanceof Double) {
                return new BigDecimal(number.toString()).toPlainString();
            }
            return number.toString();
        }
    }
}
