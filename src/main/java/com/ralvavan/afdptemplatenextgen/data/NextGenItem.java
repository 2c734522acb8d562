/*
 * StoreKitItem subtype that only forwards the id, payload and view type to its parent, and adds
 * view-type constants for left, right, issue description and issue preview cells.
 */
package com.ralvavan.afdptemplatenextgen.data;

import com.ralvavan.storekit.data.StoreKitItem;

public class NextGenItem extends StoreKitItem
{
    public static final int ITEM_TYPE_LEFT = 10;
    public static final int ITEM_TYPE_RIGHT = 11;
    public static final int ITEM_TYPE_ISSUE_DESC = 12;
    public static final int ITEM_TYPE_ISSUE_PREVIEW_LIST = 13;
    public static final int ITEM_TYPE_ISSUE_PREVIEW = 14;

    public NextGenItem(String id, Object data, int type)
    {
        super(id, data, type);
    }
}
