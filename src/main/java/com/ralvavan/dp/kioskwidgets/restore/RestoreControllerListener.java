/*
 * Add and remove manage the action listeners that a screen hands the restore action to;
 * onAllTransactionsFinished is the controller's only call back into the screen.
 */
package com.ralvavan.dp.kioskwidgets.restore;

/**
 * A screen of the restore controller: it hands the restore action on and is told when the restore
 * has ended.
 */
public interface RestoreControllerListener
{
    void addRestoreActionListener(RestoreActionListener restoreActionListener);

    void removeRestoreActionListener(RestoreActionListener restoreActionListener);

    void onAllTransactionsFinished();
}
