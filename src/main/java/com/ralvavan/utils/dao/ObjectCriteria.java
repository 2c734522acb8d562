/*
 * Collects conditions in the order they are added. It turns them into a selection string and a
 * matching array of string arguments, both in the same order so that each ? lines up with its
 * value. Both methods return null when there are no conditions. add returns this, so calls can be
 * chained.
 */
package com.ralvavan.utils.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Criteria of a repository search: a list of conditions, all to be met. SQL repositories read them
 * through {@link #getStringConditions()} (a where clause with ? parameters) and
 * {@link #getParams()}; subclasses may give those directly.
 */
public class ObjectCriteria {

    /**
     * getConditions hands out this list itself, so changes made through it show up in later where
     * clauses and params.
     */
    private final List<IQueryCondition> _conditions = new ArrayList<IQueryCondition>();

    public ObjectCriteria add(IQueryCondition condition) {
        _conditions.add(condition);
        return this;
    }

    public List<IQueryCondition> getConditions() {
        return _conditions;
    }

    /**
     * "a=? AND b>?" from the conditions; null (no condition) when there are none.
     */
    public String getStringConditions() {
        if (_conditions.isEmpty()) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        for (IQueryCondition condition : _conditions) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(condition.getAttributeName()).append(sqlOperator(condition.getComparator())).append('?');
        }
        return where.toString();
    }

    /**
     * The values of the conditions, in their order.
     */
    public String[] getParams() {
        if (_conditions.isEmpty()) {
            return null;
        }
        String[] params = new String[_conditions.size()];
        for (int i = 0; i < params.length; i++) {
            Object value = _conditions.get(i).getValue();
            // A null value stays null in the array, and any other value becomes its toString.
            params[i] = value == null ? null : value.toString();
        }
        return params;
    }

    private static String sqlOperator(String comparator) {
        if ("NE".equals(comparator)) {
            return "<>";
        } else if ("LT".equals(comparator)) {
            return "<";
        } else if ("LE".equals(comparator)) {
            return "<=";
        } else if ("GT".equals(comparator)) {
            return ">";
        } else if ("GE".equals(comparator)) {
            return ">=";
        }
        // "EQ", a null comparator and any unknown code all become "=".
        return "=";
    }
}
