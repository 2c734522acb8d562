/*
 * Callback told when a selection is handed over as an annotation for customising, and when the
 * selection finishes.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

/**
 * Told when a selection becomes an annotation to customise, and when the selection ends.
 */
public interface SelectionStageListener {

    void onCustomiseSelection(Annotation selection);

    void onEndSelection();
}
