/*
 * Fires the page-appears actions listed in its description each time the element starts, after the
 * base start logic has run.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;

import java.util.List;

/**
 * Invisible element that fires the actions of its page each time the page appears (starts).
 */
public class LEPageActions extends LEDefault
{
    public LEPageActions(Context context)
    {
        super(context);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A description of any other type is ignored, so the element then fires nothing.
        if (getLayoutElementDescription() instanceof LEPageActionsDescription)
        {
            List<AveActionDescription> actions = ((LEPageActionsDescription) getLayoutElementDescription()).getPageAppearsActions();
            // Null and empty lists are skipped, so performOnAveActions is called only when there
            // is at least one action.
            if (actions != null && !actions.isEmpty())
            {
                performOnAveActions(actions);
            }
        }
    }
}
