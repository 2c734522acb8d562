/*
 * Stores one link between a title and a product as its own ORMLite table row, so many-to-many
 * pairs can be persisted. Each row holds two required, indexed foreign keys and a string id built
 * from them. The constants name the table and columns for query code.
 */
package com.ralvavan.dp.kioskkit.model.enums;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * This class is a convenience for relationship between Title and Product.
 */
@DatabaseTable(tableName = TitleProduct.DB_TABLE_NAME)
public class TitleProduct implements Serializable
{
    /**
     * Query code can use these constants to refer to the same table and column names that the
     * annotations declare.
     */
    public static final String DB_TABLE_NAME = "TitleProduct";

    public static final String ID_FIELD_NAME = "id";

    public static final String TITLE_ID_FIELD_NAME = "titleId";

    public static final String PRODUCT_ID_FIELD_NAME = "productId";

    private static final long serialVersionUID = 1;

    /**
     * The primary key is supplied by the code, not generated by the database; the two-argument
     * constructor fills it in.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _id;

    /**
     * With foreignAutoRefresh, ORMLite loads the full title and product objects when this row is
     * read, instead of only their ids.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = TITLE_ID_FIELD_NAME, canBeNull = false, index = true)
    private Title _title;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = PRODUCT_ID_FIELD_NAME, canBeNull = false, index = true)
    private Product _product;


    /**
     * Instantiates a new TitleProduct.
     */
    public TitleProduct()
    {
    }

    public TitleProduct(Title title, Product product)
    {
        _title = title;
        _product = product;
        // The title id is followed directly by the product id with no separator: title "T1" and
        // product "P2" give "T1P2". Both objects and their ids must be non-null here.
        _id = _title.getId().concat(_product.getId());
    }

    ///////////////////////////////////////////////////
    // GETTER & SETTER
    ///////////////////////////////////////////////////


    /**
     * Gets id
     *
     * @return the value of id
     */
    public String getId()
    {
        return _id;
    }

    /**
     * Sets the id
     *
     * @param id The value of id
     */
    public void setId(String id)
    {
        this._id = id;
    }

    public Product getProduct()
    {
        return _product;
    }

    public void setProduct(Product product)
    {
        this._product = product;
    }

    public Title getTitle()
    {
        return _title;
    }

    public void setTitle(Title title)
    {
        this._title = title;
    }
}
