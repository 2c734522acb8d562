/*
 * Exposes the three parts of one search condition, which ObjectCriteria turns into SQL.
 */
package com.ralvavan.utils.dao;

/**
 * Condition on one attribute: attribute, comparator ("EQ", "GT"...) and value.
 */
public interface IQueryCondition {

    String getAttributeName();

    String getComparator();

    Object getValue();
}
