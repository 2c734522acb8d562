/*
 * Adds a getter of the columns now shown to the choice callback inherited from
 * OnMultipleChoiceResultListener.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import java.util.List;

/**
 * Gives the columns shown now and takes the columns chosen in the column dialog.
 */
public interface ColumnChoiceProvider<E> extends OnMultipleChoiceResultListener<E> {

    List<E> provideShownColumn();
}
