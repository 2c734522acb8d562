/*
 * Category row mapped to the "Category" table by ORMLite, which can also be built from a server
 * CategoryInfo. The image id lists and the metadata are stored as JSON text columns and are parsed
 * only on the first getter call, then cached in fields that are not persisted. The type of items
 * is stored as an int code and turned into the enum on demand. Subcategories come from a lazy
 * foreign collection, and a row points to its parent through an indexed foreign column. Equality
 * and hashing use the id alone.
 */
package com.ralvavan.dp.kioskkit.model;

import com.google.gson.Gson;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.framework.utils.HashcodeUtils;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.observer.IObserver;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is Category POJO object.
 */

@DatabaseTable(tableName = Category.DB_TABLE_NAME)
public final class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of the category object table. */
    public static final String DB_TABLE_NAME = "Category";

    /**
     * Column names used by the annotations below, so changing a constant changes the column name
     * in the table.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String NAME_FIELD_NAME = "name";
    public static final String DESCRIPTION_FIELD_NAME = "description";
    public static final String TYPE_OF_ITEMS_FIELD_NAME = "typeOfItems";
    public static final String HEADER_TEXT_FIELD_NAME = "headerText";
    public static final String ITEMS_COUNT_FIELD_NAME = "itemsCount";
    public static final String CATEGORIES_FIELD_NAME = "categories";
    public static final String CATEGORY_PARENT_ID_FIELD_NAME = "categoryParentId";
    public static final String METADATA_FIELD_NAME = "metadata";
    public static final String HEADER_IMAGES_IDS_FIELD_NAME = "headerImagesIds";
    public static final String IMAGES_IDS_FIELD_NAME = "imagesIds";
    public static final String SUBCATEGORIES_COUNT_FIELD_NAME = "subcategoriesCount";

    /**
     * Primary key; equals and hashCode depend only on this value.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _id;

    @DatabaseField(columnName = NAME_FIELD_NAME)
    private String _name;

    @DatabaseField(columnName = DESCRIPTION_FIELD_NAME)
    private String _description;

    /**
     * Persisted int code of the type; the enum in the next field is a cache that is not a column,
     * so it is null after a row is loaded.
     */
    @DatabaseField(columnName = TYPE_OF_ITEMS_FIELD_NAME)
    private int _typeOfItems;

    private CategoryTypeOfItems _categoryTypeOfItems;

    @DatabaseField(columnName = HEADER_TEXT_FIELD_NAME)
    private String _headerText;

    @DatabaseField(columnName = ITEMS_COUNT_FIELD_NAME)
    private int _itemsCount;

    /**
     * Raw JSON text of the metadata, parsed into _metadatas by getMetaDatas.
     */
    @DatabaseField(columnName = METADATA_FIELD_NAME)
    private String _metadatasString;

    /**
     * With eager = false, ORMLite queries the subcategory rows when the collection is iterated,
     * not when this category is loaded.
     */
    @ForeignCollectionField(columnName = CATEGORIES_FIELD_NAME, eager = false)
    private ForeignCollection<Category> _subcategories;

    /**
     * As a foreign field, only the parent's id is stored in this column.
     */
    @DatabaseField(columnName = CATEGORY_PARENT_ID_FIELD_NAME, foreign = true, index = true)
    protected Category _categoryParent;

    /**
     * Parsed cache of _imagesIdsString; not persisted.
     */
    private List<String> _imageIdsList;

    @DatabaseField(columnName = HEADER_IMAGES_IDS_FIELD_NAME)
    private String _headerImagesIdsString;

    private List<String> _headerImageIdsList;

    @DatabaseField(columnName = IMAGES_IDS_FIELD_NAME)
    private String _imagesIdsString;

    @DatabaseField(columnName = SUBCATEGORIES_COUNT_FIELD_NAME)
    private int _subcategoriesCount;

    private HashMap<String, Object> _metadatas;

    private transient List<IObserver> _observers;

    /**
     * Builds the category row of a category read from the server. The parent is not set; the
     * lists and the metadata are kept as JSON text, as the getters read them.
     */
    public static Category getCategoryFromCategoryInfo(final CategoryInfo categoryInfo) {
        final Category category = new Category();
        category.setId(categoryInfo.getCategoryId());
        category.setName(categoryInfo.getName());
        category.setDescription(categoryInfo.getDescription());
        category.setHeaderText(categoryInfo.getHeaderText());
        category.setItemsCount(categoryInfo.getItemsCount());
        category.setSubcategoriesCount(categoryInfo.getSubcategoriesCount());
        // Matches the server text against the enum constant names, ignoring case. A null or
        // unknown value sets no type and leaves the code at 0. If several constants match, the
        // last one wins.
        final String typeOfItems = categoryInfo.getTypeOfItems();
        for (CategoryTypeOfItems type : CategoryTypeOfItems.values()) {
            if (type.name().equalsIgnoreCase(typeOfItems)) {
                category.setTypeOfItems(type);
            }
        }
        // Lists and metadata that are null are left as null strings, and the getters then return
        // empty collections.
        final Gson gson = new Gson();
        if (categoryInfo.getImagesIds() != null) {
            category.setImagesIdsString(gson.toJson(categoryInfo.getImagesIds()));
        }
        if (categoryInfo.getHeaderImagesIds() != null) {
            category.setHeaderImagesIdsString(gson.toJson(categoryInfo.getHeaderImagesIds()));
        }
        if (categoryInfo.getMetadata() != null) {
            category.setMetaDatasString(gson.toJson(categoryInfo.getMetadata()));
        }
        return category;
    }

    public String getId() {
        return _id;
    }

    public void setId(final String id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(final String description) {
        _description = description;
    }

    public String getHeaderText() {
        return _headerText;
    }

    public void setHeaderText(final String headerText) {
        _headerText = headerText;
    }

    public String getImagesIdsString() {
        return _imagesIdsString;
    }

    /**
     * The list already cached by getImagesIds is not cleared here, so a list read earlier keeps
     * its old contents.
     */
    public void setImagesIdsString(String imagesIdsString) {
        this._imagesIdsString = imagesIdsString;
    }

    public CategoryTypeOfItems getTypeOfItems() {
        // Builds the enum from the stored code only once. This is needed because loading a row
        // fills only _typeOfItems.
        if (_categoryTypeOfItems == null) {
            _categoryTypeOfItems = CategoryTypeOfItems.valueOf(_typeOfItems);
        }
        return _categoryTypeOfItems;
    }

    /**
     * Sets the enum and the code together so that the cache and the column agree. The argument
     * must be non-null because its code is read at once.
     */
    public void setTypeOfItems(final CategoryTypeOfItems typeOfItems) {
        _categoryTypeOfItems = typeOfItems;
        _typeOfItems = _categoryTypeOfItems.getCode();
    }

    public String getHeaderImagesIdsString() {
        return _headerImagesIdsString;
    }

    /**
     * The list cached by getHeaderImagesIds is not cleared, so later calls still return the list
     * parsed earlier.
     */
    public void setHeaderImagesIdsString(String headerImagesIdsString) {
        this._headerImagesIdsString = headerImagesIdsString;
    }

    public int getSubcategoriesCount() {
        return _subcategoriesCount;
    }

    public void setSubcategoriesCount(int subcategoriesCount) {
        this._subcategoriesCount = subcategoriesCount;
    }

    public int getItemsCount() {
        return _itemsCount;
    }

    public void setItemsCount(final int itemsCount) {
        _itemsCount = itemsCount;
    }

    public String getMetaDatasString() {
        return _metadatasString;
    }

    /**
     * The map cached by getMetaDatas is not reset, so a map parsed earlier stays in use.
     */
    public void setMetaDatasString(final String metaDatasString) {
        _metadatasString = metaDatasString;
    }

    public ForeignCollection<Category> getSubcategories() {
        return _subcategories;
    }

    public void setSubcategories(final ForeignCollection<Category> categories) {
        _subcategories = categories;
    }

    public Category getCategoryParent() {
        return _categoryParent;
    }

    public void setCategoryParent(final Category categoryParent) {
        _categoryParent = categoryParent;
    }

    /**
     * A null string or the literal text "null" gives an empty list. Changes made to the returned
     * cached list are not written back to the JSON column.
     */
    public List<String> getImagesIds() {
        if (_imageIdsList == null) {
            if (_imagesIdsString != null && !_imagesIdsString.equalsIgnoreCase("null")) {
                _imageIdsList = JsonUtils.createListFromJsonArray(_imagesIdsString);
            } else {
                _imageIdsList = new ArrayList<>();
            }
        }

        return _imageIdsList;
    }

    public List<String> getHeaderImagesIds() {
        if (_headerImageIdsList == null) {
            if (_headerImagesIdsString != null && !_headerImagesIdsString.equalsIgnoreCase("null")) {
                _headerImageIdsList = JsonUtils.createListFromJsonArray(_headerImagesIdsString);
            } else {
                _headerImageIdsList = new ArrayList<>();
            }
        }
        return _headerImageIdsList;
    }

    /**
     * Parses the metadata once and caches it. A missing value or the text "null" gives an empty
     * map.
     */
    public HashMap<String, Object> getMetaDatas() {
        if (_metadatas == null) {
            if (_metadatasString != null && !_metadatasString.equalsIgnoreCase("null"))
                _metadatas = JsonUtils.dictionaryWithJsonString(_metadatasString);
            else
                _metadatas = new HashMap<>();
        }
        return _metadatas;
    }

    @Override
    public String toString() {
        // Prints the cached map, which is null until getMetaDatas has been called.
        return "{Category" + " id:" + _id + " name:" + _name + " metadatas:" + _metadatas + "}";
    }

    @Override
    public boolean equals(final Object obj) {
        // Also returns false for null, since instanceof fails on null.
        if (!(obj instanceof Category)) {
            return false;
        }

        final Category category = (Category) obj;

        // Categories with the same id are equal even if their other fields differ.
        if (category.getId().equals(_id)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the class hash with the id, so objects that are equal under equals get the same
        // hash.
        return HashcodeUtils.hashcode(this.getClass().hashCode(), _id);
    }

}
