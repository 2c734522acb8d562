/*
 * One callback that carries the Title the user picked.
 */
package com.ralvavan.dp.kioskwidgets.titles;

import com.ralvavan.dp.kioskkit.model.Title;

/**
 * Told when the user selects a title.
 */
public interface TitlesActionListener {

    void onTitlesSelected(Title title);
}
