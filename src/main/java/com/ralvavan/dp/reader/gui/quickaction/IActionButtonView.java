/*
 * Declares a single toggle button's contract: show or hide it, enable or disable it, set its
 * checked state, and register listeners for toggles and configuration changes.
 */
package com.ralvavan.dp.reader.gui.quickaction;

/**
 * One quick-action toggle button over the page (the bookmark button).
 */
public interface IActionButtonView
{
    /**
     * Told when the button is toggled, and when the screen turned.
     */
    interface InteractionListener
    {
        void onToggle();

        void onConfigurationChanged();
    }

    void show();

    void hide();

    void enable();

    void disable();

    void checked(boolean checked);

    void addInteractionListener(InteractionListener listener);
}
