/*
 * Callback contract for layout elements that fire actions, either one description at a time or a
 * whole list, always with the sending view.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

/**
 * Receives the actions a layout element fires (a tap, the end of a media, a game's result...).
 */
public interface AveActionListener
{
    void onAveActionHappened(View sender, AveActionDescription aveAction);

    void onAveActionsHappened(View sender, List<AveActionDescription> aveActions);
}
