/*
 * Declares the contract for the group of quick-action buttons: their visibility and enabled state,
 * the note count and bookmark state they display, the reader theme, and listeners that are added
 * and removed for button presses and configuration changes.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;

/**
 * The quick-action buttons over the page: show notes (with their count), create a note, toggle
 * the bookmark of the page.
 */
public interface IActionButtonsView
{
    /**
     * Told which button the user pressed, and when the screen turned.
     */
    interface InteractionListener
    {
        void onShowNotes();

        void onCreateNote();

        void onToggleBookmark();

        void onConfigurationChanged();
    }

    void show();

    void hide();

    void enable();

    void disable();

    void setNumberOfNotes(int count);

    void isBookmarked(boolean isChecked);

    void addInteractionListener(InteractionListener listener);

    void removeInteractionListener(InteractionListener listener);

    void applyReaderTheme(UserInterfaceService.Theme theme);
}
