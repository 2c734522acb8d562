/*
 * Declares callbacks for a group being expanded or collapsed, given by group position.
 */
package com.ralvavan.framework.utils.widgets.treelist;

/**
 * Told when a group of a tree list opens or closes.
 */
public interface TreeListViewListener {

    void onGroupExpanded(int groupPosition);

    void onGroupCollapsed(int groupPosition);
}
