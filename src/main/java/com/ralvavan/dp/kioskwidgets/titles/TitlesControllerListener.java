/*
 * Pairs action-listener registration with the titles callback. The screen keeps the added
 * listeners and hands selections on to them, while the controller pushes the title list into the
 * screen.
 */
package com.ralvavan.dp.kioskwidgets.titles;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * A screen of the titles controller: it hands the title actions on and is told of the titles.
 */
public interface TitlesControllerListener {

    void addTitlesActionListener(TitlesActionListener titlesActionListener);

    void removeTitlesActionListener(TitlesActionListener titlesActionListener);

    void onTitlesUpdated(List<Title> titles);
}
