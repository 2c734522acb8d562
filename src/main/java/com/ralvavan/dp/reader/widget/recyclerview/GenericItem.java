/*
 * Wraps one list entry's data with a string id, an integer view type, an optional theme and an
 * optional click listener. The adapter uses the type to choose a view holder, and it passes the
 * theme and then the data to the row view. equals and hashCode combine the id, the type and the
 * data so that list code can match entries.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.HashcodeUtils;

public class GenericItem<T> {
    public static final int READER_NOTE_TYPE = 100;

    private T _data;
    private int _type;
    private String _id;
    private UserInterfaceService.Theme _theme;
    private ItemListener<T> _listener;

    public GenericItem(String id, T data, int type) {
        this(id, data, type, null);
    }

    public GenericItem(String id, T data, int type, UserInterfaceService.Theme theme) {
        this(id, data, type, theme, null);
    }

    public GenericItem(String id, T data, int type, UserInterfaceService.Theme theme, ItemListener<T> listener) {
        _id = id;
        _data = data;
        _type = type;
        _theme = theme;
        _listener = listener;
    }

    public T getData() {
        return _data;
    }

    public void setData(T data) {
        _data = data;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        _type = type;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    /**
     * Returns the theme, which the adapter hands to updateViewColor before binding the data.
     */
    public UserInterfaceService.Theme getCustomViewColor() {
        return _theme;
    }

    public void setCustomViewTheme(UserInterfaceService.Theme theme) {
        _theme = theme;
    }

    public ItemListener<T> getListener() {
        return _listener;
    }

    public void setListener(ItemListener<T> listener) {
        _listener = listener;
    }

    /**
     * Hash code built from the type, the id and the data.
     *
     * @return hashcode
     */
    @Override
    public int hashCode() {
        return HashcodeUtils.hashcode(_type, _id, _data);
    }

    /**
     * Compares ids and types, and also the data hash codes when both items have data.
     */
    @Override
    public boolean equals(Object o) {
        // Two items are equal when their ids match and their types match, where two null ids count
        // as a match. The data is then compared only by hash code, and only when both sides carry
        // data. Example: id "a" and type 100 on both, with data on one side and null on the other,
        // compares equal.
        GenericItem item = (GenericItem) o;
        boolean equals = _id != null ? _id.equals(item.getId()) : item.getId() == null;
        equals = equals && (_type == item.getType());

        if (_data == null || item.getData() == null) {
            return equals;
        }

        equals = equals && (_data.hashCode() == item.getData().hashCode());

        return equals;
    }

    public interface ItemListener<T> {
        void onItemClick(T data);
    }
}
