/*
 * Holds a list of nested actions and an execution count, passing -26 to the AveActionDescription
 * constructor.
 */
package com.ralvavan.dp.reader.model.actions;

import java.util.ArrayList;
import java.util.List;

public class AveActionSetTapActions extends AveActionDescription
{
    private List<AveActionDescription> _tapActions;
    private int _numberOfExecutions;

    public AveActionSetTapActions()
    {
        super(-26);
    }

    public List<AveActionDescription> getTapActions()
    {
        // While no list is stored, each call returns a new empty list, so items added to that
        // result are not kept; call setTapActions to store a list.
        return _tapActions == null ? new ArrayList<AveActionDescription>() : _tapActions;
    }

    public void setTapActions(List<AveActionDescription> tapActions)
    {
        _tapActions = tapActions;
    }

    public int getNumberOfExecutions()
    {
        return _numberOfExecutions;
    }
    
    public void setNumberOfExecutions(int numberOfExecutions)
    {
        _numberOfExecutions = numberOfExecutions;
    }
    
    @Override
    public String toString()
    {
        // Reports 0 actions when no list is set, matching the empty result of the getter.
        return "AveActionSetTapActions got " + ((_tapActions == null) ? "0" : Integer.toString(_tapActions.size())) + " actions to execute " + _numberOfExecutions + " times.";
    }
}
