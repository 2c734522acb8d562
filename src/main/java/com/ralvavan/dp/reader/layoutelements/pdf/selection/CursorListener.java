/*
 * Callback told, with the cursor manager concerned, when a selection cursor is selected or loses
 * focus.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Told when a selection handle is grabbed and when it is released.
 */
public interface CursorListener {

    void onCursorLostFocus(SimpleCursorManager cursorManager);

    void onCursorSelected(SimpleCursorManager cursorManager);
}
