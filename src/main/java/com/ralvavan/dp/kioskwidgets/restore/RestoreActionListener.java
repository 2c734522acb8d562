/*
 * A single callback that carries no data with the request.
 */
package com.ralvavan.dp.kioskwidgets.restore;

/**
 * Told when the user asks to restore the purchases.
 */
public interface RestoreActionListener
{
    void onRestoreActionHappened();
}
