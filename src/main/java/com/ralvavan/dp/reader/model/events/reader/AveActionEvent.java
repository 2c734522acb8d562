/*
 * Reader event carrying the description of the action that ran; the constructor stores the action
 * as given and getAction returns that same object.
 */
package com.ralvavan.dp.reader.model.events.reader;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Event posted once an action of the document has run.
 */
public class AveActionEvent extends ReaderEvent
{
    protected AveActionDescription _action;

    public AveActionEvent(AveActionDescription action)
    {
        super();
        _action = action;
    }

    public AveActionDescription getAction()
    {
        return _action;
    }
}
