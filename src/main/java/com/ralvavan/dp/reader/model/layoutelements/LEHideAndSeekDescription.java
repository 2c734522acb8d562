/*
 * Adds three string references to the hidden-things description, each with a plain getter and
 * setter. Nothing here checks that an id names an existing element.
 */
package com.ralvavan.dp.reader.model.layoutelements;

/**
 * A hidden-things element where the things are looked for on one model; the references are the
 * ids of the elements showing the model, the count of spots found and the title of the spot.
 */
public class LEHideAndSeekDescription extends LEWithHiddenThingsDescription {

    private String _modelReference;
    private String _spotCountReference;
    private String _spotTitleReference;

    public String getModelReference() {
        return _modelReference;
    }

    /**
     * Stores the id as given; passing null clears the reference.
     */
    public void setModelReference(String id) {
        _modelReference = id;
    }

    public String getSpotCountReference() {
        return _spotCountReference;
    }

    public void setSpotCountReference(String id) {
        _spotCountReference = id;
    }

    public String getSpotTitleReference() {
        return _spotTitleReference;
    }

    public void setSpotTitleReference(String id) {
        _spotTitleReference = id;
    }
}
