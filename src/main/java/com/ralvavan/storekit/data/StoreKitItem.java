package com.ralvavan.storekit.data;

import com.ralvavan.utils.service.error.ConnectionError;

import java.io.Serializable;

/**
 * Item handled by StoreKit.
 *
 */
public class StoreKitItem<T> implements Serializable {

    /**
     * Fixed so serialized items stay readable while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Item type for highlight.
     */
    public static final int HIGHLIGHT_TYPE = 0;

    /**
     * Item type for section.
     */
    public static final int SECTION_TYPE = 1;

    /**
     * Section type string displayed in ID.
     */
    public static final String SECTION_TYPE_STRING = "SECTION_";

    /**
     * Return section id
     *
     * @param id item id
     * @return section id
     */
    public static String getSectionId(String id) {
        // A null id still gives the bare prefix, so all null-id sections share the id "SECTION_".
        return SECTION_TYPE_STRING + (id == null ? "" : id);
    }

    /**
     * Item type for item.
     */
    public static final int ITEM_TYPE = 2;

    /**
     * Item type for items titles.
     */
    public static final int ITEM_TITLE_TYPE = 50;

    /**
     * Item type for items categories.
     */
    public static final int ITEM_CATEGORY_TYPE = 51;

    /**
     * Item type for items issues.
     */
    public static final int ITEM_ISSUE_TYPE = 52;

    /**
     * Item type for items store models.
     */
    public static final int ITEM_STOREMODEL_TYPE = 53;

    /**
     * Item type for items banners.
     */
    public static final int BANNER_TYPE = 54;

    /**
     * Item type for items list.
     */
    public static final int ITEM_LIST_TYPE = 3;

    /**
     * Item type when no content in section.
     */
    public static final int NO_CONTENT_TYPE = 4;

    /**
     * The listener and error are not part of equals or hashCode.
     */
    private String _id;
    private T _data;
    private int _type;
    private String _parentId;
    private ItemListener<T> _listener;
    private ConnectionError _error;

    /**
     * Constructor.
     *
     * @param id   the item Id
     * @param data the item data
     * @param type the item type
     */
    public StoreKitItem(String id, T data, int type) {
        this(id, data, type, null, null);
    }

    /**
     * Constructor
     *
     * @param id       the item Id
     * @param data     data the item data
     * @param type     the item type
     * @param parentId the parent Id
     */
    public StoreKitItem(String id, T data, int type, String parentId) {
        this(id, data, type, parentId, null);
    }

    /**
     * Constructor.
     *
     * @param id       the item Id
     * @param data     the item data
     * @param type     the item type
     * @param parentId the parent Id
     * @param listener listener notified of item clicks
     */
    public StoreKitItem(String id, T data, int type, String parentId, ItemListener<T> listener) {
        this(id, data, type, parentId, listener, null);
    }


    /**
     * Constructor.
     *
     * @param id       the item Id
     * @param data     data the item data
     * @param type     the item type
     * @param parentId the parent Id
     * @param listener   listener used to communicate with the retrieved data to handle them
     * @param error      error returned by the connectionService
     */
    public StoreKitItem(String id, T data, int type, String parentId, ItemListener<T> listener, ConnectionError error) {
        _id = id;
        _data = data;
        _type = type;
        _parentId = parentId;
        _listener = listener;
        _error = error;
    }

    /**
     * @return the data
     */
    public T getData() {
        return _data;
    }

    /**
     * @param data the data to set
     */
    public void setData(T data) {
        _data = data;
    }

    /**
     * @return the type
     */
    public int getType() {
        return _type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        _type = type;
    }

    /**
     * @return the parentId
     */
    public String getParentId() {
        return _parentId;
    }

    /**
     * @param parentId the parentId to set
     */
    public void setParentId(String parentId) {
        _parentId = parentId;
    }

    /**
     * @return the Id
     */
    public String getId() {
        return _id;
    }

    /**
     * @param id the Id to set
     */
    public void setId(String id) {
        _id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        StoreKitItem<?> that = (StoreKitItem<?>) o;

        if (_type != that._type)
            return false;

        // Ids match when both are null or equal.
        boolean idOK = _id != null ? _id.equals(that._id) : that._id == null;
        // When either item has null data, equality rests on type and id alone.
        boolean dataOK = idOK;
        if (_data != null && that.getData() != null) {
            // Data is compared by hash code, not equals, so distinct data with colliding hashes
            // counts as equal.
            dataOK = idOK && _data.hashCode() == that.getData().hashCode();
        }

        return dataOK;
    }

    @Override
    public int hashCode() {
        // Mixes type and id with the usual factor of 31; data is left out, since equals lets an
        // item with null data match one with data, so items of the same type and id hash alike.
        int result = _type;
        result = 31 * result + (_id != null ? _id.hashCode() : 0);
        return result;
    }

    /**
     * @return the listener
     */
    public ItemListener<T> getListener() {
        return _listener;
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(ItemListener<T> listener) {
        this._listener = listener;
    }

    /**
     * @return the error
     */
    public ConnectionError getError() {
        return _error;
    }

    /**
     * @param error the error to set
     */
    public void setError(ConnectionError error) {
        this._error = error;
    }

    /**
     * Interface to communicate with an item.
     *
     */
    public interface ItemListener<T> {
        /**
         * Method called to communicate the clicked item.
         *
         * @param data the selected item data.
         */
        void onItemClick(T data);
    }
}
