/*
 * Join row linking one Title to one Category with an order value, mapped by ORMLite. The id
 * concatenates the category id and the title id.
 */
package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * This is CategoryTitle POJO object.
 */

@DatabaseTable(tableName = CategoryTitle.DB_TABLE_NAME)
public class CategoryTitle implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of the category title object table. */
    public static final String DB_TABLE_NAME = "CategoryTitle";

    public static final String ID_FIELD_NAME = "id";
    public static final String TITLE_ID_FIELD_NAME = "titleId";
    public static final String CATEGORY_ID_FIELD_NAME = "categoryId";
    public static final String TITLE_ORDER_FIELD_NAME = "titleOrder";

    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _id;

    @DatabaseField(columnName = TITLE_ID_FIELD_NAME, foreign = true, index = true)
    private Title _title;

    @DatabaseField(columnName = CATEGORY_ID_FIELD_NAME, foreign = true, index = true)
    private Category _category;

    @DatabaseField(columnName = TITLE_ORDER_FIELD_NAME, dataType = DataType.INTEGER)
    private int _order;

    /**
     * No-argument constructor used by ORMLite when it builds rows from the database.
     */
    public CategoryTitle() {
    }

    /**
     * Delegates with order -1, so links created without a position carry -1.
     */
    public CategoryTitle(final Title title, final Category category) {
        this(title, category, -1);
    }

    /**
     * The id is set only when both the title and the category are non-null. For example, "c1" and
     * "t9" give "c1t9".
     */
    public CategoryTitle(final Title title, final Category category, final int order) {
        _title = title;
        _category = category;

        if (_category != null && _title != null) {
            _id = category.getId() + _title.getId();
        }

        this._order = order;

    }

    public String getId() {
        return _id;
    }

    public void setId(final String id) {
        _id = id;
    }

    public Title getTitle() {
        return _title;
    }

    public void setTitle(final Title title) {
        _title = title;
    }

    public Category getCategory() {
        return _category;
    }

    public void setCategory(final Category category) {
        _category = category;
    }

    public Integer getOrder() {
        return _order;
    }

    public void setOrder(final int order) {
        this._order = order;
    }
}
