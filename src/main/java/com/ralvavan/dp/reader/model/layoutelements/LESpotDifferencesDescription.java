/*
 * Extends the hidden-things element with a string reference for the difference count, plus two
 * public id suffix constants.
 */
package com.ralvavan.dp.reader.model.layoutelements;

public class LESpotDifferencesDescription extends LEWithHiddenThingsDescription {
    public static final String LAYOUT_SUFFIX = "-LAYOUT";
    public static final String CLONE_SUFFIX = "-CLONE";

    private String _diffCountReference;
    private boolean _shouldFindInOrder;

    public String getDiffCountReference() {
        return _diffCountReference;
    }

    public void setDiffCountReference(String id) {
        _diffCountReference = id;
    }

}
