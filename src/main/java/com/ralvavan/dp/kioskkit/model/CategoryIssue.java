/*
 * Join row linking one Issue to one Category with an order value, mapped by ORMLite. The id is
 * built from the two linked ids, and both links are stored as indexed foreign columns.
 */
package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * This is CategoryIssue POJO object.
 */

@DatabaseTable(tableName = CategoryIssue.DB_TABLE_NAME)
public class CategoryIssue implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of the category issue object table. */
    public static final String DB_TABLE_NAME = "CategoryIssue";

    public static final String ID_FIELD_NAME = "id";
    public static final String ISSUE_ID_FIELD_NAME = "issueId";
    public static final String CATEGORY_ID_FIELD_NAME = "categoryId";
    public static final String ISSUE_ORDER_FIELD_NAME = "issueOrder";

    /**
     * Primary key formed by concatenating the category id and the issue id, for example "c1" and
     * "i7" give "c1i7".
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _id;

    @DatabaseField(columnName = ISSUE_ID_FIELD_NAME, foreign = true, index = true)
    private Issue _issue;

    @DatabaseField(columnName = CATEGORY_ID_FIELD_NAME, foreign = true, index = true)
    private Category _category;

    @DatabaseField(columnName = ISSUE_ORDER_FIELD_NAME, dataType = DataType.INTEGER)
    private int _order;

    /**
     * No-argument constructor used by ORMLite when it builds rows from the database.
     */
    public CategoryIssue() {
    }

    /**
     * The id is set only when both the issue and the category are non-null, otherwise it stays
     * null. The order stays 0, unlike CategoryTitle, whose two-argument constructor uses -1.
     */
    public CategoryIssue(final Issue issue, final Category category) {
        _issue = issue;
        _category = category;

        if (_category != null && _issue != null) {
            _id = category.getId() + _issue.getId();
        }
    }

    /**
     * Same id rule as the two-argument constructor, with an explicit order.
     */
    public CategoryIssue(final Issue issue, final Category category, final int order) {
        _issue = issue;
        _category = category;
        this._order = order;

        if (_category != null && _issue != null) {
            _id = category.getId() + _issue.getId();
        }
    }

    public String getId() {
        return _id;
    }

    public void setId(final String id) {
        _id = id;
    }

    public Issue getIssue() {
        return _issue;
    }

    public void setIssue(final Issue issue) {
        _issue = issue;
    }

    public Category getCategory() {
        return _category;
    }

    public void setCategory(final Category category) {
        _category = category;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Integer getOrder() {
        return _order;
    }

    public void setOrder(final int order) {
        this._order = order;
    }
}
