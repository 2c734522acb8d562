/*
 * A single callback that gets the chosen values as an ordered LinkedList.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import java.util.LinkedList;

/**
 * Told of the values chosen in a multiple choice dialog.
 */
public interface OnMultipleChoiceResultListener<T> {

    void onMultipleChoiceResult(LinkedList<T> choices);
}
