package com.ralvavan.afdptemplatemodule.drawer;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is a default implementation to call a particular actions when it needed from the drawer.
 */
public class DefaultDrawerItemExecutor {
    //region PROTECTED ATTRIBUTES
    Map<String, DrawerItemFragmentType> _fragmentTypeList = new LinkedHashMap<String, DrawerItemFragmentType>();
    /**
     * _drawerType and _drawerTypeTitles are parallel arrays: index i of one pairs with index i of
     * the other, and their order sets the drawer order.
     */
    protected String[] _drawerType;
    protected String[] _drawerTypeTitles;
    /**
     * Cache of visible titles, filled once by initializeDrawerLists and kept index-aligned with
     * _titleType.
     */
    List<String> _titleList = new ArrayList<String>();
    List<String> _titleType = new ArrayList<String>();
    //endregion

    /**
     * Construct and initialize the DefaultDrawerItemExecutor with known drawerTypes and their associated titles
     *
     * @param drawerTypes  the drawer types
     * @param drawerTitles the drawers titles
     */
    public DefaultDrawerItemExecutor(String[] drawerTypes, String[] drawerTitles) {
        _drawerType = drawerTypes;
        _drawerTypeTitles = drawerTitles;
    }

    /**
     * Return the DrawerFragmentType according to the specified type.
     *
     * @param type the type name
     * @return the registered DrawerItemFragmentType, or null if none is registered for this type
     */
    public DrawerItemFragmentType fromType(String type) {
        return _fragmentTypeList.get(type);
    }

    /**
     * Return the DrawerFragmentType according to the specified position.
     *
     * @param position the position in the order of registration
     * @return the DrawerItemFragmentType registered at this position
     */
    public DrawerItemFragmentType fromPosition(int position) {
        // Positions follow registration order because the map is a LinkedHashMap; re-adding an
        // existing type name keeps its first position. An out-of-range position throws.
        List<String> list = new LinkedList(_fragmentTypeList.keySet());
        return _fragmentTypeList.get(list.get(position));
    }

    /**
     * Return the list of titles of the items visible in the drawer
     *
     * @return the titles list
     */
    public List<String> getAvailableDrawerTitleList() {
        initializeDrawerLists();
        return _titleList;
    }

    /**
     * Return the list of types of the items visible in the drawer
     *
     * @return the type list
     */
    public List<String> getAvailableDrawerTypeList() {
        initializeDrawerLists();
        return _titleType;
    }

    /**
     * Initialize the lists
     */
    public void initializeDrawerLists() {
        // The lists are built only once; types registered later are not picked up unless the
        // result was empty, in which case the build is retried on every call.
        if (_titleList.isEmpty() || _titleType.isEmpty()) {
            _titleList.clear();
            _titleType.clear();
            // Extra entries in the longer array are ignored, e.g. 5 types with 4 titles gives at
            // most 4 items.
            int count = Math.min(_drawerTypeTitles.length, _drawerType.length);
            for (int i = 0; i < count; i++) {
                DrawerItemFragmentType rightFragmentType = fromType(_drawerType[i]);
                // Types named in _drawerType but never registered are skipped, as are registered
                // types that report themselves hidden.
                if (rightFragmentType != null && rightFragmentType.isVisibleOnDrawer()) {
                    _titleList.add(_drawerTypeTitles[i]);
                    _titleType.add(_drawerType[i]);
                }
            }
        }
    }

    /**
     * Return the number of items in the drawer list
     *
     * @return the drawer size
     */
    public int getDrawerSize() {
        return getAvailableDrawerTitleList().size();
    }

    /**
     * @param title the title of the searched item
     * @return the DrawerItemFragmentType associated with the given title. Null if not found.
     */
    public DrawerItemFragmentType getItemTypeFromTitle(String title) {
        int position = -1;
        // The first title matching without regard to case wins, so duplicate titles always resolve
        // to the earliest type. A null entry in _drawerTypeTitles throws here.
        for (int i = 0; i < _drawerTypeTitles.length && position == -1; i++) {
            if (_drawerTypeTitles[i].equalsIgnoreCase(title)) {
                position = i;
            }
        }
        if (position == -1) {
            return null;
        }
        return _fragmentTypeList.get(_drawerType[position]);
    }

    /**
     * @param position the position of the item in getAvailableDrawerTitleList()
     * @return the DrawerItemFragmentType associated with the given <b>position</b>. Null if not found.
     */
    public DrawerItemFragmentType getItemTypeFromPosition(int position) {
        // The lookup goes back through the title, so two visible items with equal titles both map
        // to the first one.
        return getItemTypeFromTitle(getAvailableDrawerTitleList().get(position));
    }

    /**
     * this method is called when the drawerItem at the specified position is clicked
     *
     * @param position the position of the item in getAvailableDrawerTitleList()
     * @return null if fragment creation is failed, or nothing is to be opened in a fragment (such as an action only)
     * depending on the drawerITem
     */
    public Fragment createFragmentOrExecuteActionFromPosition(int position) {
        // A position outside the visible list throws before any type is looked up.
        String title = getAvailableDrawerTitleList().get(position);
        Fragment fragment = null;
        DrawerItemFragmentType fragmentType = getItemTypeFromPosition(position);
        if (fragmentType != null) {
            return fragmentType.createFragmentOrExecuteAction(title);
        }
        return fragment;
    }

    //region PUBLIC METHODS

    /**
     * this method adds a fragmentType to be handled by the itemFragmentType implementation
     *
     * @param fragmentType the item type to register under its type name
     */
    public void addDrawerItemType(DrawerItemFragmentType fragmentType) {
        // A type with the same name replaces the earlier one but keeps its original registration
        // position.
        _fragmentTypeList.put(fragmentType.getTypeName(), fragmentType);
    }

    //endregion
}
