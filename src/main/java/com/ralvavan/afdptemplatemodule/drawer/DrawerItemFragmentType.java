package com.ralvavan.afdptemplatemodule.drawer;

import android.support.v4.app.Fragment;

/**
 * This class is used to make a relationship between the a drawerTypes and his action (fragment or method call)
 */
public abstract class DrawerItemFragmentType {

    //region PROTECTED ATTRIBUTES
    protected String _typeName;
    //endregion

    //region PUBLIC METHODS

    /**
     * Instantiate the drawer item object with its type name
     *
     * @param typeName the type name
     */
    public DrawerItemFragmentType(String typeName) {
        // The type name is the key under which DefaultDrawerItemExecutor registers this item and
        // matches it against drawer types.
        _typeName = typeName;
    }

    /**
     * return the type name
     *
     * @return the type name
     */
    public String getTypeName() {
        return _typeName;
    }

    /**
     * this method creates and returns a fragment to display, or executes the action of this drawer item
     *
     * @param title the title of the drawer item
     * @return null if needed
     */
    public abstract Fragment createFragmentOrExecuteAction(String title);

    /**
     * Should this drawerItem be visible in the drawer ?
     *
     * @return true if the item is visible in the drawer
     */
    public abstract boolean isVisibleOnDrawer();

    /**
     * Should the position of this item be saved ?
     *
     * @return true if the position should be saved
     */
    public abstract boolean saveDrawerPosition();

    //endregion
}
