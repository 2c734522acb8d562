/*
 * Selection callbacks: one follows the excerpt while it changes, one gives the finished excerpt,
 * and one reports each new detector state with the list of earlier states.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import java.util.List;

/**
 * Told of a selection while it changes, once it is done, and of each state change of the detector.
 */
public interface OnPDFTextSelectionListener {

    void onSelection(TextExcerpt selection);

    void onSelected(TextExcerpt selection);

    void onStateChanged(List<SelectionDetector.SelectingState> history, SelectionDetector.SelectingState newState);
}
