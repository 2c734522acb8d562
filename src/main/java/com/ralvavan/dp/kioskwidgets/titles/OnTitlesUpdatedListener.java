/*
 * A single callback that receives the whole list of titles in one call.
 */
package com.ralvavan.dp.kioskwidgets.titles;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Told once of the titles read by the titles controller.
 */
public interface OnTitlesUpdatedListener {

    void onTitlesUpdated(List<Title> titles);
}
