package com.ralvavan.dp.reader.modules;

import java.util.HashMap;

/**
 * ModsManager is a manager of reader modules.
 * It contains an {@link HashMap} which contains all module ID.
 * This class provides method to test {@link Class}.
 */
public class ModsManager {

    /**
     * BookmarkManager module ID
     */
    public static final String MOD_ID_BOOKMARK = "bookmarkProject";


    /**
     * {@link HashMap} which contains each module ID well associate with classpath of the reader module manager
     */
    private static HashMap<String, String> classPathForMod;

    /**
     * Maps module ids to the class names that must be present for each module to be available.
     */
    static
    {
        classPathForMod = new HashMap<String, String>();
        classPathForMod.put(MOD_ID_BOOKMARK, "com.ralvavan.dp.bookmarks.BookmarkManager");
    }

    /**
     * Method to test {@link Class}. If {@link Class} has been found, then return true, else return false.
     * @param classPath : module ID.
     * @return boolean : true if {@link Class} has been found, else false.
     */
    public static boolean canLoadModule(String classPath){
        boolean isPresent = false;

        try {
            // An unknown id gives a null name, and Class.forName then throws NullPointerException,
            // which is not caught here. A class that is present is also initialized by this call.
            Class.forName(classPathForMod.get(classPath));
            isPresent = true;
        } catch (ClassNotFoundException e) {
        }

        return isPresent;
    }
}
