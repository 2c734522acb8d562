package com.ralvavan.dp.reader.model.actions.motioncomposer;

public class MCActionCall extends MotionComposerAction
{
    
    /**
     * Internal ID of the action list to run; null until it is set.
     */
    private String _listIdToExecute;
    
    public MCActionCall(int typeAction)
    {
        // The type code is supplied by the caller; the factory passes CALL_ACTION_CALLBACK_TYPE.
        super(typeAction);
    }

    /**
     * Return the internalID of the action list to execute.
     * @return
     */
    public String getListIdToExecute()
    {
        return _listIdToExecute;
    }

    /**
     * Set the internalID of the action list to execute.
     * @param listIdToExecute
     */ 
    public void setListIdToExecute(String listIdToExecute)
    {
        this._listIdToExecute = listIdToExecute;
    }

}
