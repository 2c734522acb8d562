/*
 * Builds a category description in the constructor from a map decoded from JSON, copying strings,
 * counts, image id lists and a metadata map. A missing field falls back to an empty string, zero,
 * an empty list or an empty map. After construction the fields are plain mutable properties: each
 * getter returns the stored object and each setter replaces it.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryInfo {

    private String _categoryId;
    private String _name;
    private String _desc;
    private int _itemsCount;
    private int _subcategoriesCount;
    private String _headerText;
    private String _kind;
    private String _typeOfItems;
    private Map<String, Object> _metadata;

    private List<String> _imagesIds;
    private List<String> _headerImagesIds;

    /**
     * With a null map the constructor returns at once. Strings, both image lists and metadata stay
     * null and counts stay zero, so callers of the getters must cope with null.
     */
    public CategoryInfo(Map<String, Object> categoryMap) {

        if (categoryMap == null) {
            return;
        }

        _categoryId = CollectionsUtils.optStringFromMap(categoryMap, "id", "");
        _name = CollectionsUtils.optStringFromMap(categoryMap, "name", "");
        _desc = CollectionsUtils.optStringFromMap(categoryMap, "description", "");
        // The JSON keys differ from the field names here: childCount feeds the subcategory count
        // and typeContained feeds the type of items.
        _itemsCount = CollectionsUtils.optIntFromMap(categoryMap, "itemsCount", 0);
        _subcategoriesCount = CollectionsUtils.optIntFromMap(categoryMap, "childCount", 0);
        _headerText = CollectionsUtils.optStringFromMap(categoryMap, "headerText", "");
        _kind = CollectionsUtils.optStringFromMap(categoryMap, "kind", "");
        _typeOfItems = CollectionsUtils.optStringFromMap(categoryMap, "typeContained", "");

        // Adds one id per image map, using an empty string when an image has no id, so the list
        // length matches the images array. An absent images key gives the empty default list, and
        // the null check also covers a null result.
        List<HashMap<String, Object>> imagesMapList = CollectionsUtils.optHashMapListFromMap(categoryMap, "images", new ArrayList<HashMap<String, Object>>());
        _imagesIds = new ArrayList<>();
        if (imagesMapList != null) {
            for (HashMap<String, Object> imageMap : imagesMapList) {
                _imagesIds.add(CollectionsUtils.optStringFromMap(imageMap, "id", ""));
            }
        }

        // Header images follow the same per-entry rule as images.
        List<HashMap<String, Object>> headerImagesMapList = CollectionsUtils.optHashMapListFromMap(categoryMap, "headerImages", new ArrayList<HashMap<String, Object>>());
        _headerImagesIds = new ArrayList<>();
        if (headerImagesMapList != null) {
            for (HashMap<String, Object> headerImageMap : headerImagesMapList) {
                _headerImagesIds.add(CollectionsUtils.optStringFromMap(headerImageMap, "id", ""));
            }
        }

        // Defaults to an empty map when metadata is missing.
        _metadata = CollectionsUtils.optHashMapFromMap(categoryMap, "metadata", new HashMap<String, Object>());
    }

    public String getCategoryId() {
        return _categoryId;
    }

    public void setCategoryId(String categoryId) {
        this._categoryId = categoryId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getDescription() {
        return _desc;
    }

    public void setDescription(String desc) {
        this._desc = desc;
    }

    public int getItemsCount() {
        return _itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this._itemsCount = itemsCount;
    }

    public String getKind() {
        return _kind;
    }

    public void setKind(String kind) {
        this._kind = kind;
    }

    public int getSubcategoriesCount() {
        return _subcategoriesCount;
    }

    public void setSubcategoriesCount(int subcategoriesCount) {
        this._subcategoriesCount = subcategoriesCount;
    }

    public String getTypeOfItems() {
        return _typeOfItems;
    }

    public void setTypeOfItems(String typeOfItems) {
        this._typeOfItems = typeOfItems;
    }

    /**
     * Returns the list held by this instance, so later getter calls see any changes made to it.
     */
    public List<String> getImagesIds() {
        return _imagesIds;
    }

    /**
     * Stores the given reference; passing null makes the getter return null.
     */
    public void setImagesIds(List<String> imagesIds) {
        this._imagesIds = imagesIds;
    }

    public List<String> getHeaderImagesIds() {
        return _headerImagesIds;
    }

    public void setHeaderImagesIds(List<String> headerImagesIds) {
        this._headerImagesIds = headerImagesIds;
    }

    public String getHeaderText() {
        return _headerText;
    }

    public void setHeaderText(String headerText) {
        this._headerText = headerText;
    }

    public Map<String, Object> getMetadata() {
        return _metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this._metadata = metadata;
    }
}
